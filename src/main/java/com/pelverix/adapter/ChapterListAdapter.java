/*
 * Binds a flat chapter list through a static helper that ChapterGroupAdapter also calls for its
 * child rows. Any change to the marks or check rules therefore applies to both lists.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.holder.ChapterItemState;
import com.pelverix.model.OnLineChapterInfo;

/**
 * Flat list of chapters for batch download: name, "已下载"/"当前" marks and a check for the selected ones.
 */
public class ChapterListAdapter extends ListAdapterBase<OnLineChapterInfo, ChapterItemState> {

    public ChapterListAdapter(Context context) {
        super(context);
    }

    /**
     * Marks follow a fixed order: downloaded first, then current, then paid VIP chapters. A
     * non-free VIP chapter costing 20 shows "20金币", one costing 0 shows "VIP", and a free chapter
     * shows nothing.
     */
    static void bindChapter(View row, TextView title, TextView status, CheckBox check, OnLineChapterInfo c, ChapterItemState s) {
        title.setText(c.getName());
        String mark = "";
        if (s != null && s.isDownloaded()) {
            mark = "已下载";
        } else if (s != null && s.isCurrent()) {
            mark = "当前";
        } else if (!c.isFree() && c.isVip()) {
            mark = c.getCoin() > 0 ? c.getCoin() + "金币" : "VIP";
        }
        status.setText(mark);
        // A null state or a downloaded chapter is never checkable. INVISIBLE rather than GONE
        // keeps the row's layout from shifting, and the checked flag is still set from isSelected
        // either way.
        boolean checkable = s != null && s.isCheckable() && !s.isDownloaded();
        check.setVisibility(checkable ? View.VISIBLE : View.INVISIBLE);
        check.setChecked(s != null && s.isSelected());
        // Only the current chapter gets the highlight colour. Every other row is reset to the
        // default colour so recycled rows don't keep the highlight.
        title.setTextColor(s != null && s.isCurrent() ? 0xffff5a5a : 0xff333333);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflate(R.layout.item_chapter_list_adapter, parent);
        }
        TextView title = (TextView) convertView.findViewById(R.id.item_chapter_list_adapter_title);
        TextView status = (TextView) convertView.findViewById(R.id.item_chapter_list_adapter_status);
        CheckBox check = (CheckBox) convertView.findViewById(R.id.item_chapter_list_adapter_check);
        bindChapter(convertView, title, status, check, getItem(position).getData(), getItem(position).getState());
        return convertView;
    }
}
