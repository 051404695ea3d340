/*
 * Binds discussion replies and sends reply-button clicks through fireAction with the row's
 * position. Night mode is a field set by the owner rather than read from the reader. setNightMode
 * does not notify, so the change appears only when rows are next bound.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.DiscussResult;
import com.pelverix.model.UserItem;
import com.pelverix.util.ImageLoader;

/**
 * Replies of a discussion: avatar, nickname (and whom it answers), text, date and a reply button that tells the
 * row's listener. Night mode darkens the rows (chapter discussions opened from the reader).
 */
public class DiscussListAdapter extends HolderListAdapter {

    private boolean nightMode;

    public DiscussListAdapter(Context context) {
        super(context);
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflate(R.layout.item_discuss_list_adapter, parent);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.item_discuss_list_adapter_icon);
        TextView nick = (TextView) convertView.findViewById(R.id.item_discuss_list_adapter_nick);
        TextView content = (TextView) convertView.findViewById(R.id.item_discuss_list_adapter_content);
        TextView date = (TextView) convertView.findViewById(R.id.item_discuss_list_adapter_date);
        TextView reply = (TextView) convertView.findViewById(R.id.item_discuss_list_adapter_reply);
        // Both modes set the background and text colour, so a recycled row switches cleanly. Day
        // mode uses a fully transparent background.
        convertView.setBackgroundColor(nightMode ? 0xff1e1e1e : 0x00000000);
        content.setTextColor(nightMode ? 0xff8a8a8a : 0xff333333);
        Object obj = getItem(position).getData();
        // Data of any other type keeps the old texts but still gets a reply listener.
        if (obj instanceof DiscussResult.ListEntity) {
            DiscussResult.ListEntity e = (DiscussResult.ListEntity) obj;
            UserItem to = e.getReplyUser();
            String n = e.getNick() == null ? "" : e.getNick();
            // A nick "A" replying to "B" shows "A 回复 B". A missing target, or one with an empty
            // nick, leaves just "A".
            if (to != null && to.getNick() != null && to.getNick().length() > 0) {
                n = n + " 回复 " + to.getNick();
            }
            nick.setText(n);
            content.setText(e.getContent());
            date.setText(e.getDate());
            ImageLoader.displayAvatar(e.getIcon(), icon);
        }
        // A new listener on each bind captures the current position, so a recycled button never
        // reports the row it showed before.
        reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fireAction(position, v, position);
            }
        });
        return convertView;
    }
}
