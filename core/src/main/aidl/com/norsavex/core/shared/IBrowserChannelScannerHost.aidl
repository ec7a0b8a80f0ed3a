package com.norsavex.core.shared;

import com.norsavex.core.shared.SyncResultReceiver;
import com.norsavex.core.shared.TargetRegion;

/** Scan commands from BrowserChannelScanner. Target regions answer in a "regions" array. */
interface IBrowserChannelScannerHost {
    void startAutoScan(String broadcastSystemType);
    void stopAutoScan();
    void getAvailableTargetRegions(String languageCode, in SyncResultReceiver resultReceiver);
    void setTargetRegion(in TargetRegion region);
}
