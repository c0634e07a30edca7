/*
 * Checks the Audio screen end to end by starting the app, scanning small files that stand in as
 * songs under external storage Music, and showing the audio list fragment in the main activity.
 * Albums come from album metadata that the shadow retriever reports for each path. Tests act as a
 * user would, with item clicks, row menus and dialog buttons, running the main looper between
 * steps. They then check the lists, the playback queue, the playlist database, the files on disk
 * and the default ringtone.
 */
package com.ralbeno.mpc.hd.audio;

import android.app.Dialog;
import android.content.DialogInterface;
import android.Manifest;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralbeno.mpc.hd.R;
import com.ralbeno.mpc.hd.StartAppTest;
import com.ralbeno.mpc.hd.gui.MainActivity;
import com.ralbeno.mpc.hd.gui.audio.AlbumSongsFragment;
import com.ralbeno.mpc.hd.gui.audio.AudioListFragment;
import com.ralbeno.mpc.hd.gui.audio.TrackGroupAdapter;
import com.ralbeno.mpc.hd.media.MediaItem;
import com.ralbeno.mpc.hd.media.MediaLibrary;
import com.ralbeno.mpc.hd.prefs.Database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's Audio screen, from the app's start, over audio files of two albums. */
@RunWith(RobolectricTestRunner.class)
public class AudioLibraryTest {

    /**
     * Set by openAudio; screen is set again by rows when a new fragment replaces the placeholder's
     * contents.
     */
    private MainActivity activity;
    private View screen;

