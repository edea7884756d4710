package com.driver.http.builder;

import com.driver.http.request.RequestCall;

import java.util.Map;

/**
 * Shared part of the GET and POST builders; url and params return the concrete builder.
 */
public abstract class RequestBuilder<T extends RequestBuilder<T>> {

    protected String url;

    protected Map<String, String> params;

    @SuppressWarnings("unchecked")
    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T params(Map<String, String> params) {
        this.params = params;
        return (T) this;
    }

    public abstract RequestCall build();
}
