package app.novel.ui.adapter.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.l;
import com.bumptech.glide.load.resource.bitmap.f_2;
import com.zhouwei.mzbanner.a.b_2;

import zsjh.wj.novel.R;
import zsjh.wj.novel.model.bean.BookstoreBannerBean;
import zsjh.wj.novel.widget.GlideRoundTransform;

/**
 * Holds a single ImageView, so a(Context) must run before a(Context, int, data) on the same
 * instance.
 */
public class BannerHolder implements b_2<BookstoreBannerBean> {

    private ImageView bannerImage;

    @Override
    public View a(Context context) {
        // With a null parent, layout params on the root of item_bookstore_banner are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.item_bookstore_banner, null);
        bannerImage = (ImageView) view.findViewById(R.id.item_banner_img);
        return view;
    }

    @Override
    public void a(Context context, int position, BookstoreBannerBean data) {
        // Banner covers are used exactly as given, with no host prefix added.
        l.c(context)
                .a(data.getCover())
                .a(new f_2(context),new GlideRoundTransform(context,5))
                .a(bannerImage);
    }
}
