/*
 * Binds each theme together with its own selection state. The swatch comes from a background
 * resource or a colour. The selected theme gets padding plus a coloured background behind the
 * image, which shows as a frame.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.holder.FontThemeState;
import com.pelverix.model.FontTheme;

/**
 * Grid of the reader's themes: a swatch of the theme's background and its name; the theme in use is framed.
 */
public class FontThemeAdapter extends ListAdapterBase<FontTheme, FontThemeState> {

    public FontThemeAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflate(R.layout.item_font_theme_adapter, parent);
        }
        ImageView bg = (ImageView) convertView.findViewById(R.id.item_font_theme_adapter_bg);
        TextView name = (TextView) convertView.findViewById(R.id.item_font_theme_adapter_name);
        FontTheme theme = getItem(position).getData();
        FontThemeState state = getItem(position).getState();
        // A positive resource id wins; otherwise the theme's colour is wrapped in a ColorDrawable.
        if (theme.getBgRes() > 0) {
            bg.setImageResource(theme.getBgRes());
        } else {
            bg.setImageDrawable(new android.graphics.drawable.ColorDrawable(theme.getBgColor()));
        }
        boolean selected = state != null && state.isSelected();
        // Padding of 4 pixels exposes the background colour as a border. Unselected rows reset to
        // 0 padding and a transparent background, so recycling clears the frame.
        int pad = selected ? 4 : 0;
        bg.setPadding(pad, pad, pad, pad);
        bg.setBackgroundColor(selected ? 0xffff5a5a : 0x00000000);
        name.setText(theme.getName());
        // The name view's selected state mirrors the swatch's, so a state-dependent label style
        // follows the chosen theme.
        name.setSelected(selected);
        return convertView;
    }
}
