/*
 * ListView adapter that inflates item_my_company_shop only when no row is recycled, and on every
 * bind sets just the name text of the entry at that position.
 */
package com.prilavia.agent.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilavia.agent.R;
import com.prilavia.agent.model.my.MyCompanyShopBean;

import java.util.List;

/**
 * One row per company, store or community, showing its name. The list is held by reference, so
 * callers change it and then call notifyDataSetChanged.
 */
public class MyCompanyAndShopAdapter extends BaseAdapter {
    private Context mContext;
    private List<MyCompanyShopBean> mList;

    public MyCompanyAndShopAdapter(Context context, List<MyCompanyShopBean> list) {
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
        // The position doubles as the id, so ids do not stay with an entry when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The parent supplies layout params while attaching is left to the list, which adds
            // the returned row itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_company_shop, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(mList.get(position).name);
        return convertView;
    }
}
