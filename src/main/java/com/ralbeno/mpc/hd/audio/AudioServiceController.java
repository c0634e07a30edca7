/*
 * Owns the play queue and the index of its current entry, and drives LibVlcProvider's shared
 * MediaPlayer from them. load, append, remove and moveItem edit the queue. playIndex sets the
 * media, records history and calls play, which starts AudioService and a once-a-second ticker on
 * the main looper. Each state change ends in notifyPlayers, which has every registered listener
 * refresh state, controls and progress. stop empties the queue, resets the index to -1 and stops
 * the service. Apart from getInstance, nothing here is synchronized.
 */
package com.ralbeno.mpc.hd.audio;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.ralbeno.mpc.hd.AppConfig;
import com.ralbeno.mpc.hd.gui.audio.ArtworkLoader;
import com.ralbeno.mpc.hd.gui.video.VideoPlayerActivity;
import com.ralbeno.mpc.hd.helpers.LibVlcProvider;
import com.ralbeno.mpc.hd.helpers.MediaUtils;
import com.ralbeno.mpc.hd.interfaces.AudioPlayerListener;
import com.ralbeno.mpc.hd.media.MediaItem;
import com.ralbeno.mpc.hd.media.MediaLibrary;
import com.ralbeno.mpc.hd.playback.PlaybackListener;
import com.ralbeno.mpc.hd.prefs.Database;

import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The play queue, played on LibVlcProvider's player while AudioService runs. Every change is pushed to the
 * registered AudioPlayerListeners and play/pause/stop to the media library's PlaybackListener.
 */
public class AudioServiceController {
    private static AudioServiceController instance;

    private final List<MediaItem> queue = new ArrayList<>();
    private final List<AudioPlayerListener> players = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Index into queue; -1 means nothing is loaded, and hasMedia treats any value outside
     * 0..size-1 as no media.
     */
    private int current = -1;
    private RepeatType repeatType = RepeatType.None;
    /**
     * Set only by loadPopup, after its load; load, stop and removePopup clear it.
     */
    private boolean popup;

