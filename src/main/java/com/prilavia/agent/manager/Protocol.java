/*
 * Builds one request with chained calls: create with a path, then add form values or files, then
 * hand it to the HTTP layer, which reads the URL, params and files from it. Both maps keep
 * insertion order, and a repeated key replaces the earlier value in place. getParams adds the
 * token from AccountManager when it is read, so a token saved after the request was built is still
 * sent.
 */
package com.prilavia.agent.manager;

import android.text.TextUtils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One API request: its path, form params and upload files. HttpUtil turns it into a call.
 */
public class Protocol {

    private final String path;

    private final Map<String, String> params = new LinkedHashMap<>();

    private final Map<String, File> files = new LinkedHashMap<>();

    private Protocol(String path) {
        this.path = path;
    }

    public static Protocol create(String path) {
        return new Protocol(path);
    }

    public Protocol add(String key, String value) {
        params.put(key, value);
        return this;
    }

    /**
     * Ints are stored as their decimal text, so 2 is sent as "2".
     */
    public Protocol add(String key, int value) {
        params.put(key, String.valueOf(value));
        return this;
    }

    public Protocol add(String key, File file) {
        files.put(key, file);
        return this;
    }

    public Protocol addMap(Map<String, String> map) {
        params.putAll(map);
        return this;
    }

    public String getUrl(String serverUrl) {
        return serverUrl + path;
    }

    /** The params plus the logged-in user's token, which every request carries. */
    public Map<String, String> getParams() {
        // Works on a copy, so adding the token never changes the stored params; a param the caller
        // named token is overwritten by the saved token whenever one exists.
        Map<String, String> result = new LinkedHashMap<>(params);
        String token = AccountManager.getInstance().getToken();
        if (!TextUtils.isEmpty(token))
            result.put("token", token);
        return result;
    }

    /**
     * Returns the live map rather than a copy.
     */
    public Map<String, File> getFiles() {
        return files;
    }
}
