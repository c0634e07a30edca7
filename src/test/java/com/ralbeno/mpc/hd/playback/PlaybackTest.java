/*
 * Drives video and audio playback through Robolectric from the launched app. A video is opened in
 * VideoPlayerActivity and rows of its options dialog are clicked. The effects are then checked on
 * the LibVLC media player, the AudioServiceController queue, shared preferences, the history
 * database and the alarm manager. Media files are tiny real files whose durations come only from
 * metadata registered with the shadow retriever. Time passes only when a test advances the main
 * looper's clock, so every timing assertion follows from the idle calls it makes. setUp resets the
 * controller and player state before each test.
 */
package com.ralbeno.mpc.hd.playback;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralbeno.mpc.hd.AppConfig;
import com.ralbeno.mpc.hd.R;
import com.ralbeno.mpc.hd.StartAppTest;
import com.ralbeno.mpc.hd.audio.AudioService;
import com.ralbeno.mpc.hd.audio.AudioServiceController;
import com.ralbeno.mpc.hd.audio.RepeatType;
import com.ralbeno.mpc.hd.gui.dialogs.TimePickerFragment;
import com.ralbeno.mpc.hd.gui.video.VideoPlayerActivity;
import com.ralbeno.mpc.hd.helpers.LibVlcProvider;
import com.ralbeno.mpc.hd.media.MediaItem;
import com.ralbeno.mpc.hd.options.AdvancedOptionsFragment;
import com.ralbeno.mpc.hd.options.SpeedOptionsDialog;
import com.ralbeno.mpc.hd.prefs.Database;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.videolan.libvlc.MediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * The launched app's activity: its files directory holds the test media, and it is the
     * activity that starts the video player.
     */
    private Activity main;
    /**
     * Player and controller come from static accessors rather than being built per test, so state
     * they keep between tests is cleared in setUp.
     */
    private final MediaPlayer player = LibVlcProvider.getMediaPlayer();
    private final AudioServiceController controller = AudioServiceController.getInstance();

    @Before
    public void setUp() throws Exception {
        // After launch, each test starts with nothing loaded, no repeat, normal speed (rate 1f)
        // and no sleep time set.
        main = StartAppTest.launch();
        controller.stop();
        controller.setRepeatType(RepeatType.None);
        player.setRate(1f);
        AppConfig.sleepTime = null;
    }

    /** A media file that the metadata retriever gives this duration. */
    private File media(String name, int durationMs) throws Exception {
        // A single written byte is enough: the file only has to exist, and its length comes from
        // the registered metadata rather than from its contents.
        File file = new File(main.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(1);
        }
        // Registered under the file's path, so a retriever opened on that path reports durationMs
        // as the media length.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file.getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        return file;
    }

    private static void idle(int ms) {
        // Moves the main looper's clock forward by ms and runs each task that falls due; this is
        // how playback time passes in these tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private ActivityController<VideoPlayerActivity> openVideo(File video) {
        // The intent that start() launches is captured from the main activity's shadow and
        // replayed, so the player opens exactly as the app asked.
        VideoPlayerActivity.start(main, Collections.singletonList(new MediaItem(video.getPath())), false, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views exist and
        // playback has begun before the test asserts.
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
    }

    /** The options button opens AdvancedOptionsFragment; clicks its row with the given option id. */
    private static void clickOption(FragmentActivity activity, int option) {
        activity.findViewById(R.id.player_options).performClick();
        // The short wait lets the options dialog be shown before it is looked up by its tag.
        idle(10);
        Fragment options = activity.getSupportFragmentManager().findFragmentByTag("advanced_options");
        // Rows are searched inside the dialog's own window because they are not part of the
        // activity's view tree.
        View row = ((android.support.v4.app.DialogFragment) options).getDialog().getWindow().getDecorView().findViewById(option);
        row.performClick();
        // The longer wait lets work that the click posts run before the caller asserts.
        idle(300);
    }

    @Test
    public void videoPlaysFromAppStartAndStoresProgressAndHistory() throws Exception {
        File video = media("clip.mp4", 60000);
        ActivityController<VideoPlayerActivity> activity = openVideo(video);
        assertTrue(player.isPlaying());
        assertEquals(Uri.fromFile(video), player.getMedia().getUri());
        // After 30000 ms of the 60000 ms clip the label reads 0:30 / 1:00, and the title is the
        // file name without its extension.
        idle(30000);
        assertEquals("clip", ((TextView) activity.get().findViewById(R.id.player_title)).getText().toString());
        assertEquals("0:30 / 1:00", ((TextView) activity.get().findViewById(R.id.player_time)).getText().toString());

        activity.get().findViewById(R.id.player_play_pause).performClick();
        assertFalse(player.isPlaying());
        // Waiting 5000 ms while paused must not move the position: pausing the activity stores 30
        // s of 60 s as 50 under the file name plus ID_PROGRESS, and the clip heads the history.
        idle(5000);
        activity.pause();
        assertEquals(50, PreferenceManager.getDefaultSharedPreferences(main).getInt("clip.mp4ID_PROGRESS", -1));
        assertEquals(video.getPath(), Database.getInstance().getHistory().get(0).getPath());
    }

    @Test
    public void playAsAudioContinuesInTheController() throws Exception {
        File video = media("film.mp4", 60000);
        ActivityController<VideoPlayerActivity> activity = openVideo(video);
        idle(10000);
        // Clicking the row with id 0 hands playback to the controller and finishes the video
        // screen; a time from 10000 up to 10999 ms shows it continues from the video's position
        // rather than restarting.
        clickOption(activity.get(), 0);
        assertTrue(activity.get().isFinishing());
        assertEquals(Uri.fromFile(video).toString(), controller.getCurrentMediaLocation());
        assertTrue(controller.isPlaying());
        assertTrue(String.valueOf(controller.getTime()), controller.getTime() >= 10000 && controller.getTime() < 11000);
    }

    @Test
    public void popupPlaysOnUntilPopupRemove() throws Exception {
        File video = media("pop.mp4", 60000);
        ActivityController<VideoPlayerActivity> activity = openVideo(video);
        // popupRemove, sent to AudioService while the popup plays, must drop the media and stop
        // the player.
        Intent remove = new Intent(main, AudioService.class).setAction("popupRemove");
        clickOption(activity.get(), 9);
        assertTrue(activity.get().isFinishing());
        assertEquals(Uri.fromFile(video).toString(), controller.getCurrentMediaLocation());
        assertTrue(controller.isPlaying());
        // Distinct start ids (1, then 2) make these two separate service starts.
        Robolectric.buildService(AudioService.class, remove).create().startCommand(0, 1);
        assertFalse(controller.hasMedia());
        assertFalse(player.isPlaying());

        // an audio queue is no popup: it plays on
        controller.load(Collections.singletonList(Uri.fromFile(video).toString()), 0);
        Robolectric.buildService(AudioService.class, remove).create().startCommand(0, 2);
        assertTrue(controller.isPlaying());
    }

    @Test
    public void controllerQueueRules() throws Exception {
        List<String> locations = new ArrayList<>();
        for (String name : new String[]{"a", "b", "c", "d"}) {
            locations.add(Uri.fromFile(media(name + ".mp3", 10000)).toString());
        }
        // A null list loads nothing instead of failing.
        controller.load(null, 0);
        assertFalse(controller.hasMedia());
        // Loading from index 1 plays b, which also becomes the newest history entry.
        controller.load(locations, 1);
        assertTrue(controller.isPlaying());
        assertEquals(locations.get(1), controller.getCurrentMediaLocation());
        assertEquals(locations.get(1), Database.getInstance().getHistory().get(0).getLocation());

        // From b, two nexts reach d, the last entry, where hasNext is false without repeat.
        controller.next();
        controller.next();
        assertEquals(locations.get(3), controller.getCurrentMediaLocation());
        assertFalse(controller.hasNext());
        // With All, next wraps from d to a and previous wraps from a back to d; with None,
        // previous from d simply gives c.
        controller.setRepeatType(RepeatType.All);
        controller.next();
        assertEquals(locations.get(0), controller.getCurrentMediaLocation());
        controller.previous();
        assertEquals(locations.get(3), controller.getCurrentMediaLocation());
        controller.setRepeatType(RepeatType.None);
        controller.previous();
        assertEquals(locations.get(2), controller.getCurrentMediaLocation());

        // c moves before a; the playing entry is still c
        controller.moveItem(2, 0);
        assertEquals(Arrays.asList(locations.get(2), locations.get(0), locations.get(1), locations.get(3)),
                controller.getMediaLocations());
        assertEquals(locations.get(2), controller.getCurrentMediaLocation());
        // a moves down before d
        controller.moveItem(1, 3);
        // Moving index 1 to 3 gives [c, b, a, d]: a lands at index 2, just before d.
        assertEquals(Arrays.asList(locations.get(2), locations.get(1), locations.get(0), locations.get(3)),
                controller.getMediaLocations());

        // removing the playing entry plays the one that takes its place
        controller.remove(0);
        assertEquals(locations.get(1), controller.getCurrentMediaLocation());
        assertTrue(controller.isPlaying());
        // removeLocation drops an entry by its location, leaving [b, d] with b playing.
        controller.removeLocation(locations.get(0));
        assertEquals(Arrays.asList(locations.get(1), locations.get(3)), controller.getMediaLocations());

        // end of a track: the next one, then Once repeats, then the queue's end stops
        idle(11000);
        // Each idle of 11000 ms passes the 10000 ms length of a track, so it ends exactly one
        // track.
        assertEquals(locations.get(3), controller.getCurrentMediaLocation());
        controller.setRepeatType(RepeatType.Once);
        idle(11000);
        assertEquals(locations.get(3), controller.getCurrentMediaLocation());
        assertTrue(controller.isPlaying());
        controller.setRepeatType(RepeatType.None);
        idle(11000);
        // With None on the last track, the end stops playback but the queue stays loaded; only
        // stop() empties it.
        assertFalse(controller.isPlaying());
        assertTrue(controller.hasMedia());

        controller.stop();
        assertFalse(controller.hasMedia());
        assertTrue(controller.getMediaLocations().isEmpty());
    }

    @Test
    public void sleepRowSetsAndCancelsTheAlarmWhichStopsPlayback() throws Exception {
        ActivityController<VideoPlayerActivity> activity = openVideo(media("night.mp4", 600000));
        // The shadow records alarms set through AlarmManager so they can be inspected and fired.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        clickOption(activity.get(), 1);
        TimePickerFragment picker = (TimePickerFragment) activity.get().getSupportFragmentManager().findFragmentByTag("timePicker");
        Calendar in = Calendar.getInstance();
        in.add(Calendar.HOUR_OF_DAY, 1);
        // A time one hour ahead is passed straight to the picker's callback; the alarm must
        // trigger at exactly AppConfig.sleepTime.
        picker.onTimeSet(null, in.get(Calendar.HOUR_OF_DAY), in.get(Calendar.MINUTE));
        assertNotNull(AppConfig.sleepTime);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AppConfig.sleepTime.getTimeInMillis(), alarm.getTriggerAtMs());

        // the second tap cancels it
        clickOption(activity.get(), 1);
        assertNull(AppConfig.sleepTime);
        assertNull(alarms.peekNextScheduledAlarm());

        // This time the timer is set without the dialog, then the alarm's PendingIntent is sent:
        // firing stops the player and clears sleepTime.
        AdvancedOptionsFragment.setSleepTimer(main, in);
        assertTrue(player.isPlaying());
        alarms.peekNextScheduledAlarm().operation.send();
        idle(10);
        assertFalse(player.isPlaying());
        assertNull(AppConfig.sleepTime);
    }

    @Test
    public void speedDialogSetsThePlayersRate() throws Exception {
        ActivityController<VideoPlayerActivity> activity = openVideo(media("fast.mp4", 60000));
        clickOption(activity.get(), 6);
        // The seek bar starts at 100 for rate 1; the test pins 200 to 4x and 0 to 0.25x, shown
        // with two decimals, and reset returns to 1.00x.
        SpeedOptionsDialog speed = (SpeedOptionsDialog) activity.get().getSupportFragmentManager().findFragmentByTag("playback_speed");
        View view = speed.getView();
        SeekBar seek = (SeekBar) view.findViewById(R.id.playback_speed_seek);
        TextView value = (TextView) view.findViewById(R.id.playback_speed_value);
        assertEquals(100, seek.getProgress());
        seek.setProgress(200);
        assertEquals(4f, player.getRate(), 0.001f);
        assertEquals("4.00x", value.getText().toString());
        seek.setProgress(0);
        assertEquals(0.25f, player.getRate(), 0.001f);
        view.findViewById(R.id.playback_speed_reset).performClick();
        assertEquals(1f, player.getRate(), 0.001f);
        assertEquals("1.00x", value.getText().toString());
    }
}
