/*
 * Shows one customer's details read-only. start() packs a Customer into the launching Intent under
 * the "customer" key. onCreate inflates the layout, binds the TextViews, then fills them from that
 * extra. Empty text fields show as blank, and budget and size get a unit suffix appended.
 */
package com.prilavia.agent.view.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.TextView;

import com.prilavia.agent.BaseAppActivity;
import com.prilavia.agent.R;
import com.prilavia.agent.model.Customer;

public class CustomerDetailActivity extends BaseAppActivity {

    private TextView tvName;
    private TextView tvSex;
    private TextView tvIntentArea;
    private TextView tvIntentBusiness;
    private TextView tvBudget;
    private TextView tvSize;
    private TextView tvHome;
    private TextView tvInfo;

    private Customer customer;

    public static void start(Activity context, Customer customer) {
        Intent starter = new Intent(context, CustomerDetailActivity.class);
        starter.putExtra("customer", customer);
        context.startActivity(starter);
        context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initWidget looks up views, and initWidget must run before
        // initData writes into them.
        setView(R.layout.activity_customer_detail, LAYOUT_TYPE_HEADER_BACK);
        setTitle("客户详情");
        initWidget();
        initData();
    }

    private void initWidget() {
        tvName = (TextView) findViewById(R.id.tvName);
        tvSex = (TextView) findViewById(R.id.tvSex);
        tvIntentArea = (TextView) findViewById(R.id.tvIntentArea);
        tvIntentBusiness = (TextView) findViewById(R.id.tvIntentBusiness);
        tvBudget = (TextView) findViewById(R.id.tvBudget);
        tvSize = (TextView) findViewById(R.id.tvSize);
        tvHome = (TextView) findViewById(R.id.tvHome);
        tvInfo = (TextView) findViewById(R.id.tvInfo);
    }

    private void initData() {
        // Reads back the object start() stored under the same key, so the two key strings must
        // stay in sync.
        customer = (Customer) getIntent().getSerializableExtra("customer");
        tvName.setText(TextUtils.isEmpty(customer.customName) ? "" : customer.customName);
        tvSex.setText(customer.getCustomSex());
        tvIntentArea.setText(TextUtils.isEmpty(customer.purposeArea) ? "" : customer.purposeArea);
        tvIntentBusiness.setText(TextUtils.isEmpty(customer.businessArea) ? "" : customer.businessArea);
        // The suffix is appended after the whole budget text, so a stored range such as 50-80
        // displays as 50-80万.
        tvBudget.setText(TextUtils.isEmpty(customer.budget) ? "" : customer.budget + "万");
        tvSize.setText(TextUtils.isEmpty(customer.purposeAcreage) ? "" : customer.purposeAcreage + "㎡");
        // A room count of 0 means no layout was recorded and shows blank. Otherwise the four
        // counts are joined with their suffixes, e.g. 3, 2, 1, 2 give 3室2厅1厨2卫.
        tvHome.setText(customer.room == 0 ? "" : customer.room + "室" +
                customer.parlor + "厅" + customer.kitchen + "厨" +
                customer.bath + "卫");
        tvInfo.setText(customer.note);

    }
}
