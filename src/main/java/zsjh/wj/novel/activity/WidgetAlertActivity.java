/*
 * Shows a dialog-style screen whose message and two button labels come from one "|"-separated
 * "AlertText" extra, and the number of parts decides what the buttons do. With three parts, cancel
 * adds one to a stored "startTime" counter and confirm opens this app's page in a store app. With
 * four parts, the fourth is a URI that confirm opens with a VIEW intent, and both buttons first
 * save the message under "AlertSet"/"AlertText" in shared preferences. The click listeners read
 * the data array, so initView must fill it before the buttons are tapped.
 */
package zsjh.wj.novel.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import zsjh.wj.novel.R;
import zsjh.wj.novel.base.BaseActivity;
import zsjh.wj.novel.util.SharedPrefUtils;

/**
 * 自定义弹出框
 */

public class WidgetAlertActivity extends BaseActivity {

    private TextView alertText;

    private LinearLayout cancelArea;
    private TextView cancelText;
    private LinearLayout confirmArea;
    private TextView confirmText;

    private String[] data;

    @Override
    public void setLayout() {
        setContentView(R.layout.activity_alert);
    }

    @Override
    public void initView() {

        final Bundle bundle = getIntent().getExtras();
        cancelArea = (LinearLayout) findViewById(R.id.cancel_ll);
        cancelText = (TextView) findViewById(R.id.cancel_tv);
        confirmArea = (LinearLayout) findViewById(R.id.confirm_ll);
        confirmText = (TextView) findViewById(R.id.confirm_tv);

        // The separator is escaped because split takes a regular expression; for example "Rate
        // us?|Later|Go" gives three parts: message, cancel label and confirm label.
        data = bundle.getString("AlertText").split("\\|");
        alertText = (TextView) findViewById(R.id.alert_tv);
        alertText.setText(data[0]);
        cancelText.setText(data[1]);
        confirmText.setText(data[2]);

    }

    @Override
    public void setListener() {
        cancelArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three parts marks the plain case, where cancel only bumps the stored counter;
                // any other count, such as four, saves the message text before closing.
                if (data.length == 3) {
                    int startTime = SharedPrefUtils.readIntFromSP(WidgetAlertActivity.this, "startTime", 0);
                    // Read, increment, write: a stored 2 becomes 3, and a missing key starts from
                    // the default 0 and becomes 1.
                    startTime++;
                    SharedPrefUtils.writeIntToSP(WidgetAlertActivity.this,"startTime",startTime);
                    finish();
                } else {
                    SharedPrefUtils.writeStringToSP(WidgetAlertActivity.this.getApplication(), "AlertSet", "AlertText", data[0]);
                    finish();
                }
            }
        });

        confirmArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data.length == 4) {
                    SharedPrefUtils.writeStringToSP(WidgetAlertActivity.this.getApplication(), "AlertSet", "AlertText", data[0]);
                    Intent intent = new Intent();
                    // The fourth part is parsed as a URI, and the VIEW action lets any app that
                    // handles that URI open it.
                    intent.setData(Uri.parse(data[3]));
                    intent.setAction("android.intent.action.VIEW");
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // If nothing can handle the URI, the error is only logged and the screen
                        // still closes below.
                        e.printStackTrace();
                    }
                    finish();
                } else {
                    try {
                        // The market scheme with this app's own package name asks an installed
                        // store app to show the app's details page.
                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    } catch (Exception e) {
                        Toast.makeText(WidgetAlertActivity.this, "您的手机没有安装应用市场", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
