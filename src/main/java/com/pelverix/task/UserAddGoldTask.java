/*
 * Asks the gold service to credit the signed-in account for one product and returns the resulting
 * map of counts. The account base class calls doWithAccount with the account, which calls
 * fetchGoldMap to record the account name (also returned by getUserId) and make the request. For
 * the share product, a daily share already finished stops the call with an exception, and a
 * nonzero "coupon" in the reply marks the share task as finished.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.db.ShelfDao;
import com.pelverix.model.ShareInfo;
import com.pelverix.util.UserUtil;
import com.pelverix.api.ActionReporter;

import java.util.Map;

/**
 * 用户增加金币
 *
 */
public class UserAddGoldTask extends AccountAuthenticatedTask {
    @Inject
    ActionReporter goldService;

    @Inject
    ShelfDao dataStore;

    private ProductId productId;

    /**
     * The lock belongs to each instance, so it only serialises calls on the same task object.
     */
    private final Object lock = new Object();

    public String accountName;

    @Override
    protected Object doWithAccount(Account t) throws Exception {
        return fetchGoldMap(t);
    }

    public UserAddGoldTask(Context context, ProductId productId) {
        super(context);
        this.productId = productId;
    }

    /**
     * Returns null without calling the service when the account name is empty.
     */
    protected Map<String, Integer> fetchGoldMap(Account t) throws Exception {
        this.accountName = t.name;
        if (StringUtil.isEmpty(accountName)) {
            return null;
        }
        Map<String, Integer> goldMap = null;
        final String product = productId.name();
        synchronized (lock) {
            if (productId == ProductId.share) {
                ShareInfo shareInfo = UserUtil.getShareInfo();
                if (shareInfo != null && shareInfo.isFinishedByTask()) {
                    throw new Exception("今日分享任务已完成");
                }
            }
            goldMap = goldService.addGold(t.name, product);
            // The reply must hold a "coupon" entry, since a missing key unboxes null and throws; a
            // failure to mark the share finished is only logged.
            if (goldMap.get("coupon") != 0 && productId == ProductId.share) {
                try {
                    UserUtil.finishShareTask();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return goldMap;
        }
    }

    @Override
    public String getUserId() {
        return accountName;
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }

    public enum ProductId {
        share/*每日分享*/, bind, fr
        ;
    }
}
