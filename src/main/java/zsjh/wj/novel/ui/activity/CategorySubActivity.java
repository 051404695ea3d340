/*
 * Gets a category name, its group type and the sibling category names from the intent, and shows
 * the name as the title. When there are at least two names, it builds one clickable tab per name.
 * loadData() asks CategoryPresenter for the hot books of the current name, and the presenter's
 * showComments callback passes them to BookCommListActivity.showBooks. name is the only state a
 * tab changes, so a reload after an error uses the last tab chosen.
 */
package zsjh.wj.novel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zsjh.wj.novel.R;
import zsjh.wj.novel.model.bean.BookCommListBean;
import zsjh.wj.novel.model.bean.BookSublistBean;
import zsjh.wj.novel.presenter.CategoryPresenter;
import zsjh.wj.novel.presenter.contract.SublistContract;

/**
 * The hot books of one category; the tabs switch between the categories of its group (type:
 * male, female or press). A row opens the book.
 */
public class CategorySubActivity extends BookCommListActivity<SublistContract.Presenter> implements SublistContract.View2 {
    private static final String EXTRA_NAME = "extra_category_name";
    private static final String EXTRA_TYPE = "extra_category_type";
    private static final String EXTRA_NAMES = "extra_category_names";

    private String name;
    private String type;
    private ArrayList<String> names;
    private TextView titleView;

    /**
     * With null, empty or one-element names, no tabs appear.
     */
    public static void startActivity(Context context, String name, String type, ArrayList<String> names) {
        Intent intent = new Intent(context, CategorySubActivity.class);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putStringArrayListExtra(EXTRA_NAMES, names);
        context.startActivity(intent);
    }

    @Override
    protected SublistContract.Presenter createPresenter() {
        return new CategoryPresenter();
    }

    @Override
    protected void initData() {
        name = getIntent().getStringExtra(EXTRA_NAME);
        type = getIntent().getStringExtra(EXTRA_TYPE);
        names = getIntent().getStringArrayListExtra(EXTRA_NAMES);
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.zsjh_list_title);
        titleView.setText(name);
        super.initView();
        // For example, names [A, B, C] gives three tabs, while [A] gives none.
        if (names != null && names.size() > 1) {
            findViewById(R.id.zsjh_list_tabs_scroll).setVisibility(View.VISIBLE);
            LinearLayout tabs = (LinearLayout) findViewById(R.id.zsjh_list_tabs);
            for (final String tab : names) {
                TextView tv = new TextView(this);
                tv.setText(tab);
                tv.setTextColor(Color.DKGRAY);
                tv.setPadding(24, 16, 24, 16);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tab captures its own final name. A tap updates the current name and
                        // title, shows loading and fetches again, even for the tab already shown.
                        name = tab;
                        titleView.setText(tab);
                        refreshLayout.showLoading();
                        loadData();
                    }
                });
                tabs.addView(tv);
            }
        }
    }

    @Override
    protected void loadData() {
        // Only type and name vary. The other arguments are the same fixed values for every tab.
        mPresenter.loadBooksBySublist(type, name, "", "hot", 0);
    }

    /**
     * Left empty: this page never shows sublists and implements the method only because
     * SublistContract.View2 declares it.
     */
    @Override
    public void showSublists(List<BookSublistBean> male, List<BookSublistBean> female, List<BookSublistBean> press) {
    }

    @Override
    public void showComments(List<BookCommListBean> books) {
        showBooks(books);
    }

    @Override
    public void showError() {
        // The error state's reload action calls loadData() with whichever name is current.
        refreshLayout.showError();
    }
}
