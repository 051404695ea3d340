/*
 * Looks up every view ReadActivity works with by its layout id and writes each one straight into
 * the activity's fields. unbind() clears them all again. The one-argument constructor searches the
 * whole window, and the two-argument one searches any given root. Each assignment in the
 * constructor has a matching null-out in unbind(), so the two lists must change together. A field
 * that is set but never cleared keeps its view reachable after unbind.
 */
package zsjh.wj.novel.ui.activity;

import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import zsjh.wj.novel.widget.page.PageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import zsjh.wj.novel.R;

/**
 * Sets the views of ReadActivity (the ButterKnife binding of its @BindView fields).
 */
public class ReadActivity_ViewBinding implements Unbinder {
    /**
     * The bound activity. It is null once unbind() has run, which is how a second unbind is
     * detected.
     */
    private ReadActivity target;

    public ReadActivity_ViewBinding(ReadActivity target) {
        // Uses the window's decor view as the search root, so the activity's content view must
        // already be set when this runs.
        this(target, target.getWindow().getDecorView());
    }

    public ReadActivity_ViewBinding(ReadActivity target, View source) {
        // Each findRequiredViewAsType finds the view by id under source and casts it. If the id is
        // absent or the view has another class, ButterKnife throws IllegalStateException naming
        // the quoted field, so a layout missing any of these ids stops the binding at that line.
        this.target = target;
        // Fields are assigned directly, so none of them can be private in ReadActivity.
        target.mTvCategory = Utils.findRequiredViewAsType(source, R.id.read_tv_category, "field 'mTvCategory'", TextView.class);
        target.mTvNightMode = Utils.findRequiredViewAsType(source, R.id.read_tv_night_mode, "field 'mTvNightMode'", TextView.class);
        target.mTvDownload = Utils.findRequiredViewAsType(source, R.id.read_tv_download, "field 'mTvDownload'", TextView.class);
        target.mTvPageTip = Utils.findRequiredViewAsType(source, R.id.read_tv_page_tip, "field 'mTvPageTip'", TextView.class);
        target.mTvSetting = Utils.findRequiredViewAsType(source, R.id.read_tv_setting, "field 'mTvSetting'", TextView.class);
        target.mTvBrief = Utils.findRequiredViewAsType(source, R.id.read_tv_brief, "field 'mTvBrief'", TextView.class);
        // DrawerLayout and AppBarLayout are the support-library classes, and the layout must use
        // those same classes for the cast to pass.
        target.mDlSlide = Utils.findRequiredViewAsType(source, R.id.read_dl_slide, "field 'mDlSlide'", DrawerLayout.class);
        target.mAblTopMenu = Utils.findRequiredViewAsType(source, R.id.read_abl_top_menu, "field 'mAblTopMenu'", AppBarLayout.class);
        // The declared class is checked here, so read_pv_page must be a PageView or a subclass of
        // it in the layout.
        target.mPvPage = Utils.findRequiredViewAsType(source, R.id.read_pv_page, "field 'mPvPage'", PageView.class);
        target.mSbChapterProgress = Utils.findRequiredViewAsType(source, R.id.read_sb_chapter_progress, "field 'mSbChapterProgress'", SeekBar.class);
        target.mTvPreChapter = Utils.findRequiredViewAsType(source, R.id.read_tv_pre_chapter, "field 'mTvPreChapter'", TextView.class);
        target.mTvNextChapter = Utils.findRequiredViewAsType(source, R.id.read_tv_next_chapter, "field 'mTvNextChapter'", TextView.class);
        target.mLlBottomMenu = Utils.findRequiredViewAsType(source, R.id.read_ll_bottom_menu, "field 'mLlBottomMenu'", LinearLayout.class);
        target.mLvCategory = Utils.findRequiredViewAsType(source, R.id.read_iv_category, "field 'mLvCategory'", ListView.class);
        target.mAdContentLl = Utils.findRequiredViewAsType(source, R.id.read_btm_ad_ll, "field 'mAdContentLl'", RelativeLayout.class);
        target.mBtmAdRl = Utils.findRequiredViewAsType(source, R.id.read_bottom_adview, "field 'mBtmAdRl'", RelativeLayout.class);
        target.mBtmAdClose = Utils.findRequiredViewAsType(source, R.id.read_ad_close, "field 'mBtmAdClose'", ImageView.class);
        target.mCenAdivewCloseIv = Utils.findRequiredViewAsType(source, R.id.read_center_ad_close, "field 'mCenAdivewCloseIv'", ImageView.class);
        target.mBtmAdTitle = Utils.findRequiredViewAsType(source, R.id.read_btm_adview_title, "field 'mBtmAdTitle'", TextView.class);
        target.mBtmIv = Utils.findRequiredViewAsType(source, R.id.read_btm_ad_iv, "field 'mBtmIv'", ImageView.class);
        target.mCenAdIv = Utils.findRequiredViewAsType(source, R.id.read_center_ad_iv, "field 'mCenAdIv'", ImageView.class);
        target.mCenAdviewLl = Utils.findRequiredViewAsType(source, R.id.read_center_adview_ll, "field 'mCenAdviewLl'", LinearLayout.class);
        target.mCenAdTitle = Utils.findRequiredViewAsType(source, R.id.read_center_title, "field 'mCenAdTitle'", TextView.class);
        target.mCenBookAuthorTv = Utils.findRequiredViewAsType(source, R.id.read_center_author, "field 'mCenBookAuthorTv'", TextView.class);
        target.mCenNextChapter = Utils.findRequiredViewAsType(source, R.id.read_center_next_chapter, "field 'mCenNextChapter'", TextView.class);
        target.mContinueRead = Utils.findRequiredViewAsType(source, R.id.read_center_ad_continue, "field 'mContinueRead'", TextView.class);
        target.mCenterADRl = Utils.findRequiredViewAsType(source, R.id.read_center_ad_rl, "field 'mCenterADRl'", RelativeLayout.class);
        target.mBottomMarkIv = Utils.findRequiredViewAsType(source, R.id.read_bottom_mark, "field 'mBottomMarkIv'", ImageView.class);
        target.mCenterMarkIv = Utils.findRequiredViewAsType(source, R.id.read_center_mark, "field 'mCenterMarkIv'", ImageView.class);
        target.mBottomCRl = Utils.findRequiredViewAsType(source, R.id.read_bottom_adview_rl, "field 'mBottomCRl'", RelativeLayout.class);
        target.readbannerRl = Utils.findRequiredViewAsType(source, R.id.read_banner_rl, "field 'readbannerRl'", RelativeLayout.class);
        // This view is a FrameLayout, while the center counterpart below is a RelativeLayout.
        // Changing either view's type in the layout means changing the class named here too.
        target.mBottomAdCSJ = Utils.findRequiredViewAsType(source, R.id.read_bottom_csj_ad, "field 'mBottomAdCSJ'", FrameLayout.class);
        target.mCenterAdCSJ = Utils.findRequiredViewAsType(source, R.id.read_center_csj_container, "field 'mCenterAdCSJ'", RelativeLayout.class);
        target.mTvChangeResource = Utils.findRequiredViewAsType(source, R.id.read_tv_change_resource, "field 'mTvChangeResource'", TextView.class);
    }

