/*
 * Backs a RecyclerView of playlist entries and also serves as its fast-scroll section indexer.
 * addItems appends entries and re-sorts the whole list by name. clearItems drops the entries
 * together with both lookup maps and the section titles. onCreateViewHolder and onBindViewHolder
 * delegate to createItemHolder and bindItem. bindItem fills the title, song count and cover,
 * falling back to a rotating placeholder image from the playlist array resource, and sends row and
 * more-button clicks to the two listener interfaces with the row's position at bind time.
 * getSongs, getSongsCopy and getSongPaths hand out one entry's tracks by position.
 */
package com.ralbeno.mpc.hd.gui.audio;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.ralbeno.mpc.hd.AppConfig;
import com.ralbeno.mpc.hd.R;
import com.ralbeno.mpc.hd.media.MediaItem;
import com.ralbeno.mpc.hd.util.ResourceHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Entries are kept sorted case-insensitively by name. Only view type 0, entries whose nameGen is
 * false, gets bound. The section indexer reads sectionTitles, which this class only ever clears.
 */
public class PlaylistBrowserAdapter extends RecyclerView.Adapter implements SectionIndexer
{
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        // The cast holds because createItemHolder only ever creates PlaylistViewHolder instances.
        bindItem((PlaylistViewHolder)vh, position);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is passed on, but createItemHolder picks the layout from selectedPosition
        // alone.
        return createItemHolder(parent, viewType);
    }
    /**
     * Placeholder cover array, obtained anew in every bind with displayMode 1 and recycled at the
     * end of that bind.
     */
    TypedArray sectionTypes;
    public OnItemClickListener clickListener;
    /**
     * Backing list in display order; every position passed to the other methods indexes into it.
     */
    private ArrayList<AudioEntry> items = new ArrayList();
    private Comparator<AudioEntry> nameComparator = new NameComparator();
    /**
     * Keeps the last entry added under each name; a duplicate name replaces the earlier map value
     * while both entries stay in items.
     */
    private Map<String, AudioEntry> itemsByName = new HashMap();
    /**
     * Maps a start position to a section title; getPositionForSection, getSectionForPosition and
     * getSections all read it.
     */
    private SparseArray<String> sectionTitles = new SparseArray();
    private Map<String, AudioEntry> itemsByKey = new HashMap();
    /**
     * createItemHolder compares this with selectedPosition, and when they match it inflates the
     * list-style row layout.
     */
    public int viewMode = 1;
    public int sortMode = 0;
    public int selectedPosition;
    private Activity activity;
    /**
     * Either 0 or 1, as checked in the constructor; only 1 makes bindItem load covers and song
     * counts.
     */
    private int displayMode;
    /**
     * Holds the index into the placeholder cover array for the row currently being bound.
     */
    private int sectionCount;
    private int columnCount;

