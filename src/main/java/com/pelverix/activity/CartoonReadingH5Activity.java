package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelverix.model.Book;
import com.pelverix.net.ServerHost;

/**
 * Reads a comic whose pages are a web page (the book's H5 url): the app's web page screen on that url,
 * with the book id and, when given, the chapter to start from.
 */
public class CartoonReadingH5Activity extends WebViewActivity {

    public static Intent createIntent(Context context, Book book) {
        return createIntentFromChapter(context, book, null);
    }

    public static Intent createIntentFromChapter(Context context, Book book, String chapterId) {
        String base = book.getBookURL();
        base = base == null || base.length() == 0 ? ServerHost.url("/webapp/page/comic.html") : ServerHost.rewrite(base);
        Uri.Builder b = Uri.parse(base).buildUpon().appendQueryParameter("bookId", book.getBookID());
        if (chapterId != null && chapterId.length() > 0) {
            b.appendQueryParameter("chapterId", chapterId);
        }
        Intent intent = new Intent(context, CartoonReadingH5Activity.class);
        intent.putExtra("title", book.getBookTitle());
        intent.putExtra("url", b.build().toString());
        intent.putExtra("check_login", false);
        intent.putExtra("book", book);
        return intent;
    }
}
