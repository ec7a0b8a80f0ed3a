package com.norsavex.core.standin;

import android.os.RemoteException;
import android.view.KeyEvent;

import com.norsavex.core.shared.DvbLocator;
import com.norsavex.core.shared.HandsetCapabilities;
import com.norsavex.core.shared.IHbbTvViewHost;
import com.norsavex.core.shared.IHbbTvViewHostClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the browser engine's HbbTV host of an HbbTvView's page. One application runs at a
 * time; loads are asked of the client first and start on its allow. Requests an engine makes by
 * itself are played by the public request methods, and the client's answers are kept in
 * {@link #answers} by request id.
 */
public class StandInHbbTvViewHost extends IHbbTvViewHost.Default {
    /** Reported as the reason of an application the client refused to load. */
    private static final int NOT_STARTED_REFUSED = 1;
    /** HbbTV keyset bits: red, green, yellow, blue, navigation, VCR, scroll, info, numeric, alpha. */
    private static final int RED = 0x1, GREEN = 0x2, YELLOW = 0x4, BLUE = 0x8, NAVIGATION = 0x10,
            VCR = 0x20, SCROLL = 0x40, INFO = 0x80, NUMERIC = 0x100, ALPHA = 0x200;

    final StandInHbbTvSession session;
    public final IHbbTvViewHostClient client;
    /** The client's answers by request id: a byte[] file, or a word such as "same" or "allow". */
    public final Map<Long, Object> answers = new HashMap<>();
    /** Stream events the page raised, by listener id, as "name data text status". */
    public final Map<Integer, String> streamEvents = new HashMap<>();
    public int httpLoadTimeout, dvbLoadTimeout, cicamLoadTimeout, broadbandStatus;
    public boolean cicamAvailable, timeShift, broadcastBlocked, handsetRunning;
    public int fsaCacheClears;
    public String ccid;
    public int onid, tsid, sid;
    public byte[] ait;
    /** The last AIT load denial as sent: isSilent, isConnectionError. */
    public boolean[] aitDenial;
    /** The running application: ids, URL, broadcast-related, keyset and other keys; null if none. */
    private App running;
    private App pending;
    private long lastRequestId;

    /** An application as the host knows it. */
    private static class App {
        final int appId, orgId;
        final String url;
        final boolean broadcastRelated;
        int keyset;
        int[] otherKeys = new int[0];

        App(int appId, int orgId, String url, boolean broadcastRelated) {
            this.appId = appId;
            this.orgId = orgId;
            this.url = url;
            this.broadcastRelated = broadcastRelated;
        }
    }

    StandInHbbTvViewHost(StandInHbbTvSession session) {
        this.session = session;
        this.client = session.params.hbbTvViewHostClient;
    }

    @Override
    public void parseAit(int nid, int tid, int sid, String ccid, byte[] aitData)
            throws RemoteException {
        if (aitData == null || aitData.length == 0) {
            client.onAitParsingError();
            return;
        }
        ait = aitData;
        client.onAitParsingCompleted();
    }

    @Override
    public void invalidateAit() throws RemoteException {
        ait = null;
        client.onAitInvalidated();
    }

    /** The allowed application always replaces the running one, whatever autoTransit says. */
    @Override
    public void loadUrlApplication(String url, boolean autoTransit) throws RemoteException {
        pending = new App(0, 0, url, false);
        client.onAppUrlLoadRequest(url, 0);
    }

    /** An AIT application lives in the carousel of the channel the view was last told of. */
    @Override
    public void loadAitApplication(int appId, int orgId) throws RemoteException {
        pending = new App(appId, orgId, String.format("dvb://%x.%x.%x/%x.%x/", onid, tsid, sid,
                orgId, appId), true);
        client.onAitAppLoadRequest(appId, orgId, pending.url, true, 0, false, new String[0],
                pending.url);
    }

    @Override
    public void appUrlLoadRequestCallbackAllow() throws RemoteException {
        start(false);
    }

    @Override
    public void appUrlLoadRequestCallbackDeny() throws RemoteException {
        refuse();
    }

    @Override
    public void appUrlLoadRequestCallbackDenyUser() throws RemoteException {
        refuse();
    }

    @Override
    public void aitAppLoadRequestCallbackAllow() throws RemoteException {
        start(false);
    }

    @Override
    public void aitAppLoadRequestCallbackAllowAndOverrideSecPolicy(boolean isTrusted)
            throws RemoteException {
        start(isTrusted);
    }

    @Override
    public void aitAppLoadRequestCallbackAllowAsTivuPrivileged() throws RemoteException {
        start(true);
    }

    @Override
    public void aitAppLoadRequestCallbackDeny(boolean isSilent, boolean isConnectionError)
            throws RemoteException {
        aitDenial = new boolean[] {isSilent, isConnectionError};
        App app = pending;
        pending = null;
        if (!isSilent) client.onAitApplicationNotStarted(NOT_STARTED_REFUSED, app.appId,
                app.orgId, app.url, true);
    }

    /** Starts the allowed application in place of the running one, and loads its page. */
    private void start(boolean trusted) throws RemoteException {
        App app = pending;
        pending = null;
        stop(true);
        running = app;
        client.onApplicationStarted(app.appId, app.orgId, app.url, app.broadcastRelated, false,
                trusted, true);
        session.viewHost.loadPage(app.url);
    }

    private void refuse() throws RemoteException {
        App app = pending;
        pending = null;
        client.onApplicationNotStarted(NOT_STARTED_REFUSED, app.appId, app.orgId, app.url,
                app.broadcastRelated);
    }

    private void stop(boolean willLoadNewApp) throws RemoteException {
        if (running == null) return;
        App app = running;
        running = null;
        client.onApplicationStopped(app.appId, app.orgId, app.url, app.broadcastRelated,
                willLoadNewApp);
    }

    @Override
    public void terminateApplication() throws RemoteException {
        stop(false);
    }

    /** Only a present AIT can give an autostart application to launch. */
    @Override
    public void terminateApplicationAndLaunchAutostart() throws RemoteException {
        stop(ait != null);
    }

    /** The running application's keyset, as the page sets it, kept to the platform's keys. */
    public void setKeyset(int keyset, int[] otherKeys) throws RemoteException {
        running.keyset = keyset & session.params.supportedKeyset;
        running.otherKeys = otherKeys;
        client.onApplicationKeysetChanged(running.appId, running.orgId, running.url,
                running.broadcastRelated, running.keyset, otherKeys);
    }

    /** A key of the running application's keyset goes to it (-1); others keep their character. */
    @Override
    public int preHandleKeyEvent(KeyEvent event) {
        if (running != null) {
            int code = event.getKeyCode();
            if ((running.keyset & keyGroup(code)) != 0) return -1;
            for (int key : running.otherKeys) {
                if (key == code) return -1;
            }
        }
        return event.getUnicodeChar();
    }

    private static int keyGroup(int code) {
        switch (code) {
            case KeyEvent.KEYCODE_PROG_RED: return RED;
            case KeyEvent.KEYCODE_PROG_GREEN: return GREEN;
            case KeyEvent.KEYCODE_PROG_YELLOW: return YELLOW;
            case KeyEvent.KEYCODE_PROG_BLUE: return BLUE;
            case KeyEvent.KEYCODE_DPAD_UP: case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT: case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER: case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_BACK: return NAVIGATION;
            case KeyEvent.KEYCODE_PAGE_UP: case KeyEvent.KEYCODE_PAGE_DOWN: return SCROLL;
            case KeyEvent.KEYCODE_INFO: return INFO;
            default:
                if (KeyEvent.isMediaSessionKey(code)) return VCR;
                if (code >= KeyEvent.KEYCODE_0 && code <= KeyEvent.KEYCODE_9) return NUMERIC;
                if (code >= KeyEvent.KEYCODE_A && code <= KeyEvent.KEYCODE_Z) return ALPHA;
                return 0;
        }
    }

    @Override
    public void raiseDsmccStreamEvent(int listenerId, String eventName, String eventData,
                                      String eventText, String eventStatus) {
        streamEvents.put(listenerId, eventName + " " + eventData + " " + eventText + " "
                + eventStatus);
    }

    @Override
    public void channelChanged(int originalNetworkId, int transportStreamId, int serviceId,
                               String ccId) {
        onid = originalNetworkId;
        tsid = transportStreamId;
        sid = serviceId;
        ccid = ccId;
    }

    @Override
    public void setBroadbandStatus(int status) {
        broadbandStatus = status;
    }

    @Override
    public void setCicamStatus(boolean isAvailable) {
        cicamAvailable = isAvailable;
    }

    @Override
    public void enableTimeShiftMode() {
        timeShift = true;
    }

    @Override
    public void disableTimeShiftMode() {
        timeShift = false;
    }

    @Override
    public void clearFsaDiskCache() {
        fsaCacheClears++;
    }

    @Override
    public int getHttpLoadTimeout() {
        return httpLoadTimeout;
    }

    @Override
    public void setHttpLoadTimeout(int seconds) {
        httpLoadTimeout = seconds;
    }

    @Override
    public int getDvbLoadTimeout() {
        return dvbLoadTimeout;
    }

    @Override
    public void setDvbLoadTimeout(int seconds) {
        dvbLoadTimeout = seconds;
    }

    @Override
    public int getCicamLoadTimeout() {
        return cicamLoadTimeout;
    }

    @Override
    public void setCicamLoadTimeout(int seconds) {
        cicamLoadTimeout = seconds;
    }

    /** A handset service starts once, and only with some capability to offer. */
    @Override
    public boolean startHandset(HandsetCapabilities capabilities) throws RemoteException {
        boolean started = !handsetRunning && capabilities.getCapabilities() != 0;
        handsetRunning |= started;
        client.onHandsetStarted(started);
        return started;
    }

    @Override
    public void stopHandset() {
        handsetRunning = false;
    }

    @Override
    public void notifyVideoBroadcastBlocked() {
        broadcastBlocked = true;
    }

    @Override
    public void notifyVideoBroadcastUnblocked() {
        broadcastBlocked = false;
    }

    @Override
    public int getHbbTvWindowId() {
        return session.windowId;
    }

    /** The running application asks for a DSM-CC file; returns the request id. */
    public long requestDsmccFile(DvbLocator locator, String path) throws RemoteException {
        long id = ++lastRequestId;
        client.onDsmccFileRequested(running.appId, running.orgId, locator, path, "", running.url,
                running.broadcastRelated, id);
        return id;
    }

    /** The running application asks the CICAM for a file; returns the request id. */
    public long requestCicamFile(String domain, String path) throws RemoteException {
        long id = ++lastRequestId;
        client.onCicamFileRequested(running.appId, running.orgId, domain, path, running.url,
                running.broadcastRelated, id);
        return id;
    }

    /** Asks whether two locators share a carousel; returns the request id. */
    public long identifyCarousel(DvbLocator first, DvbLocator second) throws RemoteException {
        long id = ++lastRequestId;
        client.onDsmccCarouselIdentificationRequested(first, second, id);
        return id;
    }

    /** The running application asks for the distinctive identifier; returns the request id. */
    public int requestDistinctiveIdentifier() throws RemoteException {
        int id = (int) ++lastRequestId;
        client.onApplicationRequestAccessToDistinctiveIdentifier(running.appId, running.orgId,
                running.url, id);
        return id;
    }

    /** The running application's page took too long to load; returns the view id. */
    public long timeOutLoad() throws RemoteException {
        long id = ++lastRequestId;
        client.onApplicationLoadTimedOut(running.appId, running.orgId, running.url,
                running.broadcastRelated, session.windowId, id);
        return id;
    }

    /** The running application listens to a stream event; returns the listener id. */
    public int subscribeStreamEvent(DvbLocator locator, String path, String eventName)
            throws RemoteException {
        int id = (int) ++lastRequestId;
        client.onDsmcccSubscribeStreamEvent(false, path, eventName, 0,
                locator.getOriginalNetworkId(), locator.getTransportStreamId(),
                locator.getServiceId(), locator.getComponentTag(), 0, id);
        return id;
    }

    @Override
    public void requestToAccessDistinctiveIdentifierAllow(int requestId) {
        answers.put((long) requestId, "allow");
    }

    @Override
    public void requestToAccessDistinctiveIdentifierDenyWithReason(int requestId, int reason) {
        answers.put((long) requestId, "deny " + reason);
    }

    @Override
    public void requestToAccessDistinctiveIdentifierHandleInternally(int requestId) {
        answers.put((long) requestId, "internal");
    }

    @Override
    public void cicamFileRequestCallbackSuccess(long requestId, byte[] fileContent) {
        answers.put(requestId, fileContent);
    }

    @Override
    public void cicamFileRequestCallbackNotFound(long requestId) {
        answers.put(requestId, "not found");
    }

    @Override
    public void cicamFileRequestCallbackFailure(long requestId) {
        answers.put(requestId, "failure");
    }

    @Override
    public void dsmccFileRequestCallbackSuccess(long requestId, byte[] fileContent) {
        answers.put(requestId, fileContent);
    }

    @Override
    public void dsmccFileRequestCallbackNotFound(long requestId) {
        answers.put(requestId, "not found");
    }

    @Override
    public void dsmccFileRequestCallbackFailure(long requestId) {
        answers.put(requestId, "failure");
    }

    @Override
    public void dsmccCarouselIdentificationCallbackSameCarousel(long requestId) {
        answers.put(requestId, "same");
    }

    @Override
    public void dsmccCarouselIdentificationCallbackOtherCarousel(long requestId) {
        answers.put(requestId, "other");
    }

    @Override
    public void applicationLoadTimedOutCallbackContinueWaiting(long windowId, long viewId) {
        answers.put(viewId, "wait");
    }

    /** Aborting stops the application whose load timed out. */
    @Override
    public void applicationLoadTimedOutCallbackAbort(long windowId, long viewId)
            throws RemoteException {
        answers.put(viewId, "abort");
        stop(false);
    }
}
