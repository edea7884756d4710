/*
 * RecyclerView adapter for a grid of hourly entries. Its holder looks up the time and count
 * TextViews once, when a cell is inflated, and each bind then only copies the entry's time and
 * count into them. The list is read at every call, so changes show after the usual notify call.
 */
package com.prilavia.agent.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilavia.agent.R;
import com.prilavia.agent.model.my.MyMeal;

import java.util.List;

/**
 * One grid cell per hour slot of yesterday, showing its time label and count. The list is held by
 * reference, so it may be filled after the adapter is set.
 */
public class MyYesDataAdapter extends RecyclerView.Adapter<MyYesDataAdapter.YesDataHolder> {
    private Context mContext;
    private List<MyMeal.Charts.YesterDayData> mList;

    public MyYesDataAdapter(Context context, List<MyMeal.Charts.YesterDayData> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public YesDataHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new YesDataHolder(LayoutInflater.from(mContext).inflate(R.layout.item_my_yes_data, parent, false));
    }

    @Override
    public void onBindViewHolder(YesDataHolder holder, int position) {
        MyMeal.Charts.YesterDayData data = mList.get(position);
        holder.tvTime.setText(data.time);
        holder.tvCount.setText(data.count);
    }

    @Override
    public int getItemCount() {
        // Read fresh on each call, so entries added to the shared list are counted once the
        // adapter is notified.
        return mList.size();
    }

    /**
     * Static, so it holds no reference to the adapter; the views it finds are reused on every
     * rebind of the cell.
     */
    public static class YesDataHolder extends RecyclerView.ViewHolder {
        public TextView tvTime;
        public TextView tvCount;

        public YesDataHolder(View view) {
            super(view);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            tvCount = (TextView) view.findViewById(R.id.tv_count);
        }
    }
}
