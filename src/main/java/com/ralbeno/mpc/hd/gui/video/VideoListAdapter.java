/*
 * Backs a video list or grid with MediaItem rows and acts as its own comparator, so sorting
 * follows the current key and direction. setSortKey updates sortKey and sortOrder and then
 * re-sorts, and compareItems reads both fields on each comparison. getView reuses a row only when
 * it was built in the current list mode, colours it from the black-theme preference and the
 * selected array, and then binds either a folder or a video. applyDurations and reposition change
 * items in place and refresh the views, while clearSelection resets the shared selection state.
 */
package com.ralbeno.mpc.hd.gui.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbeno.mpc.hd.R;
import com.ralbeno.mpc.hd.media.FolderItem;
import com.ralbeno.mpc.hd.media.MediaItem;
import com.ralbeno.mpc.hd.helpers.FormatUtils;
import com.ralbeno.mpc.hd.helpers.ImageCache;
import com.ralbeno.mpc.hd.helpers.ThumbnailLoader;
import com.ralbeno.mpc.hd.util.IconFactory;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

public class VideoListAdapter extends ArrayAdapter<MediaItem> implements Comparator<MediaItem> {
    /**
     * These are the keys that setSortKey accepts and compareItems switches on.
     */
    private static final int SORT_BY_TITLE = 0;
    private static final int SORT_BY_LENGTH = 1;
    private static final int SORT_BY_DATE = 2;

    private Context context;
    /**
     * Receives onMoreClicked when a row's more button is pressed; if it is null, those clicks do
     * nothing.
     */
    private VideoListFragment listener;
    /**
     * Caches a row's child views in the row's tag so a recycled row skips findViewById;
     * listModeTag records which mode inflated the row.
     */
    static class ViewHolder {  
        TextView time;  
        TextView title;
        TextView resolution;
        ImageView thumbnail;
        RelativeLayout background;
        ProgressBar progress;
        ImageView moreButton;
        boolean listModeTag;
    }

    private boolean listMode = false;
    /**
     * sortKey starts at title order. sortOrder is 1 for ascending and -1 for descending, and every
     * comparison result is multiplied by it.
     */
    private int sortKey = 0;
    private int sortOrder = 1;
    /**
     * Selection state keyed by position, which getView reads to pick the row colour;
     * clearSelection replaces both fields rather than clearing them.
     */
    public SparseBooleanArray selected;
    public ArrayList<String> paths = new ArrayList<String>();

    public VideoListAdapter(final Context context, VideoListFragment listener) {
        super(context, 0);
        this.context = context;
        this.listener = listener;
        this.selected = new SparseBooleanArray();
    }

    /**
     * getPosition finds the first item equal to this one, and an item that is absent is ignored.
     * Removing it and inserting it at the same index keeps the order while each call notifies
     * observers, since notifyOnChange is set by default.
     */
    public synchronized void reposition(MediaItem item) {
        final int position = this.getPosition(item);
        if (position != -1) {
            remove(item);
            insert(item, position);
        }
    }

    /**
     * Applies durations to the items whose paths are in the map.
     * @param durationMap A map of media paths and their duration
     */
    public void applyDurations(HashMap<String, Long> durationMap) {
        // Items whose path is missing from the map keep their duration, and observers are notified
        // at most once, and only if some item changed.
        int size = getCount();
        boolean modified = false;
        for (int i = 0; i < size; i++) {
            MediaItem mi = getItem(i);
            Long duration = durationMap.get(mi.getPath());
            if (duration != null) {
                mi.setDuration(duration);
                modified = true;
            }
        }
        if (modified) notifyDataSetChanged();
    }

    /**
     * -1 is returned both for any key that is not active and for an active key sorted descending.
     */
    public int getSortDirection(int sortBy) {
        return sortBy == sortKey ? sortOrder : -1;
    }

    /**
     * Choosing the active key again flips the direction. Switching to title resets to ascending,
     * but length and date keep the current direction because sortOrder is multiplied by 1; for
     * example, title descending (-1) followed by length gives length descending.
     */
    public void setSortKey(int sortBy) {
        switch (sortBy) {
            case SORT_BY_TITLE:
                if (sortKey == sortBy) {
                    sortOrder *= -1;
                } else {
                    sortKey = sortBy;
                    sortOrder = 1;
                }
                break;
            case SORT_BY_LENGTH:
                if (sortKey == sortBy) {
                    sortOrder *= -1;
                } else {
                    sortKey = sortBy;
                    sortOrder *= 1;
                }
                break;
            case SORT_BY_DATE:
                if (sortKey == sortBy) {
                    sortOrder *= -1;
                } else {
                    sortKey = sortBy;
                    sortOrder *= 1;
                }
                break;
            default:
                // Unknown keys reset to title ascending, so sortKey only ever holds one of the
                // three constants.
                sortKey = SORT_BY_TITLE;
                sortOrder = 1;
        }
        this.sort();
    }

