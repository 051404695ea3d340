/*
 * Reuses the category screen's paging state (isLoading, currentPage, isLastPage, adapter) with an
 * empty category id. The first load, a refresh and the next page all go through loadBooks. The
 * isLoading flag allows one request at a time. Each answer is filtered to VIP books, paging is
 * updated from the server's page, page 1 clears the adapter, and later pages append. onFinally
 * closes the progress dialog and the refresh and bottom indicators, and clears isLoading after
 * both success and failure.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

import com.pelverix.enums.BookRechargeType;
import com.pelverix.model.CategoryBooks;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.task.CategoryBooksTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The VIP library ("VIP书库"): BaseClassifyActivity without a category, listing the VIP books of every
 * category (CategoryBooksTask with recharge type Vip; only books whose purchase flag is VIP are kept),
 * page by page.
 */
public class VIPZoneActivity extends BaseClassifyActivity {

    /**
     * The purchase flag value that onSuccess keeps.
     */
    private static final int PURCHASE_VIP = 3;

    public static Intent createIntent(Context context) {
        return new Intent(context, VIPZoneActivity.class);
    }

    @Override
    protected void onLoadStart(boolean visible) {
        // Called from onCreate for the VIP library; the views are bound by then.
        loadBooks(true, 1);
    }

    @Override
    protected void loadData(boolean showProgress) {
        loadBooks(showProgress, 1);
    }

    @Override
    protected void loadNextPage() {
        // currentPage is set from any non-null answer, even a page with no VIP books, so the next
        // call moves past that page.
        loadBooks(false, currentPage + 1);
    }

    @Override
    protected void onRightClick() {
        startActivity(BookSearchActivity.createIntent(this));
    }

    private void loadBooks(boolean showProgress, int page) {
        // A call while a request is running is dropped, not queued.
        if (isLoading) {
            return;
        }
        isLoading = true;
        if (showProgress) {
            showProgressDialog("");
        }
        new CategoryBooksTask(this, "", selectedLabel, BookRechargeType.Vip, writingStatus, order, page) {
            @Override
            protected void onSuccess(CategoryBooks books) throws Exception {
                super.onSuccess(books);
                List<BookItem> items = new ArrayList<BookItem>();
                if (books != null && books.getBooks() != null) {
                    for (BookItem item : books.getBooks()) {
                        if (item.getPurchaseFlag() == PURCHASE_VIP) {
                            items.add(item);
                        }
                    }
                }
                if (books != null) {
                    // Paging follows the server's page, not the filtered count. A page with 0 VIP
                    // books still advances currentPage and can mark the end.
                    isLastPage = books.isEnd();
                    currentPage = getPage();
                }
                // An empty page 1 resets the scroll and shows the error view. An empty later page
                // leaves the list as it was. onFinally still runs after this return.
                if (items.isEmpty()) {
                    if (getPage() == 1) {
                        scrollY = 0;
                        prepareErrorView(null);
                    }
                    return;
                }
                updatePlaceholderHeight(false);
                // Page 1 replaces the list, as on a refresh; later pages append to it.
                if (currentPage == 1) {
                    adapter.clearData();
                }
                for (BookItem item : items) {
                    // Each item records the sort order it was loaded under.
                    item.setCurrOrder(order.value);
                    adapter.addData(item, null);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                prepareErrorView(e);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.refreshComplete();
                }
                recyclerView.refreshBootomComplete();
                toggleLoading(false);
                // Cleared in onFinally, so both the success path and the exception path let the
                // next load start.
                isLoading = false;
            }
        }.execute();
    }
}
