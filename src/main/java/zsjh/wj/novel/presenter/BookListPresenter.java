/*
 * Fetches tag groups and book lists over HTTP and passes them to the attached view through a
 * handler. Each fetch clears and refills a shared list field on the OkHttp callback thread, then
 * posts code 1 for tags or code 2 for lists. Network failures and JSON errors post code 3, and
 * handleMessage calls the view only while one is attached. createBookList only triggers the tag
 * fetch, while updateBookList forwards its arguments to the list fetch.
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
import zsjh.wj.novel.model.bean.BookListBean;
import zsjh.wj.novel.model.bean.LikeTagBean;
import zsjh.wj.novel.presenter.contract.BookListContract;
import zsjh.wj.novel.ui.base.BasePresenter;
import zsjh.wj.novel.utils.HttpClient;

public class BookListPresenter extends BasePresenter<BookListContract.View2>  implements BookListContract.Presenter {

    private HttpClient httpHelper;
    private List<LikeTagBean> likeTags = new ArrayList<>();
    private List<BookListBean> bookLists = new ArrayList<>();
    /**
     * The no-argument Handler is bound to the Looper of the thread that creates the presenter, so
     * view calls leave the network thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (view!=null){
                if(msg.what==1){
                    view.showTags(likeTags);
                }
                if(msg.what==2){
                    view.showBookLists(bookLists);
                }
                if (msg.what==3){
                    view.showLoadFailed();
                }

            }
        }
    };

    @Override
    public void createBookList(String bookListID, String bookId, int gender, String content, String tags) {
        fetchLikeTags();
    }

    @Override
    public void updateBookList(String bookListID, String bookId, int gender, String content, String tags) {
        // Passes all five arguments unchanged into the book-lists URL.
        fetchBookLists(bookListID,bookId,gender,content,tags);
    }

    private void fetchLikeTags(){
        httpHelper = HttpClient.getInstance();
        httpHelper.request(ApiUrls.likeTagsUrl(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read outside the try, so an IOException while reading leaves
                // onResponse without posting any message.
                String result = response.body().string();
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.optBoolean("ok")){
                        // Cleared only when ok is true. With ok false, the old tags remain and no
                        // message is posted.
                        likeTags.clear();
                        JSONArray array = object.optJSONArray("data");
                        for(int i=0;i<array.length();i++){
                            JSONObject tagObj = array.optJSONObject(i);
                            LikeTagBean tag = new LikeTagBean();
                            tag.setName(tagObj.optString("name"));
                            List<String> strings = new ArrayList<String>();
                            // The nested tags array is looked up again on every pass. getString
                            // throws JSONException where optString would return a default, and the
                            // catch turns that into code 3.
                            for(int j=0;j<tagObj.optJSONArray("tags").length();j++){
                                strings.add(tagObj.optJSONArray("tags").getString(j));
                            }
                            tag.setTags(strings);
                            likeTags.add(tag);
                            }

                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(3);
                }
            }
        });
    }

    private void fetchBookLists(String bookListID,String bookId,int gender,String content,String tags) {
        httpHelper = HttpClient.getInstance();
        httpHelper.request(ApiUrls.bookListsUrl(bookListID,bookId,gender,content,tags), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String result = response.body().string();
                    Log.d("1111","书单："+result);
                    JSONObject object = new JSONObject(result);
                    if (object.optBoolean("ok")){
                        // As with tags, the list is reset only for an ok response; with ok false
                        // nothing is posted.
                        bookLists.clear();
                        JSONArray jsonArray = object.optJSONArray("bookLists");
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject bookListobj = jsonArray.optJSONObject(i);
                            BookListBean bean = new BookListBean();
                            bean.set_id(bookListobj.optString("_id"));
                            bean.setBookCount(bookListobj.optInt("bookCount"));
                            bean.setTitle(bookListobj.optString("title"));
                            bean.setAuthor(bookListobj.optString("author"));
                            bean.setDesc(bookListobj.optString("desc"));
                            bean.setCollectorCount(bookListobj.optInt("collectorCount"));
                            bean.setCover(bookListobj.optString("cover"));
                            bookLists.add(bean);

                        }
                        handler.sendEmptyMessage(2);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    handler.sendEmptyMessage(3);
                }

            }

        });
    }


    @Override
    public void detachView() {
        // Unlike the comment and detail presenters, queued handler messages are kept here.
        // handleMessage still checks view before each call.
        super.detachView();
    }
}
