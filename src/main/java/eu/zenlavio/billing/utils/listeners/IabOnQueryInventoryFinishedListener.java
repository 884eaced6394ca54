/*
 * Hears an owned-items query's result, its inventory, the user-action flag and which product ids
 * were queried.
 */
package eu.zenlavio.billing.utils.listeners;

import eu.zenlavio.billing.utils.IabResult;
import eu.zenlavio.billing.utils.Inventory;

import java.util.List;

public interface IabOnQueryInventoryFinishedListener
{
	void onQueryInventoryFinished(IabResult result, Inventory inv, boolean verificationCalledByUserAction, List<String> queriedProductIDs);
}
