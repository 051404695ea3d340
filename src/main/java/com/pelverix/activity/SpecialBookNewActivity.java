/*
 * Lets the user build a new book list: a name, an intro typed into a list header, and at least
 * three chosen books, which are then published through a background task. The selection lives in
 * selectedBooks, keyed by book ID. Add and remove events from executeEvent change it, and so does
 * the swipe-to-delete menu. After each event change, refreshSelectedBookList rebuilds the adapter
 * from that map. Back, the back key and submit all go through one of two paths: a discard
 * confirmation, or validation followed by a single in-flight publish request.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.UITask;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.gson.Gson;
import com.pelverix.R;
import com.pelverix.adapter.ListAdapterBase;
import com.pelverix.adapter.SpecialBookNewAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.Book;
import com.pelverix.service.SettingService;
import com.pelverix.util.AnalyticsUtil;
import com.pelverix.task.SpecialBookTasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 创建新书单页
 *
 */
public class SpecialBookNewActivity extends SupperActivity implements View.OnClickListener {

    public static final String TAG = SpecialBookNewActivity.class.getName();

    /**
     * Builds a plain explicit intent with no extras; callers start the screen with it.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, SpecialBookNewActivity.class);
    }

    /**
     * Root view
     */
    LinearLayout rootLayout;
    /**
     * 返回按钮
     */
    View backView;
    /**
     * 提交按钮
     */
    View submitView;
    /**
     * 书单名称
     */
    EditText nameEdit;
    /**
     * 书籍列表
     */
    SwipeMenuListView bookListView;
    /**
     * 添加按钮外层包裹容器
     */
    View addLayout;
    /**
     * 添加按钮
     */
    View addBtn;
    /**
     * var 书单简介框
     */
    private EditText introEdit;
    /**
     * var ListView Adapter
     */
    private SpecialBookNewAdapter adapter;
    /**
     * 选中的书
     */
    private HashMap<String, Book> selectedBooks;
    /**
     * var 添加书籍Listview布局下方的添加书籍按钮的外层布局
     */
    private LinearLayout footerLayout;
    /**
     * var 添加书籍Listview布局下方的添加书籍按钮
     */
    private View footerAddBtn;

