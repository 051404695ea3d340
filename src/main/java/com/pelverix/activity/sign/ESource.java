package com.pelverix.activity.sign;

/**
 * Which request of Signer failed.
 */
public enum ESource {
    ERROR_FOR_SIGN_INFO,
    ERROR_FOR_SIGNING,
    ERROR_FOR_PRIZE
}
