/*
 * Drives the bookshelf screen. It shows saved books, checks remote books for new chapters, loads
 * built-in recommendations, attaches fetched chapter lists and collects ad entries.
 * refreshCollection and saveBooks call the view directly, while loadCollection and the HTTP
 * callbacks post codes to a Handler, which calls the view only while one is attached. The shared
 * fields collBooks, updatedBooks and adList are filled by these paths and read when the view is
 * called. deleteBooks and saveReadProgress enqueue HTTP requests and return before any reply
 * arrives.
 */
package zsjh.wj.novel.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zsjh.wj.novel.ApiUrls;
import zsjh.wj.novel.model.bean.ADInfoBean;
import zsjh.wj.novel.model.bean.BookChapterBean;
import zsjh.wj.novel.model.bean.BookDetailBean;
import zsjh.wj.novel.model.bean.CollBookBean;
import zsjh.wj.novel.model.local.CollBookManager;
import zsjh.wj.novel.model.remote.BookRepository;
import zsjh.wj.novel.presenter.contract.CollectionContract;
import zsjh.wj.novel.ui.base.BasePresenter;
import zsjh.wj.novel.utils.ChapterListConverter;
import zsjh.wj.novel.utils.FileUtil;
import zsjh.wj.novel.utils.HttpClient;
import zsjh.wj.novel.utils.IdUtils;
import zsjh.wj.novel.utils.LogUtils;

