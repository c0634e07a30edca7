package com.ralbeno.mpc.hd.helpers;

import com.ralbeno.mpc.hd.AppConfig;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.MediaPlayer;

/**
 * The app's one engine instance and its one player, made on first use.
 */
public class LibVlcProvider {
    private static LibVLC libVlc;
    private static MediaPlayer mediaPlayer;

    public static synchronized LibVLC getLibVlc() {
        if (libVlc == null) {
            libVlc = new LibVLC(AppConfig.getAppContext());
        }
        return libVlc;
    }

    public static synchronized MediaPlayer getMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer(getLibVlc());
        }
        return mediaPlayer;
    }
}
