package com.pelverix.exception;

/**
 * The phone number is already bound to another user (server status "3").
 */
public class UserTelRepeatException extends Exception {
    public UserTelRepeatException(String message) {
        super(message);
    }
}
