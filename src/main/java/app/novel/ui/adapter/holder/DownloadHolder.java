/*
 * Renders one download task row whose look is chosen by the task's status code. bindData sets the
 * title, then switches on the status to set the status label, color and icon, the tip text, and
 * the progress views. updateStatus and setTipText write to a view only when its text changes, and
 * updateProgress resizes the bar to the chapter count. Codes 1 to 3 show the bar with a chapter
 * progress line, 4 hides both, and 5 hides the bar and shows the task size. Any other code leaves
 * the views as they were last bound.
 */
package app.novel.ui.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zsjh.wj.novel.R;
import zsjh.wj.novel.model.bean.DownloadTaskBean;
import zsjh.wj.novel.ui.base.adapter.BaseItemHolder;
import zsjh.wj.novel.utils.FileSizeUtils;
import zsjh.wj.novel.utils.StringUtils;

public class DownloadHolder extends BaseItemHolder<DownloadTaskBean> {

    /**
     * The task name shown at the top of the row.
     */
    private TextView titleView;

    private TextView msgView;
    private TextView tipView;
    private ProgressBar progressBar;
    private RelativeLayout toggleLayout;
    private ImageView statusIcon;
    private TextView statusText;

    @Override
    public void initViews() {
        titleView = (TextView) findView(R.id.download_tv_title);
        msgView = (TextView) findView(R.id.download_tv_msg);
        tipView = (TextView) findView(R.id.download_tv_tip);
        progressBar = (ProgressBar) findView(R.id.download_pb_show);
        toggleLayout = (RelativeLayout) findView(R.id.download_rl_toggle);
        statusIcon = (ImageView) findView(R.id.download_iv_status);
        statusText = (TextView) findView(R.id.download_tv_status);
    }

    @Override
    public void bindData(DownloadTaskBean value, int pos) {

        // The title is rewritten only when it differs, avoiding a needless text update when the
        // same task is rebound.
        if (!titleView.getText().equals(value.getTaskName())) {
            titleView.setText(value.getTaskName());
        }
        // Every case sets all the views it uses, because a reused row may still show another
        // status's layout.
        switch (value.getStatus()) {
            case 1:
                updateStatus(R.string.nb_download_pause, R.color.nb_download_pause, R.drawable.ic_download_pause);
                // updateProgress runs before setProgress so the bar's max already matches the
                // chapter count. For example, with 40 chapters and current chapter 12, the max
                // becomes 40 and the bar sits at 12.
                updateProgress(value);
                progressBar.setProgress(value.getCurrentChapter());
                setTipText(R.string.nb_download_loading);
                // The progress line is built from a string resource with the current chapter and
                // the total chapter count, such as 12 and 40.
                msgView.setText(StringUtils.formatString(R.string.nb_download_progress,
                        value.getCurrentChapter(), value.getBookChapters().size()));
                break;
            case 2:
                updateStatus(R.string.nb_download_wait, R.color.nb_download_wait, R.drawable.ic_download_wait);
                updateProgress(value);
                setTipText(R.string.nb_download_waiting);
                progressBar.setProgress(value.getCurrentChapter());
                msgView.setText(StringUtils.formatString(R.string.nb_download_progress,
                        value.getCurrentChapter(), value.getBookChapters().size()));
                break;
            case 3:
                updateStatus(R.string.nb_download_start, R.color.nb_download_loading, R.drawable.ic_download_loading);
                updateProgress(value);
                setTipText(R.string.nb_download_pausing);
                progressBar.setProgress(value.getCurrentChapter());
                msgView.setText(StringUtils.formatString(R.string.nb_download_progress,
                        value.getCurrentChapter(), value.getBookChapters().size()));
                break;
            case 4:
                // Both progress views are hidden for this code. The bar uses INVISIBLE, which
                // keeps its space in the layout, and the message uses GONE.
                updateStatus(R.string.nb_download_error, R.color.nb_download_error, R.drawable.ic_download_error);
                setTipText(R.string.nb_download_source_error);
                progressBar.setVisibility(View.INVISIBLE);
                msgView.setVisibility(View.GONE);
                break;
            case 5:
                // The message is set visible again because a reused row bound with code 4 will
                // have hidden it.
                updateStatus(R.string.nb_download_finish, R.color.nb_download_finish, R.drawable.ic_download_complete);
                setTipText(R.string.nb_download_complete);
                progressBar.setVisibility(View.INVISIBLE);
                msgView.setVisibility(View.VISIBLE);
                // The message line now shows the task's formatted size instead of chapter
                // progress.
                msgView.setText(FileSizeUtils.formatSize(value.getSize()));
                break;
        }
    }

    @Override
    public void onItemSelected(int pos) {

    }

    /**
     * The label text acts as the change key: color and icon are updated only when the label
     * differs from what is shown. Two statuses that share a label therefore keep the first one's
     * color and icon.
     */
    private void updateStatus(int textId, int colorId, int drawableId) {
        if (!statusText.getText().equals(StringUtils.getString(textId))) {
            statusText.setText(StringUtils.getString(textId));
            statusText.setTextColor(getContext().getResources().getColor(colorId));
            statusIcon.setImageResource(drawableId);
        }
    }

    /**
     * Shows the progress bar and message line. The max is touched only when the chapter count
     * differs from the bar's current max.
     */
    private void updateProgress(DownloadTaskBean value) {
        progressBar.setVisibility(View.VISIBLE);
        msgView.setVisibility(View.VISIBLE);
        if (progressBar.getMax() != value.getBookChapters().size()) {
            progressBar.setMax(value.getBookChapters().size());
        }
    }

    /**
     * Like updateStatus, the tip is written only when its text changes.
     */
    private void setTipText(int stringId) {
        if (!tipView.getText().equals(StringUtils.getString(stringId))) {
            tipView.setText(StringUtils.getString(stringId));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_download;
    }
}
