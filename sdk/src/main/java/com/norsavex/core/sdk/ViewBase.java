package com.norsavex.core.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.norsavex.core.shared.ChunkedTransactionData;
import com.norsavex.core.shared.ChunkedTransactionHelper;
import com.norsavex.core.shared.IAccessibilityNodeProviderHost;
import com.norsavex.core.shared.IInputMethodManagerProxy;
import com.norsavex.core.shared.IViewBaseHost;
import com.norsavex.core.shared.IViewBaseHostClient;
import com.norsavex.core.shared.MediaComponentsPreferences;
import com.norsavex.core.shared.ParcelableArrayOfByteArrays;
import com.norsavex.core.shared.SslUtil;
import com.norsavex.core.shared.SyncResultReceiver;
import com.norsavex.core.shared.TraceAdapter;
import com.norsavex.core.shared.WebResourceRequest;
import com.norsavex.core.shared.WebResourceResponse;
import com.norsavex.core.shared.annotation.UnstableApi;

import java.lang.reflect.InvocationTargetException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Base view that hosts a remote browser component.
 */
public abstract class ViewBase extends FrameLayout {
    /**
     * Default content size used by the init overloads that take no dimensions.
     */
    public static final int DEFAULT_CONTENT_WIDTH = 1280;

    public static final int DEFAULT_CONTENT_HEIGHT = 720;

    private static final String TAG = "tvsdk_ViewBase";

    private final AccessibilityNodeProviderProxy.Client accessibilityClient = new AccessibilityNodeProviderProxy.Client() {
        @Override
        public IAccessibilityNodeProviderHost getAccessibilityNodeProviderHost() {
            // Returns null while the view is not initialized, or when the remote call fails after
            // it has been reported.
            if (host != null) {
                try {
                    return host.getAccessibilityNodeProviderHost(readAccessibilityWindowId(),
                            readAccessibilityViewId());
                } catch (RemoteException e) {
                    Browser.getInstance().notifyBrowserProcessGone(e);
                    return null;
                }
            } else {
                return null;
            }
        }

        @Override
        public ViewGroup getView() {
            return ViewBase.this;
        }
    };

    private int readAccessibilityWindowId() {
        // The node info is obtained only to read the window id, then recycled.
        final AccessibilityNodeInfo info = AccessibilityNodeInfo.obtain(this);
        final int windowId = info.getWindowId();
        info.recycle();
        return windowId;
    }

    private int readAccessibilityViewId() {
        try {
            // getAccessibilityViewId is not public API on View, so it is reached by reflection.
            // Any failure yields -1.
            return (int) View.class.getMethod("getAccessibilityViewId").invoke(this);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            android.util.Log.e(TAG, "Failed to get accessibility view id", e);
            return -1;
        }
    }

