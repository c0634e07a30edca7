// Stand-in for org.videolan.libvlc.util.VLCUtil of libvlc-android: it decodes nothing, so it has no frame to give.
package org.videolan.libvlc.util;

import android.net.Uri;

import org.videolan.libvlc.LibVLC;

public class VLCUtil {
    /** Always null: no frame is decoded. */
    public static byte[] getThumbnail(LibVLC libVLC, Uri uri, int width, int height) {
        return null;
    }
}
