package com.pelverix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.core.sdk.core.BaseActivity;
import com.core.sdk.utils.StringUtil;
import com.pelverix.model.recharge.RecItem;
import com.pelverix.task.WebPayTask;

import java.util.Locale;

/**
 * The order part of the recharge (R2Activity, R2aActivity's buy panel) and VIP (OpenVipActivity) screens: creates the
 * web-pay order of an amount (WebPayTask), one at a time, and shows its text and its page (where there is a
 * WebView); the order stays unpaid.
 */
class WebPayOrderPanel {

    private final Activity activity;
    private final TextView orderView;
    private final WebView orderWebView;
    private boolean ordering = false;

    WebPayOrderPanel(Activity activity, TextView orderView, WebView orderWebView) {
        this.activity = activity;
        this.orderView = orderView;
        this.orderWebView = orderWebView;
    }

    /** Recharge with money is billing: the order of a recharge level stays unpaid (no gold). */
    void createOrder(RecItem item) {
        createOrder(item.getMoney(), String.format(Locale.getDefault(), "已创建充值订单：%d元（%d金币），待支付", item.getMoney(), item.getGold()));
    }

    void createOrder(int money, final String orderText) {
        if (ordering) {
            return;
        }
        ordering = true;
        new WebPayTask(activity, money) {
            private AlertDialog progress;

            @Override
            protected void onSuccess(Object o) throws Exception {
                super.onSuccess(o);
                String html = (String) o;
                orderView.setText(orderText);
                if (StringUtil.isNotEmpty(html) && orderWebView != null) {
                    orderWebView.setVisibility(View.VISIBLE);
                    orderWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                }
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                progress = BaseActivity.showProgressDialog(activity, "");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                if (progress != null) {
                    progress.dismiss();
                }
                ordering = false;
            }
        }.execute();
    }
}
