/*
 * Shows the audio controller's current playlist in a RecyclerView through a FastItemAdapter,
 * behind a blurred copy of the current cover. The fragment registers with the
 * AudioServiceController while resumed, and each updateState call either hides the player or shows
 * it and rebuilds the background and the list. A tap loads the parallel locations list at the
 * tapped position. A drag reorders the rows live and tells the controller once on drop, and a
 * swipe marks a row and deletes it after one second unless its undo action runs. onCreate must run
 * before onResume, and onCreateView before updateState, because they set the controller and the
 * views used later.
 */
package com.ralbeno.mpc.hd.gui.audio;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.crashlytics.android.Crashlytics;
import com.ralbeno.mpc.hd.AppConfig;
import com.ralbeno.mpc.hd.R;
import com.ralbeno.mpc.hd.audio.AudioServiceController;
import com.ralbeno.mpc.hd.audio.BlurImage;
import com.ralbeno.mpc.hd.gui.ListDividerDecoration;
import com.ralbeno.mpc.hd.gui.MainActivity;
import com.ralbeno.mpc.hd.helpers.MediaUtils;
import com.ralbeno.mpc.hd.interfaces.AudioPlayerListener;
import com.ralbeno.mpc.hd.media.MediaItem;
import com.ralbeno.mpc.hd.options.OptionListener;
import com.ralbeno.mpc.hd.options.Refreshable;
import com.ralbeno.mpc.hd.util.IconFactory;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class PlaylistFragment extends Fragment implements com.mikepenz.fastadapter_extensions.drag.ItemTouchCallback, com.mikepenz.fastadapter_extensions.swipe.SimpleSwipeCallback.ItemSwipeCallback, OptionListener, AudioPlayerListener {

	private RecyclerView recyclerView;
	/**
	 * Static, so the value is shared by every instance of this fragment; loadPlaylist overwrites
	 * it on each rebuild.
	 */
	protected static String currentLocation;
	/**
	 * Parallel to the adapter rows: index i holds the location of row i, which the click handler
	 * passes to the controller.
	 */
	List<String> locations;
	com.mikepenz.fastadapter.commons.adapters.FastItemAdapter<PlaylistItemModel> adapter;
	ImageView backgroundView;
	PlaylistItemModel itemModel;
	private AudioServiceController audioController;

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
        // Registers before updateState so that player callbacks reach the fragment only while it
        // is resumed; onPause removes it again.
        audioController.addAudioPlayer(this);
		updateState();
	}

	@Override
	public void onPause() {
		super.onPause();
        audioController.removeAudioPlayer(this);
		updateState();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
        // Obtained here because onResume and onPause use it without a null check.
        audioController = AudioServiceController.getInstance();
		itemModel = new PlaylistItemModel();
	}

	public void showPlayer() {
		MainActivity mainActivity = (MainActivity) getActivity();
		if (mainActivity != null) {
			mainActivity.showAudioPlayer();
		}
	}

	public void hidePlayer() {
		MainActivity mainActivity = (MainActivity) getActivity();
		if (mainActivity != null) {
			mainActivity.hideAudioPlayer(true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.audio_play_listview, container, false);

		 recyclerView = (RecyclerView) view.findViewById(R.id.songs_list);
		 backgroundView = (ImageView) view.findViewById(R.id.background);
	
		adapter = new com.mikepenz.fastadapter.commons.adapters.FastItemAdapter<>();

		// init the LinearLayoutManager
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.addItemDecoration(new ListDividerDecoration(getContext(), LinearLayoutManager.VERTICAL));

		// set our adapter
		recyclerView.setAdapter(adapter);

		// Two separate delete icons: one is the background for a left swipe, the other the
		// leave-behind for a right swipe.
		IconicsDrawable backgroundIcon = new IconicsDrawable(getContext()).color(Color.WHITE).icon(CommunityMaterial.Icon.cmd_delete).sizeDp(24);
		IconicsDrawable iconMenu = new IconicsDrawable(getContext()).color(Color.WHITE).icon(CommunityMaterial.Icon.cmd_delete).sizeDp(24);

		adapter.withSelectable(true);
		adapter.withSelectOnLongClick(true);

		// set the on click listener for the whole items
        adapter.withOnClickListener(new com.mikepenz.fastadapter.listeners.OnClickListener<PlaylistItemModel>() {

            @Override
            public boolean onClick(View v, IAdapter<PlaylistItemModel> iAdapter, PlaylistItemModel item, int position) {
                // The position indexes locations, which loadPlaylist fills in the same order as
                // the rows.
                audioController.load(locations, position);
                return true;
            }
        });

		// Swipe to delete and drag to reorder
		com.mikepenz.fastadapter_extensions.swipe.SimpleSwipeDragCallback dragSwipeExtension = new com.mikepenz.fastadapter_extensions.swipe.SimpleSwipeDragCallback(
                this, this, backgroundIcon,
				ItemTouchHelper.LEFT, ContextCompat.getColor(getContext(), R.color.md_red_900))
				.withBackgroundSwipeRight(ContextCompat.getColor(getContext(), R.color.md_red_900)).withLeaveBehindSwipeRight(iconMenu);

		// Both this-arguments make the fragment receive drag callbacks (itemTouchOnMove,
		// itemTouchDropped) and swipe callbacks (itemSwiped).
		new ItemTouchHelper(dragSwipeExtension).attachToRecyclerView(recyclerView);

		// View close button
		LinearLayout backButton = (LinearLayout) view.findViewById(R.id.back_button);
		ImageView backButtonIcon = (ImageView) view.findViewById(R.id.back_button_icon);

		backButtonIcon.setImageDrawable(IconFactory.iconWithSize(CommunityMaterial.Icon.cmd_arrow_left, 24));


		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getMainActivity().onBackPressed();
			}
		});

		return view;
	}

    public MainActivity getMainActivity()
    {
        return (MainActivity) getActivity();
    }

	/**
	 * Method to set correct player UI state based on player state
	 */
	@Override
	public void updateState() {
		// Set player button states
		synchronized (this) {
			synchronized (this) {
				// When the controller has media, the player is shown and both the background and
				// the list are rebuilt on every state change; otherwise the player is hidden.
				if (audioController != null) {
					if (audioController.hasMedia()) {
						showPlayer();
						loadCoverArt();

						loadPlaylist();
					} else {
						hidePlayer();
					}
				}
			}
		}
	}

	/**
	 * Load cover art album
	 */
	private void loadCoverArt() {
		if(audioController != null && audioController.hasMedia()) {
		    this.setBackgroundBitmap(audioController.getCover());
	    }
	}

	/**
	 * Set blurred album cover to imageView
	 * @param bitmap Bitmap cover art
	 */
	public void setBackgroundBitmap(Bitmap bitmap) {
		// A cover is blurred on a background task; without one, the default background image is
		// used; both are skipped when no activity is attached.
		if(bitmap != null && getActivity() != null) {
			new BlurTask().execute(bitmap);
		} else if (getActivity() != null){
			backgroundView.setImageResource(R.drawable.backgroundview);
		}
	}


	private class BlurTask extends AsyncTask<Bitmap, Void, Drawable> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Drawable doInBackground(Bitmap... bitmaps) {
			return createBlurredDrawable(bitmaps);
		}

		@Override
		protected void onPostExecute(Drawable result) {
			showBlurredBackground(result);
		}

		protected Drawable createBlurredDrawable(Bitmap... bitmaps) {
			Drawable backgroundDrawableBlurred = null;
			try {
				// Any failure is logged and null is returned, so showBlurredBackground leaves the
				// current background unchanged.
				backgroundDrawableBlurred = BlurImage.createBlurredImageFromBitmap(bitmaps[0], getActivity(), 6);
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
			return backgroundDrawableBlurred;
		}

		protected void showBlurredBackground(Drawable blurredImage) {
			if (blurredImage != null) {
				// Cross-fades from the current image to the blurred one over 400 ms; with no
				// current image, it sets the blurred one directly.
				if (backgroundView.getDrawable() != null) {
					TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] { backgroundView.getDrawable(), blurredImage });
					backgroundView.setImageDrawable(transitionDrawable);
					transitionDrawable.startTransition(400);
				} else {
					backgroundView.setImageDrawable(blurredImage);
				}
			}
		}
		
		
	}

	/**
	 * Method to load the current playlist of the audio controller into the list
	 */
	private void loadPlaylist() {

		// Full rebuild: the rows and the locations list start empty on every call.
		adapter.clear();
		locations = new ArrayList<>();
		List<MediaItem> list = audioController.getMedias();
		String location = audioController.getCurrentMediaLocation();
		currentLocation = location;
		if (currentLocation != null && currentLocation.length() > 0) {
			String decodedLocation = null;
			try {
				decodedLocation = URLDecoder.decode(currentLocation, "UTF-8");
			} catch (UnsupportedEncodingException e) {
                Crashlytics.logException(e);
			}
            decodedLocation.replace("file://", "");
		}
		
		// Stays -1 when no item's location equals the controller's current location.
		int selected = -1;
        if(list != null) {
		for (int i = 0; i < list.size(); i++) {
			List<PlaylistItemModel> rows = new ArrayList<>();
			itemModel = new PlaylistItemModel();
			MediaItem mi = list.get(i);
			// Also load artwork
			Bitmap overAllArtwork= ArtworkLoader.loadCover(AppConfig.getAppContext(), mi, 512);
			rows.add(itemModel.withTitle(mi.getTitle()).withArtist(MediaUtils.getMediaArtist(getContext(), mi)).withCover(overAllArtwork));
			adapter.add(rows);
			locations.add(mi.getLocation());
			itemModel.isSwipeable();
			itemModel.isDraggable();
			// Compared by string equality; if several items share the location, the last matching
			// index wins.
			if (location != null && mi.getLocation() != null && location.equals(mi.getLocation())) {
				selected = i;
			}

		}
        }
		// With a null or empty list, this goes to the model left over from earlier, with -1.
		itemModel.setPlayingPosition(selected);
		adapter.notifyDataSetChanged();
	}

	// Overide interface
	@Override
	public boolean itemTouchOnMove(int oldPosition, int newPosition) {
		// Only the adapter is reordered while dragging; the controller changes once, in
		// itemTouchDropped.
		com.mikepenz.fastadapter_extensions.utilities.DragDropUtil.onMove(adapter.getItemAdapter(), oldPosition, newPosition);
		return true;
	}

	// Overide interface
	@Override
	public void itemTouchDropped(int oldPosition, int newPosition) {
		// Moving down adds one to the target, e.g. from 1 to 3 calls moveItem(1, 4); moving up,
		// e.g. from 3 to 1, calls moveItem(3, 1).
		if (newPosition > oldPosition)
			audioController.moveItem(oldPosition, newPosition + 1);
		else
			audioController.moveItem(oldPosition, newPosition);
	}

	// Overide interface
	@Override
	public void itemSwiped(int position, int direction) {
		// The direction is stored on the model so the row can show its swiped state until it is
		// removed or restored.
		final PlaylistItemModel model = adapter.getItem(position);
		model.setSwipedDirection(direction);
		// Removes the item unless the swipe is undone within a second
		final Runnable finalAction = new Runnable() {
			@Override
			public void run() {
				model.setSwipedAction(null);
				// The position is looked up again because other changes may shift the row during
				// the delay; -1 means it is already gone.
				int pos = adapter.getAdapterPosition(model);
				if (pos != -1) {
					// The adapter row and the controller's entry are removed at the same index,
					// which keeps the list and the playlist aligned.
					adapter.getItemFilter().remove(pos);
					// Update playlist on this
					audioController.remove(pos);
				}
			}
		};

		recyclerView.postDelayed(finalAction, 1000);

		// The undo action cancels the pending removal, clears the swipe direction and redraws the
		// row if it is still present.
		model.setSwipedAction(new Runnable() {
			@Override
			public void run() {
				recyclerView.removeCallbacks(finalAction);
				model.setSwipedDirection(0);
				int pos = adapter.getAdapterPosition(model);
				if (pos != -1) {
					adapter.notifyItemChanged(pos);
				}
			}
		});
		// Redraws the swiped row at once so its swiped state shows during the one-second delay.
		adapter.notifyItemChanged(position);
	}

	// Overide interface
	@Override
	public void onOptionSelected(Refreshable item) {
	}

	// Overide interface
	@Override
	public boolean onOptionLongPressed(Refreshable item) {
		// Returning false leaves the long press unconsumed.
		return false;
	}

	/**
	 * Progress updates from the player are ignored; this screen shows no progress.
	 */
	@Override
	public void updateProgress() {
	}

}
