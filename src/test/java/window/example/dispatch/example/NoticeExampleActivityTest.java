/*
 * Runs the notice library's example activity against the StandIn notice server in real time. The
 * test waits for the notice dialog to open, then checks its text and that its confirm button opens
 * the market page for the package. It then waits until the library's background check threads have
 * ended and asserts that nothing else opened. pumpUntil advances the paused main looper and also
 * sleeps, so scheduled main-thread work and background threads both make progress. checking
 * detects a running check by looking for WidgeActivity's inner classes on any thread's stack.
 */
package window.example.dispatch.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import com.pelverix.StandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import window.example.dispatch.RegulateActivity;
import window.example.dispatch.WidgeActivity;
import window.example.mylibrary.R;

/**
 * The notice library's example against the stand-in notice server. WidgeActivity waits 12 s (real time) before it
 * checks, so the second check (the app opened again, same Createtime) is started 3 s after the first and reads the
 * state after the dialog was confirmed: one 12 s wait for both.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeExampleActivityTest {
    /**
     * The notice text, expected verbatim as the dialog's title.
     */
    private static final String DETAIL = "新版本上线：去应用市场更新吧！";
    @Rule
    public final StandIn.Session standIn = new StandIn.Session(null);

    @Before
    public void setNotice() {
        // The package name given here is the one the market link below must carry.
        standIn.server.store().setNotice(DETAIL, "2026-12-01 10:00:00", "com.pelverix", "XiaoMiMarket", "official");
    }

    @Test
    public void noticeShowsOnceAndConfirmOpensTheMarket() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Real-time start; the dialog wait and the 3 s delay are measured from here.
        long start = System.currentTimeMillis();
        NoticeExampleActivity activity = Robolectric.buildActivity(NoticeExampleActivity.class).setup().get();
        // Lets 3 s pass so that this check starts that much later than the one the activity's
        // setup starts.
        pumpUntil(start + 3000);
        WidgeActivity.getInstance().setDialog(activity, activity.getUmUtils().getChannel());

        Intent dialog = null;
        // Polls in 100 ms steps for up to 20 s after the start, which covers the 12 s wait.
        while (dialog == null && System.currentTimeMillis() < start + 20000) {
            pumpUntil(System.currentTimeMillis() + 100);
            // Each started intent is handed out once, so the loop stops at the first one.
            dialog = app.getNextStartedActivity();
        }
        assertNotNull("notice dialog started", dialog);
        assertEquals(RegulateActivity.class.getName(), dialog.getComponent().getClassName());

        RegulateActivity regulate = Robolectric.buildActivity(RegulateActivity.class, dialog).setup().get();
        assertEquals(DETAIL, ((TextView) regulate.findViewById(R.id.title_text)).getText().toString());
        // The tap on confirm should start the market intent at once, so it is read right after.
        com.pelverix.StandIn.tap(regulate.findViewById(R.id.confirm_layout));
        Intent market = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The market link is built from the package name set on the server.
        assertEquals("market://details?id=com.pelverix", market.getDataString());

        while (checking()) { // the second check (same Createtime) shows nothing
            pumpUntil(System.currentTimeMillis() + 100);
        }
        // Once no check is running, no further activity must have been started.
        assertNull(app.getNextStartedActivity());
    }

    /** Whether a check that WidgeActivity.setDialog started is still running on its thread. */
    private static boolean checking() {
        // Scans the current stack of every live thread, not only the threads the test started.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                // Matches inner and anonymous classes of WidgeActivity, whose names begin with its
                // name followed by "$".
                if (e.getClassName().startsWith(WidgeActivity.class.getName() + "$")) return true;
            }
        }
        return false;
    }

    private static void pumpUntil(long until) throws InterruptedException {
        while (System.currentTimeMillis() < until) {
            // Advances the paused main-looper clock by the same 100 ms that the thread then sleeps
            // in real time.
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }
}
