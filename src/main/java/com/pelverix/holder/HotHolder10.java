/*
 * Binds a row of tag entries, with one child ViewGroup per entry. In each child, index 0 holds the
 * icon ImageView and index 1 the title TextView. bindViews collects these views and tags each
 * child with its index as a string. onClick parses that index, looks up the entry from getData()
 * and passes it to the HotHolderCallback. bindData fills as many entries as both the data and the
 * collected views allow, and onRecycle drops the callback.
 */
package com.pelverix.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.utils.StringUtil;
import com.pelverix.model.HotModelByTag;
import com.pelverix.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HotHolder10 extends HotHolderBase<List<HotModelByTag>> implements View.OnClickListener {
    List<ImageView> iconViews;
    List<TextView> titleViews;
    private HotHolderCallback itemClickListener;

    @Override
    public void bindViews(View convertView) {
        ViewGroup vp = (ViewGroup) convertView;
        int childCount = vp.getChildCount();
        if (iconViews == null) {
            iconViews = new ArrayList<>();
            titleViews = new ArrayList<>();
        }
        for (int i = 0; i < childCount; i++) {
            ViewGroup itemVp = (ViewGroup) vp.getChildAt(i);
            ImageView iv = (ImageView) itemVp.getChildAt(0);
            TextView tv = (TextView) itemVp.getChildAt(1);
            iconViews.add(iv);
            titleViews.add(tv);
            itemVp.setOnClickListener(this);
            // The index is stored as a String, for example "2" for the third child, and onClick
            // parses it back with Integer.parseInt.
            itemVp.setTag(i + "");
        }
    }

    @Override
    public void loadImages() {

    }

    @Override
    public void onClick(View v) {
        int pos = Integer.parseInt(v.getTag().toString());
        List<HotModelByTag> modelByTagList = getData();
        // Ignores taps on children with no matching entry. For example, with five children and
        // three entries, tapping child index 4 returns here.
        if (modelByTagList == null || pos >= modelByTagList.size()) {
            return;
        }
        HotModelByTag hotModelByTag = modelByTagList.get(pos);
        // With no callback set, for example after onRecycle, the click is silently ignored.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v, pos, hotModelByTag);
        }
    }

    @Override
    public void onRecycle() {
        super.onRecycle();
        // Clearing the callback keeps a recycled holder from forwarding clicks to a listener that
        // is no longer current.
        itemClickListener = null;
    }

    public void setItemClickListener(HotHolderCallback itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    @Override
    public void bindData() {
        List<HotModelByTag> data = getData();
        for (int i = 0; i < data.size() && i < iconViews.size(); i++) {
            HotModelByTag hotModelByTag = data.get(i);
            // The icon is loaded only for a non-empty URL, while the title is set regardless.
            if (StringUtil.isNotEmpty(hotModelByTag.getIconUrl())) {
                ImageLoader.loadImage(hotModelByTag.getIconUrl(), hotModelByTag, iconViews.get(i));
            }
            titleViews.get(i).setText(hotModelByTag.getTitle());
        }
    }
}
