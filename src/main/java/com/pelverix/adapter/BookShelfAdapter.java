/*
 * Recycler adapter for the bookshelf grid. Each cell's entity is a Book, a BookGroup or a
 * BSRecommendInfo, bound by type in onBindRow. onCreateRow resizes the cover area and the two text
 * lines to the width given to the constructor. Books show reading progress, plus an 更新 flag when
 * BookShelfFragment.hasChapterUpdate returns true. Recommendations carry a 今日推荐 flag and never get
 * a check box; for other cells, a ShelfItemState decides whether the box shows and whether it is
 * checked.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.holder.ItemHolder;
import com.pelverix.holder.ShelfItemState;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;
import com.pelverix.model.resp.BSRecommendInfo;
import com.pelverix.util.ImageLoader;

/**
 * Cells of the bookshelf grid: today's recommendations (BSRecommendInfo), groups (BookGroup) and books (cover,
 * title, reading progress, an "更新" flag when the server has new chapters). In edit mode each cell shows a check
 * box from its ShelfItemState.
 */
public class BookShelfAdapter extends HolderRecyclerAdapter {

    /**
     * Width in pixels. Zero or less leaves the inflated layout sizes untouched.
     */
    private final int coverWidth;

    /**
     * @param coverWidth width of a cover in px (the cover is 4:3 high)
     */
    public BookShelfAdapter(Context context, int coverWidth) {
        super(context);
        this.coverWidth = coverWidth;
    }

    @Override
    protected View onCreateRow(ViewGroup parent, int viewType) {
        View v = inflate(R.layout.item_book_shelf_adapter, parent);
        if (coverWidth > 0) {
            View coverLayout = v.findViewById(R.id.item_book_shelf_adapter_cover_layout);
            ViewGroup.LayoutParams lp = coverLayout.getLayoutParams();
            lp.width = coverWidth;
            // Integer arithmetic: a width of 150 gives a height of 200, and a width of 100 gives
            // 133 (133.3 truncated).
            lp.height = coverWidth * 4 / 3;
            coverLayout.setLayoutParams(lp);
            // The title and subtitle get the cover's width so that the text lines are no wider
            // than the cover.
            v.findViewById(R.id.item_book_shelf_adapter_title).getLayoutParams().width = coverWidth;
            v.findViewById(R.id.item_book_shelf_adapter_sub).getLayoutParams().width = coverWidth;
        }
        return v;
    }

    @Override
    protected void onBindRow(View view, ItemHolder item, int position) {
        ImageView cover = (ImageView) view.findViewById(R.id.item_book_shelf_iv);
        TextView flag = (TextView) view.findViewById(R.id.item_book_shelf_adapter_flag);
        CheckBox check = (CheckBox) view.findViewById(R.id.item_book_shelf_adapter_check);
        TextView title = (TextView) view.findViewById(R.id.item_book_shelf_adapter_title);
        TextView sub = (TextView) view.findViewById(R.id.item_book_shelf_adapter_sub);
        Object entity = item.getEntity();
        // Reset first, because a recycled cell may still hold a book's 更新 flag or progress text.
        flag.setVisibility(View.GONE);
        sub.setText("");
        if (entity instanceof Book) {
            Book b = (Book) entity;
            title.setText(b.getBookTitle());
            ImageLoader.loadImage(b.getGenericBookCoverURL(), cover, R.drawable.ic_book_default);
            // Progress takes priority, so an index of 35 shows "已读35%". At 0, a positive last-read
            // time leaves the line empty, while no read time shows 未读.
            if (b.getProgressIndex() > 0) {
                sub.setText("已读" + b.getProgressIndex() + "%");
            } else if (b.getLastReadTime() <= 0) {
                sub.setText("未读");
            }
            if (BookShelfFragment.hasChapterUpdate(b)) {
                flag.setText("更新");
                flag.setVisibility(View.VISIBLE);
            }
        } else if (entity instanceof BookGroup) {
            title.setText(((BookGroup) entity).getGroupName());
            // Groups use the default book drawable as their cover.
            cover.setImageResource(R.drawable.ic_book_default);
            sub.setText("分组");
        } else if (entity instanceof BSRecommendInfo) {
            BSRecommendInfo info = (BSRecommendInfo) entity;
            title.setText(info.getTitle());
            sub.setText(info.getDesc() == null ? "" : info.getDesc());
            ImageLoader.loadImage(info.getCover(), cover, R.drawable.ic_book_default);
            flag.setText("今日推荐");
            flag.setVisibility(View.VISIBLE);
        }
        Object state = item.getState();
        // Recommendation cells never show a box, even in edit mode; a null or non-editable state
        // also hides it.
        if (state instanceof ShelfItemState && ((ShelfItemState) state).isEditable() && !(entity instanceof BSRecommendInfo)) {
            check.setVisibility(View.VISIBLE);
            check.setChecked(((ShelfItemState) state).isChecked());
        } else {
            check.setVisibility(View.GONE);
        }
    }
}
