/*
 * Renders a book's notes from PageInfoPositionRecord rows and picks the row content by the
 * record's canScroll flag. canScroll rows show the quoted marked text and the creation time; the
 * others show the remark and a share button. getRecords reads back the canScroll rows, and a share
 * tap marks the record and passes the row to its listener through fireAction.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.holder.ItemActionListener;
import com.pelverix.model.PageInfoPositionRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Notes of a book. The screen adds each note twice: the record itself (canScroll, shows the marked text and date)
 * and a copy (shows the remark and a share button; a tap on share sets clickType 1 and tells the listener).
 */
public class NotesListAdapter extends HolderListAdapter {

    public NotesListAdapter(Context context) {
        super(context);
    }

    /**
     * The listener is kept with the row and is the one fireAction calls when that row's share
     * button is tapped.
     */
    public void addRecord(PageInfoPositionRecord record, Object state, ItemActionListener listener) {
        addItem(record, state, listener);
    }

    /**
     * The notes shown, each once.
     */
    public ArrayList<PageInfoPositionRecord> getRecords() {
        ArrayList<PageInfoPositionRecord> list = new ArrayList<PageInfoPositionRecord>();
        for (int i = 0; i < getCount(); i++) {
            PageInfoPositionRecord r = (PageInfoPositionRecord) getItem(i).getData();
            // Only canScroll rows are collected, so each note appears once even though it fills
            // two rows.
            if (r.isCanScroll()) {
                list.add(r);
            }
        }
        return list;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflate(R.layout.item_notes_list_adapter, parent);
        }
        TextView text = (TextView) convertView.findViewById(R.id.item_notes_list_adapter_text);
        TextView time = (TextView) convertView.findViewById(R.id.item_notes_list_adapter_time);
        TextView share = (TextView) convertView.findViewById(R.id.item_notes_list_adapter_share);
        final PageInfoPositionRecord r = (PageInfoPositionRecord) getItem(position).getData();
        if (r.isCanScroll()) {
            // A null marked text gives an empty line instead of a pair of empty quotes.
            text.setText(r.getOriginalText() == null ? "" : "“" + r.getOriginalText() + "”");
            time.setVisibility(View.VISIBLE);
            // createTime is read as epoch milliseconds and shown in the device time zone; the
            // locale sets only the format symbols.
            time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(r.getCreateTime())));
            share.setVisibility(View.GONE);
            // A recycled row may still carry a share listener from a remark row, so it is cleared
            // here.
            share.setOnClickListener(null);
        } else {
            String remark = r.getRemarksText();
            // A missing or empty remark shows the (无备注) placeholder.
            text.setText(remark == null || remark.length() == 0 ? "(无备注)" : remark);
            time.setVisibility(View.GONE);
            share.setVisibility(View.VISIBLE);
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // clickType 1 is set on the record before the listener runs, so the listener
                    // can read what was tapped.
                    r.setClickType(1);
                    // The position goes along as the only argument, so a tap on row 3 reaches the
                    // listener with args [3].
                    fireAction(position, v, position);
                }
            });
        }
        return convertView;
    }
}
