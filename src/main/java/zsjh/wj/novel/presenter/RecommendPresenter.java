/*
 * Sends the reader's chosen tags and the stored gender to the recommendation endpoint and shows
 * the returned books. submitPreferences joins the tags and enqueues the request; the callback
 * parses the books into a fresh list and posts it as the message object. The handler copies that
 * list into the books field on its own thread before calling showRecommendations. A network
 * failure, an "ok" false reply or a parse error posts 2 for showError.
 */
package zsjh.wj.novel.presenter;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zsjh.wj.novel.ApiUrls;
import zsjh.wj.novel.model.bean.packages.GuideRecomBean;
import zsjh.wj.novel.presenter.contract.GuideRecommendContract;
import zsjh.wj.novel.ui.base.BasePresenter;
import zsjh.wj.novel.utils.HttpClient;
import zsjh.wj.novel.utils.SpUtils;

public class RecommendPresenter extends BasePresenter<GuideRecommendContract.View2> implements GuideRecommendContract.Presenter {
    private SpUtils prefs;
    private HttpClient client;
    private List<GuideRecomBean> books = new ArrayList<GuideRecomBean>();
    /**
     * Bound to the Looper of the thread that builds the presenter; books is only changed here, so
     * the view's list is never touched from the HTTP callback, and messages are dropped while view
     * is null.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (view != null) {
                if (msg.what == 1) {
                    books.clear();
                    // The cast is unchecked; message 1 is only posted with the parsed list as its
                    // obj, so the cast holds.
                    books.addAll((List<GuideRecomBean>) msg.obj);
                    view.showRecommendations(books);
                }
                if (msg.what == 2) {
                    view.showError();
                }
            }
        }
    };

    @Override
    public void submitPreferences(ArrayList<String> preferences) {
        prefs = SpUtils.getInstance();
        client = HttpClient.getInstance();
        // Joins the tags with commas and no trailing comma: ["a","b","c"] gives "a,b,c", one tag
        // gives that tag alone, and an empty list gives an empty string.
        StringBuilder stringBuilder=new StringBuilder();
        for (int i = 0 ; i < preferences.size();i++){
            if (i == (preferences.size() - 1)){
                stringBuilder.append(preferences.get(i));
            }else {
                stringBuilder.append(preferences.get(i));
                stringBuilder.append(",");
            }
        }

        String tag = stringBuilder.toString();
        Log.d("1111","tag:"+tag);
        // The gender comes from the "is_store_enter_sex" preference, read from SpUtils on each
        // call.
        client.enqueue(ApiUrls.getRecommendUrl(tag, prefs.getString("is_store_enter_sex")), new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.d("1111","result:"+result);
                try {
                    // Books are parsed into a new list and handed to the main thread. A response
                    // with "ok" false is reported as an error.
                    List<GuideRecomBean> parsed = new ArrayList<GuideRecomBean>();
                    JSONObject results = new JSONObject(result);
                    if (results.optBoolean("ok")) {
                        JSONArray booksArray = results.optJSONArray("books");
                        for (int i = 0; i < booksArray.length(); i++) {
                            // getJSONObject, unlike optJSONObject, throws when an entry is not an
                            // object, and the catch below then posts 2, so the whole page is
                            // reported as an error.
                            JSONObject bookJson = booksArray.getJSONObject(i);
                            GuideRecomBean bookBean = new GuideRecomBean();
                            bookBean.set_id(bookJson.optString("_id"));
                            bookBean.setTitle(bookJson.optString("title"));
                            bookBean.setAuthor(bookJson.optString("author"));
                            bookBean.setLongIntro(bookJson.optString("shortIntro"));
                            bookBean.setCover(bookJson.optString("cover"));
                            bookBean.setMajorCate(bookJson.optString("majorCate"));
                            bookBean.setMinorCate(bookJson.optString("minorCate"));
                            // chaptersCount and latelyFollower are read as ints, 0 when missing or
                            // not numeric.
                            bookBean.setChaptersCount(bookJson.optInt("chaptersCount"));
                            bookBean.setHasCp(bookJson.optBoolean("hasCp"));
                            bookBean.setLatelyFollower(bookJson.optInt("latelyFollower"));
                            bookBean.setRetentionRatio(bookJson.optString("retentionRatio"));

                            bookBean.setUpdated(bookJson.optString("updated"));
                            bookBean.setLastChapter(bookJson.optString("lastChapter"));
                            // A book with no "rating" object gets an empty score instead of
                            // failing.
                            JSONObject rating = bookJson.optJSONObject("rating");
                            bookBean.setSocre(rating == null ? "" : rating.optString("score"));
                            parsed.add(bookBean);
                        }
                        handler.obtainMessage(1, parsed).sendToTarget();
                    } else {
                        handler.sendEmptyMessage(2);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }

    @Override
    public void detach() {
        super.detach();
    }
}
