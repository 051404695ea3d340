/*
 * Shows a single banner image. bindData() does nothing, and loadImages() sizes the image from the
 * screen width and loads the banner's image URL with a horizontal placeholder. trackEvent sends a
 * one-entry map under the same key used as the event name.
 */
package com.pelverix.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.core.sdk.utils.ImageUtil;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.HotModel;
import com.pelverix.model.JXBanner;
import com.pelverix.util.AnalyticsUtil;
import com.pelverix.util.ImageLoader;
import com.pelverix.util.UrlUtil;

import java.util.HashMap;

public class HotHolder15 extends HotHolderBase<JXBanner> {
    LinearLayout container;
    LayoutInflater inflater;
    private final String TAG = "HotHolder15";

    ImageView bannerImage;

    @Override
    public void bindViews(View convertView) {
        container = (LinearLayout) convertView;
        inflater = LayoutInflater.from(convertView.getContext());

        bannerImage = (ImageView) convertView.findViewById(R.id.item_hot_15_iv);

    }

    @Override
    public void bindData(JXBanner data) {
        super.bindData(data);
    }

    @Override
    public void setModel(HotModel model) {
        this.model = model;
    }

    @Override
    public void bindData() {

    }

    @Override
    public void loadImages() {
        JXBanner banner = getData();

        if (banner != null) {

            int padding = ScreenUtil.dip2px(SupperApplication.getInstance(), 30);

            // The banner spans the screen width minus a 30dp total margin.
            int bannerWidth = SupperApplication.getScreenWidth() - padding;

            // Keeps a 345:115 width-to-height ratio. A 1020 px wide banner gets
            // round(1020*115/345) = 340 px of height.
            int bannerHeight = Math.round(bannerWidth * 115f / 345f);

            ImageUtil.setLayoutParamsByPX(bannerImage, bannerWidth, bannerHeight);

            // The image path is passed through UrlUtil.buildImageUrl, and ic_book_default_hor is
            // shown until the load completes.
            ImageLoader.loadImage(UrlUtil.buildImageUrl(banner.getImg()), bannerImage, R.drawable.ic_book_default_hor);

        }

    }

    private void trackEvent(String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        AnalyticsUtil.trackEvent(SupperApplication.getInstance(), key, map);
    }

}
