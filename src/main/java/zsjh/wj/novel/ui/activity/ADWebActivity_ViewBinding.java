/*
 * Binds the ad screen's WebView and back label into the activity's fields by view id, and nulls
 * them again on unbind.
 */
package zsjh.wj.novel.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import zsjh.wj.novel.R;

public class ADWebActivity_ViewBinding implements Unbinder {
  private ADWebActivity target;

  @UiThread
  public ADWebActivity_ViewBinding(ADWebActivity target) {
    // Without an explicit root, views are looked up under the window's decor view, so the content
    // view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ADWebActivity_ViewBinding(ADWebActivity target, View source) {
    this.target = target;

    // A missing id or a view of another type throws at bind time instead of leaving a null field.
    target.mAdWeb = Utils.findRequiredViewAsType(source, R.id.ad_web, "field 'mAdWeb'", WebView.class);
    target.mBackTv = Utils.findRequiredViewAsType(source, R.id.ad_back, "field 'mBackTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ADWebActivity target = this.target;
    // Unbinding twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAdWeb = null;
    target.mBackTv = null;
  }
}
