/*
 * Shows each string as the text of one row, with no actions bound.
 */
package com.prilavia.agent.view.adapter;

import com.prilavia.agent.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class SeeBatchTimeAdapter extends BaseQuickAdapter<String,BaseViewHolder> {
    public SeeBatchTimeAdapter(){
        super(R.layout.item_see_batch_time);
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, String item) {
        // The string goes into tv_menu unchanged, with no formatting.
        viewHolder.setText(R.id.tv_menu,item);
    }
}
