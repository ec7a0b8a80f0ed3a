package com.norsavex.core.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.norsavex.core.shared.OpAppApplicationId;
import com.norsavex.core.shared.OpAppOperator;
import com.norsavex.core.shared.OpAppSessionParams;
import com.norsavex.core.standin.StandInOpAppSession;
import com.norsavex.core.standin.StandInOpAppViewHost;

import org.junit.Before;
import org.junit.Test;

import java.security.InvalidParameterException;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/** OpAppView's settings, its application calls and the operator's requests. */
public class OpAppViewTest extends StandInHarness {
    private OpAppView view;
    private final List<String> events = new ArrayList<>();
    private final List<Boolean> results = new ArrayList<>();
    private final List<OpAppInstallRequest> installRequests = new ArrayList<>();

    /**
     * Turns each callback into a short string so that a whole sequence can be compared with one
     * assertion.
     */
    private final OpAppClient recorder = new OpAppClient() {
        @Override
        public void onApplicationStartResult(int appId, int orgId, boolean started) {
            events.add("start " + appId + " " + started);
        }

        @Override
        public void onApplicationStopped() {
            events.add("stopped");
        }

        @Override
        public void onApplicationStateChanged(int previousState, int currentState) {
            events.add("state " + previousState + ">" + currentState);
        }

        @Override
        public void onApplicationsDiscovered(OpAppApplicationId[] ids, int triggerReason) {
            // Only the first discovered id is recorded.
            events.add("discovered " + ids[0].getAppId());
        }

        @Override
        public void onApplicationInstallRequest(OpAppApplicationId applicationId, int usageType,
                                                int discoveryMethodMask,
                                                OpAppInstallRequest request) {
            installRequests.add(request);
        }
    };

    @Before
    public void openView() {
        connect();
        view = new OpAppView(activity());
    }

    private StandInOpAppViewHost host() {
        return service.last(StandInOpAppSession.class).opAppHost;
    }

    private void initRecorded() {
        // The first test shows init throws without a tuner delegate, so the delegate must be set
        // before init. The client is installed after init.
        view.setTunerDelegate(new TunerDelegate() {});
        view.init();
        view.setOpAppClient(recorder);
    }

    @Test
    public void initNeedsATunerDelegateAndSettingsReachTheSession() throws Exception {
        // A failed init leaves the view uninitialized.
        assertThrows(RuntimeException.class, view::init);
        assertFalse(view.isInitialized());

        X509Certificate cert = ClientCertificateTest.certificate();
        PrivateKey ecKey = ClientCertificateTest.key();
        // The EC key from ClientCertificateTest is rejected with InvalidParameterException, while
        // the RSA key below is accepted with the same certificate.
        assertThrows(InvalidParameterException.class,
                () -> view.setTerminalPackagingCertAndKey(cert, ecKey));
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(1024);
        PrivateKey rsaKey = rsa.generateKeyPair().getPrivate();
        view.setTerminalPackagingCertAndKey(cert, rsaKey);
        int[] otherKeys = {1001};
        OpAppOperator[] operators = {new OpAppOperator(77, "Op")};
        view.setProfile(2);
        view.setSupportedKeyset(0xF, otherKeys);
        view.setUserAgentSuffix("Op/1");
        view.setOperators(operators);
        initRecorded();

        OpAppSessionParams params = service.last(StandInOpAppSession.class).params;
        assertArrayEquals(cert.getEncoded(), params.rawTerminalPackagingCert);
        assertArrayEquals(rsaKey.getEncoded(), params.rawTerminalPackagingPrivateKey);
        assertEquals(2, params.profile);
        assertEquals(0xF, params.supportedKeyset);
        // assertSame shows the arrays reach the params as the same instances.
        assertSame(otherKeys, params.supportedOtherKeys);
        assertEquals("Op/1", params.userAgentSuffix);
        assertSame(operators, params.operators);
        // After init the settings are locked, and changing one throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> view.setProfile(3));
    }

    @Test
    public void installedApplicationRunsAndHostAnswersReachTheCallbacks() throws Exception {
        initRecorded();
        StandInOpAppViewHost host = host();
        // requestInstall returns the id under which host.answers records the view's answer, which
        // is true once the request is allowed.
        int request = host.requestInstall(5, 77, 1, OpAppClient.DISCOVERY_MASK_DIRECT_URI);
        idle();
        installRequests.get(0).allow();
        assertEquals(true, host.answers.get(request));

        // Each call adds one Boolean to results in call order. finishDiscovery runs before idle()
        // so that the discovery started by updateApplications produces "discovered 5".
        view.startApplication(5, 77, "AutoStart", "AutoStart", 0, results::add);
        view.setApplicationState(2, results::add);
        view.updateApplications(new int[] {77}, results::add);
        host.finishDiscovery();
        idle();
        assertEquals(5, view.getRunningApplicationAppIdOrgId(77).getAppId());
        // A separate, initialized HbbTvView supplies the context handle that is attached.
        HbbTvView hbbTvView = new HbbTvView(activity());
        hbbTvView.init();
        view.attachHbbTvWindow(hbbTvView.getContextHandle(), results::add);
        view.uninstallApplication(5, 77, results::add);
        view.stopApplication(results::add);
        idle();
        // The uninstall stopped the application, so the host answers the stop with false.
        assertEquals(List.of(true, true, true, true, true, false), results);
        assertEquals(List.of("start 5 true", "state 0>2", "discovered 5", "stopped"), events);
    }

    @Test
    public void requestsAreAnsweredOnlyWhileInitialized() throws Exception {
        initRecorded();
        StandInOpAppViewHost host = host();
        int replace = host.requestReplaceUiElements(new int[] {1, 4});
        host.requestInstall(6, 77, 1, 0);
        idle();
        // The replace request is answered with the same element ids it asked for.
        assertArrayEquals(new int[] {1, 4}, (int[]) host.answers.get(replace));

        // A one-element array lets the anonymous client hand its callback out to the test.
        final HbbTvRequestAccessToDistinctiveIdentifierCallback[] identifier = {null};
        view.setOpAppClient(new OpAppClient() {
            @Override
            public void onApplicationRequestAccessToDistinctiveIdentifier(int appId, int orgId,
                    String currentUrl, HbbTvRequestAccessToDistinctiveIdentifierCallback callback) {
                identifier[0] = callback;
            }
        });
        // Request id 9 is chosen by the test, and idle() delivers the request to the temporary
        // client.
        host.client.onApplicationRequestAccessToDistinctiveIdentifier(6, 77, "https://op.test/", 9);
        idle();
        // Putting the recorder back shows that after dispose even an installed client receives
        // nothing.
        view.setOpAppClient(recorder);

        view.dispose();
        assertThrows(IllegalStateException.class, () -> installRequests.get(0).allow());
        // The identifier request went with the session: a late answer is dropped.
        identifier[0].allow();
        assertNull(host.answers.get(9));
        // A stop reported after dispose never reaches the recorder, so events stays empty.
        host.client.onApplicationStopped();
        idle();
        assertEquals(List.of(), events);
        assertNull(service.last(StandInOpAppSession.class));
    }
}
