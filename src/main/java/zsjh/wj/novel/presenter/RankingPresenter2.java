/*
 * Fetches one ranking's book list over HTTP, turns each entry of its "books" array into a
 * BookCommListBean held in rankingBooks, and then hands that list to the view. The OkHttp callback
 * runs away from the main thread, so it only posts message codes to the Handler, which makes the
 * view calls: 1 shows the books, and 2 (a failed request or unparsable JSON) calls complete.
 */
package zsjh.wj.novel.presenter;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zsjh.wj.novel.ApiUrls;
import zsjh.wj.novel.model.bean.BookCommListBean;
import zsjh.wj.novel.presenter.contract.BookReviewContract;
import zsjh.wj.novel.ui.base.BasePresenter;
import zsjh.wj.novel.utils.HttpClient;

public class RankingPresenter2 extends BasePresenter<BookReviewContract.View2>
        implements BookReviewContract.Presenter{
    private HttpClient httpClient;
    /**
     * The one list that the parser clears and refills and the handler passes to showReviews; the
     * view receives this same instance, not a copy.
     */
    private List<BookCommListBean> rankingBooks = new ArrayList<>();

    @Override
    public void loadReviews(String  rankingId) {
        httpClient = HttpClient.getInstance();
        httpClient.get(ApiUrls.getRankingUrl(rankingId),new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String result = response.body().string();
                    JSONObject object = new JSONObject(result);
                    if(object.optBoolean("ok")){
                        JSONObject rankingObject = object.optJSONObject("ranking");
                        // Cleared before parsing so that a repeated loadReviews replaces the
                        // previous ranking instead of appending to it.
                        rankingBooks.clear();
                        JSONArray array = rankingObject.optJSONArray("books");
                        for(int i=0;i<array.length();i++){
                            JSONObject bookObject = array.optJSONObject(i);
                            BookCommListBean Bookcomment =new BookCommListBean();
                            Bookcomment.set_id(bookObject.optString("_id"));
                            Bookcomment.setTitle(bookObject.optString("title"));
                            Bookcomment.setAuthor(bookObject.optString("author"));
                            Bookcomment.setShortIntro(bookObject.optString("shortIntro"));
                            Bookcomment.setCover(bookObject.optString("cover"));
                            Bookcomment.setLatelyFollower(bookObject.optString("latelyFollower"));

                            Bookcomment.setMajorCate(bookObject.optString("majorCate"));
                            Bookcomment.setMinorCate(bookObject.optString("minorCate"));
                            // Gender is read from the "male" key of each book object.
                            Bookcomment.setGender(bookObject.optString("male"));

                            rankingBooks.add(Bookcomment);
                        }
                        // Posted once, after the whole array is parsed.
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                }

            }
        });
    }
    /**
     * Built with the no-argument constructor, so it delivers on the looper of the thread that
     * creates the presenter.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the view is detached are dropped.
            if(view!=null){
                if(msg.what==1){
                    view.showReviews(rankingBooks);
                }
                if(msg.what==2){
                    view.complete();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
