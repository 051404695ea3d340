/*
 * Serves the reader screen: loads a book's chapter list and downloads chapter texts into the local
 * chapter store. loadChapters refills the shared chapters field on the HTTP callback and posts
 * message 1 for showChapters. cacheChapters sends one request per chapter not yet cached, and each
 * reply saves its text through CollBookManager and posts 2 or 3, which the handler maps to
 * showLoading and hideLoading. A second, stream-based path runs the chapter requests one after
 * another through BookRepository and keeps its Subscription so detach can cancel it.
 */
package zsjh.wj.novel.presenter;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import zsjh.wj.novel.ApiUrls;
import zsjh.wj.novel.model.local.CollBookManager;
import zsjh.wj.novel.model.bean.BookChapterBean;
import zsjh.wj.novel.model.bean.ChapterInfoBean;
import zsjh.wj.novel.model.remote.BookRepository;
import zsjh.wj.novel.presenter.contract.ReadContract;
import zsjh.wj.novel.ui.base.BasePresenter;
import zsjh.wj.novel.utils.ChapterCacheUtils;
import zsjh.wj.novel.utils.HttpClient;
import zsjh.wj.novel.utils.IdUtils;
import zsjh.wj.novel.utils.LogUtils;
import zsjh.wj.novel.widget.page.ChapterItem;

public class ReadPresenter extends BasePresenter<ReadContract.View2> implements ReadContract.Presenter {

