/*
 * Binds comment preview rows. Only BookCommentItem data is drawn; a row holding any other entity
 * is returned as inflated or recycled, without being set. A missing user gives an empty nickname
 * and passes a null avatar URL to displayAvatar. The star text comes from stars, and the counts
 * come from the comment's rank and reply fields.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.ui.adapter.AdapterItem;
import com.pelverix.R;
import com.pelverix.model.BookCommentItem;
import com.pelverix.model.UserItem;
import com.pelverix.util.ImageLoader;

/**
 * Comment previews of the book detail page: avatar, nickname, stars, text, date and praise/reply counts.
 */
public class BookCommentAdapter extends ListAdapterBase<AdapterEntity, Object> {

    public BookCommentAdapter(Context context) {
        super(context);
    }

    /**
     * Public access to the protected getItem, so callers can read a row's entity and state
     * together.
     */
    public AdapterItem<AdapterEntity, Object> getItemWrapper(int position) {
        return getItem(position);
    }

    /** The rating is out of 10 (CommentsAddActivity sends twice the stars chosen): half of it in stars. */
    static String stars(int rating) {
        // Integer halving rounds down, then the result is clamped to 0..5. For example, 7 gives 3,
        // which becomes "★★★☆☆"; 12 gives five filled stars; a negative rating gives none.
        int n = Math.max(0, Math.min(5, rating / 2));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            sb.append(i < n ? '★' : '☆');
        }
        return sb.toString();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflate(R.layout.item_book_comment_adapter, parent);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.item_book_comment_adapter_icon);
        TextView nick = (TextView) convertView.findViewById(R.id.item_book_comment_adapter_nick);
        TextView stars = (TextView) convertView.findViewById(R.id.item_book_comment_adapter_stars);
        TextView content = (TextView) convertView.findViewById(R.id.item_book_comment_adapter_content);
        TextView date = (TextView) convertView.findViewById(R.id.item_book_comment_adapter_date);
        TextView counts = (TextView) convertView.findViewById(R.id.item_book_comment_adapter_counts);
        Object obj = getItem(position).getData();
        if (obj instanceof BookCommentItem) {
            BookCommentItem c = (BookCommentItem) obj;
            UserItem u = c.getUser();
            nick.setText(u == null || u.getNick() == null ? "" : u.getNick());
            ImageLoader.displayAvatar(u == null ? null : u.getIcon(), icon);
            stars.setText(stars(c.getRanking()));
            content.setText(c.getContent());
            date.setText(c.getDate());
            // For example, rank 3 and reply 1 give "赞 3  回复 1".
            counts.setText("赞 " + c.getRank() + "  回复 " + c.getReply());
        }
        return convertView;
    }
}
