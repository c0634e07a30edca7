/*
 * Drives an equalizer screen for the shared VLC media player, with an on/off switch, a preamp
 * dial, a volume dial, one slider per band and a tab row made of a Custom tab followed by the VLC
 * presets. Each onResume runs loadEqualizer, which rebuilds the tabs and band views from the
 * stored equalizer and the saved tab position and then wires the listeners. Each onPause detaches
 * those listeners, removes the band views and saves the custom equalizer through EqualizerStore,
 * or saves null when the switch is off. Two equalizer objects are kept. preampEqualizer is
 * replaced whenever a preset tab is selected and is changed by the preamp dial. volumeEqualizer is
 * the custom one, and the volume dial sets its band 0. Changes reach the player only while the
 * switch is on.
 */
package com.ralbeno.mpc.hd.gui.audio;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralbeno.mpc.hd.AppConfig;
import com.ralbeno.mpc.hd.EqualizerStore;
import com.ralbeno.mpc.hd.R;
import com.ralbeno.mpc.hd.interfaces.BandListener;
import com.ralbeno.mpc.hd.helpers.LibVlcProvider;
import com.ralbeno.mpc.hd.gui.SecondaryActivity;
import com.ralbeno.mpc.hd.util.IconFactory;
import com.ralbeno.mpc.hd.widget.BandView;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import me.tankery.lib.circularseekbar.CircularSeekBar;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.MediaPlayer;

public class EqualizerFragment extends Fragment {
    ImageView bassBackground, bassCenter;
    ImageView volumeBackground, volumeCenter;
    /**
     * Read once when the class loads. Every band loop below runs this many times and uses the loop
     * index as the child position in bandsLayout.
     */
    private static final int bandCount = MediaPlayer.Equalizer.getBandCount();
    BandView bandView;
    /**
     * Mirrors the switch. loadEqualizer sets it from whether a stored equalizer loaded, and the
     * toggle listener sets it to the new checked state.
     */
    boolean enabled;
    /**
     * Position of the selected tab. The toggle listener uses it to choose between volumeEqualizer
     * (position 0) and preampEqualizer (any other position).
     */
    int presetIndex;
    public TabLayout tabs;
    private SwitchCompat toggle;
    private CircularSeekBar preampSeek;
    private LinearLayout backButton;
    private CircularSeekBar volumeSeek;
    private LinearLayout bandsLayout, equalizerLayout;
    LibVLC libVlc = null;
    /**
     * Created once per fragment. onPause detaches these listeners and every loadEqualizer attaches
     * them again.
     */
    private final CircularSeekBar.OnCircularSeekBarChangeListener preampListener = new PreampSeekListener();
    private final CircularSeekBar.OnCircularSeekBarChangeListener volumeListener = new VolumeSeekListener();
    private MediaPlayer.Equalizer preampEqualizer = null;
    private MediaPlayer.Equalizer volumeEqualizer = null;
    /**
     * Both libVlc and player are fetched from LibVlcProvider on each loadEqualizer. The tab,
     * toggle and band listeners touch the player only when libVlc is non-null.
     */
    MediaPlayer player;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        getHostActivity().setBarColor("#232230");
        super.onCreateView(inflater, parent, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to parent
        // itself.
        View v = inflater.inflate(R.layout.equalizer_view, parent, false);
        bindViews(v);
        return v;
    }

