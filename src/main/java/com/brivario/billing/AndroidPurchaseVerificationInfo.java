/*
 * Bundles a purchase with its transaction id and origin flag while it awaits verification.
 */
package com.brivario.billing;

import eu.zenlavio.billing.utils.Purchase;

class AndroidPurchaseVerificationInfo {
    boolean directCallFromGooglePlayActivity = false;
    String transactionId = "";
    Purchase purchase = null;    
}
