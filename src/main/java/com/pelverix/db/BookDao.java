package com.pelverix.db;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.j256.ormlite.dao.Dao;
import com.pelverix.model.Book;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The books of the shelf: table "_book" of {@link Book}.
 */
@Singleton
public class BookDao {

    @Inject
    DatabaseHelperProvider databaseHelper;

    private Dao<Book, String> dao;

    public BookDao() {
    }

    public BookDao(DatabaseHelperProvider databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    private synchronized Dao<Book, String> getDao() throws Exception {
        if (dao == null || !dao.getConnectionSource().isOpen(null)) { // a restore closes the old database
            dao = databaseHelper.getDao(Book.class);
        }
        return dao;
    }

    /**
     * The stored book with this id, or null.
     */
    public Book getBook(String bookId) throws Exception {
        if (bookId == null) {
            return null;
        }
        return getDao().queryForId(bookId);
    }

    public Book getBookById(String bookId) throws Exception {
        return getBook(bookId);
    }

    /**
     * The key (bookKey2) stored for this book, or null when the book or its key is not stored.
     */
    public String getStoredBookKey(String bookId) {
        try {
            Book book = getBook(bookId);
            return book == null ? null : book.getBookKey2();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * All stored books.
     */
    public List<Book> getBooks() throws Exception {
        return getDao().queryForAll();
    }

    public List<Book> getBooksByGroupId(int groupId) throws Exception {
        return getDao().queryForEq("groupId", groupId);
    }

    /**
     * Inserts the book or updates its row.
     */
    public boolean saveBook(Book book) throws Exception {
        if (book == null || book.getBookID() == null) {
            return false;
        }
        Dao.CreateOrUpdateStatus status = getDao().createOrUpdate(book);
        return status.isCreated() || status.isUpdated();
    }

    public boolean deleteBook(String bookId) throws Exception {
        return getDao().deleteById(bookId) > 0;
    }

    /**
     * One map a book (id, title, author, format, size, file name), as the Wi-Fi transfer page lists them.
     */
    public List<Map<String, String>> getBookInfoList() throws Exception {
        List<Book> books = getBooks();
        List<Map<String, String>> list = new ArrayList<>();
        for (Book book : books) {
            Map<String, String> map = new HashMap<>();
            map.put("book_id", book.getBookID());
            map.put("book_name", book.getBookTitle());
            map.put("book_author", book.getBookAuthor());
            map.put("book_format", book.getBookFormat());
            map.put("book_size", String.valueOf(book.getBookSize()));
            map.put("file_name", book.getBookOriginalFileName());
            list.add(map);
        }
        return list;
    }
}
