/*
 * Turns message codes into ScanCallbacks calls on the handler's thread: code 0 runs
 * onScanComplete, code 100 runs onRefresh, and any other code is dropped.
 */
package com.ralbeno.mpc.hd.gui.video;

import android.os.Message;

import com.ralbeno.mpc.hd.callbacks.ScanCallbacks;
import com.ralbeno.mpc.hd.helpers.WeakHandler;

/**
 * Forwards messages to a weakly referenced owner.
 */
public class VideoHandler extends WeakHandler<ScanCallbacks> {

    /**
     * VideoHandler adds no fields of its own; the owner is reached only through getOwner.
     */
    public VideoHandler(ScanCallbacks owner) {
        super(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        ScanCallbacks owner = getOwner();
        // owner has been garbage collected
        if(owner == null) return;

        switch (msg.what) {
            case 0:
                owner.onScanComplete();
                break;
            case 100:
                owner.onRefresh();
                break;
        }
    }
}
