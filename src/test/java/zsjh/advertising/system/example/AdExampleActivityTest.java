/*
 * Runs the ad library's example activity against the StandIn ad server. It pumps the main looper
 * and real time for up to 20 s, until banner ad 201 has a view report and a click report and the
 * activity shows the banner-clicked status. Afterwards it checks the splash and banner views, the
 * WebAdActivity intent with the ad's page URL, and that each report was counted once and names the
 * host app.
 */
package zsjh.advertising.system.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.util.concurrent.TimeUnit;

import com.pelverix.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zsjh.advertising.system.R;
import zsjh.advertising.system.activity.WebAdActivity;

/** The ad library's example against the stand-in ad server: splash, then the banner shows and its click opens the ad page. */
@RunWith(RobolectricTestRunner.class)
public class AdExampleActivityTest {
    @Rule
    public final StandIn.Session standIn = new StandIn.Session(null);

    @Test
    public void bannerFromServerShowsAndItsClickOpensTheAdPage() throws Exception {
        AdExampleActivity activity = Robolectric.buildActivity(AdExampleActivity.class).setup().get();

        // Splash (ad 101, 1.5 s real time), then the banner (ad 201) loads, shows and is clicked; reports are async.
        long end = System.currentTimeMillis() + 20000;
        // All three must hold: a view report for 201, a click report for 201, and the clicked
        // status.
        while (System.currentTimeMillis() < end && (standIn.server.store().adViewCount(201) == 0
                || standIn.server.store().adClickCount(201) == 0
                || !AdExampleActivity.STATUS_BANNER_CLICKED.contentEquals(activity.getStatus()))) {
            // Advances the paused main-looper clock and then sleeps the same 100 ms, so timed UI
            // work and network threads both move.
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }

        // The loop can also end on the deadline, so these asserts are what actually fail on a
        // timeout.
        assertEquals(AdExampleActivity.STATUS_BANNER_CLICKED, activity.getStatus().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.adlib_example_splash).getVisibility());
        assertNotNull("banner image drawn", activity.findViewById(R.id.adlib_example_banner).getBackground());

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(WebAdActivity.class.getName(), next.getComponent().getClassName());
        // The ad page URL is built from the server's base URL and the ad id 201.
        assertEquals(standIn.server.baseUrl() + "/webapp/page/ad-201.html", next.getStringExtra("AdURL"));

        // Exactly one of each report: the splash view, the banner view and the banner click, with
        // no duplicates.
        assertEquals(1, standIn.server.store().adViewCount(101));
        assertEquals(1, standIn.server.store().adViewCount(201));
        assertEquals(1, standIn.server.store().adClickCount(201));
        // The first report the store received names the host app's package as "masterapp".
        assertEquals("com.pelverix", standIn.server.store().adReports().get(0).get("masterapp"));
    }
}
