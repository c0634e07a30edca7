/*
 * Shows a list of media items in a RecyclerView, as grid tiles or list cards, through a SortedList
 * whose order comes from SortCallback, while allItems keeps the unsorted backing copy used to
 * refill it on each re-sort. Binding a row starts an AsyncTask that reads duration and height,
 * shows a disk-cached thumbnail or queues a ThumbnailJob, and sets the progress bar, the new tag
 * and the selection colours from shared preferences. A finished thumbnail job calls back into
 * onThumbnailReady, which re-binds that row on the UI thread. A click builds a playlist from every
 * item with folders expanded, and a long click enters a selection mode that tracks positions, a
 * count and the toolbar title. The chosen sort field and direction are saved to default
 * preferences, and the next SortCallback reads them back.
 */
package com.ralbeno.mpc.hd.videolist;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralbeno.mpc.hd.AppConfig;
import com.ralbeno.mpc.hd.R;
import com.ralbeno.mpc.hd.helpers.FormatUtils;
import com.ralbeno.mpc.hd.gui.MainActivity;
import com.ralbeno.mpc.hd.util.ResourceHelper;
import com.ralbeno.mpc.hd.media.FolderItem;
import com.ralbeno.mpc.hd.media.MediaItem;
import com.ralbeno.mpc.hd.util.IconFactory;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ThumbnailListener {
    private final Context context;
    /**
     * Copy of the constructor's list that loses each item removeItem drops, so a re-sort never
     * brings a removed item back.
     */
    private final ArrayList<MediaItem> allItems;
    /**
     * Adapter positions are indexes into this list, and its order is decided by
     * sortCallback.compare when items are inserted.
     */
    private final SortedList<MediaItem> items;
    private final SharedPreferences preferences;
    private final Thumbnailer thumbnailLoader;
    private final LayoutInflater inflater;
    private final VideoListListener listener;
    private final MainActivity activity;
    private Toolbar toolbar;
    private String toolbarTitle;
    /**
     * Set by onClick so refreshClickedItem can re-bind the row that was last opened.
     */
    private int clickedPosition;
    private boolean inSelectionMode = false;
    /**
     * One retriever instance is reused by every extractMetadata call.
     */
    private final MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    private Date cutoffDate = null;
    /**
     * Computed once at construction, so the three-day cutoff for the new tag stays fixed for the
     * adapter's lifetime.
     */
    private final String cutoffDateString = formatCutoffDate();
    private long cutoffTime;
    /**
     * Selection state: selectedPositions maps adapter position to a flag, selectedIds holds the
     * same positions as decimal strings, and selectedCount counts the selected ones.
     */
    private SparseBooleanArray selectedPositions;
    private ArrayList<String> selectedIds = new ArrayList<>();
    private int selectedCount = 0;
    private final ResourceHelper iconProvider = new ResourceHelper();
    /**
     * Field initializers run before the constructor body, so this callback exists when the
     * SortedList is built from it.
     */
    private final SortCallback sortCallback = new SortCallback();


    public VideoListAdapter(MainActivity context, ArrayList<MediaItem> items, VideoListListener listener) {
        this.context = context;
        this.activity = context;
        this.allItems = new ArrayList<>();
        this.allItems.addAll(items);
        this.items = new SortedList<>(MediaItem.class, sortCallback);
        this.items.clear();
        this.items.addAll(items);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selectedPositions = new SparseBooleanArray();
        this.listener = listener;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(listener.getContext());
        // The loader is started with this adapter as its ThumbnailListener, which is how
        // onThumbnailReady gets called.
        thumbnailLoader = new Thumbnailer(context);
        thumbnailLoader.start(this);
        thumbnailLoader.clear();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View video;
        // The layout is chosen only when a holder is created, so a change to the grid preference
        // reaches only holders created afterwards.
        if (isGridMode()) {
            video = inflater.inflate(R.layout.video_grid_view, null, false);
            return new VideoViewHolder(video);
        }
        video = inflater.inflate(R.layout.video_list_card_2, null, false);
        return new VideoViewHolder(video);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof VideoViewHolder) {
            final VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
            videoViewHolder.bind(videoViewHolder, items.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns null instead of throwing for an out-of-range index, such as the -1 a detached holder
     * reports, and onClick relies on that null.
     */
    public MediaItem getItemAt(int position) {
        try {
            return items.get(position);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void refreshClickedItem() {
        notifyItemChanged(clickedPosition);
    }

    /**
     * Saves the current title so clearSelection can restore it, then swaps in the multi-select
     * menu and shows the count as the title. Any failure is only logged.
     */
    private void updateSelectionToolbar() {
        try {
            toolbar = (Toolbar) activity.findViewById(R.id.main_toolbar);
            if (toolbar != null) {
                if (toolbar.getTitle() != null) {
                    toolbarTitle = toolbar.getTitle().toString();
                }

                toolbar.getMenu().clear();
                toolbar.setTitle("" + getSelectedCount());

                toolbar.inflateMenu(R.menu.menu_multi_select);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the date three days before now as dd/MM/yyyy. bind parses it back, which drops the
     * time of day, so the cutoff is the start of that day and an item from late on the third day
     * back still counts as new.
     */
    private String formatCutoffDate() {
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -3);
        Date dateBefore3Days = c.getTime();
        return dateFormat.format(dateBefore3Days);
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    private void toggleSelection(int position) {
        // A position with no entry reads as false, so the first toggle selects it.
        setSelected(position, !selectedPositions.get(position));
    }

    /**
     * Writes the title straight to toolbar, so it depends on updateSelectionToolbar having found
     * the toolbar when the first long click entered selection mode.
     */
    private void setSelected(int itemIndex, boolean value) {
        if (value) {
            selectedIds.add("" + itemIndex);
            selectedPositions.put(itemIndex, true);
            selectedCount++;
            toolbar.setTitle("" + getSelectedCount());
        } else {
            // Passing a String picks ArrayList.remove(Object), which drops the first equal string
            // rather than the element at that index.
            selectedIds.remove("" + itemIndex);
            selectedPositions.put(itemIndex, false);
            selectedCount--;
            toolbar.setTitle("" + getSelectedCount());
            // Deselecting the last selected item leaves selection mode entirely.
            if (selectedCount == 0) {
                clearSelection();
            }
        }
        notifyItemChanged(itemIndex);
    }

    /**
     * Resets every piece of selection state. Invalidating the options menu lets the activity
     * rebuild its normal menu, and because fresh collections replace the old ones, a list handed
     * out earlier by getSelectedIds keeps its old contents.
     */
    public void clearSelection() {
        this.selectedCount = 0;
        this.activity.supportInvalidateOptionsMenu();
        if (toolbar != null) {
            toolbar.setTitle(toolbarTitle);
        }
        inSelectionMode = false;
        selectedPositions = new SparseBooleanArray();
        selectedIds = new ArrayList<>();
        notifyDataSetChanged();
    }

    public ArrayList<String> getSelectedIds() {
        // Returns the live list, so callers see later toggles until the next clearSelection.
        return this.selectedIds;
    }

    /**
     * allItems is filled in the constructor and loses what removeItem removes, so this puts the
     * same items back in the current sort.
     */
    private void restoreAllItems() {
        // SortedList orders items only as they are inserted, so clearing and re-adding is what
        // applies a newly chosen sort field or direction.
        items.clear();
        items.addAll(allItems);
        notifyItemRangeChanged(0, items.size());
    }

    public int getSortDirectionFor(int sortType) {
        // Any field other than the active one reports -1.
        return sortCallback.getDirectionFor(sortType);
    }

    public void setSortField(int newSortField) {
        // SortCallback.sortBy re-sorts the list and saves the new choice.
        sortCallback.sortBy(newSortField);
    }

    public void removeItem(int position) {
        // The position getAdapterPosition reports for a detached holder is ignored.
        if (position != RecyclerView.NO_POSITION) {
            try {
                // removeItemAt returns the removed item, which is then dropped from allItems by
                // equals so it stays gone after a re-sort.
                allItems.remove(items.removeItemAt(position));
            } catch (IndexOutOfBoundsException ignored) {
            }
            notifyItemRemoved(position);
        }
    }

    @Override
    public void onThumbnailReady(final ThumbnailJob job) {
        // context is the MainActivity passed to the constructor.
        final Activity activity = (Activity) context;
        if (activity != null && !activity.isFinishing()) {
            // RecyclerView expects adapter notifications on the main thread, so the refresh is
            // posted there.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The activity may have started finishing between posting and running, so the
                    // check is repeated.
                    if (activity.isFinishing() || this == null) {
                        return;
                    }
                    // Re-binds the row at the position that bind captured when it queued this job.
                    notifyItemChanged(job.getPosition());
                }
            });
        }
    }

    public void cancelThumbnailLoading() {
        if (thumbnailLoader != null) {
            thumbnailLoader.stop();
        }
    }

    public boolean isGridMode() {
        // Read from the app-wide preferences with a default of true, so grid mode applies until
        // the user turns it off.
        return AppConfig.getPreferences().getBoolean(VideoListListener.LIST_TO_GRID_KEY, true);
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private final TextView titleView;
        private final TextView timeView;
        private final TextView resolutionView;
        private final ImageView thumbnailView;
        private final ProgressBar progressBar;
        private final ImageView moreButton;
        private final ImageView newTagView;
        private final LinearLayout selectBackground;
        private ImageView selectionIcon;

        public VideoViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.ml_item_title);
            this.timeView = (TextView) itemView.findViewById(R.id.ml_item_time);
            this.resolutionView = (TextView) itemView.findViewById(R.id.ml_item_resolution);
            this.thumbnailView = (ImageView) itemView.findViewById(R.id.ml_item_thumbnail);
            this.progressBar = (ProgressBar) itemView.findViewById(R.id.ml_item_progress);
            this.moreButton = (ImageView) itemView.findViewById(R.id.item_more);
            this.newTagView = (ImageView) itemView.findViewById(R.id.new_tag);
            this.selectBackground = (LinearLayout) itemView.findViewById(R.id.select_bg);
            this.selectionIcon = (ImageView) itemView.findViewById(R.id.multi_selection);
            // The check icon is built once per holder, and bind only changes its visibility.
            selectionIcon.setImageDrawable(IconFactory.iconWithColorAndSize(CommunityMaterial.Icon.cmd_check_circle_outline, R.color.light_blue_800, 44));

            itemView.setOnLongClickListener(this);
            itemView.setOnClickListener(this);
        }

        public void bind(VideoViewHolder holder, MediaItem item, int position) {
            // The video_extension preference switches the label between the file name and the
            // title.
            if (preferences.getBoolean("video_extension", false)) {
                this.titleView.setText(item.getFileName());
            } else {
                this.titleView.setText(item.getTitle());
            }

            // Duration and resolution arrive later, when the background task finishes.
            new MetadataTask(holder.timeView, holder.resolutionView).execute(item.getPath());
            // The disk-cache key is the item's URI string. On a hit, ImageLoader shows the cached
            // image, and otherwise a placeholder is shown while a ThumbnailJob is queued with this
            // position.
            File file = ImageLoader.getInstance().getDiskCache().get(item.getUri().toString());
            if (file.exists() && file != null) {
                ImageLoader.getInstance().displayImage(item.getUri().toString(), holder.thumbnailView);
            } else {
                final ThumbnailJob thumbnailJob = new ThumbnailJob(item.getUri(), position, item.getPath());
                thumbnailLoader.enqueue(thumbnailJob);
                holder.thumbnailView.setImageDrawable(iconProvider.getDrawable(R.drawable.video_icon, context));
            }

            try {
                cutoffDate = dateFormat.parse(cutoffDateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            cutoffTime = cutoffDate.getTime();
            // Progress is stored under the file name plus ID_PROGRESS, and -1 means nothing was
            // ever stored.
            int progress = preferences.getInt(item.getFileName() + "ID_PROGRESS", -1);

            // The bar shows only for 2 to 98 inclusive, so -1, 0, 1, 99 and 100 all hide it.
            if (progress >= 2 && progress <= 98) {
                this.progressBar.setVisibility(View.VISIBLE);
                this.progressBar.setProgress(progress);
            } else {
                this.progressBar.setVisibility(View.INVISIBLE);
            }

            // The new tag needs a date after the cutoff and no stored progress at all, so even a
            // stored 0 hides it.
            if (item.getDate() > cutoffTime && progress == -1) {
                this.newTagView.setVisibility(View.VISIBLE);
            } else {
                this.newTagView.setVisibility(View.INVISIBLE);
            }

            // In the black theme, only the background marks selection (grey800 selected, grey900
            // not), and the check icon is not touched here.
            if (preferences.getBoolean("enable_black_theme", false)) {
                if (selectedPositions.get(position)) {
                    selectBackground.setBackgroundColor(com.ralbeno.mpc.hd.util.ResourceHelper.getColor(activity, R.color.grey800));
                } else {
                    selectBackground.setBackgroundColor(com.ralbeno.mpc.hd.util.ResourceHelper.getColor(activity, R.color.grey900));
                }
            } else {
                if (selectedPositions.get(position)) {
                    selectBackground.setBackgroundColor(com.ralbeno.mpc.hd.util.ResourceHelper.getColor(activity, R.color.grey800));
                    selectionIcon.setVisibility(View.VISIBLE);
                } else {
                    selectionIcon.setVisibility(View.GONE);
                    selectBackground.setBackgroundColor(com.ralbeno.mpc.hd.util.ResourceHelper.getColor(activity, R.color.grey50));
                }
            }

            // The listener reads the adapter position at click time, not the position this bind
            // saw.
            holder.moreButton.setOnClickListener(new MoreClickListener());
        }

        @Override
        public void onClick(View v) {
            clickedPosition = getAdapterPosition();
            MediaItem mediaItem = getItemAt(getAdapterPosition());
            if (mediaItem != null) {
                if (inSelectionMode) {
                    toggleSelection(getAdapterPosition());
                } else {
                    // Folders add their children in place. For example, with [A, Folder{B,C}, D],
                    // clicking D gives the playlist [A,B,C,D] while playVideos gets adapter
                    // position 2, and markPreceding runs on the folder because it sits before D.
                    ArrayList<MediaItem> playlist = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        MediaItem item = items.get(i);
                        if (item instanceof FolderItem) {
                            FolderItem folderItem = (FolderItem) item;
                            for (MediaItem child : folderItem.getItems()) {
                                playlist.add(child);
                            }
                            if (i < getAdapterPosition()) {
                                folderItem.markPreceding();
                            }
                        } else {
                            playlist.add(item);
                        }
                    }
                    listener.playVideos(playlist, false, getAdapterPosition());
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            //Here we handle the long click event
            if (inSelectionMode) {
                toggleSelection(getAdapterPosition());
            } else {
                //Now we activate the Selection Mode
                inSelectionMode = true;
                if (activity == null) return false;

                //Update data shown
                //Update toolbar and information
                selectedIds.add("" + getAdapterPosition());
                selectedPositions.put(getAdapterPosition(), true);
                selectedCount++;
                // Re-binds the row so it draws the selected background.
                notifyItemChanged(getAdapterPosition());
                // Runs after the count is incremented, so the title shows 1.
                updateSelectionToolbar();
            }
            return true;
        }

        class MoreClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                listener.showItemMenu(VideoViewHolder.this.getAdapterPosition());
            }
        }

    }

    //Asynctask to load metadata in background
    class MetadataTask extends AsyncTask<String, Void, VideoMetadata> {
        /**
         * Weak references let the views be collected if they are dropped while the task is still
         * running.
         */
        private final WeakReference<TextView> durationView;
        private final WeakReference<TextView> resolutionView;

        public MetadataTask(TextView timeView, TextView resolutionView) {
            this.durationView = new WeakReference<>(timeView);
            this.resolutionView = new WeakReference<>(resolutionView);
        }

        @Override
        protected VideoMetadata doInBackground(String... strings) {
            return loadInBackground(strings);
        }

        @Override
        protected void onPostExecute(VideoMetadata videoMetadata) {
            showMetadata(videoMetadata);
        }

        protected VideoMetadata loadInBackground(String... paths) {
            // Only the first path is used.
            return extractMetadata(paths[0]);
        }

        /**
         * A cancelled task or null metadata from a failed extraction leaves the old text.
         * Long.parseLong throws on a null or non-numeric duration, and the catch then also skips
         * the resolution, which is set second. A height of "1080" is shown as "1080p".
         */
        protected void showMetadata(VideoMetadata videoMetadata) {
            try {
                if (isCancelled() || videoMetadata == null) {
                    return;
                }
                if (durationView != null) {
                    TextView timeView = durationView.get();
                    if (timeView != null) {
                        timeView.setText(" " + FormatUtils.formatDuration(Long.parseLong(videoMetadata.getDuration())) + " ");
                    }
                }
                if (resolutionView != null) {
                    TextView sizeView = resolutionView.get();
                    if (sizeView != null) {
                        sizeView.setText(videoMetadata.getHeight() + "p");
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Any exception, such as an unreadable path, is logged and yields null. extractMetadata
     * returns null for a key the file lacks, so either string may be null.
     */
    private VideoMetadata extractMetadata(String path) {
        try {
            metadataRetriever.setDataSource(path);
            return new VideoMetadata(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION), metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Holds the retriever's raw strings, which are parsed only when shown.
     */
    public class VideoMetadata {
        String duration;
        String height;

        VideoMetadata(String duration, String height) {
            this.duration = duration;
            this.height = height;
        }

        public String getHeight() {
            return height;
        }

        public String getDuration() {
            return duration;
        }
    }

    /**
     * Field 0 sorts by file name, 1 by length and 2 by date. The direction is +1 or -1 and is
     * multiplied into every comparison, and the defaults (2, -1) put the largest date first.
     */
    public class SortCallback extends SortedList.Callback {
        private int sortField;
        private int sortDirection;

        /**
         * Initialized before the constructor body runs, which reads the saved sort from it.
         */
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppConfig.getAppContext());

        public SortCallback() {
            sortField = prefs.getInt("sort_by_list", 2);
            sortDirection = prefs.getInt("sort_direction_list", -1);
        }

        public int getDirectionFor(int sortType) {
            if (sortType == sortField) {
                return sortDirection;
            }
            return -1;
        }

        /**
         * Picking the active field again flips the direction. Switching to name forces ascending,
         * while switching to length or date keeps the current direction, so (2,-1) becomes (1,-1),
         * and choosing length again gives (1,1). Any other value resets to name ascending.
         */
        public void sortBy(int newSortField) {
            switch (newSortField) {
                case 0:
                    if (sortField != 0) {
                        sortField = 0;
                        sortDirection = 1;
                    } else {
                        sortDirection *= -1;
                    }
                    break;
                case 1:
                    if (sortField != 1) {
                        sortField = 1;
                        sortDirection *= 1;
                    } else {
                        sortDirection *= -1;
                    }
                    break;
                case 2:
                    if (sortField != 2) {
                        sortField = 2;
                        sortDirection *= 1;
                    } else {
                        sortDirection *= -1;
                    }
                    break;
                default:
                    sortField = 0;
                    sortDirection = 1;
            }

            // Re-sorts straight away, before the choice is saved.
            restoreAllItems();

            final SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("sort_by_list", sortField);
            editor.putInt("sort_direction_list", sortDirection);
            // apply writes asynchronously, and the next SortCallback built reads these keys.
            editor.apply();
        }

        /**
         * These callbacks are empty, so the adapter issues its notifications itself in
         * restoreAllItems and removeItem.
         */
        @Override
        public void onInserted(int position, int count) {
        }

        @Override
        public void onRemoved(int position, int count) {
        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {
        }

        @Override
        public void onChanged(int position, int count) {
        }

        @Override
        public boolean areContentsTheSame(Object oldItem, Object newItem) {
            return areContentsTheSame((MediaItem) oldItem, (MediaItem) newItem);
        }

        @Override
        public boolean areItemsTheSame(Object item1, Object item2) {
            return areItemsTheSame((MediaItem) item1, (MediaItem) item2);
        }

        @Override
        public int compare(Object item1, Object item2) {
            return compareItems((MediaItem) item1, (MediaItem) item2);
        }

        /*
         * Identify if the items are the same.
         */
        public boolean areItemsTheSame(MediaItem item1, MediaItem item2) {
            // Identity covers both-null. The XOR rejects the case where exactly one is null, and
            // two non-null items fall back to equals.
            if (item1 == item2) {
                return true;
            }
            if (item1 == null ^ item2 == null) {
                return false;
            }

            return item1.equals(item2);
        }

        /*
         * Identify if item has changed.
         */
        public boolean areContentsTheSame(MediaItem item1, MediaItem item2) {
            // Same item means unchanged contents, so SortedList never treats an equal item as
            // modified.
            return areItemsTheSame(item1, item2);
        }

        /*
         * Compare items to identify the one that goes first.
         */
        public int compareItems(MediaItem item1, MediaItem item2) {
            // Nulls return before the direction is applied, so they sort first in both directions.
            if (item1 == null) {
                return item2 == null ? 0 : -1;
            } else if (item2 == null) {
                return 1;
            }
            int cmp = 0;
            switch (sortField) {
                case 0:
                    // Upper-casing with the English locale makes the comparison case-insensitive
                    // and independent of the device locale, so "apple" sorts before "Banana".
                    cmp = item1.getFileName().toUpperCase(Locale.ENGLISH).compareTo(item2.getFileName().toUpperCase(Locale.ENGLISH));
                    break;
                case 1:
                    cmp = Long.valueOf(item1.getLength()).compareTo(item2.getLength());
                    break;
                case 2:
                    cmp = Long.valueOf(item1.getDate()).compareTo(item2.getDate());
                    break;
            }
            // For a field value outside 0 to 2, cmp stays 0 and all items compare equal.
            return sortDirection * cmp;

        }
    }

}
