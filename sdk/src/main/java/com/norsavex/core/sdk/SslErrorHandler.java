/*
 * Carries the client's decision on one SSL error back to the host.
 */
package com.norsavex.core.sdk;

/**
 * Answers an SSL error: proceed loads the resource anyway, cancel drops it. Call one of them
 * once, on the UI thread, while the view is initialized.
 */
public interface SslErrorHandler {
    void proceed();

    void cancel();
}
