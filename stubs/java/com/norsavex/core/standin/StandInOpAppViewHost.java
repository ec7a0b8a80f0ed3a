package com.norsavex.core.standin;

import static com.norsavex.core.standin.StandInBrowserService.answerSuccess;

import android.os.Bundle;
import android.os.RemoteException;

import com.norsavex.core.sdk.OpAppClient;
import com.norsavex.core.shared.IOpAppViewHost;
import com.norsavex.core.shared.IOpAppViewHostClient;
import com.norsavex.core.shared.OpAppApplicationId;
import com.norsavex.core.shared.SyncResultReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the browser engine's OpApp host of an OpAppView's page. Applications are installed
 * when the client allows the install requests a test plays; only installed ones start. Each call
 * answers "success" from that state and sends the client the events it implies. The client's
 * answers to played requests are kept in {@link #answers} by request id.
 */
public class StandInOpAppViewHost extends IOpAppViewHost.Default {
    final StandInOpAppSession session;
    public final IOpAppViewHostClient client;
    private final List<OpAppApplicationId> installed = new ArrayList<>();
    /** The client's answers: Boolean "allow", int[] "value", or a distinctive id word. */
    public final Map<Integer, Object> answers = new HashMap<>();
    private OpAppApplicationId running;
    private int state;
    /** Organisations whose discovery runs, null when none does. */
    private int[] discovering;
    private int lastRequestId;

    StandInOpAppViewHost(StandInOpAppSession session) {
        this.session = session;
        this.client = session.params.opAppViewHostClient;
    }

    private OpAppApplicationId find(int appId, int orgId) {
        for (OpAppApplicationId id : installed) {
            if (id.getAppId() == appId && id.getOrgId() == orgId) return id;
        }
        return null;
    }

    @Override
    public void startApplication(int hbbtvAppId, int hbbtvOrgId, String startupLocation,
                                 String launchLocation, int appType,
                                 SyncResultReceiver resultReceiver) throws RemoteException {
        OpAppApplicationId app = find(hbbtvAppId, hbbtvOrgId);
        if (app != null) running = app;
        answerSuccess(resultReceiver, app != null);
        client.onApplicationStartResult(hbbtvAppId, hbbtvOrgId, app != null);
    }

    @Override
    public void stopApplication(SyncResultReceiver resultReceiver) throws RemoteException {
        boolean wasRunning = running != null;
        running = null;
        answerSuccess(resultReceiver, wasRunning);
        if (wasRunning) client.onApplicationStopped();
    }

    @Override
    public void setApplicationState(int newState, SyncResultReceiver resultReceiver)
            throws RemoteException {
        int previous = state;
        boolean success = running != null;
        if (success) state = newState;
        answerSuccess(resultReceiver, success);
        if (success) client.onApplicationStateChanged(previous, newState);
    }

    /** Only a running application has a context to set. */
    @Override
    public void setApplicationContext(String startupLocation, String launchLocation,
                                      String reason, SyncResultReceiver resultReceiver) {
        answerSuccess(resultReceiver, running != null);
    }

    /** Starts a discovery of the organisations given; {@link #finishDiscovery} ends it. */
    @Override
    public void updateApplications(int[] organisationIds, SyncResultReceiver resultReceiver) {
        boolean success = organisationIds.length > 0;
        if (success) discovering = organisationIds;
        answerSuccess(resultReceiver, success);
    }

    @Override
    public void abortRunningDiscovery(SyncResultReceiver resultReceiver) {
        boolean success = discovering != null;
        discovering = null;
        answerSuccess(resultReceiver, success);
    }

    /** Ends the running discovery with the installed applications of its organisations. */
    public void finishDiscovery() throws RemoteException {
        List<OpAppApplicationId> found = new ArrayList<>();
        for (OpAppApplicationId id : installed) {
            for (int orgId : discovering) {
                if (id.getOrgId() == orgId) found.add(id);
            }
        }
        discovering = null;
        if (found.isEmpty()) {
            client.onApplicationsNotDiscovered(OpAppClient.DISCOVERY_REASON_BROADBAND_FINISHED);
        } else {
            client.onApplicationsDiscovered(found.toArray(new OpAppApplicationId[0]),
                    OpAppClient.DISCOVERY_REASON_BROADBAND_FINISHED);
        }
    }

    @Override
    public void uninstallApplication(int hbbtvAppId, int hbbtvOrgId,
                                     SyncResultReceiver resultReceiver) throws RemoteException {
        OpAppApplicationId app = find(hbbtvAppId, hbbtvOrgId);
        installed.remove(app);
        answerSuccess(resultReceiver, app != null);
        if (app != null && app == running) {
            running = null;
            client.onApplicationStopped();
        }
    }

    @Override
    public OpAppApplicationId getRunningApplicationAppIdOrgId(int hbbtvOrgId) {
        return running != null && running.getOrgId() == hbbtvOrgId
                ? running : new OpAppApplicationId(0, 0);
    }

    /** Only the window of an open HbbTV session can be attached. */
    @Override
    public void attachHbbTvWindow(int contentId, SyncResultReceiver resultReceiver) {
        boolean found = false;
        for (Object s : session.service.sessions) {
            found |= s instanceof StandInHbbTvSession && ((StandInHbbTvSession) s).windowId == contentId;
        }
        answerSuccess(resultReceiver, found);
    }

    /** The operator asks to install an application; the client's "allow" installs it. */
    public int requestInstall(int appId, int orgId, int usageType, int discoveryMethodMask)
            throws RemoteException {
        int id = ++lastRequestId;
        OpAppApplicationId app = new OpAppApplicationId(appId, orgId);
        client.onApplicationInstallRequest(app, usageType, discoveryMethodMask,
                new SyncResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        boolean allow = resultData.getBoolean("allow");
                        answers.put(id, allow);
                        if (allow && find(appId, orgId) == null) installed.add(app);
                    }
                });
        return id;
    }

    /** The running application asks to replace UI elements; returns the request id. */
    public int requestReplaceUiElements(int[] elements) throws RemoteException {
        int id = ++lastRequestId;
        client.onReplaceUiElements(elements, new SyncResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                answers.put(id, resultData.getIntArray("value"));
            }
        });
        return id;
    }

    /** The running application asks for the distinctive identifier; returns the request id. */
    public int requestDistinctiveIdentifier(String currentUrl) throws RemoteException {
        int id = ++lastRequestId;
        client.onApplicationRequestAccessToDistinctiveIdentifier(running.getAppId(),
                running.getOrgId(), currentUrl, id);
        return id;
    }

    @Override
    public void requestToAccessDistinctiveIdentifierAllow(int requestCode) {
        answers.put(requestCode, "allow");
    }

    @Override
    public void requestToAccessDistinctiveIdentifierDenyWithReason(int requestCode, int reason) {
        answers.put(requestCode, "deny " + reason);
    }

    @Override
    public void requestToAccessDistinctiveIdentifierHandleInternally(int requestCode) {
        answers.put(requestCode, "internal");
    }
}
