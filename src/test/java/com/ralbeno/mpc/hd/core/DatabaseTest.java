/*
 * Checks the Database singleton's history and playlist store through its public calls. Entries are
 * written, close() is called, and the same instance is read again, so every assertion after
 * close() checks data that outlived it. The second test also checks that MediaLibrary.getPlaylists
 * reports what the Database holds.
 */
package com.ralbeno.mpc.hd.core;

import com.ralbeno.mpc.hd.media.MediaItem;
import com.ralbeno.mpc.hd.media.MediaLibrary;
import com.ralbeno.mpc.hd.prefs.Database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * The three items differ in folder and extension (mp3, mp4, ogg). A title is the file name
     * without folder or extension, so a is titled "a song".
     */
    private final MediaItem a = new MediaItem("/sdcard/Music/a song.mp3"), b = new MediaItem("/sdcard/Movies/b.mp4"),
            c = new MediaItem("/sdcard/Music/c.ogg");

    @Test
    public void historyIsNewestFirstAndSurvivesReopen() {
        Database db = Database.getInstance();
        db.addHistoryItem(a);
        db.addHistoryItem(b);
        db.addHistoryItem(c);
        db.addHistoryItem(a); // played again: moves to the top
        db.close();
        // Re-adding a keeps a single entry for it, so the list holds three entries, not four, in
        // the order a, c, b.
        assertEquals(Arrays.asList(a, c, b), db.getHistory());
        assertEquals("a song", db.getHistory().get(0).getTitle());

        db.removeHistoryItem(c.getLocation());
        assertEquals(Arrays.asList(a, b), db.getHistory());
        db.clearHistory();
        assertTrue(db.getHistory().isEmpty());
    }

    @Test
    public void playlistsKeepTracksInOrderAndDeleteThem() {
        Database db = Database.getInstance();
        assertFalse(db.playlistExists("Road"));
        db.savePlaylist("Road", Arrays.asList(a, b));
        db.savePlaylist("Road", Arrays.asList(c)); // appends
        db.savePlaylist("Calm", Arrays.asList(c, a));
        db.addHistoryItem(c);
        db.close();
        assertTrue(db.playlistExists("Road"));
        // Names come back in creation order, and Road is listed once even though it was saved
        // twice.
        assertEquals(Arrays.asList("Road", "Calm"), db.getPlaylistNames());
        assertEquals(Arrays.asList(a, b, c), db.getPlaylistTracks("Road"));

        db.removeFromPlaylist(b.getLocation(), "Road");
        assertEquals(Arrays.asList(a, c), db.getPlaylistTracks("Road"));
        // deleteMediaReferences drops c from every playlist and from the history, which held only
        // c here.
        db.deleteMediaReferences(c.getLocation());
        assertEquals(Arrays.asList(a), db.getPlaylistTracks("Road"));
        assertEquals(Arrays.asList(a), db.getPlaylistTracks("Calm"));
        assertTrue(db.getHistory().isEmpty());

        List<com.ralbeno.mpc.hd.gui.audio.AudioEntry> playlists = MediaLibrary.getInstance().getPlaylists();
        assertEquals("Road", playlists.get(0).name);
        assertEquals(Arrays.asList(a), playlists.get(0).tracks);

        db.deletePlaylist("Road");
        assertFalse(db.playlistExists("Road"));
        assertTrue(db.getPlaylistTracks("Road").isEmpty());
        assertEquals(Arrays.asList("Calm"), db.getPlaylistNames());
    }
}
