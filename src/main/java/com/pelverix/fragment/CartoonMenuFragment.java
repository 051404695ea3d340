/*
 * Lists the chapters of the book passed to setBook, each with its price, and marks the one whose
 * index equals currentChapter. A tapped chapter's id is handed to the comic reader. setBook
 * triggers a reload, but setCurrentChapter only stores the index, so the mark moves after refresh
 * or the next load.
 */
package com.pelverix.fragment;

import com.pelverix.activity.CartoonReadingActivity;
import com.pelverix.activity.SimpleListActivity.Row;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.task.online.ChapterStatusCodes;

import java.util.ArrayList;
import java.util.List;

/**
 * The chapter menu of the comic reader (its drawer): the chapters of the book with the current one
 * marked; a tap opens that chapter in the reader.
 */
public class CartoonMenuFragment extends SimpleListFragment {

    private Book book;
    private int currentChapter = -1;

    public void setBook(Book book) {
        this.book = book;
        reloadRows();
    }

    public void setCurrentChapter(int index) {
        this.currentChapter = index;
    }

    public void refresh() {
        reloadRows();
    }

    @Override
    protected String getEmptyText() {
        return book == null ? "" : "暂无目录";
    }

    @Override
    protected List<Row> loadRows() throws Exception {
        List<Row> rows = new ArrayList<Row>();
        Book b = book;
        if (b == null) {
            return rows;
        }
        List<OnLineChapterInfo> chapters;
        // Asks the server first. On failure it falls back to the cached chapters and rethrows the
        // original error only when there is no cache.
        try {
            chapters = ChapterStatusCodes.fetchChapterInfos(b.getBookID(), 0);
        } catch (Exception e) {
            chapters = ChapterStatusCodes.getCachedChapterInfos(b.getBookID());
            if (chapters == null) {
                throw e;
            }
        }
        for (OnLineChapterInfo c : chapters) {
            // A chapter flagged free, or one with a coin price of zero or less, shows "免费". For
            // example, coin 0 gives 免费 and coin 12 gives "12金币".
            String price = c.isFree() || c.getCoin() <= 0 ? "免费" : c.getCoin() + "金币";
            rows.add(new Row((c.getChapterIndex() == currentChapter ? "▶ " : "") + c.getName(), price, c));
        }
        return rows;
    }

    @Override
    protected void onRowClick(Row row) {
        if (getActivity() instanceof CartoonReadingActivity) {
            ((CartoonReadingActivity) getActivity()).openChapter(((OnLineChapterInfo) row.data).getId());
            ((CartoonReadingActivity) getActivity()).closeMenuDrawer(); // closes the drawer
        }
    }
}
