/*
 * Backs a search screen with three data sources: hot words and search results come from HTTP,
 * while search history is read from and written to CollBookManager. Network callbacks parse JSON
 * off the main thread and post codes to the Handler, which makes the view calls: 1 for results, 2
 * for hot words, 3 for the empty state and 4 for complete. History calls reach the view directly
 * in the calling thread. Each fetch builds a new list, and the handler swaps it into books or
 * hotWords.
 */
package zsjh.wj.novel.presenter;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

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
import zsjh.wj.novel.model.bean.SearchHotBean;
import zsjh.wj.novel.model.bean.SearchRecordBean;
import zsjh.wj.novel.model.local.CollBookManager;
import zsjh.wj.novel.presenter.contract.SearchContract;
import zsjh.wj.novel.ui.base.BasePresenter;
import zsjh.wj.novel.utils.HttpClient;

public class SearchHotPresenter extends BasePresenter<SearchContract.View2>
        implements SearchContract.Presenter {

    private HttpClient httpClient;
    /**
     * Last search results, swapped in from code 1 messages.
     */
    private ArrayList<SearchBookBean> books = new ArrayList<>();
    /**
     * Last hot words, swapped in from code 2 messages.
     */
    private List<SearchHotBean> hotWords = new ArrayList<>();

    @Override
    public void loadHotWords() {
        String url = ApiUrls.getHotWordsUrl();
                httpClient = HttpClient.getInstance();
        httpClient.get(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed hot-word request shows the empty state rather than calling complete.
                handler.sendEmptyMessage(3);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String result = response.body().string();
                    JSONObject object = new JSONObject(result);
                    Log.d("1111","搜索热词："+result);
                    // "ok" false and unparsable JSON also post 3, the same as a network failure.
                    if(object.optBoolean("ok")){
                        List<SearchHotBean> newWords = new ArrayList<>();
                        JSONArray array = object.optJSONArray("searchHotWords");
                        for(int i=0;i<array.length();i++){
                            JSONObject someObject = array.optJSONObject(i);
                            SearchHotBean sbean =new SearchHotBean();
                            sbean.setWord(someObject.optString("word"));
                            newWords.add(sbean);
                        }
                        // The new list goes as msg.obj, and the handler replaces hotWords with it.
                        handler.obtainMessage(2, newWords).sendToTarget();
                    }else {
                        handler.sendEmptyMessage(3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(3);
                }
            }
        });

    }

    @Override
    public void loadSearchRecords() {
        List<SearchRecordBean> recordList = CollBookManager.getInstance().getSearchRecords();
        // Read and shown in the same call, without going through the handler.
        view.showSearchRecords(recordList);

    }

    @Override
    public void loadSearchResults(String keyword) {

        SearchRecordBean bean = new SearchRecordBean();
        bean.setSearchContent(keyword);
        bean.setTime(System.currentTimeMillis());
        // The keyword is saved with the current time before the request, so it stays in history
        // even if the search fails.
        CollBookManager.getInstance().saveSearchRecord(bean);
        httpClient = HttpClient.getInstance();
        String url =ApiUrls.getSearchUrl(keyword);
        httpClient.get(url,new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed search posts only 4, so the view completes without showEmpty.
                handler.sendEmptyMessage(4);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    JSONObject object = new JSONObject(result);
                    // Filled into a new list, so the new results replace the old ones.
                    ArrayList<SearchBookBean> newBooks = new ArrayList<>();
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
                            newBooks.add(book);
                        }
                        handler.obtainMessage(1, newBooks).sendToTarget();
                    }
                    // For example, {"ok":true,"total":0} posts 3 and then 4: the view gets
                    // showEmpty followed by complete. With "ok" true and total above 0, it gets
                    // 1 and then 4.
                    if(object.optInt("total")==0){
                        handler.sendEmptyMessage(3);
                    }
                    if(object.optBoolean("ok")){
                        handler.sendEmptyMessage(4);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A JSON error likewise posts only 4.
                    handler.sendEmptyMessage(4);
                }
            }
        });

    }

    @Override
    public void clearSearchRecords() {
        // Records are deleted before the view is told, all in the calling thread.
        CollBookManager.getInstance().deleteSearchRecords();
        view.onSearchRecordsCleared();
    }

    /**
     * Runs on the creating thread's looper and skips all calls while the view is detached; code 5
     * shows loading.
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
                if(msg.what==2){
                    hotWords = (List<SearchHotBean>) msg.obj;
                    view.showHotWords(hotWords);
                }
                if(msg.what==3){
                    view.showEmpty();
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
