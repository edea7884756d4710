package com.driver.util;

import android.content.Context;

import java.io.File;

public class FileUtil {

    /** The app's cache directory on external storage, or the internal one when that is missing. */
    public static File getCacheFolder(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null)
            dir = context.getCacheDir();
        dir.mkdirs();
        return dir;
    }
}
