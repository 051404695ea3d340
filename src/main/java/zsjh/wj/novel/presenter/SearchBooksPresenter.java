/*
 * Records a keyword in search history and searches for it over HTTP. The OkHttp callback parses
 * the "books" array into a new list and posts it as code 1, followed by code 4; the Handler stores
 * the list in books, shows it, and then calls complete. Request failures and unparsable JSON post
 * only 4.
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
import zsjh.wj.novel.model.bean.SearchBookBean;
import zsjh.wj.novel.model.bean.SearchRecordBean;
import zsjh.wj.novel.model.local.CollBookManager;
import zsjh.wj.novel.presenter.contract.SearchResultContract;
import zsjh.wj.novel.ui.base.BasePresenter;
import zsjh.wj.novel.utils.HttpClient;

public class SearchBooksPresenter extends BasePresenter<SearchResultContract.View2>
        implements SearchResultContract.Presenter {
    private HttpClient httpClient;
    /**
     * Replaced, not filled, by each code 1 message on the handler's thread.
     */
    private ArrayList<SearchBookBean> books = new ArrayList<>();
    private List<String> history = new ArrayList<>();
    @Override
    public void search(String keyword) {
        SearchRecordBean bean = new SearchRecordBean();
        bean.setSearchContent(keyword);
        bean.setTime(System.currentTimeMillis());
        // Saved with the current time before the request is sent, so the record stays even if the
        // search fails.
        CollBookManager.getInstance().saveSearchRecord(bean);
        httpClient = HttpClient.getInstance();
        String url =ApiUrls.getSearchUrl(keyword);
        httpClient.get(url,new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(4);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    JSONObject object = new JSONObject(result);
                    // A fresh list per response, so each response replaces the previous results.
                    ArrayList<SearchBookBean> results = new ArrayList<>();
                    // Both "ok" true and a positive "total" are needed before "books" is read.
                    if(object.optBoolean("ok")&&object.optInt("total")>0){
                        JSONArray array =object.optJSONArray("books");
                        for(int i=0;i<array.length();i++){
                            JSONObject bookObject =array.optJSONObject(i);
                            SearchBookBean book =new SearchBookBean();
                            book.set_id(bookObject.optString("_id"));
                            book.setAuthor(bookObject.optString("author"));
                            book.setCover(bookObject.optString("cover"));
                            book.setShortIntro(bookObject.optString("shortIntro"));
                            book.setLastChapter(bookObject.optString("lastChapter"));
                            book.setTitle(bookObject.optString("title"));
                            results.add(book);
                        }
                        handler.obtainMessage(1, results).sendToTarget();
                    }
                    // total 0 posts 1 with an empty list and, if "ok" is true, 4 after it. So the
                    // view shows no results and then gets complete.
                    if(object.optInt("total")==0){
                        handler.obtainMessage(1, results).sendToTarget();
                    }
                    if(object.optBoolean("ok")){
                        // Posted after code 1 from the same thread, so the handler delivers the
                        // results before complete.
                        handler.sendEmptyMessage(4);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(4);
                }
            }
        });
    }

    /**
     * Runs view calls on the looper of the creating thread: 1 shows results, 4 completes and 5
     * shows loading. Nothing runs once the view is detached.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(view!=null){
                if(msg.what==1){
                    books = (ArrayList<SearchBookBean>) msg.obj;
                    view.showSearchResults(books);
                }
                if(msg.what==4){
                    view.complete();
                }
                if(msg.what==5){
                    view.showLoading();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending messages so that none reach the view after destroy.
        handler.removeCallbacksAndMessages(null);
    }
}
