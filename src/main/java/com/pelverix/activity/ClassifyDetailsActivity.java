/*
 * Shows the books of one small category page by page, with filter tag rows built from the first
 * page's response. loadData starts at page 1 and loadNextPage asks for the page after currentPage;
 * both go through loadBooks, which runs a CategoryBooksTask with the filter fields held by the
 * base activity. A first-page success adds the tag rows once, guarded by tagsAdded, then replaces
 * the list, while later pages append to it. onFinally resets every loading and refresh indicator
 * and clears isLoading last.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

import com.pelverix.model.CategoryBooks;
import com.pelverix.model.SmallCategory;
import com.pelverix.model.TagItem;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.task.CategoryBooksTask;
import com.pelverix.util.AnalyticsUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 分类里详情
 */
public class ClassifyDetailsActivity extends BaseClassifyActivity {
    /**
     * 顶部筛选条件是否已添加
     */
    private boolean tagsAdded = false;

    /**
     * SmallCategory is put under the extra key "category", so putExtra requires it to be
     * Serializable or Parcelable.
     */
    public static Intent createIntent(Context context, SmallCategory category) {
        Intent intent = new Intent(context, ClassifyDetailsActivity.class);
        intent.putExtra("category", category);
        return intent;
    }

    @Override
    protected void loadData(boolean showProgress) {
        // Always page 1, so a success clears the adapter and may build the tag rows.
        loadBooks(showProgress, 1);
    }

    @Override
    protected void loadNextPage() {
        // currentPage only advances in onSuccess when a non-empty list arrives, so a failed or
        // empty page is asked for again with the same number.
        loadBooks(false, currentPage + 1);
    }

    @Override
    protected void onRightClick() {
        // The right action opens book search.
        startActivity(BookSearchActivity.createIntent(this));
    }

    /**
     * other is true when the response had no category tags, and then the recharge-type row is left
     * out; rows go in the order writing status, recharge type, sort order.
     */
    private void addHeaderViews(boolean other) {
        if (other) {
            tagContainer.addView(createTagLayout(getWritingStatusTags()));
            tagContainer.addView(createTagLayout(createOrderTagItems()));
        } else {
            tagContainer.addView(createTagLayout(getWritingStatusTags()));
            tagContainer.addView(createTagLayout(getRechargeTypeTags()));
            tagContainer.addView(createTagLayout(createOrderTagItems()));
        }
    }

    /**
     * 加载数据<br>
     *
     * @param showProgress 是否显示对话框
     * @param page         加载页数
     */
    private void loadBooks(boolean showProgress, int page) {
        // isLoading is set before the task starts and cleared in onFinally. A call made while a
        // request runs only runs releasePendingTagTap. (A pull refresh
        // loads through here, so it is not refused for refreshing.)
        if (isLoading) {
            releasePendingTagTap();
            return;
        }
        isLoading = true;
        if (showProgress) {
            showProgressDialog("");
        }

        // The filter values are read now, so changing a filter while this request runs does not
        // change what it fetches.
        new CategoryBooksTask(this, category.getId(), selectedLabel, rechargeType, writingStatus, order, page) {
            @Override
            protected void onSuccess(CategoryBooks books) throws Exception {
                super.onSuccess(books);
                // On a null response nothing in the list or tag rows changes.
                if (books == null) return;
                // Tag rows are built only from a first-page response.
                if (getPage() == 1) {
                    List<TagItem> tags = books.getTags();
                    if (tags != null && tags.size() > 0) {
                        // tagsAdded stops a later page-1 load, such as a refresh or filter change,
                        // from adding duplicate rows.
                        if (!tagsAdded) {
                            // An empty layout is filled by hand: "全部" with an empty id and
                            // selected true comes first, then one tag per category tag.
                            TagLayout tagLayout = createTagLayout((TagItem2[]) null);
                            tagLayout.addTag(TagItem2.create("全部", "", true));
                            for (int i = 0, count = tags.size(); i < count; i++) {
                                TagItem item = tags.get(i);
                                tagLayout.addTag(TagItem2.create(item.getName(), item.getId(), false));
                            }
                            tagLayout.drawTagViews();
                            tagContainer.addView(tagLayout);
                            addHeaderViews(false);
                        }
                    } else {
                        if (!tagsAdded) {
                            addHeaderViews(true);
                        }
                    }
                    // This is set after either branch, so a tagless first page fixes the layout
                    // and a later tagged response adds no label row.
                    tagsAdded = true;
                }
                List<BookItem> books1 = books.getBooks();
                // On an empty list, page 1 resets scrollY and shows the empty view with no
                // exception; later pages just stop, and isLastPage is left unchanged.
                if (books1 == null || books1.size() == 0) {
                    if (getPage() == 1) {
                        scrollY = 0;
                        prepareErrorView(null);
                    }
                    return;
                }
                isLastPage = books.isEnd();
                updatePlaceholderHeight(false);
                // This is the only place currentPage changes.
                currentPage = getPage();
                if (currentPage == 1) {
                    recyclerView.smoothScrollToPosition(0);
                    adapter.clearData();
                }
                int addCount = books1.size();
                // On page 1 this is read after clearData, so it is 0; on a later page with 20 rows
                // and 10 new books, it gives notifyItemRangeInserted(20, 10).
                int start = Math.max(0, adapter.getItemCount());
                for (BookItem item : books1) {
                    // Each book is stamped with the sort order it was fetched under.
                    item.setCurrOrder(order.value);
                    adapter.addData(item, null);
                }
                if (currentPage <= 1) {
                    adapter.notifyDataSetChanged();
                } else {
                    try {
                        adapter.notifyItemRangeInserted(start, addCount);
                    } catch (Exception e) {
                        adapter.notifyDataSetChanged();
                    }
                }
                HashMap<String, String> map = new HashMap<>();
                // The page number is sent as a string.
                map.put("Category_Request", currentPage + "");
                AnalyticsUtil.onEvent(ClassifyDetailsActivity.this, "Category_Request", map);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                e.printStackTrace();
                prepareErrorView(e);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // isLoading is cleared only after the dialog, pull refresh and bottom loading are
                // all finished.
                releasePendingTagTap();
                closeProgressDialog();
                if (refreshLayout.isRefreshing())
                    refreshLayout.refreshComplete();
                recyclerView.refreshBootomComplete();
                toggleLoading(false);
                isLoading = false;
            }
        }.execute();
    }

}
