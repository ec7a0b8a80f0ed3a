/*
 * Receives true when the client gave the resource up, and false when it kept it.
 */
package com.norsavex.core.sdk;

/**
 * Carries the answer to a broadcast resource release request back to the host.
 */
public interface BroadcastResourceReleaseCallback {
    void onResult(boolean isConfirmed);
}
