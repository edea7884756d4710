/*
 * Shows long toasts from any thread. Each call wraps the work in a Runnable, which runs at once
 * when the caller is on the main thread and is otherwise posted to the main looper. One static
 * toast is shared, so each new message first cancels the one on screen. show and showError take
 * their context from App.
 */
package com.driver.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtil {
    private static Toast toast;

    public static void show(String msg){
        showLongToast(App.getContext(),msg);
    }

    public static void showError(boolean timeOut){
        showLongToast(App.getContext(),timeOut?"网络超时":"网络错误");
    }

    public static void showLongToast(final Context context, final String text) {
        Runnable showToast = new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }
                // With a null context or empty text, the call only cancels the current toast.
                if (context != null && !TextUtils.isEmpty(text)) {
                    toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        };

        // Matching loopers means the caller is already on the UI thread.
        if (Looper.myLooper() == Looper.getMainLooper())
            showToast.run();
        else
            new Handler(Looper.getMainLooper()).post(showToast);
    }

    public static void showLongToast(final Context context, final boolean timeOut) {
        showLongToast(context,timeOut?"网络不好,请稍后重试":"暂无网络,请稍后重试");
    }

    /**
     * Takes a string resource id and shows it without the empty-text check used by the String
     * overload.
     */
    public static void showLongToast(final Context context, final int text) {
        Runnable showToast = new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }
                if (context != null) {
                    toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        };

        if (Looper.myLooper() == Looper.getMainLooper())
            showToast.run();
        else
            new Handler(Looper.getMainLooper()).post(showToast);
    }



}
