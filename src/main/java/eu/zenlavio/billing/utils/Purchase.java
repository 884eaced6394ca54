package eu.zenlavio.billing.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it: its JSON and the store's signature over that JSON.
 * Properties missing from the JSON read as "".
 */
public class Purchase
{
	private final String orderId;
	private final String sku;
	private final String token;
	private final String developerPayload;
	private final String originalJson;
	private final String signature;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException
	{
		JSONObject json = new JSONObject(jsonPurchaseInfo);
		orderId = json.optString("orderId");
		sku = json.optString("productId");
		token = json.optString("purchaseToken");
		developerPayload = json.optString("developerPayload");
		originalJson = jsonPurchaseInfo;
		this.signature = signature;
	}

	public String getOrderId()
	{
		return orderId;
	}

	public String getSku()
	{
		return sku;
	}

	public String getToken()
	{
		return token;
	}

	public String getDeveloperPayload()
	{
		return developerPayload;
	}

	public String getOriginalJson()
	{
		return originalJson;
	}

	public String getSignature()
	{
		return signature;
	}
}
