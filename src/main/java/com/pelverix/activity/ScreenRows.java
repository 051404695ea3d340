package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelverix.activity.SimpleListActivity.Row;
import com.pelverix.api.Api;
import com.pelverix.model.Book;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns server replies (Book or BookItem objects, see the server's API) into list rows, reads all book lists,
 * and opens a book.
 */
public final class ScreenRows {

    private ScreenRows() {
    }

    public static String str(JsonObject o, String... names) {
        for (String n : names) {
            if (o != null && o.has(n) && !o.get(n).isJsonNull()) {
                JsonElement e = o.get(n);
                return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
        }
        return "";
    }

    /** The array under key, or the element itself when it is an array. */
    public static JsonArray array(JsonElement e, String key) {
        if (e == null || e.isJsonNull()) {
            return new JsonArray();
        }
        if (e.isJsonArray()) {
            return e.getAsJsonArray();
        }
        if (e.isJsonObject() && key != null && e.getAsJsonObject().has(key) && e.getAsJsonObject().get(key).isJsonArray()) {
            return e.getAsJsonObject().getAsJsonArray(key);
        }
        return new JsonArray();
    }

    /** Every book list of the server's SeriesList, page by page up to the page marked "end" (ten pages at most). */
    public static List<JsonObject> allSeries() throws Exception {
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (int page = 1; page <= 10; page++) {
            JsonElement r = Api.call("SeriesList", "page", page);
            for (JsonElement e : array(r, "items")) {
                items.add(e.getAsJsonObject());
            }
            if (!r.isJsonObject() || "true".equals(str(r.getAsJsonObject(), "end"))) {
                break;
            }
        }
        return items;
    }

    /** A Book from a Book object (bookID, bookTitle…) or a BookItem card (id, title…). */
    public static Book toBook(JsonObject o) {
        Book b = new Book();
        b.setBookID(str(o, "bookID", "bookId", "id"));
        b.setBookTitle(str(o, "bookTitle", "title", "bookName"));
        b.setBookAuthor(str(o, "bookAuthor", "author"));
        b.setBookCoverURL(str(o, "bookCoverURL", "img", "bookCover"));
        b.setBookDesc(str(o, "bookDesc", "desc", "recommendTxt"));
        b.setBookFormat(str(o, "bookFormat", "format"));
        b.setBookURL(str(o, "bookURL"));
        return b;
    }

    public static List<Book> books(JsonArray arr) {
        List<Book> out = new ArrayList<Book>();
        for (JsonElement e : arr) {
            if (e.isJsonObject()) {
                out.add(toBook(e.getAsJsonObject()));
            }
        }
        return out;
    }

    public static List<Row> bookRows(JsonArray arr) {
        List<Row> rows = new ArrayList<Row>();
        for (Book b : books(arr)) {
            rows.add(bookRow(b));
        }
        return rows;
    }

    public static Row bookRow(Book b) {
        String author = b.getBookAuthor() == null ? "" : b.getBookAuthor();
        String desc = b.getBookDesc() == null ? "" : b.getBookDesc().trim();
        return new Row(b.getBookTitle(), author + (desc.length() > 0 ? "  " + desc : ""), b);
    }

    /** Opens the detail screen of a book. */
    public static void openBook(Context context, Book book, String from) {
        Intent intent = BookDetailsActivity.buildIntentWithTitle(context, book.getBookID(), book.getBookTitle(), from);
        context.startActivity(intent);
    }
}
