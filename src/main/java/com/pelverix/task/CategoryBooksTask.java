/*
 * Fetches one page of a category's books through the server's "CategoryBooks" call, passing label,
 * price type, writing status and order as filters and returning the reply as a CategoryBooks
 * object.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;
import com.pelverix.enums.BookRechargeType;
import com.pelverix.enums.Order;
import com.pelverix.enums.WritingStatus;
import com.pelverix.model.CategoryBooks;

/**
 * One page of the books of a category, filtered by label, price type and writing status, in an order.
 */
public class CategoryBooksTask extends BaseTask<CategoryBooks> {

    private final String categoryId;
    private final String label;
    private final BookRechargeType rechargeType;
    private final WritingStatus writingStatus;
    private final Order order;
    private final int page;

    public CategoryBooksTask(Context context, String categoryId, String label, BookRechargeType rechargeType,
                             WritingStatus writingStatus, Order order, int page) {
        super(context);
        this.categoryId = categoryId;
        this.label = label;
        this.rechargeType = rechargeType;
        this.writingStatus = writingStatus;
        this.order = order;
        this.page = page;
    }

    @Override
    protected CategoryBooks performTask() throws Exception {
        // Each enum filter sends its value field, or null when no filter was chosen, so a null
        // rechargeType, writingStatus or order goes out as a null parameter.
        return Api.call(CategoryBooks.class, "CategoryBooks", "categoryId", categoryId, "label", label,
                "rechargeType", rechargeType == null ? null : rechargeType.value,
                "writingStatus", writingStatus == null ? null : writingStatus.value,
                "order", order == null ? null : order.value, "page", page);
    }

    /**
     * Returns the page this task asked for, so a result can be matched to its request.
     */
    public int getPage() {
        return page;
    }
}
