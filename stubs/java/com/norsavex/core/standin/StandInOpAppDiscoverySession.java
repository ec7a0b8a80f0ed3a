package com.norsavex.core.standin;

import static com.norsavex.core.standin.StandInBrowserService.answerSuccess;

import android.os.Bundle;
import android.os.RemoteException;

import com.norsavex.core.sdk.OpAppClient;
import com.norsavex.core.shared.IOpAppDiscoveryControllerHost;
import com.norsavex.core.shared.IOpAppDiscoveryControllerHostClient;
import com.norsavex.core.shared.IOpAppDiscoverySession;
import com.norsavex.core.shared.OpAppApplicationId;
import com.norsavex.core.shared.OpAppDiscoverySessionParams;
import com.norsavex.core.shared.OpAppOperator;
import com.norsavex.core.shared.SyncResultReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the browser engine's session behind an OpAppDiscoveryController: keeps the
 * discovery service's settings and the applications the client allowed to install.
 */
public class StandInOpAppDiscoverySession extends IOpAppDiscoverySession.Default {
    final StandInBrowserService service;
    public final IOpAppDiscoveryControllerHostClient client;
    /** Set while the discovery service runs. */
    public OpAppOperator[] operators;
    public byte[] certificate;
    public byte[] key;
    public int[] broadbandOrgIds;
    /** Installed applications, as "appId/orgId". */
    public final List<String> installed = new ArrayList<>();

    private final IOpAppDiscoveryControllerHost host = new IOpAppDiscoveryControllerHost.Default() {
        @Override
        public void startDiscoveryService(OpAppOperator[] operators, byte[] certificate, byte[] key,
                                          SyncResultReceiver receiver) {
            boolean start = StandInOpAppDiscoverySession.this.operators == null;
            if (start) {
                StandInOpAppDiscoverySession.this.operators = operators;
                StandInOpAppDiscoverySession.this.certificate = certificate;
                StandInOpAppDiscoverySession.this.key = key;
            }
            answerSuccess(receiver, start);
        }

        @Override
        public void stopDiscoveryService(SyncResultReceiver receiver) {
            answerSuccess(receiver, operators != null);
            operators = null;
        }

        /**
         * Runs for the organisations given while the service runs: by the default FQDN, and
         * directly for those of the operators it was started with.
         */
        @Override
        public void startBroadbandDiscovery(int[] orgIds, SyncResultReceiver receiver)
                throws RemoteException {
            answerSuccess(receiver, operators != null);
            if (operators == null) return;
            broadbandOrgIds = orgIds;
            int[] masks = new int[orgIds.length];
            for (int i = 0; i < orgIds.length; i++) {
                masks[i] = OpAppClient.DISCOVERY_MASK_DEFAULT_FQDN;
                for (OpAppOperator o : operators)
                    if (o.getOrgId() == orgIds[i])
                        masks[i] |= OpAppClient.DISCOVERY_MASK_DIRECT_FQDN;
            }
            client.onBroadbandDiscoveryStarted(orgIds, masks);
        }

        @Override
        public void stopBroadbandDiscovery(SyncResultReceiver receiver) {
            answerSuccess(receiver, broadbandOrgIds != null);
            broadbandOrgIds = null;
        }

        @Override
        public void notifyNewNitOrBat(String[] newUris, SyncResultReceiver receiver) {
            answerSuccess(receiver, operators != null && newUris.length > 0);
        }

        @Override
        public void uninstallApplication(int appId, int orgId, SyncResultReceiver receiver) {
            answerSuccess(receiver, installed.remove(appId + "/" + orgId));
        }
    };

    StandInOpAppDiscoverySession(StandInBrowserService service,
                                 OpAppDiscoverySessionParams params) {
        this.service = service;
        client = params.opAppDiscoveryControllerHostClient;
    }

    /** Plays a discovered application asking to be installed; an "allow" installs it. */
    public void requestInstall(int appId, int orgId, int usageType, int discoveryMethodMask)
            throws RemoteException {
        client.onApplicationInstallRequested(new OpAppApplicationId(appId, orgId), usageType,
                discoveryMethodMask, new SyncResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        if (resultData.getBoolean("allow")) installed.add(appId + "/" + orgId);
                    }
                });
    }

    @Override
    public IOpAppDiscoveryControllerHost getOpAppDiscoveryControllerHost() {
        return host;
    }

    @Override
    public void dispose() {
        service.closed(this);
    }
}
