package com.ralbeno.mpc.hd.interfaces;

/**
 * The audio controller calls updateState() and updateControls() on every player change, then updateProgress().
 */
public interface AudioPlayerListener {
    void updateProgress();

    default void updateState() {
    }

    default void updateControls() {
    }
}
