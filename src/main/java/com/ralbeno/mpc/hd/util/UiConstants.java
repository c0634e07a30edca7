/*
 * Colors resolved once when the class loads, through the AppConfig instance, which must exist
 * before this class is first used.
 */
package com.ralbeno.mpc.hd.util;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.ralbeno.mpc.hd.AppConfig;
import com.ralbeno.mpc.hd.R;

import java.util.concurrent.atomic.AtomicInteger;

public class UiConstants {

    public static final int transparentColor =  ContextCompat.getColor(AppConfig.getInstance(),
            R.color.transparent);

    public static final int lightBlueColor=  ContextCompat.getColor(AppConfig.getInstance(),
            R.color.light_blue_800);

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final AtomicInteger idCounter = new AtomicInteger(1);
}
