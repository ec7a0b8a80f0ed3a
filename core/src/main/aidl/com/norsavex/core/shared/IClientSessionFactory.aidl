package com.norsavex.core.shared;

import com.norsavex.core.shared.HbbTvSessionParams;
import com.norsavex.core.shared.IBroadcastResourceHostClient;
import com.norsavex.core.shared.IBroadcastResourceSession;
import com.norsavex.core.shared.IBrowserChannelScannerHostClient;
import com.norsavex.core.shared.IBrowserChannelScannerSession;
import com.norsavex.core.shared.IHbbTvSession;
import com.norsavex.core.shared.IInputMethodManagerProxy;
import com.norsavex.core.shared.IOpAppDiscoverySession;
import com.norsavex.core.shared.IOpAppSession;
import com.norsavex.core.shared.ITunerSession;
import com.norsavex.core.shared.ITunerTrackerHostClient;
import com.norsavex.core.shared.ITunerTrackerSession;
import com.norsavex.core.shared.ITvMetadataTrackerHostClient;
import com.norsavex.core.shared.ITvMetadataTrackerSession;
import com.norsavex.core.shared.ITvStoreSession;
import com.norsavex.core.shared.IViewBaseHostClient;
import com.norsavex.core.shared.IWebViewSession;
import com.norsavex.core.shared.IWindowlessTunerDelegateSession;
import com.norsavex.core.shared.OpAppDiscoverySessionParams;
import com.norsavex.core.shared.OpAppSessionParams;
import com.norsavex.core.shared.TunerSessionParams;
import com.norsavex.core.shared.TvStoreSessionParams;
import com.norsavex.core.shared.WindowlessTunerDelegateSessionParams;

/**
 * Handed to the client on initialization. Every sdk object opens its session here, giving the
 * clients the host calls back; disposing the session ends it.
 */
interface IClientSessionFactory {
    ITunerSession createTunerSession(in TunerSessionParams params);
    ITunerTrackerSession createTunerTrackerSession(ITunerTrackerHostClient hostClient);
    ITvMetadataTrackerSession createTvMetadataTrackerSession(ITvMetadataTrackerHostClient hostClient);
    IBrowserChannelScannerSession createBrowserChannelScannerSession(IBrowserChannelScannerHostClient hostClient);
    IBroadcastResourceSession createBroadcastResourceSession(IBroadcastResourceHostClient hostClient);
    IOpAppDiscoverySession createOpAppDiscoverySession(in OpAppDiscoverySessionParams params);
    IWindowlessTunerDelegateSession createWindowlessTunerDelegateSession(in WindowlessTunerDelegateSessionParams params);
    IHbbTvSession createHbbTvSession(in HbbTvSessionParams params);
    IOpAppSession createOpAppSession(in OpAppSessionParams params);
    ITvStoreSession createTvStoreSession(in TvStoreSessionParams params);
    /** A plain page view, such as the one HbbTvView opens to run a harness test code. */
    IWebViewSession createWebViewSession(int contentWidth, int contentHeight,
            IViewBaseHostClient viewBaseHostClient, IInputMethodManagerProxy inputMethodManagerProxy);
}
