package com.pelverix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;
import com.pelverix.db.DatabaseHelper;
import com.pelverix.model.User;
import com.pelverix.util.UserUtil;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/** The tests' shared set-up: the stand-in server, its users, and idling the paused main looper while tasks run. */
public final class StandIn {

    private StandIn() {
    }

    /** Starts the stand-in server on a free port and points the app at it. */
    public static StandInServer start() throws Exception {
        StandInServer server = new StandInServer(0).start();
        System.setProperty("novel.server", server.baseUrl());
        return server;
    }

    /** Logs a stand-in user in (pwd 123456; "" = the device's temp user, as the start logs it in) and keeps it. */
    public static User login(String account) throws Exception {
        User u = Api.call(User.class, "Login", "account", account, "pwd", account.isEmpty() ? "" : "123456", "deviceId", "test-device");
        UserUtil.saveUser(u);
        return u;
    }

    /** Logs out, closes the database and stops the server. */
    public static void stop(StandInServer server) {
        UserUtil.saveUser(null);
        DatabaseHelper.release();
        server.stop();
    }

    /** times x: the main looper runs 100 ms of its clock, then the test sleeps sleepMs while background threads work. */
    public static void idle(int times, long sleepMs) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(sleepMs);
        }
    }

    /** Idles as idle(1, sleepMs) at most rounds times until done, then runs settleMs more of the looper; answers done. */
    public static boolean idleUntil(Callable<Boolean> done, int rounds, long sleepMs, long settleMs) throws Exception {
        for (int i = 0; i < rounds && !done.call(); i++) {
            idle(1, sleepMs);
        }
        if (settleMs > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(settleMs, TimeUnit.MILLISECONDS);
        }
        return done.call();
    }

    /** Idles (100 ms + 50 ms) at most 80 times until done; fails unless it is. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        assertTrue("timed out", idleUntil(done, 80, 50, 0));
    }

    /** Idles until the app's tasks (RoboGuice's pool) are done and the looper has run their answers. */
    public static void idleUntilTasksDone(Context context) throws Exception {
        assertTrue("timed out", tasksDone(context, 80));
    }

    /** Idles as idleUntil at most rounds times until the app's tasks are done; answers whether they are. */
    private static boolean tasksDone(Context context, int rounds) throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) new BaseTask<Void>(context) {}.executor();
        int[] quiet = {0}; // twice in a row, with the looper run between: a task passing from the queue to a thread counts in neither
        return idleUntil(() -> (quiet[0] = pool.getActiveCount() + pool.getQueue().size() == 0 ? quiet[0] + 1 : 0) > 1, rounds, 50, 0);
    }

    /**
     * Taps v as a finger does: scrolls it onto the screen, then touches down and up at its centre through its window
     * (a view with no size or hidden behind another gets no click), and runs the looper.
     */
    public static void tap(View v) {
        shadowOf(Looper.getMainLooper()).idle();
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("not shown: " + v, v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(now, SystemClock.uptimeMillis(), action, x, y, 0);
            v.getRootView().dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row at position (an adapter position, headers counted) of a list or grid where it shows. */
    public static void tapRow(AdapterView<?> list, int position) {
        tap(list.getChildAt(position - list.getFirstVisiblePosition()));
    }

    /** A rule: each test runs with the stand-in started and account logged in (null: nobody), and stop() after it. */
    public static final class Session extends ExternalResource {
        private final String account;
        public StandInServer server;

        public Session(String account) {
            this.account = account;
        }

        @Override
        protected void before() throws Exception {
            server = start();
            if (account != null) {
                login(account);
            }
        }

        @Override
        protected void after() {
            try {
                // A task still waiting for the looper when the test ends would hold a thread of the shared pool for good.
                tasksDone(RuntimeEnvironment.getApplication(), 20);
            } catch (Exception ignored) {
                // the test is over
            }
            stop(server);
        }
    }
}
