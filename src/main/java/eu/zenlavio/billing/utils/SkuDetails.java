package eu.zenlavio.billing.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One item of the store's SKU details; price is the store's formatted price.
 */
public class SkuDetails
{
	private final String sku;
	private final String price;
	private final String currency;

	SkuDetails(String json) throws JSONException
	{
		JSONObject details = new JSONObject(json);
		sku = details.optString("productId");
		price = details.optString("price");
		currency = details.optString("price_currency_code");
	}

	public String getSku()
	{
		return sku;
	}

	public String getPrice()
	{
		return price;
	}

	public String getCurrency()
	{
		return currency;
	}
}
