package com.pelverix.exception;

/**
 * The user's gold and coupons do not cover the price (server status "2").
 */
public class GoldCoinTooLittleException extends Exception {
    public GoldCoinTooLittleException(String message) {
        super(message);
    }
}
