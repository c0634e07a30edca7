/*
 * An immutable value holding a media uri, a list position and a file path; Thumbnailer keys its
 * disk cache by the uri and queries MediaStore by the path.
 */
package com.ralbeno.mpc.hd.videolist;

import android.net.Uri;

public class ThumbnailJob {
    private final Uri uri;
    private final int position;
    private final String path;

    public ThumbnailJob(Uri uri, int position, String path) {
        this.uri = uri;
        this.position = position;
        this.path = path;
    }

    public Uri getUri() {
        return uri;
    }

    public int getPosition() {
        return position;
    }

    public String getPath() {
        return path;
    }
}
