/*
 * Thumbnailer's worker thread calls this after caching a job's bitmap.
 */
package com.ralbeno.mpc.hd.videolist;

public interface ThumbnailListener {
    void onThumbnailReady(ThumbnailJob thumbnailJob);
}
