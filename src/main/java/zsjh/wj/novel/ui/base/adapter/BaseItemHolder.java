/*
 * Abstract row binder: createView inflates the subclass's layout into the given parent and keeps
 * both the inflated view and the parent's context, which findViewById, findView and getContext
 * then hand to the subclass.
 */
package zsjh.wj.novel.ui.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.novel.ui.adapter.ItemBinder;

/**
 * Row binder that inflates getLayoutId() and gives its subclasses view lookup and the context.
 */
public abstract class BaseItemHolder<T> implements ItemBinder<T> {
    protected View view;
    protected Context context;

    protected abstract int getLayoutId();

    @Override
    public View createView(ViewGroup parent) {
        // Must run before any lookup, since view and context stay null until then; attachToRoot
        // false leaves adding the row to the RecyclerView.
        context = parent.getContext();
        view = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
        return view;
    }

    @Override
    public void recycle() {
    }

    protected View findViewById(int id) {
        return view.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    protected <V extends View> V findView(int id) {
        return (V) view.findViewById(id);
    }

    protected Context getContext() {
        return context;
    }
}
