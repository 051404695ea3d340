// Replaces the in-house com.core.sdk framework: HTTP method names for OKHttpUtil.
package com.core.sdk.utils;

public class HttpUtil {

    public enum Method {
        GET, DELETE, HEAD
    }
}
