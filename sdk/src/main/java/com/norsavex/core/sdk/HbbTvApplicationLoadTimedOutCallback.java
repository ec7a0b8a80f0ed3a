/*
 * The client either keeps waiting for the application or abandons its load.
 */
package com.norsavex.core.sdk;

/**
 * Decides what happens to an application whose load timed out. Call on the UI thread while the
 * view is initialized.
 */
public interface HbbTvApplicationLoadTimedOutCallback {
    void continueWaiting();

    void abort();
}
