package com.ralbeno.mpc.hd.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it (its JSON and signature).
 */
public class Purchase {
    private final String itemType;
    private final String sku;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.sku = new JSONObject(jsonPurchaseInfo).optString("productId");
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }
}
