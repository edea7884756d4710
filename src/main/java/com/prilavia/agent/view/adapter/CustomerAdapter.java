/*
 * Binds Customer items into the item_customer layout as a name-and-sex line, an area-and-budget
 * line and a formatted creation time. Tapping the row opens the customer's detail screen. Tapping
 * the view with id right hands the row's position to an optional delete listener supplied by the
 * owner.
 */
package com.prilavia.agent.view.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.prilavia.agent.R;
import com.prilavia.agent.model.Customer;
import com.prilavia.agent.view.customer.CustomerDetailActivity;
import com.prilavia.agent.view.customer.CustomerFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.driver.util.TimeUtil;

public class CustomerAdapter extends BaseQuickAdapter<Customer, BaseViewHolder> {
    private Activity activity;
    public CustomerAdapter(Activity activity) {
        super(R.layout.item_customer);
        this.activity = activity;

    }


    /**
     * Optional; while it is null, taps on the delete view do nothing.
     */
    CustomerFragment.OnItemDeleteListener listener;

    public void setOnItemDeleteListener(CustomerFragment.OnItemDeleteListener listener) {
        this.listener = listener;
    }
    @Override
    protected void convert(final BaseViewHolder viewHolder, final Customer item) {
        // Empty fields become blanks, so the spacing stays fixed. For example, purposeArea "A", an
        // empty businessArea and budget "50" give "A  50万 ".
        viewHolder.setText(R.id.tv_name, item.customName + " " + item.getCustomSex())
                .setText(R.id.tv_info, (TextUtils.isEmpty(item.purposeArea) ? "" : item.purposeArea) + " " +
                        (TextUtils.isEmpty(item.businessArea) ? "" : item.businessArea) + " " +
                        (TextUtils.isEmpty(item.budget) ? "" : item.budget + "万 "))
                .setText(R.id.tv_time, TimeUtil.formatMonthDayHour(item.createTime));

        viewHolder.getView(R.id.llClick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerDetailActivity.start(activity, item);
            }
        });

        viewHolder.getView(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    // The position is read at tap time rather than captured at bind, so it
                    // reflects where the row currently sits.
                    listener.onItemDeleteListener(viewHolder.getLayoutPosition());
                }
            }
        });
    }
}
