package com.norsavex.core.standin;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Process;
import android.os.RemoteException;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.accessibility.AccessibilityNodeInfo;

import com.norsavex.core.shared.ChunkedTransactionData;
import com.norsavex.core.shared.ChunkedTransactionHelper;
import com.norsavex.core.shared.IAccessibilityNodeProviderHost;
import com.norsavex.core.shared.IInputMethodManagerProxy;
import com.norsavex.core.shared.IViewBaseHost;
import com.norsavex.core.shared.IViewBaseHostClient;
import com.norsavex.core.shared.ParcelableArrayOfByteArrays;
import com.norsavex.core.shared.SyncResultReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the browser engine's page view host, shared by every view session: keeps what the
 * view sends it, and plays the page's own events through the view's client when a test or the
 * example asks. Requests get ids counted up from 1; each answer is kept under its id.
 */
public class StandInViewHost extends IViewBaseHost.Default {
    /** Side of the square cursor bitmap; its hotspot is the centre. */
    private static final int CURSOR_SIZE = 8;

    final StandInBrowserService service;
    public final IViewBaseHostClient client;
    public IInputMethodManagerProxy inputMethodManagerProxy;
    private final int contentWidth;
    private final int contentHeight;

    /** The view's own surface (null: none), and the video surfaces by id. */
    public Surface surface;
    public final Map<Long, Surface> videoSurfaces = new HashMap<>();
    /** The view's bounds on screen, and every clip rect sent, null meaning the whole view. */
    public Rect bounds;
    public final List<Rect> clipRects = new ArrayList<>();
    public Boolean clientFocus;
    /** Key, touch and motion events in the order they came. */
    public final List<InputEvent> inputEvents = new ArrayList<>();
    /** The focused text field, edited by the keys: characters append, DEL removes the last. */
    public final StringBuilder text = new StringBuilder();
    public final Map<String, String> prefs = new HashMap<>();
    public float volume = 1;
    public float audioDescriptionsVolume = 1;
    public int rendererPriority;
    /** The last media components preferences, arrays as lists, in the call's order. */
    public List<Object> mediaComponents;
    /** JavaScript interface descriptions by "module.object". */
    public final Map<String, Bundle> javascriptInterfaces = new HashMap<>();
    /** Events raised, as "module.object.event". */
    public final List<String> javascriptEvents = new ArrayList<>();
    /** Whole results of the page's value calls, by transaction id. */
    public final Map<Integer, Bundle> javascriptResults = new HashMap<>();
    /** The answer to each request, by request id: the answering call's arguments. */
    public final Map<Long, List<Object>> answers = new HashMap<>();
    public final AccessibilityHost accessibility = new AccessibilityHost();
    public long lastRequestId;
    private int lastTransactionId;
    private final Map<Integer, ChunkedTransactionHelper> resultChunks = new HashMap<>();

    StandInViewHost(StandInBrowserService service, int contentWidth, int contentHeight,
                    IViewBaseHostClient client, IInputMethodManagerProxy inputMethodManagerProxy) {
        this.service = service;
        this.contentWidth = contentWidth;
        this.contentHeight = contentHeight;
        this.client = client;
        this.inputMethodManagerProxy = inputMethodManagerProxy;
    }

    /** Loads a page: there is nothing to fetch, so it starts and finishes at once. */
    void loadPage(String url) throws RemoteException {
        client.onPageStarted(url);
        client.onPageFinished(url);
    }

    /** The page's accessibility tree: nodes the test puts in, bounds relative to the view. */
    public static class AccessibilityHost extends IAccessibilityNodeProviderHost.Default {
        public final Map<Integer, Rect> nodes = new HashMap<>();
        /** Actions performed, as "virtualViewId:action". */
        public final List<String> actions = new ArrayList<>();

        @Override
        public AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
            if (!nodes.containsKey(virtualViewId)) return null;
            AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
            node.setBoundsInScreen(nodes.get(virtualViewId));
            return node;
        }

