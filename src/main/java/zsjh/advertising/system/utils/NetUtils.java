package zsjh.advertising.system.utils;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import com.pelverix.net.ServerHost;

/**
 * Asynchronous HTTP helper of the ad system (and of zsjh.wj.novel's OnlineParameterRequest).
 * The callbacks run on okhttp's worker threads.
 */
public class NetUtils {
    private static NetUtils instance;
    private final OkHttpClient client;

    private NetUtils() {
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();
    }

    public static synchronized NetUtils getInstance() {
        if (instance == null) {
            instance = new NetUtils();
        }
        return instance;
    }

    /**
     * The ad server's base URL (no trailing slash): the one host setting of the program,
     * com.pelverix.net.ServerHost (system property "novel.server", by default the stand-in server).
     */
    public static String host() {
        return ServerHost.base();
    }

    public void doGet(String url, Callback callback) {
        Request request = new Request.Builder().url(url).get().build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * Posts the map as a form (application/x-www-form-urlencoded). Null values are left out.
     */
    public void doPost(String url, Map<String, String> params, Callback callback) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    form.add(e.getKey(), e.getValue());
                }
            }
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        client.newCall(request).enqueue(callback);
    }
}
