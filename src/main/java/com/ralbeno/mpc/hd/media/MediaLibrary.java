/*
 * Singleton list of the media files under external storage. scan() starts at most one background
 * thread at a time. That thread walks the directories recursively through MediaFileFilter and
 * keeps the files whose extension is a known video or audio extension. It then looks up each
 * item's database id, swaps the result into items, and sends message 0 to each registered handler.
 * Both lists are copy-on-write, so other threads can iterate them while the scan replaces the
 * contents. Playlists are built from Database on each call.
 */
package com.ralbeno.mpc.hd.media;

import android.os.Environment;
import android.os.Handler;

import com.ralbeno.mpc.hd.gui.audio.AudioEntry;
import com.ralbeno.mpc.hd.playback.PlaybackListener;
import com.ralbeno.mpc.hd.prefs.Database;
import com.ralbeno.mpc.hd.videolist.MediaFileFilter;

import org.videolan.libvlc.util.Extensions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The media files on external storage, found by a background scan. Registered handlers get
 * message 0 when a scan is done and 100 when the library or the playlists changed.
 */
public class MediaLibrary {

    private static MediaLibrary instance;

    private final List<MediaItem> items = new CopyOnWriteArrayList<MediaItem>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<Handler>();
    /**
     * volatile so that isWorking() on other threads sees the value the scan thread clears.
     */
    private volatile boolean working;
    private PlaybackListener playbackListener;

    public static synchronized MediaLibrary getInstance() {
        if (instance == null)
            instance = new MediaLibrary();
        return instance;
    }

    /**
     * Synchronized with the flag, so two callers cannot both start a scan. A call during a running
     * scan returns at once and is not queued.
     */
    public synchronized void scan() {
        if (working)
            return;
        working = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<MediaItem> found = new ArrayList<MediaItem>();
                try {
                    collect(Environment.getExternalStorageDirectory(), new MediaFileFilter("all_media"), found);
                    Database database = Database.getInstance();
                    for (MediaItem item : found)
                        item.setId(database.getMediaId(item.getLocation()));
                } finally {
                    // Runs even if the walk or the id lookup throws. Whatever was collected is
                    // published, the flag is cleared, and message 0 is still sent.
                    items.clear();
                    items.addAll(found);
                    working = false;
                    send(0);
                }
            }
        }, "MediaLibrary scan").start();
    }

    private static void collect(File dir, MediaFileFilter filter, List<MediaItem> found) {
        // listFiles gives null for an unreadable or non-directory path, which ends that branch.
        File[] files = dir == null ? null : dir.listFiles(filter);
        if (files == null)
            return;
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, filter, found);
                continue;
            }
            String name = file.getName().toLowerCase(Locale.ENGLISH);
            // The extension is taken with its dot from the lower-cased name, so "Movie.MKV" gives
            // ".mkv".
            String ext = name.substring(name.lastIndexOf('.'));
            // playlist files pass the filter but are not media items
            if (Extensions.VIDEO.contains(ext) || Extensions.AUDIO.contains(ext))
                found.add(new MediaItem(file.getPath()));
        }
    }

    /** The whole library, live: removing from it removes from the library. */
    public List<MediaItem> getItems() {
        return items;
    }

    public List<MediaItem> getVideoItems() {
        return ofType(MediaItem.TYPE_VIDEO);
    }

    public List<MediaItem> getAudioItems() {
        return ofType(MediaItem.TYPE_AUDIO);
    }

    private List<MediaItem> ofType(int type) {
        List<MediaItem> list = new ArrayList<MediaItem>();
        for (MediaItem item : items)
            if (item.getType() == type)
                list.add(item);
        return list;
    }

    /**
     * The saved playlists, one entry each (name, path and id are the playlist's name).
     */
    public List<AudioEntry> getPlaylists() {
        List<AudioEntry> playlists = new ArrayList<AudioEntry>();
        Database database = Database.getInstance();
        for (String name : database.getPlaylistNames()) {
            List<MediaItem> tracks = database.getPlaylistTracks(name);
            // The first track is taken out of the list to be the entry's own item, and the rest
            // become entry.tracks. Three tracks give one first track and two in the list. An empty
            // playlist gets null.
            AudioEntry entry = new AudioEntry(name, name, tracks.isEmpty() ? null : tracks.remove(0), false, name);
            entry.tracks.addAll(tracks);
            playlists.add(entry);
        }
        return playlists;
    }

    public boolean isWorking() {
        return working;
    }

    public void addHandler(Handler handler) {
        // A handler that is already registered is not added twice, so it gets each message once.
        if (!handlers.contains(handler))
            handlers.add(handler);
    }

    public void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    /** Tells the handlers that the library or the playlists changed (message 100). */
    public void notifyChanged() {
        send(100);
    }

    private void send(int what) {
        // sendEmptyMessage hands each message to the handler's own looper, so receivers run on
        // their thread and not on the scan thread.
        for (Handler handler : handlers)
            handler.sendEmptyMessage(what);
    }

    public void setPlaybackListener(PlaybackListener listener) {
        // Only one listener is held, and a new one replaces the previous one.
        playbackListener = listener;
    }

    public PlaybackListener getPlaybackListener() {
        return playbackListener;
    }
}
