package com.driver.http.callback;

import com.driver.http.OkHttpUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Reads the envelope {"ret":0,"code":0,"message":"","data":...}. ret 0 gives onResponse(data as T),
 * ret 1 gives onError(ret, code, message), ret 2 (session taken over) calls the logout listener only.
 */
public abstract class GsonCallback<T> extends Callback<T> {

    private static final Gson GSON = new Gson();

    /** A non-zero ret of the envelope, thrown by the parse and delivered by RequestCall. */
    public static class RetException extends Exception {
        public final int ret;
        public final int code;

        public RetException(int ret, int code, String message) {
            super(message);
            this.ret = ret;
            this.code = code;
        }
    }

    @Override
    public T parseNetworkResponse(Response response, int id) throws Exception {
        String json = response.body().string();
        T result = parseJsonResponse(json, id);
        OkHttpUtils.getInstance().putCache(response.request(), json);
        return result;
    }

    @Override
    public T parseJsonResponse(String json, int id) throws Exception {
        JsonObject envelope = JsonParser.parseString(json).getAsJsonObject();
        int ret = envelope.get("ret").getAsInt();
        if (ret != 0) {
            JsonElement code = envelope.get("code");
            JsonElement message = envelope.get("message");
            throw new RetException(ret, code == null || code.isJsonNull() ? 0 : code.getAsInt(),
                    message == null || message.isJsonNull() ? "" : message.getAsString());
        }
        JsonElement data = envelope.get("data");
        if (data == null || data.isJsonNull())
            return null;
        // T may itself be generic (List<Customer>), so the full Type is used, not a Class.
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return GSON.fromJson(data, type);
    }

    @Override
    public T parseCacheResponse(String json, int id) throws Exception {
        return parseJsonResponse(json, id);
    }

    @Override
    public abstract void onError(Call call, Exception e, int id);

    @Override
    public abstract void onError(int ret, int code, String message);

    @Override
    public abstract void onResponse(T response);
}
