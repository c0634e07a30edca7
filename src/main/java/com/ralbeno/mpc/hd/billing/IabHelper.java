package com.ralbeno.mpc.hd.billing;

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
    private static final String[] HELPER_DESCRIPTIONS = {
            "0:OK", "Remote exception during initialization", "Bad response received",
            "Purchase signature verification failed", "Send intent failed", "User cancelled",
            "Unknown purchase response", "Missing token", "Unknown error"};

    /**
     * Describes a billing response code (0 to 8) or one of this helper's own codes (-1000 and below).
     */
    public static String getResponseDesc(int code) {
        if (code <= IABHELPER_ERROR_BASE) {
            int index = IABHELPER_ERROR_BASE - code;
            if (index < HELPER_DESCRIPTIONS.length) {
                return HELPER_DESCRIPTIONS[index];
            }
            return code + ":Unknown IAB Helper Error";
        }
        if (code < 0 || code >= BILLING_DESCRIPTIONS.length) {
            return code + ":Unknown";
        }
        return BILLING_DESCRIPTIONS[code];
    }
}
