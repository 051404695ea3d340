/*
 * Loads the ad catalogue for the host app and gives subclasses shared helpers to show, report and
 * act on ads. The constructor stores the application context and a device identifier. init()
 * fetches the encrypted ad list, decrypts it, and sorts the entries into four static lists by ad
 * type. It then signals success or failure through the Handler to the static OnSpreadListener. All
 * lists, the listener and the configuration fields are static, so every subclass instance reads
 * and overwrites the same state. A listener must be set before init()'s response arrives, or no
 * result is delivered.
 */
package zsjh.advertising.system.manager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import zsjh.advertising.system.activity.WebAdActivity;
import zsjh.advertising.system.model.AdInfoBean;
import zsjh.advertising.system.utils.DownloadUtils;
import zsjh.wj.novel.util.EncryptionAES;
import zsjh.advertising.system.utils.NetUtils;

/**
 * 广告系统统一核心方法
 */

public abstract class AdManager {
    private final String TAG = "AdManager";

    private static NetUtils netUtils;
    /**
     * Holds the application context, not the caller's context, so a static reference does not keep
     * an Activity alive.
     */
    protected static Context mContext;

    protected static String packageName;
    /**
     * Holds either the telephony device ID or the Settings.Secure ANDROID_ID, depending on the
     * permission check in the constructor; report() sends it with every event.
     */
    protected static String IMEI;
    protected static int appIcon;
    protected static String GDT_APP_ID;
    protected static String GDT_NATIVE_AD_ID;
    protected static int mAdChannels;
    /**
     * Filled by init() and read by subclasses; on a successful response the lists are emptied and
     * refilled, so they reflect only the latest catalogue.
     */
    protected static List<AdInfoBean> mSpreadAdList = new ArrayList<>();
    protected static List<AdInfoBean> mBannerAdList = new ArrayList<>();
    protected static List<AdInfoBean> mFeedAdList = new ArrayList<>();
    protected static List<AdInfoBean> mBookCoverAdList = new ArrayList<>();

    /**
     * A single static slot shared by all subclasses; init() only posts a result when this is
     * non-null at response time.
     */
    protected static OnSpreadListener mSpreadListener;

    protected interface OnSpreadListener {
        void onRequestSuccess();

        void onRequestFail();
    }

