/*
 * Supplies the page views for a bookstore banner carousel through the banner library's view holder
 * contract. createView inflates one banner item and keeps a reference to its image view. onBind
 * later loads the banner's cover into that image view with Glide, so createView must run before
 * onBind on the same holder.
 */
package app.novel.ui.adapter.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.zhouwei.mzbanner.holder.MZViewHolder;

import zsjh.wj.novel.R;
import zsjh.wj.novel.model.bean.BookstoreBannerBean;
import zsjh.wj.novel.widget.GlideRoundTransform;

public class BannerHolder implements MZViewHolder<BookstoreBannerBean> {

    private ImageView bannerImage;

    @Override
    public View createView(Context context) {
        // Inflated without a parent, so the view is returned unattached and the banner widget adds
        // it itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_bookstore_banner, null);
        bannerImage = (ImageView) view.findViewById(R.id.item_banner_img);
        return view;
    }

    @Override
    public void onBind(Context context, int position, BookstoreBannerBean data) {
        // The cover is loaded as given rather than through ServerHost.url. It is center-cropped
        // first and then rounded with radius 5, so the corners are cut on the final cropped shape.
        Glide.with(context)
                .load(data.getCover())
                .transform(new CenterCrop(context),new GlideRoundTransform(context,5))
                .into(bannerImage);
    }
}
