package com.pelverix.activity;

import static org.junit.Assert.assertNotNull;

import android.view.View;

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
public class BuyRecordListActivityTest {

    @Test
    public void listsThePurchasesOfTheUser() throws Exception {
        StandInServer server = new StandInServer(0).start();
        System.setProperty("novel.server", server.baseUrl());
        try {
            User u = Api.call(User.class, "Login", "account", "", "pwd", "", "deviceId", "test-device");
            UserUtil.saveUser(u);
            Store.User su = server.store().users.get(u.getUserID());
            server.creditGold(su.id, 10);
            server.store().spend(su, 6, null, "第3章 测试");
            final View root = Robolectric.buildActivity(BuyRecordListActivity.class,
                    BuyRecordListActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get()
                    .getWindow().getDecorView();
            BookSearchActivityTest.idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return ReadTimeExChangeActivityTest.findText(root, "第3章 测试") != null;
                }
            });
            assertNotNull(ReadTimeExChangeActivityTest.findText(root, "第3章 测试"));
        } finally {
            server.stop();
        }
    }
}
