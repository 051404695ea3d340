/*
 * Builds the bookstore page from a bundled JSON asset. loadBookstore picks the asset by gender and
 * parses its banners and book nodes into five field lists. It then posts message 1 to a Handler,
 * whose callback hands those same lists to the attached view. Each successful load clears and
 * refills the lists. randomSubList is a separate static helper that draws distinct random books
 * from a list.
 */
package zsjh.wj.novel.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zsjh.wj.novel.model.bean.BookstoreBannerBean;
import zsjh.wj.novel.model.bean.BookstoreBooksBean;
import zsjh.wj.novel.presenter.contract.BookstoreContract;
import zsjh.wj.novel.ui.base.BasePresenter;
import zsjh.wj.novel.utils.FileUtil;
import zsjh.wj.novel.utils.HttpClient;

public class BookstorePresenter
        extends BasePresenter<BookstoreContract.View2>
        implements BookstoreContract.Presenter {

    private HttpClient helper;
    /**
     * These lists last as long as the presenter and are passed to the view as these same objects,
     * so a later load clears and refills them.
     */
    private List<BookstoreBannerBean> banners = new ArrayList<>();
    private List<BookstoreBooksBean> popularBooks = new ArrayList<>();
    private List<BookstoreBooksBean> newBooks = new ArrayList<>();
    private List<BookstoreBooksBean> finishedBooks = new ArrayList<>();
    private List<BookstoreBooksBean> freeBooks = new ArrayList<>();

    /**
     * Created without a Looper argument, so messages run on the thread that constructed the
     * presenter; message 1 shows the parsed lists, message 2 the error, and neither reaches a null
     * view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (view != null) {
                if (msg.what == 1) {
                    view.showBookstore(banners, popularBooks, newBooks, finishedBooks, freeBooks);
                }
                if(msg.what == 2){
                    view.showError();
                }
            }
        }
    };

    @Override
    public void loadBookstore(Context context,int gender){
        parseBookstore(context,gender);
    }

    private void parseBookstore(Context context,int gender) {
        // Only gender 1 selects the first asset; any other value, including 0, reads the _b file.
        String json =FileUtil.readAsset(context,
                gender == 1 ? "bookstore_woman.json" : "bookstore_woman_b.json");
        try {
            JSONObject object = new JSONObject(json);
            // When ok is false or absent, no list is touched and no message is posted.
            if (object.optBoolean("ok")) {
                JSONObject data = object.optJSONObject("data");
                popularBooks.clear();
                newBooks.clear();
                finishedBooks.clear();
                freeBooks.clear();

                // Only the first spread entry supplies banners; an empty spread array makes
                // getJSONObject(0) throw into the catch after the four book lists were cleared but
                // before banners is.
                JSONObject spread = data.optJSONArray("spread").getJSONObject(0);
                banners.clear();
                JSONArray advs = spread.optJSONArray("advs");
                for (int j = 0; j < advs.length(); j++) {
                    JSONObject item = advs.getJSONObject(j);
                    BookstoreBannerBean banner =
                            new BookstoreBannerBean();

                    banner.setCover(item.optString("img"));
                    // The link value serves as both the banner id and its link.
                    banner.setId(item.optString("link"));
                    banner.setLink(item.optString("link"));
                    banner.setTitle(item.optString("title"));
                    banners.add(banner);
                }

                // Nodes 1 to 4 fill the four book sections; node 0 is skipped
                JSONArray nodes = data.optJSONArray("nodes");
                for (int i = 0; i < nodes.length(); i++) {
                    JSONObject node = nodes.getJSONObject(i);
                    JSONArray books = node.optJSONArray("books");
                    if (books.length() > 0) {
                        for (int k = 0; k < books.length(); k++) {
                            JSONObject book = books.getJSONObject(k);
                            BookstoreBooksBean booksBean =
                                    new BookstoreBooksBean();
                            // These come from the node, so every book in one node shares the same
                            // type id, order and section title.
                            booksBean.setBookTypeId(node.optString("_id"));
                            booksBean.setOrder(node.optInt("order"));
                            booksBean.setBookTypeTitle(node.optString("title"));

                            booksBean.setBookid(book.optString("_id"));
                            booksBean.setBooktitle(book.optString("title"));
                            booksBean.setAuthor(book.optString("author"));
                            booksBean.setShortIntro(book.optString("shortIntro"));
                            booksBean.setMajorCate(book.optString("majorCate"));
                            booksBean.setMinorCate(book.optString("minorCate"));
                            booksBean.setCover(book.optString("cover"));
                            booksBean.setWordCount(book.optString("wordCount"));
                            booksBean.setAlias(book.optString("alias"));
                            // A bean is built for every node, but one from any index above 4 is
                            // discarded, just as for node 0.
                            if(i == 1){
                                popularBooks.add(booksBean);
                            }
                            if(i == 2){
                                newBooks.add(booksBean);
                            }
                            if(i == 3){
                                finishedBooks.add(booksBean);
                            }
                            if(i == 4){
                                freeBooks.add(booksBean);
                            }
                        }
                    }
                }
                // Posted only after every node parses; a JSONException midway posts nothing and
                // leaves the lists partly filled.
                handler.sendEmptyMessage(1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void detach() {
        super.detach();
        // Drops any queued message 1, so showBookstore is not called after detaching.
        handler.removeCallbacksAndMessages(null);
    }
    // Picks size distinct random books; returns the list itself when it is too short
    public static List randomSubList(List<BookstoreBooksBean> list, int size) {
        // Rejection sampling: a repeated key runs loop--, cancelling the loop++, so the loop ends
        // only after size unique keys, stored as strings for contains. Example: list of 5, size 3
        // drawing 4, 1, 4, 2 keeps books 4, 1, 2 in that order. Size equal to the list size gives
        // a random permutation; size 0 gives an empty list.
        if (list.size() >= size) {
            Random random = new Random();
            List<String> values = new ArrayList<String>();
            List<BookstoreBooksBean> temp = new ArrayList<BookstoreBooksBean>();

            int loop = 0;
            while (loop < size) {
                int key = random.nextInt(list.size());
                if (!values.contains(key + "")) {
                    values.add(key + "");
                    temp.add(list.get(key));
                } else {
                    loop--;
                }
                loop++;
            }

            return temp;
        } else {
            return list;
        }
    }
}