    /**
     * An empty adapter is not sorted. ArrayAdapter.sort uses this adapter as the comparator and
     * notifies observers; an ArrayIndexOutOfBoundsException thrown while sorting is caught and
     * discarded.
     */
    public void sort() {
        if (isEmpty()) return;
        try {
            super.sort(this);
        } catch (ArrayIndexOutOfBoundsException e) {
        }
    }

    @Override
    public int compare(MediaItem item1, MediaItem item2) {
        return compareItems(item1, item2);
    }

    /**
     * Titles are upper-cased in the English locale, so "b" against "A" compares "B" with "A" and
     * gives 1; with sortOrder -1 that becomes -1, and "b" sorts first. Durations and modification
     * dates compare as longs.
     */
    public int compareItems(MediaItem item1, MediaItem item2) {
        int compare = 0;
        switch (sortKey) {
            case SORT_BY_TITLE:
                compare = item1.getTitle().toUpperCase(Locale.ENGLISH).compareTo(item2.getTitle().toUpperCase(Locale.ENGLISH));
                break;
            case SORT_BY_LENGTH:
                compare = Long.valueOf(item1.getDuration()).compareTo(item2.getDuration());
                break;
            case SORT_BY_DATE:
                compare = Long.valueOf(item1.getDateModified()).compareTo(item2.getDateModified());
                break;
        }
        return compare * sortOrder;
    }

