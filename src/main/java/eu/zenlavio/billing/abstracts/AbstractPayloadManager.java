package eu.zenlavio.billing.abstracts;

import eu.zenlavio.billing.utils.Purchase;

/**
 * Makes the developer payload a purchase carries, and checks it when the purchase comes back.
 */
public abstract class AbstractPayloadManager
{
	public abstract String createPayloadForSku(String sku);

	public abstract boolean verifyDeveloperPayload(Purchase purchase);
}
