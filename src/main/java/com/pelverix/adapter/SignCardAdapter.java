/*
 * Fills one card row per entry, inflating the layout only when the list has no View to recycle.
 * Title, description and picture are bound only when the entry's data is a RespSignCard; for other
 * data the views keep whatever they showed before.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.http.resp.RespSignCard;
import com.pelverix.util.ImageLoader;

/**
 * Cards of the sign-in page: picture, title and description; a tap follows the card's landing.
 */
public class SignCardAdapter extends HolderListAdapter {

    public SignCardAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflate(R.layout.item_sign_card_adapter, parent);
        }
        // The views are looked up again on every bind, so a recycled row is always refilled
        // through the same three references.
        ImageView img = (ImageView) convertView.findViewById(R.id.item_sign_card_adapter_img);
        TextView title = (TextView) convertView.findViewById(R.id.item_sign_card_adapter_title);
        TextView desc = (TextView) convertView.findViewById(R.id.item_sign_card_adapter_desc);
        Object obj = getItem(position).getData();
        if (obj instanceof RespSignCard) {
            RespSignCard card = (RespSignCard) obj;
            title.setText(card.getTitle());
            desc.setText(card.getDesc());
            ImageLoader.loadImage(card.getImg(), img, R.drawable.ic_book_default_hor);
        }
        return convertView;
    }
}
