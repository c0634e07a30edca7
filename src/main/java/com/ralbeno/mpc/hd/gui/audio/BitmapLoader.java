/*
 * Returns a bitmap for a URL string, using the shared image cache first. On a miss it downloads
 * the image over HTTP, decodes it, stores it in the cache and returns it. The finally block closes
 * the stream and disconnects the connection.
 */
package com.ralbeno.mpc.hd.gui.audio;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralbeno.mpc.hd.helpers.ImageCache;
import com.ralbeno.mpc.hd.helpers.MediaUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapLoader {

    private static final ImageCache cache = ImageCache.getInstance();

    public static Bitmap loadBitmap(String urlpath) {
        // The URL string itself is the cache key, so a hit skips the network entirely.
        Bitmap bm = cache.get(urlpath);
        if (bm != null)
            return bm;
        BufferedInputStream in = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlpath);
            connection = (HttpURLConnection) url.openConnection();
            in = new BufferedInputStream(connection.getInputStream());
            bm = BitmapFactory.decodeStream(in);
            // Whatever decodeStream returned is cached under the URL, and that same value is
            // returned.
            cache.put(urlpath, bm);
        } catch (IOException e) {
            // failures are ignored; whatever was decoded (possibly null) is returned
        } catch (IllegalArgumentException e) {
            // failures are ignored; whatever was decoded (possibly null) is returned
        } finally {
            MediaUtils.closeStream(in);
            // The connection is still null if the URL constructor or openConnection threw, so it
            // is checked before disconnecting.
            if (connection != null)
                connection.disconnect();
        }

        return bm;
    }

}
