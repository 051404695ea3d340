/*
 * Fetches the promotion list from the server, with no error tips shown on failure.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;
import com.pelverix.model.HuoDongModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The current promotions (image, text, landing).
 */
public class PromoListTask extends BaseTask<List<HuoDongModel>> {

    public PromoListTask(Context context) {
        super(context);
    }

    @Override
    protected List<HuoDongModel> performTask() throws Exception {
        List<HuoDongModel> list = Api.call(new TypeToken<List<HuoDongModel>>() {
        }.getType(), "Promo");
        // A null reply becomes an empty list, so callers never get null.
        return list == null ? new ArrayList<HuoDongModel>() : list;
    }

    @Override
    protected boolean isShowErrorTips() {
        return false;
    }
}