    /**
     * Releases the activity's view references, and may be called only once per binding.
     */
    @Override
    public void unbind() {
        ReadActivity target = this.target;
        // A second call finds target already null and throws instead of silently doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The binding drops its own link first, while the local copy keeps the activity in hand
        // for the null-outs below.
        this.target = null;
        // After these lines every bound field reads null, so activity code that runs after unbind,
        // such as a late callback, must not assume the views are still there.
        target.mTvCategory = null;
        target.mTvNightMode = null;
        target.mTvDownload = null;
        target.mTvPageTip = null;
        target.mTvSetting = null;
        target.mTvBrief = null;
        target.mDlSlide = null;
        target.mAblTopMenu = null;
        target.mPvPage = null;
        target.mSbChapterProgress = null;
        target.mTvPreChapter = null;
        target.mTvNextChapter = null;
        target.mLlBottomMenu = null;
        target.mLvCategory = null;
        target.mAdContentLl = null;
        target.mBtmAdRl = null;
        target.mBtmAdClose = null;
        target.mCenAdivewCloseIv = null;
        target.mBtmAdTitle = null;
        target.mBtmIv = null;
        target.mCenAdIv = null;
        target.mCenAdviewLl = null;
        target.mCenAdTitle = null;
        target.mCenBookAuthorTv = null;
        target.mCenNextChapter = null;
        target.mContinueRead = null;
        target.mCenterADRl = null;
        target.mBottomMarkIv = null;
        target.mCenterMarkIv = null;
        target.mBottomCRl = null;
        target.readbannerRl = null;
        target.mBottomAdCSJ = null;
        target.mCenterAdCSJ = null;
        target.mTvChangeResource = null;
    }
}
