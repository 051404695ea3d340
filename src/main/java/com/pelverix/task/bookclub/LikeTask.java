/*
 * Sends a like on a discussion as the account's user and turns the server reply into a boolean. A
 * SharedPreferences file keeps one true flag per user and discussion: saveLiked writes it for the
 * logged-in user, and isLiked reads it for any uid the caller passes.
 */
package com.pelverix.task.bookclub;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonElement;
import com.pelverix.task.UserTask;
import com.pelverix.api.Api;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.User;
import com.pelverix.util.UserUtil;

/**
 * Likes a discussion; the result is true when it is now liked. Liked discussions are remembered per user.
 */
public class LikeTask extends UserTask<Boolean> {

    /**
     * Name of the preferences file that saveLiked and isLiked share.
     */
    private static final String PREFS = "discuss_liked";

    private final String discussId;
    private final RequestType type;

    public LikeTask(Context context, String discussId, RequestType type) {
        super(context);
        this.discussId = discussId;
        this.type = type;
    }

    @Override
    protected Boolean doWithAccount(Account account) throws Exception {
        // The thread type is sent by enum name, or as null when no type was given.
        JsonElement r = Api.call("Like", "uid", account.name, "discussId", discussId, "type", type == null ? null : type.name());
        // A JSON object with a "liked" field gives that field's value; any other reply is left to
        // Api.toBoolean.
        if (r != null && r.isJsonObject() && r.getAsJsonObject().has("liked")) {
            return r.getAsJsonObject().get("liked").getAsBoolean();
        }
        return Api.toBoolean(r);
    }

    public String getDiscussId() {
        return discussId;
    }

    private static SharedPreferences prefs() {
        return SupperApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Remembers that the current user liked this discussion. */
    protected void saveLiked(String discussId) {
        User user = UserUtil.getUser();
        // With no logged-in user the key becomes "_" plus the id; for uid "u1" and discussion "d9"
        // it is "u1_d9", so isLiked("u1", "d9") finds it.
        String uid = user == null ? "" : user.getUserID();
        prefs().edit().putBoolean(uid + "_" + discussId, true).apply();
    }

    public static boolean isLiked(String uid, String discussId) {
        return prefs().getBoolean(uid + "_" + discussId, false);
    }
}
