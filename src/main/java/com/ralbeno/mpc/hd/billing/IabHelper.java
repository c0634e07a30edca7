/*
 * Wraps an IInAppBillingService connection for in-app items using billing API version 3.
 * startSetup has to succeed before queryInventory or launchPurchaseFlow, since both check that the
 * service is set, and a failed setup clears it. launchPurchaseFlow starts a purchase and stores
 * its request code and listener. handleActivityResult finishes it and consumes that listener, so
 * each launch reports at most once. Non-negative result codes come from the billing service, codes
 * of -1000 and below are this helper's own, and getResponseDesc turns either into text.
 */
package com.ralbeno.mpc.hd.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

/**
 * Talks to the Play billing service: response codes and their descriptions.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    /**
     * Helper codes count down from this base; getResponseDesc maps code c to
     * HELPER_DESCRIPTIONS[-1000 - c].
     */
    public static final int IABHELPER_ERROR_BASE = -1000;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;

    public static final String ITEM_TYPE_INAPP = "inapp";

    private static final String[] BILLING_DESCRIPTIONS = {
            "OK", "User Canceled", "Service Unavailable", "Billing Unavailable", "Item unavailable",
            "Developer Error", "Error", "Item Already Owned", "Item not owned"};
    /**
     * Indexed by -1000 minus the code, so entry 0 is the base itself and entry 8 is -1008.
     */
    private static final String[] HELPER_DESCRIPTIONS = {
            "0:OK", "Remote exception during initialization", "Bad response received",
            "Purchase signature verification failed", "Send intent failed", "User cancelled",
            "Unknown purchase response", "Missing token", "Unknown error"};

    /**
     * Describes a billing response code (0 to 8) or one of this helper's own codes (-1000 and below).
     */
    public static String getResponseDesc(int code) {
        if (code <= IABHELPER_ERROR_BASE) {
            // Example: -1002 gives index 2, "Bad response received"; -1009 gives 9, past the
            // table, so the generic text is returned.
            int index = IABHELPER_ERROR_BASE - code;
            if (index < HELPER_DESCRIPTIONS.length) {
                return HELPER_DESCRIPTIONS[index];
            }
            return code + ":Unknown IAB Helper Error";
        }
        // Negative codes above -1000, such as -1, and codes past 8 have no table entry.
        if (code < 0 || code >= BILLING_DESCRIPTIONS.length) {
            return code + ":Unknown";
        }
        return BILLING_DESCRIPTIONS[code];
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    private final Context context;
    /**
     * Null until startSetup succeeds, and again after it fails.
     */
    private IInAppBillingService service;
    /**
     * Kept by launchPurchaseFlow so handleActivityResult can recognize its own result;
     * purchaseListener is non-null only while a purchase is pending.
     */
    private int requestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context) {
        // Keeps the application context rather than the given one, so an activity is not held.
        this.context = context.getApplicationContext();
    }

    /** Connects to the billing service and checks that it supports in-app items (API 3). */
    public void startSetup(OnIabSetupFinishedListener listener) {
        try {
            service = IInAppBillingService.Stub.connect(context);
            // Any answer other than OK counts as no support and leaves the helper unusable.
            int response = service.isBillingSupported(3, context.getPackageName(), ITEM_TYPE_INAPP);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                service = null;
                listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                return;
            }
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
        } catch (Exception e) {
            service = null;
            listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "RemoteException while setting up in-app billing."));
        }
    }

    /** The items the user owns, as the billing service lists them. */
    public Inventory queryInventory() throws IabException {
        if (service == null) throw new IabException(IABHELPER_UNKNOWN_ERROR, "IAB helper is not set up.");
        Inventory inventory = new Inventory();
        try {
            Bundle owned = service.getPurchases(3, context.getPackageName(), ITEM_TYPE_INAPP, null);
            // A bundle without RESPONSE_CODE is treated as OK.
            int response = owned.getInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            if (response != BILLING_RESPONSE_RESULT_OK)
                throw new IabException(response, "Error refreshing inventory (querying owned items).");
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The data and signature lists are read in step by index. A missing list, a shorter
            // signature list or unparsable JSON ends in the catch below as IABHELPER_BAD_RESPONSE.
            for (int i = 0; i < data.size(); i++) {
                inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i)));
            }
        } catch (IabException e) {
            throw e;
        } catch (Exception e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error refreshing inventory.", e);
        }
        return inventory;
    }

    /**
     * Starts buying sku: the billing service's purchase screen answers through the activity's
     * onActivityResult, which must pass it to handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        if (service == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB helper is not set up."), null);
            return;
        }
        try {
            // The last argument is the developer payload, left empty.
            Bundle buyIntentBundle = service.getBuyIntent(3, context.getPackageName(), sku, ITEM_TYPE_INAPP, "");
            int response = buyIntentBundle.getInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored before the purchase screen starts, so handleActivityResult can match its
            // answer.
            this.requestCode = requestCode;
            this.purchaseListener = listener;
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            // The listener has already been told of the failure, so clearing it keeps a later
            // activity result from reaching it.
            purchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        }
    }

    /** Ends a purchase started by launchPurchaseFlow; false when the result is not for it. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A different request code, or no pending purchase, leaves the result to the caller.
        if (requestCode != this.requestCode || purchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Cleared before any callback, so a listener that starts another purchase is not
        // overwritten afterwards.
        purchaseListener = null;
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // A missing RESPONSE_CODE extra counts as OK.
        int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK && purchaseData != null) {
            try {
                Purchase purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"));
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            } catch (Exception e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            // RESULT_OK with an OK code but no purchase data carries no error code, so
            // IABHELPER_UNKNOWN_ERROR is reported instead.
            listener.onIabPurchaseFinished(new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_UNKNOWN_ERROR : response,
                    "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            // Any other result code, neither OK nor canceled, ends here.
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }
}
