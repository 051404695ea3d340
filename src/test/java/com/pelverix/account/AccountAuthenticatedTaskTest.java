/*
 * Checks how AccountAuthenticatedTask gates its work on the saved user and where its failures go.
 * Each test saves a user, or none, through UserUtil, runs a Probe on the RoboActivity built in
 * setUp, and pumps the main looper until the probe's onFinally sets finished. The probe records
 * the account passed to doWithAccount and the exception passed to onException. A null account
 * therefore shows that the login check stopped the task before its work ran. The activity's
 * started intents and the toasts show what the user was shown.
 */
package com.pelverix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.pelverix.StandIn;
import com.pelverix.account.AccountAuthenticatedTask.CHECK_LOGIN_LEVEL;
import com.pelverix.activity.LoginActivityNew;
import com.pelverix.activity.MainActivity;
import com.pelverix.exception.UserNeverLoginedException;
import com.pelverix.model.User;
import com.pelverix.util.UserUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import roboguice.activity.RoboActivity;

/** The login checks and error routing that every account task rests on. */
@RunWith(RobolectricTestRunner.class)
public class AccountAuthenticatedTaskTest {

    @Rule
    public final StandIn.Session standIn = new StandIn.Session(null);
    private Activity activity;

    /**
     * Runs at a fixed login level and, when failure is non-null, throws it from doWithAccount;
     * account, error and finished record what the task did. finished is volatile so the polling
     * loop sees the write whichever thread runs onFinally.
     */
    static class Probe extends AccountAuthenticatedTask<String> {
        final CHECK_LOGIN_LEVEL level;
        final Exception failure;
        Account account;
        Exception error;
        volatile boolean finished;

        Probe(Activity activity, CHECK_LOGIN_LEVEL level, Exception failure) {
            super(activity);
            this.level = level;
            this.failure = failure;
        }

        @Override
        public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
            return level;
        }

        @Override
        protected String doWithAccount(Account account) throws Exception {
            // Recorded before the throw, so account is set whenever the work started, even if it
            // then fails.
            this.account = account;
            if (failure != null) {
                throw failure;
            }
            return account.name;
        }

        @Override
        protected void onException(Exception e) {
            error = e;
            // Delegating keeps the base class's handling of the error, which the third test
            // observes through the toasts.
            super.onException(e);
        }

        @Override
        protected void onFinally() {
            finished = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(RoboActivity.class).setup().get();
    }

    /**
     * Gives up after 500 rounds of idling the main looper and sleeping 10 ms, about five seconds
     * plus idle time, without failing itself. The final idle runs whatever was posted as the
     * condition became true.
     */
    private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Probe run(CHECK_LOGIN_LEVEL level, Exception failure) throws Exception {
        final Probe task = new Probe(activity, level, failure);
        task.execute();
        idleUntil(() -> task.finished);
        // Asserting here makes a timeout fail as a timeout rather than later as a null field.
        assertTrue("task finished", task.finished);
        return task;
    }

    /**
     * Both kinds of user share the ID u42, so only the temp flag differs between runs.
     */
    private static User user(boolean temp) {
        User u = new User();
        u.setUserID("u42");
        u.setTempUser(temp);
        return u;
    }

    private void assertLoginOpened() {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call sees the
        // next start. If no activity was started, next is null and the test fails here.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivityNew.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withoutUserTheLoginScreenOpensAndTheTaskFails() throws Exception {
        UserUtil.saveUser(null);
        Probe task = run(CHECK_LOGIN_LEVEL.LOW, null);
        assertTrue(task.error instanceof UserNeverLoginedException);
        assertNull("the work never ran", task.account);
        assertLoginOpened();
        // the quick login that the task started in the background ends before the next test
        final java.lang.reflect.Field fetching = MainActivity.class.getDeclaredField("fetchingUser");
        fetching.setAccessible(true);
        // fetchingUser is read as a static field, hence the null receiver.
        idleUntil(() -> !fetching.getBoolean(null));
    }

    @Test
    public void aTempUserIsRefusedOnlyAtLevelHigh() throws Exception {
        UserUtil.saveUser(user(true));
        Probe high = run(CHECK_LOGIN_LEVEL.HIGH, null);
        assertTrue(high.error instanceof UserNeverLoginedException);
        assertNull(high.account);
        assertLoginOpened();

        // NORMAL lets the temp user through: the account is named by the user ID and typed with
        // LoginActivityNew's account type.
        Probe normal = run(CHECK_LOGIN_LEVEL.NORMAL, null);
        assertNull(normal.error);
        assertEquals("u42", normal.account.name);
        assertEquals(LoginActivityNew.getAccountType(), normal.account.type);

        UserUtil.saveUser(user(false));
        Probe registered = run(CHECK_LOGIN_LEVEL.HIGH, null);
        assertNull(registered.error);
        assertEquals("u42", registered.account.name);
        // Null because assertLoginOpened already took the refused run's intent, and the registered
        // run started no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void errorsOfTheWorkGoToOnExceptionAndACancelIsNotShown() throws Exception {
        UserUtil.saveUser(user(false));
        Probe failed = run(CHECK_LOGIN_LEVEL.NORMAL, new Exception("网络错误"));
        assertEquals("网络错误", failed.error.getMessage());
        // The work's exception message reaches both onException and a toast.
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());

        // Clearing the toast record makes the count below cover only the canceled run.
        ShadowToast.reset();
        Probe canceled = run(CHECK_LOGIN_LEVEL.NORMAL, new OperationCanceledException("canceled"));
        assertTrue(canceled.error instanceof OperationCanceledException);
        assertFalse(ShadowToast.showedToast("canceled"));
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
