/*
 * Wraps the host callback so the client sees only allow and deny, each of which just forwards to
 * the callback.
 */
package com.norsavex.core.sdk;

/**
 * Asks the client whether an OpApp may be installed or updated. The answer goes to the host
 * through the callback, which throws if its view or controller is no longer initialized.
 */
public class OpAppInstallRequest {
    /**
     * Sends the answer to the host.
     */
    public interface Callback {
        void allow();

        void deny();
    }

    private final Callback callback;

    /**
     * The callback decides where the answer goes; this class adds no checks, so each call is
     * forwarded as made.
     */
    public OpAppInstallRequest(Callback callback) {
        this.callback = callback;
    }

    public void allow() {
        callback.allow();
    }

    public void deny() {
        callback.deny();
    }
}
