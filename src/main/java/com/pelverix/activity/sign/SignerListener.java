package com.pelverix.activity.sign;

import com.pelverix.model.Coupon;
import com.pelverix.model.PunchPrize;
import com.pelverix.model.PunchWeek;

/**
 * What a sign-in screen hears from its Signer (on the main thread).
 */
public interface SignerListener {

    void onClickEvent(ClickEvent clickEvent);

    void onPrize(PunchPrize punchPrize);

    /** The week's sign-in state arrived (again, when isRepair / refresh is true). */
    void onPunchWeek(PunchWeek punchWeek, boolean isRepair);

    void onError(ESource eSource, Exception ex);

    /** Vouchers gained by signing in or repairing. */
    void onCoupon(Coupon coupon);
}
