/*
 * Sets up process-wide state when the application is created. It stores itself as the static
 * instance, builds the PreferenceStore, initializes the shared ImageLoader with its default
 * configuration and asks the media library to scan. The static getters return that state, so they
 * yield null before onCreate has run. runInBackground queues work on one shared thread, so tasks
 * run one at a time in submission order.
 */
package com.ralbeno.mpc.hd;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ralbeno.mpc.hd.media.MediaLibrary;
import com.ralbeno.mpc.hd.prefs.PreferenceStore;

import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application object: static access to the context, the preferences and a background thread.
 */
public class AppConfig extends Application {

    /**
     * Time at which the sleep timer stops playback, or null when no timer is set.
     */
    public static Calendar sleepTime;

    /**
     * Set in onCreate; getInstance, getContext and getAppContext all return this same object.
     */
    private static AppConfig instance;
    private static PreferenceStore preferences;
    private static final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        preferences = new PreferenceStore(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        MediaLibrary.getInstance().scan();
    }

    public static AppConfig getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static PreferenceStore getPreferences() {
        return preferences;
    }

    public static void runInBackground(Runnable runnable) {
        backgroundExecutor.execute(runnable);
    }
}
