/*
 * Reads the saved reader style from the database, using a default style when none is stored, and
 * looks up the theme at its index. It returns that theme's background resource id and keeps it for
 * getBgResId. A missing theme gives 0, and a negative id such as -1 is clamped to 0.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.ThemeManager;
import com.pelverix.db.DatabaseHelperProvider;
import com.pelverix.db.ReaderStyleDao;
import com.pelverix.model.FontTheme;

/**
 * The background drawable of the reader's current theme (0 when the theme is a plain colour).
 */
public class LoadReaderBgTask extends BaseTask<Integer> {

    private int bgResId;

    public LoadReaderBgTask(Context context) {
        super(context);
    }

    @Override
    protected Integer performTask() throws Exception {
        ReaderStyle style = new ReaderStyleDao(new DatabaseHelperProvider(getContext())).getReaderStyle();
        if (style == null) {
            style = new ReaderStyle();
        }
        FontTheme theme = ThemeManager.getTheme(style.getThemeIndex());
        bgResId = theme == null ? 0 : Math.max(0, theme.getBgRes());
        return bgResId;
    }

    public int getBgResId() {
        return bgResId;
    }
}
