// Replaces the in-house com.core.sdk framework: a failed network request.
package com.core.sdk.exception;

public class NetworkRequestException extends Exception {
}
