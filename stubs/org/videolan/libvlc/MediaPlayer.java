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
     * Ten bands and VLC's preset names. The presets' band values are the stand-in's own simple curves
     * (in dB, by name: bass names raise the low bands, treble names the high ones), not VLC's tables.
     */
    public static class Equalizer {
        private static final float[] FREQUENCIES = {31.25f, 62.5f, 125f, 250f, 500f, 1000f, 2000f, 4000f, 8000f, 16000f};
        private static final String[] PRESETS = {"Flat", "Classical", "Club", "Dance", "Full bass", "Full bass and treble",
                "Full treble", "Headphones", "Large Hall", "Live", "Party", "Pop", "Reggae", "Rock", "Ska", "Soft",
                "Soft rock", "Techno"};
        private static final float[][] PRESET_AMPS = {
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 0},           // Flat
                {2, 2, 1, 0, 0, 0, 1, 2, 3, 3},           // Classical
                {1, 2, 4, 5, 5, 5, 4, 2, 1, 1},           // Club
                {7, 6, 3, 0, 0, -2, -1, 2, 4, 4},         // Dance
                {9, 9, 7, 4, 1, 0, 0, 0, 0, 0},           // Full bass
                {8, 7, 4, 0, -3, -3, 0, 4, 7, 8},         // Full bass and treble
                {0, 0, 0, 0, 1, 3, 5, 7, 9, 9},           // Full treble
                {4, 5, 3, 0, -1, 0, 2, 4, 5, 6},          // Headphones
                {8, 8, 5, 3, 0, -2, -2, -1, 0, 0},        // Large Hall
                {-3, 0, 2, 3, 3, 3, 2, 2, 1, 1},          // Live
                {6, 6, 2, 0, 0, 0, 0, 2, 6, 6},           // Party
                {-1, 1, 3, 5, 5, 3, 1, -1, -1, -1},       // Pop
                {3, 4, 3, 0, -3, 0, 3, 4, 1, 0},          // Reggae
                {6, 4, 2, -2, -3, -1, 2, 5, 6, 6},        // Rock
                {-2, -3, -2, 0, 3, 4, 6, 6, 7, 6},        // Ska
                {2, 1, 0, -1, -1, 0, 2, 4, 5, 6},         // Soft
                {3, 3, 1, 0, -2, -3, -1, 1, 4, 6},        // Soft rock
                {7, 6, 1, -3, -3, 0, 2, 5, 6, 6}};        // Techno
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
            if (index < 0 || index >= PRESETS.length) {
                return null;
            }
            Equalizer equalizer = new Equalizer();
            System.arraycopy(PRESET_AMPS[index], 0, equalizer.amps, 0, equalizer.amps.length);
            return equalizer;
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
