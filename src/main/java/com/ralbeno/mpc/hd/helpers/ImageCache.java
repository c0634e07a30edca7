/*
 * One shared LRU map from string keys to bitmaps. Other code keys it by media location. getBitmap
 * uses "res:"-prefixed keys for drawable resources, so the two kinds of entry never collide.
 */
package com.ralbeno.mpc.hd.helpers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.LruCache;
import android.view.View;

/**
 * A process-wide memory cache of bitmaps, an eighth of the heap at most.
 */
public class ImageCache {

    private static final ImageCache instance = new ImageCache();

    /**
     * sizeOf returns bytes, so the limit is in bytes. For example, a 256 MB heap allows 32 MB, and
     * the least recently used bitmaps are evicted beyond that.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static ImageCache getInstance() {
        return instance;
    }

    public Bitmap get(String key) {
        return cache.get(key);
    }

    /** A null bitmap is not stored. */
    public void put(String key, Bitmap bitmap) {
        if (bitmap != null)
            cache.put(key, bitmap);
    }

    /** The drawable resource as a bitmap, drawn once and cached. */
    public static Bitmap getBitmap(View view, int resId) {
        // The cache is checked first, so each resource is decoded or drawn only once until it is
        // evicted.
        String key = "res:" + resId;
        Bitmap bitmap = instance.get(key);
        if (bitmap != null)
            return bitmap;
        Drawable drawable = ContextCompat.getDrawable(view.getContext(), resId);
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Vector and shape drawables are drawn into a new ARGB_8888 bitmap. An intrinsic size
            // of -1, meaning none, is clamped to 1 pixel so createBitmap gets a valid size.
            bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()),
                    Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawable.draw(new Canvas(bitmap));
        }
        instance.put(key, bitmap);
        return bitmap;
    }
}