    /**
     * Writes 16 zero bytes under the shadow external storage and registers the album for that
     * exact path, so the scan sees the given album.
     */
    private static File audio(String name, String album) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[16]);
        }
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
        return file;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 200 times, 20 ms apart, about 4 seconds in all, running the main looper between
     * tries so results posted back from background work get delivered. The final assert fails the
     * test if the condition still does not hold.
     */
    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue("timed out", done.call());
    }

    /** Starts the app, scans the files and opens the Audio screen as the drawer does. */
    private void openAudio(int songs) throws Exception {
        activity = (MainActivity) StartAppTest.launch();
        // The first wait lets any library work started at launch finish, so the scan below starts
        // from a settled state.
        waitFor(() -> !MediaLibrary.getInstance().isWorking());
        MediaLibrary.getInstance().scan();
        // Waits for the scan to finish before the fragment is shown, so the fragment reads a
        // filled library.
        waitFor(() -> !MediaLibrary.getInstance().isWorking());
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_placeholder, new AudioListFragment()).commit();
        idle();
        screen = activity.findViewById(R.id.fragment_placeholder);
        // With a positive count, this waits until the songs list has that many rows. A count of 0
        // skips the wait, because an empty library shows no songs list.
        if (songs > 0)
            waitFor(() -> list(R.id.songs).getCount() == songs);
    }

    private ListView list(int id) {
        // Returns null when the current screen has no view with this id.
        return (ListView) screen.findViewById(id);
    }

    private static void clickText(View view, String text) {
        assertTrue(text, findText(view, text));
    }

    private static boolean findText(View view, String text) {
        // Matches the whole text and only views that are shown, and clicks the first match in
        // depth-first order, so a false return means nothing was clicked.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            view.performClick();
            return true;
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (findText(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    /** The songs row's "more" button, then the named item of its menu. */
    private void songMenu(int position, int title) {
        ListView songs = list(R.id.songs);
        // getView with a null convert view builds a fresh row for the position, and clicking that
        // row's more button opens its menu dialog.
        songs.getAdapter().getView(position, null, songs).findViewById(R.id.item_more).performClick();
        idle();
        // The menu is the most recently shown dialog, and its item is found by the string
        // resource's text.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(title));
        idle();
    }

    @Test
    public void audioScreenListsSongsAndAlbums() throws Exception {
        audio("a1.mp3", "Alpha");
        audio("a2.mp3", "Alpha");
        audio("b1.mp3", "Beta");
        openAudio(3);
        // Three files in two albums give two album rows.
        assertEquals(2, list(R.id.albums).getCount());
        assertEquals("Audio", activity.getSupportActionBar().getTitle().toString());
        List<String> texts = StartAppTest.texts(screen);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Songs", "Albums")));
        // The albums adapter is expected to list Alpha first.
        assertEquals("Alpha", ((TrackGroupAdapter) list(R.id.albums).getAdapter()).getEntry(0).name);
    }

    @Test
    public void tappingASongLoadsTheQueueFromIt() throws Exception {
        audio("a1.mp3", "Alpha");
        File second = audio("a2.mp3", "Alpha");
        openAudio(2);
        ListView songs = list(R.id.songs);
        // Clicks list position 1, which the test expects to be the second file, a2.
        songs.performItemClick(null, 1, 1);
        idle();
        AudioServiceController controller = AudioServiceController.getInstance();
        assertEquals(2, controller.getMediaLocations().size());
        // Locations are built through MediaItem so they take the same form as the controller's.
        assertEquals(new MediaItem(second.getPath()).getLocation(), controller.getCurrentMediaLocation());
    }

    @Test
    public void albumOpensItsSongs() throws Exception {
        audio("a1.mp3", "Alpha");
        audio("a2.mp3", "Alpha");
        audio("b1.mp3", "Beta");
        openAudio(3);
        list(R.id.albums).performItemClick(null, 0, 0);
        idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
        // Clicking an album is expected to replace the placeholder fragment with the album's songs
        // screen.
        assertTrue(String.valueOf(shown), shown instanceof AlbumSongsFragment);
        RecyclerView rows = (RecyclerView) shown.getView().findViewById(R.id.songs);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("Alpha", ((TextView) shown.getView().findViewById(R.id.title)).getText().toString());
        assertEquals("2 Songs", ((TextView) shown.getView().findViewById(R.id.size)).getText().toString());
    }

    @Test
    public void eachPageMenuPlaysItsOwnRow() throws Exception {
        File a1 = audio("a1.mp3", "Alpha");
        File a2 = audio("a2.mp3", "Alpha");
        File b1 = audio("b1.mp3", "Beta");
        openAudio(3);
        AudioServiceController controller = AudioServiceController.getInstance();
        // Play from row 2's menu is expected to queue only that row's song, b1.
        songMenu(2, R.string.play);
        assertEquals(Arrays.asList(new MediaItem(b1.getPath()).getLocation()), controller.getMediaLocations());

        // the albums page: its row's menu has no songs-only item, and Play queues the album
        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(1);
        ListView albums = list(R.id.albums);
        albums.getAdapter().getView(0, null, albums).findViewById(R.id.item_more).performClick();
        idle();
        View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Because findText clicks whatever it finds, a false result here confirms the album menu
        // has no Play all item and that nothing was pressed.
        assertFalse(findText(menu, activity.getString(R.string.play_all)));
        clickText(menu, activity.getString(R.string.play));
        // Play on the Alpha album queues both of its songs, a1 then a2.
        assertEquals(Arrays.asList(new MediaItem(a1.getPath()).getLocation(), new MediaItem(a2.getPath()).getLocation()),
                controller.getMediaLocations());
    }

    @Test
    public void deleteRemovesTheFileAndItsRows() throws Exception {
        File first = audio("a1.mp3", "Alpha");
        audio("b1.mp3", "Beta");
        openAudio(2);
        songMenu(0, R.string.delete);
        // Delete opens a confirmation dialog; the file is kept until its positive button is
        // pressed.
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertFalse(first.exists());
        assertEquals(1, list(R.id.songs).getCount());
        // Alpha's only song was deleted, so its album row disappears and Beta is left.
        assertEquals(1, list(R.id.albums).getCount());
        assertEquals("Beta", ((TrackGroupAdapter) list(R.id.albums).getAdapter()).getEntry(0).name);
    }

    @Test
    public void cancelledDeleteKeepsTheFile() throws Exception {
        File first = audio("a1.mp3", "Alpha");
        openAudio(1);
        songMenu(0, R.string.delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        idle();
        assertTrue(first.exists());
        assertEquals(1, list(R.id.songs).getCount());
    }

    @Test
    public void addToPlaylistStoresTheSongInTheDatabase() throws Exception {
        File song = audio("a1.mp3", "Alpha");
        openAudio(1);
        songMenu(0, R.string.add_to_playlist);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.playlist_name)).setText("Mix");
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Reads back from the database directly, so the check covers what was stored, not only
        // what the screen shows.
        ArrayList<MediaItem> tracks = Database.getInstance().getPlaylistTracks("Mix");
        assertEquals(1, tracks.size());
        assertEquals(new MediaItem(song.getPath()).getLocation(), tracks.get(0).getLocation());
    }

    @Test
    public void setAsRingtoneSetsTheSong() throws Exception {
        File song = audio("a1.mp3", "Alpha");
        openAudio(1);
        // Writing the default ringtone needs WRITE_SETTINGS, so the shadow application grants it
        // before the menu item is used.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        songMenu(0, R.string.set_as_ringtone);
        // The system's default ringtone URI must equal the song's own URI.
        assertEquals(new MediaItem(song.getPath()).getUri(),
                RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
    }

    /** Opens the first album (Alpha: a1, a2) and lays its rows out. */
    private RecyclerView openAlpha() throws Exception {
        audio("a1.mp3", "Alpha");
        audio("a2.mp3", "Alpha");
        openAudio(2);
        list(R.id.albums).performItemClick(null, 0, 0);
        idle();
        return rows();
    }

    /** The album songs screen's rows, laid out. */
    private RecyclerView rows() {
        // The album or playlist screen has replaced the audio fragment, so screen is looked up
        // again before finding the rows.
        screen = activity.findViewById(R.id.fragment_placeholder);
        RecyclerView rows = (RecyclerView) screen.findViewById(R.id.songs);
        // Measuring and laying out at 480 × 800 makes the RecyclerView create its row holders;
        // without this, findViewHolderForAdapterPosition would find none.
        rows.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        return rows;
    }

    /** Long-press on the first row, Delete, then confirm. */
    private void deleteFirstRow(RecyclerView rows) {
        // A long click on the row opens its menu, and Delete then opens a confirmation dialog.
        rows.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        idle();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.delete));
        idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    @Test
    public void playlistSongDeleteOnlyLeavesThePlaylist() throws Exception {
        File song = audio("a1.mp3", "Alpha");
        openAudio(1);
        // Saves every audio item in the library as playlist Mix, which here is the single song a1.
        Database.getInstance().savePlaylist("Mix", MediaLibrary.getInstance().getAudioItems());
        // The rows() call below relies on this showing a screen whose songs RecyclerView lists the
        // playlist.
        activity.playPlaylist(Database.getInstance().getPlaylistTracks("Mix"), "Mix", 4, 0, "Mix");
        idle();
        deleteFirstRow(rows());
        assertEquals(0, Database.getInstance().getPlaylistTracks("Mix").size());
        // Deleting from a playlist's screen removes only the playlist entry; the file stays on
        // disk.
        assertTrue(song.exists());
    }

    @Test
    public void albumSongTapPlaysTheAlbumFromIt() throws Exception {
        RecyclerView rows = openAlpha();
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        AudioServiceController controller = AudioServiceController.getInstance();
        assertEquals(2, controller.getMediaLocations().size());
        // Tapping row 1 queues the whole album and starts at that row's song.
        assertEquals(controller.getMediaLocations().get(1), controller.getCurrentMediaLocation());
    }

    @Test
    public void albumSongDeleteRemovesTheFileAndRow() throws Exception {
        RecyclerView rows = openAlpha();
        deleteFirstRow(rows);
        assertEquals(1, rows.getAdapter().getItemCount());
        // The size text updates after the delete, from "2 Songs" to "1 Songs".
        assertEquals("1 Songs", ((TextView) screen.findViewById(R.id.size)).getText().toString());
        List<MediaItem> left = MediaLibrary.getInstance().getAudioItems();
        // When more or fewer than one item is left, the comparison uses the list's text, so the
        // failure message shows what remained.
        assertEquals("a2.mp3", left.size() == 1 ? left.get(0).getFileName() : left.toString());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Music/a1.mp3").exists());
    }

    @Test
    public void emptyLibraryShowsTheEmptyTextUntilAScanFindsAudio() throws Exception {
        // A count of 0 opens the screen without waiting for songs, since none exist yet.
        openAudio(0);
        assertTrue(StartAppTest.texts(screen).contains(activity.getString(R.string.no_audio)));
        // An empty library shows the empty text in place of the songs list.
        assertEquals(null, list(R.id.songs));
        audio("a1.mp3", "Alpha");
        MediaLibrary.getInstance().scan();
        // The list must first appear and then hold the one new song before the empty text is
        // checked again.
        waitFor(() -> list(R.id.songs) != null && list(R.id.songs).getCount() == 1);
        assertFalse(StartAppTest.texts(screen).contains(activity.getString(R.string.no_audio)));
    }
}
