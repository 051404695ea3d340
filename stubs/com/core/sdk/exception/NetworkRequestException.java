// Replaces the in-house com.core.sdk framework: a failed network request.
package com.core.sdk.exception;

public class NetworkRequestException extends Exception {

    private int code;

    public NetworkRequestException() {
        super();
    }

    public NetworkRequestException(String msg) {
        super(msg);
    }

    public NetworkRequestException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public NetworkRequestException(Throwable cause) {
        super(cause);
    }

    public NetworkRequestException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
