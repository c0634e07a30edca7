/*
 * Shows the caller's song list in a RecyclerView, one row per MediaItem, and keeps no copy:
 * removeItem changes the same list the caller passed in. A tap on a row goes to
 * DataChangedListener with the row's current adapter position. A long-press, or a tap on the row's
 * "more" button, goes to ItemLongClickListener. The getters turn one position into a one-location
 * list, an AudioEntry, or a one-track list.
 */
package com.ralbeno.mpc.hd.gui.audio;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbeno.mpc.hd.R;
import com.ralbeno.mpc.hd.helpers.MediaUtils;
import com.ralbeno.mpc.hd.media.MediaItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One row per song of an album or playlist, over the caller's own list. A tap calls
 * DataChangedListener, a long-press or the "more" button the ItemLongClickListener.
 */
public class SongListAdapter extends RecyclerView.Adapter<SongListAdapter.ViewHolder> {

    public interface DataChangedListener {
        void onItemClicked(int position);
    }

    public interface ItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    private final Context context;
    private final ArrayList<MediaItem> songs;
    private final DataChangedListener listener;
    private ItemLongClickListener longClickListener;

    public SongListAdapter(Context context, ArrayList<MediaItem> songs, DataChangedListener listener) {
        this.context = context;
        this.songs = songs;
        this.listener = listener;
    }

    public void setItemLongClickListener(ItemLongClickListener listener) {
        longClickListener = listener;
    }

    /** Fills out with the locations of all songs; returns the index of the song at position. */
    public int collectLocations(ArrayList<String> out, int position) {
        // Adds one location per song in list order and returns position unchanged, so the result
        // is the song's index in out only when out starts empty.
        for (MediaItem item : songs)
            out.add(item.getLocation());
        return position;
    }

    public void removeItem(MediaItem item) {
        // indexOf matches by equals. An item not in the list leaves both the list and the adapter
        // untouched.
        int position = songs.indexOf(item);
        if (position >= 0) {
            songs.remove(position);
            // notifyItemRemoved, rather than a full refresh, lets the RecyclerView animate just
            // that row and shift the positions after it.
            notifyItemRemoved(position);
        }
    }

    public List<String> getLocations(int position) {
        // singletonList is immutable, so callers cannot add to the returned list.
        return Collections.singletonList(songs.get(position).getLocation());
    }

    public AudioEntry getEntry(int position) {
        MediaItem item = songs.get(position);
        // Builds a fresh entry for one song on each call; nothing is cached.
        return new AudioEntry(item.getTitle(), item.getLocation(), item, false, item.getLocation());
    }

    public ArrayList<MediaItem> getTracks(int position) {
        ArrayList<MediaItem> tracks = new ArrayList<>();
        tracks.add(songs.get(position));
        return tracks;
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.audio_browser_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MediaItem item = songs.get(position);
        holder.title.setText(MediaUtils.getDisplayTitle(context, item));
        holder.subtitle.setText(MediaUtils.getMediaArtist(context, item));
        // Every row gets the same placeholder cover; no artwork is loaded here.
        holder.cover.setImageResource(R.drawable.song_cover);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final TextView title, subtitle;
        final ImageView cover;

        ViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            subtitle = (TextView) view.findViewById(R.id.subtitle);
            cover = (ImageView) view.findViewById(R.id.cover);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            // The "more" button shares this holder's click handler, which tells the two apart by
            // view id.
            view.findViewById(R.id.item_more).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION occurs while a row is being removed or before a pending layout. Such
            // taps are dropped rather than passed on with a wrong index.
            if (position == RecyclerView.NO_POSITION)
                return;
            // Routing the "more" button to onLongClick sends both gestures to the same listener,
            // with the button as the anchor view.
            if (v.getId() == R.id.item_more)
                onLongClick(v);
            else if (listener != null)
                listener.onItemClicked(position);
        }

        @Override
        public boolean onLongClick(View v) {
            int position = getAdapterPosition();
            // Returning false when no listener is set leaves the long-press unconsumed, so the
            // system does not treat it as handled.
            if (longClickListener == null || position == RecyclerView.NO_POSITION)
                return false;
            longClickListener.onItemLongClick(v, position);
            return true;
        }
    }
}
