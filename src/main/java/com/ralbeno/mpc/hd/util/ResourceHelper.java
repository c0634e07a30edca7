package com.ralbeno.mpc.hd.util;

import android.support.v4.content.ContextCompat;

import com.ralbeno.mpc.hd.AppConfig;

/**
 * Reads resources through the application object, so callers need no Activity or Context of their
 * own.
 */
public class ResourceHelper {

    /*
    to provide resources from 'Any' context.
     */

    public static String getString2(int resId)
    {
        return AppConfig.getInstance().getString(resId);
    }

    public static int getColor(int resId)
    {
        return ContextCompat.getColor(AppConfig.getInstance().getBaseContext(), resId);
    }


}
