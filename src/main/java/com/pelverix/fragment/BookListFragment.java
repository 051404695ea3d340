/*
 * Shows a paged list of books for the category passed in the arguments, with a header grid of tag
 * shortcuts for that category. onViewCreated maps the search_type argument to a BOOK_SEARCH_TYPE
 * and starts both loads. loadBooks runs a BookSearchTask per page, guarded by the loading flag,
 * and clears the list only when page 1 returns items. loadCategoryTags fills the header with at
 * most six randomly chosen tags and removes the header when none arrive. Tapping a tag opens that
 * tag's book list, and tapping a book opens its details.
 */
package com.pelverix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.ui.gridview.ScrollbarGridView;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.pelverix.R;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookListActivity;
import com.pelverix.adapter.BookAdapter;
import com.pelverix.adapter.BookTagAdapter;
import com.pelverix.base.SuperFragment;
import com.pelverix.holder.BookItemHolder;
import com.pelverix.model.Book;
import com.pelverix.model.BookTag;
import com.pelverix.model.Category;
import com.pelverix.task.BookSearchTask;
import com.pelverix.task.BookSearchTask.BOOK_SEARCH_TYPE;
import com.pelverix.task.BookTagTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class BookListFragment extends SuperFragment implements AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener {

    PullToRefreshListView listView;

    ScrollbarGridView categoryGrid;
    BookTagAdapter categoryAdapter;

    private Category category;

    BookAdapter adapter = null;
    // 书籍搜索类型
    private BOOK_SEARCH_TYPE searchType = null;
    // 当前页数
    private int page = 1;
    //加载状态
    volatile boolean loading = false;
    /**
     * Kept so that the tag load's onFinally can remove it when no tags were shown.
     */
    View headerView = null;
    private void bindViews(View rootView) {
        listView = (PullToRefreshListView) rootView.findViewById(R.id.fg_book_list_only_lv_2);
    }

    @Override
    protected int getContentView() {
        return R.layout.fg_book_list_only_2;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // Reset so a recreated view starts paging from 1.
        page = 1;
        adapter = new BookAdapter(getActivity());
        // The header is added before setAdapter, which older ListView versions require.
        addCategoryHeader();
        listView.setAdapter(adapter);

        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        listView.setHeaderDividersEnabled(false);

        // Without a category in the arguments nothing is loaded and the list stays empty.
        category = (Category) getArguments().getSerializable("data");
        if (category != null) {
            boolean isAll = getArguments().getBoolean("isAll");
            adapter.setAll(isAll);
            // Codes map as 0 free, 1 new, 2 paid when isAll and realfree otherwise, 3 comments, 4
            // recommended; any other value falls back to free.
            int search = getArguments().getInt("search_type");
            if (search == 0) {
                searchType = BOOK_SEARCH_TYPE._free;
            } else if (search == 1) {
                searchType = BOOK_SEARCH_TYPE._new;
            } else if (search == 2) {
                if (isAll) {
                    searchType = BOOK_SEARCH_TYPE._paid;
                } else {
                    searchType = BOOK_SEARCH_TYPE._realfree;
                }

            } else if (search == 3) {
                searchType = BOOK_SEARCH_TYPE._comments;
            }else if(search==4){
                searchType= BOOK_SEARCH_TYPE._recommended;
            }
            else {
                searchType = BOOK_SEARCH_TYPE._free;
            }
            // Requests the first page with the dialog and without the reload flag; the tags are
            // requested for the same category id.
            loadBooks(true, 1, false);
            loadCategoryTags(String.valueOf(category.getId()));
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onTopRefresh() {
        // A top pull reloads page 1 with the reload flag set, the only path that sets it.
        loadBooks(false, 1, true);
    }

    @Override
    public boolean onBottomRefresh() {
        // There is no end flag, so every bottom pull requests the next page; an empty reply leaves
        // the items and the page counter as they were.
        loadBooks(false, page + 1, false);
        return true;
    }

    @Override
    protected void onRetry() {
        loadBooks(false, 1, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The header grid shares this listener, so the source view decides between a tag and a
        // book.
        if (parent == categoryGrid) {
            BookTag bookTag = (BookTag) categoryAdapter.getItem(position).getData();
            startActivity(BookListActivity.createTagIntent(getActivity(), bookTag));
        } else {
            // Positions include the list's header views; with one header, a tap at list position 3
            // maps to adapter item 2, and a tap on the header gives a negative value and is
            // ignored.
            position -= listView.getHeaderViewsCount();// 计算实际的position
            if (position < 0 || adapter.getCount() == 0 || position >= adapter.getCount())
                return;
            AdapterEntity item = (AdapterEntity) adapter.getItem(position).getData();
            // Items that are not books are ignored.
            if (!(item instanceof Book))
                return;
            Book book = (Book) item;
            startActivity(BookDetailsActivity.buildIntent(getActivity(), book, BookListActivity.class.getSimpleName()));
        }

    }

    protected void loadBooks(boolean showDialog, int page, boolean reload) {
        if (loading)
            return;
        loading = true;
        // The dialog appears only when requested and when the fragment is marked visible to the
        // user.
        if (showDialog && getUserVisibleHint())
            showProgressDialog("加载中...");
        // With no category the search runs with id 0.
        int id = 0;
        if (category != null)
            id = category.getId();
        BookSearchTask bookSearchTask = new BookSearchTask(getActivity(), id, searchType, page) {

            @Override
            protected void onSuccess(Object t) throws Exception {
                handleResult((List<Book>) t);
            }

            protected void handleResult(List<Book> list) throws Exception {
                removeRetryView();
                if (adapter != null) {
                    if (list == null || list.size() == 0) {
                        // An empty later page leaves the current list; only an empty first page
                        // shows the empty message.
                        if (getPage() == 1) {
                            showEmptyMessage("抱歉o(╯□╰)o", "还没有相关内容哟");
                            showEmptyView();
                        }
                    } else {
                        // A non-empty first page replaces the list, and later pages append to it.
                        if (getPage() == 1)
                            adapter.clearItems();
                        // The page counter moves only when items arrive, so a failed or empty page
                        // is requested again on the next pull.
                        BookListFragment.this.page = getPage();
                        for (Book book : list) {
                            adapter.addItem(book, new BookItemHolder(false, false));
                        }
                        adapter.notifyDataSetChanged();
                    }
                }

            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // Errors on later pages only stop the refresh indicator, and the items already
                // shown stay.
                if (getPage() == 1) {
                    showRetryView(e);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // Cleared on success and failure alike, then both refresh indicators are stopped,
                // whichever one started the load.
                loading = false;
                closeProgressDialog();
                listView.setBottomRefreshComplete();
                listView.setTopRefreshComplete();

            }
        };
        bookSearchTask.setReload(reload);
        bookSearchTask.execute();
    }

    private void addCategoryHeader() {
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_category_header, null);
        categoryGrid = (ScrollbarGridView) headerView.findViewById(R.id.layout_category_header_gv);
        categoryAdapter = new BookTagAdapter(getActivity());
        categoryGrid.setAdapter(categoryAdapter);
        categoryGrid.setOnItemClickListener(this);
        listView.addHeaderView(headerView);
    }

    /**
     *
     * 随机选取标签，无重复。
     * */
    private List<BookTag> pickRandomTags(List<BookTag> tags) {
        if (tags == null || tags.size() == 0) {
            return null;
        }
        if (tags.size() <= 6) {
            return tags;
        }
        // Holds the keys of drawn positions so repeats are skipped. Example with ten tags: draws
        // 4, 9, 4, 0, 2, 7, 1 add tags 4, 9, 0, 2, 7 and 1, the second 4 is skipped, and the loop
        // ends once six distinct positions are held.
        Map<String, Object> map = new HashMap<String, Object>();
        Random random = new Random();
        List<BookTag> realTags = new ArrayList<BookTag>();
        while (true) {
            int pos = random.nextInt(tags.size());
            BookTag tag = null;
            String key = String.valueOf(pos);
            if (!map.containsKey(key)) {
                tag = tags.get(pos);
                map.put(key, null);
                realTags.add(tag);
            }
            // The loop ends only at six distinct positions, which the size check above makes
            // reachable.
            if (map.size() >= 6) {
                return realTags;
            }
        }
    }

    // 加载书标签
    private void loadCategoryTags(String typeId) {
        new BookTagTask(getActivity(), null, typeId) {
            @Override
            protected void onSuccess(Object t) throws Exception {
                handleResult((List<BookTag>) t);
            }

            // 获取加载好的bookTag
            protected void handleResult(List<BookTag> list) throws Exception {
                super.onSuccess(list);
                // An empty result leaves the grid empty, and onFinally then removes the header.
                if (list == null || list.size() == 0) {
                    return;
                }
                categoryAdapter.clearItems();
                List<BookTag> realTags=pickRandomTags(list);
                for (BookTag bookTag : realTags) {
                    categoryAdapter.addItem(bookTag, null);
                }
                categoryAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Runs after success or failure: when no tags were added, the header is taken off
                // the list so no empty grid remains above the books.
                if ( (categoryAdapter == null || categoryAdapter.getCount() == 0) && headerView != null) {
                    listView.removeHeaderView(headerView);
                }
            }
        }.execute();

    }

}
