package com.norsavex.core.shared;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import com.norsavex.core.shared.ChunkedTransactionData;
import com.norsavex.core.shared.IAccessibilityNodeProviderHost;
import com.norsavex.core.shared.IInputMethodManagerProxy;
import com.norsavex.core.shared.ParcelableArrayOfByteArrays;
import com.norsavex.core.shared.SyncResultReceiver;

/**
 * The page behind a ViewBase: surfaces, input, JavaScript, preferences, and the answers to the
 * requests its IViewBaseHostClient received, each matched by the request id.
 */
interface IViewBaseHost {
    IAccessibilityNodeProviderHost getAccessibilityNodeProviderHost(int windowId, int viewId);
    void setInputMethodManagerProxy(IInputMethodManagerProxy inputMethodManagerProxy);
    /** A null surface detaches the current one. */
    void setSurface(in Surface surface, int format, int width, int height);
    void setVideoSurface(long id, in Surface surface);
    Bitmap getVirtualCursorBitmap();
    Point getVirtualCursorHotspot();
    /** The view's bounds in screen coordinates. */
    void updateSize(in Rect bounds);
    /** Null when the whole view is visible. */
    void updateClipRect(in Rect clipRect);
    void activate();
    void pause();
    void resume();
    void pauseJavascript();
    void resumeJavascript();
    void setClientFocus(boolean focused);
    boolean dispatchGenericMotionEvent(in MotionEvent event);
    boolean dispatchTouchEvent(in MotionEvent event);
    boolean dispatchKeyEvent(in KeyEvent event, int unicodeChar);
    boolean onCheckIsTextEditor();
    int[] getRendererProcessesPIDs();
    void setRendererPriorityPolicy(int rendererRequestedPriority);
    String getConnectionInfoDisplayString();
    String getPref(String name);
    void setPref(String name, String value);
    void setMediaComponentsPreferences(boolean enableNormalAudio, in String[] preferredAudioLanguages,
            boolean enableAudioDescriptions, boolean enableSubtitles,
            in String[] preferredSubtitlesLanguages, boolean timeShiftSynchronized);
    void setAudioDescriptionsVolume(float volume);
    void setVolume(float volume);
    /** The script's value comes back under "result". */
    void evaluateJavascript(String script, in SyncResultReceiver resultReceiver);
    void addJavascriptInterface(in Bundle objectInfo);
    void removeJavascriptInterface(String moduleName, String objectName);
    void raiseJavascriptInterfaceEvent(String moduleName, String objectName, String eventName,
            in Bundle eventArgs);
    /** One chunk of a value method's result bundle. */
    void javascriptInterfaceMethodCallResult(int resultTransactionId, in ChunkedTransactionData data);
    void allowPersistentStorageQuotaPermissionRequest(long requestId);
    void denyPersistentStorageQuotaPermissionRequest(long requestId);
    void allowParentalControlQuery(long requestId);
    void denyParentalControlQuery(long requestId);
    void handleSslErrorResponse(long requestId, boolean proceed);
    /** Null algorithm and key when no certificate was chosen; the chain is DER-encoded. */
    void handleClientCertificateResponse(long requestId, String algorithm, in byte[] encodedKey,
            in ParcelableArrayOfByteArrays encodedChain);
    /** Null credentials cancel. */
    void handleHttpAuthResponse(long requestId, String username, String password);
    void handleJsDialogResponse(long requestId, boolean confirmed, String result);
    void filterUrlRequest(long requestId, String url, String newUrl);
    void cancelAutofill(long requestId);
    void acceptAutofillSuggestion(long requestId, int position);
    void deleteAutofillSuggestion(long requestId, int position);
    void handleSelectPopupResponse(long requestId, in int[] selectedIndices);
}
