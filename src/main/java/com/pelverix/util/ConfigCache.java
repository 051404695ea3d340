package com.pelverix.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.pelverix.api.Api;
import com.pelverix.base.SupperApplication;
import com.pelverix.http.resp.RespURLInfo;

import java.util.Map;

/**
 * The server's config values (API call "Config"), kept on the device so the last values serve
 * when the server cannot be reached. Values that are JSON objects are kept as their JSON text.
 */
public class ConfigCache {

    private static final String PREFS = "config_cache";

    private ConfigCache() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The value of this config name, asked from the server (call off the main thread); the value kept
     * from before when the server cannot answer; null when there is none.
     */
    public static String getConfigValue(Context context, String name) {
        try {
            JsonElement value = Api.call("Config", "name", name);
            String text = value == null || value.isJsonNull() ? null
                    : value.isJsonPrimitive() ? value.getAsString() : value.toString();
            prefs(context).edit().putString(name, text).apply();
            return text;
        } catch (Exception e) {
            e.printStackTrace();
            return getCachedValue(context, name);
        }
    }

    /**
     * The value kept on the device, without asking the server.
     */
    public static String getCachedValue(Context context, String name) {
        return prefs(context).getString(name, null);
    }

    /**
     * Loads all config values from the server (call off the main thread) and keeps them;
     * also stores the "appConfig" switches and the "punchConfig" sign-in settings in {@link UserUtil}.
     */
    public static void refresh(Context context) throws Exception {
        JsonElement all = Api.call("Config");
        if (all == null || !all.isJsonObject()) {
            return;
        }
        SharedPreferences.Editor editor = prefs(context).edit();
        for (Map.Entry<String, JsonElement> e : all.getAsJsonObject().entrySet()) {
            JsonElement v = e.getValue();
            editor.putString(e.getKey(), v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
        editor.apply();
        JsonElement appConfig = all.getAsJsonObject().get("appConfig");
        if (appConfig != null && appConfig.isJsonObject()) {
            UserUtil.saveUmengAllConfig(new Gson().fromJson(appConfig, com.pelverix.model.UmengAllConfig.class));
        }
        JsonElement punchConfig = all.getAsJsonObject().get("punchConfig");
        if (punchConfig != null && punchConfig.isJsonObject()) {
            UserUtil.savePunchConfig(new Gson().fromJson(punchConfig, UserUtil.PunchConfig.class));
        }
    }

    /**
     * The page addresses the server configured ("urlInfo"), from the kept values; null when none were loaded.
     */
    public static RespURLInfo getUrlInfo() {
        String json = getCachedValue(SupperApplication.getInstance(), "urlInfo");
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            return new Gson().fromJson(json, RespURLInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
