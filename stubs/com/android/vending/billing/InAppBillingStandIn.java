// Stand-in for the store's in-app billing service (Play Store, com.android.vending): answers unpaid, sells nothing; a test registers it and may give it owned items.
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppBillingStandIn extends Service {
    public static final int RESULT_OK = 0, RESULT_ITEM_UNAVAILABLE = 4, RESULT_ITEM_NOT_OWNED = 8;

    /** Developer payload of the owned items, by sku (which is also their purchase token here). */
    public final Map<String, String> owned = new LinkedHashMap<>();

    public final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override public int isBillingSupported(int apiVersion, String packageName, String type) { return RESULT_OK; }

        // Always answers item unavailable and gives no BUY_INTENT, unlike the store, which returns
        // a purchase intent.
        @Override public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
            return answer;
        }

        @Override public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> data = new ArrayList<>();
            for (Map.Entry<String, String> item : owned.entrySet()) {
                data.add("{\"productId\":" + JSONObject.quote(item.getKey()) + ",\"developerPayload\":" + JSONObject.quote(item.getValue())
                        + ",\"purchaseToken\":" + JSONObject.quote(item.getKey()) + "}");
            }
            // Gives no INAPP_PURCHASE_ITEM_LIST or INAPP_DATA_SIGNATURE_LIST, unlike the store,
            // and ignores type and continuation token.
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            return answer;
        }

        @Override public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return owned.keySet().remove(purchaseToken) ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
        }
    };

    /** Called by a test only: the store then reports the item as owned (unsigned). */
    public void addOwnedItem(String sku, String developerPayload) { owned.put(sku, developerPayload); }

    @Override public IBinder onBind(Intent intent) { return binder; }
}
