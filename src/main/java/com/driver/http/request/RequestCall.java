/*
 * Sends a request on the shared client and routes each outcome to a Callback. A cached body is
 * parsed and delivered before the network call is enqueued. A RetException with ret 2 goes to the
 * logout hook instead of the callback. Every delivery checks the cancel flag at the moment it runs
 * on the main thread.
 */
package com.driver.http.request;

import com.driver.http.OkHttpUtils;
import com.driver.http.callback.Callback;
import com.driver.http.callback.GsonCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One built request. execute enqueues it; every callback runs on the main thread, and none runs
 * after cancel.
 */
public class RequestCall {

    private final Request request;

    /**
     * Set by execute; cancel before execute only sets the flag.
     */
    private Call call;

    /**
     * Volatile because cancel and the delivery runnables may run on different threads.
     */
    private volatile boolean canceled;

    public RequestCall(Request request) {
        this.request = request;
    }

    @SuppressWarnings("unchecked")
    public void execute(final Callback callback) {
        // The id passed to every callback is always 0.
        final int id = 0;
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        call = utils.getOkHttpClient().newCall(request);
        // On the main thread runOnMain runs this at once, so onBefore comes before the cache
        // parse.
        deliver(() -> callback.onBefore(request, id));
        // getCache returns null when no cache helper is set or the body is not a form, so these
        // skip the cache step.
        String cached = utils.getCache(request);
        if (cached != null) {
            try {
                // A bad cached body is only logged, and the network request still goes ahead.
                final Object result = callback.parseCacheResponse(cached, id);
                deliver(() -> callback.onCacheResponse(result));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                deliver(() -> callback.onError(call, e, id));
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    // A non-2xx status is turned into an IOException, so it reaches onError(call,
                    // e, id) like a transport failure.
                    if (!response.isSuccessful())
                        throw new IOException("HTTP " + response.code());
                    // Parsing runs on OkHttp's thread; only the result is handed to the main
                    // thread.
                    final Object result = callback.parseNetworkResponse(response, id);
                    deliver(() -> callback.onResponse(result, id));
                } catch (final GsonCallback.RetException e) {
                    // ret 2: a newer login took the session over; only the logout listener hears it.
                    deliver(() -> {
                        // RetException is caught before Exception because it is a subclass; in the
                        // other order it would go to the generic onError.
                        if (e.ret == 2)
                            utils.logout();
                        else
                            callback.onError(e.ret, e.code, e.getMessage());
                    });
                } catch (final Exception e) {
                    deliver(() -> callback.onError(call, e, id));
                } finally {
                    // The response is closed on every path, after the parse has read its body.
                    response.close();
                }
            }
        });
    }

    public void cancel() {
        // The flag is set before call.cancel, so the IOException that the canceled call reports
        // through onFailure is dropped by deliver.
        canceled = true;
        if (call != null)
            call.cancel();
    }

    private void deliver(final Runnable r) {
        // The flag is read when the runnable runs, not when it is posted, so work already queued
        // is also suppressed.
        OkHttpUtils.getInstance().runOnMain(() -> {
            if (!canceled)
                r.run();
        });
    }
}
