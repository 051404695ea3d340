package com.pelverix.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.pelverix.R;
import com.pelverix.api.Api;
import com.pelverix.model.User;
import com.pelverix.task.ShelfStore;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import standin.DataSet;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RecommendBookListActivityTest {

    @Test
    public void downloadAllPutsTheListedBooksOnTheShelfWithTheirText() throws Exception {
        StandInServer server = new StandInServer(0).start();
        System.setProperty("novel.server", server.baseUrl());
        try {
            UserUtil.saveUser(Api.call(User.class, "Login", "account", "", "pwd", "", "deviceId", "test-device"));
            final String[] ids = {DataSet.bookId(1), DataSet.bookId(5)};
            final RecommendBookListActivity a = Robolectric.buildActivity(RecommendBookListActivity.class,
                    RecommendBookListActivity.createIntentWithIds(RuntimeEnvironment.getApplication(),
                            ids[0] + ":::" + ids[1], "推荐")).setup().get();
            final View download = a.findViewById(R.id.act_pf_list_btn_download_all);
            BookSearchActivityTest.idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return download.getVisibility() == View.VISIBLE;
                }
            });
            download.performClick();
            BookSearchActivityTest.idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return new File(PathUtil.bookFilePath(ids[0])).length() > 0 && new File(PathUtil.bookFilePath(ids[1])).length() > 0;
                }
            });
            assertTrue(a.isFinishing());
            for (String id : ids) {
                assertNotNull(ShelfStore.getBook(id));
                assertTrue(new File(PathUtil.bookFilePath(id)).length() > 0);
            }
        } finally {
            server.stop();
        }
    }
}
