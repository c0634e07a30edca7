/*
 * Holds the name, path and id of one audio entry, a flag for whether the name was generated, and a
 * track list that starts with the given track unless it is null.
 */
package com.ralbeno.mpc.hd.gui.audio;

import com.ralbeno.mpc.hd.media.MediaItem;

import java.util.ArrayList;

public class AudioEntry {

    public final String name, path, id;
    public final boolean nameGen;
    public final ArrayList<MediaItem> tracks = new ArrayList<MediaItem>();

    public AudioEntry(String name, String path, MediaItem track, boolean nameGenerated, String id) {
        if (track != null)
            tracks.add(track);
        this.name = name;
        this.path = path;
        this.id = id;
        nameGen = nameGenerated;
    }
}
