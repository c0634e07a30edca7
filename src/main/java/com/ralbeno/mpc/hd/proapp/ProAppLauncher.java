package com.ralbeno.mpc.hd.proapp;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the pro screen, where the purchase starts.
 */
public class ProAppLauncher {
    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, InAppActivity.class));
    }
}
