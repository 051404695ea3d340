/*
 * Rolls through a list of notices in a ViewSwitcher holding two inflated views. bindData binds
 * item 0 to the visible view and item 1 to the hidden one, then schedules a roll every 6000 ms if
 * there are at least two items. Each roll shows the hidden view, advances currentIndex, records
 * the now-visible item as the model's selected item, and rebinds the newly hidden view with the
 * following item. Each view's tag carries the JXBuglet bound to it, which the roll reads back.
 * onRecycle cancels the pending roll.
 */
package com.pelverix.holder;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.core.sdk.extra.task.ImageLoadTask;
import com.core.sdk.utils.MD5Util;
import com.pelverix.R;
import com.pelverix.model.JXBuglet;
import com.pelverix.model.NoticeTmpModel;
import com.pelverix.util.PathUtil;

import java.util.List;

public class HotHolder11 extends HotHolderBase<NoticeTmpModel> {

    ViewSwitcher switcher;

    LayoutInflater inflater;

    private final int intervalMs = 6000;

    /**
     * Set from the list size in bindData. scheduleNext only posts a roll when it is greater than
     * 1, so a single notice never moves.
     */
    private volatile int itemCount = 0;

    private final int rollMessage = 199;

    /**
     * Index of the notice currently shown. For three items, bind shows 0 with 1 hidden. The first
     * roll shows 1 and rebinds the hidden view to (1+1)%3=2, and the second roll shows 2 and
     * rebinds it to 0.
     */
    private int currentIndex = 0;

    /**
     * The no-argument Handler attaches to the Looper of the thread that creates the holder, so
     * rolls run on that thread.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            // Removing any other queued messages with the same code keeps at most one roll
            // pending, even if scheduleNext was called more than once.
            removeMessages(msg.what);

            if (msg.what == rollMessage) {

                switcher.showNext();

                NoticeTmpModel dataModel = getData();

                List<JXBuglet> lst = dataModel.getLst();

                if (lst == null || lst.size() == 0) {
                    return;
                }

                currentIndex++;

                // Resets the counter well before int overflow. Only its value modulo the list size
                // is used to pick items.
                if (currentIndex >= Integer.MAX_VALUE - 10) {
                    currentIndex = 0;
                }

                // After showNext the displayed view is the one bound on the previous step, and its
                // tag holds that notice.
                JXBuglet selBuglet = (JXBuglet) switcher.getCurrentView()
                        .getTag();

                dataModel.setSelItem(selBuglet);

                JXBuglet nextBuglet = lst.get((currentIndex + 1) % lst.size());

                View v = switcher.getNextView();

                bindItem(nextBuglet.getTitle(), nextBuglet.getUrl(), v,
                        nextBuglet);

                scheduleNext();
            }

        };
    };

    /**
     * setFactory makes the ViewSwitcher call makeView twice, which creates the two views that are
     * swapped back and forth.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void bindViews(View convertView) {

        switcher = (ViewSwitcher) convertView
                .findViewById(R.id.item_hot_11_view_switcher);
        switcher.setInAnimation(convertView.getContext(), R.anim.hot_in);
        switcher.setOutAnimation(convertView.getContext(), R.anim.hot_out);
        inflater = LayoutInflater.from(convertView.getContext());
        switcher.setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {
                return inflater.inflate(R.layout.layout_vertical_rolling, null);
            }
        });
    }

    @Override
    public void bindData() {
        try {
            NoticeTmpModel dataModel = getData();

            List<JXBuglet> lst = dataModel.getLst();

            if (lst == null || lst.size() == 0) {
                return;
            }

            itemCount = lst.size();

            // Restarts from the first notice whenever new data is bound.
            currentIndex = 0;

            JXBuglet buglet0 = lst.get(0);

            View v0 = switcher.getCurrentView();

            bindItem(buglet0.getTitle(), buglet0.getUrl(), v0, buglet0);

            // With exactly one notice, the hidden view is left unbound and no roll is scheduled.
            if (lst.size() > 1) {

                JXBuglet buglet1 = lst.get(1);

                View v1 = switcher.getNextView();

                bindItem(buglet1.getTitle(), buglet1.getUrl(), v1, buglet1);

                scheduleNext();

            }

            // The visible view's tag is buglet0, so the model's selection starts at the first
            // notice.
            dataModel.setSelItem((JXBuglet) switcher.getCurrentView().getTag());
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Stores the notice in the view's tag so the roll handler can recover which notice is on
     * screen.
     */
    private void bindItem(String title, String url, View v, JXBuglet buglet) {

        TextView tv_title = (TextView) v.findViewById(R.id.item_hot_11_title_tv);

        tv_title.setText(title);

        v.setTag(buglet);

        ImageView iv = (ImageView) v.findViewById(R.id.item_hot_11_tmp_iv);

        loadImage(url, iv);
    }

    private void loadImage(String url, ImageView iv) {
        String md5 = MD5Util.toMd5(url);

        // The cache file is named from the MD5 of the URL with a "jpgx" suffix in the image cache
        // directory, so the same URL maps to the same file.
        final String cachePath = PathUtil.getImageCacheDir() + md5 + "jpgx";

        ImageLoadTask task = new ImageLoadTask(iv.getContext(), url, cachePath) {

            @Override
            protected void onSuccess(Bitmap result) throws Exception {

                super.onSuccess(result);

                // A null bitmap leaves whatever image the view already had.
                if (result != null) {

                    iv.setImageBitmap(result);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {

                super.onFinally();

            }
        };

        task.setIv(iv).execute();

    }

    private void scheduleNext() {

        if (itemCount > 1) {

            handler.sendEmptyMessageDelayed(rollMessage, intervalMs);

        }

    }

    @Override
    public void loadImages() {


    }

    @Override
    public void onRecycle() {
        super.onRecycle();
        try {
            // Without this, a queued roll could still fire and rebind views that belong to a
            // recycled holder.
            handler.removeMessages(rollMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
