package com.pelverix.task;

import android.content.Context;

import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;
import com.pelverix.model.ReadLog;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.util.ConfigCache;
import com.pelverix.util.UserUtil;

/**
 * Start-up sync: sends the reading log kept while offline, refreshes the user's VIP state and loads the server's
 * config values.
 */
public class StartupSyncTask extends BaseTask<Boolean> {

    public StartupSyncTask(Context context) {
        super(context);
    }

    @Override
    protected Boolean performTask() throws Exception {
        ReadLog.sendReadLog2();
        User user = UserUtil.getUser();
        if (user != null) {
            VipInfo vip = Api.call(VipInfo.class, "CheckVip", "uid", user.getUserID());
            if (vip != null) {
                UserUtil.saveVipInfo(vip);
            }
        }
        ConfigCache.refresh(getContext());
        return Boolean.TRUE;
    }

    @Override
    protected boolean isShowErrorTips() {
        return false;
    }
}
