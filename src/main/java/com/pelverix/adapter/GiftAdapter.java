/*
 * Shows gifts in a RecyclerView. The base adapter creates each row from item_gift_adapter and then
 * passes the row view and its ItemHolder to onBindRow, which reads a GiftItem from the holder's
 * data.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.holder.ItemHolder;
import com.pelverix.model.GiftItem;

/**
 * Gifts a reader can give an author: name and price in gold; a tap rewards with that gift.
 */
public class GiftAdapter extends HolderRecyclerAdapter {

    public GiftAdapter(Context context) {
        super(context);
    }

    @Override
    protected View onCreateRow(ViewGroup parent, int viewType) {
        return inflate(R.layout.item_gift_adapter, parent);
    }

    @Override
    protected void onBindRow(View view, ItemHolder item, int position) {
        ImageView icon = (ImageView) view.findViewById(R.id.item_gift_adapter_icon);
        TextView name = (TextView) view.findViewById(R.id.item_gift_adapter_name);
        TextView coin = (TextView) view.findViewById(R.id.item_gift_adapter_coin);
        GiftItem gift = (GiftItem) item.getData();
        // Every row gets the same fixed drawable; nothing in the gift decides the icon.
        icon.setImageResource(R.drawable.app_icon_shuxiang);
        name.setText(gift.getName());
        // The price is the coin count followed by the 金币 unit, so 50 becomes "50金币".
        coin.setText(gift.getCoinNum() + "金币");
    }
}
