/*
 * Supplies a reader with chapter lists, chapter bodies for offline caching, and ads.
 * cancelDownload loads the chapter list either through BookRepository or by parsing a JSON chapter
 * list from the network, and saveChapterPages stores chapter bodies through CollBookManager,
 * either as a sequential Rx stream over BookRepository or as parallel OkHttp requests.
 * downloadChapters collects ads from repeated requests to one URL. The OkHttp callbacks in this
 * class make no view calls: they post codes 1 to 5 to the Handler, which runs them. subscription
 * is shared, so a new save run cancels the running stream, and onDestroy cancels it and drops
 * queued messages.
 */
package zsjh.wj.novel.presenter;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import io.reactivex.Single;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import zsjh.wj.novel.ApiUrls;
import zsjh.wj.novel.model.bean.ADInfoBean;
import zsjh.wj.novel.model.bean.BookChapterBean;
import zsjh.wj.novel.model.bean.ChapterInfoBean;
import zsjh.wj.novel.model.local.CollBookManager;
import zsjh.wj.novel.model.remote.BookRepository;
import zsjh.wj.novel.presenter.contract.ChapterCacheContract;
import zsjh.wj.novel.ui.base.BasePresenter;
import zsjh.wj.novel.utils.ChapterCacheUtils;
import zsjh.wj.novel.utils.ChapterListConverter;
import zsjh.wj.novel.utils.HttpClient;
import zsjh.wj.novel.utils.IdUtils;
import zsjh.wj.novel.utils.LogUtils;
import zsjh.wj.novel.widget.page.ChapterItem;

/**
 * 离线下载
 */
