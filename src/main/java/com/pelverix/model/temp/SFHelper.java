package com.pelverix.model.temp;

import com.google.gson.reflect.TypeToken;
import com.pelverix.http.resp.DefaultHandler;
import com.pelverix.model.Result;
import com.pelverix.util.UrlUtil;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Reports where a VIP purchase or a recharge started ("SourceFlag" API), in the background.
 */
public class SFHelper {
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();
    private static OkHttpClient client;

    private SFHelper() {
    }

    public static void submit(final TempUserSourceParam param) {
        if (param == null) {
            return;
        }
        SENDER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    FormBody.Builder form = new FormBody.Builder();
                    Map<String, String> params = UrlUtil.getCommonParams();
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        if (e.getKey() != null && e.getValue() != null) {
                            form.add(e.getKey(), e.getValue());
                        }
                    }
                    form.add("bookId", param.getBookId() == null ? "" : param.getBookId());
                    form.add("type", param.getType());
                    form.add("sf", param.getFrom() == null ? "" : param.getFrom());
                    form.add("gold", String.valueOf(param.getGold()));
                    form.add("money", String.valueOf(param.getMoney()));
                    Request request = new Request.Builder().url(UrlUtil.getApiUrl("SourceFlag")).post(form.build()).build();
                    DefaultHandler.getDefaultInstance().handResposne(getClient().newCall(request).execute(),
                            new TypeToken<Result<Object>>() {
                            }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
