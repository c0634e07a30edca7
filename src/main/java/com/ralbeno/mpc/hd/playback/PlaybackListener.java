package com.ralbeno.mpc.hd.playback;

/**
 * Player state changes, forwarded through MediaLibrary.
 */
public interface PlaybackListener {
    void onPlayerPlay();

    void onPlayerPause();

    void onPlayerStop();

    void onPlayerEvent(String event, int data1, int data2);
}
