package com.driver.http;

import android.os.Handler;
import android.os.Looper;

import com.driver.http.builder.GetBuilder;
import com.driver.http.builder.PostFormBuilder;
import com.driver.http.cache.DiskLruCacheHelper;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Holds the one OkHttpClient of the app, the response cache and the logout hook, and delivers
 * every callback on the main thread.
 */
public class OkHttpUtils {

    private static OkHttpUtils mInstance;

    private OkHttpClient mOkHttpClient;

    private DiskLruCacheHelper mDiskLruCacheHelper;

    private OnLogoutListener mOnLogoutListener;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface OnLogoutListener {
        void onLogout();
    }

    public static synchronized OkHttpUtils getInstance() {
        if (mInstance == null)
            mInstance = new OkHttpUtils();
        return mInstance;
    }

    public static OkHttpUtils initClient(OkHttpClient okHttpClient) {
        getInstance().mOkHttpClient = okHttpClient;
        return mInstance;
    }

    public OkHttpUtils setDiskLruCacheHelper(DiskLruCacheHelper diskLruCacheHelper) {
        mDiskLruCacheHelper = diskLruCacheHelper;
        return this;
    }

    public OkHttpUtils setOnLogoutListener(OnLogoutListener onLogoutListener) {
        mOnLogoutListener = onLogoutListener;
        return this;
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public synchronized OkHttpClient getOkHttpClient() {
        if (mOkHttpClient == null)
            mOkHttpClient = new OkHttpClient();
        return mOkHttpClient;
    }

    /** Runs r at once on the main thread, or posts it to the main looper from any other thread. */
    public void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper())
            r.run();
        else
            mHandler.post(r);
    }

    /** The session was taken over by a newer login; called on the main thread. */
    public void logout() {
        if (mOnLogoutListener != null)
            mOnLogoutListener.onLogout();
    }

    public String getCache(Request request) {
        String key = cacheKey(request);
        return key == null || mDiskLruCacheHelper == null ? null : mDiskLruCacheHelper.getAsString(key);
    }

    public void putCache(Request request, String body) {
        String key = cacheKey(request);
        if (key != null && mDiskLruCacheHelper != null)
            mDiskLruCacheHelper.put(key, body);
    }

    /** URL plus form params; uploads (multipart) are not cached. */
    private static String cacheKey(Request request) {
        StringBuilder key = new StringBuilder(request.url().toString());
        if (request.body() instanceof FormBody) {
            FormBody body = (FormBody) request.body();
            for (int i = 0; i < body.size(); i++)
                key.append('&').append(body.name(i)).append('=').append(body.value(i));
        } else if (request.body() != null) {
            return null;
        }
        return key.toString();
    }
}
