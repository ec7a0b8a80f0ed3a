package com.norsavex.core.sdk;

import android.graphics.Point;
import android.net.http.SslError;
import android.view.InputEvent;
import android.webkit.ValueCallback;

import com.norsavex.core.shared.WebResourceRequest;
import com.norsavex.core.shared.WebResourceResponse;
import com.norsavex.core.shared.annotation.UnstableApi;

/**
 * A class that can be added to a view to handle events on a view.
 *
 * An instance of this class may be set by {@link ViewBase#setViewClient} to handle
 * events which affect the content of the view.
 * <p>&nbsp;
 */
public interface ViewClient {
    /**
     * Notify the host application that a page has started loading. This method is called once for each main frame load so a page with iframes or framesets will call onPageStarted one time for the main frame. This also means that onPageStarted will not be called when the contents of an embedded frame changes, i.e. clicking a link whose target is an iframe.
     * @param url The URL corresponding to the page navigation that triggered this callback.
     */
    default void onPageStarted(ViewBase view, String url) {}

    /**
     * Notify the host application that a page has finished loading. This method is called only for main frame. When onPageFinished() is called, the rendering picture may not be updated yet.
     * @param url The URL corresponding to the page navigation that triggered this callback.
     */
    default void onPageFinished(ViewBase view, String url) {}

    /**
     * Notify the host application that the URL has changed.
     * @param url The URL corresponding to the new navigation
     */
    default void onUrlChanged(ViewBase view, String url) {}

    /**
     * Notify the host application that the title of the web page has changed.
     * @param title New title of the web page
     */
    @UnstableApi
    default void onTitleSet(ViewBase view, String title) {
    }

    /**
     * Report an error to the host application. These errors are unrecoverable (i.e. the main resource is unavailable).
     * @param errorCode Error code
     * @param description Error description
     * @param failingUrl The url that failed to load
     */
    default void onReceivedError(ViewBase view, int errorCode, String description, String failingUrl) {}

    /**
     * Notify the host application that an http error has been received from the server while loading a resource. HTTP errors have status codes >= 400. This callback will be called for any resource (iframe, image, etc), not just for the main page. Thus, it is recommended to perform minimum required work in this callback.
     * @param request The original request corresponding to the error response.
     * @param errorResponse information about the error response passed from the server.
     */
    default void onReceivedHttpError(ViewBase view, WebResourceRequest request, WebResourceResponse errorResponse) {}

    /**
     * Notify the host application to handle an HTTP authentication request. The default behavior is to cancel the request.
     * @param handler The HttpAuthHandler that gets the user's response.
     * @param host The host requiring authentication.
     * @param realm The realm for which authentication is required.
     */
    default void onReceivedHttpAuthRequest(ViewBase view, HttpAuthHandler handler, String host, String realm) {
        // By default the request is cancelled, so no credentials are sent.
        handler.cancel();
    }

    /**
     * Notify the host application that an SSL error occurred while loading a resource.
     * @param handler A SslErrorHandler object that will handle the user's response.
     * @param error The SSL error object.
     */
    default void onReceivedSslError(ViewBase view, SslErrorHandler handler, SslError error) {
        // By default the request is cancelled, so the resource with the SSL error is not loaded.
        handler.cancel();
    }

    /**
     * Notify the host application that the default client rating criteria has been exceeded for the current URL.
     * @param parentalControlQuery A ParentalControlQuery object that will handle user's response.
     */
    default void onParentalControlQuery(ViewBase view, ParentalControlQuery parentalControlQuery) {
        // By default the content is allowed even though the rating criteria were exceeded.
        parentalControlQuery.allow();
    }

    /**
     * Notify the host application to handle an client certificate request.
     * @param r A ClientCertRequest object.
     */
    default void onReceivedClientCertRequest(ViewBase view, ClientCertRequest r) {
        r.cancel();
    }

    /**
     * Notify the host application to handle an client certificate request.
     * @param r A ClientCertRequest object.
     */
    default void onReceivedClientCertRequest(ViewBase view, com.norsavex.core.shared.ClientCertRequest r) {
        // Forwards to the overload taking the sdk ClientCertRequest, so a client only needs to
        // override that one to see requests of that type.
        if (r instanceof ClientCertRequest) {
            // Unless overridden, the sdk-type overload cancels, so every request is still cancelled
            // by default.
            onReceivedClientCertRequest(view, (ClientCertRequest) r);
        } else {
            // Requests of any other type cannot reach the sdk overload and are cancelled directly.
            r.cancel();
        }
    }

    /**
     * Notify the host application that a renderer process has exited and the current client should be destroyed.
     */
    default void onRendererProcessGone(ViewBase view) {
    }

    /**
     * Notify the host application that an input event was not handled by the page.
     * @param event The {@link InputEvent} which is not handled by the page.
     */
    default void onUnhandledInputEvent(ViewBase view, InputEvent event) {
    }

    /**
     * Notify the host application that the view is fetching an URL.
     * @param url The URL to fetch
     * @param callback A callback to communicate the URL to fetch.
     */
    default void onBeforeUrlRequest(String url, final ValueCallback<String> callback) {
        // By default the URL is passed back unchanged; an override can pass a different URL
        // through the callback.
        callback.onReceiveValue(url);
    }

    /**
     * Called when the security level of the visible entry changes.
     * @param securityLevel The new security level
     */
    default void onVisibleSSLStateChanged(int securityLevel) {
    }

    /**
     * Requests start of showing a context menu.
     * @param location The click location.
     * @param linkUrl URL of the link under the click (full-url).
     */
    @UnstableApi
    default void onHandleContextMenu(Point location, String linkUrl) {
    }

    /**
     * Requests change of cursor to specified type.
     * @param type The type to be set.
     */
    @UnstableApi
    default void onCursorTypeChanged(int type) {
    }
}
