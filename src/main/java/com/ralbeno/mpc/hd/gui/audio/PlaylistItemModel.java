/*
 * Describes one play-queue row for FastAdapter. The with* builders set the row's text and cover,
 * and bindView paints them onto a recycled ViewHolder. The title is tinted when the row's adapter
 * position equals the playing position that all rows share. A row whose swiped direction is
 * non-zero hides its content behind an undo view, and tapping that view runs the swiped action.
 * unbindView resets the holder so that a recycled view starts unswiped.
 */
package com.ralbeno.mpc.hd.gui.audio;

import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.items.AbstractItem;
import com.mikepenz.fastadapter_extensions.drag.IDraggable;
import com.mikepenz.fastadapter_extensions.swipe.ISwipeable;
import com.ralbeno.mpc.hd.R;

import java.util.List;

/**
 * One row of the play queue: title, artist and cover. A swiped row shows an undo overlay until the
 * fragment removes it.
 */
public class PlaylistItemModel extends AbstractItem<PlaylistItemModel, PlaylistItemModel.ViewHolder>
        implements IDraggable<PlaylistItemModel, IItem>, ISwipeable<PlaylistItemModel, IItem> {

    /** The queue position now playing, shared by all rows; -1 for none. */
    private static int playingPosition = -1;

    private String title;
    private String artist;
    private Bitmap cover;
    /**
     * Zero means not swiped, and any other value switches bindView to the undo overlay. Setting it
     * does not redraw the row by itself.
     */
    private int swipedDirection;
    /**
     * Run when the undo view is tapped. If it stays null, a tap on undo does nothing.
     */
    private Runnable swipedAction;
    private boolean draggable = true;
    private boolean swipeable = true;

    public PlaylistItemModel withTitle(String title) {
        this.title = title;
        return this;
    }

    public PlaylistItemModel withArtist(String artist) {
        this.artist = artist;
        return this;
    }

    public PlaylistItemModel withCover(Bitmap cover) {
        this.cover = cover;
        return this;
    }

    /**
     * Writes the static field, so calling it on any row moves the highlight for every row. Rows
     * already on screen keep their old colour until they are bound again.
     */
    public void setPlayingPosition(int position) {
        playingPosition = position;
    }

    public void setSwipedDirection(int direction) {
        swipedDirection = direction;
    }

    public void setSwipedAction(Runnable action) {
        swipedAction = action;
    }

    @Override
    public boolean isDraggable() {
        return draggable;
    }

    @Override
    public PlaylistItemModel withIsDraggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    @Override
    public boolean isSwipeable() {
        return swipeable;
    }

    @Override
    public PlaylistItemModel withIsSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
        return this;
    }

    /**
     * FastAdapter uses this id as the view type, so rows of this class share one pool of recycled
     * holders.
     */
    @Override
    public int getType() {
        return R.id.playlist_model_item;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.playlist_model_item;
    }

    @Override
    public ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void bindView(ViewHolder holder, List<Object> payloads) {
        super.bindView(holder, payloads);
        holder.titleView.setText(title);
        holder.artistView.setText(artist);
        // With no bitmap the default track icon is set, so a recycled holder never keeps the
        // previous row's cover.
        if (cover != null) {
            holder.coverView.setImageBitmap(cover);
        } else {
            holder.coverView.setImageResource(R.drawable.track_ic);
        }
        // Compares the holder's current adapter position, not a stored index. Example: with
        // playingPosition 3, the row bound at position 3 gets yellow and every other row gets
        // white.
        boolean playing = holder.getAdapterPosition() == playingPosition;
        holder.titleView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),
                playing ? R.color.yellow_700 : R.color.white));
        boolean swiped = swipedDirection != 0;
        // INVISIBLE rather than GONE keeps the content's space, so the row keeps its height while
        // the undo view shows.
        holder.content.setVisibility(swiped ? View.INVISIBLE : View.VISIBLE);
        holder.undoView.setVisibility(swiped ? View.VISIBLE : View.GONE);
        // The listener is attached only while the row is swiped, so an unswiped row's undo view
        // cannot run the action.
        holder.undoView.setOnClickListener(swiped ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (swipedAction != null) {
                    swipedAction.run();
                }
            }
        } : null);
    }

    @Override
    public void unbindView(ViewHolder holder) {
        super.unbindView(holder);
        // A holder is reused for other rows. Restoring the content and dropping the listener stops
        // a recycled holder from showing this row's undo state or running its action.
        holder.content.setVisibility(View.VISIBLE);
        holder.undoView.setVisibility(View.GONE);
        holder.undoView.setOnClickListener(null);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final View content;
        final TextView titleView;
        final TextView artistView;
        final ImageView coverView;
        final TextView undoView;

        ViewHolder(View view) {
            super(view);
            content = view.findViewById(R.id.content);
            titleView = (TextView) view.findViewById(R.id.title);
            artistView = (TextView) view.findViewById(R.id.artist);
            coverView = (ImageView) view.findViewById(R.id.cover);
            undoView = (TextView) view.findViewById(R.id.undo);
        }
    }
}
