/*
 * Shows a two-button alert whose texts come from the AlertText extra, a '|'-separated string. Part
 * 0 is the message, parts 1 and 2 label cancel and confirm, and an optional part 3 is a link. What
 * each button does depends on the number of parts, and it records the result through SpUtils under
 * startTime or AlertText before finishing.
 */
package zsjh.wj.novel.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import zsjh.wj.novel.R;
import zsjh.wj.novel.utils.SpUtils;

public class WidgetAlertActivity extends Activity {

    private TextView alertText;
    private TextView cancelText;
    private TextView confirmText;
    private LinearLayout cancelLayout;
    private LinearLayout confirmLayout;

    private String[] alertTexts;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_alert);
        //获取Activity之间传递的数据
        Bundle bundle = this.getIntent().getExtras();

        cancelLayout = (LinearLayout) findViewById(R.id.cancel_ll);
        cancelText = (TextView) findViewById(R.id.cancel_tv);

        confirmLayout = (LinearLayout) findViewById(R.id.confirm_ll);
        confirmText = (TextView) findViewById(R.id.confirm_tv);

        // The extra must be present and hold at least three parts, otherwise the lookups below
        // fail; for example "Update?|Later|Go" splits into three parts.
        String text = bundle.getString("AlertText");
        // The pipe is escaped because split takes a regular expression, in which a bare pipe means
        // alternation.
        alertTexts = text.split("\\|");

        alertText = (TextView) findViewById(R.id.alert_tv);
        alertText.setText(alertTexts[0]);
        cancelText.setText(alertTexts[1]);
        confirmText.setText(alertTexts[2]);
    }

    @Override
    protected void onStart() {
        super.onStart();


        // Listeners are set in onStart, so they are attached again each time the activity becomes
        // visible.
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With exactly three parts, cancel raises the stored startTime count, for example
                // from 2 to 3; with any other count it stores the message text instead.
                if(alertTexts.length == 3){
                    int num = SpUtils.getInstance().getInt("startTime", 0) + 1;
                    SpUtils.getInstance().putInt("startTime", num);
                    finish();
                }
                else{
                    SpUtils.getInstance().putString("AlertText", alertTexts[0]);
                    finish();
                }


            }
        });

        confirmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With four parts, the message is saved under AlertText and part 3 is opened with
                // ACTION_VIEW; otherwise the user is sent to this app's page in the app store.
                if(alertTexts.length == 4){

                    SpUtils.getInstance().putString("AlertText", alertTexts[0]);

                    Intent intent = new Intent();
                    intent.setData(Uri.parse(alertTexts[3]));
                    intent.setAction(Intent.ACTION_VIEW);
                    startActivity(intent);
                    finish();
                }
                else{
                    //跳转到应用市场中本应用的详情页面
                    try {
                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
                        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(marketIntent);
                        finish();

                    } catch (Exception e) {
                        // Reached when starting the market intent throws, for example when no app
                        // can open the market URI; the alert stays open and a toast says that no
                        // app store is installed.
                        Toast.makeText(WidgetAlertActivity.this, "您的手机没有安装应用市场", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }




            }
        });
    }
}
