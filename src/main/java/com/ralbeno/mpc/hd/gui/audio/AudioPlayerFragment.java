/*
 * Drives the full-screen audio player: it inflates a player layout, wires its buttons to the
 * shared AudioServiceController and redraws itself when the controller calls updateControls and
 * updateProgress. The fragment registers with the controller in onResume and unregisters in
 * onPause, so those callbacks arrive only while it is resumed. Track changes flow through
 * updateNowPlaying into showTrackInfo, which sets the text fields, loads a circle-cropped cover
 * with Glide and blurs the cover into the background on a worker thread. A configuration change
 * rebuilds the view tree inside a fixed FrameLayout and rebinds the view fields, so they point at
 * the newest inflation.
 */
package com.ralbeno.mpc.hd.gui.audio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.dnkilic.waveform.WaveView;
import com.ralbeno.mpc.hd.R;
import com.ralbeno.mpc.hd.audio.AudioServiceController;
import com.ralbeno.mpc.hd.audio.BlurImage;
import com.ralbeno.mpc.hd.audio.RepeatType;
import com.ralbeno.mpc.hd.interfaces.AudioPlayerListener;
import com.ralbeno.mpc.hd.media.MediaItem;
import com.ralbeno.mpc.hd.helpers.FormatUtils;
import com.ralbeno.mpc.hd.helpers.MediaUtils;
import com.ralbeno.mpc.hd.gui.MainActivity;
import com.ralbeno.mpc.hd.gui.dialogs.SavePlaylistDialog;
import com.ralbeno.mpc.hd.options.Refreshable;
import com.ralbeno.mpc.hd.options.OptionListener;
import com.ralbeno.mpc.hd.util.IconFactory;
import com.ralbeno.mpc.hd.util.ResourceHelper;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import me.tankery.lib.circularseekbar.CircularSeekBar;

public class AudioPlayerFragment extends Fragment implements View.OnClickListener,  OptionListener, AudioPlayerListener {

	/**
	 * Outer wrapper returned from onCreateView; it outlives each inflated layout, so
	 * onConfigurationChanged can swap rootView in and out without recreating the fragment.
	 */
	FrameLayout container;
	View rootView;

