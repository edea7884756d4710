/*
 * Row layout that gives its content the full width and places an optional menu just past the right
 * edge; scrolling horizontally by up to the menu's width reveals it. Horizontal drags are taken
 * over and followed with a clamped scroll, then snap fully open or closed on release. The first
 * child is the content and must exist. Without a child whose id is right, the row cannot open.
 */
package com.base.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.base.library.R;

/**
 * 左滑显示右侧菜单的行布局：第一个子控件是内容，id 为 right 的子控件是右侧菜单
 */
public class EasySwipeMenuLayout extends ViewGroup {

    /**
     * System distance a finger must move before it counts as a drag.
     */
    private final int touchSlop;
    private View contentView;
    private View menuView;
    private float downX;
    private float downY;
    /**
     * Scroll offset at touch down, so a drag continues from an already open menu.
     */
    private int downScrollX;
    private boolean dragging;

    public EasySwipeMenuLayout(Context context) {
        this(context, null);
    }

    public EasySwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child 0 is always the content; the menu is searched for among the later children, and
        // the last match is used.
        contentView = getChildAt(0);
        for (int i = 1; i < getChildCount(); i++) {
            if (getChildAt(i).getId() == R.id.right) {
                menuView = getChildAt(i);
            }
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The content is measured with the parent's specs. The menu then gets the content's height
        // exactly and its own natural width.
        measureChild(contentView, widthMeasureSpec, heightMeasureSpec);
        // With an unspecified width the row takes the content's width; otherwise it takes the
        // spec's full size.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? contentView.getMeasuredWidth() : MeasureSpec.getSize(widthMeasureSpec);
        int height = contentView.getMeasuredHeight();
        if (menuView != null) {
            menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        contentView.layout(0, 0, r - l, b - t);
        if (menuView != null) {
            // The menu is laid out off-screen to the right, so a scrollX equal to its width shows
            // it exactly.
            menuView.layout(r - l, 0, r - l + menuView.getMeasuredWidth(), b - t);
        }
    }

    private int menuWidth() {
        return menuView == null ? 0 : menuView.getMeasuredWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downScrollX = getScrollX();
                dragging = false;
                // 菜单打开时点击内容区域只关闭菜单
                if (getScrollX() > 0 && ev.getX() < getWidth() - getScrollX()) {
                    resetStatus();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // Intercepts only when horizontal travel exceeds both the slop and the vertical
                // travel, so vertical scrolling still reaches the parent. The parent is then told
                // not to intercept for the rest of the gesture.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming the down event keeps the rest of the gesture coming here even when no
                // child consumes it.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    // Moving the finger left raises x: from closed, a 120 px leftward drag gives 0
                    // - (-120) = 120, which is then clamped to 0..menu width.
                    int x = (int) (downScrollX - (ev.getX() - downX));
                    scrollTo(Math.max(0, Math.min(x, menuWidth())), 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // Snaps open past half the menu: with a 300 px menu, scrollX 160 opens to 300
                    // and 140 closes to 0.
                    scrollTo(getScrollX() > menuWidth() / 2 ? menuWidth() : 0, 0);
                }
                dragging = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 关闭菜单，回到初始状态
     */
    public void resetStatus() {
        // Jumps straight to closed without animation.
        scrollTo(0, 0);
    }
}
