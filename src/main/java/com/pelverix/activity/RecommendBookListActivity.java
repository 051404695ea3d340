/*
 * Lists recommended books, either a given set of ids or books picked by the user's stored
 * preference type. The "ids" and "title" extras from createIntentWithIds choose the path:
 * onActionBarCreate uses the title, or a preference-based one, and onCreate starts BooksByIdsTask
 * or BooksByPreferenceTask. Each load task fills the shared BookAdapter and stores the list in
 * books. The download-all button then hands that list to DownloadAllBooksTask. Tapping a Book row
 * opens its details screen.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.BookAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.holder.BookItemHolder;
import com.pelverix.model.Book;
import com.pelverix.task.BooksByIdsTask;
import com.pelverix.task.BooksByPreferenceTask;
import com.pelverix.task.DownloadAllBooksTask;
import com.pelverix.util.UserUtil;

import java.util.List;

public class RecommendBookListActivity extends SupperActivity implements View.OnClickListener, AdapterView.OnItemClickListener {


    /**
     * 显示书籍
     */
    ListView bookList;


    /**
     * 根布局
     */
    RelativeLayout rootLayout;

    /**
     * 一键下载按钮
     */
    Button downloadAllButton;


    /**
     * 当前列表展示的Book集合
     */
    List<Book> books;

    BookAdapter adapter = null;

    /**
     * 偏好类型
     */
    int preferenceType = -1;

    @Override
    protected void initViews() {
        super.initViews();
        bookList = (ListView) findViewById(R.id.act_pf_list);
        rootLayout = (RelativeLayout) findViewById(R.id.act_pf_root);
        downloadAllButton = (Button) findViewById(R.id.act_pf_list_btn_download_all);
    }

    public static Intent createIntent(Context context) {
        // No extras are set, so onCreate finds no ids and loads by the user's preference type.
        Intent localIntent = new Intent(context, RecommendBookListActivity.class);
        return localIntent;
    }

    public static Intent createIntentWithIds(Context context, String ids, String title) {
        Intent localIntent = new Intent(context, RecommendBookListActivity.class);
        // These keys must match the getStringExtra calls in onActionBarCreate and onCreate.
        localIntent.putExtra("title", title);
        localIntent.putExtra("ids", ids);
        return localIntent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_preference_list;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        String title = getIntent().getStringExtra("title");
        ActionBarMenu menu = null;
        if (StringUtil.isNotEmpty(title)) {
            menu = new ActionBarMenu(title);
        } else {
            // preferenceType is read from UserUtil here, when no title is given; the load in
            // onCreate reads the preference type from UserUtil itself.
            preferenceType = UserUtil.getPreferenceType();
            menu = new ActionBarMenu(getTitleForType(preferenceType));
        }
        return menu;
    }

    private String getTitleForType(int type) {
        // Types 1, 2, 22 and 3 have their own titles. Any other value, such as -1 or 5, falls back
        // to the same title as type 1.
        if (type == 1)
            return "男生偏好推荐";
        if (type == 2)
            return "女生偏好推荐";
        if (type == 22)
            return "出版偏好推荐";
        if (type == 3)
            return "精品推荐";
        return "男生偏好推荐";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new BookAdapter(this);
        bookList.setAdapter(adapter);
        bookList.setOnItemClickListener(this);
        downloadAllButton.setOnClickListener(this);
        downloadAllButton.setTextColor(Color.WHITE);
        downloadAllButton.setBackgroundDrawable(createRoundedDrawable(8.0f, 0));
        String ids = getIntent().getStringExtra("ids");
        if (StringUtil.isEmpty(ids)) {
            loadBooksByPreference(this, UserUtil.getPreferenceType());
        } else {
            loadBooksByIds(this, ids);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is created in onCreate, so this relies on onCreate having run.
        adapter.destory();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows can hold any AdapterEntity. Only Book rows open a details screen, and the simple
        // class name is passed as the source.
        AdapterEntity model = (AdapterEntity) adapter.getItem(position).getData();
        if (model instanceof Book) {
            Book book = (Book) model;
            Intent intent = BookDetailsActivity.buildIntent(this, book, getClass().getSimpleName());
            startActivity(intent);
        }

    }

    @Override
    public void onClick(View v) {
        if (v == downloadAllButton) {
            // books is only assigned after a non-empty load. The empty-adapter check keeps the
            // download from starting before that.
            if (adapter.getCount() == 0) return;
            downloadAll(this, books);
        }
    }

    private void downloadAll(Context context, List<Book> books) {
        new DownloadAllBooksTask(context, books) {
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                // Disabling the button stops repeat taps from starting parallel downloads. It is
                // only re-enabled on failure, because success closes the screen.
                downloadAllButton.setEnabled(false);
            }

            @Override
            protected void onSuccess(Boolean aBoolean) throws Exception {
                super.onSuccess(aBoolean);
                // The bookshelf is told to refresh before this activity finishes, so the
                // downloaded books appear there.
                BookShelfFragment.sendRefreshEvent();
                ToastUtil.show(getContext(), "下载成功");
                RecommendBookListActivity.this.finish();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                ToastUtil.show(getContext(), "下载失败，请点击重试!");
                downloadAllButton.setEnabled(true);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
            }
        }.execute();
    }


    private void loadBooksByIds(Context context, String ids) {
        new BooksByIdsTask(context, ids) {
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("正在加载书籍...");
            }

            @Override
            protected void onSuccess(List<Book> books) throws Exception {
                super.onSuccess(books);
                // Clears any earlier error view, so an old error does not stay on screen once data
                // has loaded.
                removeErrorView();
                if (books == null || books.size() == 0) {
                    downloadAllButton.setVisibility(View.GONE);
                    setEmptyText("抱歉o(╯□╰)o", "还没有相关内容哟");
                    attachEmptyView(rootLayout);
                    return;
                }
                downloadAllButton.setVisibility(View.VISIBLE);
                for (Book book : books) {
                    // Items are appended, not replaced. The list is filled once, from onCreate.
                    adapter.addItem(book, new BookItemHolder(false, false));
                }
                // Here the list is refreshed inside onSuccess. The preference load does this in
                // onFinally instead.
                adapter.notifyDataSetChanged();
                RecommendBookListActivity.this.books = books;
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // The download button is hidden on error, so no download can start without a
                // loaded list.
                showErrorView(rootLayout, e);
                downloadAllButton.setVisibility(View.GONE);
                ToastUtil.show(getContext(), "数据加载异常");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }
        }.execute();
    }

    private void loadBooksByPreference(Context context, int preferenceType) {
        new BooksByPreferenceTask(context, preferenceType) {
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("正在加载书籍...");
            }

            @Override
            protected void onSuccess(List<Book> books) throws Exception {
                super.onSuccess(books);
                removeErrorView();
                if (books == null || books.size() == 0) {
                    downloadAllButton.setVisibility(View.GONE);
                    setEmptyText("抱歉o(╯□╰)o", "还没有相关内容哟");
                    attachEmptyView(rootLayout);
                    return;
                }
                downloadAllButton.setVisibility(View.VISIBLE);
                for (Book book : books) {
                    adapter.addItem(book, new BookItemHolder(false, false));
                }
                // The adapter is not refreshed here. onFinally does it, so it also runs when an
                // exception occurs.
                RecommendBookListActivity.this.books = books;
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                showErrorView(rootLayout, e);
                downloadAllButton.setVisibility(View.GONE);
                ToastUtil.show(getContext(), "数据加载异常");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Refreshing in onFinally updates the list view on success, empty and error
                // outcomes alike.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                closeProgressDialog();
            }
        }.execute();
    }
}
