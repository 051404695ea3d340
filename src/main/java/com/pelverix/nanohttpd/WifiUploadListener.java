package com.pelverix.nanohttpd;

/**
 * The screen that receives the books (or fonts) sent to the Wi-Fi upload page. Calls that change the screen
 * (onFileUploaded, onDeleteBook, onFileDeleted) come on the main thread, the queries on the server's thread.
 * A screen that takes only files (the font screen) keeps the defaults of the shelf parts.
 */
public interface WifiUploadListener {

    /** A file arrived: fn is the name the browser gave, path where it was saved. */
    void onFileUploaded(String fn, String path);

    /** The folder uploads are saved in; null for the app's upload folder. */
    default String getUploadPath() {
        return null;
    }

    /** The name an upload is saved under; null keeps the name the browser gave. */
    default String getUploadFileName(String fileName) {
        return null;
    }

    /** An uploaded file was deleted from the page (it is gone from the upload folder). */
    default void onFileDeleted(String fn) {
    }

    /** The books of the shelf as JSON (BookDao.getBookInfoList: book_id, book_name, book_author, book_format,
     * book_size, file_name), or null for none. */
    default String getBookListJson() {
        return null;
    }

    /** The file of a shelf book, for downloading it from the page; null when it has none. */
    default String getBookFilePath(String bookId) {
        return null;
    }

    /** The page asked to delete a shelf book. */
    default void onDeleteBook(String bookId) {
    }
}