public class ReadPresenter2 extends BasePresenter<ChapterCacheContract.View2>
        implements ChapterCacheContract.Presenter{
    private static final String TAG = "ReadPresenter";

    private HttpClient httpClient;
    /**
     * Subscription of the current cachePages stream; set in onSubscribe and cancelled by the next
     * cachePages or fetchPages call and by onDestroy.
     */
    private Subscription subscription;
    /**
     * Last chapter list taken from a code 1 message; written only on the handler's thread.
     */
    private List<BookChapterBean> chapters = new ArrayList<>();
    /**
     * Written from concurrent OkHttp callbacks in downloadChapters, which add to it only while
     * holding its monitor.
     */
    private List<ADInfoBean> adList = new ArrayList<>();
    @Override
    public void cancelDownload(String bookId, int unReadable) {
        // 0 selects the repository path; any other value selects the direct network path.
        if(unReadable==0){
            loadChaptersFromDb(bookId);
        }else{
            loadChaptersFromNet(bookId);
        }
    }

    private void loadChaptersFromDb(String bookId){
        Disposable d = BookRepository.getInstance()
                .getBookChapters(bookId)
                .doOnSuccess(new Consumer<List<BookChapterBean>>() {
                    @Override
                    public void accept(List<BookChapterBean> bookChapterBeans) throws Exception {
                        for(BookChapterBean chaper:bookChapterBeans){
                            // The id is derived from the link by the same IdUtils.fromLink rule
                            // that the network path uses, so both paths give a chapter the same
                            // id.
                            chaper.setId(IdUtils.fromLink(chaper.getLink()));
                            // Each bean is stamped with the requested bookId before
                            // ChapterListConverter runs.
                            chaper.setBookId(bookId);
                        }
                    }
                })
                .compose(ChapterListConverter::convert)
                .subscribe((list)->{
                    ((ChapterCacheContract.View2)view).showChapters((List<BookChapterBean>) list);
                }, (e)->{
                    LogUtils.error(e);
                });
        addDisposable(d);
    }
    private void loadChaptersFromNet(String bookId){
        httpClient = HttpClient.getInstance();
        httpClient.get(ApiUrls.getChapterListUrl(bookId),new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String result = response.body().string();
                    // A fresh list is built, so a later response replaces the previous list instead of
                    // appending to it.
                    List<BookChapterBean> parsed = new ArrayList<>();
                        JSONObject object = new JSONObject(result);
                        Log.d("1111","换源书chapter：ID："+bookId+" "+result);
                        JSONArray array = object.optJSONArray("chapters");
                        // A missing or empty "chapters" array posts nothing, so the view keeps
                        // what it had.
                        if(array!=null && array.length()>0){
                            for(int i=0;i<array.length();i++){
                                JSONObject chapterObject = array.optJSONObject(i);
                                BookChapterBean BookChapter = new BookChapterBean();
                                BookChapter.setBookId(bookId);
                                BookChapter.setLink(chapterObject.optString("link"));
                                BookChapter.setTitle(chapterObject.optString("title"));
                                BookChapter.setUnreadble(chapterObject.optBoolean("unreadble"));
                                BookChapter.setId(IdUtils.fromLink(BookChapter.getLink()));
                                parsed.add(BookChapter);
                            }
                            // The parsed list travels as msg.obj; the handler assigns it to
                            // chapters on its own thread.
                            handler.obtainMessage(1, parsed).sendToTarget();
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
            }
        });
    }

    /**
     * 缓存章节内容
     * @param bookId 书ID
     * @param list  章节list
     */
    @Override
    public void saveChapterPages(String bookId, List<ChapterItem> list,int mode,String source) {
        // mode 0 uses the repository stream; any other value sends direct requests and needs
        // source to pick the content field.
        if(mode==0){
            cachePages(bookId,list);
        }else{
            fetchPages(bookId,source,list);
        }
    }

    /**
     * Queues one Single per chapter and concatenates them, so requests run one at a time in list
     * order on the io scheduler and results arrive on the main thread. Titles go into a deque in
     * the same order, and currentId is the title of the chapter whose result comes next. For
     * chapters [A, B, C], currentId starts as A, the first body is saved under A, then currentId
     * becomes B, and so on.
     */
    private void cachePages(String bookId, List<ChapterItem> list) {
        int pagesCount = list.size();
        // Stops an earlier run so that two streams don't save bodies at the same time.
        if (subscription != null) {
            subscription.cancel();
        }
        List tasks = new ArrayList<>(list.size());
        Deque<String> flags = new ArrayDeque<>(list.size());
        for (int i = 0; i < pagesCount; ++i) {
            ChapterItem page = list.get(i);
            tasks.add(BookRepository.getInstance().getChapterInfo(page.getLink()));
            flags.add(page.getTitle());
        }
        Single
                .concat(tasks)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    // Polled when the subscriber is constructed, before any result, so it starts
                    // at the first title.
                    String currentId = flags.poll();
                    @Override
                    public void onSubscribe(Subscription s) {
                        // Demand large enough for every chapter, so concat pulls them all without
                        // further requests.
                        s.request(Integer.MAX_VALUE);
                        // Kept so that a later call or onDestroy can stop the remaining chapters.
                        subscription = s;
                    }

                    @Override
                    public void onNext(Object o) {
                        ChapterInfoBean bean = (ChapterInfoBean) o;
                        CollBookManager.getInstance().saveChapterInfo(bookId,currentId,bean.getBody());
                        // Called after every saved chapter, not only the last.
                        view.hideLoading();
                        currentId = flags.poll();
                    }

                    @Override
                    public void onError(Throwable t) {
                        // concat stops at the first error. showCompleted is sent only when the
                        // failing chapter is the first, that is, when currentId still equals the
                        // first list title: with [A, B, C], a failure on A shows it and a failure
                        // on C does not.
                        if(list.get(0).getTitle().equals(currentId)){
                            view.showCompleted();
                        }
                        LogUtils.error(t);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Sends one OkHttp request per chapter not yet cached, all started in the loop without
     * waiting, so responses can arrive and be saved in any order. Each success posts 2
     * (hideLoading) and each failure posts 3 (showCompleted), so the view can receive many
     * messages for one call. Any running cachePages stream is cancelled first.
     */
    private void fetchPages(String bookId, String source, List<ChapterItem> list){
        int pagesCount = list.size();
        List tasks = new ArrayList<>(list.size());
        Deque<String> flags = new ArrayDeque<>(list.size());
        if (subscription != null) {
            subscription.cancel();
        }
        for (int i = 0; i < pagesCount; ++i) {
            ChapterItem page = list.get(i);
            // Cached chapters are skipped: they get no request and no message.
            if(!ChapterCacheUtils.isChapterCached(bookId,page.getTitle())){
                httpClient = HttpClient.getInstance();
                Log.d("1111","阅读器："+ApiUrls.getChapterContentUrl(page.getLink()));
                httpClient.get(ApiUrls.getChapterContentUrl(page.getLink()),new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(3);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            String result = response.body().string();
                            JSONObject object = new JSONObject(result);
                            Log.d("1111","阅读器content："+result);
                            if(object.optBoolean("ok")){
                                JSONObject chapter = object.optJSONObject("chapter");
                                ChapterInfoBean bean =new ChapterInfoBean();
                                bean.setTitle(chapter.optString("title"));
                                // Only this source value takes the text from "cpContent", stores
                                // it in both body and cpContent, and sets source 1; any other
                                // value takes "body".
                                if(source.equals("优质书源")){
                                    bean.setSource(1);
                                    bean.setBody(chapter.optString("cpContent"));
                                    bean.setCpContent(chapter.optString("cpContent"));
                                }else{
                                    bean.setBody(chapter.optString("body"));
                                }
                                // Keyed by the title from the response, not the title in the list.
                                CollBookManager.getInstance().saveChapterInfo(bookId,bean.getTitle(),bean.getBody());
                                handler.sendEmptyMessage(2);
                            }else {
                                handler.sendEmptyMessage(3);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(3);
                        }
                    }
                });
                flags.add(page.getTitle());
            }
        }
    }

    /**
     * Runs every view call that this presenter posts on the looper of the thread that created it:
     * 1 shows the chapter list, 2 hides loading, 3 shows completed, 4 shows the ads and 5 shows an
     * error.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(view!=null){
                if(msg.what==1){
                    chapters = (List<BookChapterBean>) msg.obj;
                    view.showDownloadedChapters(chapters);
                }
                if(msg.what==2){
                    view.hideLoading();
                }
                if(msg.what==3){
                    view.showCompleted();
                }
                if(msg.what==4){
                    view.showAds(adList);
                }
                if(msg.what==5){
                    view.showError();
                }
            }
        }
    };

    @Override
    public void downloadChapters(int ad,int ad_ad, String bookId,int start,int end,String source){
        httpClient = HttpClient.getInstance();
        // Emptied first so that ads from an earlier call don't count toward this call's total.
        adList.clear();
        String url ="";
        if(ad_ad==1){
            url = ApiUrls.getAltAdUrl(bookId,start,end,source);
        }else{
            url = ApiUrls.getAdUrl(bookId,start,end,source);
        }
        for(int i=0;i<ad;i++){
            httpClient.get(url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    handler.sendEmptyMessage(5);
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();
                    JSONObject object = null;
                    try {
                        object = new JSONObject(result);
                        Log.d("1111","阅读洛米："+object.toString());
                        if(object.optInt("succ")==1){
                            ADInfoBean AD = new ADInfoBean();
                            AD.setAdImgPath(object.optString("imgurl"));
                            AD.setAdType(object.optInt("is_link"));
                            AD.setDownloadUrl(object.optString("gotourl"));
                            AD.setAdBrief(object.optString("wenzi"));
                            AD.setShowReport(object.optString("count_url"));
                            AD.setClickReport(object.optString("click_url"));
                            AD.setDownloadStartReport(object.optString("sdown_url"));
                            AD.setDownloadEndReport(object.optString("edown_url"));
                            AD.setAppInstallReport(object.optString("finish_url"));
                            // The add and the size check form one step under the lock, so of the
                            // concurrent callbacks just one sees the size reach ad and posts 4.
                            synchronized (adList) {
                                adList.add(AD);
                                if(adList.size()==ad){
                                    // The handler passes adList itself to showAds.
                                    handler.sendEmptyMessage(4);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the cachePages stream so that no further bodies are saved.
        if (subscription != null) {
            subscription.cancel();
        }
        // Drops queued messages so that no result reaches the view after destroy.
        handler.removeCallbacksAndMessages(null);
    }
}
