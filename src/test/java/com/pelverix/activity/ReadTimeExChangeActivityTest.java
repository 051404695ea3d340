package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.StandIn;
import com.pelverix.model.ReadLog;
import com.pelverix.model.ReadTimeItem;
import com.pelverix.util.UserUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class ReadTimeExChangeActivityTest {
    @Rule
    public final StandIn.Session standIn = new StandIn.Session(""); // the device's temp user

    /**
     * Checks v itself before its children, so a matching parent wins. Returns null when nothing in
     * the tree matches, which includes a view that is neither a TextView nor a ViewGroup.
     */
    public static TextView findText(View v, String prefix) {
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(prefix)) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = findText(((ViewGroup) v).getChildAt(i), prefix);
            if (t != null) return t;
        }
        return null;
    }

    @Test
    public void loggedReadingTimeIsExchangedForAVoucherThatShowsInMyVouchers() throws Exception {
        // Uploads are counted against the session's temp user, so its server record is the one
        // watched.
        final Store.User su = standIn.server.store().users.get(UserUtil.getUser().getUserID());
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        // 31 entries of 120 seconds log 3720 seconds, which is 62 minutes.
        for (int i = 0; i < 31; i++) { // the reader logs at most 120 seconds at a time
            ReadLog.saveReadLog2(new ReadTimeItem("1", 120, now));
        }
        ReadLog.sendReadLog2();
        // Waits until the server has recorded the upload before the exchange screen asks for the
        // balance.
        StandIn.idleUntil(() -> su.readSeconds.size() > 0, 60, 100, 500);
        final Button exchange = (Button) Robolectric.buildActivity(ReadTimeExChangeActivity.class,
                ReadTimeExChangeActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get()
                .findViewById(R.id.act_read_time_ex_button);
        StandIn.idleUntil(() -> exchange.isEnabled(), 60, 100, 500);
        StandIn.tap(exchange);
        // The button becomes disabled once the remaining time no longer covers another exchange.
        StandIn.idleUntil(() -> !exchange.isEnabled(), 60, 100, 500);
        // The label gives the minutes still needed after one exchange made from the 62 logged
        // minutes.
        assertEquals("时长不足，还需阅读 58 分钟", exchange.getText().toString());
        final View vouchers = Robolectric.buildActivity(MyVouchersActivity.class,
                MyVouchersActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get()
                .getWindow().getDecorView();
        StandIn.idleUntil(() -> findText(vouchers, "阅读兑换") != null, 60, 100, 500);
        assertNotNull(findText(vouchers, "阅读兑换"));
        // After this single exchange, the balance text is expected to read 10.
        assertNotNull(findText(vouchers, "可用代金券: 10"));
    }
}
