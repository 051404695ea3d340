package com.pelverix.task;

import android.content.Context;

import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.util.UserUtil;

/**
 * Refreshes the current user's VIP state (read it afterwards with UserUtil.getVipInfo()).
 */
public class CheckVipTask extends BaseTask {

    public CheckVipTask(Context context) {
        super(context);
    }

    @Override
    protected Object performTask() throws Exception {
        User user = UserUtil.getUser();
        if (user == null) {
            return null;
        }
        VipInfo vip = Api.call(VipInfo.class, "CheckVip", "uid", user.getUserID());
        if (vip != null) {
            UserUtil.saveVipInfo(vip);
        }
        return null;
    }

    @Override
    protected boolean isShowErrorTips() {
        return false;
    }
}
