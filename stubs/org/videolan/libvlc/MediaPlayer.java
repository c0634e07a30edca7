// Stand-in for org.videolan.libvlc.MediaPlayer (with its nested Equalizer) of libvlc-android: it keeps the
// player's state (media, playing, time, length, rate, equalizer) and decodes nothing.
package org.videolan.libvlc;

import android.os.SystemClock;

/**
 * While playing, the time advances with the clock at the set rate and stops at the media's length.
 */
public class MediaPlayer {
    private Media media;
    private boolean playing;
    private long time;
    private long startedAt;
    private long length;
    private float rate = 1.0f;
    private Equalizer equalizer;

    public MediaPlayer(LibVLC libVLC) {
    }

    public void setMedia(Media media) {
        stop();
        this.media = media;
        this.length = media == null ? 0 : media.getDuration();
    }

    public Media getMedia() {
        return media;
    }

    public void play() {
        if (media == null || playing) {
            return;
        }
        if (length > 0 && time >= length) {
            time = 0;
        }
        startedAt = SystemClock.elapsedRealtime();
        playing = true;
    }

    public void pause() {
        time = getTime();
        playing = false;
    }

    public void stop() {
        playing = false;
        time = 0;
    }

    /** False once the time has reached the end of the media. */
    public boolean isPlaying() {
        if (playing && length > 0 && getTime() >= length) {
            time = length;
            playing = false;
        }
        return playing;
    }

    public long getTime() {
        long t = time;
        if (playing) {
            t += (long) ((SystemClock.elapsedRealtime() - startedAt) * rate);
        }
        return length > 0 ? Math.min(t, length) : t;
    }

    public void setTime(long time) {
        this.time = Math.max(0, length > 0 ? Math.min(time, length) : time);
        startedAt = SystemClock.elapsedRealtime();
    }

    public long getLength() {
        return length;
    }

    public void setRate(float rate) {
        time = getTime();
        startedAt = SystemClock.elapsedRealtime();
        this.rate = rate;
    }

    public float getRate() {
        return rate;
    }

    /** Null turns the equalizer off. */
    public boolean setEqualizer(Equalizer equalizer) {
        this.equalizer = equalizer;
        return true;
    }

    /**
     * Ten bands and VLC's preset names. The stand-in has no preset tables: every preset starts flat.
     */
    public static class Equalizer {
        private static final float[] FREQUENCIES = {31.25f, 62.5f, 125f, 250f, 500f, 1000f, 2000f, 4000f, 8000f, 16000f};
        private static final String[] PRESETS = {"Flat", "Classical", "Club", "Dance", "Full bass", "Full bass and treble",
                "Full treble", "Headphones", "Large Hall", "Live", "Party", "Pop", "Reggae", "Rock", "Ska", "Soft",
                "Soft rock", "Techno"};
        private float preAmp;
        private final float[] amps = new float[FREQUENCIES.length];

        public static int getBandCount() {
            return FREQUENCIES.length;
        }

        public static float getBandFrequency(int index) {
            return FREQUENCIES[index];
        }

        public static int getPresetCount() {
            return PRESETS.length;
        }

        public static String getPresetName(int index) {
            return PRESETS[index];
        }

        public static Equalizer create() {
            return new Equalizer();
        }

        public static Equalizer createFromPreset(int index) {
            return index >= 0 && index < PRESETS.length ? new Equalizer() : null;
        }

        public float getPreAmp() {
            return preAmp;
        }

        public boolean setPreAmp(float preAmp) {
            this.preAmp = preAmp;
            return true;
        }

        public float getAmp(int index) {
            return amps[index];
        }

        public boolean setAmp(int index, float amp) {
            amps[index] = amp;
            return true;
        }
    }
}
