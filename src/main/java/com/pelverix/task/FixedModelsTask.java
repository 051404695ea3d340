package com.pelverix.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;
import com.pelverix.http.resp.RespSignFixedModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The fixed entrances at the top of the sign-in page.
 */
public class FixedModelsTask extends BaseTask<List<RespSignFixedModel>> {

    public FixedModelsTask(Context context) {
        super(context);
    }

    @Override
    protected List<RespSignFixedModel> performTask() throws Exception {
        List<RespSignFixedModel> list = Api.call(new TypeToken<List<RespSignFixedModel>>() {
        }.getType(), "SignFixedModels");
        return list == null ? new ArrayList<RespSignFixedModel>() : list;
    }
}
