/*
 * Backs a list of audio playlist rows, keeping its own ArrayList of MediaItem in step with the
 * ArrayAdapter's storage by sending add, remove and clear through both. getView binds each row
 * through a cached ViewHolder and colours the title of the selected position with the accent
 * colour. It routes touch on the move handle, slide-away, click and long press to the parent
 * AudioPlaylistView. That parent must be an AudioPlaylistView, because getView casts it without a
 * check.
 */
package com.ralbeno.mpc.hd.gui.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbeno.mpc.hd.R;
import com.ralbeno.mpc.hd.helpers.MediaUtils;
import com.ralbeno.mpc.hd.media.MediaItem;
import com.ralbeno.mpc.hd.util.IconFactory;
import com.ralbeno.mpc.hd.widget.AudioPlaylistItemViewGroup;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.ArrayList;

public class PlaylistAdapter extends ArrayAdapter {

	/**
	 * Stored in each row's tag so recycled rows skip the findViewById lookups; position records
	 * which item the row currently shows.
	 */
	static class ViewHolder {
		TextView titleView;
		TextView artistView;
		ImageView moveHandle;
		LinearLayout itemLayout;
		AudioPlaylistItemViewGroup itemGroup;
		int position;
	}

	private Context context;

	/**
	 * -1 means no row is highlighted, because getView passes positions of 0 and above.
	 */
	private int selectedPosition = -1;

	/**
	 * Mirror of the base adapter's items; getItems returns this same list, not a copy.
	 */
	private ArrayList<MediaItem> items = new ArrayList<MediaItem>();
	private int titleAlignment;

	/**
	 * Routed through addItem so both lists grow together; an argument that is not a MediaItem
	 * throws ClassCastException.
	 */
	@Override
	public void add(Object item)
	{
		this.addItem((MediaItem)item);
	}

	@Override
	public void remove(Object item)
	{
		this.removeItem((MediaItem)item);
	}

	public PlaylistAdapter(Context context) {
		super(context, 0);
		this.context = context;

		//load settings
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The preference is stored as a string and parsed here, so a non-numeric value throws
		// NumberFormatException when the adapter is constructed; a missing value falls back to 0.
		titleAlignment = Integer.valueOf(preferences.getString("audio_title_alignment", "0"));
	}

	@SuppressWarnings("unchecked")
	public void addItem(MediaItem item) {
		items.add(item);
		super.add(item);
	}

	@SuppressWarnings("unchecked")
	public void removeItem(MediaItem item) {
        // Each list drops its first element equal to item, so duplicates leave later copies in
        // both lists.
        items.remove(item);
        super.remove(item);
	}

	@Override
	public void clear() {
		items.clear();
		super.clear();
	}	
	
	/**
	 * Only stores the value and sends no change notification, so the highlight appears on the next
	 * getView pass for each row.
	 */
	public void setSelectedPosition(int position)
	{
		selectedPosition = position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;

		final AudioPlaylistView playlistView;

		// Alignment and the drag icon are set only when a row is inflated, because they do not
		// differ between items.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
			view = mInflater.inflate(R.layout.audio_playlist_item, parent, false);
			holder = new ViewHolder();
			holder.titleView = (TextView) view.findViewById(R.id.title);
			MediaUtils.applyAlignment(titleAlignment, holder.titleView);
			holder.artistView = (TextView) view.findViewById(R.id.artist);
			holder.moveHandle = (ImageView) view.findViewById(R.id.move);
			holder.moveHandle.setImageDrawable(IconFactory.iconWithColor(CommunityMaterial.Icon.cmd_drag_vertical, R.color.colorAccent));

			holder.itemLayout = (LinearLayout) view.findViewById(R.id.layout_item);
			holder.itemGroup = (AudioPlaylistItemViewGroup) view.findViewById(R.id.playlist_item);
			
			view.setTag(holder);

		} else {
			
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled row may still be slid away from an earlier removal, so it is made visible
		// again and scrolled back to the child at index 1.
		holder.itemLayout.setVisibility(View.VISIBLE);
		holder.itemGroup.scrollToChild(1);

		
		 playlistView = (AudioPlaylistView)parent;

		final MediaItem mi = (MediaItem) getItem(position);
		final String title = mi.getTitle();
		final String artist = MediaUtils.getMediaArtist(context,mi);
			
		// Initial values	
		holder.titleView.setText(title);
        Resources resources = view.getResources();
		// With selectedPosition 3, row 3 gets the accent colour and every other row gets white.
		int color = R.color.colorAccent;
		if (selectedPosition != position)
			color = R.color.white;
		holder.titleView.setTextColor(resources.getColorStateList(color));
		holder.artistView.setText(artist);		
		holder.position = position;
		
		// Listeners are replaced on every bind so that they capture this call's position, title
		// and artist rather than those of the row's earlier item.
		holder.moveHandle.setOnTouchListener(new View.OnTouchListener() {

            // Drag & Drop starts when the move handle is touched
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only ACTION_DOWN starts the drag and consumes the event; moves and releases fall
                // through as unhandled.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    playlistView.startDrag(position, title, artist);
                    return true;
                }
                return false;
            }
        });
		holder.itemGroup.setOnItemSlidedListener(new AudioPlaylistItemViewGroup.OnItemSlidedListener() {		
			@Override
			public void onItemSlided() {
				playlistView.removeItem(position);				
			}
		});

      
        final View rowView = view;
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {

        	@Override
        	public void onClick(View view) {
        		playlistView.performItemClick(rowView, position, 0);
        	}
        });
      
        
        holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {

        	@Override
        	public boolean onLongClick(View view) {
        		playlistView.performItemLongPress(rowView, position, 0);
				return true;
        	}
        });
		
		return view;
	}

	public ArrayList<MediaItem> getItems()
	{
		return items;
	}	
	
	   /**
	    * A null observer is ignored instead of being passed to the base class.
	    */
	   @Override
	    public void unregisterDataSetObserver(DataSetObserver observer) {
	        if (observer != null) {
                super.unregisterDataSetObserver(observer);
	        }
	    }
}
