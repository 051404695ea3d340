package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.pelverix.api.Api;
import com.pelverix.util.CollectStateUtil;

/**
 * Collects (operType 1) or uncollects (2) a book (type 1) or a book list (type 2) for the logged-in user.
 */
public class CollectBookTask extends UserTask {

    private final String id;
    private final int type;
    private final int operType;

    public CollectBookTask(Context context, String id, int type, int operType) {
        super(context);
        this.id = id;
        this.type = type;
        this.operType = operType;
    }

    @Override
    protected Object doWithAccount(Account account) throws Exception {
        boolean ok = Api.callBoolean("Collect", "uid", account.name, "id", id, "type", type, "oper", operType);
        if (ok && type == 2) {
            CollectStateUtil.setCollected(id, operType == 1);
        }
        return ok;
    }

    public int getOperType() {
        return operType;
    }

    public int getOperateType() {
        return operType;
    }
}
