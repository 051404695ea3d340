package com.pelverix.exception;

/**
 * Error codes carried by LoadChapterException.
 */
public enum ErrorCode {
    /** The chapter could not be loaded this time (for example it was asked for on the main thread); reopening retries. */
    CODE_001,
    /** The chapter content is invalid. */
    CODE_002
}
