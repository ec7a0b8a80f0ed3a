/*
 * Offers the answers to a distinctive-identifier access request: allow, deny with or without a
 * reason, or leave it to the browser.
 */
package com.norsavex.core.sdk;

/**
 * Answers an application's request to access a distinctive identifier.
 */
public interface HbbTvRequestAccessToDistinctiveIdentifierCallback {
    void allow();

    /**
     * Same as denyWithReason(0).
     */
    void deny();

    void denyWithReason(int reason);

    /**
     * Lets the browser decide on its own.
     */
    void handleInternally();
}
