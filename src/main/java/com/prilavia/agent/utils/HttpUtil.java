/*
 * Turns a Protocol into a ready-to-run OkHttpUtils request. Each method resolves the protocol's
 * URL against the shared server base and attaches its parameters, then returns an unexecuted
 * RequestCall that the caller runs with its own callback.
 */
package com.prilavia.agent.utils;

import com.prilavia.agent.manager.Protocol;
import com.driver.http.OkHttpUtils;
import com.driver.http.builder.PostFormBuilder;
import com.driver.http.request.RequestCall;

import java.io.File;

/**
 * 网络请求方式
 *
 */
public class HttpUtil {

     /**
      * Base address read once, when the class loads, from the agent.server system property, with a
      * built-in default when the property is unset.
      */
     private static final String SERVER_URL = System.getProperty("agent.server", "https://api.agent.example/");

    public static RequestCall post(Protocol protocol) {
        return OkHttpUtils
                .post()
                .url(protocol.getUrl(SERVER_URL))
                .params(protocol.getParams())
                .build();
    }

    public static RequestCall get(Protocol protocol) {
        return OkHttpUtils
                .get()
                .url(protocol.getUrl(SERVER_URL))
                .params(protocol.getParams())
                .build();
    }

    public static RequestCall postFile(Protocol protocol) {
        PostFormBuilder builder = OkHttpUtils
                .post()
                .url(protocol.getUrl(SERVER_URL))
                .params(protocol.getParams());
        // A null or empty file map yields a plain form post; otherwise each entry becomes a part
        // named by its key and carrying the file's own name.
        if (protocol.getFiles() != null && protocol.getFiles().size() > 0) {
            for (String key : protocol.getFiles().keySet()) {
                File file = protocol.getFiles().get(key);
                builder.addFile(key, file.getName(), file);
            }
        }
        return builder.build();
    }
}
