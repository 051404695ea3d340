/*
 * Fetches one book list's detail over HTTP and gives the view its header and the books it
 * contains. loadBookListDetail enqueues the request. The callback fills the shared bookList and
 * likeBooks fields and posts code 1, or posts code 2 on a network or parse failure. The Handler,
 * bound to the thread that created the presenter, then calls the view only while one is attached,
 * and onDestroy drops queued codes.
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
import zsjh.wj.novel.model.bean.AuthorBean;
import zsjh.wj.novel.model.bean.BookLikeDetialBean;
import zsjh.wj.novel.model.bean.BookListDetailBean;
import zsjh.wj.novel.presenter.contract.BookListDetailContract;
import zsjh.wj.novel.ui.base.BasePresenter;
import zsjh.wj.novel.utils.HttpClient;

public class BookListDetailPresenter extends BasePresenter<BookListDetailContract.View2>
        implements BookListDetailContract.Presenter {

    private HttpClient client;
    /**
     * Cleared and refilled on each successful reply. bookList is a single bean whose fields are
     * overwritten each time, so the view always receives the same two objects.
     */
    private List<BookLikeDetialBean> likeBooks = new ArrayList<>();
    private BookListDetailBean bookList = new BookListDetailBean();

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (view != null) {
                if (msg.what == 1) {
                    view.showBookListDetail(bookList, likeBooks);
                }
                if (msg.what == 2) {
                    view.showError();
                }
            }
        }
    };

    @Override
    public void loadBookListDetail(String bookListId) {

        client = HttpClient.getInstance();
        client.enqueue(ApiUrls.getBookListDetailUrl(bookListId), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body is read once into a string. An IOException while reading leaves
                    // onResponse without posting any code, because only JSONException is caught.
                    String res = response.body().string();
                    JSONObject data = new JSONObject(res);
                    JSONObject bookListObj = data.optJSONObject("bookList");
                    Log.d("1111", "二级书单：" + res);
                    // Only a reply with "ok" true fills the beans and posts code 1. A false "ok"
                    // posts nothing, and a JSONException posts code 2.
                    if (data.optBoolean("ok")) {
                        bookList.set_id(bookListObj.optString("_id"));
                        AuthorBean author = new AuthorBean();
                        JSONObject authorObj = bookListObj.optJSONObject("author");
                        author.set_id(authorObj.optString("_id"));
                        author.setAvatar(authorObj.optString("avatar"));
                        author.setNickname(authorObj.optString("nickname"));
                        bookList.setAuthor(author);
                        bookList.setDesc(bookListObj.optString("desc"));
                        List<String> tags = new ArrayList<>();
                        // Tags are copied in array order into a fresh list, which replaces any
                        // earlier tags on the bean.
                        for (int i = 0; i < bookListObj.optJSONArray("tags").length(); i++) {
                            tags.add(bookListObj.optJSONArray("tags").optString(i));
                        }
                        bookList.setTags(tags);

                        JSONArray books = bookListObj.optJSONArray("books");
                        // Cleared only here, inside the ok branch, so a reply with ok false leaves
                        // the previous books in place.
                        likeBooks.clear();
                        for (int i = 0; i < books.length(); i++) {
                            JSONObject obj = books.optJSONObject(i);
                            String comment = obj.optString("comment");
                            // Each entry wraps the book object under "book", with a comment string
                            // beside it.
                            JSONObject bookObj = obj.optJSONObject("book");
                            BookLikeDetialBean likeBook = new BookLikeDetialBean();
                            likeBook.setBookId(bookObj.optString("_id"));
                            likeBook.setBookCat(bookObj.optString("cat"));
                            likeBook.setBookTItle(bookObj.optString("title"));
                            likeBook.setBookCover(bookObj.optString("cover"));
                            // optString gives an empty string both for an empty and for a missing
                            // longIntro, and either case falls back to the entry's comment.
                            // Example: longIntro absent and comment "Great read" gives "Great
                            // read" as the intro.
                            if ((bookObj.optString("longIntro")).equals(""))
                                likeBook.setBookLongintro(comment);
                            else
                                likeBook.setBookLongintro(bookObj.optString("longIntro"));
                            likeBook.setComment(obj.optString("comment"));
                            likeBook.setBookAllowMonthly(bookObj.optString("latelyFollower"));
                            // optInt gives 0 when wordCount is missing or not a number.
                            likeBook.setBookWordcount(bookObj.optInt("wordCount"));
                            likeBook.setBookRetentionRatio(bookObj.optString("retentionRatio"));
                            likeBooks.add(likeBook);
                        }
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
    public void onDestroy() {
        super.onDestroy();
        // Drops queued codes so a reply already posted is not handled after teardown.
        handler.removeCallbacksAndMessages(null);
    }
}
