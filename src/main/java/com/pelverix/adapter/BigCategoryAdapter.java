/*
 * Renders each big category as one unselectable list row. The header shows the name, plus an
 * optional icon and a preference button. Below it, the small categories are rebuilt on every bind
 * as horizontal lines of equal-weight cells. The preference button appears only when a listener is
 * registered for the row, and its click passes the row position on through fireAction. Tapping a
 * small-category cell starts the category-details activity for that category.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.activity.ClassifyDetailsActivity;
import com.pelverix.holder.ItemActionListener;
import com.pelverix.model.BigCategory;
import com.pelverix.model.SmallCategory;
import com.pelverix.util.ImageLoader;

import java.util.List;

/**
 * The library's big categories (male, female, publishing...): a header with the name and a preference button
 * (tells the row's listener), then the small categories three to a line; a tap opens that category's books.
 */
public class BigCategoryAdapter extends HolderListAdapter {

    /**
     * Cells per line. Changing it changes both where a new line starts and how many blank fillers
     * close the last line.
     */
    private static final int COLUMNS = 3;

    public BigCategoryAdapter(Context context) {
        super(context);
    }

    public void addCategory(BigCategory category, Object state, ItemActionListener listener) {
        addItem(category, state, listener);
    }

    public void clearCategories() {
        clearItems();
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row refuses list selection, so taps reach only the header button and the category
        // cells.
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflate(R.layout.item_big_category_adapter, parent);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.item_big_category_adapter_icon);
        TextView name = (TextView) convertView.findViewById(R.id.item_big_category_adapter_name);
        TextView pref = (TextView) convertView.findViewById(R.id.item_big_category_adapter_pref);
        LinearLayout grid = (LinearLayout) convertView.findViewById(R.id.item_big_category_adapter_grid);
        BigCategory big = (BigCategory) getItem(position).getData();
        name.setText(big.getTypename());
        // The icon is shown only for a non-null, non-empty URL. Otherwise it is set to GONE, so a
        // recycled row never keeps the previous category's icon.
        if (big.getIcon() != null && big.getIcon().length() > 0) {
            icon.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(big.getIcon(), icon, 0);
        } else {
            icon.setVisibility(View.GONE);
        }
        pref.setVisibility(getActionListener(position) != null ? View.VISIBLE : View.GONE);
        // The click listener is replaced on every bind so that the captured position always
        // matches the row now being shown, even while the button is hidden.
        pref.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fireAction(position, v, position);
            }
        });
        // convertView may be a recycled row that already holds another category's cells, so the
        // grid is emptied before new lines are added.
        grid.removeAllViews();
        List<SmallCategory> smalls = big.getCategories();
        if (smalls != null) {
            float d = context.getResources().getDisplayMetrics().density;
            LinearLayout line = null;
            for (int i = 0; i < smalls.size(); i++) {
                // A new line opens at index 0, 3, 6 and so on, so 7 small categories fill lines of
                // 3, 3 and 1.
                if (i % COLUMNS == 0) {
                    line = new LinearLayout(context);
                    line.setOrientation(LinearLayout.HORIZONTAL);
                    grid.addView(line);
                }
                final SmallCategory sc = smalls.get(i);
                TextView tv = new TextView(context);
                tv.setGravity(Gravity.CENTER);
                tv.setPadding(0, (int) (10 * d), 0, (int) (10 * d));
                tv.setTextSize(14);
                tv.setTextColor(0xff333333);
                // The count appears in brackets only when it is positive, for example name plus
                // "(12)"; a count of zero or less shows the bare name.
                tv.setText(sc.getCount() > 0 ? sc.getName() + "(" + sc.getCount() + ")" : sc.getName());
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.getContext().startActivity(ClassifyDetailsActivity.createIntent(v.getContext(), sc));
                    }
                });
                // A width of 0 with weight 1 splits the line evenly, giving each cell a third of
                // the width.
                line.addView(tv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            // Pads a short last line with invisible weighted views so its cells keep the same
            // width as full lines. With 7 items, rest is 1 and two fillers are added; with 6, rest
            // is 0 and none are added.
            int rest = smalls.size() % COLUMNS;
            if (line != null && rest != 0) {
                for (int i = rest; i < COLUMNS; i++) {
                    line.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1));
                }
            }
        }
        return convertView;
    }
}
