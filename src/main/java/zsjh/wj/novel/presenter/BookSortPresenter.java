/*
 * Fetches the book category lists over HTTP, split into male, female and press groups, and passes
 * them to the view. loadSorts fills three lists of categories, each with a count and a cover, and
 * posts code 1. loadSublists fills three lists of major categories with their minor names and
 * posts code 3. A network or parse failure in either load posts code 2. Both callbacks write the
 * six shared list fields, and the Handler reads them on the thread that created the presenter and
 * calls the view only while one is attached.
 */
package zsjh.wj.novel.presenter;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zsjh.wj.novel.ApiUrls;
import zsjh.wj.novel.model.bean.BookSortBean;
import zsjh.wj.novel.model.bean.BookSublistBean;
import zsjh.wj.novel.presenter.contract.SortContract;
import zsjh.wj.novel.ui.base.BasePresenter;
import zsjh.wj.novel.utils.HttpClient;

public class BookSortPresenter extends BasePresenter<SortContract.View2> implements SortContract.Presenter {

    /**
     * Holds the shared HttpClient, which each load fetches again before enqueuing.
     */
    private HttpClient client;
    /**
     * Category groups filled by loadSorts. Each is cleared only when a reply with ok true arrives,
     * so a reply with ok false posts no code and leaves the previous contents for the view.
     */
    private List<BookSortBean> maleSorts = new ArrayList<>();
    private List<BookSortBean> femaleSorts = new ArrayList<>();
    private List<BookSortBean> pressSorts = new ArrayList<>();
    /**
     * Major-category groups filled by loadSublists. They follow the same clear-on-ok rule as the
     * sort lists.
     */
    private List<BookSublistBean> maleSublists = new ArrayList<>();
    private List<BookSublistBean> femaleSublists = new ArrayList<>();
    private List<BookSublistBean> pressSublists = new ArrayList<>();

