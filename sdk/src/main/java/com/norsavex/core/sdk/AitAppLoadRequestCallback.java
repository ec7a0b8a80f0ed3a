/*
 * Offers several ways to answer an AIT application load request. Whichever method is called first
 * is the answer, and any further call is an error.
 */
package com.norsavex.core.sdk;

/**
 * Answers a request to load an application signalled in the AIT. Only one answer is allowed; a
 * second one throws IllegalStateException. Call on the UI thread while the view is initialized.
 */
public interface AitAppLoadRequestCallback {
    void allow();

    /**
     * Allows the load and sets whether the application is trusted, whatever the security policy
     * says.
     */
    void allowAndOverrideSecurityPolicy(boolean isTrusted);

    void allowAsTivuPrivileged();

    /**
     * Denies the load.
     *
     * @param reason 0 reports the refusal, 1 and 2 deny silently, 3 denies silently as a
     *               connection error; any other value throws IllegalArgumentException
     */
    void deny(int reason);
}