    /**
     * Gives every row one narrow red delete button. Its title "删\n除" stacks the two characters
     * vertically to fit the 40dp width.
     */
    private final SwipeMenuCreator menuCreator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu) {
            SwipeMenuItem deleteItem = new SwipeMenuItem(SpecialBookNewActivity.this);
            deleteItem.setWidth(ScreenUtil.dip2px(SpecialBookNewActivity.this, 40));
            deleteItem.setBackground(new ColorDrawable(0xffef6262));
            int paddingSize = ScreenUtil.dip2px(SpecialBookNewActivity.this, 15);
            deleteItem.setPadding(0, paddingSize, 0, paddingSize);
            deleteItem.setTitleSize(13);
            deleteItem.setTitleColor(Color.WHITE);
            deleteItem.setTitle("删\n除");
            menu.addMenuItem(deleteItem);
        }
    };
    /**
     * Removes the swiped row from the adapter and drops the same book from selectedBooks, so the
     * next refresh or publish does not bring it back.
     */
    private final SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            // removeItem can return null, and the map is only touched when a holder comes back.
            // The adapter is refreshed either way.
            ListAdapterBase.ItemHolder itemHolder = adapter.removeItem(position);
            adapter.notifyDataSetChanged();
            if (itemHolder != null) {
                Book book = (Book) itemHolder.getData();
                if (selectedBooks.containsKey(book.getBookID())) {
                    selectedBooks.remove(book.getBookID());
                }
            }
            return true;
        }
    };
    /**
     * 请求码 搜索书籍
     */
    public static final int REQUEST_CODE_SEARCH_BOOK = 0x11;


    @Override
    protected void initView() {
        super.initView();
        rootLayout = (LinearLayout) findViewById(R.id.act_special_book_new_root);
        backView = findViewById(R.id.act_special_book_new_back);
        submitView = findViewById(R.id.act_special_book_new_submit);
        nameEdit = (EditText) findViewById(R.id.act_special_book_new_edit_name);
        bookListView = (SwipeMenuListView) findViewById(R.id.act_special_book_new_swipe_list);
        addLayout = findViewById(R.id.act_special_book_new_add_layout);
        addBtn = findViewById(R.id.act_special_book_new_add_btn);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_special_book_new;
    }

    @Override
    protected boolean isTranslucentStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: addIntroHeaderAndFooter must run before footerAddBtn gets its
        // listener, because footerAddBtn is assigned inside that method.
        super.onCreate(savedInstanceState);
        if (AnalyticsUtil.isStatusBarColorSupported()) {
            // Pads the root by the status bar height so content does not sit under the transparent
            // status bar.
            rootLayout.setPadding(0, getStatusBarHeight(), 0, 0);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        addIntroHeaderAndFooter();

        selectedBooks = new HashMap<String, Book>();
        adapter = new SpecialBookNewAdapter(this);
        bookListView.setAdapter(adapter);
        bookListView.setMenuCreator(menuCreator);
        bookListView.setOnMenuItemClickListener(menuItemClickListener);

        backView.setOnClickListener(this);
        submitView.setOnClickListener(this);
        footerAddBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The selection itself changes through executeEvent while the search screen is open. This
        // step only switches between the inline footer add button and the standalone add layout,
        // and it runs only on RESULT_OK.
        if (requestCode == REQUEST_CODE_SEARCH_BOOK) {
            if (resultCode == Activity.RESULT_OK) {
                // With one or more books, the footer button under the list shows and addLayout
                // hides. With zero books it is the reverse, and list dividers are turned off.
                if (selectedBooks.size() > 0) {
                    footerLayout.setVisibility(View.VISIBLE);
                    addLayout.setVisibility(View.GONE);
                    bookListView.setHeaderDividersEnabled(true);
                    bookListView.setFooterDividersEnabled(true);
                } else {
                    footerLayout.setVisibility(View.GONE);
                    addLayout.setVisibility(View.VISIBLE);
                    bookListView.setHeaderDividersEnabled(false);
                    bookListView.setFooterDividersEnabled(false);
                }
            }
        }
    }

    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);
        // Events without data are ignored. Any event with data is cast to Book before its type is
        // checked.
        if (event == null || event.getData() == null) {
            return;
        }
        if (selectedBooks == null) {
            selectedBooks = new HashMap<String, Book>();
        }
        final Book book = (Book) event.getData();
        // Type 63 adds the book if its ID is new, and type 64 removes it if present. Both changes
        // are handed to postRunOnUi, and the list is rebuilt only when the map really changed, so
        // duplicates never reach the adapter.
        if (event.getWhat() == SettingService.EVENT_TYPE_63) {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    String bookID = book.getBookID();
                    if (!selectedBooks.containsKey(bookID)) {
                        selectedBooks.put(bookID, book);
                        refreshSelectedBookList();
                    }
                }
            });
        }
        else if (event.getWhat() == SettingService.EVENT_TYPE_64) {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    String bookID = book.getBookID();
                    if (selectedBooks.containsKey(bookID)) {
                        selectedBooks.remove(book.getBookID());
                        refreshSelectedBookList();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // introEdit also registers this listener, but no branch here matches it, so taps on the
        // intro field do nothing extra.
        if (v == backView) {
            confirmDiscardAndExit();
        }
        else if (v == submitView) {
            publishBookList();
        }
        else if (v == footerAddBtn || v == addBtn) {
            Intent intent = SpecialBookSearchActivity.createIntent(this);
            // Sends the current selection map under the key "data" to the search screen.
            intent.putExtra("data", selectedBooks);
            startActivityForResult(intent, REQUEST_CODE_SEARCH_BOOK);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of zero means holding the key down triggers only one discard check.
        // Returning true stops the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            confirmDiscardAndExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because the adapter is only created in onCreate.
        if (adapter != null) {
            adapter.destroy();
        }
    }

    /**
     * 初始化列表头部的简介输入框和底部的添加按钮
     */
    private void addIntroHeaderAndFooter() {
        // The intro field is added as a list header so it scrolls with the books. Its height is
        // capped at 140dp.
        introEdit = new EditText(this);
        introEdit.setOnClickListener(this);
        introEdit.setBackgroundDrawable(null);
        introEdit.setGravity(Gravity.START);
        introEdit.setMaxEms(200);

        introEdit.setMaxHeight(ScreenUtil.dip2px(this, 140));// 控制最大高度
        introEdit.setLineSpacing(ScreenUtil.dip2px(this, 5), 1);
        int padding = ScreenUtil.dip2px(this, 20);
        introEdit.setPadding(padding, 0, padding, padding);
        introEdit.setTextColor(0xff353c46);
        introEdit.setHintTextColor(0xff919191);
        introEdit.setHint("介绍一下你的书单");
        introEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15F);
        // Header and footer views are added here, before onCreate calls setAdapter.
        bookListView.addHeaderView(introEdit);

        initLayoutInflater();
        footerLayout = new LinearLayout(this);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);

        footerLayout.setPadding(ScreenUtil.dip2px(this, 8), ScreenUtil.dip2px(SpecialBookNewActivity.this, 15), 0, ScreenUtil.dip2px(SpecialBookNewActivity.this, 7));
        footerLayout.setLayoutParams(layoutParams);
        // inflate with a non-null root attaches the layout to footerLayout and returns that root.
        // footerAddBtn therefore refers to footerLayout itself, so a tap anywhere in the footer
        // reaches onClick. The footer starts hidden until onActivityResult sees at least one book.
        footerAddBtn = layoutInflater.inflate(R.layout.layout_special_new_add_btn, footerLayout);
        footerLayout.setVisibility(View.GONE);
        bookListView.addFooterView(footerLayout);
    }

    /**
     * Rebuilds the rows from scratch in HashMap iteration order, not in the order books were
     * picked. A null adapter skips the refresh silently.
     */
    private void refreshSelectedBookList() {
        if (adapter != null) {
            adapter.clearItems();
            // 添加至数据列表
            for (Book b : selectedBooks.values()) {
                adapter.addItem(b, null);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * var 是否已经提交发表
     */
    private boolean isPublishing = false;
    /**
     * var 是否曾经提交过
     */
    private boolean isPublishRequested = false;

    /**
     * 方法描述：发表，提交
     */
    private void publishBookList() {
        // Checks run in order (name empty, intro empty, name length, intro length, book count),
        // and only the first failure is shown. For example, a one-character name with an empty
        // intro reports the empty intro. Lengths count Java chars, so "ab" passes the
        // two-character name rule.
        String bookListName = nameEdit.getText().toString();
        String introduce = introEdit.getText().toString();
        if (StringUtil.isEmpty(bookListName)) {
            ToastUtil.show(this, "书单名不能为空！");
            return;
        }
        if (StringUtil.isEmpty(introduce)) {
            ToastUtil.show(this, "书单简介不能为空！");
            return;
        }
        if (bookListName.length() < 2) {
            ToastUtil.show(this, "书单名至少2个字！");
            return;
        }
        if (introduce.length() < 5) {
            ToastUtil.show(this, "书单简介至少5个字！");
            return;
        }

        // Two selected books fail this check; three or more pass.
        if (selectedBooks == null || selectedBooks.size() < 3) {
            ToastUtil.show(this, "至少添加3本书籍！");
            return;
        }
        // Repeated taps while a request is running return here. The flag is cleared only in
        // onFinally, and the analytics event below is not sent for these taps.
        if (isPublishing) {
            return;
        }
        isPublishing = true;
        ArrayList<Map<String, String>> bookListBook = new ArrayList<Map<String, String>>();
        Map<String, String> bookListSingleBook;
        // Each selected ID becomes an object with "bookID" and "status" "1". For example, three
        // books serialize to a JSON array of three such objects, in HashMap key order.
        for (String bookId : selectedBooks.keySet()) {
            bookListSingleBook = new HashMap<String, String>();
            bookListSingleBook.put("bookID", bookId);
            bookListSingleBook.put("status", "1");
            bookListBook.add(bookListSingleBook);
        }
        String userBooksJson = new Gson().toJson(bookListBook);
        if (!isPublishRequested) {
            isPublishRequested = true;
        }

        // sessionId is passed to PublishTask as null.
        String sessionId = null;
        new SpecialBookTasks.PublishTask(this, bookListName, introduce, userBooksJson, sessionId) {
            @Override
            protected void onSuccess(Boolean rs) throws Exception {
                super.onSuccess(rs);
                // On true, a toast confirms the list was submitted for review and the screen
                // closes. On false the screen stays open so the user can retry.
                if (rs) {
                    ToastUtil.show(SupperApplication.getInstance(), "书单发布成功，审核中，请稍后查看！", 1);
                    SpecialBookNewActivity.this.finish();
                } else {
                    ToastUtil.show(SupperApplication.getInstance(), "发布失败，稍后重试！");
                }
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("请稍后...");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Resets the publishing flag and hides the dialog on every outcome, so a failed
                // request allows another tap.
                isPublishing = false;
                closeProgressDialog();
            }
        }

                .execute();

		/* 输出发表书单按钮点击事件 */
        HashMap<String, String> map = new HashMap<String, String>();
        // Logged right after execute is called, before the task's result is known, with the
        // selected book count as the value.
        map.put("BookList_Done", "书籍数量 = " + selectedBooks.size());
        AnalyticsUtil.onEvent(this, "BookList_Done", map);
    }

    /**
     * 方法描述：放弃发表
     */
    private void confirmDiscardAndExit() {
        // The dialog appears only when books are selected. Typed name or intro text alone does not
        // stop the screen from finishing straight away.
        if (selectedBooks != null && selectedBooks.size() > 0) {
            showConfirmDialog(this, "提示", "确定要放弃发表该书单吗？", null, new ProxyOnClickListener.DialogCallBack() {

                @Override
                public void onOK(Bundle bundle) {
                    finish();
                }

                @Override
                public void onCancel(Bundle bundle) {
                }
            }, "取消", "放弃");
        } else {
            finish();
        }
    }

}
