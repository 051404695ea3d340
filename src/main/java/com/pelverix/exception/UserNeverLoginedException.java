package com.pelverix.exception;

/**
 * The user never logged in (no user, or only a temporary one).
 */
public class UserNeverLoginedException extends Exception {
    public UserNeverLoginedException(String message) {
        super(message);
    }
}
