package com.pelverix.api;

import com.core.sdk.utils.GsonUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.exception.UserNeverLoginedException;
import com.pelverix.exception.UserNotReallyValid;
import com.pelverix.exception.UserTelRepeatException;
import com.pelverix.model.Result;
import com.pelverix.util.UrlUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Client of the app server's API (/api/&lt;Name&gt;): posts the common parameters plus the call's own as a form,
 * reads the Result envelope and turns a refusal into the project's exceptions.
 */
public final class Api {

    private static volatile OkHttpClient client;

    private Api() {
    }

    public static OkHttpClient client() {
        if (client == null) {
            synchronized (Api.class) {
                if (client == null) {
                    client = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return client;
    }

    public static Gson gson() {
        return GsonUtil.getGson();
    }

    /** Key/value pairs (values turned to strings; null values are left out) on top of the common parameters. */
    public static Map<String, String> params(Object... kv) {
        Map<String, String> map = new LinkedHashMap<>(UrlUtil.getCommonParams());
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                map.put(String.valueOf(kv[i]), String.valueOf(kv[i + 1]));
            }
        }
        return map;
    }

    /** The reply body of a form POST to /api/name. */
    public static String post(String name, Map<String, String> params) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getValue() != null) {
                form.add(e.getKey(), e.getValue());
            }
        }
        return send(new Request.Builder().url(UrlUtil.getApiUrl(name)).post(form.build()));
    }

    /** The reply body of a multipart POST to /api/name carrying one file. */
    public static String upload(String name, String fileField, File file, Map<String, String> params) throws IOException {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getValue() != null) {
                body.addFormDataPart(e.getKey(), e.getValue());
            }
        }
        body.addFormDataPart(fileField, file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        return send(new Request.Builder().url(UrlUtil.getApiUrl(name)).post(body.build()));
    }

    private static String send(Request.Builder request) throws IOException {
        for (Map.Entry<String, String> h : UrlUtil.getHeaders(null).entrySet()) {
            if (h.getValue() != null && isHeaderSafe(h.getValue())) {
                request.header(h.getKey(), h.getValue());
            }
        }
        Response response = client().newCall(request.build()).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            ResponseBody body = response.body();
            return body == null ? "" : body.string();
        } finally {
            response.close();
        }
    }

    private static boolean isHeaderSafe(String v) {
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            if (c <= '\u001f' || c >= '\u007f') {
                return false;
            }
        }
        return true;
    }

    /** The parsed envelope; throws for every status but "1". */
    public static JsonObject envelope(String name, Map<String, String> params) throws Exception {
        String text = post(name, params);
        JsonElement root;
        try {
            root = new JsonParser().parse(text);
        } catch (Exception e) {
            throw new IOException("bad reply from " + name);
        }
        if (root == null || !root.isJsonObject()) {
            throw new IOException("bad reply from " + name);
        }
        JsonObject obj = root.getAsJsonObject();
        String status = obj.has("status") && !obj.get("status").isJsonNull() ? obj.get("status").getAsString() : "";
        String msg = obj.has("msg") && !obj.get("msg").isJsonNull() ? obj.get("msg").getAsString() : "";
        if (!"1".equals(status)) {
            throw toException(status, msg);
        }
        return obj;
    }

    /** The exception the app uses for a refused call of this status. */
    public static Exception toException(String status, String msg) {
        String m = msg == null || msg.length() == 0 ? "请求失败" : msg;
        if ("2".equals(status)) {
            return new GoldCoinTooLittleException(m);
        } else if ("3".equals(status)) {
            return new UserTelRepeatException(m);
        } else if ("4".equals(status)) {
            return new UserNotReallyValid(m);
        } else if ("-1".equals(status)) {
            return new UserNeverLoginedException(m);
        }
        return new StatusException(status, m);
    }

    /** A refusal of the server with a status that has no exception of its own ("0" failure, "5" not bought...). */
    public static class StatusException extends Exception {
        private final String status;

        public StatusException(String status, String message) {
            super(message);
            this.status = status;
        }

        public String getStatus() {
            return status;
        }

        /** True for "5": a paid chapter that the user has not bought. */
        public boolean isNotBought() {
            return "5".equals(status);
        }
    }

    /** The returnJSON of /api/name (JsonNull when absent). */
    public static JsonElement call(String name, Object... kv) throws Exception {
        JsonObject obj = envelope(name, params(kv));
        JsonElement r = obj.get("returnJSON");
        return r == null ? JsonNull.INSTANCE : r;
    }

    /** The returnJSON of /api/name read as the given type. */
    public static <T> T call(Type type, String name, Object... kv) throws Exception {
        JsonElement r = call(name, kv);
        if (r == null || r.isJsonNull()) {
            return null;
        }
        return gson().fromJson(r, type);
    }

    /** The whole envelope of /api/name with returnJSON read as the given type (Result&lt;T&gt; type). */
    public static <T> Result<T> result(Type resultType, String name, Object... kv) throws Exception {
        JsonObject obj = envelope(name, params(kv));
        return gson().fromJson(obj, resultType);
    }

    /** returnJSON as a string ("" when absent). */
    public static String callString(String name, Object... kv) throws Exception {
        JsonElement r = call(name, kv);
        if (r == null || r.isJsonNull()) {
            return "";
        }
        return r.isJsonPrimitive() ? r.getAsString() : r.toString();
    }

    /** returnJSON as a boolean (true for true, "true", "1" or a non-zero number). */
    public static boolean callBoolean(String name, Object... kv) throws Exception {
        return toBoolean(call(name, kv));
    }

    public static boolean toBoolean(JsonElement r) {
        if (r == null || r.isJsonNull()) {
            return false;
        }
        if (r.isJsonPrimitive()) {
            String s = r.getAsString();
            if ("true".equalsIgnoreCase(s)) {
                return true;
            }
            try {
                return Double.parseDouble(s) != 0;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return true;
    }
}
