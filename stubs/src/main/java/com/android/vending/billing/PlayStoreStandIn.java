/*
 * Stand-in for Google Play's in-app billing service (the Play Store app), which can't be had here.
 * A run lists its catalogue and completes purchases itself, as the buy screen would; nothing is
 * owned before that. Its signature is Base64 of the SHA-256 of the purchase json.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlayStoreStandIn extends IInAppBillingService.Stub {
    private final Context mContext;
    /** SKU details json by sku. */
    private final Map<String, String> mCatalogue = new LinkedHashMap<>();
    /** Purchase json by purchase token. */
    private final Map<String, String> mOwned = new LinkedHashMap<>();
    private int mOrders = 0;

    public PlayStoreStandIn(Context context) {
        mContext = context;
    }

    public PlayStoreStandIn list(String sku, String title, String price, String currency) throws JSONException {
        mCatalogue.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("title", title)
                .put("price", price).put("price_currency_code", currency).toString());
        return this;
    }

    /**
     * The user pays on the buy screen: the item is owned, and this is the result the screen gives.
     */
    public synchronized Intent completePurchase(String sku, String developerPayload) throws JSONException {
        String token = "token" + ++mOrders;
        String json = new JSONObject().put("orderId", "GPA." + mOrders).put("productId", sku)
                .put("purchaseToken", token).put("developerPayload", developerPayload).toString();
        mOwned.put(token, json);
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json)
                .putExtra("INAPP_DATA_SIGNATURE", sign(json));
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 ? 0 : 3;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (mCatalogue.containsKey(sku)) {
                details.add(mCatalogue.get(sku));
            }
        }
        Bundle answer = answer();
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    /**
     * The buy screen's intent carries the sku, type and payload as extras.
     */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent buyScreen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku)
                .putExtra("type", type).putExtra("developerPayload", developerPayload);
        Bundle answer = answer();
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, buyScreen,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> purchases = new ArrayList<>(mOwned.values());
        ArrayList<String> signatures = new ArrayList<>();
        for (String json : purchases) {
            signatures.add(sign(json));
        }
        Bundle answer = answer();
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchases);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return mOwned.remove(purchaseToken) != null ? 0 : 8;
    }

    private static Bundle answer() {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        return answer;
    }

    private static String sign(String json) {
        try {
            return Base64.getEncoder().encodeToString(
                    MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException exception) {
            throw new IllegalStateException(exception);
        }
    }
}
