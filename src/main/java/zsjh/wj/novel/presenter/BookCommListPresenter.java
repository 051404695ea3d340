/*
 * Loads a ranking list from a JSON asset bundled with the app and gives the view the books of one
 * node. loadComments parses on the calling thread into the shared bookComms list. It then posts
 * code 1 for the list or 2 for an error to a Handler, which calls the view only while one is
 * attached. onDestroy drops any code still queued.
 */
package zsjh.wj.novel.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zsjh.wj.novel.model.bean.BookCommListBean;
import zsjh.wj.novel.presenter.contract.CommentListContract;
import zsjh.wj.novel.ui.base.BasePresenter;
import zsjh.wj.novel.utils.FileUtil;
import zsjh.wj.novel.utils.HttpClient;

public class BookCommListPresenter extends BasePresenter<CommentListContract.View2>
        implements CommentListContract.Presenter {

    private HttpClient client;
    /**
     * Reused on every load and handed to the view as the same instance. It is cleared only when a
     * reply with ok true is parsed, so a reply with ok false keeps the previous books.
     */
    private List<BookCommListBean> bookComms = new ArrayList<>();

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (view != null) {
                if (msg.what == 1) {
                    view.showComments(bookComms);
                }
                if (msg.what == 2) {
                    view.showError();
                }
            }
        }
    };

    @Override
    public void loadComments(Context context, String location, int id) {
        parseCommList(context, location, id);
    }

    /**
     * cateId is used as a zero-based index into the nodes array, not as an id. With cateId 2 only
     * the books of the third node are kept, and beans built for the other nodes are dropped. A
     * cateId past the last node leaves the list empty, yet code 1 is still posted.
     */
    private void parseCommList(Context context, String location, int cateId) {
        String jsonString = FileUtil.readAsset(context,
                location);
        try {
            JSONObject data = new JSONObject(jsonString);
            if (data.optBoolean("ok")) {
                JSONObject obj = data.optJSONObject("data");
                bookComms.clear();
                JSONArray nodes = obj.optJSONArray("nodes");
                for (int i = 0; i < nodes.length(); i++) {
                    JSONObject nodeObj = nodes.getJSONObject(i);
                    JSONArray books = nodeObj.optJSONArray("books");
                    //某些二级排行下无书籍
                    if (books.length() > 0) {
                        for (int bookCount = 0; bookCount < books.length(); bookCount++) {
                            JSONObject bookObj = books.getJSONObject(bookCount);
                            BookCommListBean book = new BookCommListBean();
                            book.setNodeId(nodeObj.optString("_id"));
                            book.setNodeTitle(nodeObj.optString("title"));
                            book.set_id(bookObj.optString("_id"));
                            book.setTitle(bookObj.optString("title"));
                            book.setAuthor(bookObj.optString("author"));
                            book.setShortIntro(bookObj.optString("shortIntro"));
                            book.setCover(bookObj.optString("cover"));
                            book.setMajorCate(bookObj.optString("majorCate"));
                            book.setMinorCate(bookObj.optString("minorCate"));
                            book.setLastChapter(bookObj.optString("lastChapter"));
                            if (cateId == i) {
                                bookComms.add(book);
                            }
                        }
                    }
                }
                handler.sendEmptyMessage(1);
            } else {
                handler.sendEmptyMessage(2);
            }
        } catch (JSONException e) {
            // A parse failure posts neither code, so the view is not told anything.
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every queued code so handleMessage does not run for it after the presenter is
        // torn down.
        handler.removeCallbacksAndMessages(null);
    }
}
