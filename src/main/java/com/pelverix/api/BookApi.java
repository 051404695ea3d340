package com.pelverix.api;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterContent;
import com.pelverix.util.UserUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The server's book calls used outside tasks: chapter content, bought chapter ids, books by ids, the server shelf.
 */
public class BookApi {

    public BookApi() {
    }

    /** Ids of the chapters of the book that the user has bought (localCount: how many the caller already knows). */
    public List<String> getChapterStatus(String bookId, String uid, int localCount) throws Exception {
        List<String> ids = Api.call(new TypeToken<List<String>>() {
        }.getType(), "ChapterStatus", "bookId", bookId, "uid", uid, "count", localCount);
        return ids == null ? new ArrayList<String>() : ids;
    }

    /** Bought chapter ids of the book being read (the last book opened on this device). */
    public List<String> getChapterIds(Context context, String uid, int localCount) throws Exception {
        String bookId = UserUtil.getLastReadBookId();
        if (bookId == null || bookId.length() == 0) {
            return new ArrayList<String>();
        }
        return getChapterStatus(bookId, uid, localCount);
    }

    public List<String> loadPurchasedChapterIds(String bookId, String userId, int localCount) throws Exception {
        return getChapterStatus(bookId, userId, localCount);
    }

    /** One chapter's content; the server refuses ("5") a paid chapter the user has not bought. */
    public OnLineChapterContent getChapterContent(String bookId, String uid, String chapterId, Map<String, String> headParams,
                                                  String bookFormat) throws Exception {
        Object[] kv = {"bookId", bookId, "chapterId", chapterId, "uid", uid, "format", bookFormat};
        Map<String, String> params = Api.params(kv);
        if (headParams != null) {
            for (Map.Entry<String, String> e : headParams.entrySet()) {
                if (!params.containsKey(e.getKey()) && e.getValue() != null) {
                    params.put(e.getKey(), e.getValue());
                }
            }
        }
        params.put("uid", uid == null ? "" : uid);
        return Api.gson().fromJson(Api.envelope("ChapterContent", params).get("returnJSON"), OnLineChapterContent.class);
    }

    /** The books on the user's shelf kept by the server. */
    public List<Book> getBackupBooks(String uid, String pwd, int type) throws Exception {
        List<Book> books = Api.call(new TypeToken<List<Book>>() {
        }.getType(), "BackupBooks", "uid", uid, "pwd", pwd, "type", type);
        return books == null ? new ArrayList<Book>() : books;
    }

    /** Books by ids joined with ":::". */
    public List<Book> getBooksByIds(String ids) throws Exception {
        List<Book> books = Api.call(new TypeToken<List<Book>>() {
        }.getType(), "BooksByIds", "ids", ids);
        return books == null ? new ArrayList<Book>() : books;
    }
}
