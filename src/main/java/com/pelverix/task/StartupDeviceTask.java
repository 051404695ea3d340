package com.pelverix.task;

import android.content.Context;

import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;

/**
 * Tells the server about this device (id, version, channel) at start-up.
 */
public class StartupDeviceTask extends BaseTask<Boolean> {

    public StartupDeviceTask(Context context) {
        super(context);
    }

    @Override
    protected Boolean performTask() throws Exception {
        return Api.callBoolean("Device");
    }

    @Override
    protected boolean isShowErrorTips() {
        return false;
    }
}
