package eu.zenlavio.billing.utils.listeners;

import eu.zenlavio.billing.utils.IabResult;
import eu.zenlavio.billing.utils.Inventory;
import eu.zenlavio.billing.utils.Purchase;

/**
 * Hears GooglePlayManager's results. A failed purchase may come without a Purchase, so its sku is
 * given apart.
 */
public interface IabInAppBillingListener
{
	void onSetupFinished(IabResult result);

	void onSkuDetailsFinished(IabResult result, Inventory inventory);

	void onPurchaseFinished(Purchase purchase, IabResult result, String sku, boolean verificationCalledByUserActivity);

	void onConsumeFinished(Purchase purchase, IabResult result);
}
