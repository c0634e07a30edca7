package com.ralbeno.mpc.hd.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Details of one item on sale, from the billing service's JSON.
 */
public class SkuDetails {
    private final String itemType;
    private final String sku;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        this.itemType = itemType;
        this.sku = new JSONObject(jsonSkuDetails).optString("productId");
    }

    public String getSku() {
        return sku;
    }
}
