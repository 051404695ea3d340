/*
 * Expandable-list adapter for comment groups. Each group is held with its state in groups, while
 * children are read straight from the group's data instead of being stored here. Groups are added
 * through addItemGroup. The group header formats the group's millisecond timestamp as a
 * Chinese-style date, and each child shows a book title in 《》, the content and the praise/reply
 * counts.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.pelverix.R;
import com.pelverix.model.BookCommentGroup;
import com.pelverix.model.BookCommentItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The user's book comments grouped by day: a date header per group, then each comment (book title, text,
 * praise and reply counts).
 */
public class BookCommentAdapter2 extends GroupListAdapter<BookCommentGroup, Object> {

    public BookCommentAdapter2(Context context) {
        super(context);
    }

    public void addItemGroup(BookCommentGroup group, Object state) {
        // Wraps the group and its state in an ItemHolder. Nothing here refreshes the list, so the
        // caller redraws after adding.
        groups.add(new ListAdapterBase.ItemHolder<BookCommentGroup, Object>(group, state));
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The count comes from the group itself, so it follows the group's current children
        // without any change to the adapter.
        return groups.get(groupPosition).getData().getChildCount();
    }

    @Override
    public AdapterItem<BookCommentItem, Object> getChild(int groupPosition, int childPosition) {
        BookCommentGroup g = groups.get(groupPosition).getData();
        // Builds a new wrapper on every call, pairing the child with the state at the same index;
        // the wrapper is not cached.
        return new ListAdapterBase.ItemHolder<BookCommentItem, Object>(g.getChild(childPosition), g.getChildState(childPosition));
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_book_comment_adapter2_group, parent, false);
        }
        TextView date = (TextView) convertView.findViewById(R.id.item_book_comment_adapter2_group_date);
        long ms = groups.get(groupPosition).getData().getDateMills();
        // The pattern gives a four-digit year and a two-digit month and day, each followed by 年, 月
        // or 日. The timestamp is read in the device's default time zone.
        date.setText(new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(new Date(ms)));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_book_comment_adapter2, parent, false);
        }
        TextView book = (TextView) convertView.findViewById(R.id.item_book_comment_adapter2_book);
        TextView content = (TextView) convertView.findViewById(R.id.item_book_comment_adapter2_content);
        TextView counts = (TextView) convertView.findViewById(R.id.item_book_comment_adapter2_counts);
        BookCommentItem c = groups.get(groupPosition).getData().getChild(childPosition);
        // Prefers the linked book's title and falls back to the comment's own title. When the
        // chosen title is null, the field is empty; otherwise it is wrapped in 《》.
        String title = c.getBook() != null ? c.getBook().getTitle() : c.getTitle();
        book.setText(title == null ? "" : "《" + title + "》");
        content.setText(c.getContent());
        counts.setText("赞 " + c.getRank() + "  回复 " + c.getReply());
        return convertView;
    }
}
