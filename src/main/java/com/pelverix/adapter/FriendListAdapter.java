/*
 * Binds one friend per row from a FriendInfo held as the row's data. Each row, newly inflated or
 * recycled, gets the name and signature text and an avatar loaded through ImageLoader.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.pelverix.R;
import com.pelverix.model.FriendInfo;
import com.pelverix.util.ImageLoader;

/**
 * The user's friends: avatar, name and signature.
 */
public class FriendListAdapter extends ListAdapterBase<AdapterEntity, Object> {

    public FriendListAdapter(Context context) {
        super(context);
    }

    /**
     * Goes through removeItem, which ignores a position outside the list. It does not refresh the
     * list, so the caller calls notifyDataSetChanged afterwards.
     */
    public void delItem(int position) {
        removeItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflate(R.layout.item_friend_list_adapter, parent);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.item_friend_list_adapter_icon);
        TextView name = (TextView) convertView.findViewById(R.id.item_friend_list_adapter_name);
        TextView desc = (TextView) convertView.findViewById(R.id.item_friend_list_adapter_desc);
        // Every row's data must be a FriendInfo; any other entity fails this cast.
        FriendInfo f = (FriendInfo) getItem(position).getData();
        name.setText(f.getName());
        desc.setText(f.getDesc());
        ImageLoader.displayAvatar(f.getIcon(), icon);
        return convertView;
    }
}
