package com.ralbeno.mpc.hd.proapp;

import android.app.Activity;
import android.content.Intent;

import com.ralbeno.mpc.hd.AppConfig;
import com.ralbeno.mpc.hd.billing.IabException;
import com.ralbeno.mpc.hd.billing.IabHelper;
import com.ralbeno.mpc.hd.proapp.listener.OnProPurchasedListener;
import com.ralbeno.mpc.hd.util.AppUtils;
import com.crashlytics.android.Crashlytics;

/**
 * The pro upgrade over Play billing. Setup checks billing and stores whether pro is owned
 * (IS_PREMIUM); requestPurchase lets the listener through only when pro is owned or was just bought.
 */
public class ProApp {
    public static final String SKU_PRO = "pro";
    public static final int PURCHASE_REQUEST = 10001;

    private final Activity activity;
    private final IabHelper helper;
    private boolean ready;

    public ProApp(Activity activity) {
        this.activity = activity;
        helper = new IabHelper(activity);
        helper.startSetup(result -> {
            if (result.isFailure()) return;
            ready = true;
            try {
                storePremium(helper.queryInventory().getPurchase(SKU_PRO) != null);
            } catch (IabException e) {
                Crashlytics.logException(e);
            }
        });
    }

    /** True once billing setup succeeded. */
    public boolean isReady() {
        return ready;
    }

    public void requestPurchase(OnProPurchasedListener listener) {
        if (AppUtils.isPremium()) {
            listener.onProPurchased();
            return;
        }
        helper.launchPurchaseFlow(activity, SKU_PRO, PURCHASE_REQUEST, (result, purchase) -> {
            if (result.isSuccess() && purchase != null && SKU_PRO.equals(purchase.getSku())) {
                storePremium(true);
                listener.onProPurchased();
            }
        });
    }

    /** The host activity's onActivityResult passes results here; true when it was the purchase's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return helper.handleActivityResult(requestCode, resultCode, data);
    }

    private static void storePremium(boolean premium) {
        AppConfig.getPreferences().putBoolean("IS_PREMIUM", premium);
        AppUtils.premiumCache = null;
    }
}
