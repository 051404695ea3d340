/*
 * Shows books in a ScrollbarGridView that is the container's first child, filled through a reused
 * BookItemAdapter3. Only whole rows of three books are shown, with at most three rows. bindViews
 * computes the horizontal spacing between columns from the screen width. A tap opens the book's
 * details screen and, when the model supplies a stat, reports the title to BookHotFragment.
 */
package com.pelverix.holder;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.core.sdk.core.LogUtil;
import com.core.sdk.ui.gridview.ScrollbarGridView;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.adapter.BookItemAdapter3;
import com.pelverix.fragment.BookHotFragment;
import com.pelverix.model.Book;
import com.pelverix.model.HotStat;
import com.pelverix.model.bookdetail.BookItem;

import java.util.List;

public class HotHolder14 extends HotHolderBase<List<Book>> implements AdapterView.OnItemClickListener {
    LinearLayout container;
    LayoutInflater inflater;
    private final String TAG = "HotHolder14";
    int horizontalSpacing = 0;

    BookItemAdapter3 adapter = null;

    @Override
    public void bindViews(View convertView) {
        container = (LinearLayout) convertView;
        inflater = LayoutInflater.from(convertView.getContext());
        Context context = convertView.getContext();

        DisplayMetrics dm = new DisplayMetrics();
        ScreenUtil
                .getDisplay(context)
                .getMetrics(dm);

        // Screen width minus two 9dp margins and three 96dp columns, split over the two gaps. At a
        // density where dip2px returns its input, a 360 px width gives (360-18-288)/2 = 27 px.
        horizontalSpacing = (dm.widthPixels - ScreenUtil.dip2px(context, 9f) * 2 - ScreenUtil.dip2px(context, 96f) * 3) / 2;
    }

    @Override
    public void bindData(List<Book> data) {
        super.bindData(data);
    }

    @Override
    public void bindData() {

        List<Book> bookList = getData();

        // Integer division drops partial rows, and the row count is capped at 3. Eight books give
        // 2 rows (6 shown), and fourteen books give 4 rows capped to 3 (9 shown).
        int rowCount = bookList.size() / 3;

        if (rowCount > 3) {
            rowCount = 3;
        }

        ScrollbarGridView gridView = (ScrollbarGridView) container.getChildAt(0);

        gridView.setOnItemClickListener(this);

        gridView.setHorizontalSpacing(horizontalSpacing);

        // The adapter is created once and cleared on later binds, so items from an earlier bind do
        // not pile up.
        if (adapter == null) {
            adapter = new BookItemAdapter3(container.getContext(), 3);
        } else {
            adapter.clearItems();
        }

        int gridSize = rowCount * 3;

        // gridSize is never more than the list size, so every get(i) is in range.
        for (int i = 0; i < gridSize; i++) {
            Book book = bookList.get(i);
            adapter.addItem(book.toBookItem(), null);
        }

        LogUtil.e("HotHolder14", "gridSize=" + gridSize + ",bkList.size()=" + bookList.size() + ",rowCount=" + rowCount);

        gridView.setAdapter(adapter);

    }


    @Override
    public void loadImages() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        HotStat stat = null;

        if (model != null) {
            stat = model.getStat();
        }

        Context context = container.getContext();

        // Items are added as book.toBookItem(), so the adapter item's data is read back as a
        // BookItem.
        BookItem bookItem = (BookItem) adapter.getItem(position).getData();

        String title = bookItem.getTitle();

        Intent intent = BookDetailsActivity.buildIntentWithTitle(context,
                bookItem.getId(), title, HotListHolder.class.getSimpleName());

        context.startActivity(intent);

        // The click is reported only when the model provided a stat, while the details screen
        // opens either way.
        if (stat != null) {
            BookHotFragment.reportBook(stat.getSendFromTitle(), title);
        }


    }

}
