/*
 * Declares what a row binder gives an adapter: view creation, view setup, data binding, recycling
 * and selection handling.
 */
package app.novel.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

public interface ItemBinder<T> {

    View createView(ViewGroup parent);

    void bindData(T data, int position);

    void recycle();

    void initViews();

    void onItemSelected(int position);
}
