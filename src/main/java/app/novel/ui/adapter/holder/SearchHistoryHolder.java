/*
 * Shows one stored search record as a single line of text in the search history list, with no
 * selection behavior.
 */
package app.novel.ui.adapter.holder;

import android.widget.TextView;

import zsjh.wj.novel.R;
import zsjh.wj.novel.model.bean.SearchRecordBean;
import zsjh.wj.novel.ui.base.adapter.BaseItemHolder;

public class SearchHistoryHolder extends BaseItemHolder<SearchRecordBean> {
    private TextView title;
    @Override
    public void initViews() {
        title=(TextView)findViewById(R.id.item_search_title);
    }

    @Override
    public void bindData(SearchRecordBean bean, int position) {
        // Only the record's search content is shown.
        title.setText(bean.getSearchContent());
    }


    @Override
    protected int getLayoutId() {
        return R.layout.item_searchbook_history;
    }

    @Override
    public void onItemSelected(int position) {

    }
}
