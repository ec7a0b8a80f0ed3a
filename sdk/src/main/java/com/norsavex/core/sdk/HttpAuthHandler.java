/*
 * Lets the client answer an HTTP authentication challenge, and through isFirstAttempt tells it
 * whether to reuse stored credentials or ask the user.
 */
package com.norsavex.core.sdk;

/**
 * Answers an HTTP authentication request with credentials, or cancels it. Call proceed or cancel
 * once, on the UI thread, while the view is initialized.
 */
public interface HttpAuthHandler {
    void proceed(String username, String password);

    void cancel();

    /**
     * False when earlier credentials for this request were rejected.
     */
    boolean isFirstAttempt();
}
