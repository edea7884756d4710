package com.driver.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

public class CameraUtil {

    /** A new empty .jpg in the app's external cache dir; null when shared storage is unavailable. */
    public static File createCacheImage(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null || !(dir.isDirectory() || dir.mkdirs()))
            return null;
        try {
            return File.createTempFile("img_", ".jpg", dir);
        } catch (IOException e) {
            return null;
        }
    }

    /** The file path of a file:// or MediaStore content:// Uri. */
    public static String getAlbumPath(Context context, Uri uri) {
        if (uri == null)
            return null;
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst())
                path = cursor.getString(0);
            cursor.close();
        }
        return path;
    }

    /**
     * Starts the system crop activity on uri for request 1006. With returnData the square crop comes
     * back as a Bitmap under "data", otherwise it is written to uri, which comes back as getData().
     */
    public static void getImageClipIntent(Uri uri, Activity activity, boolean returnData) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", returnData);
        if (!returnData)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, 1006);
    }
}
