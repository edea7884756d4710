/*
 * Stores and reads response strings in a disk cache of at most 10 MiB. Each entry has one value,
 * and the caller's key is hashed before use. I/O failures count as a cache miss or a dropped
 * write, so callers never see an exception.
 */
package com.driver.http.cache;

import android.content.Context;

import com.bumptech.glide.disklrucache.DiskLruCache;
import com.driver.util.MD5Util;

import java.io.File;
import java.io.IOException;

/**
 * A disk LRU cache of response bodies (strings) by key, in the app's cache dir.
 */
public class DiskLruCacheHelper {

    private final DiskLruCache mDiskLruCache;

    public DiskLruCacheHelper(Context context) throws IOException {
        // Arguments: app version 1, one value per entry, and a size cap of 10 MiB before
        // least-recently-used entries are evicted.
        mDiskLruCache = DiskLruCache.open(new File(context.getCacheDir(), "http"), 1, 1, 10 * 1024 * 1024);
    }

    public String getAsString(String key) {
        try {
            // Hashing turns any URL-plus-params key into a fixed-length hex name that is safe as a
            // file name.
            DiskLruCache.Value value = mDiskLruCache.get(MD5Util.toMD5(key));
            return value == null ? null : value.getString(0);
        } catch (IOException e) {
            return null;
        }
    }

    public void put(String key, String value) {
        try {
            DiskLruCache.Editor editor = mDiskLruCache.edit(MD5Util.toMD5(key));
            // edit returns null while another edit of the same key is open, and the write is then
            // skipped.
            if (editor != null) {
                editor.set(0, value);
                editor.commit();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
