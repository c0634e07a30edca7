package com.ralbeno.mpc.hd;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.videolan.libvlc.MediaPlayer;

/**
 * Keeps the equalizer in the default preferences: "equalizer_values" (preamp then the bands, ';'
 * separated; absent when saved off) and "equalizer_preset" (the selected tab, 0 = Custom).
 */
public class EqualizerStore {

    private static final String VALUES = "equalizer_values";
    private static final String PRESET = "equalizer_preset";

    /** A fresh equalizer from the saved values, or null when it was saved off (or never saved). */
    public static MediaPlayer.Equalizer load(Context context) {
        String saved = PreferenceManager.getDefaultSharedPreferences(context).getString(VALUES, null);
        if (saved == null) {
            return null;
        }
        String[] values = saved.split(";");
        MediaPlayer.Equalizer equalizer = MediaPlayer.Equalizer.create();
        equalizer.setPreAmp(Float.parseFloat(values[0]));
        for (int i = 1; i < values.length && i <= MediaPlayer.Equalizer.getBandCount(); i++) {
            equalizer.setAmp(i - 1, Float.parseFloat(values[i]));
        }
        return equalizer;
    }

    /** Saves the equalizer (null = off) and the selected preset tab. */
    public static void save(Context context, MediaPlayer.Equalizer equalizer, int preset) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if (equalizer == null) {
            editor.remove(VALUES);
        } else {
            StringBuilder values = new StringBuilder().append(equalizer.getPreAmp());
            for (int i = 0; i < MediaPlayer.Equalizer.getBandCount(); i++) {
                values.append(';').append(equalizer.getAmp(i));
            }
            editor.putString(VALUES, values.toString());
        }
        editor.putInt(PRESET, preset).apply();
    }
}
