/*
 * Binds GuideActivity3's custom refresh layout, its scroll-refresh list, and the cancel and
 * add-to-shelf labels by id, and clears them on unbind. The one-argument constructor searches the
 * window's decor view. Each lookup throws if the id is absent or the view is not the expected
 * type, which includes the two custom widget classes. A second unbind throws IllegalStateException
 * because the target is already null.
 */
package zsjh.wj.novel.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import zsjh.wj.novel.R;
import zsjh.wj.novel.widget.refresh.MyRefreshLayout;
import zsjh.wj.novel.widget.refresh.MyScrollRefreshRecyclerView;

public class GuideActivity3_ViewBinding implements Unbinder {
    private GuideActivity3 target;

    @UiThread
    public GuideActivity3_ViewBinding(GuideActivity3 target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public GuideActivity3_ViewBinding(GuideActivity3 target, View source) {
        this.target = target;

        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.guide3_refresh, "field 'refreshLayout'", MyRefreshLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.guide3_book_list, "field 'mRecyclerView'", MyScrollRefreshRecyclerView.class);
        target.mCancelTv = Utils.findRequiredViewAsType(source, R.id.guide3_cancel, "field 'mCancelTv'", TextView.class);
        target.mIntoBookTv = Utils.findRequiredViewAsType(source, R.id.guide3_tobook, "field 'mIntoBookTv'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        GuideActivity3 target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling the target first turns any later unbind into an error instead of a silent
        // repeat.
        this.target = null;

        target.refreshLayout = null;
        target.mRecyclerView = null;
        target.mCancelTv = null;
        target.mIntoBookTv = null;
    }
}