	/**
	 * Turns user drags on the timeline bar into music stream volume changes; progress is in the
	 * stream's volume steps because bindViews sets the bar max to the stream maximum.
	 */
	class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
				// The first set is silent; if reading the volume back gives a different level, it
				// is set again with the system volume panel shown.
				if (progress != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_SHOW_UI);
				}
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}

	/**
	 * Seeks playback as the user drags the circular bar; its progress uses the controller's time
	 * units because updateProgress sets its max to the track length.
	 */
	class CircularSeekListener implements CircularSeekBar.OnCircularSeekBarChangeListener {

		@Override
		public void onStopTrackingTouch(CircularSeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(CircularSeekBar seekBar, float progress, boolean fromUser) {
			if (fromUser) {
				audioController.setTime((long) progress);
				// In remaining-time mode the label shows progress minus length, a negative value:
				// at 30000 of 180000 it formats -150000.
				timeText.setText(FormatUtils.formatTime((long) (showRemainingTime ? progress - audioController.getLength() : progress)));
			}
		}

		@Override
		public void onStartTrackingTouch(CircularSeekBar seekBar) {
		}
	}

	class PlayPauseClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			togglePlayPause(v);
		}
	}

	class TimeToggleClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			toggleTimeMode(v);
		}
	}

	class StopLongClickListener implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			stopPlayback(v);
			return true;
		}
	}

	/**
	 * Handles tap and hold on the next and previous buttons. A press shorter than one second skips
	 * tracks, while a longer hold scrubs by 4000 on each tick of HoldSeekRunnable and seeks only
	 * once, on release.
	 */
	class SkipTouchListener implements View.OnTouchListener {
		boolean isForward;
		/**
		 * Target position being scrubbed; it starts at the current playback time on press and is
		 * applied to the controller only at ACTION_UP.
		 */
		int holdTime;
		boolean vibrated;
		/**
		 * Track length captured on press, -1 before the first press; the runnable compares against
		 * this snapshot rather than the live length.
		 */
		long startLength;
		IIcon action;

		public SkipTouchListener(boolean isForward, IIcon act) {
			this.isForward = isForward;
			this.action = act;
			startLength = -1;
		}

		Handler holdHandler = new Handler();
		Runnable holdRunnable = new HoldSeekRunnable();

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					(isForward ? nextButton : previousButton).setImageDrawable(IconFactory.badgeIcon(action,
							R.color.yellow_800));
					holdTime = audioController.getTime();
					// Raising the shared isSeeking flag stops updateProgress from overwriting the
					// scrub preview in timeText and the circular bar.
					isSeeking = true;
					vibrated = false;
					startLength = audioController.getLength();
					// The first scrub step fires only after a one-second hold; releasing earlier
					// removes it before it runs.
					holdHandler.postDelayed(holdRunnable, 1000);
					return true;
				case MotionEvent.ACTION_UP:
					(isForward ? nextButton : previousButton).setImageDrawable(IconFactory.badgeIcon(action,
							R.color.yellow_800));
					holdHandler.removeCallbacks(holdRunnable);
					isSeeking = false;
					// Tap versus hold is decided from the event times, not from whether the
					// runnable ran: down at 100 and up at 900 gives 800, below 1000, so it skips
					// tracks.
					if (event.getEventTime() - event.getDownTime() < 1000) {
						if (isForward)
							playNext(view);
						else
							playPrevious(view);
					}
					else if (isForward) {
						// A forward hold that scrubbed to or past the live length moves to the
						// next track instead of seeking; a backward hold that reached 0 moves to
						// the previous track.
						if (holdTime < audioController.getLength())
							audioController.setTime(holdTime);
						else
							playNext(view);
					}
					else if (holdTime > 0)
						audioController.setTime(holdTime);
					else
						playPrevious(view);
					return true;
			}
			// Other actions, such as moves, are not consumed.
			return false;
		}

		/**
		 * Runs one second after the press and then every 50, reposting itself until ACTION_UP
		 * removes it.
		 */
		class HoldSeekRunnable implements Runnable {
			@Override
			public void run() {
				// Vibrates only on the first tick of a press to signal that scrubbing has begun;
				// without an attached activity the vibration is skipped but still marked done.
				if (!vibrated) {
					Activity activity = getActivity();
					if (activity != null) {
						Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
						vibrator.vibrate(80);
					}
					vibrated = true;
				}
				// Backward scrubbing steps down by 4000 and stops at 0: 5000 becomes 1000 and then
				// 0.
				if (isForward) {
					// Forward scrubbing stops growing once holdTime reaches the captured length,
					// unless that length was 0 or less: with length 10000, 8000 becomes 12000 and
					// then stays.
					if (startLength <= 0 || holdTime < startLength)
						holdTime += 4000;
				} else if (holdTime > 4000)
					holdTime -= 4000;
				else if (holdTime <= 4000)
					holdTime = 0;

				// The preview is drawn here because updateProgress leaves these views alone while
				// isSeeking is set.
				timeText.setText(FormatUtils.formatTime(showRemainingTime ? holdTime - startLength : holdTime));
				circularSeekBar.setProgress(holdTime);
				holdHandler.postDelayed(holdRunnable, 50);
			}
		}

	}

	/**
	 * Raw AsyncTask that blurs a cover bitmap off the UI thread and cross-fades the result into
	 * backgroundView back on the UI thread.
	 */
	private class BlurTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {
			return blurBitmap((Bitmap[]) params);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Object o) {
			applyBlur((Drawable) o);
		}

		protected Drawable blurBitmap(Bitmap... bitmaps)
		{

			Drawable result = null;
			try {
				// Only the first bitmap is blurred; any exception is logged and null is returned,
				// which applyBlur ignores, so the old background stays.
				result = BlurImage.createBlurredImageFromBitmap(bitmaps[0], getActivity(), 6);
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
			return result;
		}


		protected void applyBlur(Drawable drawable) {
			if (drawable != null) {

				// With an existing background the new image fades in over 400 ms through a
				// two-layer TransitionDrawable; on first load it is set directly.
				if (backgroundView.getDrawable() != null) {
					TransitionDrawable transition = new TransitionDrawable(new Drawable[]{backgroundView.getDrawable(), drawable});
					backgroundView.setImageDrawable(transition);
					transition.startTransition(400);
				} else {
					backgroundView.setImageDrawable(drawable);
				}
			}

		}

	}

	private AudioServiceController audioController;


	private SeekBar timeline;
	private TextView timeText;
	private TextView lengthText;
	private ImageView previousButton;
	private ImageView playPauseButton;
	private ImageView nextButton;
	private ImageView repeatButton;
	private ImageView backgroundView;
	private ImageView albumCoverView;
	private ImageView playerMainBackground;
	private ImageView playerBackground;
	private WaveView waveView;
	private ImageView shadowView;
	/**
	 * Shared between SkipTouchListener and updateProgress; true while a skip button is held down.
	 */
	private boolean isSeeking = false;
	/**
	 * Flipped by tapping timeText; when true, times are shown as time minus length.
	 */
	private boolean showRemainingTime = false;
	private ImageView playlistSwitchButton;
	private PlaylistAdapter playlistAdapter;
	private ImageView savePlaylistButton;

	private CircularSeekBar circularSeekBar;
	CircularSeekBar.OnCircularSeekBarChangeListener circularSeekListener = new CircularSeekListener();


	public TextView titleText, subtitleText, lyricsText;


	/**
	 * Static, so the last location read by refreshPlaylist is shared by every instance of this
	 * fragment class.
	 */
	protected static String currentMediaLocation;
	SeekBar.OnSeekBarChangeListener volumeChangeListener = new VolumeSeekListener();

	private Visualizer visualizer = null;
	public float progress = 0;

	/**
	 * Read in onCreateView only and reused as the volume bar max after configuration changes.
	 */
	private int maxVolume;
	private int currentVolume;
	private AudioManager audioManager;


	/**
	 * Rebuilds the layout in place: the old views are removed from container, a fresh layout is
	 * inflated and bound, and then controls, progress and the wave view are redrawn because the
	 * new views start blank.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		//remove all views first
		container.removeAllViews();
		// Inflated with no parent; addView below attaches it to the existing container.
		rootView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.materializeplayer_audio_view, null);

		//bind views as usual, with the volume as it is now
		currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		bindViews();
		//add again the new created view
		container.addView(rootView);

		updateControls();

		updateProgress();
		setupVisualizer();

	}


	/**
	 * Gets the controller, the playlist adapter and the AudioManager once; they survive view
	 * rebuilds, unlike the view fields.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		audioController = AudioServiceController.getInstance();
		playlistAdapter = new PlaylistAdapter(getActivity());

		audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

	}

	/**
	 * Reads the volume range before bindViews, which needs maxVolume and currentVolume to set up
	 * the volume bar.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		// The FrameLayout is returned instead of rootView, so later rebuilds only replace its
		// child.
		this.container = new FrameLayout(getActivity());
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		rootView = inflater.inflate(R.layout.materializeplayer_audio_view, container, false);


		bindViews();

		this.container.addView(rootView);
		return this.container;


	}


	/**
	 * Binds views to fields
	 */
	public void bindViews() {
		// Extract views from layout
		timeline = (SeekBar) rootView.findViewById(R.id.timeline);
		// The timeline bar serves as the volume control: it gets the volume listener, and its
		// range comes from the music stream.
		timeline.setOnSeekBarChangeListener(volumeChangeListener);
		timeline.setProgress(currentVolume);
		timeline.setMax(maxVolume);
		backgroundView = (ImageView) rootView.findViewById(R.id.background);
		timeText = (TextView) rootView.findViewById(R.id.time);
		lengthText = (TextView) rootView.findViewById(R.id.length);
		playPauseButton = (ImageView) rootView.findViewById(R.id.play_pause);
		nextButton = (ImageView) rootView.findViewById(R.id.next);
		nextButton.setImageDrawable(IconFactory.badgeIcon(CommunityMaterial.Icon.cmd_skip_next, R.color.yellow_800));
		previousButton = (ImageView) rootView.findViewById(R.id.previous);
		previousButton.setImageDrawable(IconFactory.badgeIcon(CommunityMaterial.Icon.cmd_skip_previous, R.color.yellow_800));
		repeatButton = (ImageView) rootView.findViewById(R.id.repeat);
		playlistSwitchButton = (ImageView) rootView.findViewById(R.id.playlist_switch);
		playlistSwitchButton.setImageDrawable(IconFactory.badgeIcon(CommunityMaterial.Icon.cmd_playlist_play, R.color.deep_orange_300));
		waveView = (WaveView) rootView.findViewById(R.id.waveview);
		albumCoverView = (ImageView) rootView.findViewById(R.id.albumCover);
		playerMainBackground = (ImageView) rootView.findViewById(R.id.player_main_background);
		playerBackground = (ImageView) rootView.findViewById(R.id.player_background);
		shadowView = (ImageView) rootView.findViewById(R.id.shadow);


		// Decorative backgrounds and the shadow are loaded from drawables and cropped to circles
		// by Glide.
		Glide.with(getContext())
				.load(Integer.valueOf(R.drawable.play_pause_background))
				.apply(com.bumptech.glide.request.RequestOptions.circleCropTransform()).into(playerMainBackground);
		Glide.with(getContext())
				.load(Integer.valueOf(R.drawable.player_control_background))
				.apply(com.bumptech.glide.request.RequestOptions.circleCropTransform()).into(playerBackground);
		Glide.with(getContext())
				.load(Integer.valueOf(R.drawable.shadow_03449))
				.apply(com.bumptech.glide.request.RequestOptions.circleCropTransform()).into(shadowView);

		circularSeekBar = (CircularSeekBar) rootView.findViewById(R.id.circular_seekbar);
		savePlaylistButton = (ImageView) rootView.findViewById(R.id.playlist_save);
		savePlaylistButton.setImageDrawable(IconFactory.whiteIcon(CommunityMaterial.Icon.cmd_content_save));


		// Set up touch listeners
		timeText.setOnClickListener(new TimeToggleClickListener());
		playPauseButton.setOnClickListener(new PlayPauseClickListener());
		playPauseButton.setOnLongClickListener(new StopLongClickListener());
		// Each skip button gets its own SkipTouchListener, so hold state and handler are kept per
		// button.
		nextButton.setOnTouchListener(new SkipTouchListener(true, CommunityMaterial.Icon.cmd_skip_next));
		previousButton.setOnTouchListener(new SkipTouchListener(false, CommunityMaterial.Icon.cmd_skip_previous));
		repeatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cycleRepeatMode(view);
			}
		});
		// The save button uses this fragment's own onClick, which dispatches on the view id.
		savePlaylistButton.setOnClickListener(this);
		playlistSwitchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getMainActivity().showPlaylist();
			}
		});

		ImageView equalizer = (ImageView) rootView.findViewById(R.id.opt_equalizer);
		equalizer.setImageDrawable(IconFactory.whiteIcon(CommunityMaterial.Icon.cmd_tune));
		equalizer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getMainActivity().showScreen("equalizer");
			}
		});
		ImageView share = (ImageView) rootView.findViewById(R.id.share);
		share.setImageDrawable(IconFactory.badgeIcon(CommunityMaterial.Icon.cmd_share_variant, R.color.yellow_800));
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				shareTrack();
			}
		});

		LinearLayout backButtonLayout = (LinearLayout) rootView.findViewById(R.id.back_button);
		ImageView backButton = (ImageView) rootView.findViewById(R.id.back_button_icon);
		backButton.setImageDrawable(IconFactory.iconWithSize(CommunityMaterial.Icon.cmd_arrow_left, 24));

		backButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getMainActivity().onBackPressed();
			}
		});

		titleText = (TextView) rootView.findViewById(R.id.title);
		subtitleText = (TextView) rootView.findViewById(R.id.sub_tile);
		lyricsText = (TextView) rootView.findViewById(R.id.lyrics);



		ImageView volumemin = (ImageView) rootView.findViewById(R.id.volumeMin);
		volumemin.setImageDrawable(IconFactory.iconWithSize(CommunityMaterial.Icon.cmd_volume_low, 24));

		ImageView volumemax = (ImageView) rootView.findViewById(R.id.volumeMax);
		volumemax.setImageDrawable(IconFactory.iconWithSize(CommunityMaterial.Icon.cmd_volume_high, 24));

	}

	DisplayMetrics displayMetrics;

	/**
	 * Casts the host; it returns null when the fragment is detached, and the cast fails if the
	 * host is not a MainActivity.
	 */
	public MainActivity getMainActivity() {
		return ((MainActivity) getActivity());
	}

	/**
	 * Draws current progress and schedules the wave view each time the fragment becomes visible.
	 */
	public void onStart() {
		super.onStart();

		updateProgress();
		setupVisualizer();
	}


	/**
	 * Captures display metrics now, then initialises the wave view two seconds later and matches
	 * it to the play state; each call posts a new delayed runnable, so every rebuild schedules
	 * another one.
	 */
	void setupVisualizer() {
		displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Starts the wave view after a delay
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				waveView.initialize(displayMetrics);
				updateVisualizer();
			}
		};

		handler.postDelayed(runnable, 2000);
	}

	void updateVisualizer() {
		if (audioController.isPlaying())
			waveView.speechStarted();
		else
			waveView.speechEnded();
	}

	/**
	 * Registering here and unregistering in onPause limits controller callbacks to the resumed
	 * period; updateControls then catches up on changes made while paused.
	 */
	public void onResume() {
		super.onResume();

		audioController.addAudioPlayer(this);

		updateControls();
	}

	public void onPause() {
		super.onPause();
		// Cancels pending long presses across the view tree before unregistering from the
		// controller.
		getView().cancelLongPress();



		audioController.removeAudioPlayer(this);
	}

	@Override
	public void onStop() {
		super.onStop();

	}


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		getActivity().getMenuInflater().inflate(R.menu.audio_player, menu);
	}

	/**
	 * Handles only items that carry AdapterView position info; the remove item deletes the
	 * controller's entry at that position.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info =
				(AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		if (info == null)
			return super.onContextItemSelected(item);
		switch (item.getItemId()) {
			case R.id.audio_player_mini_remove:
				audioController.remove(info.position);

				return true;
			default:
				break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Updates the player controls from the state of the audio service
	 */
	@Override
	public synchronized void updateControls() {

		// Redraws everything from controller state and is synchronized with updateProgress, since
		// both are entry points the controller calls.
		if (audioController == null) return;

		// Without media, the activity is asked to show the audio player instead of drawing
		// controls.
		if (audioController.hasMedia() ) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			// A pending video_restore flag is cleared and handleVout is called instead of drawing;
			// because the flag is consumed, the next call draws normally.
			if (prefs.getBoolean("video_restore", false)) {
				MediaUtils.commitPreferences(prefs.edit().putBoolean("video_restore", false));
				audioController.handleVout();
				return;
			}

			// Play state and track info are refreshed before the button icons.
			onPlayerStateChanged();
			updateNowPlaying();

			if (audioController.isPlaying()) {
				playPauseButton.setImageDrawable(IconFactory.badgeIcon(CommunityMaterial.Icon.cmd_pause, R.color.yellow_700));
				playPauseButton.setContentDescription(getString(R.string.pause));
			} else {
				playPauseButton.setImageDrawable(IconFactory.badgeIcon(CommunityMaterial.Icon.cmd_play, R.color.yellow_700));
				playPauseButton.setContentDescription(getString(R.string.play));
			}

			// The repeat icon and its spoken description follow the controller's three repeat
			// types.
			switch (audioController.getRepeatType()) {
				case None:
					repeatButton.setImageDrawable(IconFactory.whiteIcon(CommunityMaterial.Icon.cmd_repeat_off));
					repeatButton.setContentDescription(getResources().getString(R.string.repeat));
					break;
				case Once:
					repeatButton.setImageDrawable(IconFactory.whiteIcon(CommunityMaterial.Icon.cmd_repeat_once));
					repeatButton.setContentDescription(getResources().getString(R.string.repeat_single));
					break;
				case All:
					repeatButton.setImageDrawable(IconFactory.whiteIcon(CommunityMaterial.Icon.cmd_repeat));
					repeatButton.setContentDescription(getResources().getString(R.string.repeat_all));
					break;
			}

			if (audioController.hasNext())
				nextButton.setVisibility(View.VISIBLE);
			else
				nextButton.setVisibility(View.VISIBLE);
			if (audioController.hasPrevious())
				previousButton.setVisibility(View.VISIBLE);
			else
				previousButton.setVisibility(View.VISIBLE);

			// The circular seek listener is attached only once media is present, and attached
			// again after each rebuild because updateControls runs then.
			circularSeekBar.setOnSeekBarChangeListener(circularSeekListener);


			refreshPlaylist();
		} else
			showPlayerScreen();
	}


	/**
	 * Rebuilds the adapter from the controller's list and selects the entry whose path equals the
	 * current location exactly; with no match the selection is -1.
	 */
	private void refreshPlaylist() {
		playlistAdapter.clear();
		List<MediaItem> medias = audioController.getMedias();
		currentMediaLocation = audioController.getCurrentMediaLocation();
		if (currentMediaLocation!= null && currentMediaLocation.length() > 0) {
			String path = null;
			try {
				path = URLDecoder.decode(currentMediaLocation, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Crashlytics.logException(e);
			}
			path = path.replace("file://", "");
		}
		int selectedPosition = -1;
		if (medias != null) for (int i = 0; i < medias.size(); i++) {
			MediaItem item = medias.get(i);
			if (currentMediaLocation!= null && item.getPath() != null && currentMediaLocation.equals(item.getPath()))
				selectedPosition = i;
			playlistAdapter.addItem(item);
		}
		playlistAdapter.setSelectedPosition(selectedPosition);

		playlistAdapter.notifyDataSetChanged();

	}



	/**
	 * Does nothing without a controller or media, leaving the previous track info on screen.
	 */
	protected void updateNowPlaying() {
		if (audioController != null && audioController.hasMedia())
			showTrackInfo(audioController.getTitle(), audioController.getArtist(), audioController.getCover(),
					audioController.getAlbum());
	}



	/**
	 * The album string is shown in lyricsText.
	 */
	public void showTrackInfo(String title, String artist, Bitmap cover, String album) {
		titleText.setText(title);
		subtitleText.setText(artist);
		lyricsText.setText(album);
		// With a cover, the blur runs in the background while Glide circle-crops the same bitmap
		// into the cover view; without one, a fixed background and a track icon are used.
		if (cover != null && getActivity() != null) {
			new BlurTask().execute(new Bitmap[]{cover});
			Glide.with(getContext())
					.asBitmap()
					.load(cover)
					.apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
					.into(albumCoverView);

		} else {
			if (getActivity() != null)

				backgroundView.setImageResource(R.drawable.backgroundview);

			Glide.with(getContext())
					.asBitmap()
					.load(Integer.valueOf(R.drawable.track_ic))
					.apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
					.into(albumCoverView);


		}

	}

	/**
	 * Updates the time, length and circular progress display
	 */
	@Override
		public synchronized void updateProgress() {
		// Times are narrowed to int for formatting and for the bar. The length label and bar max
		// are refreshed on each call, but the time label and bar position are left alone while a
		// skip button is held.
		int time = (int) audioController.getTime();
		int length = (int) audioController.getLength();
		lengthText.setText("/" + FormatUtils.formatTime(length));

		circularSeekBar.setMax(length);

		if (!isSeeking) {

			// In remaining mode, time 60000 with length 200000 formats -140000.
			timeText.setText(FormatUtils.formatTime(showRemainingTime ? time - length : time));
			circularSeekBar.setProgress(time);
		}

	}

		public void toggleTimeMode(View v) {
		// XOR with true flips the flag; the two updates then redraw in the new mode.
		showRemainingTime ^= true;
		updateControls();
		updateProgress();
	}

		public void togglePlayPause(View v) {
		if (audioController.isPlaying())
			audioController.pause();
		else
			audioController.play();
	}

		public void stopPlayback(View v) {
		// Also stops the wave animation, since no player state callback is relied on here.
		audioController.stop();
		waveView.stop();
	}

		/**
		 * At the end of the list a short snackbar is shown instead of skipping.
		 */
		public void playNext(View v) {
		if (audioController != null) {
			if (audioController.hasNext())
				audioController.next();
			else {
				Snackbar.make(getView(), R.string.last_song, Snackbar.LENGTH_SHORT).show();
			}
		}
	}

		public void playPrevious(View v) {
		audioController.previous();
	}

		public void cycleRepeatMode(View v) {
		// Cycles None to All to Once and back to None; any other type also falls back to None, and
		// updateControls redraws the icon.
		switch (audioController.getRepeatType()) {
			case None:
				audioController.setRepeatType(RepeatType.All);
				break;
			case All:
				audioController.setRepeatType(RepeatType.Once);
				break;
			default:
				audioController.setRepeatType(RepeatType.None);
				break;
		}
		updateControls();
	}



	/**
	 * Update view once player state changes
	 */
	public void onPlayerStateChanged() {
		// Asks the activity to refresh its own player state and syncs the wave view; nothing
		// happens when detached.
		MainActivity act = (MainActivity) getActivity();
		if (act != null) {
			act.updatePlayerState();
			if (audioController.isPlaying())
				waveView.speechStarted();
			else
				waveView.speechEnded();
		}
	}

		public void showPlayerScreen() {
		// Does nothing when the fragment is detached.
		MainActivity act = (MainActivity) getActivity();
		if (act != null) {
			act.showAudioPlayer(true);
		}

	}

	/**
	 * Option callbacks are accepted but do nothing, and a long press is reported as not handled.
	 */
	@Override
	public void onOptionSelected(Refreshable target) {
	}

	@Override
	public boolean onOptionLongPressed(Refreshable target) {
		return false;
	}


	@Override
	public void onClick(View view) {
		// Opens the save dialog with the adapter's current items passed as parcelables under
		// PLAYLIST_TRACKS.
		switch (view.getId()) {

			case R.id.playlist_save:

				FragmentManager fm = getActivity().getSupportFragmentManager();
				SavePlaylistDialog savePlaylistDialog = new SavePlaylistDialog();

				//add playlists as parcelable over the bundle
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("PLAYLIST_TRACKS", playlistAdapter.getItems());

				savePlaylistDialog.setArguments(bundle);

				savePlaylistDialog.show(fm, "fragment_save_playlist");
				break;
		}
	}

	/**
	 * Shares the current location as an audio stream through the system chooser with read
	 * permission granted; a null location does nothing, and any exception is logged and reported
	 * with a toast.
	 */
	protected void shareTrack() {
		try {
			String url = audioController.getCurrentMediaLocation();
			if (url != null) {
				Uri uri = Uri.parse(url);

				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("audio/*");
				sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
				sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				getMainActivity().startActivity(Intent.createChooser(sharingIntent, getResources()
						.getString(R.string.share_audio_dialog)));
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
			Toast.makeText(getMainActivity(), ResourceHelper.getString(R.string.unable_to_process_request), Toast.LENGTH_SHORT).show();
		}
	}

}
