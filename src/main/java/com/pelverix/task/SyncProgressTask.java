/*
 * At the HIGH login level, reads every local read record and sends the chapter index and position
 * of each qualifying one to the server as a JSON array. It returns the list the server sends back.
 * Error tips are on by default through a showErrorTip hook that a subclass can override.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.api.Api;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.DatabaseHelperProvider;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.model.UpdateProgressParam;

import java.util.ArrayList;
import java.util.List;

/**
 * Syncs the reading positions of the online books with the server (the device's positions are sent); the result
 * is the merged list the server keeps.
 */
public class SyncProgressTask extends AccountAuthenticatedTask {

    public SyncProgressTask(Context context) {
        super(context);
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.HIGH;
    }

    @Override
    protected Object doWithAccount(Account account) throws Exception {
        List<UpdateProgressParam> send = new ArrayList<>();
        List<ReadRecord> records = new ReadRecordDao(new DatabaseHelperProvider(getContext())).findAll();
        if (records != null) {
            for (ReadRecord r : records) {
                // Records with a null book id, or an id shorter than 30 characters, are not sent.
                if (r.getBookId() == null || r.getBookId().length() < 30) {
                    continue;
                }
                UpdateProgressParam p = new UpdateProgressParam();
                p.setBookId(r.getBookId());
                p.setChapterIndex(r.getChapterIndex());
                p.setPosition(r.getPosition());
                send.add(p);
            }
        }
        List<UpdateProgressParam> list = Api.call(new TypeToken<List<UpdateProgressParam>>() {
        }.getType(), "SyncProgress", "uid", account.name, "items", Api.gson().toJson(send));
        // A null reply becomes an empty list; if findAll returns null, an empty array is still
        // sent.
        return list == null ? new ArrayList<UpdateProgressParam>() : list;
    }

    /**
     * isShowErrorTips delegates to this method, so overriding this one method switches the tips on
     * or off.
     */
    protected boolean showErrorTip() {
        return true;
    }

    @Override
    protected boolean isShowErrorTips() {
        return showErrorTip();
    }
}
