/*
 * Browser-UI callbacks the host raises for a view. Each default either ignores the event or gives
 * the answer that keeps the host's own behaviour, so a client that overrides nothing still lets
 * every request finish.
 */
package com.norsavex.core.sdk;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.webkit.ConsoleMessage;

/**
 * Receives the browser-UI events of a view (dialogs, focus, fullscreen, window closing, icons).
 * Set with {@link ViewBase#setChromeClient}. Every method has a default, so clients override only
 * what they need; a request's default answers it, so the host is never left waiting.
 */
public interface ChromeClient {
    /**
     * Reports a JavaScript console message.
     */
    default void onConsoleMessage(ConsoleMessage consoleMessage) {
    }

    /**
     * Asks whether the page may store requestedQuota bytes persistently. The default denies.
     */
    default void onRequestPersistentStorageQuotaPermission(String url, long requestedQuota,
            PersistentStorageQuotaRequestHandler handler) {
        // Denying answers the request at once, so the page is not kept waiting for a quota
        // decision.
        handler.deny();
    }

    /**
     * The page asks for the view to be focused.
     */
    default void onRequestFocus(ViewBase view) {
    }

    /**
     * The visible part of the page and the focused element's rectangle changed.
     */
    default void onFocusedAreaVisibilityChanged(ViewBase view, Rect visibleRect, Rect focusedRect) {
    }

    /**
     * Called on a binder thread, not the UI thread.
     */
    default void enterFullscreenMode(ViewBase view) {
    }

    /**
     * Called on a binder thread, not the UI thread.
     */
    default void exitFullscreenMode(ViewBase view) {
    }

    /**
     * Asks whether the page may close its window; called on a binder thread. The default keeps the
     * window open.
     */
    default boolean shouldCloseWindow(ViewBase view) {
        // Returning false leaves the window open; return true to let the page close it.
        return false;
    }

    /**
     * The page closed its window.
     */
    default void onCloseWindow(ViewBase view) {
    }

    /**
     * Returns true if the client handles the alert and answers result itself. The default returns
     * false, so the host shows its own dialog.
     */
    default boolean onJsAlert(ViewBase view, String url, String message, JsResult result) {
        // When true is returned, the client owns result and must complete it. false leaves both
        // the dialog and result to the host.
        return false;
    }

    /**
     * As {@link #onJsAlert}, for a confirm dialog.
     */
    default boolean onJsConfirm(ViewBase view, String url, String message, JsResult result) {
        // The same contract holds here: returning true makes the client responsible for completing
        // result.
        return false;
    }

    /**
     * As {@link #onJsAlert}, for a prompt dialog.
     */
    default boolean onJsPrompt(ViewBase view, String url, String message, String defaultValue,
            JsPromptResult result) {
        // Returning false lets the host show its own prompt and complete result.
        return false;
    }

    /**
     * The page's favicon arrived.
     */
    default void onReceivedIcon(ViewBase view, Bitmap icon) {
    }

    /**
     * Returns true to keep the on-screen keyboard hidden when the page asks for it.
     */
    default boolean shouldSuppressOnScreenKeyboard(ViewBase view) {
        // Returning false lets the keyboard appear whenever the page asks for it.
        return false;
    }
}
