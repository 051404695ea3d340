package com.pelverix.exception;

/**
 * No network is available.
 */
public class NetworkInvalableException extends Exception {
    public NetworkInvalableException(String message) {
        super(message);
    }
}
