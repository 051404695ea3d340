package com.pelverix.activity.sign;

/**
 * What the user tapped in the sign-in views; Signer passes it to its listener (the sign-in screen), which
 * starts the work or the screen for it.
 */
public enum ClickEvent {
    /** open the repair / prize / share panel */
    EVENT_OPEN_REPAIR,
    /** sign in today */
    EVENT_SIGNING,
    /** sign the missed days of this week again */
    EVENT_REPAIR,
    /** draw the weekly prize */
    EVENT_DRAWER,
    /** show the vouchers */
    EVENT_COUPON,
    /** share the prize page */
    EVENT_SHARE,
    /** recharge gold (repair costs gold) */
    EVENT_RECHARGE,
    /** log in first */
    EVENT_JUMP_LOGIN,
    /** open VIP (a VIP makes up one day a week for free) */
    EVENT_OPEN_VIP,
    /** load the sign-in state again after an error */
    EVENT_RELOAD_INFO
}
