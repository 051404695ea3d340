/*
 * Requests WeekReadTime on each load. The exchange row is added first, and only when the answer is
 * a JSON object; the voucher and read-time rows are always added. Each row carries an int tag that
 * onRowClick dispatches on. The exchange row runs ExchangeCoupon in a BaseTask, then shows a toast
 * and reloads so the counts change.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

import com.core.sdk.utils.ToastUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The exchange centre: this week's reading time and the vouchers it can be exchanged for (WeekReadTime);
 * a tap on the first row exchanges them (ExchangeCoupon); the others open the vouchers and the reading
 * time screen.
 */
public class UserExchangeCenterActivity extends SimpleListActivity {

    /**
     * Row tags. onRowClick maps untagged rows to 0, which matches none of them.
     */
    private static final int ROW_EXCHANGE = 1, ROW_VOUCHERS = 2, ROW_READ_TIME = 3;

    public static Intent createIntent(Context context) {
        return new Intent(context, UserExchangeCenterActivity.class);
    }

    @Override
    protected String getScreenTitle() {
        return "兑换中心";
    }

    @Override
    protected List<Row> loadRows() throws Exception {
        List<Row> rows = new ArrayList<Row>();
        JsonElement e = Api.call("WeekReadTime");
        if (e != null && e.isJsonObject()) {
            JsonObject w = e.getAsJsonObject();
            // The title shows the exchangeable vouchers. The detail combines readTimes,
            // hasExchangedCoupon and needReadTimes from the same answer.
            rows.add(new Row("兑换书券：可兑换 " + ScreenRows.str(w, "canExchangeCoupon"),
                    "本周已读 " + ScreenRows.str(w, "readTimes") + " 分钟，已兑换 " + ScreenRows.str(w, "hasExchangedCoupon")
                            + "，再读 " + ScreenRows.str(w, "needReadTimes") + " 分钟可多兑换", ROW_EXCHANGE));
        }
        rows.add(new Row("我的书券", "", ROW_VOUCHERS));
        rows.add(new Row("阅读时长", "", ROW_READ_TIME));
        return rows;
    }

    @Override
    protected void onRowClick(Row row) {
        // Data that is not an Integer maps to 0, so such a tap is ignored.
        int what = row.data instanceof Integer ? (Integer) row.data : 0;
        if (what == ROW_EXCHANGE) {
            // The answer of ExchangeCoupon is not read. Reaching onSuccess alone triggers the
            // toast and the reload.
            new BaseTask<Object>(this) {
                @Override
                protected Object performTask() throws Exception {
                    return Api.call("ExchangeCoupon");
                }

                @Override
                protected void onSuccess(Object o) throws Exception {
                    ToastUtil.show(UserExchangeCenterActivity.this, "兑换成功");
                    reloadRows();
                }
            }.execute();
        } else if (what == ROW_VOUCHERS) {
            startActivity(MyVouchersActivity.createIntent(this));
        } else if (what == ROW_READ_TIME) {
            startActivity(ReadTimeExChangeActivity.createIntent(this));
        }
    }
}
