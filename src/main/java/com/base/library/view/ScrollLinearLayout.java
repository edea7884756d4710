/*
 * LinearLayout that slides itself in from above its top edge or out to it over 300 ms, animating
 * translationY with the view property animator.
 */
package com.base.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 标题栏：从顶部滑入显示，向顶部滑出隐藏
 */
public class ScrollLinearLayout extends LinearLayout {

    public ScrollLinearLayout(Context context) {
        super(context);
    }

    public ScrollLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void ScrollToVisibleFromTop() {
        setVisibility(View.VISIBLE);
        // Starts one full height above its place so it slides down into position; before the first
        // layout the height is 0 and it just appears.
        setTranslationY(-getHeight());
        animate().translationY(0).setDuration(300).start();
    }

    public void ScrollToInvisibleFromTop() {
        animate().translationY(-getHeight()).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                // Set to GONE only when the animation ends, so the bar stays visible while sliding
                // out.
                setVisibility(View.GONE);
            }
        }).start();
    }
}
