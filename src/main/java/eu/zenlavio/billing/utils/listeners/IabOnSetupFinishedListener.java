/*
 * Hears whether billing setup succeeded; response 0 means success.
 */
package eu.zenlavio.billing.utils.listeners;

import eu.zenlavio.billing.utils.IabResult;

public interface IabOnSetupFinishedListener
{
	void onSetupFinished(IabResult result);
}
