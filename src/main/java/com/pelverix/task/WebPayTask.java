package com.pelverix.task;

import android.content.Context;

import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;
import com.pelverix.model.User;
import com.pelverix.util.UserUtil;

/**
 * Creates a web payment order for a recharge amount; the result is the order page (HTML) to show.
 */
public class WebPayTask extends BaseTask {

    private final int money;

    public WebPayTask(Context context, int money) {
        super(context);
        this.money = money;
    }

    @Override
    protected Object performTask() throws Exception {
        User user = UserUtil.getUser();
        if (user == null) {
            throw new Exception("请先登录");
        }
        return Api.callString("WebPay", "uid", user.getUserID(), "money", money, "type", "weixin");
    }
}
