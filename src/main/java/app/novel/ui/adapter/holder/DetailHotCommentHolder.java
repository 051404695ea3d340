/*
 * Binds a DetialCommentBean into a comment row with a portrait, nickname and collapsible text.
 * Each bind sets the row to its collapsed state and installs a click listener on the text. The
 * listener switches the text between collapsed and expanded and swaps the arrow icon to match.
 */
package app.novel.ui.adapter.holder;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelverix.net.ServerHost;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import zsjh.wj.novel.R;
import zsjh.wj.novel.model.bean.DetialCommentBean;
import zsjh.wj.novel.ui.base.adapter.BaseItemHolder;
import zsjh.wj.novel.widget.PortraitTransformation;

public class DetailHotCommentHolder extends BaseItemHolder<DetialCommentBean> {
    private ImageView cover;
    private TextView author;
    private TextView intro;
    private ImageView expandIcon;
    /**
     * The expand state belongs to the holder, not to the comment, and bindData resets it together
     * with the line limit and icon.
     */
    private boolean expanded = false;

    @Override
    public void initViews() {
        cover = (ImageView) findViewById(R.id.item_detial_comment_cover);
        author = (TextView) findViewById(R.id.item_detial_comment_author);
        intro = (TextView) findViewById(R.id.item_detial_comment_intro);
        expandIcon = (ImageView) findViewById(R.id.item_detial_intro_show_ic);
    }

    @Override
    public void bindData(DetialCommentBean bean, int position) {
        // ServerHost.url resolves the user's portrait path, and the image is drawn through
        // PortraitTransformation, with the default portrait shown while loading.
        Glide.with(getContext())
                .load(ServerHost.url(bean.getUserCover()))
                .placeholder(R.drawable.ic_default_portrait)
                .error(R.drawable.ic_load_error)
                .transform(new BitmapTransformation[]{new PortraitTransformation(getContext())})
                .into(cover);
        author.setText(bean.getNickname());
        intro.setText(bean.getContent());
        // Without this reset, a holder that was expanded and then bound again would start the new
        // comment at ten lines with the wrong icon.
        expanded = false;
        intro.setMaxLines(2);
        expandIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_bookdetial_up));

        // Setting the listener on each bind replaces the previous one. The collapsed state shows
        // two lines and the expanded state at most ten, so a longer comment is still cut off when
        // expanded.
        intro.setOnClickListener(view -> {
            if (expanded) {
                intro.setMaxLines(2);
                expanded = false;
                expandIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_bookdetial_up));
            } else {
                intro.setMaxLines(10);
                expanded = true;
                expandIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_bookdetial_shang));
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_detial_hotcomment;
    }

    @Override
    public void onItemSelected(int position) {

    }


}
