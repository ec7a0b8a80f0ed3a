/*
 * Returns the outcome of an alert or confirm dialog the client showed itself.
 */
package com.norsavex.core.sdk;

/**
 * Answers a JavaScript alert or confirm dialog the client chose to handle. Call one of the
 * methods once, on the UI thread, while the view is initialized.
 */
public interface JsResult {
    void confirm();

    void cancel();
}
