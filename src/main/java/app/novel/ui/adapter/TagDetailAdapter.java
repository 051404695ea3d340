/*
 * Lists plain strings as tags, and a nested holder shows each string in the one text view of the
 * item_tag_detial layout.
 */
package app.novel.ui.adapter;

import android.widget.TextView;

import zsjh.wj.novel.R;
import zsjh.wj.novel.ui.base.adapter.BaseRecyclerAdapter;
import zsjh.wj.novel.ui.base.adapter.BaseItemHolder;

public class TagDetailAdapter extends BaseRecyclerAdapter<String> {
    @Override
    protected ItemBinder<String> createViewHolder(int viewType) {
        return new TagDetailHolder();
    }
	
	/**
	 * Because this is a non-static inner class, every holder keeps a reference to its enclosing
	 * adapter; selection does nothing here.
	 */
	class TagDetailHolder extends BaseItemHolder<String> {
		private TextView title;

		public void initViews() {
			this.title = ((TextView)findViewById(R.id.tag_detial_title));
		}

		public void bindData(String bean, int position) {
			this.title.setText(bean);
		}

		protected int getLayoutId() {
			return R.layout.item_tag_detial;
		}

		public void onItemSelected(int position) {
		}
	}
}
