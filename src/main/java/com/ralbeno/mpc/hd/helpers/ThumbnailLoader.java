package com.ralbeno.mpc.hd.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralbeno.mpc.hd.media.MediaItem;

import java.io.File;

public class ThumbnailLoader {

    /**
     * The video's thumbnail from the image loader's disk cache (where the Thumbnailer stores it by
     * uri), or null when there is none yet.
     */
    public static Bitmap getThumbnail(MediaItem item) {
        String key = item.getLocation();
        Bitmap bitmap = ImageCache.getInstance().get(key);
        if (bitmap != null || !ImageLoader.getInstance().isInited())
            return bitmap;
        File file = ImageLoader.getInstance().getDiskCache().get(key);
        if (file == null || !file.exists())
            return null;
        bitmap = BitmapFactory.decodeFile(file.getPath());
        ImageCache.getInstance().put(key, bitmap);
        return bitmap;
    }
}
