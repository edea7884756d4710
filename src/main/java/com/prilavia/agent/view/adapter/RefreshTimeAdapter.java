/*
 * Lists refresh times by their showTime text. Tapping a row's delete action resets its swipe
 * layout and asks BatchTimeActivity to remove that entry.
 */
package com.prilavia.agent.view.adapter;

import android.view.View;

import com.prilavia.agent.R;
import com.prilavia.agent.model.TimeModel;
import com.prilavia.agent.view.house.BatchTimeActivity;
import com.base.library.view.EasySwipeMenuLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class RefreshTimeAdapter extends BaseQuickAdapter<TimeModel,BaseViewHolder>{
    private BatchTimeActivity activity;

    public RefreshTimeAdapter(BatchTimeActivity activity){
        super(R.layout.item_refresh_time);
        this.activity=activity;
    }
    @Override
    protected void convert(final BaseViewHolder viewHolder, TimeModel item) {
        viewHolder.setText(R.id.tv_menu,item.showTime);
        viewHolder.getView(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EasySwipeMenuLayout easySwipeMenuLayout = viewHolder.getView(R.id.esLayout);
                easySwipeMenuLayout.resetStatus();
                // The position is read when the click happens, not at bind time, so it stays
                // correct after earlier rows have been removed.
                activity.removePosition(viewHolder.getLayoutPosition());

            }
        });
    }
}
