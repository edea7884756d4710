/*
 * Shows the details of a single order. startActivity flattens each field of a MyOrderDetail into a
 * string extra, and initData rebuilds the object from the same keys. setUI then fills a shared
 * layout in one of two ways, depending on the order type passed in. The keys written in
 * startActivity and the keys read in initData must stay identical, or the fields arrive empty.
 */
package com.prilavia.agent.view.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prilavia.agent.BaseAppActivity;
import com.prilavia.agent.R;
import com.prilavia.agent.model.MyOrderDetail;
import com.base.library.BaseActivity;

public class MyATypeOrderDetailActivity extends BaseAppActivity {

    /**
     * Rebuilt field by field from the intent extras, not received as a single object.
     */
    private MyOrderDetail order = new MyOrderDetail();

    private String mOrderType;
    private TextView tv_order_type;
    private TextView tv_dk_number;
    private TextView tv_dk_order_type;
    private TextView tv_dk_content;
    private TextView tv_dk_valid_date;
    private TextView tv_dk_money;
    private TextView tv_dk_trade_date;
    private TextView tv_dk_trade_time;
    private TextView tv_dk_trade_type;


    /**
     * orderType is passed separately from the order and decides how setUI lays out the screen.
     */
    public static void startActivity(BaseActivity activity, MyOrderDetail order, String orderType) {
        Intent intent = new Intent();
        intent.putExtra("orderType", orderType);
        intent.putExtra("userId", order.userId);
        intent.putExtra("type", order.type);
        intent.putExtra("name", order.name);
        intent.putExtra("publishCount", order.publishCount);
        intent.putExtra("freshCount", order.freshCount);
        intent.putExtra("validDays", order.validDays);
        intent.putExtra("startTime", order.startTime);
        intent.putExtra("endTime", order.endTime);
        intent.putExtra("no", order.no);
        intent.putExtra("buyType", order.buyType);
        intent.putExtra("price", order.price);
        intent.putExtra("createTime", order.createTime);
        intent.putExtra("settleAmount", order.settleAmount);
        intent.putExtra("realAmount", order.realAmount);
        intent.setClass(activity, MyATypeOrderDetailActivity.class);
        activity.startActivityWithAnima(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_my_duankou_order, LAYOUT_TYPE_HEADER_BACK);
        setTitle("订单详情");
        initData();
        initView();
        setUI();
    }

    private void initData() {
        Intent intent = getIntent();
        mOrderType = intent.getStringExtra("orderType");
        order.userId = intent.getStringExtra("userId");
        order.type = intent.getStringExtra("type");
        order.name = intent.getStringExtra("name");
        order.publishCount = intent.getStringExtra("publishCount");
        order.freshCount = intent.getStringExtra("freshCount");
        order.validDays = intent.getStringExtra("validDays");
        order.startTime = intent.getStringExtra("startTime");
        order.endTime = intent.getStringExtra("endTime");
        order.no = intent.getStringExtra("no");
        order.buyType = intent.getStringExtra("buyType");
        order.price = intent.getStringExtra("price");
        order.createTime = intent.getStringExtra("createTime");
        order.settleAmount = intent.getStringExtra("settleAmount");
        order.realAmount = intent.getStringExtra("realAmount");
    }

    private void initView() {
        tv_order_type = (TextView) findViewById(R.id.tv_order_type);
        tv_dk_number = (TextView) findViewById(R.id.tv_dk_number);
        tv_dk_order_type = (TextView) findViewById(R.id.tv_dk_order_type);
        tv_dk_content = (TextView) findViewById(R.id.tv_dk_content);
        tv_dk_valid_date = (TextView) findViewById(R.id.tv_dk_valid_date);
        tv_dk_money = (TextView) findViewById(R.id.tv_dk_money);
        tv_dk_trade_date = (TextView) findViewById(R.id.tv_dk_trade_date);
        tv_dk_trade_time = (TextView) findViewById(R.id.tv_dk_trade_time);
        tv_dk_trade_type = (TextView) findViewById(R.id.tv_dk_trade_type);
    }

    /**
     * Type "1" is shown as a port order with its content and validity range. Type "2" is shown as
     * a recharge order, with the content line hidden and the validity line reused for the amount
     * credited. For any other type these views keep their layout defaults, and only the trade date
     * and time are set.
     */
    private void setUI() {
        if ("1".equals(mOrderType)) {
            tv_order_type.setText("端口订单");
            tv_dk_number.setText("订单号：" + order.no);
            tv_dk_order_type.setText(order.name);
            tv_dk_content.setText("内容：发布量" + order.publishCount + "条、");
            tv_dk_content.append("日刷新量" + order.freshCount + "次");
            // Only the part before the first space of each timestamp is kept. Its dashes become
            // dots, and the two dates are joined with "-" to form the validity range.
            String[] start = order.startTime.split(" ");
            String[] end = order.endTime.split(" ");
            tv_dk_valid_date.setText("有效期：" + start[0].replace("-", ".") + "-" + end[0].replace("-", "."));
            tv_dk_money.setText("￥" + order.price);
            // buyType "1" is shown as offline and "2" as online. Any other value leaves the view's
            // existing text unchanged.
            if ("1".equals(order.buyType)) {
                tv_dk_trade_type.setText("购买方式：线下购买");
            } else if ("2".equals(order.buyType)) {
                tv_dk_trade_type.setText("购买方式：线上购买");
            }
        } else if ("2".equals(mOrderType)) {
            tv_order_type.setText("充值订单");
            tv_dk_number.setText("订单号：" + order.no);
            tv_dk_order_type.setText("充值金额：" + order.settleAmount + "元");
            tv_dk_content.setVisibility(View.GONE);
            tv_dk_valid_date.setText("实际获得推广金额：" + order.realAmount + "元");
            tv_dk_money.setText("￥" + order.settleAmount);
            // Recharge orders are always labelled as bought offline, whatever their buyType.
            tv_dk_trade_type.setText("购买方式：线下购买");
        }
        // createTime is split on spaces. The first part is shown as the trade date and the second
        // as the trade time.
        String[] date = order.createTime.split(" ");
        tv_dk_trade_date.setText("交易日期：" + date[0]);
        tv_dk_trade_time.setText("交易时间：" + date[1]);
    }

}
