package com.brivario.billing;

import eu.zenlavio.billing.core.GooglePlayInAppItem;
import eu.zenlavio.billing.utils.SkuDetails;

/**
 * An item whose price and currency come from the store's SKU details; empty until they arrive.
 * Passed to c++ as json, so field names are property names.
 */
class AndroidInAppItem extends GooglePlayInAppItem {
    private String price = "";
    private String currency = "";

    AndroidInAppItem(String sku, boolean isConsumable, boolean isAutoConsumable) {
        super(sku, isConsumable, isAutoConsumable);
    }

    void setSkuDetails(SkuDetails details) {
        price = details.getPrice();
        currency = details.getCurrency();
    }

    String getPrice() {
        return price;
    }

    String getCurrency() {
        return currency;
    }
}
