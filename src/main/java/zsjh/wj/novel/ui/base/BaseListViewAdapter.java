/*
 * Keeps its own copy of the rows and builds each row view with a binder from createViewHolder.
 * When ListView hands back a recycled view, the binder stored with it is reused.
 */
package zsjh.wj.novel.ui.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import app.novel.ui.adapter.ItemBinder;

/**
 * ListView adapter whose rows are bound by ItemBinders; each row view keeps its binder as tag.
 */
public abstract class BaseListViewAdapter<T> extends BaseAdapter {
    protected final List<T> items = new ArrayList<>();

    protected abstract ItemBinder<T> createViewHolder(int viewType);

    public void setData(List<T> data) {
        items.clear();
        // A null list leaves the adapter empty rather than failing.
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift when setData changes the rows.
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemBinder<T> binder;
        if (convertView == null) {
            // BaseAdapter reports type 0 unless getItemViewType is overridden, so by default every
            // row asks for the same binder type.
            binder = createViewHolder(getItemViewType(position));
            convertView = binder.createView(parent);
            binder.initViews();
            convertView.setTag(binder);
        } else {
            // The tag is the binder made with this view; initViews is not repeated, only bindData
            // below.
            binder = (ItemBinder<T>) convertView.getTag();
        }
        binder.bindData(getItem(position), position);
        return convertView;
    }
}