    /**
     * Binder-side client of the host. Most callbacks arrive off the UI thread and are posted
     * there. Each one rechecks host, because the view may be disposed between posting and running.
     */
    private final IViewBaseHostClient hostClient = new IViewBaseHostClient.Stub() {
        // Remote levels are clamped into the range of ConsoleMessage.MessageLevel before indexing
        // values(). With its five constants, -3 becomes 0 and 10 becomes 4, so a bad level can
        // never throw ArrayIndexOutOfBoundsException.
        private int clampLevel(int level) {
            if (level < 0) {
                return 0;
            }
            if (level >= ConsoleMessage.MessageLevel.values().length) {
                return ConsoleMessage.MessageLevel.values().length - 1;
            }
            return level;
        }

        @Override
        public void createVideoSurface(long id) {
            // Creation is deferred to the UI thread, since rendering targets add views to
            // containerLayout.
            ThreadUtils.runOnUiThread(() -> {
                if (host == null)
                    return;

                final RenderingTarget.Client client = new RenderingTarget.Client() {
                    @Override
                    public void onSurfaceChanged(Surface surface, int format, int width,
                            int height) {
                        // Surface changes are forwarded under the id this target was created for.
                        // The client is replaced when a parked target is reused.
                        ThreadUtils.assertOnUiThread();
                        throwIfNotInitialized();
                        try {
                            host.setVideoSurface(id, surface);
                        } catch (RemoteException e) {
                            Browser.getInstance().notifyBrowserProcessGone(e);
                        }
                    }
                };
                final RenderingTarget rt;
                // A parked target is preferred over creating a new one. It is taken out of the
                // releasing set before it is rebound, so its pending delayed release becomes a
                // no-op.
                if (!releasingRenderingTargets.isEmpty()) {
                    rt = releasingRenderingTargets.iterator().next();
                    releasingRenderingTargets.remove(rt);
                    rt.setClient(client);
                } else if (shouldUseTextureView()) {
                    rt = new TextureViewRenderingTarget(containerLayout, client);
                } else {
                    rt = new SurfaceViewRenderingTarget(containerLayout, client,
                            0,
                            true);
                }
                // Targets are keyed by the host's surface id. Later position updates and removals
                // for an unknown id are ignored.
                renderingTargetsById.put(Long.valueOf(id), rt);
            });
        }

        @Override
        public void setVideoSurfacePosition(long id, int x, int y, int width, int height) {
            ThreadUtils.runOnUiThread(() -> {
                if (host == null)
                    return;

                final RenderingTarget rt;
                if ((rt = renderingTargetsById.get(Long.valueOf(id))) != null)
                    rt.setBounds(x, y, width, height);
            });
        }

        @Override
        public void removeVideoSurface(long id) {
            ThreadUtils.runOnUiThread(() -> {
                if (host == null)
                    return;

                final RenderingTarget target;
                if ((target = renderingTargetsById.remove(Long.valueOf(id))) != null) {
                    // The client is detached first, so surface changes of a removed target are no
                    // longer forwarded to the host under the old id.
                    target.setClient(null);
                    // With a zero delay the target is released at once. Otherwise it is parked in
                    // releasingRenderingTargets so that a following createVideoSurface can reuse
                    // it instead of building a new surface.
                    if (renderingTargetDisposeDelay == 0) {
                        target.release();
                    } else {
                        releasingRenderingTargets.add(target);
                        ThreadUtils.postOnUiThreadDelayed(() -> {
                            // The target may have been reused or released by dispose() in the
                            // meantime. In both cases it is no longer in the set, and this delayed
                            // task must not release it.
                            if (releasingRenderingTargets.contains(target)) {
                                target.release();
                                releasingRenderingTargets.remove(target);
                            }
                        }, renderingTargetDisposeDelay);
                    }
                }
            });
        }

        @Override
        public void setKeepScreenOn(final boolean keepScreenOn) {
            ThreadUtils.runOnUiThread(() -> {
                if (host == null)
                    return;

                ViewBase.this.setKeepScreenOn(keepScreenOn);
            });
        }

        @Override
        public void onPageStarted(final String url) {
            ThreadUtils.runOnUiThread(() -> {
                if (host == null)
                    return;
                viewClient.onPageStarted(ViewBase.this, url);
            });
        }

        @Override
        public void onPageFinished(final String url) {
            ThreadUtils.runOnUiThread(() -> {
                if (host == null)
                    return;
                viewClient.onPageFinished(ViewBase.this, url);
            });
        }

        @Override
        public void onReceivedError(final int errorCode, final String failingUrl) {
            ThreadUtils.runOnUiThread(() -> {
                if (host == null)
                    return;

                viewClient.onReceivedError(ViewBase.this, errorCode, "Error", failingUrl);
            });
        }

        @Override
        public void onReceivedHttpError(final WebResourceRequest request,
                final WebResourceResponse errorResponse) {
            ThreadUtils.runOnUiThread(() -> {
                if (host == null)
                    return;
                viewClient.onReceivedHttpError(ViewBase.this, request, errorResponse);
            });
        }

        @Override
        public void onUrlChanged(final String url) {
            ThreadUtils.runOnUiThread(() -> {
                if (host == null)
                    return;

                viewClient.onUrlChanged(ViewBase.this, url);
            });
        }

        @Override
        public void onTitleSet(final String title) {
            ThreadUtils.runOnUiThread(() -> {
                if (host == null)
                    return;

                viewClient.onTitleSet(ViewBase.this, title);
            });
        }

        @Override
        public void onVisibleSSLStateChanged(final int securityLevel) {
            ThreadUtils.runOnUiThread(() -> {
                if (host == null)
                    return;
                viewClient.onVisibleSSLStateChanged(securityLevel);
            });
        }

        @Override
        public void onHandleContextMenu(final Point location, final String linkUrl) {
            ThreadUtils.runOnUiThread(() -> {
                if (host == null)
                    return;
                viewClient.onHandleContextMenu(location, linkUrl);
            });
        }

        @Override
        public void onConsoleMessage(int level, final String message, final String sourceId,
                final int lineNumber) {
            ThreadUtils.runOnUiThread(() -> {
                if (host == null)
                    return;

                final int clampedMessageLevel = clampLevel(level);
                chromeClient.onConsoleMessage(new ConsoleMessage(message, sourceId, lineNumber,
                        ConsoleMessage.MessageLevel.values()[clampedMessageLevel]));
            });
        }

        @Override
        public void onRequestPersistentStorageQuotaPermission(final long requestId,
                final String url, final long requestedQuota) {
            ThreadUtils.runOnUiThread(() -> {
                // The handler's allow and deny require the UI thread and an initialized view.
                // Either one sends the decision for this request id.
                final PersistentStorageQuotaRequestHandler handler = new PersistentStorageQuotaRequestHandler() {
                    @Override
                    public void allow() {
                        ThreadUtils.assertOnUiThread();
                        throwIfNotInitialized();
                        try {
                            host.allowPersistentStorageQuotaPermissionRequest(requestId);
                        } catch (RemoteException e) {
                            Browser.getInstance().failBrowserProcessGone(e);
                        }
                    }

                    @Override
                    public void deny() {
                        ThreadUtils.assertOnUiThread();
                        throwIfNotInitialized();
                        try {
                            host.denyPersistentStorageQuotaPermissionRequest(requestId);
                        } catch (RemoteException e) {
                            Browser.getInstance().failBrowserProcessGone(e);
                        }
                    }
                };
                if (host == null)
                    return;

                chromeClient.onRequestPersistentStorageQuotaPermission(url, requestedQuota,
                        handler);
            });
        }

        @Override
        public void onRequestFocus() {
            ThreadUtils.runOnUiThread(() -> {
                if (host == null)
                    return;
                chromeClient.onRequestFocus(ViewBase.this);
            });
        }

        @Override
        public void onFocusedAreaVisibilityChanged(final Rect visibleRect,
                final Rect focusedRect) {
            ThreadUtils.runOnUiThread(() -> {
                if (host == null)
                    return;
                chromeClient.onFocusedAreaVisibilityChanged(ViewBase.this, visibleRect,
                        focusedRect);
            });
        }

        @Override
        public void enterFullscreenMode() {
            ThreadUtils.runOnUiThread(() -> {
                if (host == null)
                    return;
                chromeClient.enterFullscreenMode(ViewBase.this);
            });
        }

        @Override
        public void exitFullscreenMode() {
            ThreadUtils.runOnUiThread(() -> {
                if (host == null)
                    return;
                chromeClient.exitFullscreenMode(ViewBase.this);
            });
        }

        @Override
        public boolean shouldCloseWindow() {
            // The client's answer is returned synchronously to the remote caller from the binder
            // thread.
            return chromeClient.shouldCloseWindow(ViewBase.this);
        }

        @Override
        public void onCloseWindow() {
            ThreadUtils.runOnUiThread(() -> {
                if (host == null)
                    return;
                chromeClient.onCloseWindow(ViewBase.this);
            });
        }

        @Override
        public void onUnhandledInputEvent(KeyEvent event) {
            ThreadUtils.runOnUiThread(() -> {
                if (host == null)
                    return;
                viewClient.onUnhandledInputEvent(ViewBase.this, event);
            });
        }

        @Override
        public void onRendererProcessGone() {
            ThreadUtils.runOnUiThread(() -> {
                if (host == null)
                    return;
                viewClient.onRendererProcessGone(ViewBase.this);
            });
        }

        @Override
        public void onParentalControlQuery(final long requestId, final String url,
                final String queryId, final String[] ratings) {
            // Rating strings are converted on the binder thread before posting. A null ratings
            // array fails here, before anything reaches the UI thread.
            final android.media.tv.TvContentRating[] contentRatings = new android.media.tv.TvContentRating[ratings.length];
            for (int i = 0; i < ratings.length; i++)
                contentRatings[i] = android.media.tv.TvContentRating.unflattenFromString(ratings[i]);
            ThreadUtils.runOnUiThread(() -> {
                final ParentalControlQuery query = new ParentalControlQuery(url,
                        queryId,
                        contentRatings,
                        new ParentalControlQuery.Callback() {
                            @Override
                            public void allow() {
                                ThreadUtils.assertOnUiThread();
                                throwIfNotInitialized();
                                try {
                                    host.allowParentalControlQuery(requestId);
                                } catch (RemoteException e) {
                                    Browser.getInstance().failBrowserProcessGone(e);
                                }
                            }

                            @Override
                            public void deny() {
                                ThreadUtils.assertOnUiThread();
                                throwIfNotInitialized();
                                try {
                                    host.denyParentalControlQuery(requestId);
                                } catch (RemoteException e) {
                                    Browser.getInstance().failBrowserProcessGone(e);
                                }
                            }
                        });
                viewClient.onParentalControlQuery(ViewBase.this, query);
            });
        }

        @Override
        public void onReceivedSslError(long requestId, int certError,
                byte[] certDerBytes, String url) {
            ThreadUtils.runOnUiThread(() -> {
                if (host == null)
                    return;
                final SslErrorHandler handler = new SslErrorHandler() {
                    @Override
                    public void proceed() {
                        ThreadUtils.assertOnUiThread();
                        throwIfNotInitialized();
                        try {
                            host.handleSslErrorResponse(requestId, true);
                        } catch (RemoteException e) {
                            Browser.getInstance().failBrowserProcessGone(e);
                        }
                    }

                    @Override
                    public void cancel() {
                        ThreadUtils.assertOnUiThread();
                        throwIfNotInitialized();
                        try {
                            host.handleSslErrorResponse(requestId, false);
                        } catch (RemoteException e) {
                            Browser.getInstance().failBrowserProcessGone(e);
                        }
                    }
                };
                final SslCertificate cert;
                // If the certificate bytes cannot be parsed, the request is cancelled without
                // asking the view client.
                if ((cert = SslCertificate.fromDerBytes(certDerBytes)) != null) {
                    final SslError sslError = SslUtil.sslErrorFromNetErrorCode(certError, cert,
                            url);
                    viewClient.onReceivedSslError(ViewBase.this, handler, sslError);
                } else {
                    handler.cancel();
                }
            });
        }

        @Override
        public void onReceivedClientCertRequest(final long requestId, String[] keyTypes,
                ParcelableArrayOfByteArrays encodedPrincipals, final String host,
                final int port) {
            ThreadUtils.runOnUiThread(() -> {
                // The host parameter shadows the field, so the field is reached through
                // ViewBase.this here and in the callback.
                if (ViewBase.this.host == null)
                    return;

                final ClientCertRequest request = new ClientCertRequest(
                        keyTypes,
                        encodedPrincipals.getPayload(),
                        host,
                        port,
                        new com.norsavex.core.shared.ClientCertRequest.Callback() {
                            @Override
                            public void onNotifyResult(final PrivateKey privateKey,
                                    final byte[][] encodedChain) {
                                ThreadUtils.assertOnUiThread();
                                throwIfNotInitialized();
                                final String algorithm;
                                final byte[] encodedKey;
                                // A null key means no certificate was chosen. Algorithm and key
                                // bytes are then both sent as null.
                                if (privateKey != null) {
                                    algorithm = privateKey.getAlgorithm();
                                    try {
                                        final KeyFactory kf = KeyFactory
                                                .getInstance(privateKey.getAlgorithm());
                                        final PKCS8EncodedKeySpec spec = kf.getKeySpec(privateKey,
                                                PKCS8EncodedKeySpec.class);
                                        encodedKey = spec.getEncoded();
                                    } catch (final InvalidKeySpecException | NoSuchAlgorithmException e) {
                                        throw new RuntimeException(e);
                                    }
                                } else {
                                    algorithm = null;
                                    encodedKey = null;
                                }
                                try {
                                    ViewBase.this.host.handleClientCertificateResponse(requestId,
                                            algorithm,
                                            encodedKey,
                                            new ParcelableArrayOfByteArrays(
                                                    encodedChain));
                                } catch (RemoteException e) {
                                    Browser.getInstance().failBrowserProcessGone(e);
                                }
                            }
                        });
                viewClient.onReceivedClientCertRequest(ViewBase.this, request);
            });
        }

        @Override
        public void onReceivedHttpAuthRequest(long requestId, String host,
                String realm, boolean firstAttempt) {
            ThreadUtils.runOnUiThread(() -> {
                if (ViewBase.this.host == null)
                    return;
                final HttpAuthHandler handler = new HttpAuthHandler() {
                    @Override
                    public void proceed(String username, String password) {
                        ThreadUtils.assertOnUiThread();
                        throwIfNotInitialized();
                        try {
                            ViewBase.this.host.handleHttpAuthResponse(requestId, username, password);
                        } catch (RemoteException e) {
                            Browser.getInstance().failBrowserProcessGone(e);
                        }
                    }

                    @Override
                    public void cancel() {
                        ThreadUtils.assertOnUiThread();
                        throwIfNotInitialized();
                        try {
                            // Cancelling is sent as null credentials for the same request id.
                            ViewBase.this.host.handleHttpAuthResponse(requestId, null, null);
                        } catch (RemoteException e) {
                            Browser.getInstance().failBrowserProcessGone(e);
                        }
                    }

                    @Override
                    public boolean isFirstAttempt() {
                        return firstAttempt;
                    }
                };
                viewClient.onReceivedHttpAuthRequest(ViewBase.this, handler, host, realm);
            });
        }

        @Override
        public boolean onJsAlert(long requestId, String url, String message) {
            // The call blocks the binder thread until the UI thread has run the client. This lets
            // the client's boolean reach the remote side. False is returned when the view was
            // disposed meanwhile.
            return ThreadUtils.runOnUiThreadBlocking(() -> {
                if (host == null)
                    return false;
                final JsResult result = new JsResult() {
                    @Override
                    public void confirm() {
                        ThreadUtils.assertOnUiThread();
                        throwIfNotInitialized();
                        try {
                            host.handleJsDialogResponse(requestId, true, null);
                        } catch (RemoteException e) {
                            Browser.getInstance().failBrowserProcessGone(e);
                        }
                    }

                    @Override
                    public void cancel() {
                        ThreadUtils.assertOnUiThread();
                        throwIfNotInitialized();
                        try {
                            host.handleJsDialogResponse(requestId, false, null);
                        } catch (RemoteException e) {
                            Browser.getInstance().failBrowserProcessGone(e);
                        }
                    }
                };

                // The result object may be completed later. confirm and cancel must run on the UI
                // thread while the view is still initialized.
                return chromeClient.onJsAlert(ViewBase.this, url, message, result);
            });
        }

        @Override
        public boolean onJsConfirm(long requestId, String url, String message) {
            return ThreadUtils.runOnUiThreadBlocking(() -> {
                if (host == null)
                    return false;
                final JsResult result = new JsResult() {
                    @Override
                    public void confirm() {
                        ThreadUtils.assertOnUiThread();
                        throwIfNotInitialized();
                        try {
                            host.handleJsDialogResponse(requestId, true, null);
                        } catch (RemoteException e) {
                            Browser.getInstance().failBrowserProcessGone(e);
                        }
                    }

                    @Override
                    public void cancel() {
                        ThreadUtils.assertOnUiThread();
                        throwIfNotInitialized();
                        try {
                            host.handleJsDialogResponse(requestId, false, null);
                        } catch (RemoteException e) {
                            Browser.getInstance().failBrowserProcessGone(e);
                        }
                    }
                };

                return chromeClient.onJsConfirm(ViewBase.this, url, message, result);
            });
        }

        @Override
        public boolean onJsPrompt(long requestId, String url, String message, String defaultValue) {
            return ThreadUtils.runOnUiThreadBlocking(() -> {
                if (host == null)
                    return false;
                // The prompt text travels only with confirm; cancel always sends null.
                final JsPromptResult result = new JsPromptResult() {
                    @Override
                    public void confirm(String result) {
                        ThreadUtils.assertOnUiThread();
                        throwIfNotInitialized();
                        try {
                            host.handleJsDialogResponse(requestId, true, result);
                        } catch (RemoteException e) {
                            Browser.getInstance().failBrowserProcessGone(e);
                        }
                    }

                    @Override
                    public void cancel() {
                        ThreadUtils.assertOnUiThread();
                        throwIfNotInitialized();
                        try {
                            host.handleJsDialogResponse(requestId, false, null);
                        } catch (RemoteException e) {
                            Browser.getInstance().failBrowserProcessGone(e);
                        }
                    }
                };

                return chromeClient.onJsPrompt(ViewBase.this, url, message, defaultValue, result);
            });
        }

        @Override
        public void showAutofillUi(final long requestId, final float x, final float y,
                final float width, final float height, final boolean isRtl,
                final int count, final String[] values, final int[] ids) {
            ThreadUtils.runOnUiThread(() -> {
                // Suggestions are ignored while the autofill UI is disabled on this view.
                if (host == null || !getAutoFillUiEnabled())
                    return;
                autofillUi.showSuggestions(requestId, x, y, width, height, isRtl, count,
                        values, ids);
            });
        }

        @Override
        public void hideAutofillUi(final long requestId) {
            ThreadUtils.runOnUiThread(() -> {
                if (host == null)
                    return;
                autofillUi.hide();
            });
        }

        @Override
        public void showSelectPopup(final long requestId, final String[] labels, final int[] types,
                final int[] selectedIndices, final boolean multiSelect,
                final boolean rightAligned) {
            ThreadUtils.runOnUiThread(() -> {
                if (host == null)
                    return;

                selectPopup
                        .show(requestId, labels, types, selectedIndices, multiSelect, rightAligned);
            });
        }

        @Override
        public void hideSelectPopup(final long requestId) {
            ThreadUtils.runOnUiThread(() -> {
                if (host == null)
                    return;
                selectPopup.dismiss();
            });
        }

        @Override
        public void updateVirtualCursorPosition(final int x, final int y) {
            ThreadUtils.runOnUiThread(() -> {
                if (host == null)
                    return;
                ViewBase.this.updateVirtualCursorPosition(x, y);
            });
        }

        @Override
        public void showVirtualCursor() {
            ThreadUtils.runOnUiThread(() -> {
                if (host == null)
                    return;
                // Unlocking first lets show() take effect after an earlier hideVirtualCursor left
                // the visibility locked.
                virtualCursor.unlockVisibility();
                virtualCursor.show();
            });
        }

        @Override
        public void hideVirtualCursor() {
            ThreadUtils.runOnUiThread(() -> {
                if (host == null)
                    return;
                // The cursor is unlocked to hide it and then locked again. Only the host's show
                // and hide callbacks unlock it.
                virtualCursor.unlockVisibility();
                virtualCursor.hide();
                virtualCursor.lockVisibility();
            });
        }

        @Override
        public void onJavascriptInterfaceValueMethodCall(String moduleName, String objectName,
                String methodName, ChunkedTransactionData data, final int resultTransactionId) {
            // Value calls may arrive split across several binder transactions, and only one may be
            // in flight at a time. For example, chunks for id 7, 7, 7 are accepted and the third
            // completes the call. A chunk for id 8 while 7 is still pending throws instead of
            // mixing the two payloads.
            if (pendingTransactionId == null || pendingTransactionId == resultTransactionId) {
                pendingTransactionId = resultTransactionId;
            } else {
                throw new IllegalArgumentException("Interleaved transaction (" + resultTransactionId
                        + " when handling " + pendingTransactionId + ")");
            }

            final Bundle unpackedArgs;
            // receiveBundleChunk returns null until the last chunk has arrived. Only then is the
            // pending id cleared, so the next call may start a new transaction. Reassembly runs on
            // the binder thread, before anything is posted to the UI thread.
            if ((unpackedArgs = transactionHelper.receiveBundleChunk(data)) != null) {
                pendingTransactionId = null;
            } else {
                return;
            }

            ThreadUtils.runOnUiThread(() -> {
                if (host == null)
                    return;
                jsInterfaceHandler.callMethod(moduleName, objectName, methodName,
                        unpackedArgs, resultTransactionId);
            });
        }

        @Override
        public void onJavascriptInterfaceVoidMethodCall(String moduleName, String objectName,
                String methodName, ChunkedTransactionData data) {
            // Void calls go through the same chunk helper, but no transaction id is tracked. A
            // null result means more chunks are still expected, and nothing is dispatched yet.
            final Bundle unpackedArgs = transactionHelper.receiveBundleChunk(data);
            if (unpackedArgs == null) {
                return;
            }
            ThreadUtils.runOnUiThread(() -> {
                if (host == null)
                    return;
                jsInterfaceHandler.invokeMethodVoid(moduleName, objectName, methodName,
                        unpackedArgs);
            });
        }

        @Override
        public void onBeforeUrlRequest(long requestId, final String url) {
            // The callback sends both the original and the replacement URL back under the original
            // request id. It must be invoked on the UI thread while the view is initialized.
            final ValueCallback<String> callback = new ValueCallback<String>() {
                @Override
                public void onReceiveValue(final String newUrl) {
                    try {
                        ThreadUtils.assertOnUiThread();
                        throwIfNotInitialized();
                        host.filterUrlRequest(requestId, url, newUrl);
                    } catch (final RemoteException e) {
                        Browser.getInstance().failBrowserProcessGone(e);
                    }
                }
            };
            ThreadUtils.runOnUiThread(() -> {
                if (host == null)
                    return;
                viewClient.onBeforeUrlRequest(url, callback);
            });
        }

        @Override
        public void onReceivedIcon(final Bitmap icon) {
            ThreadUtils.runOnUiThread(() -> {
                if (host == null)
                    return;
                chromeClient.onReceivedIcon(ViewBase.this, icon);
            });
        }

        @Override
        public void sendAccessibilityEvent(int eventType) {
            ThreadUtils.runOnUiThread(() -> {
                if (host == null)
                    return;

                ViewBase.this.sendAccessibilityEvent(eventType);
            });
        }

        @Override
        public void requestSendAccessibilityEvent(AccessibilityEvent event) {
            ThreadUtils.runOnUiThread(() -> {
                if (host == null)
                    return;
                // The event is stamped with this app's package before being passed up the view
                // hierarchy.
                event.setPackageName(getContext().getPackageName());
                ViewBase.this.requestSendAccessibilityEvent(ViewBase.this, event);
                postInvalidate();
            });
        }

        @Override
        public void onCursorTypeChanged(final int cursorType) {
            ThreadUtils.runOnUiThread(() -> {
                if (host == null)
                    return;

                ViewBase.this.onCursorTypeChanged(cursorType);
            });
        }
    };


