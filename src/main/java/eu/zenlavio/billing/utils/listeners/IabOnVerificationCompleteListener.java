/*
 * Hears a purchase's signature check result and whether a user action started it.
 */
package eu.zenlavio.billing.utils.listeners;

import eu.zenlavio.billing.utils.Purchase;

public interface IabOnVerificationCompleteListener
{
	void onVerificationComplete(Purchase purchase, boolean isSignatureCorrect, boolean verificationCalledByUserActivity);
}
