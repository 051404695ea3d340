/*
 * Loads a series' details as a SpecialSeries from the server, passing the signed-in user's id when
 * there is one.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;
import com.pelverix.model.SpecialSeries;
import com.pelverix.model.User;
import com.pelverix.util.UserUtil;

/**
 * A book list (series): its summary and books.
 */
public class SeriesDetailTask extends BaseTask {

    private final String seriesId;

    public SeriesDetailTask(Context context, String seriesId) {
        super(context);
        this.seriesId = seriesId;
    }

    @Override
    protected Object performTask() throws Exception {
        User user = UserUtil.getUser();
        // With no stored user, the uid parameter is sent as an empty string rather than left out.
        return Api.call(SpecialSeries.class, "SeriesDetail", "seriesId", seriesId, "uid", user == null ? "" : user.getUserID());
    }
}
