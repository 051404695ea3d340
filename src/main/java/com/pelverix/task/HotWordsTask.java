package com.pelverix.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;

import java.util.ArrayList;

/**
 * The hot search words.
 */
public class HotWordsTask extends BaseTask {

    public HotWordsTask(Context context) {
        super(context);
    }

    @Override
    protected Object performTask() throws Exception {
        ArrayList<String> list = Api.call(new TypeToken<ArrayList<String>>() {
        }.getType(), "HotWords");
        return list == null ? new ArrayList<String>() : list;
    }
}
