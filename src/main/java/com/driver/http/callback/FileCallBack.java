/*
 * Saves a response body to a file on the network thread. Each chunk read posts an inProgress call
 * to the main thread. The result is the written file.
 */
package com.driver.http.callback;

import com.driver.http.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Response;

/**
 * Streams the body to destFileDir/destFileName, reporting inProgress on the main thread, and
 * returns the file.
 */
public abstract class FileCallBack extends Callback<File> {

    private final String destFileDir;

    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response, final int id) throws Exception {
        File dir = new File(destFileDir);
        // mkdirs also creates missing parent folders; an existing folder is left as is.
        dir.mkdirs();
        File file = new File(dir, destFileName);
        // contentLength is -1 when the server sends no length, and progress then stays 0.
        final long total = response.body().contentLength();
        long sum = 0;
        byte[] buf = new byte[8192];
        try (InputStream is = response.body().byteStream(); FileOutputStream fos = new FileOutputStream(file)) {
            int len;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                // For example, after 4096 of 16384 bytes the progress is 0.25.
                final float progress = total > 0 ? sum * 1.0f / total : 0;
                // One runnable is posted per chunk; the captured progress is fixed for that chunk.
                OkHttpUtils.getInstance().runOnMain(() -> inProgress(progress, total, id));
            }
        }
        return file;
    }
}
