/*
 * Shows the announcement dialog and records the user's answer in preferences. onCreate reads the
 * title, package and time extras, then initView binds the two buttons: confirm opens the store
 * page for the package, while cancel only closes. Both paths store the same count, title and time,
 * which WidgeActivity reads to decide whether to show the dialog again. The static umUtil must be
 * set through setListener before this activity runs, because the buttons, onPause and onResume all
 * call it.
 */
package window.example.dispatch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import window.example.dispatch.util.SharedPrefUtils;
import window.example.dispatch.util.UmUtils;
import window.example.mylibrary.R;

/**
 * 弹窗界面
 *
 */

public class RegulateActivity extends Activity {
    /**
     * Assigned in onCreate and returned by getInstance; nothing here clears it, so it keeps the
     * last created instance after finish().
     */
    public static RegulateActivity regulateActivity; //获取弹窗Activity
    /**
     * Shared by all instances and assigned only through setListener.
     */
    public static UmUtils umUtil; //友盟监听类的对象
    private String title, packagename, currentTime;
    private LinearLayout confirmLayout; //确认按钮
    private LinearLayout cancelLayout; //取消按钮
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regulate);
        regulateActivity = this;
        Intent intent = getIntent();
        // The extras come from WidgeActivity, which puts titleText, package and time into the
        // bundle before starting this activity.
        Bundle bundle = intent.getExtras();
        title = bundle.getString(AppConstant.titleText);
        packagename = bundle.getString("package");
        currentTime = bundle.getString("time");
        initView();
    }

    /**
     * 初始化监听
     */
    private void initView() {
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(title);
        confirmLayout = (LinearLayout) findViewById(R.id.confirm_layout);
        cancelLayout = (LinearLayout) findViewById(R.id.cancel_layout);
        confirmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                umUtil.sureGoToMarket();
                // Count 1 plus the stored title and create time mark this announcement as
                // answered, so the next check shows a dialog only for a later create time.
                SharedPrefUtils.writeIntToSP(getApplication(), AppConstant.countSet, 1); //点击按钮后，记录点击次数
                SharedPrefUtils.writeStringToSP(getApplication(), AppConstant.titleSet, AppConstant.titleText, title); //记录公告的标题
                SharedPrefUtils.writeStringToSP(getApplication(), "TimeSet", "CurrentTime", currentTime); //记录点击按钮后公告的发布时间
                // If no app handles the market link, goToMarket shows a toast instead, and this
                // activity still finishes.
                goToMarket(RegulateActivity.this, packagename);
                finish();
            }
        });

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                umUtil.unGoToMarket();
                Toast.makeText(RegulateActivity.this, "取消", Toast.LENGTH_SHORT).show();
                // The cancel path writes the same three values as confirm, only in another order,
                // so a declined announcement is treated the same as an accepted one.
                SharedPrefUtils.writeStringToSP(getApplication(), AppConstant.titleSet, AppConstant.titleText, title); //记录标题
                SharedPrefUtils.writeStringToSP(getApplication(), "TimeSet", "CurrentTime", currentTime); // 记录不点击按钮当前公告的发布时间
                SharedPrefUtils.writeIntToSP(getApplication(), AppConstant.countSet, 1); //按钮被点击次数记录为1
                finish();
            }
        });
    }

    /**
     * 进入应用市场
     */
    public void goToMarket(Context context, String pkgNmae) {

        Uri uri = Uri.parse("market://details?id=" + pkgNmae);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work from any Context. The catch turns a
            // missing store app (ActivityNotFoundException) into a toast.
            goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(goToMarket);
        } catch (Exception e) {
            Toast.makeText(RegulateActivity.this, "您的手机没有安装应用市场", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        umUtil.umPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        umUtil.umResume();
    }

    /**
     * 获取弹窗界面
     */
    public static RegulateActivity getInstance() {
        return regulateActivity;
    }

    public static void setListener(UmUtils umUtils) {
        umUtil = umUtils;
    }
}
