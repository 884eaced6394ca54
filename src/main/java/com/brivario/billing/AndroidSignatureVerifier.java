/*
 * Checks incoming purchases and hands each valid one to the native side for verification,
 * reporting the outcome to the inherited completion listener. A purchase missing its original JSON
 * or signature is reported as failed at once. A valid one is stored by transaction id, and its
 * JSON is sent to native code once the C++ part is loaded. The native confirmation later arrives
 * through onVerified, which reports success and drops the entry. Ids confirmed before their
 * purchase is stored stay in a pending list that verifyPendingTransactions retries.
 */
package com.brivario.billing;

import android.text.TextUtils;

import com.brivario.utils.AndroidCppLoadedInfo;

import eu.zenlavio.billing.abstracts.AbstractSignatureVerifier;
import eu.zenlavio.billing.utils.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

class AndroidSignatureVerifier extends AbstractSignatureVerifier {
    
    private static final Logger sLogger = Logger.getLogger(AndroidSignatureVerifier.class.getSimpleName());
    /**
     * Keyed by AndroidProductInfo's transaction id; a second purchase with the same id replaces
     * the first.
     */
    private Map<String, AndroidPurchaseVerificationInfo> mPurchaseVerificationInfos = 
            new HashMap<String, AndroidPurchaseVerificationInfo>();
    /**
     * Ids confirmed by the native side but not yet reported as verified to the listener.
     */
    private List<String> mTransactionsPendingVerification = new ArrayList<String>();

    @Override
    public void verifyPurchase(Purchase purchase, boolean directCallFromGooglePlayActivity) {
        boolean isPurchaseValid = isPurchaseValid(purchase);

        // valid purchases are passed to qt; the positive response comes back through onVerified
        if (isPurchaseValid) {
            sendVerificationRequest(purchase, directCallFromGooglePlayActivity);
        } else {
            onVerificationResponse(purchase, false, directCallFromGooglePlayActivity);
        }
    }
    
    boolean hasAnyTransactionPendingVerification() {
        return mTransactionsPendingVerification.size() > 0;
    }
    
    /**
     * Retries every pending id on each call.
     */
    void verifyPendingTransactions() {
        if (hasAnyTransactionPendingVerification()) {
            // Iterates a copy because onVerified removes ids from the list, which would otherwise
            // throw ConcurrentModificationException.
            for (String transactionId : new ArrayList<String>(mTransactionsPendingVerification)) {
                onVerified(transactionId);
            }
        }
    }
    
    public void onVerified(String transactionId) {
        AndroidPurchaseVerificationInfo purchaseVerificationInfo = mPurchaseVerificationInfos.get(transactionId);

        // Recorded before the lookup, so an id with no stored purchase, or whose listener call
        // throws, stays pending for a later retry.
        if (!mTransactionsPendingVerification.contains(transactionId)) {
            mTransactionsPendingVerification.add(transactionId);
        }
        
        if (purchaseVerificationInfo != null) {
            try {
                onVerificationResponse(purchaseVerificationInfo.purchase,
                        true, purchaseVerificationInfo.directCallFromGooglePlayActivity);
                
                mPurchaseVerificationInfos.remove(transactionId);
                // Removal happens only after the listener returns without throwing.
                mTransactionsPendingVerification.remove(transactionId);
            } catch (Exception exception) {
                sLogger.severe("onVerified exception: " + exception.getMessage());
            }
        }
    }
    
    private void sendVerificationRequest(final Purchase purchase, boolean directCallFromGooglePlayActivity) {
        AndroidPurchaseVerificationInfo purchaseVerificationInfo = new AndroidPurchaseVerificationInfo();
        final AndroidProductInfo androidProductInfo = new AndroidProductInfo(purchase);
        
        purchaseVerificationInfo.directCallFromGooglePlayActivity = directCallFromGooglePlayActivity;
        purchaseVerificationInfo.transactionId = androidProductInfo.getTransactionId();
        purchaseVerificationInfo.purchase = purchase;
        
        // Stored before the deferred native call so that a confirmation coming back can find the
        // entry.
        mPurchaseVerificationInfos.put(androidProductInfo.getTransactionId(), purchaseVerificationInfo);
        
        // call qt function only once the cpp part is loaded
        AndroidCppLoadedInfo.runWhenCppIsLoaded(new Runnable() {
           public void run() {
               AndroidStoreAdapter.nativeTellQtInAppIsReadyForVerifying(androidProductInfo.toString());
           }
        });
    }

    private void onVerificationResponse(Purchase purchase, boolean wasVerified, boolean directCallFromGooglePlayActivity) {
        sLogger.info("onVerificationResponse() " + wasVerified);

        // With no listener set, the result is only logged.
        if (onVerificationCompleteListener != null) {
            onVerificationCompleteListener.onVerificationComplete(purchase, wasVerified, directCallFromGooglePlayActivity);
        }
    }

    private boolean isPurchaseValid(Purchase purchase) {
        // Checks presence only; null and empty both fail.
        return !TextUtils.isEmpty(purchase.getOriginalJson()) && !TextUtils.isEmpty(purchase.getSignature());
    }
}
