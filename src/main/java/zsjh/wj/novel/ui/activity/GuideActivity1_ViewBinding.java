/*
 * Binds GuideActivity1's skip label, two gender rows and their two check icons by id, and unbinds
 * them. The one-argument constructor searches the window's decor view. Each lookup throws if the
 * id is missing or the view has a different type. After unbind the target is null, and any further
 * unbind throws IllegalStateException.
 */
package zsjh.wj.novel.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import zsjh.wj.novel.R;

public class GuideActivity1_ViewBinding implements Unbinder {
    private GuideActivity1 target;

    @UiThread
    public GuideActivity1_ViewBinding(GuideActivity1 target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public GuideActivity1_ViewBinding(GuideActivity1 target, View source) {
        this.target = target;

        target.mSkipTv = Utils.findRequiredViewAsType(source, R.id.guide1_skip, "field 'mSkipTv'", TextView.class);
        target.maleRl = Utils.findRequiredViewAsType(source, R.id.guide1_male, "field 'maleRl'", RelativeLayout.class);
        target.mMaleCheck = Utils.findRequiredViewAsType(source, R.id.guide1_male_ischeck, "field 'mMaleCheck'", ImageView.class);
        target.frmaleRl = Utils.findRequiredViewAsType(source, R.id.guide1_female, "field 'frmaleRl'", RelativeLayout.class);
        target.mFemaleCheck = Utils.findRequiredViewAsType(source, R.id.guide1_female_ischeck, "field 'mFemaleCheck'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        GuideActivity1 target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Dropping the target before nulling the fields marks the binding as spent, which the null
        // check above relies on.
        this.target = null;

        target.mSkipTv = null;
        target.maleRl = null;
        target.mMaleCheck = null;
        target.frmaleRl = null;
        target.mFemaleCheck = null;
    }
}
