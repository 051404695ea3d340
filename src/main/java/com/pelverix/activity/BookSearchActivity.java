/*
 * Drives a book search screen: a text box whose edits fill a suggestion list that mixes matching
 * titles from the user's shelf with online suggestions, a rotating panel of hot-word tags, a
 * search history list, and a paged, pull-to-refresh result list whose rows can be added to the
 * shelf or opened in a details screen. Each edit runs searchBooks, while a submit, a tag, a
 * history entry or a text suggestion sets keyword and goes through searchKeyword into
 * loadSearchResults. Background tasks deliver data through onSuccess, which casts and hands it to
 * handleResult, and clear shared busy flags (searching, adding) in onFinally. Which of the
 * hot-word panel, suggestion list and result list is visible acts as the screen state: back
 * returns to the hot-word panel when it is hidden and closes the screen otherwise.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.BookResultAdapter;
import com.pelverix.adapter.SearchHistoryAdapter;
import com.pelverix.adapter.SearchSuggestAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.enums.ACTION_TYPE;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.holder.CheckableBookHolder;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;
import com.pelverix.model.KeyWordSearchBooks;
import com.pelverix.model.LenovoAddressItem;
import com.pelverix.model.ServerConfigModel;
import com.pelverix.model.StringItem;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.model.temp.SF;
import com.pelverix.task.AddBookToShelfTask;
import com.pelverix.task.BookGroupLoadTask;
import com.pelverix.task.HotWordsTask;
import com.pelverix.task.KeyWordSearchTask;
import com.pelverix.task.RecommendBooksTask;
import com.pelverix.task.SearchHintTask;
import com.pelverix.task.SearchHistoryTask;
import com.pelverix.task.SearchSuggestTask;
import com.pelverix.task.pv.AddDGTask;
import com.pelverix.util.AnalyticsUtil;
import com.pelverix.util.UserUtil;
import com.pelverix.widget.tagview.TagsView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import com.pelverix.holder.ItemActionListener;
import com.pelverix.holder.ItemHolder;

public class BookSearchActivity extends SupperActivity implements View.OnClickListener,
        View.OnFocusChangeListener,
        AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener,
        PullToRefreshListView.OnRefreshListener,
        TagsView.OnTagClickListener {
    /**
     * Request code for the details screen; onActivityResult matches it to mark the opened row as
     * added to the shelf.
     */
    private static final int REQUEST_BOOK_DETAIL = 1111;
    /**
     * Number of hot-word tags shown at once; showHotWordTags fills exactly this many, repeating
     * words when fewer exist.
     */
    private static final int MAX_TAG_COUNT = 10;
    /**
     * Intent action set by every factory below; onCreate and searchKeyword only load hot words and
     * online results when the launching intent carries it.
     */
    private static final String normalAction = "ACTION_NORMAL";
    /**
     * Result row last opened while not yet checked; it is marked checked when the details screen
     * returns RESULT_OK.
     */
    private ItemHolder selectedItem;
    /**
     * Busy flag for addBookToShelf, so taps on shelf buttons are ignored while one add request is
     * still running.
     */
    private boolean adding;
    View searchBar;
    TagsView keywordLayout;
    ListView lenovoList;
    SearchSuggestAdapter suggestAdapter;
    View changeKeywordView;
    LinearLayout hotKeyLayout;
    ListView historyList;
    LinearLayout historyTitleLayout;
    SearchHistoryAdapter historyAdapter;
    LinearLayout historyHeadLayout;
    PullToRefreshListView resultList;
    BookResultAdapter resultAdapter;
    ImageView resultImage;
    TextView resultMsg;
    EditText searchEdit;
    ImageView deleteButton;
    ImageView backButton;
    ImageView searchButton;
    /**
     * Set only when loadSearchHistory gets a non-empty list; stays null until then.
     */
    List<String> searchHistory = null;

    private final String searchHint = "搜我的书架或在线书库";

    /**
     * Drives the suggestion list from the text box; resetSearch and the delete button clear the
     * text through setText(""), which also passes through here and hides the delete button.
     */
    TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads the EditText rather than the Editable argument; both hold the same text after
            // a change.
            String searchContent = searchEdit.getText().toString();
            if (StringUtil.isEmpty(searchContent)) {
                if (deleteButton.getVisibility() == View.VISIBLE)
                    deleteButton.setVisibility(View.GONE);
            } else {
                if (deleteButton.getVisibility() == View.GONE) {
                    deleteButton.setVisibility(View.VISIBLE);
                }
                // Suggestions are cleared before searchBooks runs so that entries from the
                // previous text do not stay on top of the new ones.
                showSuggestionList();
                if (suggestAdapter.getItems() != null) {
                    suggestAdapter.clearItems();
                    suggestAdapter.notifyDataSetChanged();
                }
                searchBooks(BookSearchActivity.this, searchContent);
            }
        }
    };

    /**
     * Used as a set of book ids already on the shelf (values are always empty strings); a row's
     * checkmark comes from containsKey, and re-adding an id just overwrites its entry.
     */
    private Map<String, String> addedBookIds = new HashMap<>();
    /**
     * Cache of shelf books; null until the first searchBooks call loads them, after which title
     * matching runs without another load.
     */
    List<Book> localBooks = null;
    /**
     * Current search term shared by searchKeyword, the refresh callbacks and getSearchSourceFlag.
     */
    private String keyword = "";
    /**
     * Full hot-word list from the server; an empty list makes showHotWordTags fetch it first.
     */
    ArrayList<String> hotWords = new ArrayList<>();
    /**
     * Rotation queue over hotWords; showHotWordTags polls from it so each call shows the next
     * batch and refills it from hotWords when it runs dry.
     */
    LinkedBlockingQueue<String> hotWordQueue = new LinkedBlockingQueue<>();
    /**
     * Words on the tags now shown; onTagClick indexes into it by tag position.
     */
    List<String> tagWords = null;
    /**
     * True while a KeyWordSearchTask is running; loadSearchResults drops calls made during that
     * time.
     */
    private boolean searching = false;
    /**
     * Set from the last result page; once true, onBottomRefresh stops requesting more pages.
     */
    private boolean searchEnd = false;
    /**
     * Maps a result page number to the data source value the server reported for it; onItemClick
     * looks this up to choose the click action and analytics label.
     */
    private Map<Integer, Integer> tagDataSources = new HashMap<>();

    /**
     * Shelf button on a result row: every action reported by a row adds that row's book to the
     * shelf.
     */
    private ItemActionListener itemActionListener = new ItemActionListener() {
        @Override
        public void onAction(final ItemHolder holder, View view, int... position) {
            addBookToShelf(holder);
        }

    };
    /**
     * Highest result page loaded so far; onBottomRefresh asks for the page after it.
     */
    int currentPage = 1;

    @Override
    protected void initView() {
        super.initView();
        searchBar = findViewById(R.id.act_book_search_bar);


        keywordLayout = (TagsView) this.findViewById(R.id.act_book_search_keyword_parent_layout);
        lenovoList = (ListView) findViewById(R.id.act_book_search_lenovo_list);
        changeKeywordView = findViewById(R.id.act_book_search_change_new_keyword_tmp);
        hotKeyLayout = (LinearLayout) this.findViewById(R.id.act_book_search_hot_key_layout);
        historyList = (ListView) this.findViewById(R.id.act_book_search_history_list);
        historyTitleLayout = (LinearLayout) this.findViewById(R.id.act_book_search_history_title_layout);
        resultList = (PullToRefreshListView) this.findViewById(R.id.act_book_search_result_list);
        searchEdit = (EditText) this.findViewById(R.id.layout_actionbar_search_txt_new);
        deleteButton = (ImageView) this.findViewById(R.id.layout_actionbar_delete_search_img_new);
        backButton = (ImageView) this.findViewById(R.id.act_book_search_back_new);
        searchButton = (ImageView) findViewById(R.id.layout_actionbar_search_iv);
    }

    /**
     * Plain launch with only the shared action set, so hot words and online search are enabled.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, BookSearchActivity.class);
        intent.setAction(normalAction);
        return intent;
    }

    /**
     * Same as createIntent plus an isBookShelf boolean extra.
     */
    public static Intent createIntentForBookShelf(Context context, boolean isFromBookShelf) {
        Intent intent = new Intent(context, BookSearchActivity.class);
        intent.putExtra("isBookShelf", isFromBookShelf);
        intent.setAction(normalAction);
        return intent;
    }

    /**
     * Launch that searches at once: onCreate puts the keyWords extra into the text box and runs
     * searchKeyword.
     */
    public static Intent createIntentWithKeyword(Context context, String keyword) {
        Intent intent = new Intent(context, BookSearchActivity.class);
        intent.putExtra("keyWords", keyword);
        intent.setAction(normalAction);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_search_new;
    }


    /**
     * Wires all listeners, loads hot words (only for the normal action) and search history, and
     * sets up the three lists before any keyword passed in the intent is searched.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchEdit.setHint(searchHint);

        // Tag style 2 and the background drawable are applied before tags are first added by
        // showHotWordTags.
        keywordLayout.setTagStyleModel(2);
        keywordLayout.setTagBackground(R.drawable.sh_book_search_tag_bg);

        keywordLayout.setOnTagClickListener(this);

        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchEdit.setOnClickListener(this);
        searchEdit.setOnEditorActionListener(this);
        searchEdit.setOnFocusChangeListener(this);
        searchEdit.addTextChangedListener(searchTextWatcher);
        deleteButton.setOnClickListener(this);
        changeKeywordView.setOnClickListener(this);

        if (normalAction.equals(getIntent().getAction())) {
            hotKeyLayout.setVisibility(View.VISIBLE);
            loadHotWords(this, false);
        } else {
            hotKeyLayout.setVisibility(View.GONE);
        }

        // The history footer and the result header are added before each list's adapter is set.
        addHistoryHeadFooter();
        historyAdapter = new SearchHistoryAdapter(this);
        historyList.setAdapter(historyAdapter);
        historyList.setOnItemClickListener(this);

        loadSearchHistory(this);

        lenovoList.setOnItemClickListener(this);
        suggestAdapter = new SearchSuggestAdapter(this);
        lenovoList.setAdapter(suggestAdapter);

        addSearchResultHeader();


        resultList.setOnRefreshListener(this);
        resultList.setOnItemClickListener(this);
        resultAdapter = new BookResultAdapter(this);
        resultList.setAdapter(resultAdapter);

        // Setting the text first fires the text watcher, so suggestions are requested and then
        // hidden again by searchKeyword, which hides the suggestion list and shows results.
        String keyWords = getIntent().getStringExtra("keyWords");

        if (StringUtil.isNotEmpty(keyWords)) {
            keyword = keyWords;
            searchEdit.setText(keyword);
            searchKeyword();
        }
        if (AnalyticsUtil.supportsRipple()) {
            setBackClickRipple(backButton);
        }
    }

    // 历史搜索记录框
    private void addHistoryHeadFooter() {
        // getHeaderParent returns null, so the inflated view has no parent until addFooterView
        // attaches it.
        View headView = LayoutInflater.from(this).inflate(R.layout.act_book_search_his_head, getHeaderParent());
        historyHeadLayout = (LinearLayout) headView.findViewById(R.id.act_book_search_his_head_layout);
        historyHeadLayout.setOnClickListener(this);
        historyList.addFooterView(headView);
    }

    // 搜索结果列表的头部
    private void addSearchResultHeader() {
        View headView = LayoutInflater.from(this).inflate(R.layout.layout_bk_search_result_header, getHeaderParent());
        resultImage = (ImageView) headView.findViewById(R.id.act_book_search_result_img);
        resultMsg = (TextView) headView.findViewById(R.id.act_book_search_result_msg);
        resultList.addHeaderView(headView);
    }

    //搜索书架数据和在线数据
    private void searchBooks(final Context context, final String keywords) {
        boolean local = false;
        if (localBooks != null) {
            for (Book book : localBooks) {
                if (book.getBookTitle().contains(keywords)) {
                    if (!local) {
                        suggestAdapter.addItem(new LenovoAddressItem("本地书架"), null);
                        local = true;
                    }
                    suggestAdapter.addItem(book, null);
                    suggestAdapter.notifyDataSetChanged();
                }
            }
            // Online suggestions are requested only after local matches are added, so the local
            // section comes first in the list.
            loadSuggestions(context, keywords);
        } else {
            BookGroup group = new BookGroup();
            // Group id -1 is what this load passes for the shelf; the other constructor arguments
            // are fixed flags of BookGroupLoadTask.
            group.setGroupId(-1);
            new BookGroupLoadTask(context, group, false, null, false) {
                @Override
                protected void onSuccess(Object o) throws Exception {
                    handleResult((List<Book>) o);
                }

                protected void handleResult(List<Book> books) throws Exception {
                    super.onSuccess(books);
                    if (books != null) {
                        // The cache is filled even when the text has changed meanwhile, so later
                        // edits use the synchronous branch.
                        localBooks = books;
                        boolean local = false;
                        // The load is asynchronous; if the user typed on, local matches for the
                        // old text are skipped so they do not mix with suggestions for the new
                        // text.
                        boolean current = searchEdit.getText().toString().equals(keywords);
                        for (Book book : books) {
                            if (current && book.getBookTitle().contains(keywords)) {
                                if (!local) {
                                    suggestAdapter.addItem(new LenovoAddressItem("本地书架"), null);
                                    local = true;
                                }
                                suggestAdapter.addItem(book, null);
                                suggestAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    // Runs even when the shelf load returned null, so online suggestions still
                    // appear.
                    loadSuggestions(getContext(), keywords);
                }
            }.execute();
        }
    }

    /**
     * Appends an online section header and one StringItem per suggestion, only when the server
     * returned something and the text box still shows keywords; stale replies are dropped.
     */
    private void loadSuggestions(Context context, final String keywords) {
        new SearchSuggestTask(context, keywords) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleResult((List<String>) o);
            }
            protected void handleResult(List<String> strings) throws Exception {
                super.onSuccess(strings);
                if (strings == null || strings.size() == 0)
                    return;
                if (!searchEdit.getText().toString().equals(keywords))
                    return;
                suggestAdapter.addItem(new LenovoAddressItem("在线书库"), null);
                for (String str : strings) {
                    suggestAdapter.addItem(new StringItem(str), null);
                }
            }
            @Override
            protected void onFinally() throws RuntimeException {
                // The list is refreshed in onFinally, so it redraws whether the reply was used,
                // dropped or failed.
                super.onFinally();
                if (suggestAdapter != null) {
                    suggestAdapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }


    /**
     * Switches the screen to the suggestion state; back then resets because the hot-word panel is
     * hidden.
     */
    private void showSuggestionList() {
        hotKeyLayout.setVisibility(View.GONE);
        resultList.setVisibility(View.GONE);
        lenovoList.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_BOOK_DETAIL && resultCode == RESULT_OK && selectedItem != null) {
            ((CheckableBookHolder) selectedItem.getHolder()).setChecked(true);
            String bookId = ((BookItem) selectedItem.getEntity()).getId();
            if (addedBookIds == null)
                addedBookIds = new HashMap<>();
            addedBookIds.put(bookId, "");
            resultAdapter.notifyDataSetChanged();
        } else {
            setResult(resultCode, data);
            finish();
        }
    }


    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            searchButton.performClick();
        }
        return true;
    }

    // 加载搜力记录数据
    private void loadSearchHistory(final Context context) {
        new SearchHistoryTask(context) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleResult((List<String>) o);
            }
            protected void handleResult(List<String> s) throws Exception {
                super.onSuccess(s);
                if (historyAdapter.getItems() != null) {
                    historyAdapter.clearItems();
                    historyAdapter.notifyDataSetChanged();
                }
                // An empty history returns here, but onFinally still runs and hides the history
                // views.
                if (s.size() < 1)
                    return;
                for (String str : s) {
                    historyAdapter.addItem(new StringItem(str), null);
                }
                searchHistory = s;
            }
            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                historyAdapter.notifyDataSetChanged();
                // Clicks on the footer stay enabled after every load.
                if (!historyHeadLayout.isClickable()) {
                    historyHeadLayout.setClickable(true);
                }
                if (historyAdapter.getCount() < 1) {
                    historyTitleLayout.setVisibility(View.GONE);
                    historyList.setVisibility(View.GONE);
                } else {
                    historyTitleLayout.setVisibility(View.VISIBLE);
                    historyList.setVisibility(View.VISIBLE);
                }

            }
        }.execute();
    }

    //记录的item的点击事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == historyList) {
            keyword = ((StringItem) historyAdapter.getItem(position).getData()).getStr();
        } else if (parent == lenovoList) {
            AdapterEntity adapterEntity = suggestAdapter.getItem(position).getData();
            if (adapterEntity instanceof LenovoAddressItem) {
                return;
            } else if (adapterEntity instanceof Book) {
                return;
            } else if (adapterEntity instanceof StringItem) {
                keyword = ((StringItem) adapterEntity).getStr();
            }
        } else if (parent == resultList) {
            try {
                // Both the pull-to-refresh header and the result header added in addSearchResultHeader come
                // before the adapter rows, so the raw position is shifted back by their count.
                position = position - this.resultList.getHeaderViewsCount();

                // Only BookItem rows open details; other entities just return.
                Object entity = resultAdapter.getItemHolder(position).getEntity();
                if (entity instanceof BookItem) {
                    // selectedItem is replaced only by rows that are not yet checked, so opening a
                    // book already on the shelf leaves the previous selection in place.
                    if (resultAdapter.getItemHolder(position).getHolder() instanceof CheckableBookHolder) {
                        if (!((CheckableBookHolder) resultAdapter.getItemHolder(position).getHolder()).isChecked()) {
                            selectedItem = resultAdapter.getItemHolder(position);
                        }
                    }
                    BookItem book = (BookItem) entity;
                    String bookId = book.getId();
                    String title = book.getTitle();
                    // Result pages are counted as 50 rows each to find which page a row came from:
                    // adapter position 0 to 49 gives page 1, 73 gives page 2.
                    int page = position / 50 + 1;
                    String label;
                    // A page whose recorded data source is 2 sends a Search_click action and gets
                    // a dg_ prefix on the analytics label; all other pages send View.
                    if (tagDataSources.get(page).intValue() == 2) {
                        AddDGTask.enqueue(bookId, ACTION_TYPE.Search_click);
                        label = "dg_" + title;
                    } else {
                        AddDGTask.enqueue(bookId, ACTION_TYPE.View);
                        label = title;
                    }
                    AnalyticsUtil.logEvent("Search_Result_Clicked", label);
                    Intent intent = BookDetailsActivity.buildIntentWithTitle(this, bookId, title, this.getClass()
                            .getSimpleName());
                    // The search source flag is attached only when a keyword was searched.
                    if (StringUtil.isNotEmpty(keyword)) {
                        putSfExtra(getSearchSourceFlag(), intent);
                    }
                    startActivityForResult(intent, REQUEST_BOOK_DETAIL);
                }
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        searchKeyword();
    }

    /**
     * Picks the source flag sent with detail opens and shelf adds: a keyword from the hot-word
     * list wins first, then the case where the recommendation header is visible, then the default
     * flag.
     */
    private SF getSearchSourceFlag() {
        if (hotWords.contains(keyword)) {
            return SF.create("014");
        } else if (resultMsg != null && resultMsg.getVisibility() == View.VISIBLE) {
            return SF.create("015");
        } else {
            return SF.create("013");
        }
    }

    /**
     * Runs a search for keyword: rejects empty input, handles one fixed keyword that flips the
     * HTTPS setting instead of searching, then logs, hides the keyboard, stores the keyword in
     * history and, for the normal action only, loads page 1 of results and reloads the history
     * list.
     */
    private void searchKeyword() {
        if (StringUtil.isEmpty(keyword)) {
            ToastUtil.show(this, "searchKey is null");
            return;
        }
        if (keyword.equalsIgnoreCase("exampletest:placeholder")) {
            UserUtil.setHttpsEnabled(!UserUtil.isHttpsEnabled());
            ToastUtil.show(this, UserUtil.isHttpsEnabled() ? "https" : "http");
            return;
        }
        AnalyticsUtil.logEvent("Search_Keyword", keyword);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

        // The keyword is stored before loadSearchHistory runs, so the new entry can show up in the
        // reloaded list.
        SearchHistoryTask.saveKeyword(keyword);
        if (normalAction.equals(getIntent().getAction())){
            ensureWebView();
            loadSearchResults(keyword, 1, true);
            loadSearchHistory(BookSearchActivity.this);
        }

    }

    /**
     * Hides every panel and the result header so nothing stale shows while page 1 loads;
     * loadSearchResults shows the result list again in onFinally.
     */
    private void ensureWebView() {
        hotKeyLayout.setVisibility(View.GONE);
        lenovoList.setVisibility(View.GONE);
        resultList.setVisibility(View.GONE);
        resultImage.setVisibility(View.GONE);
        resultMsg.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View v) {
        if (v == changeKeywordView) {
            // Shows the next batch of hot words from the rotation queue.
            showHotWordTags();
            AnalyticsUtil.onEvent(this,"Search_Change");
        } else if (v == searchButton) {
            if (!NetworkUtil.isAvailable(this)) {
                ToastUtil.show(this, "亲，木有网络，请检测网络连接！");
                return;
            }
            submitSearch();
        } else if (v == historyHeadLayout) {
            // Clearing is offered only when the history adapter has rows; otherwise a toast says
            // there is nothing to clear.
            if (historyAdapter == null || historyAdapter.getItems().size() == 0) {
                ToastUtil.show(this, "暂无可操作数据!");
            } else {
                SupperActivity.showConfirmDialog(this, "清除提示", "是否清除本地搜索记录?", null,
                        new ProxyOnClickListener.DialogCallBack() {
                    @Override
                    public void onOK(Bundle d) {
                        // 确定以后把数据清空
                        SearchHistoryTask.clearHistory();
                        if (historyAdapter != null) {
                            historyAdapter.clearItems();
                            historyAdapter.notifyDataSetChanged();
                            historyTitleLayout.setVisibility(View.GONE);
                            historyList.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onCancel(Bundle d) {
                    }
                });
            }
        } else if (v == backButton) {
            // A hidden hot-word panel means suggestions or results are showing, so back returns to
            // the start state rather than closing.
            if (hotKeyLayout.getVisibility() == View.GONE){
                resetSearch();
            } else {
                this.finish();
            }
        } else if (v == deleteButton) {
            // The text change fires the watcher, whose empty branch also hides the delete button.
            this.searchEdit.setText("");
            searchEdit.setHint(searchHint);
            deleteButton.setVisibility(View.GONE);
            suggestAdapter.clearItems();
            suggestAdapter.notifyDataSetChanged();
            resetSearch();
        } else if (v == searchEdit) {
            // The hint is fetched only while it still shows the default text.
            if (this.searchEdit.getHint().equals(searchHint)) {
                loadSearchHint();
            }
        }
    }


    /**
     * Returns to the start state: hot-word panel only, keyboard hidden, text box empty.
     */
    private void resetSearch() {
        this.hotKeyLayout.setVisibility(View.VISIBLE);
        this.lenovoList.setVisibility(View.GONE);
        this.resultList.setVisibility(View.GONE);
        this.resultImage.setVisibility(View.GONE);
        this.resultMsg.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
        // Clearing only non-empty text avoids a needless watcher callback.
        if (StringUtil.isNotEmpty(searchEdit.getText().toString())) {
            searchEdit.setText("");
        }
    }

    /**
     * Searches the typed text, or when it is empty, the hint loaded by loadSearchHint; an empty or
     * default hint shows a toast and nothing is searched.
     */
    private void submitSearch() {
        String keyWords = this.searchEdit.getText().toString();
        if (StringUtil.isEmpty(keyWords)) {
            keyWords = this.searchEdit.getHint().toString();
            if (StringUtil.isEmpty(keyWords) || keyWords.equals(searchHint)) {
                ToastUtil.show(this, searchHint);
                return;
            }
        }
        keyword = keyWords;
        searchKeyword();
    }

    /**
     * Replaces the text box hint with the server's suggested keyword after removing line breaks
     * and surrounding spaces; submitSearch can then search that hint.
     */
    private void loadSearchHint() {
        new SearchHintTask(this) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleResult((String) o);
            }

            protected void handleResult(String s) throws Exception {
                super.onSuccess(s);
                searchEdit.setHint(StringUtil.replaceTrim_R_N(s).trim());
            }
        }.execute();
    }


    // 加载热点数据
    private void loadHotWords(Context context, final boolean showProgress) {
        new HotWordsTask(context) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleResult((ArrayList<String>) o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                if (showProgress)
                    BookSearchActivity.this.showProgressDialog("加载中...");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                if (showProgress)
                    BookSearchActivity.this.closeProgressDialog();
            }

            protected void handleResult(ArrayList<String> strings) throws Exception {
                // An empty reply keeps the previous words and tags.
                if (strings == null || strings.size() == 0) {
                    return;
                }
                hotWords.clear();
                hotWords.addAll(strings);
                hotWordQueue.clear();
                hotWordQueue.addAll(strings);
                showHotWordTags();
            }
        }.execute();

    }


    /**
     * Shows the next MAX_TAG_COUNT words taken from the rotation queue, refilling the queue from
     * hotWords whenever it empties. With 14 hot words the first call shows words 1 to 10 and the
     * next shows 11 to 14, then 1 to 6; with 3 words a call shows them cycled, as 1, 2, 3, 1, 2,
     * 3, 1, 2, 3, 1.
     */
    private void showHotWordTags() {
        // This early return keeps the loop below finite: with an empty hotWords the refill would
        // add nothing and the loop would never reach the count.
        if (hotWords.size() == 0) {
            loadHotWords(this,true);
            return;
        }
        if (keywordLayout.getChildCount() != 0) {
            keywordLayout.removeAllViews();
        }
        // A new list is built on each call, so onTagClick always indexes the tags that are now on
        // screen.
        tagWords = new ArrayList<String>();
        int displayCount = 0;
        while (true) {
            if (hotWordQueue.size() == 0) {
                for (String word : hotWords) {
                    hotWordQueue.add(word);
                }
            }
            if (displayCount >= MAX_TAG_COUNT) {
                break;
            }
            String hotword = hotWordQueue.poll();
            if (hotword != null) {
                tagWords.add(hotword.trim());
                displayCount++;
            }
        }
        keywordLayout.addTagViews(this.tagWords);
    }

    @Override
    public void onTagClick(View view, int position) {
        if (tagWords == null || tagWords.size() == 0) {
            return;
        }
        keyword = tagWords.get(position);
        searchKeyword();
        HashMap<String, String> params = new HashMap<>();
        params.put("Search_Hot_Word", keyword);
        AnalyticsUtil.onEvent(this,"Search_Hot_Word", params);
    }

    // 加载到在线搜索到的列表数据
    private void loadSearchResults(final String keywords, final int page, final boolean showProgress) {
        if (!searching) {
            searching = true;
            // The last argument tells the task whether no shelf ids are known yet; the ids are
            // then taken from the task result below.
            new KeyWordSearchTask(this, keywords, page, addedBookIds.size() == 0) {
                @Override
                protected void onSuccess(Object o) throws Exception {
                    handleResult((KeyWordSearchBooks) o);
                }

                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    if (showProgress)
                        BookSearchActivity.this.showProgressDialog("正在搜索...");
                }

                protected void handleResult(KeyWordSearchBooks searchBooks) throws Exception {
                    super.onSuccess(searchBooks);
                    if (searchBooks == null) {
                        return;
                    }
                    if (addedBookIds.size() == 0) {
                        // 加载对应的书架信息
                        addedBookIds = getShelfBookIds();
                    }
                    // The end flag and currentPage are updated only for non-null replies, so a
                    // failed page can be requested again on the next bottom refresh.
                    searchEnd = searchBooks.isEnd();
                    if (getPage() == 1 && resultAdapter != null) {
                        tagDataSources.clear();
                        resultAdapter.clearData();
                        resultAdapter.notifyDataSetInvalidated();
                    }
                    int dataSource = searchBooks.getTagDataSource();

                    // Recorded per page so that onItemClick can look up the source of any row by
                    // its page number.
                    tagDataSources.put(getPage(), dataSource);
                    currentPage = getPage();
                    List<BookItem> bookItems = searchBooks.getBooks();
                    if (bookItems != null && bookItems.size() != 0) {
                        // On page 1 the recommendation header is hidden and the page view is
                        // logged as sx when the source is 1, dg otherwise.
                        if (getPage() == 1) {
                            resultImage.setVisibility(View.GONE);
                            resultMsg.setVisibility(View.GONE);
                            AnalyticsUtil.logEvent("Search_Result_PV", dataSource == 1 ? "sx" : "dg");
                        }
                        for (BookItem item : bookItems) {
                            // Each row's checkmark starts from whether its id is already known to
                            // be on the shelf.
                            resultAdapter.addBook(item, new CheckableBookHolder(addedBookIds.containsKey(item.getId())),
                                    itemActionListener);
                        }
                    } else if (getPage() == 1) {
                        loadRecommendBooks();
                    }
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    if (showProgress)
                        BookSearchActivity.this.closeProgressDialog();
                    resultList.setVisibility(View.VISIBLE);
                    resultAdapter.notifyDataSetChanged();
                    // Scrolling back to the top is posted to run after the list has redrawn, and
                    // only for page 1, so loading more pages keeps the scroll position.
                    final int index = getPage();
                    resultList.post(new Runnable() {
                        @Override
                        public void run() {
                            if (index == 1) {
                                resultList.setSelection(0);
                            }
                        }
                    });
                    // Both refresh indicators are closed, whichever pull started the load, and
                    // searching is cleared last so the next request can run.
                    resultList.setTopRefreshComplete();
                    resultList.setBottomRefreshComplete();
                    searching = false;
                }
            }.execute();
        }
    }

    /**
     * Adds a result row's book to the shelf, ignoring taps while an add is running. Success is
     * recognised only by the returned message containing the fixed success phrase, which then
     * triggers a shelf refresh event, records the id and checks the row.
     */
    private void addBookToShelf(final ItemHolder holder) {
        if (!adding) {
            adding = true;
            if (holder.getEntity() instanceof BookItem) {
                final String bookId = ((BookItem) holder.getEntity()).getId();
                AnalyticsUtil.logEvent("Search_Result_Add", ((BookItem) holder.getEntity()).getTitle());
                new AddBookToShelfTask(this, bookId) {

                    @Override
                    protected void onSuccess(Object o) throws Exception {
                        handleResult((String) o);
                    }

                    @Override
                    protected void onPreExecute() throws Exception {
                        super.onPreExecute();
                        BookSearchActivity.this.showProgressDialog("正在处理...");
                    }

                    protected void handleResult(String s) throws Exception {
                        super.onSuccess(s);
                        ToastUtil.show(getContext(), s);
                        if (s.contains("添加成功")) {
                            BookShelfFragment.sendRefreshEvent();
                            // getBookId comes from the task, so the recorded id is the one that
                            // was sent, not the row's current entity.
                            addedBookIds.put(getBookId(), "");
                            ((CheckableBookHolder) holder.getHolder()).setChecked(true);
                            resultAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    protected void onFinally() throws RuntimeException {
                        super.onFinally();
                        BookSearchActivity.this.closeProgressDialog();
                        adding = false;
                    }
                }.setSourceFlag(getSearchSourceFlag()).execute();
            }
        }
    }

    private void applySearchConfig(Map<String, String> config, boolean extractFlag) {
        ServerConfigModel sc = UserUtil.getServerConfig();
        if (sc != null && config != null) {
            boolean b = "true".equalsIgnoreCase(StringUtil.replaceTrim_R_N(config.get("IsOpen")));
            boolean c = "true".equalsIgnoreCase(StringUtil.replaceTrim_R_N(config.get("IsShow")));
            if (b && c && sc.isShowSearch() && extractFlag) {
                resultImage.setVisibility(View.VISIBLE);
                resultMsg.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Null parent for the inflated header and footer, so inflate returns the view without
     * attaching it.
     */
    private ViewGroup getHeaderParent() {
        return null;
    }

    @Override
    protected View getCustomFragmentView() {
        return searchBar;
    }

    // 加载在线推荐图书数据
    private void loadRecommendBooks() {
        new RecommendBooksTask(this) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleResult((List<BookItem>) o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
            }

            protected void handleResult(List<BookItem> bookItems) throws Exception {
                super.onSuccess(bookItems);
                if (bookItems == null || bookItems.size() == 0) {
                    return;
                }
                resultImage.setVisibility(View.VISIBLE);
                resultMsg.setVisibility(View.VISIBLE);
                for (BookItem item : bookItems) {
                    resultAdapter.addBook(item, new CheckableBookHolder(addedBookIds.containsKey(item.getId())),
                            itemActionListener);
                }
                resultAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                resultList.setVisibility(View.VISIBLE);
            }
        }.execute();
    }

    @Override
    public void onTopRefresh() {
        loadSearchResults(keyword, 1, false);
    }

    @Override
    public boolean onBottomRefresh() {
        if (resultAdapter != null) {
            if (!StringUtil.isEmpty(keyword) && !searchEnd) {
                loadSearchResults(keyword, currentPage + 1, false);
                return true;
            }
        }
        return false;
    }


    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (view == searchEdit) {
            loadSearchHint();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (hotKeyLayout.getVisibility() == View.GONE){
                resetSearch();
            } else {
                this.finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (historyAdapter != null) {
            historyAdapter.destory();
        }

        if (resultAdapter != null) {
            resultAdapter.release();
        }

        if (suggestAdapter != null) {
            suggestAdapter.destory();
        }
    }
}
