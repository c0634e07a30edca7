package com.ralbeno.mpc.hd.audio;

/**
 * None: no repeat; Once: the current track again; All: the whole queue again.
 */
public enum RepeatType {
    None, Once, All
}
