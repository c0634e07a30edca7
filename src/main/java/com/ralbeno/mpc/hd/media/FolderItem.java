package com.ralbeno.mpc.hd.media;

import java.util.List;

/**
 * A folder row standing for the videos in it.
 */
public class FolderItem extends MediaItem {

    private final List<MediaItem> items;
    private boolean preceding;

    public FolderItem(String folderPath, List<MediaItem> items) {
        super(folderPath);
        this.items = items;
    }

    /**
     * The folder row itself plus its videos (the list shows this count minus one).
     */
    public int getVideoCount() {
        return items.size() + 1;
    }

    public List<MediaItem> getItems() {
        return items;
    }

    /**
     * Marks the folder as lying above the clicked row, so its videos come before the clicked one.
     */
    public void markPreceding() {
        preceding = true;
    }
}
