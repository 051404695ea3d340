/*
 * Binds a phone number to a user on the server, using the tick that VerifyCodeTask stored for that
 * number, and copies the result into the locally saved user when the ids match. The nickname and
 * phone from the reply are kept for the getters after the task runs.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;
import com.pelverix.model.User;
import com.pelverix.util.UserUtil;

/**
 * Binds a verified phone number (VerifyCodeTask ran for it first) to a user; the server refuses a phone that is
 * bound to someone else (UserTelRepeatException).
 */
public class BindTelVerificationCodeToBindTask extends BaseTask {

    public enum Operate_Type {
        Register, Set
    }

    private final String userId;
    private final String tel;
    private String nickName;
    private String boundTel;

    public BindTelVerificationCodeToBindTask(Context context, String userId, String tel) {
        super(context);
        this.userId = userId;
        this.tel = tel;
    }

    @Override
    protected Object performTask() throws Exception {
        // Without a tick the number was not verified, so the task fails before any server call.
        String tick = VerifyCodeTask.getUserTick(tel);
        if (tick == null) {
            throw new Exception("请先验证手机号");
        }
        JsonElement r = Api.call("BindTel", "uid", userId, "tel", tel, "userTick", tick);
        // Starts as the requested number and is replaced only when the reply carries a non-null
        // tel.
        boundTel = tel;
        if (r != null && r.isJsonObject()) {
            JsonObject o = r.getAsJsonObject();
            if (o.has("nickName") && !o.get("nickName").isJsonNull()) {
                nickName = o.get("nickName").getAsString();
            }
            if (o.has("tel") && !o.get("tel").isJsonNull()) {
                boundTel = o.get("tel").getAsString();
            }
        }
        User user = UserUtil.getUser();
        // Only the logged-in user's local copy changes, and a bound phone marks them as no longer
        // temporary; another user id leaves the saved user untouched.
        if (user != null && userId != null && userId.equals(user.getUserID())) {
            user.setTel(boundTel);
            user.setTempUser(false);
            if (nickName != null) {
                user.setNickName(nickName);
            }
            UserUtil.saveUser(user);
        }
        return Boolean.TRUE;
    }

    public String getNickName() {
        return nickName;
    }

    public String getTel() {
        return boundTel != null ? boundTel : tel;
    }
}
