package com.norsavex.core.shared;

import com.norsavex.core.shared.IBrowserChannelScannerHost;

/** One channel scanner session, disposed as a whole. */
interface IBrowserChannelScannerSession {
    void dispose();
    IBrowserChannelScannerHost getBrowserChannelScannerHost();
}
