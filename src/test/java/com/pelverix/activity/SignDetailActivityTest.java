package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelverix.StandIn;
import com.pelverix.activity.sign.Signer;
import com.pelverix.model.User;
import com.pelverix.util.ConfigCache;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Map;

import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class SignDetailActivityTest {
    @Rule
    public final StandIn.Session standIn = new StandIn.Session(null);

    /**
     * Uses the same search order as findText: the view itself first, then its children in order.
     * Returns null when no button matches.
     */
    static Button findButton(View v, String prefix) {
        if (v instanceof Button && ((Button) v).getText().toString().startsWith(prefix)) {
            return (Button) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = findButton(((ViewGroup) v).getChildAt(i), prefix);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    @Test
    public void signInMarksTodayOnceADay() throws Exception {
        User u = StandIn.login("");
        final Store.User su = standIn.server.store().users.get(u.getUserID());
        final SignDetailActivity a = Robolectric.buildActivity(SignDetailActivity.class,
                SignDetailActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        final View root = a.getWindow().getDecorView();
        // The button must be present and enabled, so the page state has loaded before the tap.
        StandIn.idleUntil(() -> findButton(root, "签到") != null && findButton(root, "签到").isEnabled(), 60, 100, 500);
        StandIn.tap(findButton(root, "签到"));
        // The 签到 button disappears once today is signed.
        StandIn.idleUntil(() -> findButton(root, "签到") == null, 60, 100, 500);
        assertTrue(su.signDays.contains(Store.day(System.currentTimeMillis())));
        // One sign-in grants a coupon of 10.
        assertEquals(10, su.coupon);
        // a second sign-in the same day is refused by the server: nothing more is given
        Field fs = SignDetailActivity.class.getDeclaredField("signer");
        // The signer field is private, so reflection reaches it to call signToday again now that
        // the button is gone.
        fs.setAccessible(true);
        ((Signer) fs.get(a)).signToday();
        // Waits for the activity's tasks, so the server's answer has arrived before the counts are
        // read.
        StandIn.idleUntilTasksDone(a);
        // The count is still one day and the coupon still 10, since the repeat was refused.
        assertEquals(1, su.signDays.size());
        assertEquals(10, su.coupon);
    }

    @Test
    @Config(instrumentedPackages = "standin") // the stand-in's clock follows the test clock
    public void makeUpSignInChargesTheConfiguredGold() throws Exception {
        long wednesday = 1717560000000L; // 2024-06-05 12:00 GMT+8: Monday and Tuesday are missed
        SystemClock.setCurrentTimeMillis(wednesday);
        User u = StandIn.login("");
        ((Map<String, Object>) standIn.server.store().config.get("punchConfig")).put("repairGold", 30);
        // Reloads the server config into the app after repairGold was set to 30, so the page
        // prices each make-up day from it.
        ConfigCache.refresh(RuntimeEnvironment.getApplication()); // as the app's start-up sync does
        final Store.User su = standIn.server.store().users.get(u.getUserID());
        // Marks only today as signed on the server, which leaves the earlier days of the week to
        // make up.
        su.signDays.add(Store.day(wednesday));
        // 500 gold covers 2 × 30 = 60, and 500 − 60 = 440 is checked afterwards.
        standIn.server.creditGold(su.id, 500);
        final View root = Robolectric.buildActivity(SignDetailActivity.class,
                SignDetailActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get()
                .getWindow().getDecorView();
        StandIn.idleUntil(() -> findButton(root, "补签") != null, 60, 100, 500);
        assertEquals("补签 2 天（60 金币）", findButton(root, "补签").getText().toString());
        StandIn.tap(findButton(root, "补签"));
        StandIn.idleUntil(() -> findButton(root, "补签") == null, 60, 100, 500);
        assertEquals(440, su.gold);
        // One signed day plus two made-up days gives 3.
        assertEquals(3, su.signDays.size());
    }

    @Test
    @Config(instrumentedPackages = "standin") // the stand-in's clock follows the test clock
    public void aSundayWithTheWeekSignedInDrawsThePrize() throws Exception {
        long sunday = 1717300800000L; // 2024-06-02 12:00 GMT+8
        SystemClock.setCurrentTimeMillis(sunday);
        final Store.User su = standIn.server.store().users.get(StandIn.login("").getUserID());
        // i runs from 0 to 6, stepping back one day each time, which marks the seven days ending
        // today.
        for (int i = 0; i < 7; i++) {
            su.signDays.add(Store.day(sunday - i * 86400_000L));
        }
        SignDetailActivity a = Robolectric.buildActivity(SignDetailActivity.class,
                SignDetailActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        final View root = a.getWindow().getDecorView();
        StandIn.idleUntil(() -> findButton(root, "抽奖") != null, 60, 100, 500);
        StandIn.tap(findButton(root, "抽奖"));
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, null); // the prize page closes
        // The prize is recorded on the server asynchronously, so the test waits before reading the
        // coupon.
        StandIn.idleUntil(() -> !su.prizesTaken.isEmpty(), 60, 100, 500);
        assertEquals(50, su.coupon);
    }
}
