package com.pelverix.util;

import android.content.Context;

import com.pelverix.model.Book;

/**
 * Opens a PDFV2 book from the shelf (see {@link PdfV2Util}).
 */
public class PdfReaderUtil {

    private PdfReaderUtil() {
    }

    public static void openBook(Context context, Book book) {
        PdfV2Util.open(context, book);
    }
}
