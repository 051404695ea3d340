package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

/**
 * Binds a phone number to the current (temp) user: the login screen in its bind mode.
 */
public class BindMobileActivity extends LoginActivityNew {

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, BindMobileActivity.class);
        intent.putExtra("login_type", LOGIN_TYPE_BIND);
        return intent;
    }
}
