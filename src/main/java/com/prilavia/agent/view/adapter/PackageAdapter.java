/*
 * Shows each PackageVs as a row with the publish count, refresh count, validity days, price
 * prefixed with ¥, and name.
 */
package com.prilavia.agent.view.adapter;

import com.prilavia.agent.R;
import com.prilavia.agent.model.PackageVs;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class PackageAdapter extends BaseQuickAdapter<PackageVs, BaseViewHolder> {
    public PackageAdapter() {
        super(R.layout.item_pakeage);
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, PackageVs item) {
        // Appending "" turns each number into a String, so setText receives text rather than an
        // int that could be read as a resource id.
        viewHolder.setText(R.id.tvPost1, item.publishCount+"")
                .setText(R.id.tvRefresh1,item.freshCount+"")
                .setText(R.id.tvValidity1, item.validDays+"")
                .setText(R.id.tvPrice1, "¥" + item.price)
                .setText(R.id.tvPackage,item.name+"");

    }
}
