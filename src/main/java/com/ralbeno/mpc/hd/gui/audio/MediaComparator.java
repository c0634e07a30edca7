package com.ralbeno.mpc.hd.gui.audio;

import com.ralbeno.mpc.hd.media.MediaItem;

import java.util.Comparator;

public class MediaComparator {

    /** By title, ignoring case. */
    public static final Comparator<MediaItem> DEFAULT = new Comparator<MediaItem>() {
        @Override
        public int compare(MediaItem a, MediaItem b) {
            return a.getTitle().compareToIgnoreCase(b.getTitle());
        }
    };
}
