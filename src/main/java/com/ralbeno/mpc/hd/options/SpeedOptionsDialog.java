/*
 * Shows a seek bar that sets the playback rate of the shared media player obtained from
 * LibVlcProvider. onCreate runs first: it stores this dialog in the static instance field and
 * fetches the player. onCreateView then attaches the listeners and places the bar from the
 * player's current rate. Progress p maps to the rate 4^(p/100 - 1), so progress 0 gives 0.25, 100
 * gives 1.0 and 200 gives 4.0. The reset button puts the bar back at 100.
 */
package com.ralbeno.mpc.hd.options;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralbeno.mpc.hd.AppConfig;
import com.ralbeno.mpc.hd.R;
import com.ralbeno.mpc.hd.helpers.FormatUtils;
import com.ralbeno.mpc.hd.helpers.LibVlcProvider;
import com.ralbeno.mpc.hd.util.IconFactory;
import com.ralbeno.mpc.hd.util.UiConstants;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.Calendar;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.MediaPlayer;

/**
 * 播放音速设置对话框
 */
public class SpeedOptionsDialog extends DialogFragment {

    private LibVLC vlc;
    private MediaPlayer mediaPlayer;
    private SeekBar speedSeek;
    private TextView speedValue;
    private Button resetButton;

    /**
     * Set in onCreate and read by FocusColorListener and SpeedChangeListener, so those listeners
     * depend on onCreate having run. When a second dialog is created, it replaces the first one
     * here.
     */
    private static SpeedOptionsDialog instance;
    View.OnFocusChangeListener focusListener = new FocusColorListener();

    /**
     * Sets light blue on gaining focus and grey500 on losing it.
     */
    class FocusColorListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(v instanceof TextView){
                TextView textView = (TextView) v;
                // Reads resources through the static instance rather than the enclosing dialog.
                // Views that are not TextViews are ignored; the reset Button counts because Button
                // extends TextView.
                textView.setTextColor(hasFocus ? UiConstants.lightBlueColor : instance.getResources().getColor(R.color.grey500));
            }
        }
    }

    private View.OnClickListener resetClickListener = new ResetClickListener();

    class ResetClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // SeekBar only calls its change listener when the progress actually changes. If the
            // bar is already at 100, no callback fires, so the explicit setRate below still makes
            // sure the rate is 1.0.
            speedSeek.setProgress(100);
            mediaPlayer.setRate(1.0F);
        }
    }

    private SeekBar.OnSeekBarChangeListener seekListener = new SpeedChangeListener();

    class SpeedChangeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Worked values: progress 50 gives 4^-0.5 = 0.5, progress 150 gives 4^0.5 = 2.0, and
            // progress 100 gives exactly 1.0.
            float rate = (float) Math.pow(4, progress / 100.0 - 1);
            instance.speedValue.setText(FormatUtils.formatRate(rate));
            mediaPlayer.setRate(rate);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME removes the standard dialog frame; the window background is set later in
        // onCreateView.
        setStyle(STYLE_NO_FRAME, 0);
        instance = this;
        // Reset sleepTime if expired
        if (AppConfig.sleepTime != null && AppConfig.sleepTime.before(Calendar.getInstance()))
            AppConfig.sleepTime = null;

        // The player comes from the shared provider, so rate changes made here affect the same
        // player used for playback elsewhere.
        vlc = LibVlcProvider.getLibVlc();
        mediaPlayer = LibVlcProvider.getMediaPlayer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.speed_options, container, false);
        // Back and taps outside the dialog both close it; the chosen rate stays applied because
        // every bar change already went to the player.
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        speedSeek = (SeekBar) view.findViewById(R.id.playback_speed_seek);
        speedValue = (TextView) view.findViewById(R.id.playback_speed_value);
        resetButton = (Button) view.findViewById(R.id.playback_speed_reset);
        speedSeek.setOnSeekBarChangeListener(seekListener);
        resetButton.setOnClickListener(resetClickListener);
        resetButton.setOnFocusChangeListener(focusListener);

        ImageView iconSpeedView = (ImageView) view.findViewById(R.id.speedometer);
        IconicsDrawable speedDrawable = IconFactory.largeIcon(CommunityMaterial.Icon.cmd_speedometer);
        iconSpeedView.setImageDrawable(speedDrawable);
        // Inverse of the mapping in onProgressChanged: rate 2.0 gives (0.5 + 1) * 100 = 150. The
        // cast truncates toward zero, so a rate that is slightly off can land one step low. The
        // listener is already attached, so a changed progress also updates the label and sets the
        // rate again from the truncated value.
        speedSeek.setProgress((int) ((Math.log((double) mediaPlayer.getRate()) / Math.log(4.0D) + 1.0D) * 100.0D));

        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(R.color.grey800);
        // WRAP_CONTENT in both directions sizes the window to the inflated layout.
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return view;
    }

}
