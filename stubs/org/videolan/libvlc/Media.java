// Stand-in for org.videolan.libvlc.Media of libvlc-android: a media location; it decodes nothing.
package org.videolan.libvlc;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

/**
 * A media item by its Uri. Its duration is the one the platform's metadata retriever gives, 0 when unknown.
 */
public class Media {
    private final Uri uri;
    private long duration = -1;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    /** Duration in ms, 0 when the retriever does not answer. */
    public long getDuration() {
        if (duration < 0) {
            duration = 0;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource("file".equals(uri.getScheme()) ? uri.getPath() : uri.toString());
                String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (value != null) {
                    duration = Long.parseLong(value);
                }
            } catch (RuntimeException e) {
                duration = 0;
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
        return duration;
    }
}
