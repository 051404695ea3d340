/*
 * Loads everything a book detail screen needs through four independent HTTP requests and reports
 * each result to the attached view. loadBookDetail fires the chapter, detail, review and
 * recommended-list requests at once. Each OkHttp callback parses its JSON into beans, stores them
 * in a field and posts a numeric message to the handler, which calls the matching view method on
 * the handler's thread. The fields bookId and chapters are shared: the loaders read bookId, and
 * addToShelf and removeFromShelf attach whatever chapter list the chapter request last stored.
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
import zsjh.wj.novel.ReportManager;
import zsjh.wj.novel.model.bean.BookChapterBean;
import zsjh.wj.novel.model.bean.BookDetailBean;
import zsjh.wj.novel.model.bean.BookListBean;
import zsjh.wj.novel.model.bean.CollBookBean;
import zsjh.wj.novel.model.bean.DetialCommentBean;
import zsjh.wj.novel.model.bean.DownloadTaskBean;
import zsjh.wj.novel.model.local.CollBookManager;
import zsjh.wj.novel.presenter.contract.BookDetailContract;
import zsjh.wj.novel.ui.base.BasePresenter;
import zsjh.wj.novel.utils.HttpClient;
import zsjh.wj.novel.utils.IdUtils;
import zsjh.wj.novel.utils.StringUtils;

public class BookDetailPresenter extends BasePresenter<BookDetailContract.View2>  implements BookDetailContract.Presenter {

    /**
     * Set by loadBookDetail and loadRecommendList before any request starts. loadBookInfo,
     * loadComments and loadBookLists read it when they build their URLs.
     */
    private String bookId;
    private BookDetailBean bookDetail ;
    /**
     * Starts as an empty list and is replaced as a whole by loadChapters, never changed in place.
     * It is volatile so the shelf methods see the new list written from the network callback
     * thread.
     */
    private volatile List<BookChapterBean> chapters = new ArrayList<>();
    private List<DetialCommentBean> comments = new ArrayList<>();
    private List<BookListBean> bookLists = new ArrayList<>();
    private HttpClient httpHelper;

    /**
     * Built with the no-argument constructor, so it delivers on the Looper of the thread that
     * creates the presenter. Codes: 1 is the detail, 2 the reviews, 3 the recommended lists, 4 and
     * 6 the failure paths of the chapter and detail requests, and 5 is sent after chapters parse.
     * Each code is checked separately, and only while a view is attached.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (view!=null){
                if (msg.what==1){
                    view.showBookDetail(bookDetail);
                }
                if (msg.what==2){
                    view.showComments(comments);
                }
                if(msg.what==3){
                    view.showRecommendList(bookLists);
                }
                if(msg.what==4){
                    view.showError();
                }
                if(msg.what==5){
                    view.showNetworkError();
                }
                if(msg.what==6){
                    view.showLoadFailed();
                }
            }
        }
    };


    @Override
    public void loadBookDetail(String bookId) {
        // Stored first because three of the four loaders read the field instead of taking an
        // argument. The requests run at the same time, so their messages can reach the view in any
        // order.
        this.bookId = bookId;
        loadChapters(bookId);
        loadBookInfo();
        loadComments();
        loadBookLists();
    }

    @Override
    public void addToShelf(CollBookBean collBookBean) {
        // Attaches the chapter list as it stands at this moment. If the chapter request has not
        // finished, the book is saved with the initial empty list. The view is called directly
        // without a null check, so this must run while a view is attached.
        collBookBean.setUpdate(false);
        //加入的有章节的目录
        collBookBean.setBookChapters(chapters);
        //设置阅读时间
        collBookBean.setLastRead(StringUtils.formatDate(
                    System.currentTimeMillis(),"yyyy-MM-dd'T'HH:mm:ss"));
        //直接更新
        CollBookManager.getInstance().saveCollBook(collBookBean);
        view.showAddSuccess();
    }

    @Override
    public void removeFromShelf(CollBookBean collBookBean) {
        //下载任务使用带章节的目录
        collBookBean.setBookChapters(chapters);
        // Builds a download task from the book: the name comes from the title, the id from _id,
        // and the chapter list is the one just attached. lastChapter is set to the list's size, so
        // an empty list gives 0 and 120 chapters give 120.
        DownloadTaskBean task = new DownloadTaskBean();
        task.setTaskName(collBookBean.getTitle());
        task.setBookId(collBookBean.get_id());
        task.setBookChapters(collBookBean.getBookChapters());
        task.setLastChapter(collBookBean.getBookChapters().size());
        ReportManager.getInstance().addTask(task);
    }


    @Override
    public void loadRecommendList(String bookId) {
        // Replaces bookId and refreshes only the recommended lists; the detail, chapters and
        // reviews keep their earlier content.
        this.bookId = bookId;
        loadBookLists();
    }

    private void loadChapters(String bookId) {
        httpHelper = HttpClient.getInstance();
        // Chapters come from the mixToc object. Each chapter takes its book id from mixToc's book
        // field and an id that IdUtils.generateId derives from the chapter's own link.
        httpHelper.request(ApiUrls.bookChaptersUrl(bookId), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure posts code 4, the same code as a response whose ok flag is
                // false.
                handler.sendEmptyMessage(4);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String result = response.body().string();
                    JSONObject object = new JSONObject(result);
                    if (object.optBoolean("ok")){
                        // Filled as a local list and published by one assignment, so a reader of
                        // chapters never sees a half-built list.
                        List<BookChapterBean> list = new ArrayList<>();
                        JSONObject mixToc = object.optJSONObject("mixToc");
                        JSONArray jsonArray = mixToc.optJSONArray("chapters");
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject chapterobj = jsonArray.optJSONObject(i);
                            BookChapterBean chapter = new BookChapterBean();
                            chapter.setBookId(mixToc.optString("book"));
                            chapter.setLink(chapterobj.optString("link"));
                            chapter.setId(IdUtils.generateId(chapter.getLink()));
                            chapter.setUnreadble(chapterobj.optBoolean("unreadble"));
                            chapter.setTitle(chapterobj.optString("title"));
                            list.add(chapter);

                        }
                        chapters = list;
                        handler.sendEmptyMessage(5);
                    }
                    else
                        handler.sendEmptyMessage(4);
                }catch (JSONException e){
                    // A JSON parse error only prints the stack trace; no message is posted, so the
                    // view is not told.
                    e.printStackTrace();
                }

            }

        });
    }
    private void loadBookInfo() {
        httpHelper = HttpClient.getInstance();
        httpHelper.request(ApiUrls.bookDetailUrl(bookId), new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(6);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String result = response.body().string();
                    Log.d("1111","detial书籍："+result);
                    JSONObject object = new JSONObject(result);
                    //_id 为空或为"0"时视为没有这本书
                    boolean bookFound = (object.optString("_id")!=null&&!(("0").equals(object.optString("_id"))))&&(!("").equals(object.optString("_id")));
                    // For example, {"_id":"0"} or a body with no _id at all posts code 6, the same
                    // code as a network failure.
                    if (bookFound){

                        BookDetailBean bookDetailBean = new BookDetailBean();
                        bookDetailBean.set_id(object.optString("_id"));
                        bookDetailBean.setTitle(object.optString("title"));
                        bookDetailBean.setAuthor(object.optString("author"));
                        bookDetailBean.setLongIntro(object.optString("longIntro"));
                        bookDetailBean.setCover(object.optString("cover"));
                        bookDetailBean.setMajorCate(object.optString("majorCate"));
                        bookDetailBean.setMinorCate(object.optString("minorCate"));
                        bookDetailBean.setAllowMonthly(object.optBoolean("allowMonthly"));
                        bookDetailBean.setAllowVoucher(object.optBoolean("allowVoucher"));
                        bookDetailBean.setAllowBeanVoucher(object.optBoolean("allowBeanVoucher"));
                        bookDetailBean.setHasCp(object.optBoolean("hasCp"));
                        bookDetailBean.setLastChapter(object.optString("lastChapter"));
                        bookDetailBean.setChaptersCount(object.optInt("chaptersCount"));
                        bookDetailBean.setWordCount(object.optInt("wordCount"));
                        bookDetailBean.setUpdated(object.optString("updated"));
                        bookDetailBean.setLatelyFollower((object.optInt("latelyFollower")));
                        bookDetailBean.setForbidForFreeApp(object.optBoolean("isForbidForFreeApp"));
                        bookDetailBean.setRetentionRatio(object.optString("retentionRatio"));
                        int serial = object.optInt("serializeWordCount");
                        // Stores the absolute value: -3000 becomes 3000, 3000 stays 3000, and 0
                        // stays 0.
                        bookDetailBean.setSerializeWordCount(serial>0?serial:-serial);
                        JSONArray tagobj = object.optJSONArray("tags");
                        List<String> tags = new ArrayList<>();
                        for(int i=0;i<tagobj.length();i++)
                            tags.add(tagobj.optString(i));
                        // Tags are set only when the array has entries, so an empty array leaves
                        // the bean's tags at their default.
                        if (tags.size()>0)
                            bookDetailBean.setTags(tags);
                        // Without a rating object the bean gets fixed fallbacks, score 5 and count
                        // 10, as strings.
                        JSONObject ratingobj = object.optJSONObject("rating");
                        if (ratingobj!=null){
                            bookDetailBean.setSocre(ratingobj.optString("score"));
                            bookDetailBean.setScoreCount(ratingobj.optString("count"));
                        }
                        else{
                            bookDetailBean.setSocre("5");
                            bookDetailBean.setScoreCount("10");
                        }

                        // Assigned before code 1 is posted so the handler reads the finished bean.
                        bookDetail = bookDetailBean;
                        handler.sendEmptyMessage(1);
                    }else {
                        handler.sendEmptyMessage(6);
                    }
                }catch (JSONException e){
                    // As in loadChapters, a parse error posts no message.
                    e.printStackTrace();
                }

            }

        });
    }
    private void loadComments() {
        httpHelper = HttpClient.getInstance();
        // A network failure here is ignored, so the view receives neither comments nor an error.
        httpHelper.request(ApiUrls.bookReviewsUrl(bookId), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String result = response.body().string();
                    JSONObject object = new JSONObject(result);
                    if (object.optBoolean("ok")){
                        // getJSONArray, unlike optJSONArray, throws when reviews is missing. The
                        // catch below then only prints the error, and nothing is posted.
                        JSONArray jsonArray = object.getJSONArray("reviews");
                        List<DetialCommentBean> list = new ArrayList<>();
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject commentobj = jsonArray.optJSONObject(i);

                            DetialCommentBean comment = new DetialCommentBean();
                            // The review's own _id goes into the field set by setBoookId. User id,
                            // avatar and nickname come from the nested author object.
                            comment.setBoookId(commentobj.optString("_id"));
                            comment.setRating(commentobj.optString("rating"));
                            comment.setContent(commentobj.optString("content"));
                            comment.setTitle(commentobj.optString("title"));
                            JSONObject authorobj = commentobj.optJSONObject("author");
                            comment.setUserID(authorobj.optString("_id"));
                            comment.setUserCover(authorobj.optString("avatar"));
                            comment.setNickname(authorobj.optString("nickname"));

                            list.add(comment);

                        }
                        // Replaced as a whole before code 2 is posted, in the same way as
                        // chapters.
                        comments = list;
                        handler.sendEmptyMessage(2);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }

            }

        });
    }
    private void loadBookLists() {
        httpHelper = HttpClient.getInstance();
        // A failure of this request is ignored, so the view is not notified and keeps whatever it
        // showed before.
        httpHelper.request(ApiUrls.recommendBookListUrl(bookId,8), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String result = response.body().string();
                    JSONObject object = new JSONObject(result);
                    if (object.optBoolean("ok")){
                        JSONArray jsonArray = object.optJSONArray("books");
                        List<BookListBean> list = new ArrayList<>();
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject bookobj = jsonArray.optJSONObject(i);
                            BookListBean bean = new BookListBean();
                            bean.set_id(bookobj.optString("_id"));
                            bean.setAuthor(bookobj.optString("author"));
                            bean.setTitle(bookobj.optString("title"));
                            bean.setCover(bookobj.optString("cover"));
                            bean.setBookCount(bookobj.optInt("bookCount"));
                            list.add(bean);

                        }
                        // Published by one assignment after the loop, then code 3 hands the new
                        // list to the view.
                        bookLists = list;
                        handler.sendEmptyMessage(3);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }

            }

        });
    }

    @Override
    public void detachView() {
        super.detachView();

        // Drops every message that is already queued, so none is delivered after detach.
        handler.removeCallbacksAndMessages(null);
    }
}
