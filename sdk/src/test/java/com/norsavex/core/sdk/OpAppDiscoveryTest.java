package com.norsavex.core.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.norsavex.core.shared.OpAppApplicationId;
import com.norsavex.core.shared.OpAppOperator;
import com.norsavex.core.standin.StandInOpAppDiscoverySession;

import org.junit.Test;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/** OpAppDiscoveryController. */
public class OpAppDiscoveryTest extends StandInHarness {
    private final List<Object> events = new ArrayList<>();
    private final List<OpAppInstallRequest> requests = new ArrayList<>();

    /**
     * connect must come before the controller is built, and the client is set before init so that
     * no early callback goes unrecorded.
     */
    private OpAppDiscoveryController controller() {
        connect();
        OpAppDiscoveryController controller = new OpAppDiscoveryController();
        controller.setOpAppDiscoveryControllerClient(new OpAppDiscoveryControllerClient() {
            @Override
            public void onBroadbandDiscoveryStarted(OpAppBroadbandDiscoveryConfiguration[] configurations) {
                // Each configuration is recorded as "orgId:mask".
                for (OpAppBroadbandDiscoveryConfiguration c : configurations)
                    events.add(c.getOrgId() + ":" + c.getDiscoveryMethodMask());
            }

            @Override
            public void onApplicationInstallRequested(OpAppApplicationId id, int usageType,
                                                      int discoveryMethodMask, OpAppInstallRequest request) {
                events.add("install " + id.getAppId() + "/" + id.getOrgId());
                requests.add(request);
            }
        });
        controller.init();
        return controller;
    }

    @Test
    public void discoveryServiceGetsTheCertificateAndKeyEncoded() throws Exception {
        OpAppDiscoveryController controller = controller();
        X509Certificate certificate = ClientCertificateTest.certificate();
        PrivateKey key = ClientCertificateTest.key();
        controller.startDiscoveryService(new OpAppOperator[] {new OpAppOperator(0x2a, "Operator")},
                certificate, key, events::add);
        // Organisation 0x2a (42) is the operator passed to startDiscoveryService, and 7 is not,
        // which is why their masks differ. idle() lets the queued callbacks reach events.
        controller.startBroadbandDiscovery(new int[] {7, 0x2a}, events::add);
        idle();
        StandInOpAppDiscoverySession session = service.last(StandInOpAppDiscoverySession.class);
        assertArrayEquals(certificate.getEncoded(), session.certificate);
        assertArrayEquals(key.getEncoded(), session.key);
        // Organisations paired with their masks: default FQDN, and direct FQDN for an operator's.
        assertEquals(List.of(true, true, "7:32", "42:40"), events);
    }

    @Test
    public void installAnswersReachTheHostUntilDispose() throws Exception {
        OpAppDiscoveryController controller = controller();
        StandInOpAppDiscoverySession session = service.last(StandInOpAppDiscoverySession.class);
        session.requestInstall(3, 0x2a, 1, OpAppClient.DISCOVERY_MASK_DEFAULT_FQDN);
        idle();
        // allow reaches the session, which records it as "appId/orgId", here "3/42".
        requests.get(0).allow();
        assertEquals(List.of("3/42"), session.installed);
        controller.uninstallApplication(3, 0x2a, events::add);
        idle();
        assertEquals(List.of("install 3/42", true), events);

        session.requestInstall(4, 0x2a, 1, OpAppClient.DISCOVERY_MASK_DEFAULT_FQDN);
        idle();
        // Once the controller is disposed, answering the still-pending second request throws
        // IllegalStateException.
        controller.dispose();
        assertThrows(IllegalStateException.class, () -> requests.get(1).allow());
    }
}