    /** While playing: progress to the listeners each second, and the next track at the end of one. */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // The ticker stops rescheduling once the queue is gone; only play posts it again.
            if (!hasMedia()) {
                return;
            }
            // When the player is not playing, the ticker ends here without re-posting. A position
            // at or past a known length counts as the track's end; any other stop only refreshes
            // the listeners.
            if (!player().isPlaying()) {
                // Example: length 180000 ms and time 180000 means the track ended. A length of 0
                // (unknown) never counts as an end.
                if (player().getLength() > 0 && player().getTime() >= player().getLength()) {
                    onEndReached();
                } else {
                    notifyPlayers();
                }
                return;
            }
            // Iterating a copy lets a listener add or remove itself during its callback without a
            // ConcurrentModificationException.
            for (AudioPlayerListener player : new ArrayList<>(players)) {
                player.updateProgress();
            }
            // Re-posts itself, so progress keeps arriving every second until the player stops or
            // pause or stop removes the callback.
            handler.postDelayed(this, 1000);
        }
    };

    public static synchronized AudioServiceController getInstance() {
        if (instance == null) {
            instance = new AudioServiceController();
        }
        return instance;
    }

    private static MediaPlayer player() {
        return LibVlcProvider.getMediaPlayer();
    }

    /** Starts AudioService while there is something to play, unless it runs already. */
    public void bindAudioService(Context context) {
        // AudioService.running is set in the service's onCreate, so a second startService is
        // skipped while the service lives.
        if (hasMedia() && !AudioService.running) {
            context.startService(new Intent(context, AudioService.class));
        }
    }

    /** Replaces the queue and plays it from start. Null leaves everything as it is. */
    public void load(List<String> locations, int start) {
        if (locations == null) {
            return;
        }
        queue.clear();
        for (String location : locations) {
            queue.add(new MediaItem(location));
        }
        // A plain load always leaves popup state; loadPopup sets it again after calling this.
        popup = false;
        // An empty list acts like stop. The old queue is already cleared, and stop also stops the
        // service and notifies.
        if (queue.isEmpty()) {
            stop();
            return;
        }
        // The start index is clamped into the queue: with 3 items, start 5 plays index 2 and start
        // -1 plays index 0.
        playIndex(Math.max(0, Math.min(start, queue.size() - 1)));
    }

    /** Adds to the end of the queue; with an empty queue it plays them. Null adds nothing. */
    public void append(List<String> locations) {
        if (locations == null) {
            return;
        }
        // With nothing current, appending becomes load(locations, 0), so the first appended item
        // starts playing.
        if (!hasMedia()) {
            load(locations, 0);
            return;
        }
        for (String location : locations) {
            queue.add(new MediaItem(location));
        }
        notifyPlayers();
    }

    /** Plays one item from the given time, in popup state (ended by removePopup). */
    public void loadPopup(MediaItem item, long time) {
        List<String> locations = new ArrayList<>();
        locations.add(item.getLocation());
        load(locations, 0);
        setTime(time);
        // Set last because load resets popup to false; setTime runs after load has set the media.
        popup = true;
    }

    /** Ends popup playback, if any. */
    public void removePopup() {
        if (popup) {
            popup = false;
            stop();
        }
    }

    public List<String> getMediaLocations() {
        List<String> locations = new ArrayList<>();
        for (MediaItem item : queue) {
            locations.add(item.getLocation());
        }
        return locations;
    }

    public void removeLocation(String location) {
        // Matches the first entry with an equal location; later duplicates stay.
        int index = getMediaLocations().indexOf(location);
        if (index >= 0) {
            remove(index);
        }
    }

    /** Removing the current entry plays the one that takes its place; removing the last one stops. */
    public void remove(int index) {
        if (index < 0 || index >= queue.size()) {
            return;
        }
        queue.remove(index);
        if (queue.isEmpty()) {
            stop();
        } else if (index < current) {
            current--;
            notifyPlayers();
        } else if (index == current) {
            // The removed current entry was the last one. The new last entry is loaded but left
            // stopped: size 4, current 3, removing 3 gives current 2, not playing.
            if (current >= queue.size()) {
                current = queue.size() - 1;
                player().stop();
                setMedia();
                notifyPlayers();
            } else {
                // Read before setMedia replaces the player's media, so the entry that slid into
                // this index plays only if the removed one was playing.
                boolean playing = player().isPlaying();
                setMedia();
                if (playing) {
                    play();
                } else {
                    notifyPlayers();
                }
            }
        } else {
            notifyPlayers();
        }
    }

    /** Moves the entry at from to stand before the entry that was at to (to == size: the end). */
    public void moveItem(int from, int to) {
        if (from < 0 || from >= queue.size() || to < 0 || to > queue.size()) {
            return;
        }
        MediaItem item = queue.remove(from);
        // Removing from shifts later positions down, so a later target loses one. Moving 1 to 4 in
        // five items inserts at 3, before the item that was at 4.
        if (to > from) {
            to--;
        }
        queue.add(to, item);
        // current follows its own item; otherwise it is shifted by the removal, then by the
        // insertion. Example: current 2, move 0 to 4 gives 1 after removal, to becomes 3, and 1
        // stays 1. Move 4 to 0 leaves 2, then 2 >= 0 gives 3.
        if (current == from) {
            current = to;
        } else {
            if (current > from) {
                current--;
            }
            if (current >= to) {
                current++;
            }
        }
        notifyPlayers();
    }

    public void addAudioPlayer(AudioPlayerListener player) {
        // Registering twice is ignored, so each listener gets one callback per notification.
        if (!players.contains(player)) {
            players.add(player);
        }
    }

    public void removeAudioPlayer(AudioPlayerListener player) {
        players.remove(player);
    }

    /**
     * Every getter below returns null or 0 while this is false.
     */
    public boolean hasMedia() {
        return current >= 0 && current < queue.size();
    }

    public MediaItem getCurrentMedia() {
        return hasMedia() ? queue.get(current) : null;
    }

    public Bitmap getCover() {
        MediaItem item = getCurrentMedia();
        return item == null ? null : ArtworkLoader.loadCover(AppConfig.getAppContext(), item, 512);
    }

    public List<MediaItem> getMedias() {
        // A copy, so callers cannot change the queue through it.
        return new ArrayList<>(queue);
    }

    public String getCurrentMediaLocation() {
        MediaItem item = getCurrentMedia();
        return item == null ? null : item.getLocation();
    }

    public String getTitle() {
        MediaItem item = getCurrentMedia();
        return item == null ? null : item.getTitle();
    }

    public String getArtist() {
        MediaItem item = getCurrentMedia();
        return item == null ? null : MediaUtils.getMediaArtist(AppConfig.getAppContext(), item);
    }

    public String getAlbum() {
        MediaItem item = getCurrentMedia();
        return item == null ? null : MediaUtils.getAlbumName(AppConfig.getAppContext(), item);
    }

    public boolean isPlaying() {
        return hasMedia() && player().isPlaying();
    }

    public void play() {
        if (!hasMedia()) {
            return;
        }
        player().play();
        // bindAudioService skips the start while the service is already running.
        bindAudioService(AppConfig.getAppContext());
        // Removing first keeps a single ticker pending even when play is called repeatedly.
        handler.removeCallbacks(ticker);
        handler.postDelayed(ticker, 1000);
        notifyPlayers();
        // The library's playback listener may be unset; null is skipped.
        PlaybackListener listener = MediaLibrary.getInstance().getPlaybackListener();
        if (listener != null) {
            listener.onPlayerPlay();
        }
    }

    public void pause() {
        if (!hasMedia()) {
            return;
        }
        player().pause();
        // Pausing cancels the ticker; play posts it again.
        handler.removeCallbacks(ticker);
        notifyPlayers();
        PlaybackListener listener = MediaLibrary.getInstance().getPlaybackListener();
        if (listener != null) {
            listener.onPlayerPause();
        }
    }

    /** Stops playback and empties the queue. */
    public void stop() {
        // Captured before the queue is cleared, since hasMedia is false afterwards. The player and
        // service are touched only when something was loaded, while all listeners are told in
        // every case.
        boolean had = hasMedia();
        queue.clear();
        current = -1;
        popup = false;
        handler.removeCallbacks(ticker);
        if (had) {
            player().stop();
            Context context = AppConfig.getAppContext();
            context.stopService(new Intent(context, AudioService.class));
        }
        notifyPlayers();
        PlaybackListener listener = MediaLibrary.getInstance().getPlaybackListener();
        if (listener != null) {
            listener.onPlayerStop();
        }
    }

    public void next() {
        if (hasNext()) {
            // Under RepeatType.All, hasNext is true at the last entry, and the index wraps to 0.
            playIndex(current + 1 < queue.size() ? current + 1 : 0);
        }
    }

    /** The previous entry, or the start of the current one when there is none. */
    public void previous() {
        if (hasPrevious()) {
            // Mirrors next: at index 0 under All it wraps to the last entry.
            playIndex(current > 0 ? current - 1 : queue.size() - 1);
        } else {
            setTime(0);
        }
    }

    public boolean hasNext() {
        return hasMedia() && (current + 1 < queue.size() || repeatType == RepeatType.All);
    }

    public boolean hasPrevious() {
        return hasMedia() && (current > 0 || repeatType == RepeatType.All);
    }

    public RepeatType getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(RepeatType repeatType) {
        this.repeatType = repeatType;
        notifyPlayers();
    }

    public int getTime() {
        // The player's time is a long; the int cast limits this getter to about 24.8 days of
        // milliseconds.
        return hasMedia() ? (int) player().getTime() : 0;
    }

    public long getLength() {
        return hasMedia() ? player().getLength() : 0;
    }

    public void setTime(long time) {
        if (hasMedia()) {
            player().setTime(time);
            for (AudioPlayerListener player : new ArrayList<>(players)) {
                player.updateProgress();
            }
        }
    }

    /** Hands the current item back to the video player at the current time. */
    public void handleVout() {
        MediaItem item = getCurrentMedia();
        if (item == null) {
            return;
        }
        // Read before stop, which clears the queue and would make getTime return 0.
        long time = getTime();
        stop();
        VideoPlayerActivity.startAt(AppConfig.getAppContext(), item, time);
    }

    /** End of a track: Once plays it again, otherwise the next one plays, or playback ends at the queue's end. */
    private void onEndReached() {
        if (repeatType == RepeatType.Once) {
            // Once replays the same index from the start, so that track loops until the repeat
            // type changes.
            playIndex(current);
        } else if (hasNext()) {
            next();
        } else {
            // At the queue's end the player stops, but unlike stop() the queue and index stay, so
            // play can start the track again.
            player().stop();
            notifyPlayers();
        }
    }

    private void setMedia() {
        // Builds a new Media from the current item's URI on every call.
        player().setMedia(new Media(LibVlcProvider.getLibVlc(), queue.get(current).getUri()));
    }

    private void playIndex(int index) {
        current = index;
        setMedia();
        // Only playIndex records history, so play and the reload in remove add no entry.
        Database.getInstance().addHistoryItem(queue.get(current));
        play();
    }

    private void notifyPlayers() {
        // Each listener gets all three updates in turn, on a copy of the list.
        for (AudioPlayerListener player : new ArrayList<>(players)) {
            player.updateState();
            player.updateControls();
            player.updateProgress();
        }
    }
}
