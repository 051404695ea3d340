/*
 * Builds the reader API's request URLs by prefixing each endpoint path with "/zs" and passing it
 * to ServerHost.url. String arguments are URL-encoded through enc, and numeric arguments are
 * inserted as plain decimal text. The class holds no state, and several public methods delegate to
 * the same builder. A null string argument becomes an empty value, not the text "null".
 */
package zsjh.wj.novel;

import com.pelverix.net.ServerHost;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URLs of the reader's API. Every URL goes through the one host setting, ServerHost. Several
 * names stand for the same endpoint (the callers come from different versions).
 */
public class ApiUrls {

    /**
     * Every path gets the "/zs" prefix; for example "/book/abc" becomes
     * ServerHost.url("/zs/book/abc").
     */
    private static String url(String path) {
        return ServerHost.url("/zs" + path);
    }

    /**
     * A null value gives "", so a parameter such as "&tag=" stays in the URL with an empty value.
     * UTF-8 encoding turns a space into "+" and each CJK character into %XX bytes.
     */
    private static String enc(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public static String bookDetailUrl(String bookId) {
        // The id is encoded as one path segment, so a "/" inside it becomes %2F.
        return url("/book/" + enc(bookId));
    }

    /** Table of contents, {ok, mixToc{book, chapters}}. */
    public static String bookChaptersUrl(String bookId) {
        return url("/mix-atoc/" + enc(bookId));
    }

    /**
     * Alias of bookChaptersUrl. It returns the mixToc-wrapped form, not the flat /atoc form of
     * getChapterListUrl.
     */
    public static String getBookTocUrl(String bookId) {
        return bookChaptersUrl(bookId);
    }

    public static String getChaptersUrl(String bookId) {
        return bookChaptersUrl(bookId);
    }

    /** Table of contents, flat {chapters}. */
    public static String getChapterListUrl(String bookId) {
        return url("/atoc/" + enc(bookId));
    }

    public static String getBookChaptersUrl(String bookId) {
        return getChapterListUrl(bookId);
    }

    public static String getChapterContentUrl(String link) {
        return url("/chapter/" + enc(link));
    }

    public static String getSearchUrl(String query) {
        return url("/book/fuzzy-search?query=" + enc(query));
    }

    public static String getHotWordsUrl() {
        return url("/book/hot-word");
    }

    /** Books of one author. */
    public static String bookCommentListUrl(String author) {
        // Uses the accurate-search endpoint filtered by author.
        return url("/book/accurate-search?author=" + enc(author));
    }

    public static String bookReviewsUrl(String bookId) {
        return url("/post/review/best-by-book?book=" + enc(bookId));
    }

    public static String recommendBookListUrl(String bookId, int limit) {
        // The limit is appended as a raw integer, without encoding.
        return url("/book-list/" + enc(bookId) + "/recommend?limit=" + limit);
    }

    public static String getBookListDetailUrl(String bookListId) {
        return url("/book-list/" + enc(bookListId));
    }

    public static String likeTagsUrl() {
        return url("/book-list/tagType");
    }

    public static String bookListsUrl(String duration, String sort, int start, String tag, String gender) {
        // All four string parameters are always present; a null one is sent empty, and start is
        // plain decimal.
        return url("/book-list?duration=" + enc(duration) + "&sort=" + enc(sort) + "&start=" + start
                + "&tag=" + enc(tag) + "&gender=" + enc(gender));
    }

    public static String getBookSortUrl() {
        return url("/cats/lv2/statistics");
    }

    public static String getSubCategoryUrl() {
        return url("/cats/lv2");
    }

    public static String getSortsUrl() {
        // Alias of getSubCategoryUrl, the /cats/lv2 path.
        return getSubCategoryUrl();
    }

    public static String getBooksBySublistUrl(String gender, String major, String minor, String type, int start, int limit) {
        return url("/book/by-categories?gender=" + enc(gender) + "&major=" + enc(major) + "&minor=" + enc(minor)
                + "&type=" + enc(type) + "&start=" + start + "&limit=" + limit);
    }

    public static String bookSourcesUrl(String bookId) {
        // Same /atoc path as getChapterListUrl, but the id goes in the query with view=summary
        // instead of in the path.
        return url("/atoc?view=summary&book=" + enc(bookId));
    }

    public static String getRankingUrl(String rankingId) {
        return url("/ranking/" + enc(rankingId));
    }

    public static String getRecommendUrl(String tags, String sex) {
        return url("/book/recommend?tags=" + enc(tags) + "&sex=" + enc(sex));
    }

    /** A self-served ad: slot name, width, height and channel. */
    public static String getAdUrl(String pkg, int width, int height, String channel) {
        // Width and height are raw integers, and the fixed slot value is the only difference from
        // getAltAdUrl.
        return url("/ad?pkg=" + enc(pkg) + "&slot=main&w=" + width + "&h=" + height + "&ch=" + enc(channel));
    }

    /** The same ad request for the second (centre) slot. */
    public static String getAltAdUrl(String pkg, int width, int height, String channel) {
        return url("/ad?pkg=" + enc(pkg) + "&slot=alt&w=" + width + "&h=" + height + "&ch=" + enc(channel));
    }
}
