// Replaces the in-house com.core.sdk framework: requests through one shared okhttp client.
package com.core.sdk.utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OKHttpUtil {

    private static volatile OkHttpClient client;

    /** The shared client (30 s timeouts). */
    public static OkHttpClient getClient() {
        if (client == null) {
            synchronized (OKHttpUtil.class) {
                if (client == null) {
                    client = new OkHttpClient.Builder()
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .writeTimeout(30, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return client;
    }

    /** Runs the request synchronously with the given client, or the shared one when null. */
    public static Response execute(Request request, OkHttpClient c) throws IOException {
        return (c != null ? c : getClient()).newCall(request).execute();
    }

    /** The params go into the query. */
    public static Request buildRequest(String url, HttpUtil.Method method, Map<String, String> params, Map<String, String> headers) {
        Request.Builder b = new Request.Builder().url(appendParams(url, params));
        if (method == HttpUtil.Method.HEAD) {
            b.head();
        } else if (method == HttpUtil.Method.DELETE) {
            b.delete();
        }
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    b.addHeader(e.getKey(), e.getValue());
                }
            }
        }
        return b.build();
    }

    /** Appends URL-encoded params to the URL's query. */
    public static String appendParams(String url, Map<String, String> params) {
        if (url == null || params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        char sep = url.indexOf('?') >= 0 ? '&' : '?';
        if (url.endsWith("?") || url.endsWith("&")) {
            sep = 0;
        }
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getKey() == null) {
                continue;
            }
            if (sep != 0) {
                sb.append(sep);
            }
            sep = '&';
            sb.append(enc(e.getKey())).append('=').append(enc(e.getValue() == null ? "" : e.getValue()));
        }
        return sb.toString();
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
