package com.pelverix.util;

import android.content.Context;
import android.content.Intent;

import com.pelverix.activity.PDFBrowseActivity;
import com.pelverix.model.Book;

/**
 * Opens a PDFV2 book (a PDF protected by the book's key, bookKey2) in the PDF reader.
 */
public class PdfV2Util {

    public static final String EXTRA_BOOK_KEY = "book_key";

    private PdfV2Util() {
    }

    /**
     * Starts the PDF reader on the book's downloaded file with its key.
     *
     * @throws IllegalStateException when the book's key is not known yet
     */
    public static void open(Context context, Book book) {
        String key = book.getBookKey2();
        if (key == null || key.length() == 0) {
            throw new IllegalStateException("no key for book " + book.getBookID());
        }
        Intent intent = PDFBrowseActivity.createIntent(context, book);
        intent.putExtra(EXTRA_BOOK_KEY, key);
        context.startActivity(intent);
    }
}
