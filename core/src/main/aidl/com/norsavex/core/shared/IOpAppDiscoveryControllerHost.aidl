package com.norsavex.core.shared;

import com.norsavex.core.shared.OpAppOperator;
import com.norsavex.core.shared.SyncResultReceiver;

/**
 * Discovery commands from OpAppDiscoveryController. Each answers with the "success" boolean; the
 * certificate and key arrive DER-encoded.
 */
interface IOpAppDiscoveryControllerHost {
    void startDiscoveryService(in OpAppOperator[] operators, in byte[] terminalPackagingCertificate, in byte[] terminalPackagingKey, in SyncResultReceiver resultReceiver);
    void stopDiscoveryService(in SyncResultReceiver resultReceiver);
    void startBroadbandDiscovery(in int[] orgIds, in SyncResultReceiver resultReceiver);
    void stopBroadbandDiscovery(in SyncResultReceiver resultReceiver);
    void notifyNewNitOrBat(in String[] newUris, in SyncResultReceiver resultReceiver);
    void uninstallApplication(int appId, int orgId, in SyncResultReceiver resultReceiver);
}
