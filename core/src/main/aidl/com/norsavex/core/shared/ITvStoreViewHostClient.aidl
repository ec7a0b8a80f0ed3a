package com.norsavex.core.shared;

/** TV store events of a TvStoreView's page. */
interface ITvStoreViewHostClient {
    void onAppStartError(String message);
    void onAppClosed();
    void onPortalClosed();
}
