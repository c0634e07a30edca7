/*
 * Thin wrapper over the default SharedPreferences. Reads pass straight through with their default
 * values, and writes reject a null key before saving.
 */
package com.ralbeno.mpc.hd.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceStore {
    private SharedPreferences prefs;
    private String defaultKey = "";

    public PreferenceStore(Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public long getLong(String key, long defaultValue) {
        return this.prefs.getLong(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return this.prefs.getBoolean(key, defaultValue);
    }

    public void putInt(String key, int value) {
        checkKey(key);
        // apply updates the in-memory values at once and writes to disk in the background, so no
        // success result is returned.
        this.prefs.edit().putInt(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        checkKey(key);
        this.prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * Guards writes only; the getters pass any key on unchecked.
     */
    private void checkKey(String key) {
        if (key == null) {
            throw new NullPointerException();
        }
    }
}
