/*
 * Fetches a comment list for a discussion type over HTTP and hands it to the attached view.
 * loadComments parses the response on the OkHttp callback thread into the shared comments list,
 * then posts code 1; a network or JSON failure posts code 2. The handler calls the view only while
 * one is attached, and detachView drops messages that are still queued.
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
import zsjh.wj.novel.presenter.contract.BookCommentContract;
import zsjh.wj.novel.ui.base.BasePresenter;
import zsjh.wj.novel.utils.HttpClient;

public class BookCommentPresenter extends BasePresenter<BookCommentContract.View2>  implements BookCommentContract.Presenter {


    private HttpClient httpHelper;
    private List<BookCommListBean> comments = new ArrayList<>();
    /**
     * Built with the no-argument constructor, so messages run on the Looper of the thread that
     * creates the presenter rather than on the network callback thread.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (view!=null){
                if (msg.what==1){
                    view.showComments(comments);
                }
                if (msg.what==2){
                    view.showLoadFailed();
                }
            }
        }
    };


    @Override
    public void loadComments(String discussionType) {
        httpHelper = HttpClient.getInstance();
        httpHelper.request(ApiUrls.bookCommentListUrl(discussionType), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String result = response.body().string();
                    JSONObject object = new JSONObject(result);
                    // With ok false nothing is posted and the previous list stays as it was. Each
                    // entry of the books array becomes one bean built from its book fields.
                    if (object.optBoolean("ok")){
                        JSONArray jsonArray = object.optJSONArray("books");
                        // The shared list is cleared and refilled in place before code 1 tells the
                        // view to read it.
                        comments.clear();
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject bookObj = jsonArray.optJSONObject(i);
                            BookCommListBean bean = new BookCommListBean();
                            bean.set_id(bookObj.optString("_id"));
                            bean.setTitle(bookObj.optString("title"));
                            bean.setAuthor(bookObj.optString("author"));
                            bean.setShortIntro(bookObj.optString("shortIntro"));
                            bean.setCover(bookObj.optString("cover"));
                            bean.setMajorCate(bookObj.optString("majorCate"));
                            bean.setMinorCate(bookObj.optString("minorCate"));
                            bean.setLastChapter((bookObj.optString("lastChapter")));
                            comments.add(bean);

                        }
                        handler.sendEmptyMessage(1);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                }

            }

        });
    }

    @Override
    public void detachView() {
        super.detachView();

        // Passing null matches every token, so all queued messages are removed and a result posted
        // just before detach is not delivered.
        handler.removeCallbacksAndMessages(null);
    }
}
