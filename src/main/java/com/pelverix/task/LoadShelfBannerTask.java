/*
 * Fetches the shelf banner items from the server as a list decoded through a Gson type token. It
 * returns an empty list rather than null, and answers false to isShowErrorTips.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;
import com.pelverix.model.JXImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The banner shown above the shelf.
 */
public class LoadShelfBannerTask extends BaseTask<List<JXImageItem>> {

    public LoadShelfBannerTask(Context context) {
        super(context);
    }

    @Override
    protected List<JXImageItem> performTask() throws Exception {
        List<JXImageItem> list = Api.call(new TypeToken<List<JXImageItem>>() {
        }.getType(), "ShelfBanner");
        return list == null ? new ArrayList<JXImageItem>() : list;
    }

    @Override
    protected boolean isShowErrorTips() {
        return false;
    }
}
