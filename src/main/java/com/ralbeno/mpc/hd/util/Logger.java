/*
 * Static wrappers over android.util.Log that pass the tag and message unchanged to Log.e and
 * Log.d.
 */
package com.ralbeno.mpc.hd.util;

import android.util.Log;

public class Logger {


    public static void logError(String tag, String msg){
        Log.e(tag, msg);
    }

    public static void logDebug(String tag, String msg){
        Log.d(tag, msg);
    }

}
