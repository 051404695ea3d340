/*
 * Builds the account screen from a fresh server copy of the user. loadRows requires a saved login,
 * calls LoadUserBuy, merges the saved session fields into the result and stores it. It then tags
 * each row with an integer that onRowClick switches on to open the matching screen.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

import com.pelverix.api.Api;
import com.pelverix.model.User;
import com.pelverix.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's account: name, id, phone, gold and vouchers (fresh from LoadUserBuy), VIP state, and the
 * screens to recharge, see vouchers and purchases, bind a phone or open VIP.
 */
public class MyAccountActivity extends SimpleListActivity {

    /**
     * Row tags stored as Row.data; the header row carries null, so its taps are ignored.
     */
    private static final int ROW_TEL = 1, ROW_GOLD = 2, ROW_COUPON = 3, ROW_RECORDS = 4, ROW_VIP = 5;

    public static Intent createIntent(Context context) {
        return new Intent(context, MyAccountActivity.class);
    }

    @Override
    protected String getScreenTitle() {
        return "我的账户";
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads on every return to this screen, so a recharge, binding or VIP change made
        // elsewhere shows up.
        reloadRows();
    }

    @Override
    protected List<Row> loadRows() throws Exception {
        User saved = UserUtil.getUser();
        if (saved == null) {
            throw new Exception("未登录");
        }
        User user = Api.call(User.class, "LoadUserBuy");
        if (user != null) {
            // The token and lgaxy of the saved user are copied onto the LoadUserBuy result before
            // it replaces the stored user; if the call yields null, the saved user is shown
            // unchanged.
            user.setToken(saved.getToken());
            user.setLgaxy(saved.getLgaxy());
            UserUtil.saveUser(user);
        } else {
            user = saved;
        }
        List<Row> rows = new ArrayList<Row>();
        rows.add(new Row(user.getNickName(), "ID：" + user.getUserID() + (user.isTempUser() ? "（临时账号）" : ""), null));
        String tel = user.getTel();
        rows.add(new Row("手机号", tel == null || tel.length() == 0 ? "未绑定，点击绑定" : tel, ROW_TEL));
        rows.add(new Row("金币", String.valueOf((int) user.getAndroidGoldNum()) + "  点击充值", ROW_GOLD));
        rows.add(new Row("书券", String.valueOf(user.getCoupon()), ROW_COUPON));
        rows.add(new Row("消费记录", "", ROW_RECORDS));
        rows.add(new Row("VIP会员", user.isVip() ? "已开通" : "未开通，点击开通", ROW_VIP));
        return rows;
    }

    @Override
    protected void onRowClick(Row row) {
        if (!(row.data instanceof Integer)) {
            return;
        }
        switch ((Integer) row.data) {
            case ROW_TEL:
                User u = UserUtil.getUser();
                // With no bound phone, plain binding opens; with a bound phone, the same screen
                // opens with "is_change" set; with no saved user, nothing opens.
                if (u != null && (u.getTel() == null || u.getTel().length() == 0)) {
                    startActivity(BindMobileActivity.createIntent(this));
                } else if (u != null) {
                    startActivity(BindMobileActivity.createIntent(this).putExtra("is_change", true));
                }
                break;
            case ROW_GOLD:
                startActivity(R1Activity.createIntentFromPage(this, getClass().getSimpleName()));
                break;
            case ROW_COUPON:
                startActivity(MyVouchersActivity.createIntent(this));
                break;
            case ROW_RECORDS:
                startActivity(BuyRecordListActivity.createIntent(this));
                break;
            case ROW_VIP:
                startActivity(OpenVipActivity.createIntent(this, getClass().getSimpleName()));
                break;
            default:
                break;
        }
    }
}
