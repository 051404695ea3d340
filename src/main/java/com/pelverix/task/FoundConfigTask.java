package com.pelverix.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;
import com.pelverix.model.resp.LstFoundConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of the discover page, in groups.
 */
public class FoundConfigTask extends BaseTask<List<LstFoundConfig.Group>> {

    public FoundConfigTask(Context context) {
        super(context);
    }

    @Override
    protected List<LstFoundConfig.Group> performTask() throws Exception {
        List<LstFoundConfig.Group> list = Api.call(new TypeToken<List<LstFoundConfig.Group>>() {
        }.getType(), "FoundConfig");
        return list == null ? new ArrayList<LstFoundConfig.Group>() : list;
    }
}
