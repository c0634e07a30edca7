// Stand-in for Google Play's in-app billing service (IInAppBillingService, billing API 3), which lives
// in the Play Store app and which no package registry serves. It answers "billing supported, nothing
// owned"; every purchase ends unpaid (user cancelled). Only a test's own call to Stub.own(sku) makes it
// own an item.
package com.android.vending.billing;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public interface IInAppBillingService {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    class Stub implements IInAppBillingService {
        private static final Set<String> owned = new HashSet<>();

        /** Stands in for binding to Play's billing service. */
        public static IInAppBillingService connect(Context context) {
            return new Stub();
        }

        /** For tests only: the service owns sku from now on. */
        public static void own(String sku) {
            owned.add(sku);
        }

        /** For tests only: the service owns nothing again. */
        public static void reset() {
            owned.clear();
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return 0;
        }

        /** No purchase screen here: the purchase ends at once, cancelled, or "already owned". */
        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", owned.contains(sku) ? 7 : 1);
            return bundle;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> items = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
            for (String sku : owned) {
                items.add(sku);
                data.add("{\"productId\":\"" + sku + "\",\"packageName\":\"" + packageName + "\",\"purchaseState\":0}");
                signatures.add("");
            }
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return bundle;
        }
    }
}
