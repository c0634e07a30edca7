/*
 * Receives the new float value each time a band changes.
 */
package com.ralbeno.mpc.hd.interfaces;

public interface BandListener {
    void onBandChanged(float value);
}
