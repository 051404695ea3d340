package com.pelverix.exception;

/**
 * The local file of a downloaded book is missing.
 */
public class BookFileNotFoundException extends Exception {
    public BookFileNotFoundException(String message) {
        super(message);
    }
}
