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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import standin.StandInServer;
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
    private static final String DETAIL = "新版本上线：去应用市场更新吧！";
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandIn.start();
        server.store().setNotice(DETAIL, "2026-12-01 10:00:00", "com.pelverix", "XiaoMiMarket", "official");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void noticeShowsOnceAndConfirmOpensTheMarket() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        long start = System.currentTimeMillis();
        NoticeExampleActivity activity = Robolectric.buildActivity(NoticeExampleActivity.class).setup().get();
        pumpUntil(start + 3000);
        WidgeActivity.getInstance().setDialog(activity, activity.getUmUtils().getChannel());

        Intent dialog = null;
        while (dialog == null && System.currentTimeMillis() < start + 20000) {
            pumpUntil(System.currentTimeMillis() + 100);
            dialog = app.getNextStartedActivity();
        }
        assertNotNull("notice dialog started", dialog);
        assertEquals(RegulateActivity.class.getName(), dialog.getComponent().getClassName());

        RegulateActivity regulate = Robolectric.buildActivity(RegulateActivity.class, dialog).setup().get();
        assertEquals(DETAIL, ((TextView) regulate.findViewById(R.id.title_text)).getText().toString());
        regulate.findViewById(R.id.confirm_layout).performClick();
        Intent market = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.pelverix", market.getDataString());

        // The second check (same Createtime) has passed by now and shows nothing.
        pumpUntil(Math.max(System.currentTimeMillis(), start + 3000 + 12000) + 2000);
        assertNull(app.getNextStartedActivity());
    }

    private static void pumpUntil(long until) throws InterruptedException {
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }
}
