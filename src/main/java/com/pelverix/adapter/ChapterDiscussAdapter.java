/*
 * Picks one of three row layouts from the runtime class of each entry's data, and binds fields
 * only for topic rows. getItemViewType and getViewTypeCount must agree with getView so the list
 * only recycles a row into an entry of the same layout. Night mode is read from the reader style
 * on every bind, so a theme switch shows as rows are redrawn.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.core.ReaderStyle;
import com.pelverix.model.ChapterDiscussEmptyItem;
import com.pelverix.model.ChapterDiscussModel;
import com.pelverix.model.StringItem;
import com.pelverix.util.ImageLoader;

/**
 * Topics of a chapter: section titles (StringItem "热门话题", "全部话题"), topics (avatar, nickname, text, date, praise
 * and reply counts) and the empty placeholder (ChapterDiscussEmptyItem). Night colours follow the reader.
 */
public class ChapterDiscussAdapter extends HolderListAdapter {

    /**
     * Type values must stay between 0 and getViewTypeCount() minus 1, because the list uses them
     * to index its recycle pools.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_TOPIC = 1;
    private static final int TYPE_EMPTY = 2;

    public ChapterDiscussAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // StringItem is tested first, then the empty marker. Any other data type falls through to
        // a topic and is cast to ChapterDiscussModel in getView.
        Object obj = getItem(position).getData();
        if (obj instanceof StringItem) {
            return TYPE_TITLE;
        }
        if (obj instanceof ChapterDiscussEmptyItem) {
            return TYPE_EMPTY;
        }
        return TYPE_TOPIC;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Read on every call instead of cached, so rows follow the reader's current theme.
        boolean night = ReaderStyle.isNightMode();
        Object obj = getItem(position).getData();
        int type = getItemViewType(position);
        if (type == TYPE_TITLE) {
            if (convertView == null) {
                convertView = inflate(R.layout.item_chapter_discuss_adapter_title, parent);
            }
            ((TextView) convertView.findViewById(R.id.item_chapter_discuss_adapter_title_title)).setText(((StringItem) obj).getStr());
            return convertView;
        }
        // The empty placeholder has no data to bind, so a recycled one is returned unchanged.
        if (type == TYPE_EMPTY) {
            if (convertView == null) {
                convertView = inflate(R.layout.item_chapter_discuss_adapter_empty, parent);
            }
            return convertView;
        }
        if (convertView == null) {
            convertView = inflate(R.layout.item_chapter_discuss_adapter, parent);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.item_chapter_discuss_adapter_icon);
        TextView nick = (TextView) convertView.findViewById(R.id.item_chapter_discuss_adapter_nick);
        TextView content = (TextView) convertView.findViewById(R.id.item_chapter_discuss_adapter_content);
        TextView date = (TextView) convertView.findViewById(R.id.item_chapter_discuss_adapter_date);
        TextView counts = (TextView) convertView.findViewById(R.id.item_chapter_discuss_adapter_counts);
        ChapterDiscussModel m = (ChapterDiscussModel) obj;
        nick.setText(m.getNick());
        content.setText(m.getContent());
        // Only the topic text colour follows night mode. Nickname, date and counts keep the
        // layout's colours.
        content.setTextColor(night ? 0xff8a8a8a : 0xff333333);
        date.setText(m.getDate());
        // For example, 12 praises and 3 replies show as "赞 12  回复 3".
        counts.setText("赞 " + m.getPariseNum() + "  回复 " + m.getReplyNum());
        ImageLoader.displayAvatar(m.getIcon(), icon);
        return convertView;
    }
}