    private final int[] screenLocation = new int[2];

    /**
     * Host object of the remote component.
     */
    IViewBaseHost host;

    private InputConnectionProxyFactory inputConnectionProxyFactory;

    private AccessibilityNodeProvider accessibilityNodeProvider;

    /**
     * Container that hosts the video rendering targets.
     */
    FrameLayout containerLayout;

    private RenderingTarget.Client renderingTargetClient;

    /** RenderingTarget of browser */
    private RenderingTarget renderingTarget;

    /** RenderingTargets by id currently in use */
    final HashMap<Long, RenderingTarget> renderingTargetsById = new HashMap<>();

    /** RenderingTargets which will be destroyed after specified time. */
    final HashSet<RenderingTarget> releasingRenderingTargets = new HashSet<>();

    ViewBaseAutofillUi autofillUi;

    ViewBaseSelectPopup selectPopup;

    VirtualCursor virtualCursor;

    JavascriptInterfaceHandler jsInterfaceHandler;

    private IInputMethodManagerProxy inputMethodManagerProxy;

    ViewClient viewClient;

    ChromeClient chromeClient;

    /** Visible rectangle of window */
    private final Rect windowVisibleRect = new Rect();

    /** Visible rectangle of view on global coordinates. */
    private final Rect globalVisibleRect = new Rect();

