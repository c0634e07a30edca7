/*
 * Does no playback of its own. AudioServiceController starts and stops it around playback and
 * reads the running flag that onCreate and onDestroy keep. A start with the popupRemove action
 * ends popup playback through the controller.
 */
package com.ralbeno.mpc.hd.audio;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs while AudioServiceController plays its queue. The action "popupRemove" ends popup playback.
 */
public class AudioService extends Service {
    public static final String ACTION_POPUP_REMOVE = "popupRemove";
    /**
     * Package-private so the controller can read it; it follows the service's lifetime, not the
     * player's state.
     */
    static boolean running;

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
    }

    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_POPUP_REMOVE.equals(intent.getAction())) {
            AudioServiceController.getInstance().removePopup();
        }
        // START_NOT_STICKY means the system does not recreate the service with a null intent after
        // killing it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
