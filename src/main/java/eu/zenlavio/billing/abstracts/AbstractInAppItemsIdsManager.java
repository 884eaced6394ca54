/*
 * Holds the list of in-app items that a subclass loads in prepareItemsIds and stores with
 * setAvailableItemsIds; the list counts as ready only when it is non-null and non-empty.
 */
package eu.zenlavio.billing.abstracts;

import eu.zenlavio.billing.core.GooglePlayInAppItem;
import eu.zenlavio.billing.utils.listeners.IabOnInAppItemsDownloadedListener;

import java.util.List;

public abstract class AbstractInAppItemsIdsManager 
{
	private List<GooglePlayInAppItem> itemsIds = null;

	public abstract void prepareItemsIds(IabOnInAppItemsDownloadedListener listener);

	public List<GooglePlayInAppItem> getItemsIds()
	{
		return itemsIds;
	}

	public void setAvailableItemsIds(List<GooglePlayInAppItem> itemsIds)
	{
		this.itemsIds = itemsIds;
	}

	public boolean areItemsIdsReady()
	{
		return getItemsIds() != null && getItemsIds().size() > 0;
	}

	public boolean isItemAutoConsumable(String skuToCheck)
	{
		boolean isItemAutoConsumable = false;
		// The first item whose SKU equals the argument decides the result; an unknown SKU gives
		// false.
		for (GooglePlayInAppItem item : getItemsIds())
			if (item.getSku().equals(skuToCheck))
			{
				isItemAutoConsumable = item.isAutoConsumable();
				break;
			}

		return isItemAutoConsumable;
	}
}
