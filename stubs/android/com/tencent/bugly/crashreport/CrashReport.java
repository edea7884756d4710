package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Bugly crash reporting SDK: it sends nothing anywhere, since no run here may
 * reach an outside address. It only logs that it was started.
 */
public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        Log.i("CrashReport", "crash reporting stand-in, nothing is sent (appId " + appId + ")");
    }
}
