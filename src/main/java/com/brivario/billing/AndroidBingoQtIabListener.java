/*
 * Forwards GooglePlayManager's billing results to the C++ game. SKU details become a JSON list of
 * the registered items, and failed purchases and successful consumes become native calls. Every
 * native call waits in AndroidCppLoadedInfo.runWhenCppIsLoaded until the C++ part has loaded. A
 * successful setup first sends a details request that setPendingDetailsInAppsIds stored earlier.
 * It then asks the verifier to check pending transactions and queries the inventory.
 */
package com.brivario.billing;

import com.brivario.utils.AndroidCppLoadedInfo;
import com.google.gson.Gson;

import eu.zenlavio.billing.core.GooglePlayInAppItem;
import eu.zenlavio.billing.core.GooglePlayManager;
import eu.zenlavio.billing.utils.IabResult;
import eu.zenlavio.billing.utils.Inventory;
import eu.zenlavio.billing.utils.Purchase;
import eu.zenlavio.billing.utils.SkuDetails;
import eu.zenlavio.billing.utils.listeners.IabInAppBillingListener;

import java.util.List;

/**
 * Hands GooglePlayManager's results to qt.
 */
class AndroidBingoQtIabListener implements IabInAppBillingListener {
    private final AndroidSignatureVerifier mSignatureVerifier;
    /**
     * Ids whose details were asked before billing was known to be supported.
     */
    private List<String> mPendingDetailsInAppsIds = null;

    AndroidBingoQtIabListener(AndroidSignatureVerifier signatureVerifier) {
        mSignatureVerifier = signatureVerifier;
    }

    void setPendingDetailsInAppsIds(List<String> inAppsIds) {
        mPendingDetailsInAppsIds = inAppsIds;
    }

    @Override
    public void onSetupFinished(IabResult result) {
        if (result.isFailure()) {
            return;
        }
        // The stored ids are sent at most once, because the list is cleared after the query. A
        // failed setup returns above and keeps them for a later successful setup.
        if (mPendingDetailsInAppsIds != null) {
            GooglePlayManager.INSTANCE.querySkuDetails("inapp", mPendingDetailsInAppsIds);
            mPendingDetailsInAppsIds = null;
        }
        mSignatureVerifier.verifyPendingTransactions();
        // The inventory query runs last, after the pending ids were queried and the pending
        // transactions were handed to the verifier.
        GooglePlayManager.INSTANCE.queryInventory(false);
    }

    @Override
    public void onSkuDetailsFinished(IabResult result, Inventory inventory) {
        if (result.isFailure()) {
            return;
        }
        // Items that have no details in this inventory keep their earlier price and currency,
        // which start as empty strings.
        List<GooglePlayInAppItem> items = GooglePlayManager.INSTANCE.getInAppItemsIdsManager().getItemsIds();
        for (GooglePlayInAppItem item : items) {
            SkuDetails details = inventory.getSkuDetails(item.getSku());
            if (details != null) {
                ((AndroidInAppItem) item).setSkuDetails(details);
            }
        }
        // Gson writes each item's fields by name, so price and currency appear in the JSON. The
        // string is built now, not when the deferred call runs.
        final String inAppsJson = new Gson().toJson(items);
        AndroidCppLoadedInfo.runWhenCppIsLoaded(() -> AndroidStoreAdapter.nativePassInAppItemsToQt(inAppsJson));
    }

    @Override
    public void onPurchaseFinished(Purchase purchase, IabResult result, final String sku, boolean verificationCalledByUserActivity) {
        // Only failures reach the game here. IabHelper.handleActivityResult sends a successfully
        // parsed purchase to the signature verifier instead of this method.
        if (result.isFailure()) {
            final String message = result.getMessage();
            AndroidCppLoadedInfo.runWhenCppIsLoaded(() -> AndroidStoreAdapter.nativeTellQtInAppPurchaseFailed(sku, message));
        }
    }

    @Override
    public void onConsumeFinished(Purchase purchase, IabResult result) {
        // Only a successful consume is reported, using the transaction id that AndroidProductInfo
        // gives for the purchase.
        if (result.isSuccess()) {
            final String transactionId = new AndroidProductInfo(purchase).getTransactionId();
            AndroidCppLoadedInfo.runWhenCppIsLoaded(() -> AndroidStoreAdapter.nativeTellQtInAppWasConsumed(transactionId));
        }
    }
}
