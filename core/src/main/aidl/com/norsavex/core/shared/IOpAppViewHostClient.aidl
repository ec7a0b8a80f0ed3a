package com.norsavex.core.shared;

import com.norsavex.core.shared.OpAppApplicationId;
import com.norsavex.core.shared.SyncResultReceiver;

/**
 * OpApp events of an OpAppView's page. The install request is answered with "allow" and the
 * UI elements request with "value" on their receivers.
 */
interface IOpAppViewHostClient {
    void onApplicationStartResult(int hbbtvAppId, int hbbtvOrgId, boolean started);
    void onApplicationStopped();
    void onApplicationKeysetChanged(int hbbtvAppId, int hbbtvOrgId, int keyset, in int[] otherKeys);
    void onApplicationUpdateFinished(int hbbtvAppId, int hbbtvOrgId, boolean immediate);
    void onApplicationStateChanged(int previousState, int currentState);
    void onApplicationInputActivated(boolean gainFocus);
    void onApplicationInputDeactivated();
    void onApplicationsDiscovered(in OpAppApplicationId[] appsOrgIds, int reason);
    void onApplicationsNotDiscovered(int reason);
    void onApplicationInstallRequest(in OpAppApplicationId applicationId, int usageType,
            int discoveryMethodMask, in SyncResultReceiver receiver);
    void onReplaceUiElements(in int[] elements, in SyncResultReceiver receiver);
    void onVideoBroadcastActivated(int videoBroadcastId);
    void onVideoBroadcastDeactivated(int videoBroadcastId);
    void onApplicationUpdateInterrupted(int reason);
    void onApplicationRequestAccessToDistinctiveIdentifier(int hbbtvAppId, int hbbtvOrgId,
            String currentUrl, int requestCode);
}
