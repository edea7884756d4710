/*
 * Lists QueryMenu entries by text and colours the entry whose id equals the selected key #FF6600,
 * with all others #4A4A4A.
 */
package com.prilavia.agent.view.adapter;

import android.graphics.Color;

import com.prilavia.agent.R;
import com.prilavia.agent.model.QueryMenu;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class MenuAdapter extends BaseQuickAdapter<QueryMenu, BaseViewHolder> {
    /**
     * Stays -1 until setSelect is called, so no row is highlighted unless an item has id -1.
     */
    private int menuId = -1;

    public MenuAdapter() {
        super(R.layout.item_title_menu);
    }

    public void setSelect(int key) {
        menuId = key;
        // Rebinds every row, so the old highlight clears as the new one is drawn.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, QueryMenu item) {
        viewHolder
                .setText(R.id.tv_menu, item.text);
        if (menuId == item.id) {
            viewHolder.setTextColor(R.id.tv_menu, Color.parseColor("#FF6600"));
        } else {
            viewHolder.setTextColor(R.id.tv_menu, Color.parseColor("#4A4A4A"));

        }

    }
}
