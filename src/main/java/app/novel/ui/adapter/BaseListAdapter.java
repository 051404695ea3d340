/*
 * Backs a RecyclerView with an in-memory list of items and leaves only the choice of ItemBinder to
 * subclasses. onCreateViewHolder asks createViewHolder for a binder, lets it inflate the row view,
 * and wraps both in a BaseViewHolder. onBindViewHolder then passes the item at that position to
 * the same binder and attaches click and long-click handlers. The add, remove and replace methods
 * change the list and call notifyDataSetChanged, so all rows are rebound.
 */
package app.novel.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 管理正常的ViewHolder 管理逻辑
 * 能对事件点击的回调
 */
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "BaseListAdapter";

    /**
     * Owned by the adapter; subclasses may change it directly but must then notify RecyclerView
     * themselves, as the public mutators do.
     */
    protected final List<T> items = new ArrayList<>();

    protected OnItemClickListener onItemClickListener;

    protected OnItemLongClickListener onItemLongClickListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is 0 for every row unless a subclass overrides getItemViewType, so by default
        // one binder type serves all rows.
        ItemBinder<T> itemBinder = createViewHolder(viewType);
        View itemView = itemBinder.createView(parent);
        return new BaseViewHolder<>(itemView, itemBinder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        //判断Holder
        if (!(holder instanceof BaseViewHolder)) {
            // Rows built by onCreateViewHolder here are always BaseViewHolder, so this only trips
            // if a subclass creates holders some other way.
            throw new IllegalArgumentException("The ViewHolder item must extend BaseViewHolder");
        }
        final ItemBinder<T> item = ((BaseViewHolder<T>) holder).item;
        item.bindData(getItem(position), position);

        // Handlers are replaced on each bind and capture the position of that bind.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                // The external listener runs before the onItemClick hook, so in subclasses that
                // track a selection it still sees the previous selection.
                onItemClickListener.onClick(v, position);
            }
            item.recycle();
            onItemClick(v, position);
        });

        holder.itemView.setOnLongClickListener(v -> {
            boolean consumed = false;
            if (onItemLongClickListener != null) {
                // Only the external listener decides the return value; with none set, the long
                // press is reported as not handled.
                consumed = onItemLongClickListener.onLongClick(v, position);
            }
            onItemLongClick(v, position);
            return consumed;
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Called when Item is clicked.
     */
    protected void onItemClick(View v, int position) {
        // leave it blank
    }

    /**
     * Called when Item is long clicked.
     */
    protected void onItemLongClick(View v, int position) {
        // leave it blank
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public void addItem(T item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void addItem(int position, T item) {
        items.add(position, item);
        notifyDataSetChanged();
    }

    public void addItems(List<T> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void removeItem(T item) {
        // Removes the first element equal to item; if none matches, the list is unchanged but rows
        // are still rebound.
        items.remove(item);
        notifyDataSetChanged();
    }

    public void removeItems(List<T> items) {
        this.items.removeAll(items);
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public List<T> getItems() {
        // A read-only view over the live list, so it reflects later additions and removals.
        return Collections.unmodifiableList(items);
    }

    public int size() {
        return items.size();
    }

    public void replaceItems(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void clearItems(){
        items.clear();
    }

    /**
     * ViewHolder的创建工厂
     */
    protected abstract ItemBinder<T> createViewHolder(int viewType);

    public interface OnItemClickListener {
        void onClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onLongClick(View view, int position);
    }
}
