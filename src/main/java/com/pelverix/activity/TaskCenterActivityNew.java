/*
 * Builds three task rows in a fixed order. Sign-in comes from SignInfo's todaySigned field, the
 * phone bind from the tel of UserUtil.getUser(), and the read-time exchange from WeekReadTime.
 * Each load also stores a per-user, per-day flag in the task_center preferences that is true only
 * when all three are done. The static isTaskFinished reads that flag without any request. Rows
 * reload when the screen restarts and after a successful bind reward.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.utils.ToastUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.User;
import com.pelverix.util.UserUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The task centre: today's tasks that earn vouchers (sign in, bind a phone, read long enough to exchange
 * read time) with their state; a tap opens the screen that does the task. A phone bound in the login screen
 * arrives as an event with the "bindTel" extra and claims the bind reward (AddGold "bind").
 * {@link #isTaskFinished(String)} tells whether every task of today was done when the centre last looked.
 */
public class TaskCenterActivityNew extends SimpleListActivity {

    private static final String PREFS = "task_center";
    /**
     * Row tags stored in Row.data and dispatched in onRowClick.
     */
    private static final int TASK_SIGN = 1, TASK_BIND = 2, TASK_READ = 3;

    public static Intent createIntent(Context context) {
        return new Intent(context, TaskCenterActivityNew.class);
    }

    private static String today() {
        // Locale.US keeps the date digits plain whatever the device locale, so the key written by
        // loadRows and the key read by isTaskFinished match on the same day.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    private static SharedPreferences prefs() {
        return SupperApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isTaskFinished(String userId) {
        // The key is the user ID, an underscore and today's date. For a user with ID u1 it is
        // "u1_" followed by the date. It is false until a load has run today for that user.
        return prefs().getBoolean(userId + "_" + today(), false);
    }

    @Override
    protected String getScreenTitle() {
        return "任务中心";
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back from a task screen refreshes the states, since each task is done on another
        // screen.
        reloadRows();
    }

    @Override
    protected List<Row> loadRows() throws Exception {
        User user = UserUtil.getUser();
        if (user == null) {
            // Without a user there is no ID for the preferences key, so the load fails instead of
            // building rows.
            throw new Exception("未登录");
        }
        List<Row> rows = new ArrayList<Row>();
        JsonElement sign = Api.call("SignInfo");
        // A null or non-object answer, or a todaySigned other than the text "true", counts as not
        // signed.
        boolean signed = sign != null && sign.isJsonObject() && "true".equals(ScreenRows.str(sign.getAsJsonObject(), "todaySigned"));
        rows.add(new Row("每日签到", signed ? "已完成" : "签到领书券", TASK_SIGN));
        // Bound means a non-null, non-empty tel on the current user object.
        boolean bound = user.getTel() != null && user.getTel().length() > 0;
        rows.add(new Row("绑定手机", bound ? "已完成" : "绑定手机领书券", TASK_BIND));
        JsonElement week = Api.call("WeekReadTime");
        String readText = "";
        boolean readDone = false;
        if (week != null && week.isJsonObject()) {
            JsonObject w = week.getAsJsonObject();
            readText = "本周已读 " + ScreenRows.str(w, "readTimes") + " 分钟，可兑换 " + ScreenRows.str(w, "canExchangeCoupon") + " 书券";
            // The read task counts as done only when topLimit is the text "true". Without week
            // data the row has an empty detail and the task is not done.
            readDone = "true".equals(ScreenRows.str(w, "topLimit"));
        }
        rows.add(new Row("阅读时长兑换", readText, TASK_READ));
        // The stored value is the AND of the three states, so a single unfinished task stores
        // false for today. apply() writes in the background.
        prefs().edit().putBoolean(user.getUserID() + "_" + today(), signed && bound && readDone).apply();
        return rows;
    }

    @Override
    protected void onRowClick(Row row) {
        // Rows whose data is not an Integer tag are ignored.
        if (!(row.data instanceof Integer)) {
            return;
        }
        switch ((Integer) row.data) {
            case TASK_SIGN:
                startActivity(SignDetailActivity.createIntent(this));
                break;
            case TASK_BIND:
                User u = UserUtil.getUser();
                // The bind screen opens only while the user has no phone. A bound user's tap does
                // nothing.
                if (u != null && (u.getTel() == null || u.getTel().length() == 0)) {
                    startActivity(BindMobileActivity.createIntent(this));
                }
                break;
            case TASK_READ:
                startActivity(ReadTimeExChangeActivity.createIntent(this));
                break;
            default:
                break;
        }
    }

    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);
        HashMap<String, String> extra = event == null ? null : event.getExtra();
        // The base handling runs first. Any event whose extras hold a bindTel value then starts
        // one AddGold request with product "bind".
        if (extra != null && extra.get("bindTel") != null) {
            new BaseTask<JsonElement>(this) {
                @Override
                protected JsonElement performTask() throws Exception {
                    return Api.call("AddGold", "product", "bind");
                }

                @Override
                protected void onSuccess(JsonElement r) throws Exception {
                    // coupon falls back to "0" when the answer is not an object. The toast shows
                    // only for a non-empty value other than "0"; for example, a coupon of 5 shows
                    // a reward of 5 vouchers.
                    String n = r != null && r.isJsonObject() ? ScreenRows.str(r.getAsJsonObject(), "coupon") : "0";
                    if (!"0".equals(n) && n.length() > 0) {
                        ToastUtil.show(TaskCenterActivityNew.this, "绑定手机奖励 " + n + " 书券");
                    }
                    // Reloads so the bind row and today's stored flag reflect the reward.
                    reloadRows();
                }
            }.execute();
        }
    }
}
