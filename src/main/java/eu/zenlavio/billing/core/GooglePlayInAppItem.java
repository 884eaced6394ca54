package eu.zenlavio.billing.core;

public class GooglePlayInAppItem 
{
	private final boolean isConsumable;
	private final boolean isAutoConsumable;
	private final String sku;

	/**
	 * 
	 * @param sku product id
	 * @param isConsumable means that item can be purchased more than 1 time, so requires to be actively consumed
	 * @param isAutoConsumable will be consumed automatically, except of error and canceled purchase
	 */
	public GooglePlayInAppItem(String sku, boolean isConsumable, boolean isAutoConsumable)
	{
		this.sku = sku;
		this.isConsumable = isConsumable;
		this.isAutoConsumable = isAutoConsumable;
		
		// Auto-consumable requires consumable. The call (sku, false, true) throws, and the other
		// three combinations are accepted.
		if (isAutoConsumable && !isConsumable)
			throw new RuntimeException("GooglePlayInAppItem cannot be autoconsumable and not consumable at the same time!");	
	}
	
	public boolean isConsumable()
	{
		return isConsumable;
	}
	
	public boolean isAutoConsumable()
	{
		// Checking isConsumable here keeps this false for every non-consumable item.
		return isConsumable && isAutoConsumable;
	}
	
	public String getSku()
	{
		return sku;
	}
}
