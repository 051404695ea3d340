package com.pelverix.task;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Checks an SMS verification code; on success the server's userTick (proof of the phone) is kept in the result
 * map and remembered for the phone number (binding the phone uses it).
 */
public class VerifyCodeTask extends BaseTask {

    private static final Map<String, String> TICKS = new ConcurrentHashMap<>();

    private final String areaCode;
    private final String tel;
    private final String code;
    private final int loginType;
    private final Map<String, String> resultMap = new HashMap<>();

    public VerifyCodeTask(Context context, String areaCode, String tel, String code, int loginType) {
        super(context);
        this.areaCode = areaCode;
        this.tel = tel;
        this.code = code;
        this.loginType = loginType;
    }

    @Override
    protected Object performTask() throws Exception {
        JsonElement r = Api.call("VerifyCode", "areaCode", areaCode, "tel", tel, "code", code, "loginType", loginType);
        if (r != null && r.isJsonObject()) {
            JsonObject o = r.getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                if (e.getValue().isJsonPrimitive()) {
                    resultMap.put(e.getKey(), e.getValue().getAsString());
                }
            }
        }
        String tick = resultMap.get("userTick");
        if (tel != null && tick != null && tick.length() > 0) {
            TICKS.put(tel, tick);
        }
        // an empty map (no userTick) is the server's answer for a new phone in quick login
        return Boolean.TRUE;
    }

    public Map<String, String> getResultMap() {
        return resultMap;
    }

    /** The last userTick the server gave for this phone number, or null. */
    public static String getUserTick(String tel) {
        return tel == null ? null : TICKS.get(tel);
    }
}
