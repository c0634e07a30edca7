/*
 * Covers the playlist browser screen, which shows saved playlists in one list and the play history
 * in another, using the Kit helpers. Tests seed the Database directly, then make the screen reload
 * through MediaLibrary.notifyChanged, a sticky or plain Events.ReloadEvent, or by opening it. They
 * then check rows, the audio queue, toasts and started activities. Checks poll with waitFor, since
 * the rows change only after the screen has reloaded.
 */
package com.ralbeno.mpc.hd.lists;

import android.support.v4.app.Fragment;
import android.view.View;

import com.ralbeno.mpc.hd.R;
import com.ralbeno.mpc.hd.audio.AudioServiceController;
import com.ralbeno.mpc.hd.gui.audio.PlaylistBrowserFragment;
import com.ralbeno.mpc.hd.gui.video.VideoPlayerActivity;
import com.ralbeno.mpc.hd.media.MediaItem;
import com.ralbeno.mpc.hd.media.MediaLibrary;
import com.ralbeno.mpc.hd.prefs.Database;
import com.ralbeno.mpc.hd.util.Events;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static com.ralbeno.mpc.hd.lists.Kit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaylistsScreenTest {

    @Test
    public void showsSavedPlaylistAndHistoryOpensItsSongsAndDeletesIt() throws Exception {
        start("Music/one.mp3", "Music/two.mp3");
        MediaItem one = item("Music/one.mp3"), two = item("Music/two.mp3");
        play(one, two);
        Database.getInstance().savePlaylist("Road trip", Arrays.asList(one, two));
        // Both reload paths fire before the screen opens: notifyChanged tells the library's
        // handlers, and the sticky event stays posted for a subscriber that registers later.
        MediaLibrary.getInstance().notifyChanged();
        EventBus.getDefault().postSticky(new Events.ReloadEvent());

        activity.drawerController.showPlaylistFragment(); // what the drawer's Playlists item opens
        idle();
        PlaylistBrowserFragment screen = (PlaylistBrowserFragment) current();
        waitFor(() -> rows(screen, R.id.playlists_list).size() == 1 && rows(screen, R.id.list).size() == 2);
        // The row is compared in lower case. The view with id playlists is hidden while there is
        // content.
        assertEquals("[road trip | 2 songs]", rows(screen, R.id.playlists_list).toString().toLowerCase());
        assertTrue(rows(screen, R.id.list).toString().matches("\\[two.*, one.*]"));
        assertEquals(View.GONE, screen.getView().findViewById(R.id.playlists).getVisibility());
        row(screen, R.id.playlists_list, 0, R.id.item_more).performClick();
        // Play from the row menu queues the tracks in saved order, one before two.
        choose("Play");
        assertEquals(Arrays.asList(one.getLocation(), two.getLocation()),
                AudioServiceController.getInstance().getMediaLocations());

        // Tapping the row body opens the playlist's songs in AlbumSongsFragment, and Back returns
        // to the same browser instance.
        row(screen, R.id.playlists_list, 0, R.id.layout_item).performClick();
        idle();
        Fragment songs = current();
        assertEquals("AlbumSongsFragment", songs.getClass().getSimpleName());
        assertEquals(2, rows(songs, R.id.songs).size());
        row(songs, R.id.songs, 1, R.id.item_more).performClick(); // "one" is playing: it stays
        choose("Delete");
        answer(true);
        // Confirming removes the track from the stored playlist, not only from the screen.
        assertEquals(1, Database.getInstance().getPlaylistTracks("Road trip").size());
        assertEquals("one", Database.getInstance().getPlaylistTracks("Road trip").get(0).getTitle());
        activity.onBackPressed();
        idle();
        assertSame(screen, current());
        // The count text drops to 1 once the browser reloads after Back.
        waitFor(() -> rows(screen, R.id.playlists_list).toString().contains("| 1 Song"));

        row(screen, R.id.playlists_list, 0, R.id.item_more).performClick();
        choose("Delete");
        answer(true);
        // Deleting the playlist empties the playlists list but keeps both history rows.
        waitFor(() -> rows(screen, R.id.playlists_list).isEmpty());
        assertFalse(Database.getInstance().playlistExists("Road trip"));
        assertEquals(2, rows(screen, R.id.list).size());
    }

    @Test
    public void emptyTextWhenNoPlaylistAndNoHistory() throws Exception {
        start();
        PlaylistBrowserFragment screen = show(new PlaylistBrowserFragment());
        // With no files, no playlists and no history, the playlists view is shown and the history
        // list has no rows.
        waitFor(() -> screen.getView().findViewById(R.id.playlists).getVisibility() == View.VISIBLE);
        assertTrue(rows(screen, R.id.list).isEmpty());
    }

    @Test
    public void emptyPlaylistToastsAndListReloadsOnMessage100AndReloadEvent() throws Exception {
        start("Music/one.mp3");
        Database.getInstance().savePlaylist("Empty", Collections.<MediaItem>emptyList());
        PlaylistBrowserFragment screen = show(new PlaylistBrowserFragment());
        waitFor(() -> rows(screen, R.id.playlists_list).size() == 1);
        // An empty playlist is labelled Empty playlist instead of a count, and tapping it only
        // shows a toast without leaving the screen.
        assertEquals("[Empty | Empty playlist]", rows(screen, R.id.playlists_list).toString());
        row(screen, R.id.playlists_list, 0, R.id.layout_item).performClick();
        assertEquals("Empty playlist", ShadowToast.getTextOfLatestToast());
        assertSame(screen, current());

        Database.getInstance().savePlaylist("Mix", Collections.singletonList(item("Music/one.mp3")));
        MediaLibrary.getInstance().notifyChanged();
        // notifyChanged alone reloads the open screen, and Mix is listed after Empty, in creation
        // order.
        waitFor(() -> rows(screen, R.id.playlists_list).size() == 2);
        assertEquals("mix | 1 songs", rows(screen, R.id.playlists_list).get(1).toLowerCase());

        Database.getInstance().deletePlaylist("Empty");
        EventBus.getDefault().postSticky(new Events.ReloadEvent());
        waitFor(() -> rows(screen, R.id.playlists_list).size() == 1);
        // The screen consumes the sticky ReloadEvent, so none is left on the bus afterwards.
        assertNull(EventBus.getDefault().getStickyEvent(Events.ReloadEvent.class));
    }

    @Test
    public void playOnAnEmptyPlaylistAndTwiceOnAFolderPlaylist() throws Exception {
        start("Music/one.mp3", "Music/two.mp3");
        Database.getInstance().savePlaylist("Empty", Collections.<MediaItem>emptyList());
        // The Folder playlist holds one item whose path is the Music directory. Play expands it to
        // the songs scanned under it, one and two.
        Database.getInstance().savePlaylist("Folder", Collections.singletonList(item("Music")));
        PlaylistBrowserFragment screen = show(new PlaylistBrowserFragment());
        waitFor(() -> rows(screen, R.id.playlists_list).size() == 2);
        // Row 0 is Empty, the first playlist saved, and Play on it leaves the queue empty.
        row(screen, R.id.playlists_list, 0, R.id.item_more).performClick();
        choose("Play");
        assertTrue(AudioServiceController.getInstance().getMediaLocations().isEmpty());

        // the folder's songs are added once each time
        for (int i = 0; i < 2; i++) {
            row(screen, R.id.playlists_list, 1, R.id.item_more).performClick();
            choose("Play");
        }
        String one = item("Music/one.mp3").getLocation(), two = item("Music/two.mp3").getLocation();
        // Two presses therefore leave one, two, one, two in the queue.
        assertEquals(Arrays.asList(one, two, one, two), AudioServiceController.getInstance().getMediaLocations());
    }

    @Test
    public void overlappingReloadsListEachPlaylistOnce() throws Exception {
        start("Music/one.mp3");
        Database.getInstance().savePlaylist("Mix", Collections.singletonList(item("Music/one.mp3")));
        PlaylistBrowserFragment screen = show(new PlaylistBrowserFragment());
        waitFor(() -> rows(screen, R.id.playlists_list).size() == 1);
        EventBus.getDefault().post(new Events.ReloadEvent());
        EventBus.getDefault().post(new Events.ReloadEvent());
        // Both events get about 300 ms of sleeps and idles to finish. The adapter's count, not the
        // laid-out rows, must list Mix only once.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(1, list(screen, R.id.playlists_list).getAdapter().getItemCount());
    }

    @Test
    public void openingAVideoFromTheHistoryKeepsTheHistory() throws Exception {
        start("Movies/clip.mp4", "Music/one.mp3");
        play(item("Music/one.mp3"));
        // The clip is added after one was played, so it is the newest entry and sits at position
        // 0.
        Database.getInstance().addHistoryItem(item("Movies/clip.mp4"));
        PlaylistBrowserFragment screen = show(new PlaylistBrowserFragment());
        waitFor(() -> rows(screen, R.id.list).size() == 2);

        row(screen, R.id.list, 0, 0).performClick();
        idle();
        assertEquals(VideoPlayerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Opening the video starts VideoPlayerActivity but adds no history entry, either in the
        // Database or on screen.
        assertEquals(2, Database.getInstance().getHistory().size());
        assertEquals(2, rows(screen, R.id.list).size());
    }
}