        @Override
        public boolean performAction(int virtualViewId, int action, Bundle arguments) {
            return nodes.containsKey(virtualViewId) && actions.add(virtualViewId + ":" + action);
        }
    }

    @Override
    public IAccessibilityNodeProviderHost getAccessibilityNodeProviderHost(int windowId, int viewId) {
        return accessibility;
    }

    @Override
    public void setInputMethodManagerProxy(IInputMethodManagerProxy proxy) {
        inputMethodManagerProxy = proxy;
    }

    @Override
    public void setSurface(Surface surface, int format, int width, int height) {
        this.surface = surface;
    }

    @Override
    public void setVideoSurface(long id, Surface surface) {
        videoSurfaces.put(id, surface);
    }

    @Override
    public Bitmap getVirtualCursorBitmap() {
        Bitmap cursor = Bitmap.createBitmap(CURSOR_SIZE, CURSOR_SIZE, Bitmap.Config.ARGB_8888);
        cursor.eraseColor(Color.WHITE);
        return cursor;
    }

    @Override
    public Point getVirtualCursorHotspot() {
        return new Point(CURSOR_SIZE / 2, CURSOR_SIZE / 2);
    }

    @Override
    public void updateSize(Rect bounds) {
        this.bounds = new Rect(bounds);
    }

    @Override
    public void updateClipRect(Rect clipRect) {
        clipRects.add(clipRect == null ? null : new Rect(clipRect));
    }

    @Override
    public void pause() throws RemoteException {
        service.checkAlive();
    }

    @Override
    public void setClientFocus(boolean focused) {
        clientFocus = focused;
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return inputEvents.add(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return inputEvents.add(event);
    }

    /** Returns true when the key edited the text. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event, int unicodeChar) {
        inputEvents.add(event);
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
            if (text.length() == 0) return false;
            text.setLength(text.offsetByCodePoints(text.length(), -1));
            return true;
        }
        if (unicodeChar == 0) return false;
        text.appendCodePoint(unicodeChar);
        return true;
    }

    /** The page renders in the service's own process. */
    @Override
    public int[] getRendererProcessesPIDs() {
        return new int[] {Process.myPid()};
    }

    @Override
    public void setRendererPriorityPolicy(int rendererRequestedPriority) {
        rendererPriority = rendererRequestedPriority;
    }

    @Override
    public String getConnectionInfoDisplayString() {
        return "Browser " + service.version + " (pid " + Process.myPid() + ") for client pid "
                + service.clientPid + ", content " + contentWidth + "x" + contentHeight;
    }

    @Override
    public String getPref(String name) {
        return prefs.get(name);
    }

    @Override
    public void setPref(String name, String value) {
        prefs.put(name, value);
    }

    @Override
    public void setMediaComponentsPreferences(boolean enableNormalAudio, String[] preferredAudioLanguages,
            boolean enableAudioDescriptions, boolean enableSubtitles,
            String[] preferredSubtitlesLanguages, boolean timeShiftSynchronized) {
        mediaComponents = Arrays.asList(enableNormalAudio, Arrays.asList(preferredAudioLanguages),
                enableAudioDescriptions, enableSubtitles, Arrays.asList(preferredSubtitlesLanguages),
                timeShiftSynchronized);
    }

    @Override
    public void setAudioDescriptionsVolume(float volume) {
        audioDescriptionsVolume = volume;
    }

    @Override
    public void setVolume(float volume) {
        this.volume = volume;
    }

    /**
     * No JavaScript engine here: the value sent back is the script's length in characters, so a
     * test can tell which script the answer belongs to.
     */
    @Override
    public void evaluateJavascript(String script, SyncResultReceiver resultReceiver) {
        Bundle result = new Bundle();
        result.putString("result", String.valueOf(script.length()));
        resultReceiver.send(0, result);
    }

    @Override
    public void addJavascriptInterface(Bundle objectInfo) {
        javascriptInterfaces.put(objectInfo.getString("moduleName") + "."
                + objectInfo.getString("objectName"), objectInfo);
    }

    @Override
    public void removeJavascriptInterface(String moduleName, String objectName) {
        javascriptInterfaces.remove(moduleName + "." + objectName);
    }

    @Override
    public void raiseJavascriptInterfaceEvent(String moduleName, String objectName,
            String eventName, Bundle eventArgs) {
        javascriptEvents.add(moduleName + "." + objectName + "." + eventName);
    }

    @Override
    public void javascriptInterfaceMethodCallResult(int resultTransactionId, ChunkedTransactionData data) {
        Bundle result = resultChunks.computeIfAbsent(resultTransactionId,
                id -> new ChunkedTransactionHelper()).receiveBundleChunk(data);
        if (result != null) {
            resultChunks.remove(resultTransactionId);
            javascriptResults.put(resultTransactionId, result);
        }
    }

    /**
     * The page calls a method of an added interface, with String, Integer, Double or Boolean
     * arguments. Methods the description calls "void" go as void calls and return 0; any other
     * name as a value call, returning the transaction id its result comes back under.
     */
    public int callJavascript(String moduleName, String objectName, String methodName, Object... args)
            throws RemoteException {
        Bundle bundle = new Bundle();
        bundle.putInt("count", args.length);
        for (int i = 0; i < args.length; i++) {
            String key = Integer.toString(i);
            if (args[i] instanceof Integer) bundle.putInt(key, (Integer) args[i]);
            else if (args[i] instanceof Double) bundle.putDouble(key, (Double) args[i]);
            else if (args[i] instanceof Boolean) bundle.putBoolean(key, (Boolean) args[i]);
            else bundle.putString(key, (String) args[i]);
        }
        Bundle info = javascriptInterfaces.get(moduleName + "." + objectName);
        int index = info == null ? -1
                : Arrays.asList(info.getStringArray("methodNames")).indexOf(methodName);
        if (index >= 0 && "void".equals(info.getStringArray("methodTypes")[index])) {
            ChunkedTransactionHelper.sendBundle(bundle, data -> client
                    .onJavascriptInterfaceVoidMethodCall(moduleName, objectName, methodName, data));
            return 0;
        }
        int id = ++lastTransactionId;
        ChunkedTransactionHelper.sendBundle(bundle, data -> client.onJavascriptInterfaceValueMethodCall(
                moduleName, objectName, methodName, data, id));
        return id;
    }

    /** A certificate error (net error code) on url; returns the request id. */
    public long sslError(int netError, byte[] certDerBytes, String url) throws RemoteException {
        client.onReceivedSslError(++lastRequestId, netError, certDerBytes, url);
        return lastRequestId;
    }

    public long httpAuthRequest(String host, String realm, boolean firstAttempt) throws RemoteException {
        client.onReceivedHttpAuthRequest(++lastRequestId, host, realm, firstAttempt);
        return lastRequestId;
    }

    /** A server at host:port asks for a certificate of keyTypes, from any issuer. */
    public long clientCertRequest(String host, int port, String... keyTypes) throws RemoteException {
        client.onReceivedClientCertRequest(++lastRequestId, keyTypes,
                new ParcelableArrayOfByteArrays(new byte[0][]), host, port);
        return lastRequestId;
    }

    /** The page's ratings (flattened TvContentRatings) exceed the criteria; the query id is "q" + id. */
    public long parentalControlQuery(String url, String... ratings) throws RemoteException {
        client.onParentalControlQuery(++lastRequestId, url, "q" + lastRequestId, ratings);
        return lastRequestId;
    }

    public long storageQuotaRequest(String url, long quota) throws RemoteException {
        client.onRequestPersistentStorageQuotaPermission(++lastRequestId, url, quota);
        return lastRequestId;
    }

    public long urlRequest(String url) throws RemoteException {
        client.onBeforeUrlRequest(++lastRequestId, url);
        return lastRequestId;
    }

    /** Returns whether the client handles the alert; its request id is then lastRequestId. */
    public boolean jsAlert(String url, String message) throws RemoteException {
        return client.onJsAlert(++lastRequestId, url, message);
    }

    /** As jsAlert, for a prompt offering defaultValue. */
    public boolean jsPrompt(String url, String message, String defaultValue) throws RemoteException {
        return client.onJsPrompt(++lastRequestId, url, message, defaultValue);
    }

    /**
     * Autofill suggestions for a field at x,y of width by height; each id is its value's hash, not
     * its position, as the engine's ids are its own.
     */
    public long showAutofill(float x, float y, float width, float height, String... values)
            throws RemoteException {
        int[] ids = new int[values.length];
        Arrays.setAll(ids, i -> values[i].hashCode());
        client.showAutofillUi(++lastRequestId, x, y, width, height, false, values.length, values, ids);
        return lastRequestId;
    }

    /** A select element's popup, every option selectable and none selected. */
    public long showSelectPopup(boolean multiSelect, String... labels) throws RemoteException {
        int[] types = new int[labels.length];
        Arrays.fill(types, 2);
        client.showSelectPopup(++lastRequestId, labels, types, new int[0], multiSelect, false);
        return lastRequestId;
    }

    private void answer(long requestId, Object... args) {
        answers.put(requestId, Arrays.asList(args));
    }

    @Override
    public void allowPersistentStorageQuotaPermissionRequest(long requestId) {
        answer(requestId, "allow");
    }

    @Override
    public void denyPersistentStorageQuotaPermissionRequest(long requestId) {
        answer(requestId, "deny");
    }

    @Override
    public void allowParentalControlQuery(long requestId) {
        answer(requestId, "allow");
    }

    @Override
    public void denyParentalControlQuery(long requestId) {
        answer(requestId, "deny");
    }

    @Override
    public void handleSslErrorResponse(long requestId, boolean proceed) {
        answer(requestId, proceed);
    }

    /** Kept as algorithm, key bytes and the chain's byte arrays. */
    @Override
    public void handleClientCertificateResponse(long requestId, String algorithm, byte[] encodedKey,
            ParcelableArrayOfByteArrays encodedChain) {
        answer(requestId, algorithm, encodedKey, encodedChain.getPayload());
    }

    @Override
    public void handleHttpAuthResponse(long requestId, String username, String password) {
        answer(requestId, username, password);
    }

    @Override
    public void handleJsDialogResponse(long requestId, boolean confirmed, String result) {
        answer(requestId, confirmed, result);
    }

    @Override
    public void filterUrlRequest(long requestId, String url, String newUrl) {
        answer(requestId, url, newUrl);
    }

    @Override
    public void cancelAutofill(long requestId) {
        answer(requestId, "cancel");
    }

    @Override
    public void acceptAutofillSuggestion(long requestId, int position) {
        answer(requestId, "accept", position);
    }

    @Override
    public void deleteAutofillSuggestion(long requestId, int position) {
        answer(requestId, "delete", position);
    }

    /** Kept as the chosen indices, null when the popup was cancelled. */
    @Override
    public void handleSelectPopupResponse(long requestId, int[] selectedIndices) {
        answer(requestId, selectedIndices == null ? null : Arrays.toString(selectedIndices));
    }
}
