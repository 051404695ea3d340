/*
 * Runs the sign-in flows of LoginActivityNew and its related screens against the server's store.
 * Each test first starts MainActivity with nobody signed in and waits until a user exists. verify
 * is the shared SMS path. It uses openForm to build whatever LoginActivityNew subclass the intent
 * names, tick the terms box and fill in the phone. It then requests a code, types the code that
 * the store recorded under "86:" plus the phone, and submits. Password flows switch the form's
 * mode first, and setPassword completes the NewPwdWritActivity step. Outcomes are read back from
 * UserUtil, AccountManager and the store.
 */
package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.core.sdk.core.BaseApplication;
import com.pelverix.R;
import com.pelverix.StandIn;
import com.pelverix.util.UserUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityNewTest {

    @Rule
    public final StandIn.Session standIn = new StandIn.Session(null);
    private MainActivity main;

    @Before
    public void startMain() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity's start signs in a temporary user, which several tests read as their
        // starting id.
        idleUntil(() -> UserUtil.getUser() != null);
    }

    @Test
    public void quickLoginByPhoneAndCodeSignsInTheUserAndANewPhoneSetsAPasswordFirst() throws Exception {
        // This phone belongs to an existing user, u1001, so the code login signs straight in.
        LoginActivityNew login = verify(LoginActivityNew.getLaunchIntent(main), "13800000001");
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals("u1001", UserUtil.getUser().getUserID());
        // A known phone continues to PreferenceChoiceActivity after signing in.
        assertEquals(PreferenceChoiceActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // After a code login the saved account is named by the phone. After a password login, as
        // checked further down, it is named by the account id.
        assertEquals("13800000001", AccountManager.get(main).getAccountsByType(LoginActivityNew.getAccountType())[0].name);
        TextView userName = (TextView) main.findViewById(R.id.fg_usre_center_user_name);
        idleUntil(() -> "书友甲".equals(userName.getText().toString()));

        // A phone the store does not know goes to NewPwdWritActivity first. The user only carries
        // the new number once a password has been set there.
        LoginActivityNew newPhone = verify(LoginActivityNew.getLaunchIntent(main), "13900000055");
        idleUntil(() -> shadowOf(newPhone).peekNextStartedActivity() != null);
        Intent next = shadowOf(newPhone).getNextStartedActivity();
        assertEquals(NewPwdWritActivity.class.getName(), next.getComponent().getClassName());
        setPassword(next, "654321");
        idleUntil(() -> "13900000055".equals(UserUtil.getUser().getTel()));
        // The store keeps the password exactly as it was entered.
        assertEquals("654321", standIn.server.store().findByTel("13900000055").pwd);
    }

    @Test
    public void forgotPasswordSetsANewOneThroughNewPwdWrit() throws Exception {
        LoginActivityNew login = openForm(LoginActivityNew.getLaunchIntent(main), "");
        StandIn.tap(login.findViewById(R.id.act_login_switch_mode)); // 账号密码登录, whose form has 忘记密码
        StandIn.tap(login.findViewById(R.id.act_login_after_forget_pwd));
        // The forgot-password screen is itself a LoginActivityNew, which openForm requires through
        // asSubclass, so verify drives it like the login form.
        LoginActivityNew forget = verify(shadowOf(login).getNextStartedActivity(), "13800000002");
        idleUntil(() -> shadowOf(forget).peekNextStartedActivity() != null);
        setPassword(shadowOf(forget).getNextStartedActivity(), "abcdef");
        // Phone 13800000002 belongs to u1002, so a successful reset signs in that user.
        idleUntil(() -> "u1002".equals(UserUtil.getUser().getUserID()));
        assertEquals("abcdef", standIn.server.store().users.get("u1002").pwd);
    }

    @Test
    public void changingThePhoneMovesTheUserToTheNewNumber() throws Exception {
        // Signs u1002 in directly through Api.call with the Login method and password 123456,
        // skipping the login screen.
        UserUtil.saveUser(com.pelverix.api.Api.call(com.pelverix.model.User.class, "Login", "account", "u1002", "pwd", "123456"));
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        android.widget.ListView rows = (android.widget.ListView) account.findViewById(R.id.act_simple_list_view);
        idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
        // Row 1, the list's second row, is the entry that leads to the phone change.
        StandIn.tapRow(rows, 1);
        idleUntil(() -> shadowOf(account).peekNextStartedActivity() != null); // a list clicks after the row's pressed state
        // The change screen is a LoginActivityNew verified against the new number, and it finishes
        // once the change is done.
        LoginActivityNew change = verify(shadowOf(account).getNextStartedActivity(), "13900000088");
        idleUntil(change::isFinishing);
        // The change must land both on the server's record and on the locally saved user.
        assertEquals("13900000088", standIn.server.store().users.get("u1002").tel);
        assertEquals("13900000088", UserUtil.getUser().getTel());
    }

    /**
     * Fills both password fields with the same value and submits. It returns without waiting, so
     * callers wait for the outcome they expect.
     */
    private void setPassword(Intent newPwdWrit, String pwd) {
        NewPwdWritActivity set = Robolectric.buildActivity(NewPwdWritActivity.class, newPwdWrit).setup().get();
        ((EditText) set.findViewById(R.id.act_simple_list_input)).setText(pwd);
        ((EditText) set.findViewById(R.id.act_simple_list_input2)).setText(pwd);
        StandIn.tap(set.findViewById(R.id.act_simple_list_button));
    }

    @Test
    public void aWrongCodeIsRefusedWithItsMessage() throws Exception {
        // The temporary user's id, which a refused code must leave in place.
        String tempId = UserUtil.getUser().getUserID();
        LoginActivityNew login = openForm(LoginActivityNew.getLaunchIntent(main), "13800000001");
        ((EditText) login.findViewById(R.id.act_login_edit_verify)).setText("00000");
        StandIn.tap(login.findViewById(R.id.act_login_action_btn));
        TextView tips = (TextView) login.findViewById(R.id.act_login_err_tips);
        // Waits until an error text appears, then checks its exact wording.
        idleUntil(() -> tips.getText().length() > 0);
        assertEquals("验证码输入有误，请重新提交", tips.getText().toString());
        assertEquals(tempId, UserUtil.getUser().getUserID());
        assertFalse(login.isFinishing());
    }

    @Test
    public void aRefusedLoginFromTheRegisterEventLeavesTheScreenOpenAndStoresNoAccount() throws Exception {
        LoginActivityNew login = openForm(LoginActivityNew.getLaunchIntent(main), "13800000001");
        // the event NewPwdWrit sends after registering, here with a password the stand-in refuses
        MainActivity.sendLoginEvent(BaseApplication.getDefaultMessageSender(), LoginActivityNew.getSelfLocation(),
                LoginActivityNew.getSelfLocation(), "13800000001", "wrong1");
        // The refusal must run to its end before the checks below, or they would pass even if a
        // later success finished the screen or saved an account.
        StandIn.idleUntilTasksDone(login);
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertEquals(0, AccountManager.get(main).getAccountsByType(LoginActivityNew.getAccountType()).length);
    }

    @Test
    public void passwordLoginSignsInAStandInUser() throws Exception {
        passwordLogin("u1002");
        assertEquals("u1002", UserUtil.getUser().getUserID());
        // A password login saves the account under the account id that was typed.
        assertEquals("u1002", AccountManager.get(main).getAccountsByType(LoginActivityNew.getAccountType())[0].name);
    }

    @Test
    public void theSavedAccountLogsInAgainAsTheUserWhoSignedInLast() throws Exception {
        // Two sign-ins in turn leave the saved account of the second one.
        passwordLogin("u1001");
        passwordLogin("u1002");
        // Clearing the local user makes the automatic login rebuild it from the saved account
        // alone.
        UserUtil.saveUser(null);
        MainActivity.sendAutoLogin(BaseApplication.getDefaultMessageSender(), main.getLocation());
        idleUntil(() -> UserUtil.getUser() != null);
        assertEquals("u1002", UserUtil.getUser().getUserID());
    }

    private void passwordLogin(String account) throws Exception {
        // Opens the form with an empty phone, since the password form takes an account instead.
        LoginActivityNew login = openForm(LoginActivityNew.getLaunchIntent(main), "");
        StandIn.tap(login.findViewById(R.id.act_login_switch_mode));
        ((EditText) login.findViewById(R.id.act_login_after_usr_edit)).setText(account);
        ((EditText) login.findViewById(R.id.act_login_after_pwd_edit)).setText("123456");
        StandIn.tap(login.findViewById(R.id.act_login_after_sx_submit));
        // Waits until both the user has switched and the form has started its next screen, so the
        // sign-in has fully completed.
        idleUntil(() -> account.equals(UserUtil.getUser().getUserID()) && shadowOf(login).peekNextStartedActivity() != null);
        StandIn.idleUntilTasksDone(main); // what the sign-in starts (the user centre's refresh) ends before the next step
    }

    @Test
    public void bindingAPhoneToTheTempUserShowsOnTheStandIn() throws Exception {
        String tempId = UserUtil.getUser().getUserID();
        // BindMobileActivity's intent must name a LoginActivityNew subclass, or openForm's
        // asSubclass throws ClassCastException.
        LoginActivityNew bind = verify(BindMobileActivity.createIntent(main), "13900000077");
        idleUntil(bind::isFinishing);
        // Binding keeps the temporary user's id, gives it the phone and clears its temp flag on
        // the server.
        assertEquals("13900000077", standIn.server.store().users.get(tempId).tel);
        assertFalse(standIn.server.store().users.get(tempId).temp);
    }

    private LoginActivityNew openForm(Intent intent, String tel) throws Exception {
        // Class.forName on the intent's component lets one helper build LoginActivityNew or any
        // subclass the intent names, with that intent.
        LoginActivityNew login = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(LoginActivityNew.class), intent).setup().get();
        ((CheckBox) login.findViewById(R.id.id_use_and_server_cb)).setChecked(true);
        ((EditText) login.findViewById(R.id.act_login_edit_tel)).setText(tel);
        return login;
    }

    /** Opens the form, gets a code for the phone, enters the code the stand-in issued and taps the action button. */
    private LoginActivityNew verify(Intent intent, String tel) throws Exception {
        LoginActivityNew login = openForm(intent, tel);
        StandIn.tap(login.findViewById(R.id.act_login_ob_verify_btn));
        // The store keys issued codes by "86:" plus the phone. Waiting for the key proves the code
        // request reached the server.
        idleUntil(() -> standIn.server.store().smsCodes.get("86:" + tel) != null);
        ((EditText) login.findViewById(R.id.act_login_edit_verify)).setText(standIn.server.store().smsCodes.get("86:" + tel));
        // The action button submits the phone and code, and what follows depends on the screen's
        // mode and the phone.
        StandIn.tap(login.findViewById(R.id.act_login_action_btn));
        return login;
    }

    private static void idleUntil(Callable<Boolean> done) throws Exception {
        // The wait's result is asserted, so a condition that never becomes true fails here instead
        // of surfacing later as a confusing assertion or null error.
        assertTrue(StandIn.idleUntil(done, 80, 100, 0));
    }
}
