package com.norsavex.core.shared;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;
import com.norsavex.core.shared.ChunkedTransactionData;
import com.norsavex.core.shared.ParcelableArrayOfByteArrays;
import com.norsavex.core.shared.WebResourceRequest;
import com.norsavex.core.shared.WebResourceResponse;

/**
 * Events of the page behind a ViewBase. A request carries an id that its answer on IViewBaseHost
 * repeats. A js dialog returns whether the client answers it (through handleJsDialogResponse);
 * shouldCloseWindow returns its answer.
 */
interface IViewBaseHostClient {
    void createVideoSurface(long id);
    void setVideoSurfacePosition(long id, int x, int y, int width, int height);
    void removeVideoSurface(long id);
    void setKeepScreenOn(boolean keepScreenOn);
    void onPageStarted(String url);
    void onPageFinished(String url);
    void onReceivedError(int errorCode, String failingUrl);
    void onReceivedHttpError(in WebResourceRequest request, in WebResourceResponse errorResponse);
    void onUrlChanged(String url);
    void onTitleSet(String title);
    void onVisibleSSLStateChanged(int securityLevel);
    void onHandleContextMenu(in Point location, String linkUrl);
    void onConsoleMessage(int level, String message, String sourceId, int lineNumber);
    void onRequestPersistentStorageQuotaPermission(long requestId, String url, long requestedQuota);
    void onRequestFocus();
    void onFocusedAreaVisibilityChanged(in Rect visibleRect, in Rect focusedRect);
    void enterFullscreenMode();
    void exitFullscreenMode();
    boolean shouldCloseWindow();
    void onCloseWindow();
    void onUnhandledInputEvent(in KeyEvent event);
    void onRendererProcessGone();
    /** ratings are flattened TvContentRatings. */
    void onParentalControlQuery(long requestId, String url, String queryId, in String[] ratings);
    void onReceivedSslError(long requestId, int certError, in byte[] certDerBytes, String url);
    void onReceivedClientCertRequest(long requestId, in String[] keyTypes,
            in ParcelableArrayOfByteArrays encodedPrincipals, String host, int port);
    void onReceivedHttpAuthRequest(long requestId, String host, String realm, boolean firstAttempt);
    boolean onJsAlert(long requestId, String url, String message);
    boolean onJsConfirm(long requestId, String url, String message);
    boolean onJsPrompt(long requestId, String url, String message, String defaultValue);
    void showAutofillUi(long requestId, float x, float y, float width, float height, boolean isRtl,
            int count, in String[] values, in int[] ids);
    void hideAutofillUi(long requestId);
    void showSelectPopup(long requestId, in String[] labels, in int[] types, in int[] selectedIndices,
            boolean multiSelect, boolean rightAligned);
    void hideSelectPopup(long requestId);
    void updateVirtualCursorPosition(int x, int y);
    void showVirtualCursor();
    void hideVirtualCursor();
    /** One chunk of the call's argument bundle; the result goes back under resultTransactionId. */
    void onJavascriptInterfaceValueMethodCall(String moduleName, String objectName, String methodName,
            in ChunkedTransactionData data, int resultTransactionId);
    void onJavascriptInterfaceVoidMethodCall(String moduleName, String objectName, String methodName,
            in ChunkedTransactionData data);
    void onBeforeUrlRequest(long requestId, String url);
    void onReceivedIcon(in Bitmap icon);
    void sendAccessibilityEvent(int eventType);
    void requestSendAccessibilityEvent(in AccessibilityEvent event);
    void onCursorTypeChanged(int cursorType);
}
