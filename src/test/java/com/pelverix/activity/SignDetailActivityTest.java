package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelverix.activity.sign.Signer;
import com.pelverix.api.Api;
import com.pelverix.model.User;
import com.pelverix.util.UserUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.concurrent.Callable;

import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class SignDetailActivityTest {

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
        StandInServer server = new StandInServer(0).start();
        System.setProperty("novel.server", server.baseUrl());
        try {
            User u = Api.call(User.class, "Login", "account", "", "pwd", "", "deviceId", "test-device");
            UserUtil.saveUser(u);
            final Store.User su = server.store().users.get(u.getUserID());
            final SignDetailActivity a = Robolectric.buildActivity(SignDetailActivity.class,
                    SignDetailActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
            final View root = a.getWindow().getDecorView();
            BookSearchActivityTest.idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    Button b = findButton(root, "签到");
                    return b != null && b.isEnabled();
                }
            });
            findButton(root, "签到").performClick();
            BookSearchActivityTest.idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return findButton(root, "签到") == null;
                }
            });
            assertTrue(su.signDays.contains(Store.day(System.currentTimeMillis())));
            assertEquals(10, su.coupon);
            // a second sign-in the same day is refused by the server: nothing more is given
            Field fs = SignDetailActivity.class.getDeclaredField("signer");
            fs.setAccessible(true);
            ((Signer) fs.get(a)).signToday();
            BookSearchActivityTest.idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return false;
                }
            });
            assertEquals(1, su.signDays.size());
            assertEquals(10, su.coupon);
        } finally {
            server.stop();
        }
    }

    @Test
    public void makeUpSignInChargesTheConfiguredGold() throws Exception {
        assumeTrue(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY); // no missed day yet
        StandInServer server = new StandInServer(0).start();
        System.setProperty("novel.server", server.baseUrl());
        try {
            User u = Api.call(User.class, "Login", "account", "", "pwd", "", "deviceId", "test-device");
            UserUtil.saveUser(u);
            UserUtil.PunchConfig config = new UserUtil.PunchConfig();
            config.setRepairGold(30);
            UserUtil.savePunchConfig(config);
            final Store.User su = server.store().users.get(u.getUserID());
            su.signDays.add(Store.day(System.currentTimeMillis()));
            server.creditGold(su.id, 500);
            int missed = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7; // Monday .. yesterday
            final View root = Robolectric.buildActivity(SignDetailActivity.class,
                    SignDetailActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get()
                    .getWindow().getDecorView();
            BookSearchActivityTest.idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return findButton(root, "补签") != null;
                }
            });
            assertEquals("补签 " + missed + " 天（" + 30 * missed + " 金币）", findButton(root, "补签").getText().toString());
            findButton(root, "补签").performClick();
            BookSearchActivityTest.idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return findButton(root, "补签") == null;
                }
            });
            assertEquals(500 - 30 * missed, su.gold);
            assertEquals(missed + 1, su.signDays.size());
        } finally {
            server.stop();
        }
    }
}
