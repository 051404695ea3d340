/*
 * Builds a vertical layout in code: a title, a row of seven equal-width day cells, a detail line,
 * the action button and a voucher line. bind() renders a Signer's state and stores in pending the
 * ClickEvent the button stands for. onError turns the button into a reload. clear() returns to the
 * loading state with nothing pending. Clicks go to the bound signer's notifyClick: the voucher
 * line always as EVENT_COUPON, the button as pending. Before any bind or onError, and after
 * release(), clicks do nothing.
 */
package com.pelverix.activity.sign;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelverix.model.Punch;

import java.util.List;

/**
 * The sign-in header: this week's signed days, the vouchers, and one button for the next action
 * (sign in, signed, repair the missed days, draw the prize, share); after a failed load the button
 * reloads. Its views are made in code.
 */
public class RepairHelper implements View.OnClickListener {

    /**
     * The outer container returned by getView. The padded body inside it is exposed separately by
     * getBodyView.
     */
    private final LinearLayout view;
    private final LinearLayout body;
    private final TextView title;
    private final TextView detail;
    private final Button action;
    private final TextView coupons;
    /** Monday to Sunday: signed, missed (repairable), today, or still to come. */
    private final TextView[] dayViews = new TextView[7];
    private static final String[] DAY_NAMES = {"一", "二", "三", "四", "五", "六", "日"};
    private Signer signer;
    /**
     * The event the action button sends. It is null while loading or when there is nothing left to
     * do, and then a button click sends nothing.
     */
    private ClickEvent pending;

    public static RepairHelper create(Activity activity) {
        return new RepairHelper(activity);
    }

    private RepairHelper(Activity activity) {
        // 16 dp converted to pixels; for example, a density of 2.0 gives 32 px of padding.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        body = new LinearLayout(activity);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(pad, pad, pad, pad);
        body.setGravity(Gravity.CENTER_HORIZONTAL);
        title = new TextView(activity);
        title.setTextSize(18);
        title.setTextColor(Color.parseColor("#333333"));
        detail = new TextView(activity);
        detail.setTextColor(Color.parseColor("#999999"));
        action = new Button(activity);
        action.setOnClickListener(this);
        coupons = new TextView(activity);
        coupons.setTextColor(Color.parseColor("#f5a623"));
        coupons.setOnClickListener(this);
        LinearLayout days = new LinearLayout(activity);
        days.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < 7; i++) {
            dayViews[i] = new TextView(activity);
            dayViews[i].setGravity(Gravity.CENTER);
            // A width of 0 with weight 1 gives each day an equal seventh of the row.
            days.addView(dayViews[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        body.addView(title);
        body.addView(days);
        body.addView(detail);
        body.addView(action);
        body.addView(coupons);
        view.addView(body);
        // Starts in the loading state with the button disabled.
        clear();
    }

    public View getView() {
        return view;
    }

    public View getBodyView() {
        return body;
    }

    /** Shows the loading state. */
    public void clear() {
        title.setText("签到");
        detail.setText("加载中…");
        action.setText("签到");
        action.setEnabled(false);
        coupons.setText("");
        // With pending cleared the button sends nothing. The voucher line still forwards clicks if
        // a signer is still bound.
        pending = null;
        for (int i = 0; i < 7; i++) {
            dayViews[i].setText(DAY_NAMES[i]);
            dayViews[i].setTextColor(Color.parseColor("#999999"));
        }
    }

    /** One cell a day from the signer's week list; today counts as signed once signed, past days once repaired. */
    private void bindDays(Signer signer) {
        List<Punch> week = signer.getWeekPunches();
        for (int i = 0; i < 7; i++) {
            // Days beyond a short or null week list are drawn like future days: name only, grey.
            Punch p = week != null && i < week.size() ? week.get(i) : null;
            String state;
            int color;
            if (p == null || p.isFuture()) {
                state = "";
                color = Color.parseColor("#999999");
            } else if (p.getSignDate() != null && p.getSignDate().equals(signer.getToday())) {
                boolean signed = signer.isSignedToday() || p.getSignType() != 0;
                state = signed ? "✓" : "今";
                color = Color.parseColor(signed ? "#f5a623" : "#333333");
            } else if (p.getSignType() != 0 || signer.getRepairDays() == 0) {
                state = "✓";
                color = Color.parseColor("#f5a623");
            } else {
                state = "补";
                color = Color.parseColor("#e05050");
            }
            dayViews[i].setText(DAY_NAMES[i] + "\n" + state);
            dayViews[i].setTextColor(color);
        }
    }

    public void onError(Signer signer, Exception e) {
        this.signer = signer;
        title.setText("签到信息加载失败");
        // A null exception or a null message leaves the detail empty.
        detail.setText(e == null || e.getMessage() == null ? "" : e.getMessage());
        action.setText("重新加载");
        action.setEnabled(true);
        // The button now asks the signer to load the sign-in info again.
        pending = ClickEvent.EVENT_RELOAD_INFO;
    }

    /** Shows the signer's state. */
    public void bind(Signer signer) {
        this.signer = signer;
        title.setText("本周已签到 " + signer.getSignedDays() + " 天");
        bindDays(signer);
        String end = signer.getEndDateText();
        // A non-empty prize name wins over the voucher end date. With neither, the detail is
        // empty.
        detail.setText(signer.getPrizeName() != null && signer.getPrizeName().length() > 0
                ? "奖品：" + signer.getPrizeName() : (end == null || end.length() == 0 ? "" : "书券有效期至 " + end));
        coupons.setText("我的书券 " + signer.getCouponCount());
        action.setEnabled(true);
        switch (signer.getNextAction()) {
            case SIGNING:
                action.setText("签到");
                pending = ClickEvent.EVENT_SIGNING;
                break;
            case REPAIR:
                // Shows the day count and total gold; for example, 2 days costing 40 gold.
                action.setText("补签 " + signer.getRepairDays() + " 天（" + signer.getRepairTotal() + " 金币）");
                pending = ClickEvent.EVENT_REPAIR;
                break;
            case DRAWER:
                action.setText("抽奖");
                pending = ClickEvent.EVENT_DRAWER;
                break;
            case SHARE:
                action.setText("分享");
                pending = ClickEvent.EVENT_SHARE;
                break;
            // Any other next action disables the button and clears pending.
            default:
                action.setText("今日已签到");
                action.setEnabled(false);
                pending = null;
                break;
        }
    }

    public void refresh() {
        // Re-renders from the last signer given to bind or onError. It does nothing after
        // release().
        if (signer != null) {
            bind(signer);
        }
    }

    public void release() {
        // Dropping the signer makes every later click a no-op until the next bind or onError.
        signer = null;
    }

    @Override
    public void onClick(View v) {
        if (signer == null) {
            return;
        }
        // The voucher line bypasses pending, so it still works while the action button is
        // disabled.
        if (v == coupons) {
            signer.notifyClick(ClickEvent.EVENT_COUPON);
        } else if (pending != null) {
            signer.notifyClick(pending);
        }
    }
}
