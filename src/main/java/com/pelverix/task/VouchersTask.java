/*
 * Reads the signed-in user's voucher reply, returns its list as VouchersInfo objects and keeps the
 * usable count in a field for getUsableCount.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.pelverix.api.Api;
import com.pelverix.model.VouchersInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's vouchers (newest first) and how many can be used.
 */
public class VouchersTask extends UserTask {

    private int usableCount;

    public VouchersTask(Context context) {
        super(context);
    }

    @Override
    protected Object doWithAccount(Account account) throws Exception {
        JsonElement r = Api.call("Vouchers", "uid", account.name);
        List<VouchersInfo> list = new ArrayList<>();
        if (r != null && r.isJsonObject()) {
            JsonObject o = r.getAsJsonObject();
            // A missing usableCount counts as 0. When the reply is not an object, the field keeps
            // its earlier value, which is 0 on a new task.
            usableCount = o.has("usableCount") ? o.get("usableCount").getAsInt() : 0;
            // Without a list array, the result stays an empty list.
            if (o.has("list") && o.get("list").isJsonArray()) {
                list = Api.gson().fromJson(o.get("list"), new TypeToken<List<VouchersInfo>>() {
                }.getType());
            }
        }
        return list;
    }

    public int getUsableCount() {
        return usableCount;
    }
}
