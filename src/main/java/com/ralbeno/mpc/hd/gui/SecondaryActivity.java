package com.ralbeno.mpc.hd.gui;

import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.ralbeno.mpc.hd.R;
import com.ralbeno.mpc.hd.gui.audio.EqualizerFragment;

/**
 * Hosts one screen named by the extra "fragment": "equalizer" or "mediaInfo" (with the Uri extra
 * "param").
 */
public class SecondaryActivity extends AppCompatActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.secondary);
        toolbar = (Toolbar) findViewById(R.id.secondary_toolbar);
        setSupportActionBar(toolbar);
        if (savedInstanceState != null) {
            return;
        }
        Fragment fragment = null;
        String name = getIntent().getStringExtra("fragment");
        if ("equalizer".equals(name)) {
            fragment = new EqualizerFragment();
        } else if ("mediaInfo".equals(name)) {
            fragment = MediaInfoFragment.newInstance((Uri) getIntent().getParcelableExtra("param"));
        }
        if (fragment == null) {
            finish();
            return;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.secondary_container, fragment).commit();
    }

    /** Colours the toolbar and the status bar, e.g. "#232230". */
    public void setBarColor(String color) {
        int value = Color.parseColor(color);
        toolbar.setBackgroundColor(value);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(value);
        }
    }
}
