package com.pelverix.exception;

/**
 * The user is a temporary one and must bind a phone first (server status "4").
 */
public class UserNotReallyValid extends Exception {
    public UserNotReallyValid(String message) {
        super(message);
    }
}
