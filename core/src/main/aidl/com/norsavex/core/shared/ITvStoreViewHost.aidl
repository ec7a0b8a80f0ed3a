package com.norsavex.core.shared;

/** The TV store part of a TvStoreView's page. */
interface ITvStoreViewHost {
    void startApp(String appUrl);
    void startPortal();
}
