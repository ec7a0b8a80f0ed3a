package com.norsavex.core.standin;

import com.norsavex.core.shared.IBrowserChannelScannerHostClient;
import com.norsavex.core.shared.IBrowserChannelScannerSession;

/** A BrowserChannelScanner's session. */
public class StandInChannelScannerSession extends IBrowserChannelScannerSession.Default {
    final StandInBrowserService service;
    public final IBrowserChannelScannerHostClient client;

    StandInChannelScannerSession(StandInBrowserService service, IBrowserChannelScannerHostClient client) {
        this.service = service;
        this.client = client;
    }

    @Override
    public void dispose() {
        service.closed(this);
    }
}
