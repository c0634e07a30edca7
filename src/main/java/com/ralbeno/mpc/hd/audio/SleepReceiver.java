package com.ralbeno.mpc.hd.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralbeno.mpc.hd.AppConfig;
import com.ralbeno.mpc.hd.helpers.LibVlcProvider;

/**
 * The sleep timer's alarm ("com.ralbeno.mpc.hd.SleepIntent"): stops playback and clears the timer.
 */
public class SleepReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppConfig.sleepTime = null;
        AudioServiceController.getInstance().stop();
        // A video plays on the same player without the controller.
        LibVlcProvider.getMediaPlayer().pause();
    }
}
