/*
 * Downscales images to a maximum longest side and saves them as JPEG at quality 80. compress first
 * picks a power-of-two sample size from the bounds alone, then scales exactly.
 */
package com.driver.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    /** Decodes srcPath with its longer side at most 1280 px and writes it to dest as JPEG. */
    public static void compressPicForUpload(File dest, String srcPath) throws IOException {
        compress(dest, srcPath, 1280);
    }

    /** As compressPicForUpload, up to 1920 px. */
    public static void compressBigPicForUpload(File dest, String srcPath) throws IOException {
        compress(dest, srcPath, 1920);
    }

    /** {width, height} from the bounds only, so callers' wh[0] < 530 || wh[1] < 700 lets a portrait 530x700 pass. */
    public static int[] getBitmapHW(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }

    /**
     * An undecodable file gives bounds 0x0, so the loop stays at 1 and decodeFile returns null,
     * which throws below.
     */
    private static void compress(File dest, String srcPath, int maxSide) throws IOException {
        int[] wh = getBitmapHW(srcPath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // For 4000x3000 and maxSide 1280: 4000/2=2000 is still at least 1280, so the sample
        // becomes 2; 4000/4=1000 stops the loop, leaving 2000x1500 decoded.
        while (Math.max(wh[0], wh[1]) / (options.inSampleSize * 2) >= maxSide)
            options.inSampleSize *= 2;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null)
            throw new IOException("cannot decode " + srcPath);
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side > maxSide) {
            // Continuing the example: 2000*1280/2000=1280 and 1500*1280/2000=960; integer division
            // rounds down.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * maxSide / side, bitmap.getHeight() * maxSide / side, true);
            bitmap.recycle();
            bitmap = scaled;
        }
        try (FileOutputStream out = new FileOutputStream(dest)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            // Recycling in finally frees the pixels even when writing fails.
            bitmap.recycle();
        }
    }
}
