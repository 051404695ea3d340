package com.pelverix.exception;

/**
 * Network access was attempted on the main thread.
 */
public class MyNetworkOnMainThreadException extends RuntimeException {
    public MyNetworkOnMainThreadException(String message) {
        super(message);
    }
}
