package com.ralbeno.mpc.hd.gui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows SettingsFragment; MainActivity starts it for result (request 1).
 */
public class PreferencesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }
}
