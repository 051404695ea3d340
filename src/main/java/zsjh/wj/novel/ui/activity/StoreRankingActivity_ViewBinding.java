/*
 * Connects StoreRankingActivity's view fields to views in its layout by id, and clears them again
 * later. The one-argument constructor searches the activity's decor view; the two-argument one
 * searches any given root. It assigns twelve fields, each through Utils.findRequiredViewAsType,
 * which fails at once if a view id is missing or has the wrong type. unbind may be called only
 * once: it drops the target, then nulls every field it set.
 */
package zsjh.wj.novel.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import zsjh.wj.novel.R;
import zsjh.wj.novel.widget.refresh.MyRefreshLayout;

public class StoreRankingActivity_ViewBinding implements Unbinder {
  private StoreRankingActivity target;

  @UiThread
  public StoreRankingActivity_ViewBinding(StoreRankingActivity target) {
    // Uses the window's decor view so that ids anywhere in the activity's content can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StoreRankingActivity_ViewBinding(StoreRankingActivity target, View source) {
    this.target = target;

    // The quoted text names the field in the error raised when the view cannot be found or cast.
    target.mBackImg = Utils.findRequiredViewAsType(source, R.id.ranking_left, "field 'mBackImg'", ImageView.class);
    target.mTopBtnTv = Utils.findRequiredViewAsType(source, R.id.ranking_pop, "field 'mTopBtnTv'", TextView.class);
    target.mSexLl = Utils.findRequiredViewAsType(source, R.id.ranking_sex_ll, "field 'mSexLl'", LinearLayout.class);
    target.mManTv = Utils.findRequiredViewAsType(source, R.id.ranking_man_tv, "field 'mManTv'", TextView.class);
    target.mWomanTv = Utils.findRequiredViewAsType(source, R.id.ranking_woman_tv, "field 'mWomanTv'", TextView.class);
    target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.ranking_content_rg, "field 'mRadioGroup'", RadioGroup.class);
    target.mOtherRb = Utils.findRequiredViewAsType(source, R.id.ranking_other_rb, "field 'mOtherRb'", RadioButton.class);
    target.mOtherRg = Utils.findRequiredViewAsType(source, R.id.ranking_others_rg, "field 'mOtherRg'", RadioGroup.class);
    target.mRankBtns = Utils.findRequiredViewAsType(source, R.id.rank_left_btns, "field 'mRankBtns'", RecyclerView.class);
    target.myRefreshLayout = Utils.findRequiredViewAsType(source, R.id.ranking_refresh, "field 'myRefreshLayout'", MyRefreshLayout.class);
    target.mContentList = Utils.findRequiredViewAsType(source, R.id.ranking_content_list, "field 'mContentList'", RecyclerView.class);
    target.mVp = Utils.findRequiredViewAsType(source, R.id.ranking_viewpager, "field 'mVp'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoreRankingActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so the binding stops referencing the activity before the fields below are
    // reset.
    this.target = null;

    target.mBackImg = null;
    target.mTopBtnTv = null;
    target.mSexLl = null;
    target.mManTv = null;
    target.mWomanTv = null;
    target.mRadioGroup = null;
    target.mOtherRb = null;
    target.mOtherRg = null;
    target.mRankBtns = null;
    target.myRefreshLayout = null;
    target.mContentList = null;
    target.mVp = null;
  }
}
