/*
 * Runs a background check that decides whether to show the announcement dialog. setDialog stores
 * the context and channel in static fields. A new thread then fetches the announcement through
 * OnlineParameterRequest, waits 12 seconds, and compares it with the count and time that
 * RegulateActivity saved in preferences. The dialog starts when no time is stored or the count is
 * 0, or when the fetched create time is later than the stored one. In each case the detail text
 * must be non-empty and the channel must match. getInstance returns one shared instance, whose
 * constructor creates the single OnlineParameterRequest.
 */
package window.example.dispatch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import window.example.dispatch.util.OnlineParameterRequest;
import window.example.dispatch.util.SharedPrefUtils;

/**
 * 弹窗管理类
 */
public class WidgeActivity {
    private static final String TAG = "WidgeActivity";
    private static WidgeActivity mInstance;
    /**
     * Static and created once by the private constructor, so every setDialog call reuses the same
     * request object and its parsed state.
     */
    private static OnlineParameterRequest opr;
    private static Context mContext;
    private static String mChannel;
    private static String currentTime;
    private static String localTime;

    private WidgeActivity() {
        opr = new OnlineParameterRequest();
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check keeps two threads that both saw null from building two instances.
     */
    public static WidgeActivity getInstance() {
        if (mInstance == null) {
            synchronized (WidgeActivity.class) {
                if (mInstance == null) {
                    mInstance = new WidgeActivity();
                }
            }
        }
        return mInstance;
    }

    /**
     * 调用接口，启用弹窗功能
     *
     * @param context 需要提供当前Activity的上下文
     * @param channel 需要提供当前应用渠道
     */
    public WidgeActivity setDialog(Context context, String channel) {
        // The thread reads these statics later rather than capturing them, so a second call before
        // it reads them replaces the context and channel it uses.
        mContext = context;
        mChannel = channel;
        new Thread(new Runnable() {

            @Override
            public void run() {
                // initRequest blocks on the network, so it runs off the caller's thread;
                // setUmChannel gives isOpenDialog the channel to match against.
                opr.initRequest(); //在线获取公告
                OnlineParameterRequest.setUmChannel(mChannel);
                try {
                    // Every decision below waits this fixed 12 seconds, and an interrupt during
                    // the wait skips the whole check.
                    Thread.sleep(12000);
                    currentTime = OnlineParameterRequest.getCreateTime();
                    // With nothing stored, count reads as 0 and localTime as "", which is the
                    // first-run case.
                    int count = SharedPrefUtils.readIntFromSP(mContext, AppConstant.countSet, 0);
                    localTime = SharedPrefUtils.readStringFromSP(mContext, "TimeSet", "CurrentTime");
                    if (opr.isDialog()) {
                        // && binds tighter than ||, so this is (isDialog && count == 0) ||
                        // localTime empty. With isDialog already true, it holds when the count is
                        // 0 or no time is stored; for example, count 1 with stored time "" still
                        // enters.
                        if (opr.isDialog() && count == 0 || "".equals(localTime)) { //第一次弹窗且集包的渠道与友盟上的渠道一致才弹窗
                            // Count and time are written before the channel and detail checks, so
                            // they are saved even when no dialog is started below.
                            SharedPrefUtils.writeIntToSP(mContext, AppConstant.countSet, 1); //记录成功调取弹窗的次数
                            SharedPrefUtils.writeStringToSP(mContext, "TimeSet", "CurrentTime", currentTime); //记录弹窗的发布时间
                            if (opr.isOpenDialog()) {
                                if (!OnlineParameterRequest.getDetial().equals("")) {
                                    Intent intent = new Intent(mContext, RegulateActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString(AppConstant.titleText, OnlineParameterRequest.getDetial());
                                    bundle.putString("package", OnlineParameterRequest.getAppPackage());
                                    bundle.putString("time", OnlineParameterRequest.getCreateTime());
                                    intent.putExtras(bundle);
                                    // REORDER_TO_FRONT brings an existing RegulateActivity to the
                                    // front instead of stacking a second one; NEW_TASK allows
                                    // starting from a non-Activity context.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    mContext.startActivity(intent);
                                }
                            }
                        } else {
                            // This local shadows the field but holds the same value read above,
                            // because nothing in this branch wrote the time in between.
                            String localTime = SharedPrefUtils.readStringFromSP(mContext, "TimeSet", "CurrentTime");
                            if (localTime != null && !localTime.equals("")) {
                                // changeToDate returns null on a parse failure, so the comparison is
                                // skipped unless both times match yyyy-MM-dd HH:mm:ss.
                                Date nowDate = changeToDate(OnlineParameterRequest.getCreateTime()); //获取在线参数当前公告的发布时间
                                Date localDate = changeToDate(SharedPrefUtils.readStringFromSP(mContext, "TimeSet", "CurrentTime"));
                                // Only a strictly later create time opens the dialog; equal times,
                                // as stored after the user answers, leave it closed.
                                if (nowDate != null && localDate != null && nowDate.getTime() > localDate.getTime()) { //在线参数当前公告的发布时间大于本地存储时间，可以弹窗
                                    if (!OnlineParameterRequest.getDetial().equals("") && opr.isOpenDialog()) {
                                        Intent intent = new Intent(mContext, RegulateActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString(AppConstant.titleText, OnlineParameterRequest.getDetial());
                                        bundle.putString("package", OnlineParameterRequest.getAppPackage());
                                        bundle.putString("time", OnlineParameterRequest.getCreateTime());
                                        intent.putExtras(bundle);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        mContext.startActivity(intent);
                                    }
                                }
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        return this;
    }

    /**
     * 将时间字符串解析为日期
     */
    public Date changeToDate(String dat) {
        // A new formatter per call, because SimpleDateFormat holds mutable parse state and this
        // method runs on the background thread.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = formatter.parse(dat.toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
}
