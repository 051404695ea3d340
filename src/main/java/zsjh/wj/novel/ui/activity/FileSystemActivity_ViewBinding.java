/*
 * Looks up seven views of FileSystemActivity's layout by id, assigns them to its fields, and
 * clears them again on unbind. The single-argument constructor searches the window's decor view,
 * and the two-argument one searches any root it is given. findRequiredViewAsType fails when an id
 * is absent or its view has another type, so the layout must contain all seven. unbind may run
 * only once: it nulls the target first, so a second call throws IllegalStateException.
 */
package zsjh.wj.novel.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import zsjh.wj.novel.R;

public class FileSystemActivity_ViewBinding implements Unbinder {
    /**
     * Null after unbind, which also serves as the already-unbound flag.
     */
    private FileSystemActivity target;

    @UiThread
    public FileSystemActivity_ViewBinding(FileSystemActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public FileSystemActivity_ViewBinding(FileSystemActivity target, View source) {
        this.target = target;

        target.mBack = Utils.findRequiredViewAsType(source, R.id.file_system_back, "field 'mBack'", LinearLayout.class);
        target.mTvPath = Utils.findRequiredViewAsType(source, R.id.file_system_tv_path, "field 'mTvPath'", TextView.class);
        target.mTvBackLast = Utils.findRequiredViewAsType(source, R.id.file_system_tv_back_last, "field 'mTvBackLast'", TextView.class);
        target.mSelectAll = Utils.findRequiredViewAsType(source, R.id.file_system_cb_selected_all, "field 'mSelectAll'", CheckBox.class);
        target.mBtnDelect = Utils.findRequiredViewAsType(source, R.id.file_system_btn_delete, "field 'mBtnDelect'", Button.class);
        target.mBtnAdd = Utils.findRequiredViewAsType(source, R.id.file_system_btn_add_book, "field 'mBtnAdd'", Button.class);
        target.mFileList = Utils.findRequiredViewAsType(source, R.id.file_system_rv_content, "field 'mFileList'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FileSystemActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the reference before the fields means a repeated unbind throws rather than
        // running twice.
        this.target = null;

        target.mBack = null;
        target.mTvPath = null;
        target.mTvBackLast = null;
        target.mSelectAll = null;
        target.mBtnDelect = null;
        target.mBtnAdd = null;
        target.mFileList = null;
    }
}
