/*
 * Credits the temp user 10 gold and records a 6-gold spend labelled "第3章 测试" directly in the
 * server's store. It then opens the purchase record screen and polls its view tree until that
 * label appears, using the text search helper from ReadTimeExChangeActivityTest.
 */
package com.pelverix.activity;

import static org.junit.Assert.assertNotNull;

import android.view.View;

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
public class BuyRecordListActivityTest {
    @Rule
    public final StandIn.Session standIn = new StandIn.Session(null);

    @Test
    public void listsThePurchasesOfTheUser() throws Exception {
        User u = StandIn.login("");
        Store.User su = standIn.server.store().users.get(u.getUserID());
        standIn.server.creditGold(su.id, 10);
        // spend writes the purchase record the screen is expected to list; the null argument is
        // passed as is.
        standIn.server.store().spend(su, 6, null, "第3章 测试");
        final View root = Robolectric.buildActivity(BuyRecordListActivity.class,
                BuyRecordListActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get()
                .getWindow().getDecorView();
        // Loading is asynchronous, so the test polls until the label appears anywhere under the
        // decor view.
        StandIn.idleUntil(() -> ReadTimeExChangeActivityTest.findText(root, "第3章 测试") != null, 60, 100, 500);
        assertNotNull(ReadTimeExChangeActivityTest.findText(root, "第3章 测试"));
    }
}
