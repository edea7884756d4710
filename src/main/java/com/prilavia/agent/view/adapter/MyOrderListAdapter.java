/*
 * ListView adapter that turns each MyOrderDetail into a row showing a type label, name, amount,
 * order number and creation time. Only the first three texts depend on orderType; the order number
 * and time are set the same way for every type.
 */
package com.prilavia.agent.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilavia.agent.R;
import com.prilavia.agent.model.MyOrderDetail;

import java.util.List;

/**
 * One row per order. orderType "0" is a package order, "1" a promotion order (only id, no and
 * createTime are filled) and "2" a recharge order. The list is held by reference.
 */
public class MyOrderListAdapter extends BaseAdapter {
    private Context mContext;
    private List<MyOrderDetail> mList;

    public MyOrderListAdapter(Context context, List<MyOrderDetail> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_order, parent, false);
        }
        MyOrderDetail order = mList.get(position);
        // The empty defaults are written on every bind, so a recycled row never keeps the previous
        // order's text, and an unknown orderType shows type, name and money as blank.
        String type = "";
        String name = "";
        String money = "";
        if ("0".equals(order.orderType)) {
            type = "端口订单";
            name = order.name;
            // Package orders show their price after the yuan sign.
            money = "￥" + order.price;
        } else if ("1".equals(order.orderType)) {
            // Promotion orders keep name and money empty and show only the type label, number and
            // time.
            type = "推广订单";
        } else if ("2".equals(order.orderType)) {
            type = "充值订单";
            // Recharge orders have no name of their own, so the settled amount fills both the name
            // and the money fields.
            name = "充值金额：" + order.settleAmount + "元";
            money = "￥" + order.settleAmount;
        }
        ((TextView) convertView.findViewById(R.id.tv_order_type)).setText(type);
        ((TextView) convertView.findViewById(R.id.tv_order_name)).setText(name);
        ((TextView) convertView.findViewById(R.id.tv_order_money)).setText(money);
        ((TextView) convertView.findViewById(R.id.tv_order_no)).setText("订单号：" + order.no);
        ((TextView) convertView.findViewById(R.id.tv_order_time)).setText(order.createTime);
        return convertView;
    }
}
