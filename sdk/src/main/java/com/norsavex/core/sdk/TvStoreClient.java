/*
 * Receives a TV store view's app start errors and the closing of an app or the portal.
 */
package com.norsavex.core.sdk;

/**
 * Events of a TvStoreView. Every method defaults to doing nothing.
 */
public interface TvStoreClient {
    default void onAppStartError(String message) {
    }

    default void onAppClosed() {
    }

    default void onPortalClosed() {
    }
}
