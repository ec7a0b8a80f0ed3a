/*
 * Wraps the failure of a binder call when the browser service process is gone, and keeps the
 * original exception as its cause.
 */
package com.norsavex.core.sdk;

/**
 * Thrown by an API call whose binder call failed because the browser service process is gone.
 * Unchecked, so every SDK call may throw it without a throws clause.
 */
public class BrowserProcessGoneException extends RuntimeException {
    public BrowserProcessGoneException(String message, Throwable cause) {
        super(message, cause);
    }
}
