/*
 * Turns the url and params from RequestBuilder into a POST request wrapped in a RequestCall. Files
 * added through addFile switch the body from a urlencoded form to multipart/form-data, where the
 * text params come before the file parts. Because OkHttpUtils builds no cache key for a non-form
 * body, only the urlencoded variant can be cached.
 */
package com.driver.http.builder;

import com.driver.http.request.RequestCall;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * POST request: multipart when files were added, form-urlencoded otherwise. Null param values are
 * left out.
 */
public class PostFormBuilder extends RequestBuilder<PostFormBuilder> {

    /**
     * Parts are kept in the order they were added, and build writes them in that order after the
     * text params.
     */
    private final List<MultipartBody.Part> files = new ArrayList<>();

    public PostFormBuilder addFile(String name, String filename, File file) {
        // The file body reads the file only when the request is written, so the file must still
        // exist when the call runs.
        files.add(MultipartBody.Part.createFormData(name, filename,
                RequestBody.create(MediaType.get("application/octet-stream"), file)));
        return this;
    }

    @Override
    public RequestCall build() {
        RequestBody body;
        // With no files the body is urlencoded; for example params {a=1, b=null} give the body
        // "a=1".
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getValue() != null)
                        form.add(entry.getKey(), entry.getValue());
                }
            }
            body = form.build();
        } else {
            // FORM sets the content type to multipart/form-data rather than OkHttp's default mixed
            // type.
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getValue() != null)
                        multipart.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }
            for (MultipartBody.Part part : files)
                multipart.addPart(part);
            body = multipart.build();
        }
        // The url string goes to Request.Builder unchanged, so a malformed url fails here, not at
        // send time.
        return new RequestCall(new Request.Builder().url(url).post(body).build());
    }
}
