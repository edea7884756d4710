/*
 * Binds each Picture in the given list to one ImageView row and forwards taps to a listener set
 * through setOnItemClickListener. The constructor stores the caller's list itself, so later
 * changes to it show once the caller notifies the adapter.
 */
package com.prilavia.agent.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prilavia.agent.R;
import com.prilavia.agent.model.Picture;
import com.bumptech.glide.Glide;
import com.driver.util.StringUtil;

import java.util.ArrayList;

/**
 * 房源图片列表的Adapter，优先显示本地图片，否则加载网络图片
 */
public class HousePicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<Picture> mPictures;
    /**
     * Must be set before any image is tapped, since the click handler calls it without a null
     * check.
     */
    private HousePicAdapter.OnItemClickListener mListener;

    public HousePicAdapter(Context context, ArrayList<Picture> pictures) {
        this.mContext = context;
        this.mPictures = pictures;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates item_selected_pic, whatever viewType is.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selected_pic, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            Picture pic = mPictures.get(position);
            // A null or empty localPath falls back to netUrl.
            if(StringUtil.isNullOrEmpty(pic.localPath)) {
                Glide.with(mContext).load(pic.netUrl).into(((ViewHolder) holder).mImageItem);
            }else{
                Glide.with(mContext).load(pic.localPath).into(((ViewHolder) holder).mImageItem);
            }
            ((ViewHolder) holder).mImageItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured at bind time, not re-read when the click
                    // happens.
                    mListener.onItemClick(((ViewHolder) holder).mImageItem, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mPictures.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView mImageItem;

        public ViewHolder(View view) {
            super(view);
            // The ImageView is looked up once per holder and reused on every rebind.
            mImageItem = (ImageView) view.findViewById(R.id.iv_gallay_item);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }
}
