/*
 * Lists who rewarded a book list, one ExcetionalSeries per row. Each row shows the nickname, the
 * amount with the 金币 unit and the avatar loaded through ImageLoader; rows are inflated once and
 * then reused by the list.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.pelverix.R;
import com.pelverix.model.ExcetionalSeries;
import com.pelverix.util.ImageLoader;

/**
 * Users who rewarded a book list: avatar, nickname and the amount.
 */
public class GrantAdapter extends ListAdapterBase<AdapterEntity, Object> {

    public GrantAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflate(R.layout.item_grant_adapter, parent);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.item_grant_adapter_icon);
        TextView nick = (TextView) convertView.findViewById(R.id.item_grant_adapter_nick);
        TextView num = (TextView) convertView.findViewById(R.id.item_grant_adapter_num);
        // The row data must be an ExcetionalSeries; the cast fails for any other entity.
        ExcetionalSeries s = (ExcetionalSeries) getItem(position).getData();
        nick.setText(s.getNick());
        // An amount of 100 is shown as "100金币".
        num.setText(s.getNum() + "金币");
        ImageLoader.displayAvatar(s.getIcon(), icon);
        return convertView;
    }
}
