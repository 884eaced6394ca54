package com.brivario.billing;

import eu.zenlavio.billing.abstracts.AbstractInAppItemsIdsManager;
import eu.zenlavio.billing.core.GooglePlayInAppItem;
import eu.zenlavio.billing.utils.listeners.IabOnInAppItemsDownloadedListener;

/**
 * Holds the AndroidInAppItems that AndroidStoreAdapter.fetchIapInfoForProducts registers.
 */
class AndroidBasicInAppItemsIdsManager extends AbstractInAppItemsIdsManager {

    @Override
    public void prepareItemsIds(IabOnInAppItemsDownloadedListener listener) {
        // The ids come from the game through fetchIapInfoForProducts.
    }

    /**
     * Null for an unknown sku; the items must be registered.
     */
    AndroidInAppItem getInApp(String sku) {
        for (GooglePlayInAppItem item : getItemsIds()) {
            if (item.getSku().equals(sku)) {
                return (AndroidInAppItem) item;
            }
        }
        return null;
    }
}
