package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.StandIn;
import com.pelverix.model.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class MyVouchersActivityTest {
    @Rule
    public final StandIn.Session standIn = new StandIn.Session(null);

    @Test
    public void aVoucherRowOpensItsDetails() throws Exception {
        User u = StandIn.login("");
        // The server-side record is looked up by the app user's ID, so the coupon lands on the
        // same account the screen queries.
        Store.User su = standIn.server.store().users.get(u.getUserID());
        // Grants 20 under the source 签到. The details row must later show +20 beside that same
        // source.
        standIn.server.store().addCoupon(su, 20, "签到");
        MyVouchersActivity a = Robolectric.buildActivity(MyVouchersActivity.class,
                MyVouchersActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.act_vouchers_list);
        StandIn.idleUntil(() -> list.getAdapter().getCount() > 2, 60, 100, 500); // header, one voucher, footer
        StandIn.tapRow(list, 1);
        StandIn.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null); // a list clicks after the row's pressed state
        Intent detail = shadowOf(a).getNextStartedActivity();
        final View root = Robolectric.buildActivity(MyVouchersDetailActivity.class, detail).setup().get()
                .getWindow().getDecorView();
        StandIn.idleUntil(() -> ReadTimeExChangeActivityTest.findText(root, "+20") != null, 60, 100, 500);
        // The parent of the +20 text is taken as its row, so the source view is looked up within
        // that row rather than anywhere on the page.
        View row = (View) ReadTimeExChangeActivityTest.findText(root, "+20").getParent();
        assertEquals("签到", ((TextView) row.findViewById(R.id.item_vouchers_detail_adapter_source)).getText().toString());
    }
}
