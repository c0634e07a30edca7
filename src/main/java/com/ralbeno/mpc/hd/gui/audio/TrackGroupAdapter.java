/*
 * Feeds a ListView from a list of AudioEntry rows that the adapter owns. addItem groups tracks by
 * album name using a linear search over the rows, while addTrack makes a new row on each call.
 * getView shows either a song count or the first track's artist, depending on type. The location
 * and track getters expand one row, or all rows in collectLocations, into lists for playback.
 * removeItem drops a track from every row and deletes any row it leaves empty.
 */
package com.ralbeno.mpc.hd.gui.audio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbeno.mpc.hd.R;
import com.ralbeno.mpc.hd.helpers.MediaUtils;
import com.ralbeno.mpc.hd.media.MediaItem;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Rows of the audio tabs. Type 1 groups the tracks into one row per album; type 2 has one row per
 * track. A row's "more" button calls the MenuListener.
 */
public class TrackGroupAdapter extends BaseAdapter {

    public interface MenuListener {
        void onShowMenu(View view, int position);
    }

    private final Context context;
    private final int type;
    private final ArrayList<AudioEntry> entries = new ArrayList<>();
    private MenuListener menuListener;

    /** mode is kept by the callers' signature only; every caller passes 1. */
    public TrackGroupAdapter(Context context, int mode, int type) {
        this.context = context;
        this.type = type;
    }

    public void setMenuListener(MenuListener listener) {
        menuListener = listener;
    }

    /** Album rows: the track joins the row of its album, or starts one. */
    public void addItem(String title, String subtitle, MediaItem item) {
        String album = MediaUtils.getAlbumName(context, item);
        for (AudioEntry entry : entries) {
            // Matching is by exact album name, so two albums with the same name share one row.
            // Each add scans all rows.
            if (entry.name.equals(album)) {
                entry.tracks.add(item);
                return;
            }
        }
        entries.add(new AudioEntry(album, subtitle, item, false, album));
    }

    public void addTrack(String title, MediaItem item) {
        // No grouping is done here, so adding the same item twice gives two rows.
        entries.add(new AudioEntry(title, item.getLocation(), item, false, item.getLocation()));
    }

    /** The tracks come in already sorted, so there is nothing left to do. */
    public void finishAdding() {
    }

    public void clearItems() {
        entries.clear();
    }

    public void removeItem(MediaItem item) {
        Iterator<AudioEntry> it = entries.iterator();
        while (it.hasNext()) {
            AudioEntry entry = it.next();
            // remove deletes the first equal track in each row. A row is dropped only when this
            // call empties it, which keeps rows non-empty for getView's tracks.get(0).
            if (entry.tracks.remove(item) && entry.tracks.isEmpty())
                it.remove();
        }
        // Called even when no row held the item, so the list redraws every time.
        notifyDataSetChanged();
    }

    public AudioEntry getEntry(int position) {
        return entries.get(position);
    }

    public ArrayList<String> getLocations(int position) {
        ArrayList<String> locations = new ArrayList<>();
        for (MediaItem item : entries.get(position).tracks)
            locations.add(item.getLocation());
        return locations;
    }

    public ArrayList<MediaItem> getTracks(int position) {
        // Returns a copy, so callers may change the returned list without touching the row.
        return new ArrayList<>(entries.get(position).tracks);
    }

    public ArrayList<MediaItem> getItems(int position) {
        return getTracks(position);
    }

    /** Fills out with the locations of every row; returns the index of the row's first track. */
    public int collectLocations(ArrayList<String> out, int position) {
        int start = 0;
        // Example: rows with 2, 3 and 1 tracks, position 1 and an empty out give 6 locations and
        // return 2, the second row's first track. start is read from out.size(), so it stays
        // correct when out already holds entries. A position outside the rows returns 0.
        for (int i = 0; i < entries.size(); i++) {
            if (i == position)
                start = out.size();
            for (MediaItem item : entries.get(i).tracks)
                out.add(item.getLocation());
        }
        return start;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift when rows are removed.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.audio_browser_item, parent, false);
        AudioEntry entry = entries.get(position);
        MediaItem first = entry.tracks.get(0);
        ((TextView) view.findViewById(R.id.title)).setText(entry.name);
        // Example for type 1: a row of 4 tracks shows "4 " followed by the songs string. Any other
        // type shows the first track's artist.
        String subtitle = type == 1
                ? entry.tracks.size() + " " + context.getString(R.string.songs)
                : MediaUtils.getMediaArtist(context, first);
        ((TextView) view.findViewById(R.id.subtitle)).setText(subtitle);
        ((ImageView) view.findViewById(R.id.cover)).setImageResource(type == 1 ? R.drawable.album_cover : R.drawable.song_cover);
        // A new listener is set on each bind so that it captures this call's position, not the
        // position the recycled view held before.
        view.findViewById(R.id.item_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuListener != null)
                    menuListener.onShowMenu(v, position);
            }
        });
        return view;
    }
}
