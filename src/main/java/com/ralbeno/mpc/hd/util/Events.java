package com.ralbeno.mpc.hd.util;

public class Events {

    /**
     * Posted sticky when the playlists changed and the browser should reload them.
     */
    public static class ReloadEvent {
    }
}
