/*
 * Disables a TextView and runs a CountDownTimer that rewrites the view's text on each tick. When
 * time runs out or cancel is called, the view is re-enabled and shows finishText. Only the natural
 * end of the countdown notifies the finish listener. The timer is built once in the constructor
 * and started by start.
 */
package com.base.library;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 倒计时按钮：倒计时期间按钮不可点击并显示 prefix + 剩余秒数 + suffix，结束后恢复并显示 finishText
 */
public class CountDownButtonHelper {

    public interface OnFinishListener {
        void onFinish();
    }

    private final TextView view;
    private final String prefix;
    private final String suffix;
    private final String finishText;
    private final CountDownTimer timer;
    private OnFinishListener listener;

    /**
     * @param max      倒计时总秒数
     * @param interval 间隔秒数
     */
    public CountDownButtonHelper(TextView view, String prefix, String suffix, String finishText, int max, int interval) {
        this.view = view;
        this.prefix = prefix;
        this.suffix = suffix;
        this.finishText = finishText;
        // Seconds become milliseconds; the long literal keeps the multiplication in long
        // arithmetic.
        timer = new CountDownTimer(max * 1000L, interval * 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds the remaining time up to whole seconds: 59001 ms gives (59001 + 999) /
                // 1000 = 60, so a 60-second countdown shows 60 at its first tick rather than 59.
                CountDownButtonHelper.this.view.setText(CountDownButtonHelper.this.prefix
                        + (millisUntilFinished + 999) / 1000 + CountDownButtonHelper.this.suffix);
            }

            @Override
            public void onFinish() {
                restore();
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.listener = listener;
    }

    public void start() {
        view.setEnabled(false);
        timer.start();
    }

    /**
     * 取消倒计时并恢复按钮
     */
    public void cancel() {
        // Stopping the timer means its onFinish never runs, so the listener is not called on
        // cancel.
        timer.cancel();
        restore();
    }

    private void restore() {
        view.setEnabled(true);
        view.setText(finishText);
    }
}
