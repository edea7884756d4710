/*
 * Manages a full-screen overlay placed in the Activity's content frame: initViews inflates it
 * once, show attaches it, and dismissView removes it through a posted task. The showing and
 * dismissing flags coordinate these steps, so a show issued before the posted removal runs cancels
 * it.
 */
package com.base.library.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.base.library.R;

/**
 * 基础自定义Window类
 *
 */
public class BaseWindowView {

    private ViewGroup decorView;

    /** 背景所在的容器 ViewGroup (全屏) */
    protected ViewGroup rootView;


    private Context context;
    private float density;

    private boolean dismissing;
    private boolean showing;

    private int marginTop;
    private int marginBottom;

    /**
     * Margins are in dp and converted in initViews; context must be an Activity because initViews
     * casts it to reach the window.
     */
    public BaseWindowView(Context context, int marginTop, int marginBottom) {
        this.context = context;
        this.marginTop = marginTop;
        this.marginBottom = marginBottom;
        initViews();
    }

    protected void initViews() {
        density = context.getResources().getDisplayMetrics().density;
        LayoutInflater inflater = LayoutInflater.from(context);
        decorView = (ViewGroup) ((Activity)context).getWindow().getDecorView().findViewById(android.R.id.content);
        // full parent
        rootView = (ViewGroup) inflater.inflate(R.layout.view_base_loading, decorView, false);
        rootView.setBackgroundColor(Color.TRANSPARENT);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Example: a marginTop of 48 at density 3.0 gives a 144 px top margin.
        params.topMargin = (int) (marginTop * density);
        params.bottomMargin = (int) (marginBottom * density);
        rootView.setLayoutParams(params);
    }

    public void show() {
        // A show after dismiss keeps the overlay: the removal still posted then does nothing.
        dismissing = false;
        if (!isShowing()) {
            showing = true;
            onAttached(rootView);
        }
    }

    public boolean isShowing(){
        // True only when a view with id flContainer is found under the content frame and the
        // showing flag is set.
        View flContainer = decorView.findViewById(R.id.flContainer);
        return flContainer != null && showing;
    }

    private void onAttached(View view) {
        decorView.addView(view);
    }

    protected void dismissView() {
        // showing stays true until the posted task runs, so repeated calls each post a task; the
        // first removes the view and clears both flags, and later ones return because dismissing
        // is then false.
        if (!dismissing || showing) { // if not dismissing or still showing, post task
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    if (!dismissing) {
                        return;
                    }
                    decorView.removeView(rootView);
                    showing = false;
                    dismissing = false;
                }
            });
            dismissing = true;
        }
    }


    public void setBackgroundColor(int color) {

    }

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    public void setVisibility(int visibility){
        rootView.setVisibility(visibility);
    }

}