    /**
     * Called automatically to create or retrieve the item at position in the
     * AdapterView.
     */
    @Override  
    public View getView(final int position, final View view, final ViewGroup parent) {
        final MediaItem item = getItem(position);
        View v = view;
        ViewHolder viewHolder;

        // A recycled row is reused only when its holder was built in the current list mode, so
        // after setListMode every older row is inflated again. The row's tag must be a ViewHolder.
        if (v != null && ((ViewHolder) v.getTag()).listModeTag == listMode) {
            viewHolder = (ViewHolder) v.getTag();
            // The background colour depends on the black-theme preference and on whether this
            // position is selected, which gives four grey shades; newly inflated rows repeat the
            // same choice below.
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("enable_black_theme", false)) {
                if (selected.get(position)) {
                    viewHolder.background.setBackgroundColor(Color.parseColor(getContext().getString(R.color.grey700)));
                } else {
                    viewHolder.background.setBackgroundColor(Color.parseColor(getContext().getString(R.color.grey875)));
                }
            } else {
                if (selected.get(position)) {
                    viewHolder.background.setBackgroundColor(Color.parseColor(getContext().getString(R.color.grey300)));
                } else {
                    viewHolder.background.setBackgroundColor(Color.parseColor(getContext().getString(R.color.grey50)));
                }
            }
        } else {
            final LayoutInflater inflater = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            viewHolder = new ViewHolder();
            // In list mode, folders and videos get different layouts with the background under
            // bg_layout_list; grid mode uses one card for both, with the background under
            // layout_item.
            if (listMode) {
                if (item instanceof FolderItem) {
                    v = inflater.inflate(R.layout.video_folder_list, parent, false);
                    viewHolder.background = (RelativeLayout) v.findViewById(R.id.bg_layout_list);
                } else {
                    v = inflater.inflate(R.layout.video_list_card, parent, false);
                    viewHolder.background = (RelativeLayout) v.findViewById(R.id.bg_layout_list);
                }
            } else {
                v = inflater.inflate(R.layout.video_grid_card, parent, false);
                viewHolder.background = (RelativeLayout) v.findViewById(R.id.layout_item);
            }
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("enable_black_theme", false)) {
                if (selected.get(position)) {
                    viewHolder.background.setBackgroundColor(Color.parseColor(getContext().getString(R.color.grey700)));
                } else {
                    viewHolder.background.setBackgroundColor(Color.parseColor(getContext().getString(R.color.grey875)));
                }
            } else {
                if (selected.get(position)) {
                    viewHolder.background.setBackgroundColor(Color.parseColor(getContext().getString(R.color.grey300)));
                } else {
                    viewHolder.background.setBackgroundColor(Color.parseColor(getContext().getString(R.color.grey50)));
                }
            }
            viewHolder.thumbnail = (ImageView) v.findViewById(R.id.ml_item_thumbnail);
            viewHolder.title = (TextView) v.findViewById(R.id.ml_item_title);
            viewHolder.time = (TextView) v.findViewById(R.id.ml_item_time);
            viewHolder.resolution = (TextView) v.findViewById(R.id.ml_item_resolution);
            viewHolder.progress = (ProgressBar) v.findViewById(R.id.ml_item_progress);
            viewHolder.moreButton = (ImageView) v.findViewById(R.id.item_more);
            viewHolder.listModeTag = listMode;
            v.setTag(viewHolder);
            v.setLayoutParams(new AbsListView.LayoutParams(v.getLayoutParams().width,
                    v.getLayoutParams().height));
        }
        if (position >= getCount() || position < 0)
            return v;

        // A new listener is set on every bind so that the captured position matches the row's
        // current item.
        viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onMoreClicked(view, position);
            }
        });

        // Folders always show the folder icon, whatever thumbnail exists. For videos, a missing or
        // 1x1 thumbnail is replaced by the loading drawable, centred and unscaled; any other
        // thumbnail is fitted to the view.
        Bitmap thumb = ThumbnailLoader.getThumbnail(item);
        viewHolder.thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (item instanceof FolderItem) {
            viewHolder.thumbnail.setImageDrawable(IconFactory.largeIcon(CommunityMaterial.Icon.cmd_folder));
            bindFolder(viewHolder, item);
        } else {
            if (thumb == null) {
                viewHolder.thumbnail.setScaleType(ImageView.ScaleType.CENTER);
                thumb = ImageCache.getBitmap(v, R.drawable.loading);
            } else if (thumb.getWidth() == 1 && thumb.getHeight() == 1) {
                viewHolder.thumbnail.setScaleType(ImageView.ScaleType.CENTER);
                thumb = ImageCache.getBitmap(v, R.drawable.loading);
            }
            viewHolder.thumbnail.setImageBitmap(thumb);
            bindVideo(viewHolder, item);
        }
        return v;
    }

    /**
     * Hides the more button, time and progress views. bindVideo makes the time view visible again,
     * and the progress and more views too for a partly watched video.
     */
    private void bindFolder(ViewHolder holder, MediaItem item) {
        final FolderItem folderItem = (FolderItem) item;
        // The count shown is one less than getVideoCount, so a folder reporting 5 shows the plural
        // text for 4; count both picks the plural form and fills its placeholder.
        final int count = folderItem.getVideoCount() - 1;
        holder.resolution.setText(getContext().getResources().getQuantityString(R.plurals.videos_quantity, count, count));
        holder.title.setText(item.getTitle());
        holder.moreButton.setVisibility(View.INVISIBLE);
        holder.time.setVisibility(View.INVISIBLE);
        holder.progress.setVisibility(View.INVISIBLE);
    }

    /**
     * The time view and progress bar are shown only for a positive duration, and the progress bar
     * only when some progress exists.
     */
    private void bindVideo(ViewHolder holder, MediaItem item) {
        final long duration = item.getDuration();
        if (duration > 0) {
            final long time = item.getProgress();
            final String text;
            if (time > 0L) {
                text = String.format("%s / %s", FormatUtils.formatDuration(time),
                        FormatUtils.formatDuration(item.getDuration()));
                // The bar works in units of 1000: a duration of 125000 with progress 60500 gives a
                // max of 125 and a progress of 60.
                holder.progress.setMax((int)(item.getDuration() / 1000));
                holder.progress.setProgress((int) (time / 1000));
                holder.progress.setVisibility(View.VISIBLE);
                holder.moreButton.setVisibility(View.VISIBLE);
            } else {
                text = FormatUtils.formatDuration(item.getDuration());
                holder.progress.setVisibility(View.INVISIBLE);
                holder.moreButton.setVisibility(View.INVISIBLE);
            }
            holder.time.setVisibility(View.VISIBLE);
            holder.time.setText(text);
        } else {
            // Without a positive duration, the time view keeps whatever visibility and text it
            // already had.
            holder.progress.setVisibility(View.INVISIBLE);
            holder.moreButton.setVisibility(View.INVISIBLE);
        }
        // The resolution text changes only when both dimensions are positive.
        if (item.getWidth() > 0 && item.getHeight() > 0) {
            holder.resolution.setText(String.format(
                    "%dx%d", item.getWidth(), item.getHeight()));
        }
        holder.title.setText(item.getTitle());
    }

    /**
     * Takes effect on each row's next getView; this method sends no notification.
     */
    public void setListMode(boolean on) {
        listMode = on;
    }

    public boolean isListMode() {
        return listMode;
    }

    /**
     * Swaps in new empty selection objects, so references held elsewhere to the old ones no longer
     * affect the rows, and then redraws every row.
     */
    public void clearSelection(){
        selected = new SparseBooleanArray();
        paths = new ArrayList<String>();
        notifyDataSetChanged();
    }
}
