/*
 * Fetches one ad description for a given name, size and channel, turns the JSON reply into an
 * ADInfoBean and hands it to the view. loadAd enqueues the request, and its callback fills the
 * shared adInfo field and then posts message 1. The handler reacts to message 1 by calling showAd
 * with that field, so the field must be written before the message is sent. A network failure
 * posts message 2, which leads to no view call in the handler.
 */
package zsjh.wj.novel.presenter;

import android.os.Handler;
import android.os.Message;

import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import zsjh.wj.novel.ApiUrls;
import zsjh.wj.novel.model.bean.ADInfoBean;
import zsjh.wj.novel.presenter.contract.AdContract;
import zsjh.wj.novel.ui.base.BasePresenter;
import zsjh.wj.novel.utils.HttpClient;

public class AdPresenter extends BasePresenter<AdContract.View2> implements AdContract.Presenter {

    private HttpClient client;
    private ADInfoBean adInfo;
    /**
     * Bound to the Looper of the thread that builds the presenter; results from the HTTP callback
     * are posted here so the view is called on that thread, and a message that arrives while view
     * is null is dropped.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (view != null) {
                if (msg.what == 1) {
                    view.showAd(adInfo);
                }
                if (msg.what == 2) {
                }
            }
        }
    };

    @Override
    public void loadAd(String adName, int width, int height, String chid) {
        client = HttpClient.getInstance();
        client.enqueue(ApiUrls.getAdUrl(adName, width, height, chid), new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    JSONObject ad = new JSONObject(result);
                    // optInt gives 0 when "succ" is missing or not a number, so only an explicit 1
                    // builds the ad; any other value posts no message, as does a JSONException.
                    if(ad.optInt("succ") == 1){
                        adInfo = new ADInfoBean();
                        adInfo.setAdImgPath(ad.optString("imgurl"));
                        adInfo.setAdType(ad.optInt("is_link"));
                        adInfo.setDownloadUrl(ad.optString("gotourl"));
                        adInfo.setAdBrief(ad.optString("wenzi"));
                        adInfo.setShowReport(ad.optString("count_url"));
                        adInfo.setClickReport(ad.optString("click_url"));
                        adInfo.setDownloadStartReport(ad.optString("sdown_url"));
                        adInfo.setDownloadEndReport(ad.optString("edown_url"));
                        adInfo.setAppInstallReport(ad.optString("finish_url"));
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
