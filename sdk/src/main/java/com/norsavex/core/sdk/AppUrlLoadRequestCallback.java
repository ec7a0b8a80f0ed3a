/*
 * deny refuses the load without naming the user as the cause, unlike denyUser.
 */
package com.norsavex.core.sdk;

/**
 * Answers a request to load an HbbTV application from a URL. Call on the UI thread while the view
 * is initialized.
 */
public interface AppUrlLoadRequestCallback {
    void allow();

    void deny();

    /**
     * Denies the load as refused by the user.
     */
    void denyUser();
}