public class CollBookPresenter extends BasePresenter<CollectionContract.View2>
        implements CollectionContract.Presenter {

    private HttpClient client;
    private List<ADInfoBean> adList = new ArrayList<>();
    /**
     * Recommended books read from the asset file, which loadCollection clears and refills.
     */
    private List<CollBookBean> collBooks = new ArrayList<>();
    /**
     * Books that were already flagged or whose remote last chapter changed. The list is cleared at
     * the start of each saveBooks and handed to the view when that check ends.
     */
    private List<CollBookBean> updatedBooks = new ArrayList<>();
    // Round number of the current ad requests, guarded by adList.
    private int adRound;

    /**
     * Code 1 shows ads, 2 an ad error and 3 the recommendations. Code 4 is accepted and does
     * nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (view != null) {
                if (msg.what == 1) {
                    // Copies adList under its lock, so the view keeps a stable snapshot even if a
                    // new round clears the list.
                    synchronized (adList) {
                        view.showAds(new ArrayList<ADInfoBean>(adList));
                    }
                }
                if (msg.what == 2) {
                    view.showAdError();
                }
                if (msg.what == 3) {
                    view.showRecommendBooks(collBooks);
                }
                if (msg.what == 4) {
                }
            }
        }
    };

    @Override
    public void refreshCollection() {
        //刷新收藏列表
        List<CollBookBean> collBookBeans = CollBookManager.getInstance().getCollBooks();
        // The list is shown even when empty, and showError follows in that case.
        view.showBooks(collBookBeans);
        if (collBookBeans.size() == 0) {
            view.showError();
        }
    }

    @Override
    public void saveBook(CollBookBean collBookBean) {
    }

    @Override
    public void saveBooks(final List<CollBookBean> collBookBeans) {
        // A null or empty list reports an error and starts no lookup, leaving updatedBooks as it
        // was.
        if (collBookBeans == null || collBookBeans.isEmpty()) {
            view.showError();
            return;
        }
        updatedBooks.clear();
        // Works on a copy so local books can be removed without touching the caller's list.
        final List<CollBookBean> copy = new ArrayList<>(collBookBeans);
        List<Single<BookDetailBean>> bookDetails
                = new ArrayList<>(copy.size());
        for (Iterator<CollBookBean> iterator = copy.iterator(); iterator.hasNext(); ) {
            CollBookBean bean = iterator.next();
            //过滤掉本地书籍
            if (bean.isLocal()) {
                // Removing local books from copy keeps copy and bookDetails aligned by index,
                // which the zip function relies on: objects[i] is the detail for copy.get(i).
                // Example: [remote A, local B, remote C] leaves copy [A, C] and two lookups.
                iterator.remove();
            } else {
                bookDetails.add(BookRepository.getInstance().getBookDetail(bean.get_id()));
            }

        }

        // With only local books there is nothing to check, so the view gets the cleared
        // updatedBooks and completion at once.
        if (bookDetails.isEmpty()) {
            view.showUpdatedBooks(updatedBooks);
            view.complete();
            return;
        }

        // zip waits for every lookup. If any one fails, the whole result goes to onError, the
        // combining function never runs and nothing is saved.
        Single
                .zip(bookDetails,
                        new Function<Object[], List<CollBookBean>>() {
                            @Override
                            public List<CollBookBean> apply(Object[] objects)
                                    throws Exception {
                                List<CollBookBean> data =
                                        new ArrayList<>(objects.length);
                                for (int i = 0; i < copy.size(); ++i) {
                                    CollBookBean oldCollBook = copy.get(i);
                                    CollBookBean newCollBook =
                                            ((BookDetailBean) objects[i])
                                                    .getCollBookBean();
                                    //判断是否更新完成
                                    if (oldCollBook.isUpdate() || !oldCollBook
                                            .getLastChapter()
                                            .equals(newCollBook.getLastChapter())) {
                                        // Reached when the stored book was already flagged or its
                                        // last chapter differs. Example: stored "Chapter 10"
                                        // against remote "Chapter 11" sets update true and adds
                                        // the book to updatedBooks. Equal chapters on an unflagged
                                        // book take the else branch.
                                        newCollBook.setUpdate(true);
                                        updatedBooks.add(newCollBook);
                                    } else {
                                        newCollBook.setUpdate(false);
                                    }
                                    //设置为上次的阅读时间
                                    newCollBook.setLastRead(oldCollBook.getLastRead());
                                    data.add(newCollBook);
                                    // Saves the list built so far on every pass, so after the last
                                    // pass the saved list holds every remote book.
                                    CollBookManager.getInstance().saveCollBooks(data);
                                }
                                return data;
                            }
                        })
                .compose(ChapterListConverter::convert)
                .subscribe(new SingleObserver<List<CollBookBean>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        addDisposable(disposable);
                    }

                    @Override
                    public void onSuccess(List<CollBookBean> value) {
                        view.showUpdatedBooks(updatedBooks);
                        view.complete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure shows the error text and still calls complete, so complete
                        // runs on both the success and the error path.
                        view.showMessage(e.toString());
                        view.complete();
                        LogUtils.error(e);
                    }
                });
    }

    @Override
    public void removeBook(String bookId) {
    }

    @Override
    public void loadCollection(Context context, int type) {
        // type 1 selects the first key, and any other value selects the second.
        String sex = type == 1 ? "男频" : "女频";
        String jsonString = FileUtil.readAsset(context, "recommend.json");
        try {
            JSONObject data = new JSONObject(jsonString);
            JSONArray bookArray = data.optJSONArray(sex);
            // Parsed books replace collBooks. Code 3 is posted only after the whole array
            // has been read, and a JSONException aborts without posting anything.
            collBooks.clear();
            for (int i = 0; i < bookArray.length(); i++) {
                JSONObject bookObj = bookArray.optJSONObject(i);
                CollBookBean book = new CollBookBean();
                book.set_id(bookObj.optString("_id"));
                book.setAuthor(bookObj.optString("author"));
                book.setCover(bookObj.optString("cover"));
                book.setLastChapter(bookObj.optString("lastChapter"));
                book.setTitle(bookObj.optString("title"));
                collBooks.add(book);
            }
            handler.sendEmptyMessage(3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches each book's chapter list over HTTP and attaches it to that book. Replies can arrive
     * in any order, and each one writes only the book at its own captured index.
     */
    @Override
    public void deleteBooks(final List<CollBookBean> books) {
        //获取章节文件
        List<List<BookChapterBean>> bookChapters = new ArrayList<>(books.size());
        client = HttpClient.getInstance();
        for (int i = 0; i < books.size(); i++) {
            final int index = i;
            client.enqueue(ApiUrls.getChaptersUrl(books.get(i).get_id()),
                    new Callback() {
                        // A failed request leaves that book's chapters unchanged and reports
                        // nothing.
                        @Override
                        public void onFailure(Call call, IOException e) {

                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String res = response.body().string();
                            try {
                                JSONObject data = new JSONObject(res);
                                // A reply with ok false, or one that fails to parse, also leaves
                                // the book's chapters unchanged.
                                if (data.optBoolean("ok")) {
                                    JSONObject bookObj = data.optJSONObject("mixToc");
                                    JSONArray chapters = bookObj.optJSONArray("chapters");
                                    List<BookChapterBean> bookChapterList = new ArrayList<BookChapterBean>();
                                    for (int idx = 0; idx < chapters.length(); idx++) {
                                        JSONObject chapterObj = chapters.optJSONObject(idx);
                                        BookChapterBean bookChapter = new BookChapterBean();
                                        bookChapter.setBookId(bookObj.optString("book"));
                                        bookChapter.setLink(chapterObj.optString("link"));
                                        // Each chapter id is derived from its link through
                                        // IdUtils.
                                        bookChapter.setId(IdUtils.createId(bookChapter.getLink()));
                                        bookChapter.setUnreadble(chapterObj.optBoolean("unreadble"));
                                        bookChapter.setTitle(chapterObj.optString("title"));
                                        bookChapterList.add(bookChapter);
                                    }
                                    // The size check skips the write if the caller's list no
                                    // longer reaches this index when the reply arrives.
                                    if (books.size() > index)
                                        books.get(index).setBookChapters(bookChapterList);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });

        }
    }

    /**
     * Requests counts ad entries with the same tpl, code, format and bid, and gathers them into
     * adList. Each call starts a new round: it bumps adRound and clears adList under the lock.
     * Every callback ignores its result unless its round is still current, so replies to an
     * earlier call never mix into the new list.
     */
    @Override
    public void saveReadProgress(int counts, String tpl, int code, int format, String bid) {

        client = HttpClient.getInstance();
        final int round;
        synchronized (adList) {
            round = ++adRound;
            adList.clear();
        }
        // A counts of zero or less enqueues nothing and posts no code.
        for (int i = 0; i < counts; i++) {
            client.enqueue(ApiUrls.getAdUrl(tpl, code, format, bid),
                    new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            synchronized (adList) {
                                // Every failing request in the current round posts its own code 2,
                                // so several failures give several error calls.
                                if (round == adRound)
                                    handler.sendEmptyMessage(2);
                            }
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String res = response.body().string();
                            try {
                                JSONObject data = new JSONObject(res);
                                // A reply whose succ is not 1 adds nothing and posts nothing, so
                                // that round never reaches counts and code 1 is never sent.
                                if (data.optInt("succ") == 1) {
                                    ADInfoBean adInfoBean = new ADInfoBean();
                                    adInfoBean.setAdImgPath(data.optString("imgurl"));
                                    adInfoBean.setAdType(data.optInt("is_link"));
                                    adInfoBean.setDownloadUrl(data.optString("gotourl"));
                                    adInfoBean.setAdBrief(data.optString("wenzi"));
                                    adInfoBean.setShowReport(data.optString("count_url"));
                                    adInfoBean.setClickReport(data.optString("click_url"));
                                    adInfoBean.setDownloadStartReport(data.optString("sdown_url"));
                                    adInfoBean.setDownloadEndReport(data.optString("edown_url"));
                                    adInfoBean.setAppInstallReport(data.optString("finish_url"));
                                    synchronized (adList) {
                                        if (round == adRound) {
                                            adList.add(adInfoBean);
                                            // Code 1 fires once, when the last of the counts
                                            // entries arrives. Example: counts 3 with two good
                                            // replies and one failure posts code 2 and never code
                                            // 1.
                                            if (adList.size() == counts)
                                                handler.sendEmptyMessage(1);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                synchronized (adList) {
                                    if (round == adRound)
                                        handler.sendEmptyMessage(2);
                                }
                            }
                        }
                    });
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops codes already queued, but callbacks still in flight can post new ones later.
        handler.removeCallbacksAndMessages(null);
    }
}