    private void bindViews(View v) {
        toggle = (SwitchCompat) v.findViewById(R.id.equalizer_button);
        preampSeek = (CircularSeekBar) v.findViewById(R.id.equalizer_preamp);
        volumeSeek = (CircularSeekBar) v.findViewById(R.id.equalizer_prevol);
        bandsLayout = (LinearLayout) v.findViewById(R.id.equalizer_bands);
        backButton = (LinearLayout) v.findViewById(R.id.back_button);
        tabs = (TabLayout) v.findViewById(R.id.tabs);
        bassBackground = (ImageView) v.findViewById(R.id.bass_background);
        bassCenter = (ImageView) v.findViewById(R.id.bass_center);
        volumeBackground = (ImageView) v.findViewById(R.id.volume_background);
        volumeCenter = (ImageView) v.findViewById(R.id.volume_center);
        equalizerLayout = (LinearLayout) v.findViewById(R.id.equalizer_layout);
        ImageView backButtonIcon = (ImageView) v.findViewById(R.id.back_button_icon);
        backButtonIcon.setImageDrawable(IconFactory.iconWithSize(CommunityMaterial.Icon.cmd_arrow_left, 24));
        // Both dials get the same circle-cropped background image, and below, the same
        // circle-cropped centre image.
        Glide.with(getContext()).load(Integer.valueOf(R.drawable.equalizer_background)).apply(RequestOptions.circleCropTransform()).into(bassBackground);
        Glide.with(getContext()).load(Integer.valueOf(R.drawable.equalizer_background)).apply(RequestOptions.circleCropTransform()).into(volumeBackground);
        Glide.with(getContext()).load(Integer.valueOf(R.drawable.equalizer_center)).apply(RequestOptions.circleCropTransform()).into(bassCenter);
        Glide.with(getContext()).load(Integer.valueOf(R.drawable.equalizer_center)).apply(RequestOptions.circleCropTransform()).into(volumeCenter);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getHostActivity().onBackPressed();
            }
        });
    }

    /**
     * The cast throws ClassCastException if the fragment is hosted by any activity other than a
     * SecondaryActivity.
     */
    public SecondaryActivity getHostActivity() {
        return (SecondaryActivity) getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // loadEqualizer adds Custom plus one tab per preset every time, so the tabs from the
        // previous resume must be cleared first or they would pile up.
        tabs.removeAllTabs();
        loadEqualizer();
    }


    private void loadEqualizer() {
        final FragmentActivity activity = getActivity();
        // The only value read from these preferences is the saved tab position under
        // equalizer_preset, which defaults to 0, the Custom tab.
        SharedPreferences sps= PreferenceManager.getDefaultSharedPreferences(AppConfig.getAppContext());
        libVlc = LibVlcProvider.getLibVlc();
        player = LibVlcProvider.getMediaPlayer();
        final String[] presetNames = getPresetNames();
        // The store is loaded twice so that each equalizer is its own object. A null result means
        // nothing was stored, and the switch then starts off.
        preampEqualizer = EqualizerStore.load(activity);
        volumeEqualizer = EqualizerStore.load(activity);
        enabled = preampEqualizer != null || volumeEqualizer!=null;
        // If either load came back null, both are replaced with fresh equalizers so the pair is
        // always created together.
        if (preampEqualizer == null || volumeEqualizer == null) {
            preampEqualizer = MediaPlayer.Equalizer.create();
            volumeEqualizer = MediaPlayer.Equalizer.create();
        }
        toggle.setChecked(enabled);
        tabs.addTab(tabs.newTab().setText("Custom"));
        // Presets follow the Custom tab in VLC order, so tab position = preset index + 1.
        for (int i = 0; i < presetNames.length; i++) {
            tabs.addTab(tabs.newTab().setText(presetNames[i]));
        }
        tabs.setSelectedTabIndicatorColor(Color.parseColor("#F9A825"));
        tabs.setTabTextColors(Color.parseColor("#9e9e9e"), Color.parseColor("#F9A825"));
        // Selecting a tab refreshes the band sliders from that tab's equalizer and, while the
        // switch is on, sends that equalizer to the player.
        tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                   @Override
                   public void onTabSelected(TabLayout.Tab tab) {
                       if (libVlc != null) {
                           presetIndex = tab.getPosition();
                           // tab 0 is the custom setting, the others are the presets
                           if (tab.getPosition() == 0) {
                               // The Custom tab shows volumeEqualizer's band values and leaves the
                               // preamp dial untouched.
                               for (int i = 0; i < bandCount; i++) {
                                   bandView = ((BandView) bandsLayout.getChildAt(i));
                                   if (bandView != null) {
                                       bandView.setValue(volumeEqualizer.getAmp(i));
                                   }
                               }
                           } else {
                               // The Custom tab occupies position 0, so the preset index is one
                               // less; for example, tab 3 loads preset 2.
                               preampEqualizer = MediaPlayer.Equalizer.createFromPreset(tab.getPosition() - 1);
                               // The dial runs 0 to 40, so a preset preamp of -8 shows as progress
                               // 12.
                               preampSeek.setProgress((int) preampEqualizer.getPreAmp() + 20);
                               for (int i = 0; i < bandCount; i++) {
                                   bandView = ((BandView) bandsLayout.getChildAt(i));
                                   if (bandView != null) {
                                       bandView.setValue(preampEqualizer.getAmp(i));
                                   }
                               }
                           }
                           // With the switch off the player keeps its current equalizer. The
                           // choice of equalizer here matches the one the toggle listener makes.
                           if (toggle.isChecked()) {
                               player.setEqualizer(presetIndex == 0 ? volumeEqualizer : preampEqualizer);
                           }
                       }
                   }

                   @Override
                   public void onTabUnselected(TabLayout.Tab tab) {

                   }

                   @Override
                   public void onTabReselected(TabLayout.Tab tab) {
                   }

               });
        presetIndex= sps.getInt("equalizer_preset",0);
        Log.i("VLC/EqualizerFrag", "fillViews: "+presetIndex);
        // The selection is posted, so it runs after loadEqualizer has added the band views. The
        // tab listener can then fill those views from the selected tab's equalizer.
        tabs.post(new Runnable() {
            @Override
            public void run() {
                TabLayout.Tab tab = tabs.getTabAt(presetIndex);
                tab.select();
            }
        });
        // the seek bar position is the preamp value shifted by 20
        preampSeek.setMax(40);
        preampSeek.setProgress((int) preampEqualizer.getPreAmp() + 20);
        preampSeek.setOnSeekBarChangeListener(preampListener);
        volumeSeek.setMax(20);
        // The volume dial runs 0 to 20 and maps straight to volumeEqualizer's band 0 amp, with no
        // offset, unlike the preamp dial.
        volumeSeek.setProgress(volumeEqualizer.getAmp(0));
        volumeSeek.setOnSeekBarChangeListener(volumeListener);
        // Band views are rebuilt from scratch on every resume, matching onPause, which removes
        // them.
        bandsLayout.removeAllViews();
        for (int bandIdx = 0; bandIdx < bandCount; ++bandIdx) {
            bandView = new BandView(getActivity(), MediaPlayer.Equalizer.getBandFrequency(bandIdx), tabs);
            // Initial slider values come from preampEqualizer. The posted tab selection overwrites
            // them when its listener runs.
            bandView.setValue(preampEqualizer.getAmp(bandIdx));
            // Each listener keeps its band index, which is also the view's child position in
            // bandsLayout.
            bandView.setListener(new BandChangeListener(bandIdx));
            bandView.setListeners(enabled);
            bandsLayout.addView(bandView);
            // Weight 1 gives every band an equal share of the width.
            bandView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
        }
        // An alpha of 0.7 dims the controls to show the equalizer is off. The toggle listener
        // applies the same rule.
        if (!enabled) {
            equalizerLayout.setAlpha(.7f);
        } else {
            equalizerLayout.setAlpha(1.0f);
        }
        // This listener is attached after toggle.setChecked above, so restoring the switch state
        // does not fire it.
        toggle.setOnCheckedChangeListener(new EqualizerToggleListener());
        setTouchEnabled(enabled);
    }

    /**
     * Nothing is disabled outright. Each tab, both dials and every band view get a touch listener
     * that returns true, consuming the event, when touchEnabled is false, so they ignore input
     * while the equalizer is off.
     */
    private void setTouchEnabled(final boolean touchEnabled) {
        // The TabLayout's first child holds one view per tab, and those views receive the touch
        // listener.
        final LinearLayout tabsHeader = (LinearLayout) tabs.getChildAt(0);
        for (int j = 0; j < tabsHeader.getChildCount(); ++j) {
            tabsHeader.getChildAt(j).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View v, final MotionEvent event) {
                    return !touchEnabled;
                }
            });
        }
        volumeSeek.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                return !touchEnabled;
            }
        });
        preampSeek.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                return !touchEnabled;
            }
        });
        // bandView is a shared field reused here as a loop variable. getChildAt returns null past
        // the last child, so missing band views are skipped.
        for (int bandIdx = 0; bandIdx < bandCount; ++bandIdx) {
            bandView = (BandView) (bandsLayout.getChildAt(bandIdx));
            if (bandView != null) {
                bandView.setListeners(touchEnabled);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listeners are cleared before the views are removed, and loadEqualizer attaches them
        // again on the next resume.
        toggle.setOnCheckedChangeListener(null);
        preampSeek.setOnSeekBarChangeListener(null);
        volumeSeek.setOnSeekBarChangeListener(null);
        bandsLayout.removeAllViews();
        // Only volumeEqualizer is ever stored, and the tab position is saved in both branches.
        // Saving null when the switch is off pairs with loadEqualizer, which treats a null load as
        // switched off.
        if (toggle.isChecked()){
            EqualizerStore.save(getActivity(), volumeEqualizer, tabs.getSelectedTabPosition());
        }else{
            EqualizerStore.save(getActivity(), null, tabs.getSelectedTabPosition());
        }
    }

    /**
     * Returns null rather than an empty array when VLC reports no presets.
     */
    private static String[] getPresetNames() {
        int presetCount = 0;
        presetCount = MediaPlayer.Equalizer.getPresetCount();
        if (presetCount <= 0) {
            return null;
        }
        String[] presetNames = new String[presetCount];
        for (int i = 0; i < presetCount; ++i) {
            presetNames[i] = MediaPlayer.Equalizer.getPresetName(i);
        }
        return presetNames;
    }

    class PreampSeekListener implements CircularSeekBar.OnCircularSeekBarChangeListener {

        @Override
        public void onStopTrackingTouch(CircularSeekBar circularSeekBar) {

        }

        @Override
        public void onProgressChanged(CircularSeekBar circularSeekBar, float progress, boolean fromUser) {
            if (fromUser) {
                // Maps dial progress (0 to 40) back to a preamp of -20 to 20; for example,
                // progress 25 sets the preamp to 5. Only changes that come from the user are
                // applied.
                preampEqualizer.setPreAmp(progress - 20);
                if (libVlc != null && toggle.isChecked()) {
                    player.setEqualizer(preampEqualizer);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(CircularSeekBar circularSeekBar) {

        }
    }

    class VolumeSeekListener implements CircularSeekBar.OnCircularSeekBarChangeListener {

        @Override
        public void onProgressChanged(CircularSeekBar circularSeekBar, float progress, boolean fromUser) {
            if (fromUser) {
                if (libVlc != null && toggle.isChecked()) {
                    // Only band 0 of the custom equalizer changes, and only while the switch is
                    // on; the custom equalizer then goes to the player.
                    volumeEqualizer.setAmp(0, progress);
                    player.setEqualizer(volumeEqualizer);
                }
            }
        }

        @Override
        public void onStopTrackingTouch(CircularSeekBar circularSeekBar) {

        }

        @Override
        public void onStartTrackingTouch(CircularSeekBar circularSeekBar) {

        }
    }

    class EqualizerToggleListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            // The field follows the switch, which setTouchEnabled below then uses.
            enabled = isChecked;
            if (libVlc != null) {
                // Chooses the equalizer by the selected tab's preset index. Off always clears the
                // player's equalizer.
                if (presetIndex == 0) {
                    player.setEqualizer(isChecked ? volumeEqualizer : null);
                } else {
                    player.setEqualizer(isChecked ? preampEqualizer : null);
                }
            }
            if (!isChecked) {
                equalizerLayout.setAlpha(.7f);
            } else {
                equalizerLayout.setAlpha(1.0f);
            }
            // Re-registers the touch listeners so the controls accept or ignore input to match the
            // new switch state.
            setTouchEnabled(enabled);
        }
    }

    public class BandChangeListener implements BandListener {

        /**
         * Fixed when the listener is built in loadEqualizer, and used as the band number in both
         * equalizers.
         */
        private int bandIndex;

        public BandChangeListener(final int bandIndex) {
            this.bandIndex = bandIndex;
        }

        @Override
        public void onBandChanged(final float value) {
            // If the new value differs from preampEqualizer's current amp for this band, and that
            // amp is not the constant compared here, the change goes to volumeEqualizer. Otherwise
            // it goes to preampEqualizer. For example, if preampEqualizer's band 2 is 3.0 and the
            // slider moves to 5.0, volumeEqualizer's band 2 becomes 5.0. Either equalizer is sent
            // to the player only while the switch is on.
            if (value != preampEqualizer.getAmp(bandIndex) && preampEqualizer.getAmp(bandIndex) != -1.11022e-15F) {
                volumeEqualizer.setAmp(bandIndex, value);
                if (libVlc != null && toggle.isChecked()) {
                    player.setEqualizer(volumeEqualizer);
                }
            } else {
                preampEqualizer.setAmp(bandIndex, value);
                if (libVlc != null && toggle.isChecked()) {
                    player.setEqualizer(preampEqualizer);
                }
            }
        }
    }

}
