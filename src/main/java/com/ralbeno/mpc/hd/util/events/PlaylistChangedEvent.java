package com.ralbeno.mpc.hd.util.events;

import com.ralbeno.mpc.hd.util.Events;

/**
 * A playlist's tracks changed; the playlists browser reloads on it as on any ReloadEvent.
 */
public class PlaylistChangedEvent extends Events.ReloadEvent {
}
