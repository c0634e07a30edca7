/*
 * Device queries: the primary external storage path, read once when the class loads, and a phone
 * test based on the smallest screen width.
 */
package com.ralbeno.mpc.hd.helpers;

import android.os.Environment;

import com.ralbeno.mpc.hd.AppConfig;

public class DeviceUtils {

    public static final String EXTERNAL_STORAGE_PATH = Environment.getExternalStorageDirectory().getPath();

    /** A screen narrower than 600dp. */
    public static boolean isPhone() {
        return AppConfig.getAppContext().getResources().getConfiguration().smallestScreenWidthDp < 600;
    }
}
