/*
 * Receives a switch of grid display on or off.
 */
package com.ralbeno.mpc.hd.interfaces;

public interface GridModeListener {
    void setGridEnabled(boolean enabled);
}
