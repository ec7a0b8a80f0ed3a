/*
 * Single callback for losing the browser service; by the time it runs, the SDK's binding is
 * already gone.
 */
package com.norsavex.core.sdk;

/**
 * Told by {@link Browser} when the browser service process has died or the binding was lost.
 * Called on the UI thread, after the SDK has already torn its binding down.
 */
public interface BrowserClient {
    void onBrowserProcessGone();
}
