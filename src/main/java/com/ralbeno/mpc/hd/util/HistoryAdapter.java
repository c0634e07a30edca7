/*
 * Lists playback-history MediaItems, showing each row's title, artist and cover, for the history
 * screen. Tapping a row plays the item. The row's more button opens a bottom sheet whose Delete
 * entry asks for confirmation and then removes the item from the Database and from the list.
 * setItems replaces the whole list and keeps the caller's reference. removeItem and clearAll
 * mutate that same list and then call notifyDataSetChanged so every row rebinds.
 */
package com.ralbeno.mpc.hd.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.rubensousa.bottomsheetbuilder.BottomSheetBuilder;
import com.github.rubensousa.bottomsheetbuilder.adapter.BottomSheetItemClickListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralbeno.mpc.hd.AppConfig;
import com.ralbeno.mpc.hd.R;
import com.ralbeno.mpc.hd.audio.AudioServiceController;
import com.ralbeno.mpc.hd.gui.audio.ArtworkLoader;
import com.ralbeno.mpc.hd.helpers.MediaUtils;
import com.ralbeno.mpc.hd.media.MediaItem;
import com.ralbeno.mpc.hd.prefs.Database;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.ArrayList;

/**
 * 历史播放记录适配器
 */
public class HistoryAdapter extends RecyclerView.Adapter {

    /**
     * Holds the caller's list after setItems rather than a copy, so removals and clears here
     * change that list.
     */
    private ArrayList<MediaItem> items = new ArrayList<>();
    /**
     * Called only after a video row is opened; audio rows do not notify it.
     */
    public HistoryClearListener listener;

    public HistoryAdapter(HistoryClearListener listener) {
        this.listener = listener;
    }

    public void setItems(ArrayList<MediaItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * HistoryViewHolder calls this after it opens a video.
     */
    public interface HistoryClearListener {
        void onClearRequested();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((HistoryViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * The layout is inflated with attachToRoot false because RecyclerView attaches the row view
     * itself.
     */
    public HistoryViewHolder newViewHolder(ViewGroup parent, int viewType) {
        return new HistoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_list_item, parent, false));
    }

    /**
     * A null entry skips the text and cover steps, but its more button still gets a click
     * listener.
     */
    public void bindItem(HistoryViewHolder historyViewHolder, final int index) {
        MediaItem item = items.get(index);
        if (item != null) {
            Logger.logDebug("VLC/HistoryAdapter", "Loading media position " + index + " - " + item.getTitle());
            historyViewHolder.titleView.setText(item.getTitle());
            historyViewHolder.artistView.setText(MediaUtils.getMediaArtist(AppConfig.getContext(), item));
            historyViewHolder.moreButton.setImageResource(R.drawable.ic_more_normal);

            // The cover is requested at size 100. Without one, type 1 items get the track icon,
            // and other items pass their URI string and the view to ImageLoader.
            Bitmap cover = ArtworkLoader.loadCover(AppConfig.getContext(), item, 100);
            if (cover != null) {
                historyViewHolder.coverView.setImageBitmap(cover);
            } else {
                if(item.getType() == MediaItem.TYPE_AUDIO){
                    historyViewHolder.coverView.setImageResource(R.drawable.track_ic);
                } else {
                    ImageLoader.getInstance().displayImage(item.getUri().toString(), historyViewHolder.coverView);
                }
            }
        }
        // The click handler captures the index given at bind time. Every removal calls
        // notifyDataSetChanged, which rebinds all rows, so the captured indices are refreshed
        // after each change.
        historyViewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Builds a one-entry list sheet whose Delete item has id 1; that id is checked in
                // the click callback below.
                new BottomSheetBuilder(v.getContext())
                        .setMode(BottomSheetBuilder.MODE_LIST)
                        .addItem(1, "Delete",IconFactory.smallIcon(CommunityMaterial.Icon.cmd_delete))
                        .setItemClickListener(new BottomSheetItemClickListener() {
                            @Override
                            public void onBottomSheetItemClick(MenuItem menuItem) {
                                if(menuItem.getItemId() == 1){
                                    confirmRemove(v.getContext(), index);
                                }
                            }
                        })
                        .createDialog()
                        .show();
            }
        });
    }


    /**
     * The holder listens for clicks on the whole row itself, while the more button gets its own
     * listener in bindItem.
     */
    public class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView titleView;
        TextView artistView;
        ImageView coverView;
        ImageView moreButton;
        View layoutItem;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            layoutItem = itemView.findViewById(R.id.layout_item);
            titleView = (TextView) itemView.findViewById(R.id.title);
            artistView = (TextView) itemView.findViewById(R.id.artist);
            coverView = (ImageView) itemView.findViewById(R.id.cover);
            moreButton = (ImageView) itemView.findViewById(R.id.item_more);
        }

        @Override
        public void onClick(View v) {
            // Uses the current adapter position rather than the index captured at bind time.
            int position = getAdapterPosition();
            MediaItem item = items.get(position);
            // A video is opened through MediaUtils and then reported to the listener. Any other
            // type is loaded into the audio service as a one-entry list, but only when it has a
            // location.
            if(item.getType() == MediaItem.TYPE_VIDEO) {
                MediaUtils.openMedia(v.getContext(), item, false);
                listener.onClearRequested();
            }else{
                // The audio service receives a one-entry list and starts at index 0.
                ArrayList<String> list = new ArrayList<>();
                if(item.getLocation() != null) {
                    list.add(item.getLocation());
                    AudioServiceController.getInstance().load(list, 0);
                }
            }
        }
    }


    /**
     * The database is cleared on a background thread, while the in-memory list is cleared at once
     * so the screen updates without waiting for the database.
     */
    public void clearAll() {
        AppConfig.runInBackground(new ClearHistoryTask());
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Reads the item's location before removing it from the list, because the database deletion is
     * keyed on that location. Unlike clearAll, this runs on the calling thread.
     */
    public void removeItem(int position) {
        Database.getInstance().removeHistoryItem(items.get(position).getLocation());
        items.remove(position);
        notifyDataSetChanged();
    }

    private class ClearHistoryTask implements Runnable{

        @Override
        public void run() {
            Database.getInstance().clearHistory();
        }
    }

    /**
     * Only the positive button removes the item; the negative button just dismisses the dialog.
     */
    public void confirmRemove(Context ctx, final int position) {
        new MaterialDialog.Builder(ctx)
                .content(R.string.delete_history)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        removeItem(position);
                    }
                })
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Same confirmation pattern as confirmRemove, but the positive button runs clearAll.
     */
    public void confirmClearAll(Context ctx) {
        new MaterialDialog.Builder(ctx)
                .content(R.string.delete_all_history)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        clearAll();
                    }
                })
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

}
