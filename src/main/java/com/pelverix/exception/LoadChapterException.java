package com.pelverix.exception;

/**
 * A chapter could not be loaded; the code says why.
 */
public class LoadChapterException extends Exception {
    private ErrorCode errorCode;

    public LoadChapterException(ErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
