package com.norsavex.core.standin;

import android.os.Bundle;
import android.os.RemoteException;

import com.norsavex.core.shared.IBroadcastResourceHost;
import com.norsavex.core.shared.IBroadcastResourceHostClient;
import com.norsavex.core.shared.IBroadcastResourceSession;
import com.norsavex.core.shared.SyncResultReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the browser engine's session behind a BroadcastResource. The one broadcast resource
 * goes to a registration that needs it when nobody owns it; when another owns it, the owner is
 * asked to release it first.
 */
public class StandInBroadcastResourceSession extends IBroadcastResourceSession.Default {
    /** The id of the one broadcast resource. */
    static final int RESOURCE = 0;

    final StandInBrowserService service;
    public final IBroadcastResourceHostClient client;
    /** As registered: -1 when nothing was owned, else the resource owned; null before. */
    public Integer usedResourceId;
    public boolean owner;
    /** The result codes this session's client answered release requests with. */
    public final List<Integer> releaseAnswers = new ArrayList<>();

    private final IBroadcastResourceHost host = new IBroadcastResourceHost.Default() {
        @Override
        public void register(int usedResourceId, int[] resourceCandidates) {
            StandInBroadcastResourceSession.this.usedResourceId = usedResourceId;
            owner = usedResourceId == RESOURCE;
        }

        @Override
        public void unregister() {
            owner = false;
        }

        @Override
        public void setResourceNeeded() throws RemoteException {
            request();
        }

        @Override
        public void setResourceNotNeeded() {
            owner = false;
        }

        @Override
        public void forceRequestBroadcastResource() throws RemoteException {
            request();
        }
    };

    StandInBroadcastResourceSession(StandInBrowserService service,
                                    IBroadcastResourceHostClient client) {
        this.service = service;
        this.client = client;
    }

    /** Grants the resource when free, else asks its owner; code 1 gives it up. */
    private void request() throws RemoteException {
        for (Object s : service.sessions) {
            if (s != this && s instanceof StandInBroadcastResourceSession
                    && ((StandInBroadcastResourceSession) s).owner) {
                StandInBroadcastResourceSession other = (StandInBroadcastResourceSession) s;
                other.client.onResourceReleaseRequested(new SyncResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        other.releaseAnswers.add(resultCode);
                        if (resultCode != 1) return;
                        other.owner = false;
                        grant();
                    }
                });
                return;
            }
        }
        grant();
    }

    private void grant() {
        owner = true;
        try {
            client.onResourceGranted(RESOURCE);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public IBroadcastResourceHost getBroadcastResourceHost() {
        return host;
    }

    @Override
    public void dispose() {
        service.closed(this);
    }
}
