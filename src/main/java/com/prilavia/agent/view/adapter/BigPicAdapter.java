/*
 * RecyclerView adapter that shows each Picture full-size in an ImageView. Glide loads the image
 * from the local path when one is set, and from the network URL otherwise. The list passed to the
 * constructor is kept as the same reference, so its current size drives getItemCount.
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

public class BigPicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<Picture> mPaths;
    private Context mContext;

    public BigPicAdapter(Context context, ArrayList<Picture> paths) {
        mContext = context;
        mPaths = paths;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_big_pic, parent, false);
        return new BigPicHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder always creates a BigPicHolder, so this check passes for every holder
        // it produced.
        if (holder instanceof BigPicHolder) {
            Picture picture = mPaths.get(position);
            // The local path takes priority; only a null or empty localPath falls back to netUrl.
            if (StringUtil.isNullOrEmpty(picture.localPath)) {
                Glide.with(mContext)
                        .load(picture.netUrl)
                        .into(((BigPicHolder) holder).mImageItem);
            } else {
                Glide.with(mContext)
                        .load(picture.localPath)
                        .into(((BigPicHolder) holder).mImageItem);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mPaths.size();
    }

    public static class BigPicHolder extends RecyclerView.ViewHolder {
        public ImageView mImageItem;


        public BigPicHolder(View view) {
            super(view);
            mImageItem = (ImageView) view.findViewById(R.id.iv_gallay_item);
        }
    }
}
