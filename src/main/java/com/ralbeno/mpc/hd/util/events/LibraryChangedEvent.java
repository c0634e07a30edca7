package com.ralbeno.mpc.hd.util.events;

import com.ralbeno.mpc.hd.util.Events;

/**
 * A song left the library (and with it its playlists); the playlists browser reloads on it.
 */
public class LibraryChangedEvent extends Events.ReloadEvent {
}
