/*
 * Fetches the recharge config as raw JSON, rewrites its platforms array as plain integer ids, then
 * binds the object to DataRecConfig with the API's Gson. A response that is not a JSON object
 * gives null.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;
import com.pelverix.model.recharge.DataRecConfig;

/**
 * The recharge offers (money, gold, bonus) and payment platforms (platform ids; the server may send them as
 * {id, name} objects).
 */
public class LoadRecConfigTask extends BaseTask {

    public LoadRecConfigTask(Context context) {
        super(context);
    }

    @Override
    protected Object performTask() throws Exception {
        JsonElement r = Api.call("RecConfig");
        if (r == null || !r.isJsonObject()) {
            return null;
        }
        JsonObject o = r.getAsJsonObject();
        if (o.has("platforms") && o.get("platforms").isJsonArray()) {
            JsonArray ids = new JsonArray();
            for (JsonElement p : o.getAsJsonArray("platforms")) {
                // An object entry contributes its id member; any other entry is used itself. For
                // example, [{"id":"3"}, 5, "x"] becomes [3, 5], because "x" fails to parse and is
                // dropped, as are entries without a primitive id.
                JsonElement id = p.isJsonObject() ? p.getAsJsonObject().get("id") : p;
                if (id != null && id.isJsonPrimitive()) {
                    try {
                        ids.add(Integer.parseInt(id.getAsString().trim()));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
            o.add("platforms", ids);
        }
        return Api.gson().fromJson(o, DataRecConfig.class);
    }
}
