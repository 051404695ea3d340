// Stands in for iFlytek's ErrorCode: result codes of the speech engine.
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    public static final int ERROR_INVALID_PARAM = 20012;
}