    @SuppressLint("MissingPermission")
    protected AdManager(Context context) {
        AdManager.mContext = context.getApplicationContext();
        netUtils = NetUtils.getInstance();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int ret = mContext.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            // A non-zero result means READ_PHONE_STATE is not granted (PERMISSION_GRANTED is 0),
            // so the ANDROID_ID is used instead of the telephony ID.
            if (ret != 0) {
                IMEI = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            } else {
                TelephonyManager TelephonyMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                IMEI = TelephonyMgr.getDeviceId();
            }
        } else {
            TelephonyManager TelephonyMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            IMEI = TelephonyMgr.getDeviceId();
        }
    }

    protected void setSpreadListener(OnSpreadListener mListener) {
        mSpreadListener = mListener;
    }

    protected void init() {
        // The OkHttp callbacks run off the main thread, so results are relayed through the Handler
        // rather than calling the listener directly.
        netUtils.doGet(NetUtils.host() + "/zsjh/getAndroidAdSystemAppAd?packageName=" + packageName, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (mSpreadListener != null)
                    handler.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String rawData = response.body().string();
                try {
                    // The body is an AES-encrypted JSON string; a decryption or parse error lands
                    // in the catch below and is reported as a failure.
                    JSONObject data = new JSONObject(EncryptionAES.Decrypt(rawData));
                    if (data.getString("message").equals("success")) {
                        // Clearing happens only after a "success" message, so a failed request
                        // leaves the previous lists in place.
                        mSpreadAdList.clear();
                        mBannerAdList.clear();
                        mFeedAdList.clear();
                        mBookCoverAdList.clear();

                        JSONArray dataArray = data.getJSONArray("result");
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject adData = dataArray.getJSONObject(i);
                            // AdType is read with getInt, so a missing AdType throws and fails the
                            // whole response, while the other fields use opt* defaults (0 or empty
                            // string).
                            int adType = adData.getInt("AdType");

                            AdInfoBean adInfo = new AdInfoBean();
                            adInfo.setMasterAppPackageName(packageName);
                            adInfo.setAdId(adData.optInt("AdId"));
                            adInfo.setWeight(adData.optInt("Weight"));
                            adInfo.setAdAppPackageName(adData.optString("AdAppPackageName"));
                            adInfo.setDownloadUrl(adData.optString("DownloadUrl"));
                            adInfo.setAdType(adType);
                            adInfo.setAdPicName(adData.optString("AdPicName"));
                            adInfo.setAdImgPath(adData.optString("AdImgPath"));
                            adInfo.setAdAppName(adData.optString("AdAppName"));
                            adInfo.setAdAppLogo(adData.optString("AdAppLogo"));
                            adInfo.setAdBrief(adData.optString("AppBrief"));
                            adInfo.setAdSummary(adData.optString("AppSummary"));
                            adInfo.setAdImgWidth(adData.optInt("Width"));
                            adInfo.setAdImgHeight(adData.optInt("Height"));

                            // Types 0/10 go to spread, 1/11 to banner, 2/12 to feed and 3/13 to
                            // book cover; any other type is parsed but dropped.
                            switch (adType) {
                                case 0:
                                case 10:
                                    mSpreadAdList.add(adInfo);
                                    break;
                                case 1:
                                case 11:
                                    mBannerAdList.add(adInfo);
                                    break;
                                case 2:
                                case 12:
                                    mFeedAdList.add(adInfo);
                                    Log.e("111", adInfo.getAdAppLogo());
                                    break;
                                case 3:
                                case 13:
                                    mBookCoverAdList.add(adInfo);
                                    break;
                            }
                        }

                        if (mSpreadListener != null)
                            handler.sendEmptyMessage(1);
                    } else {
                        if (mSpreadListener != null)
                            handler.sendEmptyMessage(2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mSpreadListener != null)
                        handler.sendEmptyMessage(2);
                }
            }
        });
    }

    /**
     * Sends an event (the subclass uses 2 for display and 1 for click) with the ad id, host
     * package and device ID, each value AES-encrypted, as a POST form.
     */
    protected void report(int reportType, int adId) {
        Map<String, String> reportData = new HashMap<>();

        try {
            reportData.put("type", EncryptionAES.Encrypt(reportType + ""));
            reportData.put("masterapp", EncryptionAES.Encrypt(packageName));
            reportData.put("adid", EncryptionAES.Encrypt(adId + ""));
            reportData.put("imei", EncryptionAES.Encrypt(IMEI));
        } catch (Exception e) {
            e.printStackTrace();
        }


        netUtils.doPost(NetUtils.host() + "/zsjh/PushAndroidAdDownloadAndView", reportData, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reading the body consumes and closes the response; the content is ignored.
                response.body().string();
            }
        });
    }

    protected void enterAd(String adURL) {
        WebAdActivity.startActivity(mContext, adURL);
    }

    protected void downloadApp(String downloadAppName, String downloadURL) {
        new DownloadUtils(mContext, packageName).startDownLoad(downloadAppName, downloadURL);
    }

    /**
     * Picks an index with probability proportional to weight, assuming weights are percentages.
     * For example, weights 30, 50, 20 and luck_num 65 give 0–29 (miss), then 30–79 (hit), so index
     * 1 is returned. If luck_num falls past the sum of all weights, the loop ends and index 0 is
     * returned.
     */
    protected int produceAd(List<AdInfoBean> adList) {
        int winningIndex = 0;
        int luck_num = (int) (Math.random() * 100);
        int lucky_range = 0;

        for (int i = 0; i < adList.size(); i++) {
            int prob = adList.get(i).getWeight();
            if (luck_num >= lucky_range && luck_num < lucky_range + prob) {
                winningIndex = i;
                break;
            }
            lucky_range += prob;
        }
        return winningIndex;
    }

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds the manager. Message 1 maps to success and 2 to failure.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1)
                mSpreadListener.onRequestSuccess();
            if (msg.what == 2)
                mSpreadListener.onRequestFail();
        }
    };
}
