package com.pelverix.task;

import android.content.Context;

import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;
import com.pelverix.model.User;
import com.pelverix.util.UserUtil;

/**
 * Loads a user's fresh balance (gold and vouchers); the current user is updated with it.
 */
public class LoadUserBuyTask extends BaseTask {

    private final String userId;

    public LoadUserBuyTask(Context context, String userId) {
        super(context);
        this.userId = userId;
    }

    @Override
    protected Object performTask() throws Exception {
        User fresh = Api.call(User.class, "LoadUserBuy", "uid", userId);
        User current = UserUtil.getUser();
        if (fresh != null && current != null && current.getUserID() != null && current.getUserID().equals(fresh.getUserID())) {
            current.setAndroidGoldNum(fresh.getAndroidGoldNum());
            current.setCoupon(fresh.getCoupon());
            current.setVip(fresh.isVip());
            current.setVipFreeTime(fresh.getVipFreeTime());
            UserUtil.saveUser(current);
            return current;
        }
        return fresh;
    }

    /** The task shows no loading indicator of its own. */
    public LoadUserBuyTask setShowLoading(boolean showLoading) {
        return this;
    }
}
