/*
 * Requests the downloadable font list from the server and decodes it as a list through a Gson type
 * token. A null response becomes an empty list, so the result is never null.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;
import com.pelverix.model.ReadFontItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The reading fonts that can be downloaded (name, url, size).
 */
public class LoadFontItemsTask extends BaseTask {

    public LoadFontItemsTask(Context context) {
        super(context);
    }

    @Override
    protected Object performTask() throws Exception {
        List<ReadFontItem> list = Api.call(new TypeToken<List<ReadFontItem>>() {
        }.getType(), "Fonts");
        return list == null ? new ArrayList<ReadFontItem>() : list;
    }
}
