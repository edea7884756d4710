/*
 * Base adapter that slides two views in each row between two layouts, closed and open. open() and
 * close() set openState, mark the rows now visible in the layout manager as not yet animated, and
 * rebind every row. convert then animates each marked row once over 300 ms and snaps every other
 * row straight to the end layout. closeQuietly() sets the closed state with nothing marked, so all
 * rows snap. Only the constructor that takes a LinearLayoutManager sets the manager and view ids
 * these methods use.
 */
package com.prilavia.agent.view.adapter;

import android.animation.ObjectAnimator;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.HashMap;
import java.util.List;

public abstract class MoveAnimAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    /**
     * Maps a layout position to whether its slide has run since the last open() or close(). A
     * position found with false is animated and set to true, so later rebinds of it snap instead.
     */
    private HashMap<Integer, Boolean> animList = new HashMap<>();
    /**
     * -1 before either call, 0 after open(), 1 after close() or closeQuietly().
     */
    private int openState = -1;
    private LinearLayoutManager manager;
    /**
     * resId1 and resId2 are the two moving views. x is how far resId1 sits to the left when
     * closed; x2 is how far resId2 sits to the right when open.
     */
    private int resId1, resId2, x, x2;

    public MoveAnimAdapter(@LayoutRes int layoutResId) {
        super(layoutResId);
    }

    public MoveAnimAdapter(@LayoutRes int layoutResId, LinearLayoutManager manager, int resId1, int resId2, int x, int x2) {
        super(layoutResId);
        this.manager = manager;
        this.resId1 = resId1;
        this.resId2 = resId2;
        this.x = x;
        this.x2 = x2;
    }

    public MoveAnimAdapter(@LayoutRes int layoutResId, @Nullable List<T> data) {
        super(layoutResId, data);
    }

    public MoveAnimAdapter(@Nullable List<T> data) {
        super(data);
    }

    public int getOpenState() {
        return openState;
    }

    @Override
    protected void convert(K viewHolder, T item) {
        // Layout position is the key because animList was filled from visible layout positions.
        int position = viewHolder.getLayoutPosition();
        if (openState == 0) {
            // containsKey is checked before get, so an unrecorded position never unboxes a null.
            if (animList.containsKey(position) && !animList.get(position)) {
                // Opening slides both views right: with x = 100 and x2 = 60, resId1 goes from X
                // -100 to 0 and resId2 from 0 to 60.
                ObjectAnimator moveIn1 = ObjectAnimator.ofFloat(viewHolder.getView(resId1), "X", -x, 0);
                moveIn1.setDuration(300).start();
                ObjectAnimator moveIn2 = ObjectAnimator.ofFloat(viewHolder.getView(resId2), "X", 0, x2);
                moveIn2.setDuration(300).start();
                animList.put(position, true);
            } else {
                viewHolder.getView(resId1).setTranslationX(0);
                viewHolder.getView(resId2).setTranslationX(x2);
            }
        } else if (openState == 1) {
            if (animList.containsKey(position) && !animList.get(position)) {
                // Closing runs the opening moves in reverse, from 0 to -x and from x2 to 0.
                ObjectAnimator move1 = ObjectAnimator.ofFloat(viewHolder.getView(resId1), "X", 0, -x);
                move1.setDuration(300).start();
                ObjectAnimator move2 = ObjectAnimator.ofFloat(viewHolder.getView(resId2), "X", x2, 0);
                move2.setDuration(300).start();
                animList.put(position, true);
            } else {
                viewHolder.getView(resId1).setTranslationX(-x);
                viewHolder.getView(resId2).setTranslationX(0);
            }
        } else {
            // State -1, before open() or close() has been called, looks the same as closed.
            viewHolder.getView(resId1).setTranslationX(-x);
            viewHolder.getView(resId2).setTranslationX(0);
        }
    }

    public void open() {
        openState = 0;
        animList.clear();
        // Only rows visible now are marked, so rows scrolled into view later appear already in
        // place.
        int first = manager.findFirstVisibleItemPosition();
        int last = manager.findLastVisibleItemPosition();
        for (int i = first; i <= last; i++) {
            animList.put(i, false);
        }
        notifyDataSetChanged();
    }

    public void close() {
        openState = 1;
        animList.clear();
        int first = manager.findFirstVisibleItemPosition();
        int last = manager.findLastVisibleItemPosition();
        for (int i = first; i <= last; i++) {
            animList.put(i, false);
        }
        notifyDataSetChanged();
    }

    public void closeQuietly() {
        openState = 1;
        animList.clear();
        // animList is left empty, so every row snaps to the closed layout.
        notifyDataSetChanged();
    }

}