private OnItemMoreClickListener moreClickListener;

    public PlaylistBrowserAdapter (Activity activity,int displayMode, int columnCount, OnItemClickListener listener) {

        this.activity = activity;

        // Any display mode other than 0 or 1 is rejected at construction, so bindItem only ever
        // sees these two.
        if (displayMode != 0 &&
                displayMode != 1) {
            throw new IllegalArgumentException();
        }
        // display stuffs
        this.displayMode = displayMode;
        this.columnCount = columnCount;
        // listener
        this.clickListener = listener;
    }
    /**
     * Holds the row views, looked up once per inflated layout and reused on every bind of that
     * holder.
     */
    class PlaylistViewHolder extends RecyclerView.ViewHolder{
      View layoutItem;
      TextView titleView;
        ImageView coverView;
      TextView subtitleView;
     View footerView;
      ImageView moreButton;
     int position;
       PlaylistViewHolder(View view) {
            super(view);
           layoutItem = view.findViewById(R.id.layout_item);
           titleView = (TextView) view.findViewById(R.id.title);
           coverView = (ImageView)view.findViewById(R.id.cover);
           subtitleView = (TextView)view.findViewById(R.id.subtitle);
           footerView= view.findViewById(R.id.footer);
           moreButton = (ImageView)view.findViewById(R.id.item_more);
           position=0;
        }

    }
    public PlaylistViewHolder createItemHolder(final ViewGroup parent, int viewType) {

        View view;
        // The fragment sets selectedPosition to viewMode before attaching the adapter, so it gets
        // audio_grid_viewlist; any other value gives audio_grid_view.
        if(selectedPosition==viewMode) {
              view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.audio_grid_viewlist, parent, false);
        }else{
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.audio_grid_view, parent, false);
        }
        return new PlaylistViewHolder(view);
    }
    void setSelectedPosition(final int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void bindItem(final PlaylistViewHolder vh, int position) {

        // Entries with nameGen set give type 1 and match no case, so they are left unbound here.
        int type = getRawItemType(position);
        switch (type) {
            case 0: // item
                // Captured for the click listeners, so a click reports the position the row had
                // when it was bound.
                final int pos=position;
                AudioEntry entry = getItem(position);
                // title, subtitle, button
                vh.titleView.setText(entry.name);
                vh.moreButton.setImageResource(R.drawable.ic_more_normal);
                if(displayMode== 1) {
                    sectionTypes = activity.getResources().obtainTypedArray(R.array.playlist);

                    // Cycles the placeholder index through 0..9 by position, then wraps it once by
                    // the array length; for example, with an array of 8 images, position 19 gives
                    // 9, and 9 - 8 = 1.
                    sectionCount = (position% 10);

                    if (sectionCount > sectionTypes.length() - 1) {
                        sectionCount = sectionCount - sectionTypes.length();
                    }
                    // Type 0 means nameGen is false, so getSongs returns exactly this entry's
                    // tracks and the subtitle shows their count.
                    if (entry.tracks.size() > 0) {
                        vh.subtitleView.setText(formatSongCount(getSongs(position).size()));

                        // Loads the artwork of the first track at size 200; when none is returned,
                        // Glide loads the placeholder drawable chosen above instead.
                        Bitmap bitmap = ArtworkLoader.loadCover(AppConfig.getAppContext(), entry.tracks.get(0), 200);
                        if (bitmap != null) {
                            vh.coverView.setImageBitmap(bitmap);
                        } else {
                            Glide.with(activity)
                                    .load(sectionTypes.getResourceId(sectionCount, -1))
                                    .thumbnail(0.5f)
                                    .into(vh.coverView);
                        }
                    } else {
                        Glide.with(activity)
                                .load(sectionTypes.getResourceId(sectionCount,-1))
                                .thumbnail(0.5f)
                                .into(vh.coverView);
                        vh.subtitleView.setText(R.string.empty_playlist);
                    }
                    // Recycled in the same bind that obtained it, because each bind obtains a
                    // fresh array.
                    sectionTypes.recycle();

                }

                // more action
                if (moreClickListener != null) {
                    // The button shows only while a more-listener is registered; the listener is
                    // checked again at click time because setMoreClickListener may change it after
                    // binding.
                    vh.moreButton.setVisibility(View.VISIBLE);
                    vh.moreButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (moreClickListener != null) {
                                moreClickListener.onItemMoreClick(v, pos);
                            }
                        }
                    });
                } else {
                    vh.moreButton.setVisibility(View.GONE);
                }

                // Row clicks go to clickListener; when it is null the click is ignored.
                vh.layoutItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onPlaylistClick(pos);
                        }
                    }
                });
                break;




        }
    }

    /**
     * Interface definition for a callback to be invoked when an item's more button is clicked.
     */
    public interface OnItemMoreClickListener {
        void onItemMoreClick(View v, final int position);
    }
    public interface OnItemClickListener{
        void onPlaylistClick(final int position);
    }
    /**
     * Register a callback to be invoked when an item's more button is clicked.
     */
    void setMoreClickListener(OnItemMoreClickListener l) {
        this.moreClickListener = l;
    }



    public String formatSongCount(int count) {
        // For example, a count of 3 yields "3 " followed by the localized songs string.
        return String.valueOf(count) + " " + ResourceHelper.getString(R.string.songs);

    }

    public String getItemName(int position){
        return getItem(position).name;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Appends, then sorts the whole list with NameComparator, so entries added earlier can change
     * position; this method does not notify, so callers must do it.
     */
    public void addItems(List<AudioEntry> items) {
        for (AudioEntry entry : items) {
            itemsByName.put(entry.name, entry);
            this.items.add(entry);
        }
        Collections.sort(this.items, this.nameComparator);
    }

    /**
     * Resets the list, both lookup maps and the section titles together, then notifies so the view
     * drops every row.
     */
    public void clearItems() {
        itemsByName.clear();
        itemsByKey.clear();
        items.clear();
        sectionTitles.clear();
        notifyDataSetChanged();
    }

    public int getItemTotal() {
        return this.items.size();
    }
    public AudioEntry getItem(int position) {

        return this.items.get(position);
    }

    @Override
    public int getItemViewType(int position) {

            // Type 1 marks entries with nameGen set; bindItem binds only type 0.
            return this.items.get(position).nameGen ? 1 : 0;
    }

    public int getRawItemType(int position) {
            // Same rule as getItemViewType; bindItem uses this to choose its case.
            return this.items.get(position).nameGen ? 1 : 0;

    }

    public boolean isEmpty() {
        return this.getItemTotal() == 0;
    }

    /**
     * Returns false, instead of throwing, for a position at or past the end and for an entry with
     * no tracks.
     */
    public boolean hasSongs(int position) {
        return position < this.items.size()
                && this.items.get(position).tracks.size() > 0;
    }

    @Override
    public int getPositionForSection(int section) {
        // Clamps the requested section into 0..size-1; for example, with 3 titles a request for 7
        // reads the key at index 2, and a request for -1 reads the key at index 0.
        if (this.sectionTitles.size()!= 0) {
            if (section >= this.sectionTitles.size()) {
                section = this.sectionTitles.size() - 1;
            } else if (section <= 0) {
                section = 0;
            }
        } else {
            section = 0;
        }
        return this.sectionTitles.keyAt(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the first section whose start key lies strictly below the position, or the last
        // section when none does.
        for(int i = 0; i < this.sectionTitles.size(); ++i) {
          if (position > sectionTitles.keyAt(i)) {
              return i;
          }
        }
        return this.sectionTitles.size() - 1;
    }

    @Override
    public Object[] getSections() {
        ArrayList<String> titles = new ArrayList();

        for(int i = 0; i < this.sectionTitles.size(); ++i) {
            titles.add(this.sectionTitles.valueAt(i));
        }
        return titles.toArray();
    }
    /**
     * Returns a new list, empty for nameGen entries, so callers can add to or remove from it
     * without changing the entry's own track list.
     */
    public ArrayList<MediaItem> getSongs(int position) {
        ArrayList<MediaItem> list = new ArrayList<>();
        if(!items.get(position).nameGen) {
            list.addAll(items.get(position).tracks);
        }
        return list;
    }
    /**
     * Unlike getSongs, this also includes tracks of nameGen entries, and it does not throw: an
     * invalid position or a failure is logged to Crashlytics and yields an empty or partial list.
     */
    public ArrayList<MediaItem> getSongsCopy(int position) {
        ArrayList<MediaItem> list = new ArrayList<>();
        AudioEntry audioEntry = null;
        try {
             audioEntry = items.get(position);
        }catch (Exception e){
            Crashlytics.logException(e);
        }

        try {
            if (audioEntry != null) {
                if (audioEntry.nameGen) {
                    if(!audioEntry.tracks.isEmpty()) {
                        list.addAll(audioEntry.tracks);
                    }
                } else {
                    list.addAll(audioEntry.tracks);
                }
            }
        }catch (Exception e){
            Crashlytics.logException(e);
        }
        return list;
    }
    public ArrayList<String> getSongPaths(int position) {
        return this.getSongPaths(position, false);
    }

    /**
     * With sorted true, the entry's own track list is sorted in place by
     * MediaComparators.trackComparator, so later getSongs calls see that order too.
     */
    public ArrayList<String> getSongPaths(int position, boolean sorted) {
        ArrayList<String> list = new ArrayList();
        if (this.hasSongs(position)) {
            AudioEntry item = this.items.get(position);
            ArrayList<MediaItem> tracks = item.tracks;
            if (sorted) {

                Collections.sort(tracks, MediaComparators.trackComparator);
            }

            // Collects each track's location; an entry without tracks, or a position past the end,
            // yields an empty list.
            for(int i = 0; i < tracks.size(); ++i) {
                list.add(tracks.get(i).getLocation());
            }
        }

        return list;
    }
    class NameComparator implements Comparator<AudioEntry> {

        @Override
        public int compare(AudioEntry object1, AudioEntry object2) {
            return this.compareByName(object1, object2);
        }

        public int compareByName(AudioEntry object1, AudioEntry object2) {
            // CASE_INSENSITIVE_ORDER makes "abc" and "ABC" equal, and since Collections.sort is
            // stable such entries keep their insertion order.
            return String.CASE_INSENSITIVE_ORDER.compare(object1.name, object2.name);
        }
    }
}
