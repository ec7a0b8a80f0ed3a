/*
 * Tests how BroadcastResource registers with the service and how the resource passes between
 * instances. init and initWithResourceOwned each open a session, read back through service.last,
 * whose usedResourceId and owner fields show the registration. setResourceNeeded and
 * forceRequestBroadcastResource make the current owner's client decide whether to give the
 * resource up, and events records what each client saw, in order.
 */
package com.norsavex.core.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.norsavex.core.standin.StandInBroadcastResourceSession;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** BroadcastResource. */
public class BroadcastResourceTest extends StandInHarness {
    /**
     * Shared by every recorder, so the order of events across instances can be asserted.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Builds a client that logs under the given name and confirms a release request when release
     * is true, otherwise denies it.
     */
    private BroadcastResourceClient recorder(String name, boolean release) {
        return new BroadcastResourceClient() {
            @Override
            public void onResourceGranted() {
                events.add(name + " granted");
            }

            @Override
            public void onResourceReleaseRequested(BroadcastResourceReleaseRequest request) {
                events.add(name + " asked");
                if (release) request.confirm();
                else request.deny();
            }
        };
    }

    @Test
    public void registrationCarriesTheOwnedFlag() {
        connect();
        new BroadcastResource().init();
        StandInBroadcastResourceSession plain = service.last(StandInBroadcastResourceSession.class);
        BroadcastResource owned = new BroadcastResource();
        owned.initWithResourceOwned();
        StandInBroadcastResourceSession owner = service.last(StandInBroadcastResourceSession.class);
        assertEquals(Integer.valueOf(-1), plain.usedResourceId);
        assertEquals(Integer.valueOf(0), owner.usedResourceId);
        assertTrue(owner.owner);
        assertFalse(plain.owner);
        // After dispose the session no longer owns the resource, and the disposed instance refuses
        // further calls with IllegalStateException.
        owned.dispose();
        assertFalse(owner.owner);
        assertThrows(IllegalStateException.class, owned::setResourceNeeded);
    }

    @Test
    public void theDefaultClientGivesTheResourceUp() {
        connect();
        // No client is set on this owner, so its default answer decides the release.
        new BroadcastResource().initWithResourceOwned();
        StandInBroadcastResourceSession first = service.last(StandInBroadcastResourceSession.class);
        BroadcastResource second = new BroadcastResource();
        second.setBroadcastResourceClient(recorder("second", true));
        second.init();
        StandInBroadcastResourceSession secondSession =
                service.last(StandInBroadcastResourceSession.class);
        second.setResourceNeeded();
        idle();
        assertEquals(List.of("second granted"), events);
        // The session records each answer to a release request: 1 for the confirmation here, 0 for
        // the denial below.
        assertEquals(List.of(1), first.releaseAnswers);
        assertFalse(first.owner);

        // A client that refuses keeps it.
        BroadcastResource third = new BroadcastResource();
        third.setBroadcastResourceClient(recorder("third", true));
        third.init();
        // The client is swapped after second was granted; the one asked is whichever client is set
        // when the request arrives.
        second.setBroadcastResourceClient(recorder("second", false));
        third.forceRequestBroadcastResource();
        idle();
        assertEquals(List.of("second granted", "second asked"), events);
        assertEquals(List.of(0), secondSession.releaseAnswers);
        assertFalse(service.last(StandInBroadcastResourceSession.class).owner);
    }
}
