package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

/**
 * Resets a forgotten password: the login screen in its forget-password mode (verify the phone, then
 * NewPwdWritActivity sets the new password).
 */
public class ForgetPasswordActivity extends LoginActivityNew {

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, ForgetPasswordActivity.class);
        intent.putExtra("login_type", LOGIN_TYPE_FORGET_PASSWORD);
        return intent;
    }
}
