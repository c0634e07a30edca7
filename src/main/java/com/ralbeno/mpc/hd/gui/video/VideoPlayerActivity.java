/*
 * Plays a list of MediaItems on the app's one shared LibVLC player. start() and startAt() put the
 * list, the start index and the start time (ms) into the intent. onCreate checks these extras,
 * stops any media the audio controller holds, and playIndex loads the item. A one-second ticker on
 * the main looper refreshes the time text and the play/pause icon, and it detects the end of an
 * item, which moves to the next item or closes the screen. Once handOver has run, saveProgress,
 * onPause and onDestroy leave the player alone, so AudioServiceController can keep playing from
 * it.
 */
package com.ralbeno.mpc.hd.gui.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.ralbeno.mpc.hd.R;
import com.ralbeno.mpc.hd.audio.AudioServiceController;
import com.ralbeno.mpc.hd.helpers.FormatUtils;
import com.ralbeno.mpc.hd.helpers.LibVlcProvider;
import com.ralbeno.mpc.hd.media.MediaItem;
import com.ralbeno.mpc.hd.options.AdvancedOptionsFragment;
import com.ralbeno.mpc.hd.prefs.Database;
import com.ralbeno.mpc.hd.util.IconFactory;

import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plays a list of videos on the app's player: title, time, play/pause and the options dialog. Leaving an
 * item stores its progress (percent) under "<fileName>ID_PROGRESS" in the default preferences.
 */
public class VideoPlayerActivity extends AppCompatActivity {
    private static final String EXTRA_VIDEOS = "videos";
    private static final String EXTRA_START = "startItem";
    private static final String EXTRA_TIME = "time";

    /**
     * Posts to the main looper, so the ticker always runs on the UI thread and can touch the views
     * directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ArrayList<MediaItem> videos;
    private int index;
    /** True once playback went on to AudioServiceController. */
    private boolean handedOver;
    private TextView titleView;
    private TextView timeView;
    private ImageButton playPauseButton;

    /**
     * Runs once a second while the player plays. play() starts it and pause removes it.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            MediaPlayer player = player();
            // The end is a stopped player whose known length has been reached, for example a
            // length of 60000 and a time of 60000. A player paused halfway fails the time test, so
            // it only gets a view refresh.
            if (!player.isPlaying() && player.getLength() > 0 && player.getTime() >= player.getLength()) {
                onEndReached();
                return;
            }
            updateViews();
            // The ticker is posted again only while the player is playing, so a pause ends the
            // loop until play() posts it afresh.
            if (player.isPlaying()) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public static void start(Context context, List<MediaItem> videos, boolean shuffle, int startItem) {
        // Copies the list so that shuffling leaves the caller's list alone, and because the intent
        // extra needs an ArrayList.
        ArrayList<MediaItem> list = new ArrayList<>(videos);
        // An out-of-range start index skips the shuffle, and onCreate then rejects the index.
        // indexOf finds the chosen item again through MediaItem.equals. For example, [A,B,C] with
        // start 1 may become [B,C,A], with start 0. With duplicate locations, the first match
        // wins.
        if (shuffle && startItem >= 0 && startItem < list.size()) {
            MediaItem first = list.get(startItem);
            Collections.shuffle(list);
            startItem = list.indexOf(first);
        }
        context.startActivity(intent(context, list, startItem, 0));
    }

    /** Plays one video from the given time (ms). */
    public static void startAt(Context context, MediaItem item, long time) {
        ArrayList<MediaItem> list = new ArrayList<>();
        list.add(item);
        context.startActivity(intent(context, list, 0, time));
    }