    private static final String TAG = "ReadPresenter";
    /**
     * Set in onSubscribe of the stream path; each new download call and detach cancel the stream
     * held here.
     */
    private Subscription subscription;
    private HttpClient client;
    private List<BookChapterBean> chapters = new ArrayList<BookChapterBean>();
    /**
     * Bound to the Looper of the thread that builds the presenter; code 1 shows the chapter list,
     * 2 shows loading, 3 hides it, and messages are skipped while view is null.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (view != null) {
                if (msg.what == 1) {
                    view.showChapters(chapters);
                }
                if (msg.what == 2) {
                    view.showLoading();
                }
                if (msg.what == 3) {
                    view.hideLoading();
                }
            }
        }
    };

    @Override
    public void loadChapters(final String bookId) {
        client = HttpClient.getInstance();
        // The reply is not checked for "ok": a missing "chapters" array gives an empty list and
        // message 1 is still posted. Every chapter gets the bookId argument as its book id and an
        // id computed from its link.
        client.enqueue(ApiUrls.getBookChaptersUrl(bookId), new okhttp3.Callback() {
            // A network failure here posts message 3, so the view's loading state ends.
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String result = response.body().string();
                    // The list is cleared before parsing, so a reply that fails to parse leaves it
                    // empty and posts 3 instead of 1.
                    chapters.clear();
                    JSONObject results = new JSONObject(result);
                    Log.d("1111", "换源书chapter：ID：" + bookId + " " + result);
                    JSONArray chapterArray = results.optJSONArray("chapters");
                    for (int i = 0; chapterArray != null && i < chapterArray.length(); i++) {
                        JSONObject chaterSon = chapterArray.optJSONObject(i);
                        BookChapterBean chapterBean = new BookChapterBean();
                        chapterBean.setBookId(bookId);
                        chapterBean.setLink(chaterSon.optString("link"));
                        chapterBean.setTitle(chaterSon.optString("title"));
                        chapterBean.setUnreadble(chaterSon.optBoolean("unreadble"));
                        chapterBean.setId(IdUtils.generateId(chapterBean.getLink()));
                        chapters.add(chapterBean);
                    }
                    handler.sendEmptyMessage(1);
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(3);
                }
            }
        });
    }

    /**
     * Requests go out together through HttpClient and can finish in any order; no request is made
     * for a chapter already cached under bookId and the item's title, and an empty list makes no
     * request at all.
     */
    private void fetchChapterContents(final String bookId, final String sourceInfo, List<ChapterItem> items) {
        int size = items.size();
        List<BookChapterBean> beans = new ArrayList<>(size);
        final Queue<String> ids = new ArrayDeque<>(items.size());
        if (subscription != null) {
            subscription.cancel();
        }
        for (int i = 0; i < size; ++i) {
            ChapterItem chapter = items.get(i);
            if (!ChapterCacheUtils.isCached(bookId, chapter.getTitle())) {

                client = HttpClient.getInstance();

                Log.d("1111", "阅读器：" + ApiUrls.getChapterContentUrl(chapter.getLink()));
                client.enqueue(ApiUrls.getChapterContentUrl(chapter.getLink()), new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(3);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            String result = response.body().string();
                            JSONObject results = new JSONObject(result);
                            Log.d("1111", "阅读器content：" + result);
                            if (results.optBoolean("ok")) {
                                Log.d("1111", "阅读器content：" + result);
                                JSONObject chapter = results.optJSONObject("chapter");
                                ChapterInfoBean chapterBean = new ChapterInfoBean();
                                chapterBean.setTitle(chapter.optString("title"));
                                // The source label decides where the text lives: for the fixed
                                // label the body is taken from "cpContent" and source is set to 1,
                                // otherwise it comes from "body".
                                if (sourceInfo.equals("优质书源")) {
                                    chapterBean.setSource(1);
                                    chapterBean.setBody(chapter.optString("cpContent"));
                                    chapterBean.setCpContent(chapter.optString("cpContent"));
                                } else {
                                    chapterBean.setBody(chapter.optString("body"));
                                }

                                // The save is keyed by the title from the reply, while the skip
                                // check above uses the item's title, so a chapter is skipped on a
                                // later call only when both titles match.
                                CollBookManager.getInstance().saveChapterContent(bookId, chapterBean.getTitle(), chapterBean.getBody());
                                // Every chapter saved posts message 2. "ok" false or a network
                                // failure or a JSONException posts 3.
                                handler.sendEmptyMessage(2);
                            }else{
                                handler.sendEmptyMessage(3);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(3);
                        }
                    }
                });

                ids.add(chapter.getId());
            }
        }

    }

    @Override
    public void cacheChapters(String bookId, String sourceInfo, List<ChapterItem> items) {
        fetchChapterContents(bookId, sourceInfo, items);
    }

    /**
     * Builds one Flowable per item and concatenates them, so requests run one at a time in item
     * order and each result pairs with the next title polled from ids. Work runs on the io
     * scheduler and callbacks on the Android main thread, so the view is called there.
     */
    private void cacheChapters2(String bookId, String sourceInfo, List<ChapterItem> items) {
        int size = items.size();
        if (subscription != null) {
            subscription.cancel();
        }
        List<Flowable<ChapterInfoBean>> observables = new ArrayList<>(items.size());
        final Queue<String> ids = new ArrayDeque<>(items.size());

        for (int i = 0; i < size; i++) {
            ChapterItem bean = items.get(i);
            Flowable<ChapterInfoBean> flowable = BookRepository.getInstance().getChapter(bean.getLink());
            observables.add(flowable);
            ids.add(bean.getTitle());
        }
        Flowable.concat(observables)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ChapterInfoBean>() {

                    // currentId holds the title (the cache key) of the chapter whose result is expected next. It is
                    // advanced after every save.
                    private String currentId = ids.poll();

                    @Override
                    public void onSubscribe(Subscription s) {
                        // Requesting Integer.MAX_VALUE lets concat pull every chapter without
                        // further request calls; the Subscription is kept so a later call or
                        // detach can cancel it.
                        s.request(Integer.MAX_VALUE);
                        ReadPresenter.this.subscription = s;
                    }

                    @Override
                    public void onNext(ChapterInfoBean infoBean) {
                        saveChapter(infoBean);
                    }

                    public void saveChapter(ChapterInfoBean infoBean) {
                        if (sourceInfo.equals("优质书源")) {
                            CollBookManager.getInstance()
                                    .saveChapterContent(bookId, currentId, infoBean.getCpContent());
                            Log.d("1111", "优质书源 " + sourceInfo + " " + infoBean.getCpContent());
                        } else {
                            CollBookManager.getInstance()
                                    .saveChapterContent(bookId, currentId, infoBean.getBody());
                            Log.d("1111", "其他书源 " + sourceInfo + " " + infoBean.getBody());
                        }
                        Log.d("1111", "优质书源 " + sourceInfo + " " + infoBean.getCpContent());
                        Log.d("1111", "其他书源 " + sourceInfo + " " + infoBean.getBody());
                        view.showLoading();
                        currentId = ids.poll();
                    }

                    @Override
                    public void onError(Throwable t) {
                        // currentId still equals the first item's title only if the error came
                        // before any save, so loading is hidden only then; for items A and B, an
                        // error on A hides it and an error on B does not.
                        if (items.get(0).getTitle().equals(currentId)) {
                            view.hideLoading();
                        }
                        LogUtils.logError(t);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public void detach() {
        super.detach();
        if (subscription != null) {
            subscription.cancel();
        }
        // Cancelling stops the stream path, and removing queued messages keeps codes already
        // posted from reaching the view after detach.
        handler.removeCallbacksAndMessages(null);
    }
}
