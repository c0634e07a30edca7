/*
 * Static helpers for device, network, permission and premium checks. Display width in dp feeds the
 * tablet layout choice in DrawerController. Premium flags are read from AppConfig preferences once
 * per process and then served from static caches. Rewarded premium lapses seven days after the
 * time stored under SET_DATA_FOR_REWARDED; the check that clears it runs before that cached flag
 * is first loaded.
 */
package com.ralbeno.mpc.hd.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ralbeno.mpc.hd.AppConfig;

import java.util.Date;

import pub.devrel.easypermissions.EasyPermissions;

public class AppUtils {

    /**
     * Null means not yet loaded; after the first read each value stays fixed for the life of the
     * process.
     */
    public static Boolean premiumCache, rewardedPremiumCache;

    public static float getDisplayWidthDp(Activity context) {
        //get display width
        Display display = context.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        float density = context.getResources().getDisplayMetrics().density;
        // Converts physical pixels to dp, e.g. 1080 px at density 2.75 gives about 392.7 dp;
        // DrawerController treats anything over 750 as wide.
        float width = displayMetrics.widthPixels / density;
        return width;
    }

    public static String[] getRequiredPermissions() {
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    /*
    checks whether app has required permission or not. acts as a wrapper
     for EasyPermissions.hasPermissions().
     */
    public static boolean hasPermissions(Context context, String[] perms){

        return EasyPermissions.hasPermissions(context, perms);
    }

    /*
    Checks whether any network connectivity is currently active or not
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager con = (ConnectivityManager) AppConfig.getInstance().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = con.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }


    public static boolean isPremium() {
        if(premiumCache == null){
            // A missing key counts as not premium.
            premiumCache = AppConfig.getPreferences().getBoolean("IS_PREMIUM", false);
        }
        return premiumCache;
    }

    public static boolean isRewardedPremium() {
        if(rewardedPremiumCache == null) {
            // Called for its side effect: once seven or more days have passed, it writes false to
            // IS_REWARDED_PREMIUM before the flag is read, so either branch then loads the current
            // stored value.
            if (checkRewardedPremiumExpired()) {
                //check whether rewarded premium is expired or not
                rewardedPremiumCache = AppConfig.getPreferences().getBoolean("IS_REWARDED_PREMIUM", false);
            } else {
                rewardedPremiumCache = AppConfig.getPreferences().getBoolean("IS_REWARDED_PREMIUM", false);
            }
        }
        return rewardedPremiumCache;
    }

    /**
     * Checks whether app is launched from firebase test lab or not
     */
    public static boolean isFirebaseTestLab(){
        String testLabSetting = Settings.System.getString(AppConfig.getInstance().getContentResolver(), "firebase.test.lab");
        // Only the exact string "true" counts; a missing setting gives null and so false.
        if ("true".equals(testLabSetting)) {
            return true;
        } else return false;
    }

    /**
     * Checks whether google play services working or not
     * @param activity  Activity instance
     * @return  true if services are available, otherwise false.
     */
    public static boolean isPlayServicesAvailable(Activity activity){
        return GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(activity)  == ConnectionResult.SUCCESS;
    }

    /**
     * Checks whether rewarded premium is expired or not
     */
    public static boolean checkRewardedPremiumExpired() {

        // With no stored start time the default is now, so the gap is 0 days and nothing expires.
        long time = AppConfig.getPreferences().getLong(
                "SET_DATA_FOR_REWARDED", new Date().getTime());

        long days = daysBetween(time, new Date().getTime());
        // Whole days only; 6 days and 23 hours counts as 6, so expiry happens from the start of
        // the seventh full day.
        if (days >= 7) {
            setRewardedPremium(false);
            return true;
        }
        return false;
    }

    private static long daysBetween(long startDate, long endDate) {
        // Integer division by 86,400,000 ms truncates toward zero, and a start time in the future
        // gives a negative count.
        return (endDate - startDate) / (24 * 60 * 60 * 1000);
    }

    public static void setRewardedPremium(boolean rewarded) {
        AppConfig.getPreferences().putBoolean("IS_REWARDED_PREMIUM", rewarded);
    }

    public static void placeholder() {
    }
}
