package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.api.Api;
import com.pelverix.model.User;
import com.pelverix.util.UserUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class MyVouchersActivityTest {

    @Test
    public void aVoucherRowOpensItsDetails() throws Exception {
        StandInServer server = new StandInServer(0).start();
        System.setProperty("novel.server", server.baseUrl());
        try {
            User u = Api.call(User.class, "Login", "account", "", "pwd", "", "deviceId", "test-device");
            UserUtil.saveUser(u);
            Store.User su = server.store().users.get(u.getUserID());
            server.store().addCoupon(su, 20, "签到");
            MyVouchersActivity a = Robolectric.buildActivity(MyVouchersActivity.class,
                    MyVouchersActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
            final ListView list = (ListView) a.findViewById(R.id.act_vouchers_list);
            BookSearchActivityTest.idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return list.getAdapter().getCount() > 2; // header, one voucher, footer
                }
            });
            list.performItemClick(null, 1, 1);
            Intent detail = shadowOf(a).getNextStartedActivity();
            final View root = Robolectric.buildActivity(MyVouchersDetailActivity.class, detail).setup().get()
                    .getWindow().getDecorView();
            BookSearchActivityTest.idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return ReadTimeExChangeActivityTest.findText(root, "+20") != null;
                }
            });
            View row = (View) ReadTimeExChangeActivityTest.findText(root, "+20").getParent();
            assertEquals("签到", ((TextView) row.findViewById(R.id.item_vouchers_detail_adapter_source)).getText().toString());
        } finally {
            server.stop();
        }
    }
}
