/*
 * Robolectric test that tapping confirm in WidgetAlertActivity starts an ACTION_VIEW intent for
 * the link carried in the alert text and finishes the alert.
 */
package zsjh.wj.novel.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelverix.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zsjh.wj.novel.R;

@RunWith(RobolectricTestRunner.class)
public class WidgetAlertActivityTest {

    @Test
    public void confirmOpensTheAlertsLink() {
        String link = "http://127.0.0.1/notice/rate.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WidgetAlertActivity.class)
                .putExtra("AlertText", "喜欢就给个好评吧|残忍拒绝|去评价|" + link);
        WidgetAlertActivity alert = Robolectric.buildActivity(WidgetAlertActivity.class, intent).setup().get();

        StandIn.tap(alert.findViewById(R.id.confirm_ll));

        Intent next = shadowOf(alert).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(link, next.getDataString());
        assertTrue(alert.isFinishing());
    }
}
