/*
 * Provides a shared comparator that orders media items by track number and breaks ties with
 * MediaComparator.DEFAULT.
 */
package com.ralbeno.mpc.hd.gui.audio;

import com.ralbeno.mpc.hd.media.MediaItem;

import java.util.Comparator;

public class MediaComparators {

    /** By track number, then by title. */
    public static final Comparator<MediaItem> trackComparator = new Comparator<MediaItem>() {
        @Override
        public int compare(MediaItem a, MediaItem b) {
            // Integer.compare is used rather than subtraction, so extreme track numbers cannot
            // overflow the result.
            int byNumber = Integer.compare(a.getTrackNumber(), b.getTrackNumber());
            // When two items have the same track number, for example both 0, their order comes
            // from the default comparator.
            return byNumber != 0 ? byNumber : MediaComparator.DEFAULT.compare(a, b);
        }
    };
}
