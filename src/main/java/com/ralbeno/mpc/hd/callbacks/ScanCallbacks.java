package com.ralbeno.mpc.hd.callbacks;

/**
 * Told when the media library finished a scan (message 0) or changed (message 100).
 */
public interface ScanCallbacks {
    void onScanComplete();

    void onRefresh();
}
