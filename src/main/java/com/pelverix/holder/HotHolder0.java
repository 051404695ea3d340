/*
 * Binds a row of up to three books, each with a cover image, a title and two optional text rows.
 * bindViews caches the twelve views. bindData(List) reads the list back through getData() and
 * gives each cover a click listener that forwards to the model's callback. bindData() fills the
 * titles and rows, and loadImages() loads the covers. setModel has to run before both bindData
 * methods, because they read model, and only the first three books are ever shown.
 */
package com.pelverix.holder;

import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.model.Book;
import com.pelverix.model.HotModel;
import com.pelverix.model.HotStat;
import com.pelverix.util.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 三本书
 */
public class HotHolder0 extends HotHolderBase<List<Book>> {
    /**
     * Views with suffix 1, 2 and 3 map to list indexes 0, 1 and 2, which are gathered into arrays
     * so one loop can bind them.
     */
    ImageView coverImage1, coverImage2, coverImage3;
    TextView title1, title2, title3;
    TextView row1Text1, row1Text2, row1Text3;
    TextView row2Text1, row2Text2, row2Text3;
    /**
     * Passed unchanged to every BookClickListener, so the callback knows which list position the
     * tapped row came from.
     */
    private int position;
    private int layoutType;

    public HotHolder0(int position, int layoutType) {
        this.position = position;
        this.layoutType = layoutType;
    }

    @Override
    public void bindViews(View convertView) {
        coverImage1 = (ImageView) convertView.findViewById(R.id.item_hot_0_iv_1);
        coverImage2 = (ImageView) convertView.findViewById(R.id.item_hot_0_iv_2);
        coverImage3 = (ImageView) convertView.findViewById(R.id.item_hot_0_iv_3);
        title1 = (TextView) convertView.findViewById(R.id.item_hot_0_title_1);
        title2 = (TextView) convertView.findViewById(R.id.item_hot_0_title_2);
        title3 = (TextView) convertView.findViewById(R.id.item_hot_0_title_3);
        row1Text1 = (TextView) convertView.findViewById(R.id.item_hot_0_row_a);
        row1Text2 = (TextView) convertView.findViewById(R.id.item_hot_0_row_b);
        row1Text3 = (TextView) convertView.findViewById(R.id.item_hot_0_row_c);
        row2Text1 = (TextView) convertView.findViewById(R.id.item_hot_0_row_1);
        row2Text2 = (TextView) convertView.findViewById(R.id.item_hot_0_row_2);
        row2Text3 = (TextView) convertView.findViewById(R.id.item_hot_0_row_3);
    }

    @Override
    public void bindData(List<Book> data) {
        super.bindData(data);

        // With no model, stat stays null and each listener passes a null stat to the callback.
        HotStat stat = null;
        if (model != null) {
            stat = model.getStat();
        }

        List<Book> bookList = getData();

        ImageView[] imageViews = {coverImage1, coverImage2, coverImage3};

        if (bookList != null && bookList.size() > 0) {
            // The loop stops at whichever runs out first, the three covers or the books, so a
            // two-book list sets listeners on the first two covers only.
            for (int i = 0; i < imageViews.length && i < bookList.size(); i++) {
                // Each cover gets its own listener, which captures that book, the row position and
                // the model's callback.
                imageViews[i].setOnClickListener(new BookClickListener(stat, bookList.get(i), position, model.getCcb(), getLayoutType()));
            }
        }

    }

    @Override
    public void setModel(HotModel model) {
        this.model = model;
    }

    @Override
    public void bindData() {
        List<Book> bookList = getData();

        TextView[] titles = new TextView[]{title1, title2, title3};
        TextView[] row1s = new TextView[]{row1Text1, row1Text2, row1Text3};
        TextView[] row2s = new TextView[]{row2Text1, row2Text2, row2Text3};

        // True only when the model value is exactly "0"; a null or any other value leaves the rows
        // shown.
        boolean flag = "0".equals(model.get("KEY_SHOW_OR_HIDDEN_DISCOUNT_BOOK"));

        if (bookList != null && bookList.size() > 0) {
            for (int i = 0; i < 3 && i < bookList.size(); i++) {
                Book bk = bookList.get(i);

                titles[i].setText(bk.getBookTitle());

                TextView row1 = row1s[i];
                TextView row2 = row2s[i];

                if (flag) {
                    row1.setVisibility(View.GONE);
                    row2.setVisibility(View.GONE);
                } else {
                    String row1TextName = bk.getTempRow1();
                    setRowText(row1, bk.getTempRow1());
                    if (StringUtil.isNotEmpty(row1TextName)) {
                        // The paint flags live on the TextView and carry over when the view is
                        // reused. Each branch therefore sets the strike-through state explicitly:
                        // tag 6 clears it with AND-NOT, and every other tag sets it with OR.
                        if (6 == bk.getBookTag()) {
                            row1.getPaint().setFlags(row1.getPaint().getFlags() &
                                    ~Paint.STRIKE_THRU_TEXT_FLAG);
                        } else {
                            row1.getPaint().setFlags(row1.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        }
                    }
                    setRowText(row2, bk.getTempRow2());
                }

            }
        }

    }

    /**
     * Hides the row for null or empty text. Otherwise it sets the text and forces VISIBLE, because
     * an earlier bind of a reused view may have hidden it.
     */
    private void setRowText(TextView textView, String text) {
        if (!StringUtil.isNotEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void loadImages() {
        List<Book> bookList = getData();
        ImageView[] imageViews = {coverImage1, coverImage2, coverImage3};
        if (bookList != null && bookList.size() > 0) {
            for (int i = 0; i < 3 && i < bookList.size(); i++) {
                Book bk = bookList.get(i);

                // The placeholder goes in first, so a reused view never keeps the previous book's
                // cover while the new one loads or when no URL exists.
                imageViews[i].setImageResource(R.drawable.ic_book_default);

                // A null or blank raw URL skips the load and leaves the placeholder showing.
                if (bk.getBookCoverURL() == null
                        || bk.getBookCoverURL().trim().length() == 0) {
                    continue;
                }
                String url = null;
                // If building the generic URL throws, url stays null and ImageLoader.loadImage is
                // still called with it.
                try {
                    url = bk.getGenericBookCoverURL();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ImageLoader.loadImage(url, bk, imageViews[i]);
            }
        }
    }

    /**
     * Holds the callback through a WeakReference, so the listener does not keep the callback
     * reachable. Once the callback has been collected, a click does nothing.
     */
    public static class BookClickListener implements View.OnClickListener {
        WeakReference<HotModel.ClickCallBack> callback;
        int layoutType;
        private HotStat stat;
        private Book book;
        private final int position;
        public BookClickListener(HotStat stat, Book book, int position, HotModel.ClickCallBack callback, int layoutType) {
            this.stat = stat;
            this.book = book;
            this.position = position;
            this.callback = new WeakReference<HotModel.ClickCallBack>(callback);
            this.layoutType = layoutType;
        }


        @Override
        public void onClick(View v) {
            if (callback.get() != null) {
                // Exceptions from the callback are caught and printed, so a failing handler does
                // not propagate out of the click dispatch.
                try {
                    callback.get().callback(book, layoutType, position, stat);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
