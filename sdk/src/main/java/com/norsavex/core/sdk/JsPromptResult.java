/*
 * Returns a prompt dialog's outcome: the text the user entered, or cancellation.
 */
package com.norsavex.core.sdk;

/**
 * Answers a JavaScript prompt dialog the client chose to handle: confirm with the entered text, or
 * cancel. Call one of the methods once, on the UI thread, while the view is initialized.
 */
public interface JsPromptResult {
    void confirm(String result);

    void cancel();
}
