/*
 * Looks up the author screen's back icon, title, refresh layout and list by id, stores them in the
 * activity's fields, and nulls them again on unbind.
 */
package zsjh.wj.novel.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import zsjh.wj.novel.R;
import zsjh.wj.novel.widget.refresh.MyRefreshLayout;

public class AuthorWorksActivity_ViewBinding implements Unbinder {
  private AuthorWorksActivity target;

  @UiThread
  public AuthorWorksActivity_ViewBinding(AuthorWorksActivity target) {
    // Without an explicit root, views are looked up under the window's decor view, so the layout
    // must already be set on the activity.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AuthorWorksActivity_ViewBinding(AuthorWorksActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view is not of the named type, so a mismatched
    // layout fails at bind time.
    target.mBackImg = Utils.findRequiredViewAsType(source, R.id.author_left, "field 'mBackImg'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.author_title, "field 'mTitle'", TextView.class);
    target.myRefreshLayout = Utils.findRequiredViewAsType(source, R.id.author_refresh, "field 'myRefreshLayout'", MyRefreshLayout.class);
    target.mContentList = Utils.findRequiredViewAsType(source, R.id.author_works_list, "field 'mContentList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AuthorWorksActivity target = this.target;
    // The target is cleared before the fields, so a second unbind call throws instead of running
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views once it is unbound.
    target.mBackImg = null;
    target.mTitle = null;
    target.myRefreshLayout = null;
    target.mContentList = null;
  }
}