    /** Descibes current clip rectangle of view. */
    private final Rect clipRect = new Rect();

    private int viewHeight;

    private int viewWidth;

    private Point screenOffset = new Point();

    /**
     * True to put the rendered surface on top of the window.
     */
    private boolean zOrderOnTop;

    /** Acive transaction ID when receiving chunks. */
    Integer pendingTransactionId;

    /** Helper class used to decode received chunks. */
    final ChunkedTransactionHelper transactionHelper = new ChunkedTransactionHelper();

    /** Surface dispose delay */
    int renderingTargetDisposeDelay;

    /** Size and position of window visible area taken as Rect. */
    private Rect globalLayoutRect;
    /** Installed by init on API 30 and later, removed by dispose. */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    private boolean faviconsEnabled;

    private Boolean textureViewOverride;

    private boolean focusTrackingEnabled;

    private boolean autoFillUiEnabled;

    private VirtualCursor.Client virtualCursorClient;

    public ViewBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ThreadUtils.assertOnUiThread();
        // Default no-op clients mean callbacks can always be dispatched. The setters reject null
        // to keep this rule.
        viewClient = new ViewClient() {};
        chromeClient = new ChromeClient() {};
        setFocusable(true);
        setFocusableInTouchMode(true);
        setAutoFillUiEnabled(true);
    }

    /**
     * An explicit override wins; null falls back to the global browser setting.
     */
    final boolean shouldUseTextureView() {
        if (textureViewOverride == null)
            return Browser.getInstance().getBrowserInfo().isUseTextureViewEnabled();
        return textureViewOverride.booleanValue();
    }

    private void updateScreenLocation() {
        ThreadUtils.assertOnUiThread();
        getLocationOnScreen(screenLocation);
        screenOffset.x = screenLocation[0];
        screenOffset.y = screenLocation[1];
    }

    /**
     * Treats two nulls as equal and a null as unequal to any rectangle.
     */
    private static boolean rectsEqual(Rect r1, Rect r2) {
        if (r1 != null)
            return r1.equals(r2);
        return r2 == null;
    }

    private int readRenderingTargetDisposeDelay() {
        return Browser.getInstance().getBrowserInfo().getRenderingTargetDisposeDelay();
    }

    /**
     * Returns true if the host is initialized, i.e. init() has been called (and it has
     * returned) and dispose() has not been called since.
     */
    public boolean isInitialized() {
        ThreadUtils.assertOnUiThread();
        return host != null;
    }

    /**
     * Setter of InputMethodManagerProxy. A default proxy is created when the handle is null
     * or provides no proxy.
     * @param inputMethodManagerProxyHandle handle of the proxy to use, or null
     */
    public final void setInputMethodManagerProxy(InputMethodManagerProxy.RemoteHandle inputMethodManagerProxyHandle) {
        ThreadUtils.assertOnUiThread();
        // A handle with no proxy is treated like a null handle, and the default proxy is built
        // instead.
        inputMethodManagerProxy = inputMethodManagerProxyHandle == null ? null : inputMethodManagerProxyHandle.getProxy();
        if (inputMethodManagerProxy == null)
            inputMethodManagerProxy = new InputMethodManagerProxy(new InputMethodManagerProxy.InputManagerProxyDelegate() {
                @Override
                public View getView() {
                    // The default proxy stops exposing this view once it is disposed.
                    return host == null ? null : ViewBase.this;
                }

                @Override
                public boolean shouldSuppressOnScreenKeyboard(View view) {
                    return chromeClient.shouldSuppressOnScreenKeyboard(ViewBase.this);
                }
            }).getStub();

        // Before init there is no host to inform yet. The proxy is then passed to createHost.
        if (host != null) {
            try {
                host.setInputMethodManagerProxy(inputMethodManagerProxy);
            } catch (RemoteException e) {
                Browser.getInstance().failBrowserProcessGone(e);
            }
        }
    }

    /**
     * This method initializes and activates this View using default parameters.
     * <p>This method must be called before using most of this class's methods.
     * This method should be called only once after construction.
     * <p>This method must be called on UI thread.
     */
    public final void init() {
        ThreadUtils.assertOnUiThread();
        init(DEFAULT_CONTENT_WIDTH, DEFAULT_CONTENT_HEIGHT, false, "");
    }

    /**
     * This method initializes and activates this View using default parameters.
     * <p>This method must be called before using most of this class's methods.
     * This method should be called only once after construction.
     * <p>This method must be called on UI thread.
     *
     * @param privateBrowsing private browsing mode
     * @param browserContext unique identifier of browsing context
     */
    public final void init(boolean privateBrowsing, String browserContext) {
        ThreadUtils.assertOnUiThread();
        init(DEFAULT_CONTENT_WIDTH, DEFAULT_CONTENT_HEIGHT, privateBrowsing, browserContext);
    }

    /**
     * This method initializes and activates this View using specified parameters.
     * <p>This method must be called before using most of this class's methods.
     * This method should be called only once after construction.
     * <p>This method must be called on UI thread.
     *
     * @param contentWidth the expected width of the content in pixels
     * @param contentHeight the expected height of the content in pixels
     */
    public final void init(int contentWidth, int contentHeight) {
        ThreadUtils.assertOnUiThread();
        init(contentWidth, contentHeight, false, "");
    }

    /**
     * This method initializes and activates this View using specified parameters.
     * <p>This method must be called before using most of this class's methods.
     * This method should be called only once after construction.
     * <p>This method must be called on UI thread.
     *
     * @param contentWidth the expected width of the content in pixels
     * @param contentHeight the expected height of the content in pixels
     * @param privateBrowsing private browsing mode
     * @param browserContext unique identifier of browsing context
     */
    public final void init(int contentWidth, int contentHeight,
                           boolean privateBrowsing, String browserContext) {
        ThreadUtils.assertOnUiThread();
        // A second init on an initialized view throws. After dispose() the view may be initialized
        // again.
        throwIfAlreadyInitialized();

        // Zero or negative content sizes are rejected before any host is created.
        if (contentWidth <= 0)
            throw new IllegalArgumentException("contentWidth must be greater than zero");

        if (contentHeight <= 0)
            throw new IllegalArgumentException("contentHeight must be greater than zero");

        // The proxy must exist before createHost, because it is handed to the host at creation.
        if (inputMethodManagerProxy == null)
            setInputMethodManagerProxy(null);

        TraceAdapter.beginSection("ViewBase.initHost");
        host = createHost(contentWidth, contentHeight,
                privateBrowsing, browserContext, hostClient, inputMethodManagerProxy);
        TraceAdapter.endSection();

        // A null host leaves the view uninitialized. Because host stays null, init() may be called
        // again and every other API keeps throwing IllegalStateException.
        if (host == null)
            return;

        TraceAdapter.beginSection("ViewBase.init");
        // These helpers all capture the host, so they can only be built after a host exists.
        inputConnectionProxyFactory = new InputConnectionProxyFactory(host);
        accessibilityNodeProvider = new AccessibilityNodeProviderProxy(accessibilityClient);
        jsInterfaceHandler = new JavascriptInterfaceHandler(host);
        // Container for the video rendering targets.
        containerLayout = new FrameLayout(getContext());
        // The video container is added before the autofill view, so the autofill UI is drawn above
        // the video surfaces.
        addView(containerLayout);

        // The dispose delay is read once per init; later changes to the global setting do not
        // affect this view.
        renderingTargetDisposeDelay = readRenderingTargetDisposeDelay();
        renderingTargetClient = new RenderingTarget.Client() {
            @Override
            public void onSurfaceChanged(Surface surface, int pixelFormat, int width, int height) {
                try {
                    host.setSurface(surface, pixelFormat, width, height);
                } catch (RemoteException e) {
                    Browser.getInstance().notifyBrowserProcessGone(e);
                }
            }
        };

        if (shouldUseTextureView())
            renderingTarget = new TextureViewRenderingTarget(this, renderingTargetClient);
        else
            renderingTarget = new SurfaceViewRenderingTarget(this, renderingTargetClient,
                    zOrderOnTop ? 1 : 2,
                    false);

        autofillUi = new ViewBaseAutofillUi(getContext(), host);
        addView(autofillUi, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        selectPopup = new ViewBaseSelectPopup(getContext(), host);
        // Before the first layout these sizes may still be zero. onLayout sends the real size once
        // it differs.
        viewWidth = getWidth();
        viewHeight = getHeight();

        updateScreenLocation();
        try {
            virtualCursor = new VirtualCursor(this, virtualCursorClient,
                    host.getVirtualCursorBitmap(),
                    host.getVirtualCursorHotspot(),
                    contentWidth,
                    contentHeight);
            // The host gets the view's bounds in screen coordinates. For example, an offset of
            // (100,50) and a 1280x720 view give Rect(100,50,1380,770).
            host.updateSize(
                    new Rect(
                            screenOffset.x,
                            screenOffset.y,
                            screenOffset.x + viewWidth,
                            screenOffset.y + viewHeight));
            host.activate();
            host.resumeJavascript();
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        } finally {
            // The trace section is closed even when a remote call fails, keeping begin/end calls
            // paired.
            TraceAdapter.endSection();
        }

        globalLayoutRect = new Rect();
        // The listener is installed only on API 30 and later. It forces a relayout when the
        // window's visible display frame changes, so onMeasure can recompute the clip rectangle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener =
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Request a new layout whenever the visible display frame changes.
                            final Rect tmpRect = new Rect();
                            getWindowVisibleDisplayFrame(tmpRect);
                            if (!globalLayoutRect.equals(tmpRect)) {
                                globalLayoutRect = tmpRect;
                                requestLayout();
                            }
                        }
                    });
    }

    /**
     * Creates host object. This method is called by {@link #init}.
     *
     * @param contentWidth the expected width of the content in pixels
     * @param contentHeight the expected height of the content in pixels
     * @param privateBrowsing private browsing mode
     * @param browserContext unique identifier of browsing context
     * @param hostClient host client
     * @param inputMethodManagerProxy IInputMethodManagerProxy object
     * @return host object, or null if no host was created
     */
    abstract IViewBaseHost createHost(int contentWidth, int contentHeight,
                                      boolean privateBrowsing, String browserContext,
                                      IViewBaseHostClient hostClient,
                                      IInputMethodManagerProxy inputMethodManagerProxy);

    /**
     * This method pauses and releases the host together with its rendering targets
     * and helper views.
     * <p>This method must be called on UI thread.
     */
    public final void dispose() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();

        Log.d(TAG, "dispose()");
        try {
            host.pause();
            host.pauseJavascript();
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }

        // The host is paused and its JavaScript stopped before it is released. The field is nulled
        // only after releaseHost(), because subclasses may still need it there.
        releaseHost();

        inputMethodManagerProxy = null;
        accessibilityNodeProvider = null;
        // From here on every posted host callback sees host == null and returns without touching
        // clients or the helper views torn down below.
        host = null;

        if (jsInterfaceHandler != null)
            jsInterfaceHandler.dispose();

        // dispose() requires an initialized view, so the cursor created in init is present here.
        virtualCursor.dispose();
        virtualCursor = null;

        selectPopup.dismiss();
        removeView(autofillUi);

        if (renderingTarget != null) {
            renderingTarget.release();
            renderingTarget = null;
        }

        for (RenderingTarget video : renderingTargetsById.values())
            video.release();
        renderingTargetsById.clear();

        for (RenderingTarget video : releasingRenderingTargets)
            video.release();
        // Clearing the releasing set also cancels the effect of any delayed release still queued,
        // since that task checks membership first.
        releasingRenderingTargets.clear();

        removeView(containerLayout);
        containerLayout = null;
        getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
    }

    /**
     * Calls {@link #dispose} and ignores BrowserProcessGoneException.
     */
    public void disposeQuietly() {
        // Only BrowserProcessGoneException is swallowed; other failures from dispose() still
        // propagate.
        try {
            dispose();
        } catch (BrowserProcessGoneException e) {
            Log.w(TAG, "Caught BrowserProcessGoneException in dispose()");
        }
    }

    abstract void releaseHost();

    @UnstableApi
    public void onCursorTypeChanged(int cursorType) {
        viewClient.onCursorTypeChanged(cursorType);
    }

    /**
     * Returns the ViewClient used for callbacks on this window.
     */
    public ViewClient getViewClient() {
        ThreadUtils.assertOnUiThread();
        return viewClient;
    }

    /**
     * Sets the ViewClient for this window.
     */
    public void setViewClient(ViewClient viewClient) {
        ThreadUtils.assertOnUiThread();
        throwIfNull(viewClient);
        this.viewClient = viewClient;
    }

    /**
     * Returns the ChromeClient used for callbacks on this window.
     */
    public ChromeClient getChromeClient() {
        ThreadUtils.assertOnUiThread();
        return chromeClient;
    }

    /**
     * Sets the ChromeClient for this window.
     */
    public void setChromeClient(ChromeClient chromeClient) {
        ThreadUtils.assertOnUiThread();
        throwIfNull(chromeClient);
        this.chromeClient = chromeClient;
    }

    /**
     * Sets new cursor bitmap and hot spot of the virtual cursor.
     *
     * @param cursor bitmap of new cursor
     * @param hotSpotX X position of the hot spot
     * @param hotSpotY Y position of the hot spot
     */
    @UnstableApi
    public void setCursorBitmap(Bitmap cursor, int hotSpotX, int hotSpotY) {
        getVirtualCursor().setBitmap(cursor, hotSpotX, hotSpotY);
    }

    /**
     * This method pauses component.
     * <p>This method must be called on UI thread.
     * <p>The user must call {@link #resume} to resume component.
     */
    public void pause() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();

        try {
            host.pause();
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    /**
     * This method resumes component.
     * <p>This method must be called on UI thread.
     * <p>The user must call {@link #pause} to pause component.
     */
    public void resume() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            host.resume();
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    /**
     * This method pauses javascript execution of the component.
     * <p>This method must be called on UI thread.
     * <p>To resume javascript you must call {@link #resumeJavascript()} method.
     * <p>To pause whole component you must call {@link #pause()} method.
     */
    public void pauseJavascript() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            host.pauseJavascript();
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    /**
     * This method resumes javascript execution of the component.
     * <p>This method must be called on UI thread.
     * <p>The user must call {@link #pauseJavascript()} to pause javascript execution.
     */
    public void resumeJavascript() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            host.resumeJavascript();
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    /**
     * Controls whether the rendering surface is placed on top of the window.
     * <p>This method must be called before {@link #init} method.
     * <p>This method must be called on UI thread.
     */
    public void setZOrderOnTop(boolean zOrderOnTop) {
        ThreadUtils.assertOnUiThread();
        // The Z-order is read when rendering targets are built, so it can only change before init.
        throwIfAlreadyInitialized();

        this.zOrderOnTop = zOrderOnTop;
    }

    /**
     * Activates specified surface as a rendering target and deactivates surface
     * associated with this view. If surface is null and there is no surface associated
     * with this view, then this view will activate itself.
     *
     * @param surface Surface to render to, or null to restore surface for this view
     * @param format the new pixel format of the surface
     * @param width the new width of the surface
     * @param height the new height of the surface
     */
    public void setExternalSurface(Surface surface, int format, int width, int height) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        // An external surface replaces the view's own rendering target, which is released first so
        // only one surface feeds the host.
        if (surface != null) {
            if (renderingTarget != null) {
                renderingTarget.release();
                renderingTarget = null;
            }

            android.util.Log.i(TAG, "Activating external surface " + surface);
            try {
                host.setSurface(surface, format, width, height);
            } catch (RemoteException e) {
                Browser.getInstance().failBrowserProcessGone(e);
            }
        } else if (renderingTarget == null) {
            android.util.Log.i(TAG, "Deactivating external surface");
            try {
                host.setSurface(null, 0, 0, 0);
            } catch (RemoteException e) {
                Browser.getInstance().failBrowserProcessGone(e);
            }

            if (shouldUseTextureView())
                renderingTarget = new TextureViewRenderingTarget(this, renderingTargetClient);
            else
                renderingTarget = new SurfaceViewRenderingTarget(this, renderingTargetClient,
                        zOrderOnTop ? 1 :
                        2,
                        false);
            // The target appends its view; it goes back right after the video container, where
            // init put it, so the autofill UI and the virtual cursor stay above it.
            removeView(renderingTarget.view);
            addView(renderingTarget.view, indexOfChild(containerLayout) + 1);
        }
    }

    /**
     * Overrides the global TextureView setting for this view.
     * <p>This method must be called before {@link #init} method.
     * @param override when TRUE, force the use of TextureView, when FALSE - force the use of
     * SurfaceView, when NULL - use global settings
     */
    public void setUseTextureViewOverride(final Boolean override) {
        ThreadUtils.assertOnUiThread();
        // The choice is read when rendering targets are created at init, so later changes would
        // not apply to the view's own surface.
        throwIfAlreadyInitialized();
        textureViewOverride = override;
    }

    /**
     * Gets renderer processes PIDs.
     */
    public List<Integer> getRendererProcessesPIDs() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            // The PIDs are copied into a new list. Null is returned if the remote call fails and
            // the exception handler returns.
            final int[] pids = host.getRendererProcessesPIDs();
            final List<Integer> list = new ArrayList<>();
            for (int pid : pids)
                list.add(pid);
            return list;
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
        return null;
    }

    /**
     * Gets a shared preference.
     *
     * @param name Name of the parameter
     * @return Value of the parameter
     */
    public String getPref(String name) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            return host.getPref(name);
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
        return null;
    }

    /**
     * Sets a shared preference.
     *
     * @param name Name of the parameter
     * @param value Value of the parameter
     */
    public void setPref(String name, String value) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            host.setPref(name, value);
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    /**
     * Sets preferences for selecting media components.
     * <p>At least one of enableNormalAudio and enableAudioDescriptions must be true.
     */
    public void setMediaComponentsPreferences(boolean enableNormalAudio, String[] preferredAudioLanguages,
            boolean enableAudioDescriptions, boolean enableSubtitles, String[] preferredSubtitlesLanguages,
            boolean timeShiftSynchronized) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        // Disabling both normal audio and audio descriptions is rejected before anything is sent
        // to the host.
        if (!enableNormalAudio && !enableAudioDescriptions)
            throw new IllegalArgumentException("Either enableNormalAudio or enableAudioDescriptions must be true");
        try {
            host.setMediaComponentsPreferences(enableNormalAudio, preferredAudioLanguages, enableAudioDescriptions,
                    enableSubtitles, preferredSubtitlesLanguages, timeShiftSynchronized);
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    /**
     * Sets preferences for selecting media components.
     *
     * @param preferences media components preferences
     */
    public void setMediaComponentsPreferences(MediaComponentsPreferences preferences) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            // The enum set is flattened into the two booleans and the language lists into arrays,
            // matching the remote signature.
            final boolean normalAudio = preferences.audioSelection.contains(MediaComponentsPreferences.AudioSelection.NORMAL_AUDIO);
            final boolean audioDescriptions = preferences.audioSelection.contains(MediaComponentsPreferences.AudioSelection.AUDIO_DESCRIPTIONS);
            host.setMediaComponentsPreferences(normalAudio,
                    preferences.preferredAudioLanguages.toArray(new String[0]), audioDescriptions,
                    preferences.enableSubtitles,
                    preferences.preferredSubtitlesLanguages.toArray(new String[0]),
                    preferences.timeShiftSynchronized);
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    /**
     * Sets volume of the audio descriptions.
     *
     * @param audioDescriptionsVolume Volume of the audio descriptions
     */
    public void setAudioDescriptionsVolume(float audioDescriptionsVolume) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            host.setAudioDescriptionsVolume(audioDescriptionsVolume);
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    /**
     * Sets volume of the media.
     *
     * @param volume Volume of the media from range 0.0 (silence) to 1.0
     */
    public void setVolume(float volume) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();

        // The bounds are inclusive: 0.0 and 1.0 are accepted, while 1.01 throws.
        if (volume < 0.0 || volume > 1.0)
            throw new IllegalArgumentException(
                    "Invalid volume: " + volume + " (must be between " + "0.0 and 1.0)");

        try {
            host.setVolume(volume);
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    /**
     * Controls whether favicon information is provided to the view client.
     *
     * <p>This method must be called before {@link #init} method.
     * <p>This method must be called on UI thread.
     */
    public void setFaviconsEnabled(boolean enabled) {
        ThreadUtils.assertOnUiThread();
        throwIfAlreadyInitialized();
        faviconsEnabled = enabled;
    }

        /**
         * Controls whether the current focus state of input is controlled by using
         * {@link View#onFocusChanged(boolean, int, Rect)} method and passed to host.
         *
         * <p>This method must be called on UI thread.
         * <p>This method must be called after {@link #init} method.
         */
        public void setFocusTrackingEnabled(boolean enabled) {
            ThreadUtils.assertOnUiThread();
            throwIfNotInitialized();
            this.focusTrackingEnabled = enabled;

            // Enabling pushes the current focus state at once. Disabling sends nothing, and later
            // focus changes are no longer forwarded.
            if (enabled) {
                try {
                    host.setClientFocus(isFocused());
                } catch (RemoteException e) {
                    Browser.getInstance().failBrowserProcessGone(e);
                }
            }
        }

    /**
     * Evaluates specific JavaScript.
     * @param script Java Script source to be evaluated
     * @param resultCallback a callback to be invoked when the script execution
     * completes with the result of the execution (if any).
     */
    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            // The Handler is bound to the UI thread's looper, so the result callback runs on the
            // UI thread. A null callback simply drops the result.
            host.evaluateJavascript(script, new SyncResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode,
                        final Bundle resultData) {
                    if (resultCallback == null) {
                        return;
                    }
                    // The host delivers the script's value under the "result" key.
                    resultCallback.onReceiveValue(resultData.getString("result"));
                }
            });
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    /**
     * Adds Java object to the current window under specified module and object name.
     * Javascript code will be able to execute methods of specified object.
     *
     * @param object any java object
     * @param moduleName name used to identify javascript namespace where object methods will be available for Javascript
     * If empty string is used then object will be accessible from javascript's global namespace using the named-object.
     * @param objectName name used to identify object in javascript's namespace.
     */
    public void addJavascriptInterface(Object object, String moduleName, String objectName) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        jsInterfaceHandler.addObject(object, moduleName, objectName);
    }

    /**
     * Adds Java object to the current window under specified name in javascript's global namespace.
     * Javascript code will be able to execute methods of specified object.
     *
     * @param object any java object
     * @param objectName name used to identify object in javascript's namespace.
     */
    public void addJavascriptInterface(Object object, String objectName) {
        addJavascriptInterface(object, "", objectName);
    }

    /**
     * Removes Java object from the window.
     *
     * @param moduleName name of the javascript namespace
     * @param objectName name of namespace's sub-object.
     */
    public void removeJavascriptInterface(String moduleName, String objectName) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        jsInterfaceHandler.removeObject(moduleName, objectName);
    }

    /**
     * Removes Java object from window.
     *
     * @param objectName name used to identify object in javascript's namespace.
     */
    public void removeJavascriptInterface(String objectName) {
        removeJavascriptInterface("", objectName);
    }

    /**
     * Raises SDK's JavaScript object event.
     *
     * @param moduleName namespace name used to identify javascript's namespace.
     * @param objectName name used to identify event object.
     * @param eventName name of the event
     * @param eventData Bundle containing the data that will be passed to the
     * JavaScript callback
     */
    public void raiseJavascriptInterfaceEvent(String moduleName, String objectName,
            String eventName, Bundle eventData) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        jsInterfaceHandler.raiseEvent(moduleName, objectName, eventName, eventData);
    }

    /**
     * Raises SDK's JavaScript object event.
     *
     * @param objectName name used to identify event object.
     * @param eventName name of the event
     * @param eventData Bundle containing the data that will be passed to the
     * JavaScript callback
     */
    public void raiseJavascriptInterfaceEvent(String objectName, String eventName, Bundle eventData) {
        raiseJavascriptInterfaceEvent("", objectName, eventName, eventData);
    }

    /**
     * Gets cookie manager.
     */
    public abstract CookieManager getCookieManager();

    /**
     * Dispatch generic Motion events. It passes motion event to the remote
     * component.
     */
    @Override
    public boolean dispatchGenericMotionEvent(final MotionEvent event) {
        ThreadUtils.assertOnUiThread();

        // The joystick source bit excludes these events from both the host and the default
        // handling.
        if ((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) > 0)
            return false; // Ignore joystick

        if (host != null) {
            // The autofill UI gets the first chance at each event, and only while it is enabled.
            if (getAutoFillUiEnabled() && autofillUi.dispatchGenericMotionEvent(event))
                return true;

            try {
                return host.dispatchGenericMotionEvent(event);
            } catch (RemoteException e) {
                Browser.getInstance().notifyBrowserProcessGone(e);
                return false;
            }
        }
        // Before init, or after dispose, the normal FrameLayout handling applies.
        return super.dispatchGenericMotionEvent(event);
    }

    /**
     * Dispatch touch events. It passes touch event to the remote
     * component.
     */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        ThreadUtils.assertOnUiThread();

        if ((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) > 0)
            return false; // Ignore joystick

        if (host != null) {
            if (getAutoFillUiEnabled() && autofillUi.dispatchTouchEvent(event))
                return true;

            try {
                return host.dispatchTouchEvent(event);
            } catch (RemoteException e) {
                // When the remote call fails, the event falls through to default handling instead
                // of being reported as consumed.
                Browser.getInstance().notifyBrowserProcessGone(e);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Dispatch key events. It passes key event to the remote
     * component.
     */
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        ThreadUtils.assertOnUiThread();
        // The event's own unicode character is used. dispatchKeyEventWithUnicode lets callers
        // supply a different one.
        return dispatchKeyEventWithUnicode(event, event.getUnicodeChar());
    }

    boolean dispatchKeyEventWithUnicode(final KeyEvent event, int unicodeChar) {
        ThreadUtils.assertOnUiThread();
        if (host != null) {
            if (getAutoFillUiEnabled() && autofillUi.dispatchKeyEvent(event))
                return true;

            try {
                return host.dispatchKeyEvent(event, unicodeChar);
            } catch (RemoteException e) {
                Browser.getInstance().notifyBrowserProcessGone(e);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /* Input connection */

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        ThreadUtils.assertOnUiThread();
        // Without a host there is nothing to edit, so the default connection is returned.
        if (host == null)
            return super.onCreateInputConnection(outAttrs);
        return inputConnectionProxyFactory.onCreateInputConnection(getContext(), outAttrs);
    }

    public InputConnectionProxyFactory getInputConnectionProxyFactory() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        return inputConnectionProxyFactory;
    }

    @Override
    public boolean onCheckIsTextEditor() {
        ThreadUtils.assertOnUiThread();
        // The host decides whether text editing applies. Default behaviour is used before init or
        // on remote failure.
        if (host != null)
            try {
                return host.onCheckIsTextEditor();
            } catch (RemoteException e) {
                Browser.getInstance().notifyBrowserProcessGone(e);
            }
        return super.onCheckIsTextEditor();
    }

    /**
     * Called by a parent to determine the size of this sub-view.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ThreadUtils.assertOnUiThread();

        getWindowVisibleDisplayFrame(windowVisibleRect);
        getGlobalVisibleRect(globalVisibleRect);
        globalVisibleRect.right = globalVisibleRect.left + getWidth();
        globalVisibleRect.bottom = globalVisibleRect.top + getHeight();

        boolean isClipRectChanged = false;
        // Clipping is only reported when the view's full rectangle is not inside the window's
        // visible frame. The rectangle is first widened to the full view size from its on-screen
        // top-left. For example, a visible frame of (0,0,1920,1000) and a view at top 800 with
        // height 400 gives (0,800,w,1200). The intersection is (0,800,w,1000), and the offset
        // turns it into the view-local clip (0,0,w,200).
        if (!windowVisibleRect.contains(globalVisibleRect)) {
            final int left = globalVisibleRect.left;
            final int top = globalVisibleRect.top;
            if (globalVisibleRect.intersect(windowVisibleRect))
                globalVisibleRect.offset(-left, -top);

            // The host is only called when the clip actually changes, so repeated measure passes
            // with the same geometry send nothing.
            if (!rectsEqual(clipRect, globalVisibleRect)) {
                clipRect.set(globalVisibleRect);
                isClipRectChanged = true;
            }
        } else if (!clipRect.isEmpty()) {
            // The view became fully visible again, so the previous clip is cleared and the host is
            // told once.
            clipRect.setEmpty();
            isClipRectChanged = true;
        }

        if (isClipRectChanged) {
            if (host != null) {
                try {
                    // An empty clip rectangle is sent as null, meaning the whole view is visible.
                    host.updateClipRect(clipRect.isEmpty() ? null : clipRect);
                } catch (RemoteException e) {
                    Browser.getInstance().notifyBrowserProcessGone(e);
                }
            }
        }
    }

    /**
     * Assign a size and position to a view and all of its
     * descendants
     *
     * @param changed This is a new size or position for this view
     * @param left Left position, relative to parent
     * @param top Top position, relative to parent
     * @param right Right position, relative to parent
     * @param bottom Bottom position, relative to parent
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        ThreadUtils.assertOnUiThread();
        // The screen location is refreshed on every layout, so the next size update carries the
        // current offset.
        updateScreenLocation();

        if (host != null) {
            final int newWidth = right - left;
            final int newHeight = bottom - top;
            // The host only hears about a size change, and the view's own target is resized to
            // match.
            if (newWidth != viewWidth || newHeight != viewHeight) {
                viewWidth = newWidth;
                viewHeight = bottom - top;
                try {
                    host.updateSize(
                            new Rect(
                                    screenOffset.x,
                                    screenOffset.y,
                                    screenOffset.x + viewWidth,
                                    screenOffset.y + viewHeight));
                    if (renderingTarget != null)
                        renderingTarget.setBounds(0, 0, viewWidth, viewHeight);
                } catch (RemoteException e) {
                    Browser.getInstance().notifyBrowserProcessGone(e);
                }
            }
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        ThreadUtils.assertOnUiThread();
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Focus is forwarded only while tracking is enabled and the view is initialized.
        if (!focusTrackingEnabled || host == null)
            return;
        try {
            host.setClientFocus(gainFocus);
        } catch (RemoteException e) {
            Browser.getInstance().notifyBrowserProcessGone(e);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        ThreadUtils.assertOnUiThread();
        // The view's own rendering target follows this view's visibility before the view itself
        // changes.
        if (renderingTarget != null)
            renderingTarget.setVisibility(visibility);
        super.setVisibility(visibility);
    }

    @Override
    public AccessibilityNodeProvider getAccessibilityNodeProvider() {
        ThreadUtils.assertOnUiThread();
        // This is null until init, and again after dispose unless replaced through the setter.
        return accessibilityNodeProvider;
    }

    public void setAccessibilityNodeProvider(AccessibilityNodeProvider provider) {
        ThreadUtils.assertOnUiThread();
        this.accessibilityNodeProvider = provider;
    }

    /**
     * Sets the renderer process priority policy for the component.
     */
    public void setRendererPriorityPolicy(int rendererRequestedPriority) {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            host.setRendererPriorityPolicy(rendererRequestedPriority);
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    /**
     * Returns the connection info display string provided by the host.
     */
    public String getConnectionInfoDisplayString() {
        ThreadUtils.assertOnUiThread();
        throwIfNotInitialized();
        try {
            return host.getConnectionInfoDisplayString();
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
        return null;
    }

    /**
     * Sets whether to enable Autofill at this view and its subviews.
     */
    public void setAutoFillUiEnabled(boolean enabled) {
        autoFillUiEnabled = enabled;
    }

    /**
     * Returns true if Autofill is enabled at this view and its subviews.
     */
    public boolean getAutoFillUiEnabled() {
        return autoFillUiEnabled;
    }

    protected void throwIfNull(Object object) {
        if (object == null) {
            throw new NullPointerException();
        }
    }

    protected void setVirtualCursorClient(final VirtualCursor.Client client) {
        virtualCursorClient = client;
    }

    /**
     * Throws before init and after dispose instead of returning null.
     */
    protected VirtualCursor getVirtualCursor() {
        throwIfNotInitialized();
        return virtualCursor;
    }

    /**
     * Requires an initialized view, since the cursor exists only between init and dispose.
     */
    protected void setCursorInversion(Boolean invertX, Boolean invertY) {
        virtualCursor.setCursorInversion(invertX, invertY);
    }

    protected void updateVirtualCursorPosition(int x, int y) {
        virtualCursor.setPosition(x, y);
    }

    protected void throwIfNotInitialized() throws IllegalStateException {
        if (host != null)
            return;
        throw new IllegalStateException("View not initialized");
    }

    protected void throwIfAlreadyInitialized() throws IllegalStateException {
        if (host == null)
            return;
        throw new IllegalStateException("View already initialized");
    }

    /**
     * Copies every field except the key code. Event time, repeat count, meta state, device, scan
     * code, flags and source are all kept.
     */
    protected KeyEvent changeKeyEventCode(final KeyEvent event, int newCode) {
        return new KeyEvent(
                event.getDownTime(),
                event.getEventTime(),
                event.getAction(),
                newCode,
                event.getRepeatCount(),
                event.getMetaState(),
                event.getDeviceId(),
                event.getScanCode(),
                event.getFlags(),
                event.getSource());
    }

    /**
     * Read by subclasses; it can only change before init.
     */
    protected final boolean getFaviconsEnabled() {
        return faviconsEnabled;
    }
}
