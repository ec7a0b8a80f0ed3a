package com.norsavex.core.shared;

/** Scan events the host pushes to BrowserChannelScanner. */
interface IBrowserChannelScannerHostClient {
    void onChannelScanStarted();
    void onChannelScanProgressChanged(int progressPercent, int numberOfChannels);
    void onChannelScanCompleted();
    void onChannelScanError();
    void onMdsUrlChanged(String url, boolean isNitParsed);
}
