/*
 * Turns JSON replies from the reader API into beans. Each call is wrapped in Single.fromCallable,
 * so the request runs on the subscriber's scheduler and failures arrive at onError. getJson does
 * the blocking request and status check for all of them; each public method then copies fields
 * with the opt getters, so missing keys become defaults such as an empty string, 0 or false rather
 * than errors. getChapter only adapts getChapterInfo to a Flowable.
 */
package zsjh.wj.novel.model.remote;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Flowable;
import io.reactivex.Single;
import okhttp3.Request;
import okhttp3.Response;
import zsjh.wj.novel.ApiUrls;
import zsjh.wj.novel.model.bean.BookChapterBean;
import zsjh.wj.novel.model.bean.BookDetailBean;
import zsjh.wj.novel.model.bean.ChapterInfoBean;
import zsjh.wj.novel.utils.HttpClient;

/**
 * The reader API as Rx sources: book details, the table of contents and chapter texts. Each source
 * makes its request when subscribed.
 */
public class BookRepository {
    /**
     * Stateless; the singleton only avoids building more instances.
     */
    private static BookRepository instance;

    private BookRepository() {
    }

    public static synchronized BookRepository getInstance() {
        if (instance == null) {
            instance = new BookRepository();
        }
        return instance;
    }

    /**
     * A blocking GET through the shared OkHttp client that returns the whole body parsed as one
     * JSON object.
     */
    private static JSONObject getJson(String url) throws Exception {
        Request request = new Request.Builder().url(url).build();
        // try-with-resources closes the response, and its body with it, on every path, the throw
        // below included.
        try (Response response = HttpClient.getInstance().getClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                // Any non-2xx status becomes an IOException that carries the code and the
                // requested URL.
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            // A body that is not a JSON object throws JSONException, which also ends the Single
            // with an error.
            return new JSONObject(response.body().string());
        }
    }

    public Single<BookDetailBean> getBookDetail(final String bookId) {
        return Single.fromCallable(new Callable<BookDetailBean>() {
            @Override
            public BookDetailBean call() throws Exception {
                JSONObject o = getJson(ApiUrls.bookDetailUrl(bookId));
                BookDetailBean bean = new BookDetailBean();
                // optString gives an empty string for a missing key, so these fields are never
                // null.
                bean.set_id(o.optString("_id"));
                bean.setTitle(o.optString("title"));
                bean.setAuthor(o.optString("author"));
                bean.setLongIntro(o.optString("longIntro"));
                bean.setCover(o.optString("cover"));
                bean.setMajorCate(o.optString("majorCate"));
                bean.setMinorCate(o.optString("minorCate"));
                bean.setAllowMonthly(o.optBoolean("allowMonthly"));
                bean.setAllowVoucher(o.optBoolean("allowVoucher"));
                bean.setAllowBeanVoucher(o.optBoolean("allowBeanVoucher"));
                bean.setHasCp(o.optBoolean("hasCp"));
                bean.setLastChapter(o.optString("lastChapter"));
                // Missing numbers become 0 and missing flags become false.
                bean.setChaptersCount(o.optInt("chaptersCount"));
                bean.setWordCount(o.optInt("wordCount"));
                bean.setSerializeWordCount(o.optInt("serializeWordCount"));
                bean.setUpdated(o.optString("updated"));
                bean.setLatelyFollower(o.optInt("latelyFollower"));
                bean.setForbidForFreeApp(o.optBoolean("isForbidForFreeApp"));
                bean.setRetentionRatio(o.optString("retentionRatio"));
                // score and count are read only when a rating object exists; otherwise those
                // fields keep the bean's defaults.
                JSONObject rating = o.optJSONObject("rating");
                if (rating != null) {
                    bean.setSocre(rating.optString("score"));
                    bean.setScoreCount(rating.optString("count"));
                }
                List<String> tags = new ArrayList<>();
                JSONArray tagArray = o.optJSONArray("tags");
                // The null check sits in the loop condition, so a missing tags array gives an
                // empty list rather than null.
                for (int i = 0; tagArray != null && i < tagArray.length(); i++) {
                    tags.add(tagArray.optString(i));
                }
                bean.setTags(tags);
                return bean;
            }
        });
    }

    /** The table of contents of a book (mixToc chapters), each chapter stamped with bookId. */
    public Single<List<BookChapterBean>> getBookChapters(final String bookId) {
        return Single.fromCallable(new Callable<List<BookChapterBean>>() {
            @Override
            public List<BookChapterBean> call() throws Exception {
                JSONObject o = getJson(ApiUrls.bookChaptersUrl(bookId));
                List<BookChapterBean> list = new ArrayList<>();
                JSONObject toc = o.optJSONObject("mixToc");
                // Chapters come from mixToc when it is present and from a top-level chapters array
                // otherwise; a mixToc without chapters gives an empty list and does not fall back.
                JSONArray chapters = toc == null ? o.optJSONArray("chapters") : toc.optJSONArray("chapters");
                for (int i = 0; chapters != null && i < chapters.length(); i++) {
                    // getJSONObject throws if an element is not an object, which fails the whole
                    // list.
                    JSONObject c = chapters.getJSONObject(i);
                    BookChapterBean chapter = new BookChapterBean();
                    // CollBookManager.saveBookChapters files each row under this bookId; no
                    // chapter id is read from the reply.
                    chapter.setBookId(bookId);
                    chapter.setLink(c.optString("link"));
                    chapter.setTitle(c.optString("title"));
                    chapter.setUnreadble(c.optBoolean("unreadble"));
                    list.add(chapter);
                }
                return list;
            }
        });
    }

    public Single<ChapterInfoBean> getChapterInfo(final String link) {
        return Single.fromCallable(new Callable<ChapterInfoBean>() {
            @Override
            public ChapterInfoBean call() throws Exception {
                JSONObject o = getJson(ApiUrls.getChapterContentUrl(link));
                // A reply whose ok is missing or false becomes an IOException naming the link.
                if (!o.optBoolean("ok")) {
                    throw new IOException("chapter not available: " + link);
                }
                // Unlike the opt calls, getJSONObject throws when chapter is absent.
                JSONObject c = o.getJSONObject("chapter");
                ChapterInfoBean bean = new ChapterInfoBean();
                bean.setTitle(c.optString("title"));
                bean.setBody(c.optString("body"));
                bean.setCpContent(c.optString("cpContent"));
                return bean;
            }
        });
    }

    public Flowable<ChapterInfoBean> getChapter(String link) {
        // Emits the single chapter and completes, or passes on the same error, as a Flowable.
        return getChapterInfo(link).toFlowable();
    }
}
