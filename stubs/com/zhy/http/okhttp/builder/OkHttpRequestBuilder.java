// Stands in for okhttputils' OkHttpRequestBuilder: collects url, params and id.
package com.zhy.http.okhttp.builder;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder> {
    protected String url;
    protected int id;
    protected final Map<String, String> params = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T id(int id) {
        this.id = id;
        return (T) this;
    }

    /** A param with an empty name is left out of the request. */
    @SuppressWarnings("unchecked")
    public T addParams(String key, String val) {
        if (key != null && key.length() > 0) {
            params.put(key, val == null ? "" : val);
        }
        return (T) this;
    }
}
