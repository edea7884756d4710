/*
 * Detects the soft keyboard by comparing the window's visible frame with the root view height on
 * every global layout pass. It reports only changes between shown and hidden. The constructor
 * registers this object with the content view's tree observer.
 */
package com.base.library;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听软键盘的弹出和收起：比较窗口可见区域与屏幕高度，只在状态改变时回调
 */
public class KeyboardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyBoardListener {
        void onKeyboardChange(boolean isShow, int keyboardHeight);
    }

    private final View contentView;
    private KeyBoardListener listener;
    private boolean showing;

    public KeyboardChangeListener(Activity activity) {
        contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setKeyBoardListener(KeyBoardListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        Rect frame = new Rect();
        contentView.getWindowVisibleDisplayFrame(frame);
        int screenHeight = contentView.getRootView().getHeight();
        // The height hidden below the visible frame. On a 2000 px root with frame.bottom at 1200,
        // keyboardHeight is 800. That is above 2000 / 4 = 500, so the keyboard counts as shown.
        int keyboardHeight = screenHeight - frame.bottom;
        // 超过屏幕高度的四分之一才算键盘弹出，排除导航栏等
        boolean show = keyboardHeight > screenHeight / 4;
        if (show != showing) {
            showing = show;
            if (listener != null) {
                // A hidden keyboard is reported with height 0.
                listener.onKeyboardChange(show, show ? keyboardHeight : 0);
            }
        }
    }
}
