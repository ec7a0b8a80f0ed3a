/*
 * Carries the client's yes or no to a page's request for persistent storage quota.
 */
package com.norsavex.core.sdk;

/**
 * Answers a page's request for persistent storage quota. Call one of the methods once, on the UI
 * thread, while the view is initialized.
 */
public interface PersistentStorageQuotaRequestHandler {
    void allow();

    void deny();
}
