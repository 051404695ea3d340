// Replaces the in-house com.core.sdk framework: number rounding.
package com.core.sdk.utils;

import java.math.BigDecimal;

public class NumberUtil {

    /** Rounds half up to the given number of decimals. */
    public static float formatNumber(double value, int scale) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return (float) value;
        }
        return new BigDecimal(value).setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /** Rounds half up to two decimals. */
    public static Float formatNumber(double value) {
        return formatNumber(value, 2);
    }
}
