/*
 * Wires three views into BookChangeSourceActivity. The constructors look up the title, back icon
 * and list by id under a root view and assign them to the activity's fields. The one-argument form
 * uses the window's decor view as that root. unbind() nulls the fields again and may run only
 * once.
 */
package zsjh.wj.novel.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import zsjh.wj.novel.R;

/**
 * Sets the views of BookChangeSourceActivity (the ButterKnife binding of its @BindView fields).
 */
public class BookChangeSourceActivity_ViewBinding implements Unbinder {
    private BookChangeSourceActivity target;

    public BookChangeSourceActivity_ViewBinding(BookChangeSourceActivity target) {
        // The decor view makes the lookup cover the whole window content, and the two-argument
        // constructor does the actual binding.
        this(target, target.getWindow().getDecorView());
    }

    public BookChangeSourceActivity_ViewBinding(BookChangeSourceActivity target, View source) {
        this.target = target;
        // If an id is absent or has another view type, findRequiredViewAsType throws an error
        // naming the field, so the layout must contain all three ids.
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.changesource_title, "field 'mTitle'", TextView.class);
        target.mBackIv = Utils.findRequiredViewAsType(source, R.id.changesource_left, "field 'mBackIv'", ImageView.class);
        target.mRecyclerview = Utils.findRequiredViewAsType(source, R.id.changesource_contentlist, "field 'mRecyclerview'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        BookChangeSourceActivity target = this.target;
        // A second unbind() finds target already null and throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mTitle = null;
        target.mBackIv = null;
        target.mRecyclerview = null;
    }
}
