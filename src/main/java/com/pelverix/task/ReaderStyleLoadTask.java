package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.core.ReaderStyle;
import com.pelverix.db.DatabaseHelperProvider;
import com.pelverix.db.ReaderStyleDao;

/**
 * The saved reader style (font size, theme, night mode...), the default style when none was saved.
 */
public class ReaderStyleLoadTask extends BaseTask<ReaderStyle> {

    public ReaderStyleLoadTask(Context context) {
        super(context);
    }

    @Override
    protected ReaderStyle performTask() throws Exception {
        ReaderStyle style = new ReaderStyleDao(new DatabaseHelperProvider(getContext())).getReaderStyle();
        return style != null ? style : new ReaderStyle();
    }
}