    /**
     * Code 1 shows the sort groups, code 3 the sublists and code 2 an error. Each code passes the
     * live list fields themselves, not copies.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (view != null) {
                if (msg.what == 1) {
                    view.showSorts(maleSorts, femaleSorts, pressSorts);
                }
                if (msg.what == 2) {
                    view.showError();
                }
                if (msg.what == 3) {
                    view.showSublists(maleSublists, femaleSublists, pressSublists);
                }
            }
        }
    };

    @Override
    public void loadSorts() {
        client = HttpClient.getInstance();
        client.enqueue(ApiUrls.getBookSortUrl(),
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Any I/O failure on the request posts code 2, and neither code 1 nor 3
                        // follows for that load.
                        handler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            // Reading the body can throw IOException, which leaves onResponse
                            // without posting any code, since only JSONException is caught.
                            String res = response.body().string();
                            JSONObject data = new JSONObject(res);
                            if (data.optBoolean("ok")) {
                                maleSorts.clear();
                                femaleSorts.clear();
                                pressSorts.clear();
                                // Each group array is walked in order, so the view shows
                                // categories in the order the reply lists them.
                                JSONArray maleAry = data.optJSONArray("male");
                                for (int i = 0; i < maleAry.length(); i++) {
                                    JSONObject obj = maleAry.optJSONObject(i);
                                    BookSortBean male = new BookSortBean();
                                    male.setName(obj.optString("name"));
                                    // optInt gives 0 when bookCount is absent.
                                    male.setBookCount(obj.optInt("bookCount"));
                                    // The type tag records which group the bean came from: male,
                                    // female or press.
                                    male.setType("male");
                                    JSONArray bookCover = obj.optJSONArray("bookCover");
                                    // Only the first cover is kept. Example: bookCover
                                    // ["a.jpg","b.jpg"] sets a.jpg, while a missing or empty array
                                    // leaves the cover unset.
                                    if (bookCover != null && bookCover.length() > 0) {
                                        male.setBookCover(bookCover.optString(0));
                                    }
                                    maleSorts.add(male);
                                }
                                JSONArray femaleAry = data.optJSONArray("female");
                                for (int i = 0; i < femaleAry.length(); i++) {
                                    JSONObject obj = femaleAry.optJSONObject(i);
                                    BookSortBean female = new BookSortBean();
                                    female.setName(obj.optString("name"));
                                    female.setBookCount(obj.optInt("bookCount"));
                                    female.setType("female");
                                    JSONArray bookCover = obj.optJSONArray("bookCover");
                                    if (bookCover != null && bookCover.length() > 0) {
                                        female.setBookCover(bookCover.optString(0));
                                    }
                                    femaleSorts.add(female);
                                }

                                // Press parsing mirrors the male and female loops except for the
                                // type tag.
                                JSONArray pressAry = data.optJSONArray("press");
                                for (int i = 0; i < pressAry.length(); i++) {
                                    JSONObject obj = pressAry.optJSONObject(i);
                                    BookSortBean press = new BookSortBean();
                                    press.setName(obj.optString("name"));
                                    press.setBookCount(obj.optInt("bookCount"));
                                    press.setType("press");
                                    JSONArray bookCover = obj.optJSONArray("bookCover");
                                    if (bookCover != null && bookCover.length() > 0) {
                                        press.setBookCover(bookCover.optString(0));
                                    }
                                    pressSorts.add(press);
                                }
                                // Code 1 is posted only after all three groups are parsed. A
                                // JSONException part-way leaves the lists partly filled and posts
                                // code 2.
                                handler.sendEmptyMessage(1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(2);
                        }
                    }
                });

    }

    @Override
    public void loadSublists() {
        // Same request and failure pattern as loadSorts, but against the sub-category URL and
        // ending in code 3.
        client = HttpClient.getInstance();
        client.enqueue(ApiUrls.getSubCategoryUrl(),
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            String res = response.body().string();
                            JSONObject data = new JSONObject(res);
                            if (data.optBoolean("ok")) {
                                maleSublists.clear();
                                femaleSublists.clear();
                                pressSublists.clear();
                                JSONArray maleAry = data.optJSONArray("male");
                                // Each major entry becomes one bean, and groups keep reply order,
                                // so entry k in the view matches entry k of the reply.
                                for (int i = 0; i < maleAry.length(); i++) {
                                    JSONObject obj = maleAry.optJSONObject(i);
                                    BookSublistBean male = new BookSublistBean();
                                    male.setMajor(obj.optString("major"));
                                    // The minor names always start with the fixed entry 全部, so a
                                    // server minor at index j lands at index j+1. Example: mins
                                    // ["A","B"] becomes [全部, A, B]. An empty mins array gives a
                                    // one-entry list.
                                    ArrayList<String> mins = new ArrayList<>();
                                    mins.add("全部");
                                    JSONArray array = obj.optJSONArray("mins");
                                    for (int j = 0; j < array.length(); j++) {
                                        mins.add(array.optString(j));
                                    }
                                    male.setMins(mins);
                                    maleSublists.add(male);
                                }
                                JSONArray femaleAry = data.optJSONArray("female");
                                for (int i = 0; i < femaleAry.length(); i++) {
                                    JSONObject obj = femaleAry.optJSONObject(i);
                                    BookSublistBean female = new BookSublistBean();
                                    female.setMajor(obj.optString("major"));
                                    // Built the same way as the male list: the fixed first entry,
                                    // then the server's minor names in order.
                                    ArrayList<String> mins = new ArrayList<>();
                                    mins.add("全部");
                                    JSONArray array = obj.optJSONArray("mins");
                                    for (int j = 0; j < array.length(); j++) {
                                        mins.add(array.optString(j));
                                    }
                                    female.setMins(mins);
                                    femaleSublists.add(female);
                                }

                                JSONArray pressAry = data.optJSONArray("press");
                                for (int i = 0; i < pressAry.length(); i++) {
                                    JSONObject obj = pressAry.optJSONObject(i);
                                    BookSublistBean press = new BookSublistBean();
                                    press.setMajor(obj.optString("major"));
                                    ArrayList<String> mins = new ArrayList<>();
                                    mins.add("全部");
                                    JSONArray array = obj.optJSONArray("mins");
                                    for (int j = 0; j < array.length(); j++) {
                                        mins.add(array.optString(j));
                                    }
                                    press.setMins(mins);
                                    pressSublists.add(press);
                                }
                                // Logs a fixed marker once all three sublist groups are built.
                                Log.d("1111", "cateman----!!!");
                                // Code 3 follows the same rule as code 1. It is posted only after
                                // male, female and press are all parsed, and a JSONException posts
                                // code 2.
                                handler.sendEmptyMessage(3);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(2);
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Only defers to the base presenter and leaves any queued codes in the handler.
        super.onDestroy();
    }


}
