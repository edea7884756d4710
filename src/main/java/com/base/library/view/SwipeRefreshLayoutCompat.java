/*
 * SwipeRefreshLayout that stops intercepting a gesture once it turns horizontal, so children such
 * as pagers get the swipe. Each down event resets the direction state.
 */
package com.base.library.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 横向滑动（轮播图、ViewPager）时不拦截，交给子控件处理
 */
public class SwipeRefreshLayoutCompat extends SwipeRefreshLayout {

    private float downX;
    private float downY;
    private boolean horizontal;
    private final int touchSlop;

    public SwipeRefreshLayoutCompat(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayoutCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                horizontal = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                // A move counts as horizontal when x travel exceeds both the touch slop and the y
                // travel. Once set, the flag holds for the rest of the gesture, so later vertical
                // drift still does not start a refresh.
                if (horizontal || (dx > touchSlop && dx > Math.abs(ev.getY() - downY))) {
                    horizontal = true;
                    return false;
                }
                break;
        }
        // Other events fall through to SwipeRefreshLayout's own pull detection.
        return super.onInterceptTouchEvent(ev);
    }
}
