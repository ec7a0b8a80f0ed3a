package com.norsavex.core.shared;

import com.norsavex.core.shared.OpAppApplicationId;
import com.norsavex.core.shared.SyncResultReceiver;

/**
 * The OpApp part of an OpAppView's page. Each receiver is answered with a Bundle holding
 * "success".
 */
interface IOpAppViewHost {
    void startApplication(int hbbtvAppId, int hbbtvOrgId, String startupLocation,
            String launchLocation, int appType, in SyncResultReceiver resultReceiver);
    void stopApplication(in SyncResultReceiver resultReceiver);
    void setApplicationState(int newState, in SyncResultReceiver resultReceiver);
    void setApplicationContext(String startupLocation, String launchLocation, String reason,
            in SyncResultReceiver resultReceiver);
    void updateApplications(in int[] organisationIds, in SyncResultReceiver resultReceiver);
    void abortRunningDiscovery(in SyncResultReceiver resultReceiver);
    void uninstallApplication(int hbbtvAppId, int hbbtvOrgId, in SyncResultReceiver resultReceiver);
    OpAppApplicationId getRunningApplicationAppIdOrgId(int hbbtvOrgId);
    void attachHbbTvWindow(int contentId, in SyncResultReceiver resultReceiver);
    void requestToAccessDistinctiveIdentifierAllow(int requestCode);
    void requestToAccessDistinctiveIdentifierDenyWithReason(int requestCode, int reason);
    void requestToAccessDistinctiveIdentifierHandleInternally(int requestCode);
}
