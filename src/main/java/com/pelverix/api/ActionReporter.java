package com.pelverix.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelverix.enums.ACTION_TYPE;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports user actions and device figures to the server, and asks for the daily gold (coupon) rewards.
 */
public class ActionReporter {

    public ActionReporter() {
    }

    /** One user action (view, click, cart...) on a content (a book id). */
    public void report(String uniqueKey, String content, ACTION_TYPE type, int count, String typeName) throws Exception {
        Api.call("ReportAction", "key", uniqueKey, "content", content, "type", type == null ? "" : type.name(),
                "count", count, "typeName", typeName);
    }

    /** The device's recharge figures; true when the server took them. */
    public boolean upload(int recCnt, boolean isRecharge) throws Exception {
        return Api.callBoolean("ReportUpload", "recCnt", recCnt, "isRecharge", isRecharge);
    }

    /** The reward for a product (share, bind, fr): {"coupon": n}, n = 0 when already given today. */
    public Map<String, Integer> addGold(String accountName, String product) throws Exception {
        JsonElement r = Api.call("AddGold", "uid", accountName, "product", product);
        Map<String, Integer> map = new HashMap<>();
        map.put("coupon", 0);
        if (r != null && r.isJsonObject()) {
            JsonObject o = r.getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                try {
                    map.put(e.getKey(), e.getValue().getAsInt());
                } catch (Exception ignored) {
                }
            }
        }
        return map;
    }
}
