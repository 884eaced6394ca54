/*
 * Collects one store purchase into an object whose Gson JSON form is the string handed to the
 * native side. The constructor copies the order id, original JSON, signature and SKU from the
 * purchase. It then takes price, currency and player id from the developer payload JSON when that
 * JSON holds all three. Otherwise it looks up price and currency in the in-app items manager. A
 * missing order id is replaced by an MD5 hex digest of the original JSON, so the purchase still
 * has a key.
 */
package com.brivario.billing;

import android.text.TextUtils;

import com.google.gson.Gson;

import eu.zenlavio.billing.core.GooglePlayManager;
import eu.zenlavio.billing.utils.Purchase;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Logger;

/*
 * class to store info about product
 * - it is passed to c++ as single string with json
 *
 * note: make sure that 'name' of variable match 'name' of property in the json
 */
class AndroidProductInfo {

    /**
     * Static, so Gson's default exclusion of static fields keeps it out of the JSON.
     */
    private static final Logger sLogger = Logger.getLogger(AndroidProductInfo.class.getSimpleName());
    
    /**
     * Field names become JSON keys in toString; renaming one changes what the native side
     * receives.
     */
    private String transactionId = "";
    private String signedData = "";
    private String productId = "";
    private String signature = "";
    private String currency = "";
    private String price = "";
    private int playerId = 0;

    AndroidProductInfo(Purchase purchase) {
        signedData = purchase.getOriginalJson();
        transactionId = purchase.getOrderId();
        signature = purchase.getSignature();
        productId = purchase.getSku();

        boolean payloadHasProductInfo = false;
        String payload = purchase.getDeveloperPayload();
        if (payload != null) {
            try {
                Gson gson = new Gson();
                DeveloperPayloadWrapper payloadObject =  gson.fromJson(payload, DeveloperPayloadWrapper.class);
                // An empty payload makes fromJson return null, so this line throws and the outer
                // catch logs it, leaving payloadHasProductInfo false so the item lookup below
                // runs.
                boolean deserializedProperly = payloadObject.currency != null && payloadObject.price != null && payloadObject.uid != null;
                if (deserializedProperly) {
                    payloadHasProductInfo = true;
                    try {
                        // A non-numeric uid such as "abc" leaves playerId at 0, but price and
                        // currency are still taken and the fallback lookup is skipped.
                        playerId = Integer.parseInt(payloadObject.uid);
                    } catch (RuntimeException exception) {
                        sLogger.severe("AndroidProductInfo exception: " + exception.getMessage());
                    }
                    price = payloadObject.price;
                    currency = payloadObject.currency;
                }
            } catch (Exception e) {
                sLogger.severe("AndroidProductInfo exception" + e.getMessage());
                sLogger.severe("Unable to parse payload: " + payload);
            }
        }

        if (!payloadHasProductInfo) {
            try {
                // A manager of another type throws ClassCastException here, caught below; an
                // unknown SKU leaves price and currency empty.
                AndroidBasicInAppItemsIdsManager iapManager = (AndroidBasicInAppItemsIdsManager)
                        GooglePlayManager.INSTANCE.getInAppItemsIdsManager();
                AndroidInAppItem inAppItem = iapManager.getInApp(purchase.getSku());
                if (inAppItem != null) {
                    currency = inAppItem.getCurrency();
                    price = inAppItem.getPrice();
                }
            } catch (Exception exception) {
                sLogger.severe("AndroidProductInfo exception: " + exception.getMessage());
            }
        }
        // TextUtils.isEmpty treats null and "" alike, so either one gets the digest id.
        if (TextUtils.isEmpty(transactionId)) {
            transactionId = md5(purchase.getOriginalJson());
        }
    }

    @Override
    public String toString() {
        String result = new Gson().toJson(this);
        return result;
    }

    String getTransactionId() {
        return transactionId;
    }

    private String md5(String source) {
        String result;

        try {
            MessageDigest mdEnc = MessageDigest.getInstance("MD5");
            mdEnc.update(source.getBytes());
            byte[] md5 = mdEnc.digest();
            StringBuilder hexMd5 = new StringBuilder();
            // Masking with 0xFF turns each signed byte into 0..255, and padding keeps two digits,
            // so byte -1 gives "ff", byte 10 gives "0a", and the 16 digest bytes give 32
            // characters.
            for(byte itC : md5) {
                String c = Integer.toHexString(itC & 0xFF);
                while (c.length() < 2) {
                    c = "0" + c;
                }
                hexMd5.append(c);
            }
            result = hexMd5.toString();
        } catch (NoSuchAlgorithmException exception) {
            // Empty on failure, so a purchase without an order id then keeps an empty transaction
            // id.
            result = "";
            sLogger.severe("md5 exception: " + exception.getMessage());
        }

        return result;
    }
}
