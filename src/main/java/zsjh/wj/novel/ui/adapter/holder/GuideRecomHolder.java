/*
 * Fills a recommended-book row from a GuideRecomBean. initViews finds five views once, and
 * bindData sets the cover, the texts and the check icon from the bean each time.
 */
package zsjh.wj.novel.ui.adapter.holder;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelverix.net.ServerHost;

import zsjh.wj.novel.R;
import zsjh.wj.novel.model.bean.packages.GuideRecomBean;
import zsjh.wj.novel.ui.base.adapter.BaseItemHolder;

/**
 * A recommended book of the guide: cover, title, author, intro and its check mark.
 */
public class GuideRecomHolder extends BaseItemHolder<GuideRecomBean> {
    private ImageView cover;
    private TextView title;
    private TextView author;
    private TextView intro;
    private ImageView check;

    @Override
    protected int getLayoutId() {
        return R.layout.item_zsjh_guide_recom;
    }

    @Override
    public void initViews() {
        cover = findView(R.id.zsjh_recom_cover);
        title = findView(R.id.zsjh_recom_title);
        author = findView(R.id.zsjh_recom_author);
        intro = findView(R.id.zsjh_recom_intro);
        check = findView(R.id.zsjh_recom_check);
    }

    @Override
    public void bindData(GuideRecomBean data, int position) {
        // The cover address is rewritten by ServerHost before Glide loads it, with the loading
        // drawable meanwhile and the error drawable on failure.
        Glide.with(getContext()).load(ServerHost.rewrite(data.getCover()))
                .placeholder(R.drawable.ic_book_loading).error(R.drawable.ic_load_error).into(cover);
        title.setText(data.getTitle());
        author.setText(data.getAuthor());
        intro.setText(data.getLongIntro());
        // Both states set an image, so a reused row never keeps the mark of its previous book. The
        // icon follows isCheck only at bind time, so a changed bean shows its new state once it is
        // bound again.
        check.setImageResource(data.isCheck() ? R.drawable.ic_guide_checked : R.drawable.ic_guide_unchecked);
    }

    @Override
    public void onItemSelected(int position) {
    }
}
