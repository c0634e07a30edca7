/*
 * Opens the audio player from the launched app with songs loaded in AudioServiceController, then
 * checks its buttons, circular seek bar and queue screen against the controller. openPlayer is the
 * entry point for each test here and is also called from EqualizerTest; it loads the songs, waits
 * for the toolbar's now-playing entry to appear and selects it. The helpers idle the main looper
 * after each action so posted UI updates are done before assertions. Song files are empty, so
 * titles come from file names and durations only from metadata a test registers.
 */
package com.ralbeno.mpc.hd.player;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ralbeno.mpc.hd.R;
import com.ralbeno.mpc.hd.StartAppTest;
import com.ralbeno.mpc.hd.audio.AudioServiceController;
import com.ralbeno.mpc.hd.audio.RepeatType;
import com.ralbeno.mpc.hd.gui.MainActivity;
import com.ralbeno.mpc.hd.gui.audio.AudioPlayerFragment;
import com.ralbeno.mpc.hd.gui.audio.PlaylistFragment;

import me.tankery.lib.circularseekbar.CircularSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The audio player and the play queue, from the app's start with songs in the controller. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    /**
     * The repeat test sets the controller's mode first because nothing in this class resets it
     * between tests.
     */
    private final AudioServiceController controller = AudioServiceController.getInstance();

    static List<String> songs(String... names) throws Exception {
        // Empty files go in a songs folder of the cache directory; only their file URIs are
        // returned, in the order given.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "songs");
        dir.mkdirs();
        List<String> locations = new ArrayList<>();
        for (String name : names) {
            File file = new File(dir, name + ".mp3");
            // createNewFile does nothing if the file already exists, so a name can be reused
            // across tests.
            file.createNewFile();
            locations.add(Uri.fromFile(file).toString());
        }
        return locations;
    }

    /** Starts the app, loads the songs and opens the player from the toolbar's now-playing entry. */
    static MainActivity openPlayer(List<String> songs) throws Exception {
        MainActivity activity = (MainActivity) StartAppTest.launch();
        Toolbar toolbar = activity.findViewById(R.id.main_toolbar);
        // Loading starts at the first song; idling lets the toolbar refresh, so the now-playing
        // entry is visible before it is selected.
        AudioServiceController.getInstance().load(songs, 0);
        shadowOf(getMainLooper()).idle();
        assertTrue(toolbar.getMenu().findItem(R.id.now_playing).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.now_playing, 0);
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static void click(MainActivity activity, int id) {
        // Every click is followed by idling, so the controller and views have updated by the time
        // the caller asserts.
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static Fragment screen(MainActivity activity) {
        // The fragment currently in the main placeholder, used to tell the player from the queue
        // screen.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
    }

    @Test
    public void playerShowsTheTitleAndTogglesPlayPause() throws Exception {
        MainActivity activity = openPlayer(songs("First Song", "Second Song"));
        assertTrue(screen(activity) instanceof AudioPlayerFragment);
        // The title is the file name without .mp3.
        assertEquals("First Song", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertTrue(controller.isPlaying());

        View playPause = activity.findViewById(R.id.play_pause);
        click(activity, R.id.play_pause);
        assertFalse(controller.isPlaying());
        // The content description names the action the button offers next: play while paused,
        // pause while playing.
        assertEquals(activity.getString(R.string.play), playPause.getContentDescription());
        click(activity, R.id.play_pause);
        assertTrue(controller.isPlaying());
        assertEquals(activity.getString(R.string.pause), playPause.getContentDescription());

        // A long click is handled (it returns true) and leaves playback stopped.
        assertTrue(playPause.performLongClick());
        assertFalse(controller.isPlaying());
    }

    private static void tap(View view) {
        // A raw down and up at (1,1), 100 ms apart, goes through the view's touch handling rather
        // than performClick.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void nextTapSkipsUntilTheLastSong() throws Exception {
        MainActivity activity = openPlayer(songs("First Song", "Second Song"));
        TextView title = activity.findViewById(R.id.title);
        tap(activity.findViewById(R.id.next));
        assertEquals("Second Song", title.getText().toString());
        // At the last song, next leaves the title unchanged and shows the last-song message
        // somewhere in the window.
        tap(activity.findViewById(R.id.next));
        assertEquals("Second Song", title.getText().toString());
        assertTrue(StartAppTest.texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.last_song)));
        tap(activity.findViewById(R.id.previous));
        assertEquals("First Song", title.getText().toString());
    }

    @Test
    public void shareSendsTheTrackAndSaveOffersTheQueue() throws Exception {
        List<String> songs = songs("shared");
        MainActivity activity = openPlayer(songs);
        click(activity, R.id.share);
        // The started activity carries the wrapped ACTION_SEND in EXTRA_INTENT, with the song's
        // URI as its stream.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse(songs.get(0)), send.getParcelableExtra(Intent.EXTRA_STREAM));

        click(activity, R.id.playlist_save);
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("fragment_save_playlist");
        // The save dialog receives the queue as its PLAYLIST_TRACKS argument: one entry for the
        // one-song queue.
        assertEquals(1, dialog.getArguments().getParcelableArrayList("PLAYLIST_TRACKS").size());
    }

    @Test
    public void repeatCyclesNoneAllOnce() throws Exception {
        // Set before opening so the cycle starts from None: None, All, Once, then None again.
        controller.setRepeatType(RepeatType.None);
        MainActivity activity = openPlayer(songs("a", "b"));
        View repeat = activity.findViewById(R.id.repeat);
        click(activity, R.id.repeat);
        assertEquals(RepeatType.All, controller.getRepeatType());
        assertEquals(activity.getString(R.string.repeat_all), repeat.getContentDescription());
        click(activity, R.id.repeat);
        assertEquals(RepeatType.Once, controller.getRepeatType());
        assertEquals(activity.getString(R.string.repeat_single), repeat.getContentDescription());
        click(activity, R.id.repeat);
        assertEquals(RepeatType.None, controller.getRepeatType());
    }

    @Test
    public void circularBarSeeksAndTheTimeLabelShowsRemainingTime() throws Exception {
        List<String> songs = songs("long");
        // The duration is registered under the file path, so the song is 180000 ms long.
        ShadowMediaMetadataRetriever.addMetadata(Uri.parse(songs.get(0)).getPath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "180000");
        MainActivity activity = openPlayer(songs);
        // Pausing keeps time from moving the position between the seek and the checks.
        click(activity, R.id.play_pause);
        CircularSeekBar bar = activity.findViewById(R.id.circular_seekbar);
        // The bar's change listener is private, so it is read by reflection and called as a user
        // change to 60000 ms.
        Field f = CircularSeekBar.class.getDeclaredField("mOnCircularSeekBarChangeListener");
        f.setAccessible(true);
        ((CircularSeekBar.OnCircularSeekBarChangeListener) f.get(bar)).onProgressChanged(bar, 60000, true);
        assertEquals(60000, controller.getTime());
        TextView time = activity.findViewById(R.id.time);
        assertEquals("1:00", time.getText().toString());
        // Tapping the time label switches to remaining time: 180000 - 60000 = 120000 ms, shown as
        // -2:00.
        click(activity, R.id.time);
        assertEquals("-2:00", time.getText().toString());
    }

    @Test
    public void queueReordersAndRemovesInTheController() throws Exception {
        List<String> songs = songs("one", "two", "three");
        MainActivity activity = openPlayer(songs);
        // The playlist switch replaces the player with the queue screen, whose list shows all
        // three songs.
        click(activity, R.id.playlist_switch);
        PlaylistFragment queue = (PlaylistFragment) screen(activity);
        RecyclerView list = activity.findViewById(R.id.songs_list);
        assertEquals(3, list.getAdapter().getItemCount());

        // a drag of "one" down to the last row
        queue.itemTouchOnMove(0, 2);
        // Moving then dropping row 0 onto row 2 turns [one, two, three] into [two, three, one] in
        // the controller.
        queue.itemTouchDropped(0, 2);
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList(songs.get(1), songs.get(2), songs.get(0)), controller.getMediaLocations());

        // a swipe undone within the second keeps the row
        queue.itemSwiped(0, ItemTouchHelper.LEFT);
        shadowOf(getMainLooper()).idle();
        // Undo on the swiped row, then waiting 2 s, longer than the removal delay, leaves all
        // three songs queued.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.undo).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(3, controller.getMediaLocations().size());

        // a swipe left alone removes it after a second
        queue.itemSwiped(0, ItemTouchHelper.LEFT);
        // A swiped row left alone is still queued at 500 ms and gone by 1100 ms, leaving [three,
        // one] in both the controller and the list.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(3, controller.getMediaLocations().size());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(Arrays.asList(songs.get(2), songs.get(0)), controller.getMediaLocations());
        assertEquals(2, list.getAdapter().getItemCount());

        // once left, the queue screen no longer follows the controller
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        controller.remove(0);
        // After the controller removes an entry, the old list still has 2 rows.
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
