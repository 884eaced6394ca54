/*
 * Builds and checks the developer payload as Gson JSON of DeveloperPayloadWrapper. A payload holds
 * the player id and the registered item's price and currency. A purchase is accepted only if its
 * uid equals the current player id, so setPlayerId must run before purchases are made or checked.
 */
package com.brivario.billing;

import com.google.gson.Gson;

import eu.zenlavio.billing.abstracts.AbstractPayloadManager;
import eu.zenlavio.billing.core.GooglePlayManager;
import eu.zenlavio.billing.utils.Purchase;

/**
 * The payload is DeveloperPayloadWrapper's json: the player id, and the registered item's price
 * and currency.
 */
class AndroidPayloadManager extends AbstractPayloadManager {
    private int mPlayerId = 0;

    void setPlayerId(int playerId) {
        mPlayerId = playerId;
    }

    @Override
    public String createPayloadForSku(String sku) {
        DeveloperPayloadWrapper payload = new DeveloperPayloadWrapper();
        payload.uid = String.valueOf(mPlayerId);
        AndroidInAppItem item = ((AndroidBasicInAppItemsIdsManager)
                GooglePlayManager.INSTANCE.getInAppItemsIdsManager()).getInApp(sku);
        // An unknown sku leaves price and currency unset. A known item whose details have not
        // arrived yet gives empty strings.
        if (item != null) {
            payload.price = item.getPrice();
            payload.currency = item.getCurrency();
        }
        return new Gson().toJson(payload);
    }

    /**
     * Accepts a payload that names the current player.
     */
    @Override
    public boolean verifyDeveloperPayload(Purchase purchase) {
        // Malformed JSON makes Gson throw, and an empty payload parses to null, so reading uid
        // throws. Both cases fall to the catch and return false.
        try {
            DeveloperPayloadWrapper payload = new Gson().fromJson(purchase.getDeveloperPayload(), DeveloperPayloadWrapper.class);
            return String.valueOf(mPlayerId).equals(payload.uid);
        } catch (RuntimeException exception) {
            return false;
        }
    }
}
