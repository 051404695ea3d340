/*
 * Asks the server's "ChangeTel" call to move the user from the old phone number to the new one,
 * proved by the code, with the area code fixed at 86. The number the server reports is kept for
 * getNewTel.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.gson.JsonElement;
import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;

/**
 * Moves the current user to a new phone number, proved by the code sent to it.
 */
public class ChangeTelTask extends BaseTask {

    private final String oldTel;
    private final String newTel;
    private final String code;
    private String resultTel;

    public ChangeTelTask(Context context, String oldTel, String newTel, String code) {
        super(context);
        this.oldTel = oldTel;
        this.newTel = newTel;
        this.code = code;
    }

    @Override
    protected Object performTask() throws Exception {
        JsonElement r = Api.call("ChangeTel", "oldTel", oldTel, "newTel", newTel, "areaCode", "86", "code", code);
        // Starts as the requested number and is replaced only when the reply object has newTel.
        resultTel = newTel;
        if (r != null && r.isJsonObject() && r.getAsJsonObject().has("newTel")) {
            resultTel = r.getAsJsonObject().get("newTel").getAsString();
        }
        return Boolean.TRUE;
    }

    public String getNewTel() {
        return resultTel != null ? resultTel : newTel;
    }
}
