package com.pelverix.task;

import android.content.Context;

import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;

/**
 * Asks the server to send a verification code to a phone number.
 */
public class SendVerifyCodeTask extends BaseTask {

    private final String tel;

    public SendVerifyCodeTask(Context context, String tel) {
        super(context);
        this.tel = tel;
    }

    @Override
    protected Object performTask() throws Exception {
        return Api.callBoolean("SendVerifyCode", "tel", tel, "areaCode", "86");
    }
}
