package com.githang.statusbar;

import android.app.Activity;
import android.os.Build;

/**
 * Stand-in for githang's status-bar-compat: sets the window's status bar colour on API 21+.
 */
public class StatusBarCompat {

    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            activity.getWindow().setStatusBarColor(color);
    }
}
