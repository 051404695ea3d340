/*
 * Renders one entry of a file picker, with separate layouts for directories and files. bindData
 * routes to bindDirectory or bindFile. Directories show a folder icon and their child count. Files
 * show name, size and modification date, plus a checkbox whose state is read from a selection map
 * the owner passes in. Files already on the bookshelf show a loaded icon instead of a checkbox.
 */
package app.novel.ui.adapter.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;

import zsjh.wj.novel.R;
import zsjh.wj.novel.model.local.CollBookManager;
import zsjh.wj.novel.ui.base.adapter.BaseItemHolder;
import zsjh.wj.novel.utils.FileSizeUtils;
import zsjh.wj.novel.utils.IdUtils;
import zsjh.wj.novel.utils.StringUtils;

public class FileHolder extends BaseItemHolder<File> {
    private ImageView iconView;
    private TextView nameView;
    private TextView subCountView;

    private LinearLayout briefLayout;
    private TextView tagView;
    private TextView sizeView;
    private TextView dateView;

    private CheckBox checkBox;
    /**
     * Owned by the caller and shared across holders, keyed by File. It is only read here.
     */
    private HashMap<File, Boolean> selectionMap;

    public FileHolder(HashMap<File, Boolean> selectionMap) {
        this.selectionMap = selectionMap;
    }

    @Override
    public void initViews() {
        iconView = (ImageView) findView(R.id.file_iv_icon);
        checkBox = (CheckBox) findView(R.id.file_cb_select);
        nameView = (TextView) findView(R.id.file_tv_name);
        briefLayout = (LinearLayout) findView(R.id.file_ll_brief);
        tagView = (TextView) findView(R.id.file_tv_tag);
        sizeView = (TextView) findView(R.id.file_tv_size);
        dateView = (TextView) findView(R.id.file_tv_date);
        subCountView = (TextView) findView(R.id.file_tv_sub_count);
    }

    @Override
    public void bindData(File value, int pos) {
        // The check runs on each bind, so one holder can show a directory one time and a file the
        // next.
        if (value.isDirectory()) {
            bindDirectory(value);
        } else {
            bindFile(value);
        }
    }

    @Override
    public void onItemSelected(int pos) {

    }

    private void bindFile(File value) {
        // The shelf id is derived from the absolute path, so the same file at the same path always
        // maps to the same book.
        String id = IdUtils.toId(value.getAbsolutePath());

        // A file whose id is already on the shelf cannot be selected again, so its checkbox is
        // hidden.
        if (CollBookManager.getInstance().getCollBook(id) != null) {
            iconView.setImageResource(R.drawable.ic_file_loaded);
            iconView.setVisibility(View.VISIBLE);
            checkBox.setVisibility(View.GONE);
        } else {
            // Unboxing here requires the map to hold an entry for every file not on the shelf. A
            // missing key yields null and throws.
            boolean isSelect = selectionMap.get(value);
            checkBox.setChecked(isSelect);
            iconView.setVisibility(View.GONE);
            checkBox.setVisibility(View.VISIBLE);
        }
        // Files show the size and date block and hide the sub-count, which is the reverse of
        // bindDirectory.
        briefLayout.setVisibility(View.VISIBLE);
        subCountView.setVisibility(View.GONE);
        nameView.setText(value.getName());
        sizeView.setText(FileSizeUtils.formatSize(value.length()));
        // The modification time is shown as year, month and day only.
        dateView.setText(StringUtils.formatDate(value.lastModified(), "yyyy-MM-dd"));
    }

    /**
     * Hides the checkbox and size/date block and shows the folder icon and child count.
     */
    public void bindDirectory(File value) {
        iconView.setVisibility(View.VISIBLE);
        checkBox.setVisibility(View.GONE);
        iconView.setImageResource(R.drawable.ic_dir);
        nameView.setText(value.getName());
        briefLayout.setVisibility(View.GONE);
        subCountView.setVisibility(View.VISIBLE);
        // list() returns null for directories that cannot be read
        String[] children = value.list();
        // The count includes every entry that list returns, both files and subfolders. For
        // example, a folder holding 3 entries shows 3, and an unreadable one shows 0.
        subCountView.setText(getContext().getString(R.string.nb_file_sub_count,
                children == null ? 0 : children.length));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_file;
    }
}
