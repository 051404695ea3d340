/*
 * Shows the book library tab: a list of big categories loaded by BigCategoryTask. The categories
 * whose hobby ids are 1, 2 and 22 are moved to the top in an order chosen by the user's stored
 * hobby type. tabType holds the hobby type last applied; on resume, and after the preference
 * screen returns OK, a changed value reorders the list and sends EVENT_TYPE_59 with the new type
 * to BookHotFragment's location. Tapping a category opens the preference choice screen for a
 * result, the search icon opens search and logs an analytics event, and EVENT_TYPE_55 repaints the
 * title bar.
 */
package com.pelverix.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelverix.util.ChannelManager;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.core.UITask;
import com.pelverix.R;
import com.pelverix.activity.BookSearchActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.PreferenceChoiceActivity;
import com.pelverix.activity.SettingActivity;
import com.pelverix.adapter.BigCategoryAdapter;
import com.pelverix.base.SuperFragment;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.BigCategory;
import com.pelverix.service.SettingService;
import com.pelverix.task.BigCategoryTask;
import com.pelverix.util.AnalyticsUtil;
import com.pelverix.util.ThemeUtil;
import com.pelverix.util.UserUtil;

import java.util.HashMap;
import java.util.List;

import com.pelverix.holder.ItemActionListener;
import com.pelverix.holder.ItemHolder;

public class BookLibraryFragment extends SuperFragment implements MainActivity.OnTabChangeListener {

    /**
     * Request code that onActivityResult matches to recognise the return from the preference
     * choice screen.
     */
    private static final int REQUEST_PREFERENCE = 1;

    ViewGroup errorLayout;
    TextView titleView;
    ImageView rightIcon;
    View dividerLine;
    View titleBar;
    ListView listView;

    private BigCategoryAdapter adapter;
    private List<BigCategory> categories;
    /**
     * Hobby type the list order was last built for; it starts at 2, the same default that
     * hobbyTabType falls back to.
     */
    private int tabType=2;

    /**
     * Shared by every category row; it ignores which holder, view or codes fired and always opens
     * the preference screen.
     */
    private ItemActionListener listener = new ItemActionListener() {
        @Override
        public void onItemAction(ItemHolder holder, View view, int... viewCodes) {
            startActivityForResult(PreferenceChoiceActivity.createIntent(getActivity(),SupperActivity.findLocation(SettingActivity.class)),REQUEST_PREFERENCE);
        }
    };

    private void bindViews(View rootView) {
        errorLayout = (ViewGroup) rootView.findViewById(R.id.fg_book_library_err_layout);
        titleView = (TextView)rootView.findViewById(R.id.main_tab_bar_layout_title);
        rightIcon = (ImageView)rootView.findViewById(R.id.main_tab_bar_layout_right);
        dividerLine = rootView.findViewById(R.id.fg_book_library_bar_line);
        listView = (ListView)rootView.findViewById(R.id.fg_book_library_list);
        titleBar = rootView.findViewById(R.id.main_tab_bar_rlayout);
    }

