/*
 * Runs a background sync: it sends the reading log first, then, for a logged-in user, adds the
 * books of the server shelf that the local shelf lacks. It gives no error tips and returns TRUE
 * whenever no exception is thrown.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;
import com.pelverix.model.Book;
import com.pelverix.model.ReadLog;
import com.pelverix.model.User;
import com.pelverix.util.UserUtil;

import java.util.List;

/**
 * Periodic sync with the server: sends the reading log and brings the books of the user's server shelf onto the
 * local shelf.
 */
public class NetworkSyncTask extends BaseTask<Boolean> {

    public NetworkSyncTask(Context context) {
        super(context);
    }

    @Override
    protected Boolean performTask() throws Exception {
        // Sent before the login check, so the log goes out even without a user.
        ReadLog.sendReadLog2();
        User user = UserUtil.getUser();
        // Without a user or token there is no server shelf to fetch, so the sync ends here.
        if (user == null || user.getToken() == null || user.getToken().length() == 0) {
            return Boolean.TRUE;
        }
        List<Book> books = Api.call(new TypeToken<List<Book>>() {
        }.getType(), "ShelfList", "uid", user.getUserID());
        if (books != null) {
            for (Book b : books) {
                // Only books missing locally are added, into the group from ensureGroup(null);
                // local books keep their own group and data.
                if (ShelfStore.getBook(b.getBookID()) == null) {
                    b.setGroupId(ShelfStore.ensureGroup(null).getGroupId());
                    ShelfStore.saveBook(b);
                }
            }
        }
        return Boolean.TRUE;
    }

    @Override
    protected boolean isShowErrorTips() {
        return false;
    }
}
