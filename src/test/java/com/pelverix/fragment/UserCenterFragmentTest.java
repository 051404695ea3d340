/*
 * Tests the side menu that the shelf's user icon opens in MainActivity. It covers a logged-in
 * user's nick and gold, the VIP days left, the screens its header views and list rows start, and
 * that choosing a VIP package only creates an unpaid order. Users, gold and VIP time are set on
 * the session's server before the activity starts. open() taps a header view or a list row, waits
 * for a recorded activity start and returns its class name, consuming the intent. row() finds a
 * menu row by title.
 */
package com.pelverix.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.StandIn;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.MyVouchersActivity;
import com.pelverix.activity.OpenVipActivity;
import com.pelverix.activity.R1Activity;
import com.pelverix.activity.SettingActivity;
import com.pelverix.activity.VIPZoneActivity;
import com.pelverix.holder.ItemHolder;
import com.pelverix.model.UserCenterItem;
import com.pelverix.service.SettingService;
import com.pelverix.util.UserUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserCenterFragmentTest {
    @Rule
    public final StandIn.Session standIn = new StandIn.Session(null);

    @Test
    public void sideMenuShowsTheLoggedInUsersNickAndGoldWhoseTapOpensRecharge() throws Exception {
        StandIn.login("u1002");
        // Gold is credited before the activity starts, and the expected text is read back from the
        // store, so it holds whatever balance results from the credit.
        standIn.server.creditGold("u1002", 37);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.tap(activity.findViewById(R.id.fg_book_shelf_user_icon_new));
        String gold = String.valueOf(standIn.server.store().user("u1002").gold);
        TextView goldView = (TextView) activity.findViewById(R.id.item_user_center_gold_num_tv);
        // The wait is on the view's text itself, so it ends once the view shows the store's value.
        StandIn.idleUntil(() -> gold.equals(goldView.getText().toString()));
        assertEquals("书友乙", ((TextView) activity.findViewById(R.id.fg_usre_center_user_name)).getText().toString());
        assertEquals(R1Activity.class.getName(), open(activity, goldView));
    }

    @Test
    public void sideMenuShowsTheVipDaysLeft() throws Exception {
        StandIn.login("u1002");
        // The VIP end is an absolute time thirty days ahead (30 × 86,400,000 ms); by the time the
        // menu shows, slightly less than that remains, yet the expected text is 30.
        standIn.server.setVip("u1002", System.currentTimeMillis() + 30 * 86400_000L);
        Robolectric.setupService(SettingService.class); // the start's sync (SupperApplication starts the service)
        // The wait ensures the service's sync has stored a positive free time in UserUtil before
        // the activity starts.
        StandIn.idleUntil(() -> UserUtil.getVipInfo().getVipFreeTime() > 0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.tap(activity.findViewById(R.id.fg_book_shelf_user_icon_new));
        final TextView days = (TextView) activity.findViewById(R.id.item_user_center_vip_tv);
        StandIn.idleUntil(() -> "30".equals(days.getText().toString()), 50, 100, 0);
        assertEquals("30", days.getText().toString());
    }

    @Test
    public void sideMenuOpensItsScreens() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView menu = (ListView) activity.findViewById(R.id.fg_user_center_list_view);
        // row() returns -1 until the adapter holds that row, so this wait also keeps the later row
        // lookups valid.
        StandIn.idleUntil(() -> UserUtil.getUser() != null && row(menu, "设置") >= 0); // the start's temp user, the menu
        StandIn.tap(activity.findViewById(R.id.fg_book_shelf_user_icon_new));
        // Each open() takes the started intent with getNextStartedActivity, so each assertion sees
        // only the start caused by its own tap.
        assertEquals(R1Activity.class.getName(), open(activity, activity.findViewById(R.id.fg_usre_center_head_view_recharge)));
        assertEquals(MyVouchersActivity.class.getName(), open(activity, activity.findViewById(R.id.fg_usre_center_head_view_account_coupon_layout)));
        assertEquals(OpenVipActivity.class.getName(), open(activity, activity.findViewById(R.id.fg_usre_center_head_view_account_vip_layout)));
        // row() returns an Integer position, so open() takes the list-row branch.
        assertEquals(VIPZoneActivity.class.getName(), open(activity, row(menu, "我的VIP")));
        assertEquals(SettingActivity.class.getName(), open(activity, row(menu, "设置")));
    }

    @Test
    public void aVipPackageMakesAnUnpaidOrderAndNoVip() throws Exception {
        StandIn.login("u1002");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.tap(activity.findViewById(R.id.fg_book_shelf_user_icon_new));
        StandIn.tap(activity.findViewById(R.id.fg_usre_center_head_view_account_vip_layout));
        // The intent recorded by the tap is built into a real OpenVipActivity.
        OpenVipActivity vip = Robolectric.buildActivity(OpenVipActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView packages = (ListView) vip.findViewById(R.id.act_open_vip_packages_lv);
        StandIn.idle(1, 0);
        // getChildAt counts laid-out rows, so after the idle, child 0 is the first package on
        // screen.
        StandIn.tap(packages.getChildAt(0)); // the first package
        TextView order = (TextView) vip.findViewById(R.id.act_open_vip_order_tv);
        StandIn.idleUntil(() -> order.getText().length() > 0);
        assertEquals("已创建订单：1个月VIP 15元，待支付", order.getText().toString());
        assertEquals("当前未开通VIP", ((TextView) vip.findViewById(R.id.act_open_vip_state_tv)).getText().toString());
        // vipUntil stays 0 in the store, so creating the order grants no VIP time.
        assertEquals(0, standIn.server.store().user("u1002").vipUntil);
    }

    /** Taps a header view, or the menu row at this position, of the open side menu and names the screen it started. */
    private static String open(MainActivity activity, Object target) throws Exception {
        // A View is tapped directly; any other target is cast to Integer and unboxed as a row
        // position, so other types throw ClassCastException and null throws NullPointerException.
        if (target instanceof View) {
            StandIn.tap((View) target);
        } else {
            ListView menu = (ListView) activity.findViewById(R.id.fg_user_center_list_view);
            menu.setSelection((Integer) target); // scrolled to the row, as a finger does
            StandIn.idle(1, 0);
            StandIn.tapRow(menu, (Integer) target);
        }
        StandIn.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null); // a list clicks after the row's pressed state
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static int row(ListView menu, String title) {
        // Starts after the header views because adapter positions include them; each item is an
        // ItemHolder wrapping a UserCenterItem, and the returned position counts the headers.
        for (int i = menu.getHeaderViewsCount(); i < menu.getAdapter().getCount(); i++) {
            Object item = menu.getAdapter().getItem(i);
            if (title.equals(((UserCenterItem) ((ItemHolder) item).getData()).getTitle())) {
                return i;
            }
        }
        return -1;
    }
}
