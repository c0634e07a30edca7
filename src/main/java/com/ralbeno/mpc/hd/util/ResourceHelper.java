/*
 * Reads strings, colors, drawables and theme attributes. The int-only overloads resolve through
 * the AppConfig instance, so callers need no Context, but AppConfig must exist first.
 */
package com.ralbeno.mpc.hd.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

import com.ralbeno.mpc.hd.AppConfig;

public class ResourceHelper {

    /*
    to provide resources from 'Any' context.
     */

    public static String getString(int resId)
    {
        return AppConfig.getInstance().getString(resId);
    }

    public static int getColor(int resId)
    {
        return ContextCompat.getColor(AppConfig.getInstance().getBaseContext(), resId);
    }

    public static int getColor(Context context, int resId)
    {
        return ContextCompat.getColor(context, resId);
    }

    /** The theme's colorAccent. */
    public static int getAccentColor(Context context)
    {
        TypedValue value = new TypedValue();
        // With resolveRefs true, a color reference is followed, so value.data holds the final
        // color int.
        context.getTheme().resolveAttribute(com.ralbeno.mpc.hd.R.attr.colorAccent, value, true);
        return value.data;
    }

    /** The last segment of the path, or the app name for no path. */
    public String getFolderName(String path)
    {
        // Null or empty gives the app name. Otherwise the last path segment is returned, e.g.
        // "/storage/emulated/0/Movies" gives "Movies".
        if (path == null || path.isEmpty()) return getString(com.ralbeno.mpc.hd.R.string.app_name);
        return new java.io.File(path).getName();
    }

    public Drawable getDrawable(int resId, Context context)
    {
        return ContextCompat.getDrawable(context, resId);
    }
}
