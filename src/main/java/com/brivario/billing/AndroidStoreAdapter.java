/*
 * Connects the native Qt side to the GooglePlayManager singleton. The constructor builds the item
 * ids manager, the signature verifier, the payload manager and a listener that shares the
 * verifier. initGooglePlayManagerForPlayer then registers the listener and hands these components
 * to the manager, so it must run before purchases or queries rely on them. Product ids, purchases
 * and native verification confirmations enter through the public methods. Results go back through
 * the static native methods, which are called only once the C++ part is loaded.
 */
package com.brivario.billing;

import android.app.Activity;
import android.content.Intent;

import com.brivario.utils.AndroidCppLoadedInfo;

import eu.zenlavio.billing.core.GooglePlayInAppItem;
import eu.zenlavio.billing.core.GooglePlayManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

public class AndroidStoreAdapter {

    private static final Logger sLogger = Logger.getLogger(AndroidStoreAdapter.class.getSimpleName());
    private AndroidBasicInAppItemsIdsManager mInAppIdsManager = null;
    private AndroidBingoQtIabListener mBingoQtIabListener = null;
    private AndroidSignatureVerifier mSignatureVerifier = null;
    private AndroidPayloadManager mPayloadManager = null;

    private final Activity mActivity;

    public AndroidStoreAdapter(Activity activity) {
        mActivity = activity;
        mInAppIdsManager = new AndroidBasicInAppItemsIdsManager();
        mSignatureVerifier = new AndroidSignatureVerifier();
        mBingoQtIabListener = new AndroidBingoQtIabListener(mSignatureVerifier);
        mPayloadManager = new AndroidPayloadManager();
    }

    /**
     * Returns true only when the manager handled the result; any exception is logged and false is
     * returned.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean processed = false;

        try {
            processed = GooglePlayManager.INSTANCE.onGooglePlayActivityResult(requestCode, resultCode, data);
        } catch (Exception exception) {
            sLogger.severe("onActivityResult exception: " + exception.getMessage());
        }

        return processed;
    }

    public void fetchIapInfoForProducts(String[] inAppProductIds) {
        ArrayList<GooglePlayInAppItem> inAppItems = new ArrayList<GooglePlayInAppItem>();

        for (String inAppProductId : inAppProductIds) {
            AndroidInAppItem inAppItem = new AndroidInAppItem(inAppProductId, true, true);
            inAppItems.add(inAppItem);
        }

        // Ids are registered before the query, so they are known even if the query below throws.
        mInAppIdsManager.setAvailableItemsIds(inAppItems);

        try {
            List<String> inAppProductStringIds = Arrays.asList(inAppProductIds);
            // Details are queried now only when isBillingSupported returns 1; otherwise the ids
            // are kept on the listener as pending.
            if (GooglePlayManager.INSTANCE.isBillingSupported() == 1) {
                GooglePlayManager.INSTANCE.querySkuDetails("inapp", inAppProductStringIds);
            } else {
                mBingoQtIabListener.setPendingDetailsInAppsIds(inAppProductStringIds);
            }
        } catch (Exception exception) {
            sLogger.severe("fetchIapInfoForProducts exception: " + exception.getMessage());
        }
    }

    public void initGooglePlayManagerForPlayer(int playerId) {
        try {
            // Set before init, so the payload manager already holds the player id when it is
            // passed to the manager.
            mPayloadManager.setPlayerId(playerId);
            GooglePlayManager.INSTANCE.registerInAppBillingListener(mBingoQtIabListener);
            GooglePlayManager.INSTANCE.init(mActivity.getApplicationContext(),
                    mSignatureVerifier, mPayloadManager, mInAppIdsManager);    
            
            sLogger.info("initGooglePlayManagerForPlayer OK");
        } catch (Exception exception) {
            sLogger.severe("initGooglePlayManagerForPlayer exception: " + exception.getMessage());
        }
    }

    public void buyProduct(final String productId, int playerId) {
        try {
            GooglePlayManager.INSTANCE.purchaseInAppItem(mActivity, productId);

            // call qt function only once the cpp part is loaded
            AndroidCppLoadedInfo.runWhenCppIsLoaded(new Runnable() {
                public void run() {
                    nativeTellQtInAppPurchasingStarted(productId);
                }
            });
        } catch (final Exception exception) {
            sLogger.severe("fetchIapInfoForProducts exception: " + exception.getMessage());
            AndroidCppLoadedInfo.runWhenCppIsLoaded(new Runnable() {
                public void run() {
                    nativeTellQtInAppPurchaseFailed(productId, exception.getLocalizedMessage());
                }
            });
        }
    }

    public void inAppVerified(String transactionId) {
        // Called when the native side confirms a transaction; AndroidSignatureVerifier.onVerified
        // keeps ids that arrive before their purchase as pending.
        mSignatureVerifier.onVerified(transactionId);
    }

    public void clearGooglePlayManager() {
        // Resets the player id to 0, the same value AndroidProductInfo keeps when no player id is
        // known.
        mPayloadManager.setPlayerId(0);
        GooglePlayManager.INSTANCE.clear(true);
    
        sLogger.info("clearGooglePlayManager OK");
    }

    // qt functions that appstoreadapter (java) calls
    static native void nativePassInAppItemsToQt(String inAppsJson);
    /**
     * Receives AndroidProductInfo.toString(), the purchase's JSON, for native verification.
     */
    static native void nativeTellQtInAppIsReadyForVerifying(String androidProductInfoJson);
    static native void nativeTellQtInAppPurchasingStarted(String productId);
    static native void nativeTellQtInAppPurchaseFailed(String productId, String errorMessage);
    static native void nativeTellQtInAppWasConsumed(String transactionId);
}
