package com.pelverix.activity;

import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.pelverix.StandIn;
import com.pelverix.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class BuyRecordListActivityTest {

    @Test
    public void listsThePurchasesOfTheUser() throws Exception {
        StandInServer server = StandIn.start();
        try {
            User u = StandIn.login("");
            Store.User su = server.store().users.get(u.getUserID());
            server.creditGold(su.id, 10);
            server.store().spend(su, 6, null, "第3章 测试");
            final View root = Robolectric.buildActivity(BuyRecordListActivity.class,
                    BuyRecordListActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get()
                    .getWindow().getDecorView();
            StandIn.idleUntil(() -> ReadTimeExChangeActivityTest.findText(root, "第3章 测试") != null, 60, 100, 500);
            assertNotNull(ReadTimeExChangeActivityTest.findText(root, "第3章 测试"));
        } finally {
            server.stop();
        }
    }
}
