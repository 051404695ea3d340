/*
 * Loads the category tree (male, female and press groups of major categories with their minor
 * ones) and pages of books for one category, and passes each result to the view through a handler.
 * Both loads run on the HTTP callback, write presenter fields, then post a message code: 1 for the
 * tree, 3 for books, 2 for a network failure. The handler reads the fields on its own thread and
 * calls the matching view method, so each field has to be written before its message is sent.
 * detach drops messages still queued.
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
import zsjh.wj.novel.model.bean.BookCommListBean;
import zsjh.wj.novel.model.bean.BookSublistBean;
import zsjh.wj.novel.presenter.contract.SublistContract;
import zsjh.wj.novel.ui.base.BasePresenter;
import zsjh.wj.novel.utils.HttpClient;

public class CategoryPresenter extends BasePresenter<SublistContract.View2> implements SublistContract.Presenter {

    private HttpClient client;
    /**
     * These list instances are handed to the view itself. A later load clears and refills the same
     * sublist objects the view already holds; bookList is replaced by a new list instead.
     */
    private List<BookSublistBean> maleList = new ArrayList<BookSublistBean>();
    private List<BookSublistBean> femaleList = new ArrayList<BookSublistBean>();
    private List<BookSublistBean> pressList = new ArrayList<BookSublistBean>();
    private List<BookCommListBean> bookList = new ArrayList<BookCommListBean>();
    /**
     * Bound to the Looper of the thread that builds the presenter; a message that arrives while
     * view is null is skipped.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (view != null) {
                if (msg.what == 1) {
                    view.showSublists(maleList, femaleList, pressList);
                }
                if (msg.what == 2) {
                    view.showError();
                }
                if(msg.what == 3){
                    view.showComments(bookList);
                }
            }
        }
    };

    @Override
    public void loadSublists(String icon, String sex) {
        client = HttpClient.getInstance();
        client.enqueue(ApiUrls.getSortsUrl(), new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Results reach the view only when "ok" is true; a false "ok" or a JSONException
                // posts nothing, so the view keeps whatever it showed before.
                try {
                    String booklist = response.body().string();
                    JSONObject result = new JSONObject(booklist);
                    if (result.optBoolean("ok")) {
                        // The three lists are cleared only after the reply parsed and "ok" is
                        // true, so a failed load leaves the previous tree in place.
                        maleList.clear();
                        femaleList.clear();
                        pressList.clear();
                        // The male, female and press arrays are parsed the same way: each entry
                        // becomes a BookSublistBean with its "major" name and a minors list whose
                        // first element is a fixed entry followed by the "mins" values in order,
                        // so two mins give a three-element list.
                        JSONArray menArray = result.optJSONArray("male");
                        for (int i = 0; i < menArray.length(); i++) {
                            JSONObject sublistJson = menArray.optJSONObject(i);
                            BookSublistBean sublistBean = new BookSublistBean();
                            sublistBean.setMajor(sublistJson.optString("major"));
                            ArrayList<String> minors = new ArrayList<>();
                            minors.add("全部");
                            JSONArray minorArray = sublistJson.optJSONArray("mins");
                            for (int j = 0; j < minorArray.length(); j++) {
                                minors.add(minorArray.optString(j));
                            }
                            sublistBean.setMins(minors);
                            maleList.add(sublistBean);
                        }
                        JSONArray womanArray = result.optJSONArray("female");
                        for (int i = 0; i < womanArray.length(); i++) {
                            JSONObject sublistJson = womanArray.optJSONObject(i);
                            BookSublistBean sublistBean = new BookSublistBean();
                            sublistBean.setMajor(sublistJson.optString("major"));
                            ArrayList<String> minors = new ArrayList<>();
                            minors.add("全部");
                            JSONArray minorArray = sublistJson.optJSONArray("mins");
                            for (int j = 0; j < minorArray.length(); j++) {
                                minors.add(minorArray.optString(j));
                            }
                            sublistBean.setMins(minors);
                            femaleList.add(sublistBean);
                        }
                        JSONArray pressArray = result.optJSONArray("press");
                        for (int i = 0; i < pressArray.length(); i++) {
                            JSONObject sublistJson = pressArray.optJSONObject(i);
                            BookSublistBean sublistBean = new BookSublistBean();
                            sublistBean.setMajor(sublistJson.optString("major"));
                            ArrayList<String> minors = new ArrayList<>();
                            minors.add("全部");
                            JSONArray minorArray = sublistJson.optJSONArray("mins");
                            for (int j = 0; j < minorArray.length(); j++) {
                                minors.add(minorArray.optString(j));
                            }
                            sublistBean.setMins(minors);
                            pressList.add(sublistBean);
                        }
                        Log.d("1111","zi分类："+booklist);
                        // Posted once after all three groups are filled, so the view gets the
                        // whole tree in one showSublists call.
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void loadBooksBySublist(String gender, String major, String minor, String type, int start) {
        // start and the fixed count 20 are passed to the URL builder together with the gender,
        // major, minor and type filters.
        client = HttpClient.getInstance();
        client.enqueue(ApiUrls.getBooksBySublistUrl(gender, major, minor, type, start, 20), new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    JSONObject results = new JSONObject(result);
                    // A reply with "ok" false, or one that fails to parse, posts nothing, so
                    // showComments is not called for that page.
                    if (results.optBoolean("ok")) {
                        // Each successful load fills a new list that replaces the whole list, so
                        // the view only ever shows the latest response and no list it reads is
                        // changed on this thread.
                        List<BookCommListBean> books = new ArrayList<BookCommListBean>();
                        JSONArray bookArray = results.optJSONArray("books");
                        for (int i = 0; i < bookArray.length(); i++) {
                            JSONObject bookJson = bookArray.optJSONObject(i);
                            BookCommListBean bookBean = new BookCommListBean();
                            // Each book keeps string fields only; optString turns missing keys
                            // into empty strings, and "latelyFollower" is read as a string here.
                            bookBean.set_id(bookJson.optString("_id"));
                            bookBean.setTitle(bookJson.optString("title"));
                            bookBean.setShortIntro(bookJson.optString("shortIntro"));
                            bookBean.setCover(bookJson.optString("cover"));
                            bookBean.setMajorCate(bookJson.optString("majorCate"));
                            bookBean.setMinorCate(bookJson.optString("minorCate"));
                            bookBean.setLatelyFollower(bookJson.optString("latelyFollower"));
                            bookBean.setAuthor(bookJson.optString("author"));
                            books.add(bookBean);
                        }
                        bookList = books;
                        handler.sendEmptyMessage(3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void detach() {
        super.detach();
        // Removing every queued message with a null token keeps a reply that already posted from
        // reaching the view after detach; requests still in flight can post later, where the view
        // null check applies.
        handler.removeCallbacksAndMessages(null);
    }
}
