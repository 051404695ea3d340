/*
 * Collects and submits a new password for a phone number already verified on an earlier screen.
 * onScreenCreated reads the operation and phone from the intent and turns the list screen into a
 * two-field form. onClick validates the input and runs the Register or SetPassword call off the UI
 * thread. On success, Register hands the sign-in to the waiting quick-login screen through a login
 * event. Set signs in here with LoginTask before answering RESULT_OK.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.View;

import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;
import com.pelverix.model.User;
import com.pelverix.task.BindTelVerificationCodeToBindTask;
import com.pelverix.task.LoginTask;
import com.pelverix.task.VerifyCodeTask;
import com.core.sdk.core.BaseApplication;
import com.core.sdk.utils.ToastUtil;

import java.util.Collections;
import java.util.List;

/**
 * Writes the password of a verified phone number: Register makes the account of a new phone user, Set
 * replaces a forgotten password. Then the user is logged in with it and the screen answers RESULT_OK.
 */
public class NewPwdWritActivity extends SimpleListActivity implements View.OnClickListener {

    public static final String EXTRA_OPERATE = "operate_type";
    public static final String EXTRA_TEL = "tel";

    /**
     * Set by onScreenCreated before the button can be tapped; both are read again inside the
     * background task and the login.
     */
    private BindTelVerificationCodeToBindTask.Operate_Type operate;
    private String tel;

    public static Intent createIntent(Context context, BindTelVerificationCodeToBindTask.Operate_Type type, String tel) {
        Intent intent = new Intent(context, NewPwdWritActivity.class);
        intent.putExtra(EXTRA_OPERATE, type);
        intent.putExtra(EXTRA_TEL, tel);
        return intent;
    }

    @Override
    protected String getScreenTitle() {
        return "设置密码";
    }

    @Override
    protected boolean isLoadOnCreate() {
        // There is no server load: the form is the whole screen, and loadRows returns nothing.
        return false;
    }

    @Override
    protected List<Row> loadRows() {
        return Collections.emptyList();
    }

    @Override
    protected void onScreenCreated() {
        operate = (BindTelVerificationCodeToBindTask.Operate_Type) getIntent().getSerializableExtra(EXTRA_OPERATE);
        if (operate == null) {
            // An intent without the operation is treated as a forgotten-password reset.
            operate = BindTelVerificationCodeToBindTask.Operate_Type.Set;
        }
        tel = getIntent().getStringExtra(EXTRA_TEL);
        showHeader("手机号 " + (tel == null ? "" : tel) + (operate == BindTelVerificationCodeToBindTask.Operate_Type.Register
                ? "\n请设置登录密码（至少6位）" : "\n请输入新密码（至少6位）"));
        input.setVisibility(View.VISIBLE);
        input.setHint("密码");
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        input2.setVisibility(View.VISIBLE);
        input2.setHint("再次输入密码");
        input2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        button.setVisibility(View.VISIBLE);
        button.setText("完成");
        button.setOnClickListener(this);
        // Hidden so the empty-list message does not show under the form.
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        final String pwd = input.getText().toString();
        // Checks run in this order and stop at the first failure: a length of at least 6
        // characters (so "12345" is refused), a matching confirmation, then a non-empty phone.
        if (pwd.length() < 6) {
            ToastUtil.show(this, "密码至少6位");
            return;
        }
        if (!pwd.equals(input2.getText().toString())) {
            ToastUtil.show(this, "两次输入的密码不一致");
            return;
        }
        if (tel == null || tel.length() == 0) {
            ToastUtil.show(this, "手机号为空");
            return;
        }
        // Disabled while the call runs so repeat taps cannot submit twice; onFinally re-enables it
        // whether the call succeeds or throws.
        button.setEnabled(false);
        new BaseTask<Object>(this) {
            @Override
            protected Object performTask() throws Exception {
                if (operate == BindTelVerificationCodeToBindTask.Operate_Type.Register) {
                    Api.call("Register", "account", tel, "pwd", pwd, "nickName", tel);
                } else {
                    // The reset needs the user ticket that VerifyCodeTask kept for this phone when
                    // the code was checked; without one, the task fails with a prompt to verify
                    // first.
                    String tick = VerifyCodeTask.getUserTick(tel);
                    if (tick == null) {
                        throw new Exception("请先验证手机号");
                    }
                    Api.call("SetPassword", "tel", tel, "userTick", tick, "pwd", pwd);
                }
                return null;
            }

            @Override
            protected void onSuccess(Object o) throws Exception {
                if (operate == BindTelVerificationCodeToBindTask.Operate_Type.Register) {
                    // the quick-login screen waiting for this result signs the new account in (EVENT_TYPE_34),
                    // stores it and finishes its flow
                    MainActivity.sendLoginEvent(BaseApplication.getDefaultMessageSender(), LoginActivityNew.getSelfLocation(),
                            LoginActivityNew.getSelfLocation(), tel, pwd);
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    // For Set, the password is confirmed by signing in with it; the screen
                    // finishes only when that login succeeds.
                    login(pwd);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                button.setEnabled(true);
            }
        }.execute();
    }

    private void login(String pwd) {
        new LoginTask(this, tel, pwd) {
            @Override
            protected void onLoginSuccess(User user) throws Exception {
                ToastUtil.show(NewPwdWritActivity.this, "密码已设置");
                setResult(Activity.RESULT_OK);
                finish();
            }
        }.execute();
    }
}
