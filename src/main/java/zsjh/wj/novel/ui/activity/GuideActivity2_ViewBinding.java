/*
 * Binds GuideActivity2's three tag RecyclerViews and its next button by id, and clears them on
 * unbind. The one-argument constructor searches the window's decor view. Every lookup throws if
 * its view is missing or of another type. unbind works once; a second call finds the target null
 * and throws IllegalStateException.
 */
package zsjh.wj.novel.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import zsjh.wj.novel.R;

public class GuideActivity2_ViewBinding implements Unbinder {
    private GuideActivity2 target;

    @UiThread
    public GuideActivity2_ViewBinding(GuideActivity2 target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public GuideActivity2_ViewBinding(GuideActivity2 target, View source) {
        this.target = target;

        target.manLikes = Utils.findRequiredViewAsType(source, R.id.guide2_man, "field 'manLikes'", RecyclerView.class);
        target.womanLikes = Utils.findRequiredViewAsType(source, R.id.guide2_woman, "field 'womanLikes'", RecyclerView.class);
        target.publishTags = Utils.findRequiredViewAsType(source, R.id.guide2_publish, "field 'publishTags'", RecyclerView.class);
        target.toNext = Utils.findRequiredViewAsType(source, R.id.guide2_tonext, "field 'toNext'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        GuideActivity2 target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Setting the target to null first is what lets a repeated unbind be detected.
        this.target = null;

        target.manLikes = null;
        target.womanLikes = null;
        target.publishTags = null;
        target.toNext = null;
    }
}
