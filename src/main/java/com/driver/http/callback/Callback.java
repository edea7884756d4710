package com.driver.http.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Base of every request callback. RequestCall calls onBefore, then parseNetworkResponse on the
 * network thread, then onResponse, or onError on a transport or parse failure; all but the parse run
 * on the main thread.
 */
public abstract class Callback<T> {

    public void onBefore(Request request, int id) {
    }

    public void inProgress(float progress, long total, int id) {
    }

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public T parseJsonResponse(String json, int id) throws Exception {
        return null;
    }

    /** Parses a body kept in the disk cache; its result goes to onCacheResponse. */
    public T parseCacheResponse(String json, int id) throws Exception {
        return null;
    }

    public void onCacheResponse(T response) {
    }

    /** Transport or parse failure. */
    public abstract void onError(Call call, Exception e, int id);

    /** Failure reported by the server in the envelope. */
    public void onError(int ret, int code, String message) {
    }

    public void onResponse(T response) {
    }

    public void onResponse(T response, int id) {
        onResponse(response);
    }
}
