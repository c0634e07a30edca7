/*
 * Static helpers for presenting media items, such as artist, album, title and text alignment, and
 * for sending a chosen item to the right player. Videos go to VideoPlayerActivity, and other items
 * go to AudioServiceController by location.
 */
package com.ralbeno.mpc.hd.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.widget.TextView;

import com.ralbeno.mpc.hd.R;
import com.ralbeno.mpc.hd.audio.AudioServiceController;
import com.ralbeno.mpc.hd.gui.video.VideoPlayerActivity;
import com.ralbeno.mpc.hd.media.MediaItem;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class MediaUtils {

    public static String getMediaArtist(Context context, MediaItem item) {
        return item.getArtist() != null ? item.getArtist() : context.getString(R.string.unknown_artist);
    }

    public static String getAlbumName(Context context, MediaItem item) {
        return item.getAlbum() != null ? item.getAlbum() : context.getString(R.string.unknown_album);
    }

    /**
     * MediaItem never leaves the title null. An empty title falls back to the file name, which
     * includes its extension.
     */
    public static String getDisplayTitle(Context context, MediaItem item) {
        return item.getTitle().isEmpty() ? item.getFileName() : item.getTitle();
    }

    /** "Artist - Album" of the item. */
    public static String getMediaInfo(Context context, MediaItem item) {
        return getMediaArtist(context, item) + " - " + getAlbumName(context, item);
    }

    /** The "audio_title_alignment" preference: 0 start, 1 centre, 2 end. */
    public static void applyAlignment(int alignment, TextView view) {
        // Any value other than 1 or 2 counts as start. Text is always centred vertically.
        view.setGravity((alignment == 1 ? Gravity.CENTER_HORIZONTAL : alignment == 2 ? Gravity.END : Gravity.START)
                | Gravity.CENTER_VERTICAL);
    }

    public static void closeStream(Closeable stream) {
        if (stream == null)
            return;
        try {
            // A failure to close is ignored, so cleanup paths never throw.
            stream.close();
        } catch (IOException ignored) {
        }
    }

    public static void commitPreferences(SharedPreferences.Editor editor) {
        editor.apply();
    }

    // Open media in the players.
    /** A video opens in VideoPlayerActivity, anything else plays in the audio controller. */
    public static void openMedia(Context context, MediaItem item, boolean shuffle) {
        if (item.getType() == MediaItem.TYPE_VIDEO) {
            // With a one-item list, the shuffle is trivial and the start index stays 0.
            VideoPlayerActivity.start(context, Collections.singletonList(item), shuffle, 0);
        } else {
            ArrayList<String> locations = new ArrayList<>();
            locations.add(item.getLocation());
            // Replaces the audio queue with this one location, starting at position 0.
            AudioServiceController.getInstance().load(locations, 0);
        }
    }

    /** Plays the videos at these Uris in VideoPlayerActivity, from position. */
    public static void openUriList(Context context, ArrayList<String> uris, int position) {
        ArrayList<MediaItem> items = new ArrayList<>();
        for (String uri : uris) {
            // Each string goes through the MediaItem constructor, so "file:" uris become paths and
            // the file's metadata is read for each one.
            items.add(new MediaItem(uri));
        }
        VideoPlayerActivity.start(context, items, false, position);
    }
}
