/*
 * Requests the font style list from the server and decodes it as a list through a Gson type token.
 * It returns an empty list instead of null when the server sends nothing.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;
import com.pelverix.model.FontStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * The built-in font styles (label, value).
 */
public class LoadFontStylesTask extends BaseTask {

    public LoadFontStylesTask(Context context) {
        super(context);
    }

    @Override
    protected Object performTask() throws Exception {
        List<FontStyle> list = Api.call(new TypeToken<List<FontStyle>>() {
        }.getType(), "FontStyles");
        return list == null ? new ArrayList<FontStyle>() : list;
    }
}
