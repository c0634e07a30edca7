/*
 * Makes a cheap blurred drawable from a bitmap. It scales the image down by the given factor, runs
 * one 3x3 box-blur pass over the small copy and wraps the result in a BitmapDrawable, so
 * stretching it back up softens it further. The drawable uses the context's resources when given,
 * otherwise the system's.
 */
package com.ralbeno.mpc.hd.audio;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class BlurImage {

    /**
     * The bitmap shrunk by the given factor and box-blurred; drawn at full size it looks blurred.
     * context may be null.
     */
    public static Drawable createBlurredImageFromBitmap(Bitmap bitmap, Context context, int scale) {
        // Each side is at least one pixel: a 100x40 bitmap at scale 64 becomes 1x1. A scale of 0
        // throws ArithmeticException.
        int w = Math.max(1, bitmap.getWidth() / scale), h = Math.max(1, bitmap.getHeight() / scale);
        // copy yields a mutable ARGB_8888 bitmap, so setPixels can write the result back.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] in = new int[w * h], out = new int[w * h];
        small.getPixels(in, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        int xx = x + dx, yy = y + dy;
                        // Outside neighbours are skipped and n counts only the pixels used, so a
                        // corner averages 4, an edge 6 and the interior 9.
                        if (xx < 0 || yy < 0 || xx >= w || yy >= h)
                            continue;
                        int p = in[yy * w + xx];
                        // The unsigned shift keeps alpha in 0..255 even when the top bit is set.
                        a += p >>> 24;
                        r += (p >> 16) & 0xff;
                        g += (p >> 8) & 0xff;
                        b += p & 0xff;
                        n++;
                    }
                }
                out[y * w + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        small.setPixels(out, 0, w, 0, 0, w, h);
        return new BitmapDrawable(context != null ? context.getResources() : Resources.getSystem(), small);
    }
}