    private static Intent intent(Context context, ArrayList<MediaItem> videos, int startItem, long time) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_VIDEOS, videos);
        intent.putExtra(EXTRA_START, startItem);
        intent.putExtra(EXTRA_TIME, time);
        // Starting an activity from a service or the application context needs
        // FLAG_ACTIVITY_NEW_TASK. A calling Activity keeps its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    private static MediaPlayer player() {
        return LibVlcProvider.getMediaPlayer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player);
        titleView = (TextView) findViewById(R.id.player_title);
        timeView = (TextView) findViewById(R.id.player_time);
        playPauseButton = (ImageButton) findViewById(R.id.player_play_pause);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause();
            }
        });
        ImageButton optionsButton = (ImageButton) findViewById(R.id.player_options);
        optionsButton.setImageDrawable(IconFactory.whiteIcon(CommunityMaterial.Icon.cmd_dots_vertical));
        optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptions();
            }
        });
        videos = getIntent().getParcelableArrayListExtra(EXTRA_VIDEOS);
        int start = getIntent().getIntExtra(EXTRA_START, 0);
        // finish() does not end onCreate, so the return keeps a bad list or index from ever
        // reaching playIndex. The time extra is 0 for start() and is only set by startAt().
        if (videos == null || start < 0 || start >= videos.size()) {
            finish();
            return;
        }
        // The audio queue gives the player up to the video.
        if (AudioServiceController.getInstance().hasMedia()) {
            AudioServiceController.getInstance().stop();
        }
        playIndex(start, getIntent().getLongExtra(EXTRA_TIME, 0));
    }

    private void playIndex(int i, long time) {
        index = i;
        MediaItem item = videos.get(i);
        // The new Media replaces whatever the shared player held. A seek is done only for a
        // positive time, so start() always begins at zero.
        player().setMedia(new Media(LibVlcProvider.getLibVlc(), item.getUri()));
        if (time > 0) {
            player().setTime(time);
        }
        titleView.setText(item.getTitle());
        // Every item that starts is written to history, including the items reached by moving on
        // automatically at the end.
        Database.getInstance().addHistoryItem(item);
        play();
    }

    private void play() {
        player().play();
        // Removing before posting keeps at most one ticker pending, however often play() is
        // called.
        handler.removeCallbacks(ticker);
        handler.postDelayed(ticker, 1000);
        updateViews();
    }

    private void togglePlayPause() {
        if (player().isPlaying()) {
            player().pause();
            handler.removeCallbacks(ticker);
            updateViews();
        } else {
            play();
        }
    }

    private void updateViews() {
        // Example: a time of 75000 and a length of 3723000 give "1:15 / 1:02:03".
        timeView.setText(FormatUtils.formatTime(player().getTime()) + " / " + FormatUtils.formatTime(player().getLength()));
        playPauseButton.setImageDrawable(IconFactory.whiteIcon(player().isPlaying()
                ? CommunityMaterial.Icon.cmd_pause : CommunityMaterial.Icon.cmd_play));
    }

    private void showOptions() {
        AdvancedOptionsFragment options = new AdvancedOptionsFragment();
        Bundle args = new Bundle();
        args.putInt("mode", 0);
        options.setArguments(args);
        options.show(getSupportFragmentManager(), "advanced_options");
    }

    private void onEndReached() {
        // Progress must be saved before playIndex changes index and the media, because
        // saveProgress reads both.
        saveProgress();
        if (index + 1 < videos.size()) {
            playIndex(index + 1, 0);
        } else {
            finish();
        }
    }

    /** Stores how far the current item was played, in percent of its length. */
    private void saveProgress() {
        // Once the item has been handed over, the audio controller owns the playback, and this
        // screen no longer writes progress.
        if (handedOver || videos == null) {
            return;
        }
        MediaItem item = videos.get(index);
        // Uses the player's length when it knows one, or else the item's metadata duration.
        // Example: a time of 30000 over a length of 120000 gives 25. Integer division truncates,
        // so 119999 gives 99, and an unknown length stores 0.
        long length = player().getLength() > 0 ? player().getLength() : item.getDuration();
        int percent = length > 0 ? (int) (player().getTime() * 100 / length) : 0;
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putInt(item.getFileName() + "ID_PROGRESS", percent).apply();
    }

    /** Ends this screen's playback for a hand-over: the time reached, or -1 with nothing to hand over. */
    private long handOver() {
        if (videos == null || handedOver) {
            return -1;
        }
        // The time is read first and the progress saved before handedOver is set, because
        // saveProgress returns early once that flag is true. A second call returns -1, so only the
        // first switch acts.
        long time = player().getTime();
        saveProgress();
        handedOver = true;
        handler.removeCallbacks(ticker);
        return time;
    }

    /** Playback of the current item goes on in AudioServiceController from the same time. */
    public void switchToAudioMode(boolean showUI) {
        long time = handOver();
        if (time < 0) {
            return;
        }
        List<String> locations = new ArrayList<>();
        locations.add(videos.get(index).getLocation());
        // Only the current item goes to the audio queue. Loading before setTime makes the seek
        // apply to that newly loaded item. With showUI false, the screen stays open.
        AudioServiceController.getInstance().load(locations, 0);
        AudioServiceController.getInstance().setTime(time);
        if (showUI) {
            finish();
        }
    }

    /** The current item keeps playing in AudioService in popup state, which its "popupRemove" action ends. */
    public void switchToPopupMode() {
        long time = handOver();
        if (time < 0) {
            return;
        }
        // Unlike switchToAudioMode, this always closes the screen.
        AudioServiceController.getInstance().loadPopup(videos.get(index), time);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        saveProgress();
        // Progress is saved on every pause of the screen. The shared player is paused only if it
        // was not handed over, so handed-over playback goes on in the background.
        if (!handedOver && videos != null) {
            player().pause();
            handler.removeCallbacks(ticker);
            updateViews();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(ticker);
        // The shared player is stopped only if nothing was handed over and the audio controller
        // holds no media. Otherwise it is left running.
        if (!handedOver && videos != null && !AudioServiceController.getInstance().hasMedia()) {
            player().stop();
        }
    }
}
