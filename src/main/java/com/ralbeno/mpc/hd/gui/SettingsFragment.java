package com.ralbeno.mpc.hd.gui;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.ralbeno.mpc.hd.R;

/**
 * The preference screen: the settings the app reads from the default SharedPreferences.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }
}
