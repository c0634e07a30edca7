/*
 * Holds SKU details and purchases in two maps keyed by SKU, filled through package-private add
 * methods; adding a second entry for the same SKU replaces the first.
 */
package com.ralbeno.mpc.hd.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    Map<String, SkuDetails> skuDetails = new HashMap();
    Map<String, Purchase> purchases = new HashMap();

    Inventory() {
    }

    public SkuDetails getSkuDetails(String sku) {
        return this.skuDetails.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return this.purchases.get(sku);
    }

    /**
     * Collects the SKUs of purchases whose item type equals type; details are not consulted, and
     * the order follows the map's iteration.
     */
    List<String> getSkusByType(String type) {
        List<String> result = new ArrayList();
        for (Purchase p : this.purchases.values()) {
            if (p.getItemType().equals(type)) {
                result.add(p.getSku());
            }
        }
        return result;
    }

    void addSkuDetails(SkuDetails d) {
        this.skuDetails.put(d.getSku(), d);
    }

    void addPurchase(Purchase p) {
        this.purchases.put(p.getSku(), p);
    }
}
