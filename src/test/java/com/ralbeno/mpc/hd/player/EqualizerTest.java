package com.ralbeno.mpc.hd.player;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.ralbeno.mpc.hd.EqualizerStore;
import com.ralbeno.mpc.hd.R;
import com.ralbeno.mpc.hd.gui.MainActivity;
import com.ralbeno.mpc.hd.gui.SecondaryActivity;
import com.ralbeno.mpc.hd.helpers.LibVlcProvider;
import com.ralbeno.mpc.hd.widget.BandView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.videolan.libvlc.MediaPlayer;

import me.tankery.lib.circularseekbar.CircularSeekBar;

import java.lang.reflect.Field;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The equalizer screen, opened from the player: switch, preset tabs, bands, applied and kept. */
@RunWith(RobolectricTestRunner.class)
public class EqualizerTest {

    private static ActivityController<SecondaryActivity> open(Intent intent) {
        ActivityController<SecondaryActivity> screen = Robolectric.buildActivity(SecondaryActivity.class, intent).setup();
        shadowOf(getMainLooper()).idle();
        return screen;
    }

    /** The equalizer set on the player (a private field of the engine stand-in). */
    private static MediaPlayer.Equalizer applied() throws Exception {
        Field field = MediaPlayer.class.getDeclaredField("equalizer");
        field.setAccessible(true);
        return (MediaPlayer.Equalizer) field.get(LibVlcProvider.getMediaPlayer());
    }

    @Test
    public void presetIsAppliedToThePlayerAndKept() throws Exception {
        MainActivity main = AudioPlayerTest.openPlayer(AudioPlayerTest.songs("eq"));
        main.findViewById(R.id.opt_equalizer).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        MediaPlayer player = LibVlcProvider.getMediaPlayer();
        player.setEqualizer(null);

        ActivityController<SecondaryActivity> screen = open(intent);
        TabLayout tabs = screen.get().findViewById(R.id.tabs);
        SwitchCompat toggle = screen.get().findViewById(R.id.equalizer_button);
        assertEquals(1 + MediaPlayer.Equalizer.getPresetCount(), tabs.getTabCount());
        assertFalse(toggle.isChecked());

        // on: a drag to the top of band 0 sets +20 dB in the custom equalizer
        toggle.performClick();
        BandView band = (BandView) ((LinearLayout) screen.get().findViewById(R.id.equalizer_bands)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        band.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, band.getWidth() / 2f, 0, 0));
        assertEquals(20f, applied().getAmp(0), 0.01f);

        // the preset tab "Club" (preset 2) replaces it on the player
        tabs.getTabAt(3).select();
        shadowOf(getMainLooper()).idle();
        MediaPlayer.Equalizer club = MediaPlayer.Equalizer.createFromPreset(2);
        for (int i = 0; i < 10; i++) assertEquals(club.getAmp(i), applied().getAmp(i), 0.01f);
        assertEquals(club.getAmp(0), band.getValue(), 0.01f);
        // off and on again: the selected preset goes back to the player
        toggle.performClick();
        toggle.performClick();
        for (int i = 0; i < 10; i++) assertEquals(club.getAmp(i), applied().getAmp(i), 0.01f);

        screen.pause().stop().destroy();
        assertEquals(20f, EqualizerStore.load(RuntimeEnvironment.getApplication()).getAmp(0), 0.01f);

        // reopened: on, the preset selected and applied again
        player.setEqualizer(null);
        screen = open(intent);
        tabs = screen.get().findViewById(R.id.tabs);
        toggle = screen.get().findViewById(R.id.equalizer_button);
        assertTrue(toggle.isChecked());
        assertEquals(3, tabs.getSelectedTabPosition());
        for (int i = 0; i < 10; i++) assertEquals(club.getAmp(i), applied().getAmp(i), 0.01f);

        // the volume knob sets band 0 of the custom equalizer, which the player then has
        CircularSeekBar knob = screen.get().findViewById(R.id.equalizer_prevol);
        knob.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, knob.getWidth() - 20, knob.getHeight() / 2f, 0));
        assertTrue(knob.getProgress() > 0);
        assertEquals(knob.getProgress(), applied().getAmp(0), 0.01f);

        // off: the player has none, and the store keeps it off
        toggle.performClick();
        assertNull(applied());
        screen.pause();
        assertNull(EqualizerStore.load(RuntimeEnvironment.getApplication()));
    }
}
