package com.norsavex.core.sdk;

import android.os.RemoteException;

import com.norsavex.core.shared.IBroadcastResourceHost;
import com.norsavex.core.shared.IBroadcastResourceHostClient;
import com.norsavex.core.shared.IBroadcastResourceSession;
import com.norsavex.core.shared.SyncResultReceiver;

/**
 * The BroadcastResource provides API to claim or receive broadcast resource
 * ownership. It allows to embed some logic to manage shared hardware related to video
 * tuning to its BroadcastResourceClient. One might register as a
 * BroadcastResourceClient, to trace broadcast component usage.
 */
public class BroadcastResource {
    /**
     * Sent as usedResourceId to host.register: -1 when nothing is owned, 0 when the resource is
     * owned already.
     */
    private static final int RESOURCE_UNOWNED = -1;
    private static final int RESOURCE_OWNED = 0;
    private static final int[] NO_CANDIDATES = new int[0];

    IBroadcastResourceSession session;
    private IBroadcastResourceHost host;
    BroadcastResourceClient client;
    /**
     * Host callbacks are posted to the UI thread. They are dropped if dispose has cleared the
     * session by the time they run.
     */
    private final IBroadcastResourceHostClient hostClient =
            new IBroadcastResourceHostClient.Stub() {
        @Override
        public void onResourceGranted(int resourceId) {
            ThreadUtils.runOnUiThread(() -> {
                if (session != null)
                    client.onResourceGranted();
            });
        }

        @Override
        public void onResourceReleaseRequested(SyncResultReceiver resultReceiver) {
            ThreadUtils.runOnUiThread(() -> {
                if (session != null) {
                    BroadcastResourceReleaseCallback releaseCallback =
                            (isConfirmed) -> resultReceiver.send(isConfirmed ? 1 : 0, null);
                    client.onResourceReleaseRequested(new BroadcastResourceReleaseRequest(releaseCallback));
                }
            });
        }
    };

    /**
     * BroadcastResource constructor. If broadcast resource client was not set
     * BroadcastResource will use its own client that handles all resource release requests
     * from other clients
     */
    public BroadcastResource() {
        ThreadUtils.assertOnUiThread();

        // The default client confirms every release request, so without a custom client the
        // resource is given up whenever another party asks.
        client = new BroadcastResourceClient() {
            @Override
            public void onResourceGranted() {
            }

            @Override
            public void onResourceReleaseRequested(BroadcastResourceReleaseRequest request) {
                request.confirm();
            }
        };
    }

    final void ensureInitialized() {
        if (session == null) {
            throw new IllegalStateException("BroadcastResource not initialized");
        }
    }

    private void register(int usedResourceId, int[] resourceCandidates) {
        ThreadUtils.assertOnUiThread();

        // Only one of init or initWithResourceOwned may run until dispose clears the session.
        if (session != null) {
            throw new IllegalStateException("BroadcastResource already initialized");
        }

        try {
            session = Browser.getInstance().getClientSessionFactory()
                    .createBroadcastResourceSession(hostClient);

            // A null session throws directly. It is not a RemoteException, so it is not routed to
            // failBrowserProcessGone.
            if (session == null) {
                throw new RuntimeException("Unable to initialize BroadcastResource");
            }

            host = session.getBroadcastResourceHost();
            host.register(usedResourceId, resourceCandidates);
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    /**
     * Set broadcast resource client. If no broadcast resource client is set,
     * BroadcastResource will use its own client that handles all resource release requests
     * from other clients
     *
     * @param broadcastResourceClient callback object called when BroadcastResource state changes
     */
    public void setBroadcastResourceClient(BroadcastResourceClient broadcastResourceClient) {
        ThreadUtils.assertOnUiThread();

        // Callbacks read this field on the UI thread when they run, so a client set after init
        // still receives them.
        client = broadcastResourceClient;
    }

    /**
     * Initialize BroadcastResource without owning the resource and without resource candidates.
     */
    public void init() {
        register(RESOURCE_UNOWNED, NO_CANDIDATES);
    }

    /**
     * Initialize BroadcastResource and report resource is owned already.
     */
    public void initWithResourceOwned() {
        register(RESOURCE_OWNED, NO_CANDIDATES);
    }

    /**
     * Dispose of BroadcastResource.
     */
    public void dispose() {
        ThreadUtils.assertOnUiThread();
        ensureInitialized();

        // The host is unregistered before the session is disposed. If unregister throws, both
        // fields keep their values.
        try {
            host.unregister();
            host = null;
            session.dispose();
            session = null;
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    /**
     * Set client needed the resource
     */
    public void setResourceNeeded() {
        ThreadUtils.assertOnUiThread();
        ensureInitialized();

        try {
            host.setResourceNeeded();
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    /**
     * Set client not needed the resource
     */
    public void setResourceNotNeeded() {
        ThreadUtils.assertOnUiThread();
        ensureInitialized();

        try {
            host.setResourceNotNeeded();
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }

    /**
     * Request broadcast resource immediately.
     */
    public void forceRequestBroadcastResource() {
        ThreadUtils.assertOnUiThread();
        ensureInitialized();

        try {
            host.forceRequestBroadcastResource();
        } catch (RemoteException e) {
            Browser.getInstance().failBrowserProcessGone(e);
        }
    }
}