    @Override
    protected int getContentView() {
        return R.layout.fg_book_library;
    }

    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);
        // Only EVENT_TYPE_55 is handled: it reapplies the theme's title bar background on the UI
        // thread, leaving the title text and icon colors as set in onViewCreated.
        if (event!=null&&event.getWhat()==SettingService.EVENT_TYPE_55){
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    titleBar.setBackgroundColor(ThemeUtil.getTitleBarColor());
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // Read before the load starts; handleResult reads it again when the categories arrive.
        tabType = hobbyTabType();
        initInflater();
        initListView();
        loadCategories(true);
        titleBar.setBackgroundColor(ThemeUtil.getTitleBarColor());
        int color = ThemeUtil.getTitleTextColor();
        titleView.setTextColor(color);
        rightIcon.setColorFilter(color);
        titleView.setText("书库");
        rightIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(BookSearchActivity.createIntent((Context) getActivity()));
                HashMap<String,String> hashMap = new HashMap<String,String>();
                hashMap.put("Search_PV","Library");//搜索pv为Library（图书库）
                AnalyticsUtil.onEvent(getActivity(),"Search_PV",hashMap);
            }
        });
        // 设置切换书库监听
        MainActivity.addTabChangeListener(this);
        updateDividerForChannel();
    }

    @Override
    protected void onRetry() {
        // Hides the error layout before reloading with the dialog; a failed retry shows it again
        // through onException.
        errorLayout.setVisibility(View.GONE);
        loadCategories(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up any hobby type saved since the last check.
        applyHobbyTypeIfChanged();
        updateDividerForChannel();
    }

    private void updateDividerForChannel() {
        // The divider is shown only when the channel is "wb" and hidden otherwise; this check runs
        // again on every resume.
        if("wb".equals(ChannelManager.getInstance().getChannel())){
            dividerLine.setVisibility(View.VISIBLE);
        }else {
            dividerLine.setVisibility(View.GONE);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the preference screen triggers a recheck; any other result goes
        // to the superclass.
        if(requestCode == REQUEST_PREFERENCE && resultCode == Activity.RESULT_OK){
            applyHobbyTypeIfChanged();
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The stored hobby type; 非正数和3都使用默认值2. */
    private static int hobbyTabType() {
        int type = UserUtil.getHobbyType();
        // For example, a stored 22 is kept, while 0, -1 or 3 all become 2.
        return type > 0 && type != 3 ? type : 2;
    }

    private void applyHobbyTypeIfChanged() {
        int type = hobbyTabType();
        // 如果切换书库将更新布局
        if (tabType != type) {
            // If the categories have not loaded yet, arrangeCategories does nothing, and the load
            // later orders them by the current type itself.
            arrangeCategories(type);
            tabType = type;
            Location location = new Location(BookHotFragment.CLASS_TAG);
            // The event targets BookHotFragment's location and carries the new type as its data.
            BaseEvent baseEvent = new BaseEvent(location, SettingService.EVENT_TYPE_59);
            baseEvent.setData(tabType);
            sendEvent(baseEvent);
        }
    }

    @Override
    protected View getCustomTopView() {
        return titleBar;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 移除listener
        MainActivity.removeTabChangeListener(this);
    }

    @Override
    public void onTabSelected(int oldIndex) {

    }

    @Override
    public int getTabIndex() {
        return 2;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(adapter!=null){
            adapter.release();
        }
    }

    /**
     * 初始化
     */
    private void initListView() {

        // The footer spacer is added before setAdapter, which older ListView versions require for
        // footers.
        listView.addFooterView(MainActivity.createSpacerView(getActivity()));
        adapter = new BigCategoryAdapter(getActivity());
        listView.setAdapter(adapter);

    }

    /**
     * 加载类型 ,加载所有大类、
     */
    private void loadCategories(boolean showDialog) {
        if (showDialog) {
            showProgressDialog("");
        }
        new BigCategoryTask(getActivity()) {

            @Override
            protected void onSuccess(Object t) throws Exception {
                handleResult((List<BigCategory>) t);

            }

            protected void handleResult(List<BigCategory> list) throws Exception {
                super.onSuccess(list);
                removeRetryView();
                // A null or empty list shows the error layout as the empty view, and categories
                // keeps its previous value.
                if (list == null || list.size() == 0) {

                    errorLayout.setVisibility(View.VISIBLE);
                    addEmptyView(errorLayout);
                } else {
                    // Refreshes tabType so that this ordering applies the current type, and
                    // applyHobbyTypeIfChanged will not report the same type again.
                    tabType = hobbyTabType();
                    // The task's list is kept and reordered in place by arrangeCategories.
                    categories = list;
                    arrangeCategories(tabType);
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // A failure shows the error layout as the retry view; this task takes no page, so
                // every failure is a full failure.
                errorLayout.setVisibility(View.VISIBLE);
                showRetryView(errorLayout, e);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }

        }.execute();
    }

    private void bindCategories(List<BigCategory> list) {
        // Rebuilds the adapter from scratch in list order, giving each row the shared preference
        // listener.
        adapter.clearCategories();
        for (BigCategory bigType : list) {
            adapter.addCategory(bigType, null, listener);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 排列顺序
     */
    private void arrangeCategories(int type) {

        // Ordering and binding run only with two or more categories.
        if (categories != null && categories.size() > 1) {
            BigCategory bigCategory22=null;
            BigCategory bigCategory1=null;
            BigCategory bigCategory2=null;

            // Finds the categories with hobby ids 1, 2 and 22; if two share an id the later one
            // wins, and a missing id stays null.
            for (BigCategory bigCategory : categories) {
                int hobbyTypeId=bigCategory.getHobbyIdByTypename();
                if(hobbyTypeId == 1)
                    bigCategory1 = bigCategory;
                if(hobbyTypeId == 2)
                    bigCategory2 = bigCategory;
                if(hobbyTypeId == 22)
                    bigCategory22 = bigCategory;

            }
            // Removing all three first means the inserts below move them rather than adding
            // duplicates; List.remove matches by equals.
            removeCategory(bigCategory22);
            removeCategory(bigCategory1);
            removeCategory(bigCategory2);

            // Example for type 1 with categories [A(5), B(2), C(1)]: removal leaves [A], C goes to
            // 0 giving [C, A], B goes to 1 giving [C, B, A], and the absent 22 is skipped. Types
            // other than 1 and 22 use the same order as 2.
            switch (type) {
                case 1:
                    insertCategory(0, bigCategory1);
                    insertCategory(1, bigCategory2);
                    insertCategory(2, bigCategory22);
                    break;
                case 2:
                    insertCategory(0, bigCategory2);
                    insertCategory(1, bigCategory1);
                    insertCategory(2, bigCategory22);
                    break;
                case 22:
                    insertCategory(0, bigCategory22);
                    insertCategory(1, bigCategory2);
                    insertCategory(2, bigCategory1);
                    break;
                default:
                    insertCategory(0, bigCategory2);
                    insertCategory(1, bigCategory1);
                    insertCategory(2, bigCategory22);
                    break;
            }
            bindCategories(categories);
        }
    }
    /**
     *
     * @param index
     *            插入位置
     * */
    private void insertCategory(int index,BigCategory category){
        if(category!=null){
            int size=categories.size();
            // Clamps the index to the list end, so when fewer categories remain than the target
            // position the category is appended instead of raising IndexOutOfBoundsException.
            index=index>size?size:index;
            categories.add(index, category);
        }
    }
    /**
     *
     * 移除bookcategory
     * */
    private void removeCategory(BigCategory category){
        if(category!=null){
            categories.remove(category);
        }
    }
}
