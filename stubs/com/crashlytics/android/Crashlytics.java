// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics): logException only logs the exception.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logged exception", throwable);
    }
}
