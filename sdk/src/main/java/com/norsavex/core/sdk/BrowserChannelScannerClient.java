/*
 * Reports a channel scan's start, progress, completion or failure, and changes of the MDS URL.
 * Clients override only the events they use.
 */
package com.norsavex.core.sdk;

/**
 * Events of a BrowserChannelScanner. Every method defaults to doing nothing.
 */
public interface BrowserChannelScannerClient {
    default void onChannelScanStarted() {
    }

    default void onChannelScanProgressChanged(int progressPercent, int numberOfChannels) {
    }

    default void onChannelScanCompleted() {
    }

    default void onChannelScanError() {
    }

    default void onMdsUrlChanged(String url, boolean isNitParsed) {
    }
}
