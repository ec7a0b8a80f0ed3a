/*
 * Wraps the release callback so the client answers with confirm or deny, which forward true or
 * false to the callback.
 */
package com.norsavex.core.sdk;

/**
 * Another party asks for the broadcast resource; the client confirms to give it up or denies to
 * keep it.
 */
public class BroadcastResourceReleaseRequest {
    private final BroadcastResourceReleaseCallback callback;

    public BroadcastResourceReleaseRequest(BroadcastResourceReleaseCallback callback) {
        this.callback = callback;
    }

    public void confirm() {
        callback.onResult(true);
    }

    public void deny() {
        callback.onResult(false);
    }
}
