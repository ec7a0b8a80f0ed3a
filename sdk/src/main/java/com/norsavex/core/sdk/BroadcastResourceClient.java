/*
 * Lets the app learn when it gains the broadcast resource and decide whether to hand it over when
 * another party asks.
 */
package com.norsavex.core.sdk;

/**
 * Events of a BroadcastResource. Every method has a default.
 */
public interface BroadcastResourceClient {
    default void onResourceGranted() {
    }

    /**
     * The default confirms, so the resource is given up whenever another party asks.
     */
    default void onResourceReleaseRequested(BroadcastResourceReleaseRequest request) {
        request.confirm();
    }
}
