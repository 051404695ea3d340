package com.pelverix.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.activity.LoginActivityNew;
import com.pelverix.activity.MainActivity;
import com.pelverix.base.BaseTask;
import com.pelverix.db.ShelfDao;
import com.pelverix.exception.UserNeverLoginedException;
import com.pelverix.model.AppContast;
import com.pelverix.model.User;
import com.pelverix.util.UserUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

/**
 * Abstract task that requires a logged in user before doing its work.<br/><br/>
 * If no user is logged in (or only a temp user when the check level is HIGH), the login screen is started
 * and the task fails with a {@link UserNeverLoginedException}.<br/>
 * @param <ResultT> The return type of this {@link BaseTask}.
 */
public abstract class AccountAuthenticatedTask<ResultT> extends BaseTask<ResultT> {

    public enum CHECK_LOGIN_LEVEL {HIGH, NORMAL, LOW}

    @Inject
    protected ShelfDao userDao;

    private final String tag = AccountAuthenticatedTask.class.getSimpleName();

    private Account account = null;
    private String lgaxy = null;
    private String userId = null;
    private WeakReference<Activity> activityRef;

    /**
     * Create a new instance, the current logged in account can be found in {@link #getAccount()} once the task has run.
     * @param context The context used by this task
     */
    public AccountAuthenticatedTask(final Context context) {
        super(context);
        captureActivity(context);
    }

    public AccountAuthenticatedTask(Context context, final Handler handler) {
        super(context, handler);
        captureActivity(context);
    }

    public AccountAuthenticatedTask(Context context, final Executor executor) {
        super(context, executor);
        captureActivity(context);
    }


    public AccountAuthenticatedTask(Context context, final Handler handler,final Executor executor) {
        super(context, handler,executor);
        captureActivity(context);
    }

    /**
     * Only an Activity context is kept, and only weakly, so a pending task does not keep a
     * finished Activity alive.
     */
    private void captureActivity(Context context){
        if(context != null && context instanceof Activity){
            activityRef=new WeakReference<Activity>((Activity)context);
        }
    }

    @Override
    protected ResultT performTask() throws Exception {
        // The login screen can only be started from an Activity. Without one, the task throws when
        // error messages are shown; otherwise it returns null and doWithAccount never runs.
        if (activityRef == null || activityRef.get() == null) {
            if (AppContast.isShowErrMsg()) {
                throw new Exception("class " + getContext().getClass().getSimpleName() + " is not instanceof Activity");
            } else {
                return null;
            }
        }
        Activity activity=activityRef.get();
        User user = UserUtil.getCurrentUser();
        // With no current user, the user info is fetched and quick login is opened. The task then
        // fails with UserNeverLoginedException, so doWithAccount is not reached.
        if (user == null) {
            MainActivity.fetchUserInfo(activity);
            activity.startActivity(LoginActivityNew.getLaunchIntent(activity));
            throw new UserNeverLoginedException("User is empty");
        }
        // Only HIGH rejects temp users. NORMAL and LOW let them through.
        if(getCheckLoginLevel() == CHECK_LOGIN_LEVEL.HIGH){
            if(user.isTempUser()){
                activity.startActivity(LoginActivityNew.getLaunchIntent(activity));
                throw new UserNeverLoginedException("User is temp user");
            }
        }
        // If the user is not found in the shelf database, lgaxy stays null. getLgaxy then falls
        // back to the current user's value.
        User dbUser = userDao.getUser(user.getUserID());
        userId = user.getUserID();
        if(dbUser!=null){
            lgaxy = dbUser.getLgaxy();
        }

        // The account is stored before doWithAccount runs, so getAccount already returns it inside
        // that call.
        Account account=createAccount(user);
        this.account = account;
        ResultT resultT = doWithAccount(account);
        // The activity reference is cleared only after doWithAccount returns normally. If it
        // throws, the reference stays set.
        if (activityRef != null) {
            activityRef.clear();
        }
        return resultT;
    }

    /**
     * The order of preference is the user's lgaxy, then the account password, then the "pwd" user
     * data. If an AccountManager call throws, whatever was found up to that point is returned.
     */
    private String resolveLgaxy(Account account, AccountManager am, User user) {
        String lgaxy = null;
        if (user != null) {
            lgaxy = user.getLgaxy();
        }
        if (!StringUtil.isNotEmpty(lgaxy)) {
            String accountPwd = null;
            try {
                accountPwd = am.getPassword(account);
                lgaxy = accountPwd;
            } catch (Exception e) {
                return lgaxy;
            }
            try {
                if (StringUtil.isEmpty(lgaxy)) {
                    String accountUserData = am.getUserData(account, "pwd");
                    if (accountUserData != null && accountUserData.trim().length() > 0) {
                        lgaxy = accountUserData;
                    }
                }
            } catch (Exception e) {
                return lgaxy;
            }
        }
        return lgaxy;
    }


    public abstract CHECK_LOGIN_LEVEL getCheckLoginLevel();


    /**
     * do with current account for this background task
     * @param account the current logged in account
     * @return the return type for this background task
     * @throws Exception any exception in do with task
     */
    protected abstract ResultT doWithAccount(final Account account) throws Exception;

    @Override
    protected int getTaskType() {
        return 0;
    }

    /**
     * An OperationCanceledException is swallowed. Every other exception goes to the base handler.
     */
    @Override
    protected void onException(Exception e) throws RuntimeException {
        // a canceled operation is not reported
        if (!(e instanceof OperationCanceledException)) {
            super.onException(e);
        }
    }


    private Account createAccount(User user) {
        return new Account(user.getUserID(), LoginActivityNew.getAccountType());
    }

    public Account getAccount() {
        return account;
    }

    /**
     * This never returns null. It falls back to the current user's lgaxy and yields "" when
     * neither source has a value.
     */
    public String getLgaxy() {
        String l = lgaxy;
        if (StringUtil.isEmpty(l)) {
            User user = UserUtil.getCurrentUser();
            if (user != null) {
                if (StringUtil.isNotEmpty(user.getLgaxy())) {
                    l = user.getLgaxy();
                }
            }
        }

        if (StringUtil.isEmpty(l)) {
            l = "";
        }

        return l;
    }

    public String getUserId() {
        return userId;
    }
}
