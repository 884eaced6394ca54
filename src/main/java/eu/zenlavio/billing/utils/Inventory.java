package eu.zenlavio.billing.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * SKU details by sku. IabHelper fills it on its background threads.
 */
public class Inventory
{
	private final Map<String, SkuDetails> skuDetails = new ConcurrentHashMap<>();

	void addSkuDetails(SkuDetails details)
	{
		skuDetails.put(details.getSku(), details);
	}

	public SkuDetails getSkuDetails(String sku)
	{
		return skuDetails.get(sku);
	}
}
