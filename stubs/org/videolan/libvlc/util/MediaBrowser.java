// Stand-in for org.videolan.libvlc.util.MediaBrowser of libvlc-android: lists a local folder's media files
// with java.io.File.
package org.videolan.libvlc.util;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

/**
 * browse() reports, on the main thread, each audio or video file of the folder (by name), then the end.
 * A location that is not a folder gives no media, only the end.
 */
public class MediaBrowser {
    public interface EventListener {
        void onMediaAdded(int index, Media media);

        void onMediaRemoved(int index, Media media);

        void onBrowseEnd();
    }

    private final LibVLC libVLC;
    private EventListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MediaBrowser(LibVLC libVLC, EventListener listener) {
        this.libVLC = libVLC;
        this.listener = listener;
    }

    public void browse(final String location, int flags) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                File folder = new File(location.startsWith("/") ? location : Uri.parse(location).getPath());
                File[] files = folder.listFiles();
                if (files != null) {
                    Arrays.sort(files);
                    int index = 0;
                    for (File file : files) {
                        String name = file.getName().toLowerCase(Locale.ENGLISH);
                        int dot = name.lastIndexOf('.');
                        String ext = dot < 0 ? "" : name.substring(dot);
                        if (file.isFile() && !file.isHidden() && (Extensions.AUDIO.contains(ext) || Extensions.VIDEO.contains(ext))) {
                            listener.onMediaAdded(index++, new Media(libVLC, Uri.fromFile(file)));
                        }
                    }
                }
                listener.onBrowseEnd();
            }
        });
    }

    public void release() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
