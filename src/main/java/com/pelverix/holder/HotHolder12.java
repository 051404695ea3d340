/*
 * Shows book-bag cards in the container's children, one bag per card. Each card holds a cover
 * strip at index 0 and title, saving and book-count texts at indexes 1 to 3. The cover strip has
 * slots 0 to 2 for a three-cover layout and slots 3 and 4 for a smaller layout, and which set
 * shows depends on the number of covers. Cards with no bag are hidden when only one or two bags
 * are given. A tap opens the bag's web page and logs an analytics event whose key depends on
 * bagType.
 */
package com.pelverix.holder;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.activity.WebViewActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.HotModelByBag;
import com.pelverix.util.AnalyticsUtil;
import com.pelverix.util.ImageLoader;
import com.pelverix.util.UrlUtil;

import java.util.HashMap;
import java.util.List;

public class HotHolder12 extends HotHolderBase<List<HotModelByBag>> implements View.OnClickListener {

    ViewGroup container;

    /**
     * Selects the analytics key in onClick: 1, 2 and 22 each map to a key, and any other value
     * logs nothing.
     */
    private int bagType = 2;


    public HotHolder12(int bagType) {
        this.bagType = bagType;
    }

    @Override
    public void loadImages() {

    }

    @Override
    public void bindViews(View convertView) {
        container = (ViewGroup) convertView;
    }

    @Override
    public void bindData() {
        // Any exception while binding is printed and the remaining cards stay as they are.
        try {
            bindBags();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void bindBags() {
        List<HotModelByBag> bagList = getData();

        if (bagList == null || bagList.size() == 0) {
            return;
        }

        int s = bagList.size();

        int c = container.getChildCount();

        int col = SupperApplication.getInstance().getResources().getColor(R.color.col_ff9037);

        // Binds as many cards as both the container's children and the bag list allow.
        for (int i = 0; i < c && i < s; i++) {
            HotModelByBag hotModelByBag = bagList.get(i);

            int cnt = hotModelByBag.getBookCount();

            ViewGroup child = (ViewGroup) container.getChildAt(i);

            child.setOnClickListener(this);
            // The tag carries the bag to onClick. VISIBLE is reset because an earlier bind with
            // fewer bags may have hidden this card.
            child.setTag(hotModelByBag);
            child.setVisibility(View.VISIBLE);

            TextView title_view = (TextView) child.getChildAt(1);
            TextView price_view = (TextView) child.getChildAt(2);
            TextView cnt_view = (TextView) child.getChildAt(3);

            title_view.setText(hotModelByBag.getTitle());

            // The coin difference is computed as an int and then turned into text. For example,
            // original 100 and current 60 give "40".
            String equalPrice = hotModelByBag.getOriginalCoin() - hotModelByBag.getCurrentCoin() + "";

            SpannableString ss = new SpannableString("立省 " + equalPrice + " 金币");
            // For "立省 40 金币" the span runs from index 2 to 2+2+1=5, exclusive. That colours the
            // space after 立省 and the digits "40".
            ss.setSpan(new ForegroundColorSpan(col), 2, 2 + equalPrice.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            price_view.setText(ss);

            cnt_view.setText("共 " + cnt + " 本");

            ViewGroup coverContainer = (ViewGroup) child.getChildAt(0);

            List<String> covers = hotModelByBag.getCovers();

            // A null cover list counts as zero covers and falls through to the all-hidden branch.
            int coverSize = hotModelByBag.getCovers() != null ? hotModelByBag.getCovers().size() : 0;

            // Three or more covers use slots 0 to 2 with the first three URLs and hide slots 3 and
            // 4. With five covers, only the first three are loaded.
            if (coverSize >= 3) {

                for (int n = 0; n < 3 && n < covers.size(); n++) {
                    coverContainer.getChildAt(n).setVisibility(View.VISIBLE);
                    String url = covers.get(n);

                    ImageLoader.loadCover(url, (ImageView) coverContainer.getChildAt(n));

                }

                coverContainer.getChildAt(3).setVisibility(View.GONE);
                coverContainer.getChildAt(4).setVisibility(View.GONE);

            } else if (coverSize > 0) {

                // One or two covers switch to slots 3 and 4. Cover n is loaded into slot n+3,
                // stopping at the strip's child count.
                coverContainer.getChildAt(0).setVisibility(View.GONE);
                coverContainer.getChildAt(1).setVisibility(View.GONE);
                coverContainer.getChildAt(2).setVisibility(View.GONE);
                coverContainer.getChildAt(3).setVisibility(View.VISIBLE);
                coverContainer.getChildAt(4).setVisibility(View.VISIBLE);

                for (int n = 0; n < coverSize && n < covers.size()
                        && n + 3 < coverContainer.getChildCount(); n++) {

                    String url = covers.get(n);

                    ImageLoader.loadCover(url, (ImageView) coverContainer.getChildAt(n + 3));
                }

            } else {

                // With no covers, all five slots are hidden.
                coverContainer.getChildAt(0).setVisibility(View.GONE);
                coverContainer.getChildAt(1).setVisibility(View.GONE);
                coverContainer.getChildAt(2).setVisibility(View.GONE);
                coverContainer.getChildAt(3).setVisibility(View.GONE);
                coverContainer.getChildAt(4).setVisibility(View.GONE);

            }

        }

        // Hides the cards left without a bag: the third when there are two bags, and the second
        // and third when there is one. Three or more bags hide nothing.
        if (s == 2) {
            container.getChildAt(2).setVisibility(View.GONE);
        } else if (s == 1) {
            container.getChildAt(1).setVisibility(View.GONE);
            container.getChildAt(2).setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        HotModelByBag hotModelByBag = (HotModelByBag) v.getTag();

        if (hotModelByBag != null) {
            // The bag id is appended to a relative page path, and UrlUtil turns it into the URL
            // opened in WebViewActivity under the bag's title.
            String url = UrlUtil
                    .buildUrl("/page/spa/bookBag.html?hostsdk=fullscreen&bagId="
                            + hotModelByBag.getId());

            v.getContext().startActivity(
                    WebViewActivity.createIntent(v.getContext(), hotModelByBag.getTitle(), url,
                            false));


            HashMap<String, String> map = new HashMap<>();
            String featureKey = "";
            switch (bagType) {
                case 1:
                    featureKey = "Feature_Bag_Man";
                    break;
                case 2:
                    featureKey = "Feature_Bag_WoMan";
                    break;
                case 22:
                    featureKey = "Feature_Bag_Publish";
                    break;
            }

            // An unmapped bagType leaves featureKey empty, so no event is sent. A sent event uses
            // the key both as the event name and as the key for the bag title.
            if (StringUtil.isNotEmpty(featureKey)) {
                map.put(featureKey, hotModelByBag.getTitle());
                AnalyticsUtil.trackEvent(SupperApplication.getInstance(), featureKey, map);
            }

        }
    }
}
