/*
 * Base for purchase signature checks: subclasses implement verifyPurchase and can report through
 * the protected listener, which GooglePlayManager.init sets before passing the verifier to
 * IabHelper.
 */
package eu.zenlavio.billing.abstracts;

import eu.zenlavio.billing.utils.Purchase;
import eu.zenlavio.billing.utils.listeners.IabOnVerificationCompleteListener;

public abstract class AbstractSignatureVerifier
{
	protected IabOnVerificationCompleteListener onVerificationCompleteListener = null;
	
	public AbstractSignatureVerifier() 
	{
		
	}
	
	public abstract void verifyPurchase(Purchase purchase, boolean verificationMotivatedByUserCall);
	
	public void setOnVerificationCompleteListener(IabOnVerificationCompleteListener onVerificationCompleteListener)
	{
		this.onVerificationCompleteListener = onVerificationCompleteListener;
	}
}
