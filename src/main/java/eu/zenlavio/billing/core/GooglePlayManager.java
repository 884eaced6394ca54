/*
 * Single shared entry point for Google Play in-app billing, built on IabHelper. init must run
 * first. It stores the payload and item managers, hooks a verification callback into the signature
 * verifier, creates the helper and starts setup, and the instance counts as initialized only once
 * setup reports back. Purchases, consumption and queries then go to the helper with the registered
 * IabInAppBillingListener, and inventory results replace the cached Inventory. clear disposes the
 * helper and resets the state so init can run again.
 */
package eu.zenlavio.billing.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import eu.zenlavio.billing.abstracts.AbstractInAppItemsIdsManager;
import eu.zenlavio.billing.abstracts.AbstractPayloadManager;
import eu.zenlavio.billing.abstracts.AbstractSignatureVerifier;
import eu.zenlavio.billing.utils.IabHelper;
import eu.zenlavio.billing.utils.IabResult;
import eu.zenlavio.billing.utils.Inventory;
import eu.zenlavio.billing.utils.Purchase;
import eu.zenlavio.billing.utils.listeners.IabInAppBillingListener;
import eu.zenlavio.billing.utils.listeners.IabOnQueryInventoryFinishedListener;
import eu.zenlavio.billing.utils.listeners.IabOnSetupFinishedListener;
import eu.zenlavio.billing.utils.listeners.IabOnVerificationCompleteListener;

import java.util.List;
import java.util.logging.Logger;

public enum GooglePlayManager 
{
	INSTANCE;
	
	/**
	 * These are the values isBillingSupported returns; the unknown value is used while no helper
	 * exists.
	 */
	public static final int BILLING_SUPPORT_NOT_KNOWN_YET = 0;
	public static final int BILLLING_SUPPORTED = 1;
	public static final int BILLLING_NOT_SUPPORTED = 2;
	/**
	 * This request code is passed to both purchase flows and handed back to the helper through
	 * onGooglePlayActivityResult.
	 */
	public static final int CODE_REQUEST_GOOGLE_PLAY = 8348;

	private static final Logger logger = Logger.getLogger(GooglePlayManager.class.getSimpleName());

	private IabInAppBillingListener inAppBillingListener = null;
	private AbstractPayloadManager payloadManager = null;
	private Inventory inventory = new Inventory();
	private AbstractInAppItemsIdsManager inAppItemsIdsManager = null;

	/**
	 * Set only in the setup callback and reset by clear; while it is false, every public method
	 * except init, clear, isBillingSupported and the listener setters throws.
	 */
	private boolean initialized = false;

	private IabOnQueryInventoryFinishedListener gotInventoryListener = null;
	private IabHelper helper = null;

	public void init(Context context, AbstractSignatureVerifier signatureVerifier, AbstractPayloadManager payloadManager, AbstractInAppItemsIdsManager inAppItemsIdsMenager)
	{
		// Calls after setup has finished are ignored until clear, but a call made while setup is
		// still pending runs the whole setup again.
		if (!initialized)
		{
			this.payloadManager = payloadManager;
			this.inAppItemsIdsManager = inAppItemsIdsMenager;
			// A null verifier throws here, after the two managers have already been stored.
			if (signatureVerifier != null)
			{
				signatureVerifier.setOnVerificationCompleteListener(new IabOnVerificationCompleteListener() 
				{
					@Override
					public void onVerificationComplete(Purchase purchase,
							boolean isSignatureCorrect,
							boolean verificationCalledByUserActivity)
					{
						
						if (isSignatureCorrect)
						{
							logger.info("Purchase signature successfully verified.");
							if (inAppBillingListener != null)
							{
								// A correct signature is reported with result code 0 before any
								// auto-consumption, and the verifier's user-activity flag is
								// passed through.
								inAppBillingListener.onPurchaseFinished(purchase, new IabResult(0, "Success"), purchase.getSku(), verificationCalledByUserActivity);
							}
							
							// Auto-consumption needs both an auto-consumable item and a payload
							// accepted by the payload manager; otherwise the purchase stays
							// unconsumed, and a failed signature is reported with code -1003 and
							// never consumed.
							if (inAppItemsIdsManager.isItemAutoConsumable(purchase.getSku()))
							{								
								if (GooglePlayManager.this.payloadManager.verifyDeveloperPayload(purchase))
								{									
									logger.info("Auto-consuming item: " + purchase.getSku());
									consumeItem(purchase);
								}
							}
						}
						else
						{
							logger.severe("Purchase signature verification FAILED for sku " + purchase.getSku());
							if (inAppBillingListener != null)
							{
								inAppBillingListener.onPurchaseFinished(purchase, new IabResult(-1003, "Signature verification failed for sku " + purchase.getSku()), purchase.getSku(), verificationCalledByUserActivity);
							}
						}
					}
				});
			}
			else
				throw new RuntimeException("SignatureVerifier must not be null!");
			
			helper = new IabHelper(context, new Handler(), signatureVerifier);
			initGotInventoryListener();
			logger.info("Starting setup.");
			try
			{
				helper.startSetup(new IabOnSetupFinishedListener()
				{

					@Override
					public void onSetupFinished(IabResult result)
					{
						initialized = true;
						if (inAppBillingListener != null)
							inAppBillingListener.onSetupFinished(result);
					}
				});
			}
			catch (Exception e)
			{
				// An exception from startSetup is only logged, so the manager stays uninitialized
				// and later checked calls throw.
				logger.info("Starting setup failed:" + e.getMessage());
			}
		}
	}

	public void registerInAppBillingListener(IabInAppBillingListener listener)
	{
		this.inAppBillingListener = listener;
	}

	public void unregisterInAppBillingListener()
	{
		inAppBillingListener = null;
	}

	public int isBillingSupported()
	{
		// Before init or after clear there is no helper, so this gives
		// BILLING_SUPPORT_NOT_KNOWN_YET.
		return helper != null ? helper.isBillingSupported() : BILLING_SUPPORT_NOT_KNOWN_YET;
	}

	public AbstractPayloadManager getPayloadManager()
	{
		checkIfInitialized();
		return payloadManager;
	}

	public Inventory getInventory()
	{
		checkIfInitialized();
		return inventory;
	}

	public AbstractInAppItemsIdsManager getInAppItemsIdsManager()
	{
		checkIfInitialized();
		return inAppItemsIdsManager;
	}

	public void purchaseInAppItem(Activity activity, String productId)
	{
		checkIfInitialized();
		// The payload manager creates a payload for the SKU before the flow starts, and results go
		// to the registered listener.
		helper.launchItemPurchaseFlow(activity, productId, CODE_REQUEST_GOOGLE_PLAY, payloadManager.createPayloadForSku(productId), inAppBillingListener);
	}

	public void purchaseInAppSubscription(Activity activity, String productId)
	{
		checkIfInitialized();
		helper.launchSubscriptionPurchaseFlow(activity, productId, CODE_REQUEST_GOOGLE_PLAY, payloadManager.createPayloadForSku(productId), inAppBillingListener);
	}

	public boolean onGooglePlayActivityResult(int requestCode,int resultCode,Intent data)
	{
		checkIfInitialized();
		// Activity results go to the helper along with the current listener, and the boolean it
		// returns is passed back unchanged.
		return (helper.handleActivityResult(requestCode, resultCode, data, inAppBillingListener));
	}

	public void consumeItem(Purchase itemToConsume)
	{
		checkIfInitialized();
		helper.consumeAsync(itemToConsume, inAppBillingListener);
	}

	public void querySkuDetails(String itemType, List<String> productIDs)
	{
		checkIfInitialized();
		helper.querySkuDetailsAsync(itemType, getInventory(), productIDs, inAppBillingListener);
	}

	public void queryInventory(boolean verificationCalledByUserAction)
	{
		checkIfInitialized();
		// Passes null product IDs, unlike queryInventoryAndDetails, which always flags the query
		// as user-initiated and passes the given IDs.
		helper.queryInventoryAsync(verificationCalledByUserAction, null, inAppBillingListener, gotInventoryListener);
	}
	
	public void queryInventoryAndDetails(List<String> productIDs)
	{
		checkIfInitialized();
		helper.queryInventoryAsync(true, productIDs, inAppBillingListener, gotInventoryListener);
	}

	public void clear(boolean unregisterListener)
	{
		logger.info("Destroying helper.");
		if (unregisterListener)
			unregisterInAppBillingListener();
		// A new empty Inventory replaces the cached one, and resetting the flag makes every
		// checked method throw until setup finishes again.
		inventory = new Inventory();
		gotInventoryListener = null;
		initialized = false;
		if (helper != null)
		{
			helper.dispose();
			helper = null;
		}
	}
	
	private void initGotInventoryListener()
	{
		gotInventoryListener = new IabOnQueryInventoryFinishedListener() 
		{
			
			@Override
			public void onQueryInventoryFinished(IabResult result,
					Inventory inv,
		    		boolean verificationCalledByUserAction,
		    		List<String> queriedProductIDs)
			{
				logger.info("Query inventory finished.");
				if (result.isFailure())
				{
					logger.severe("Failed to query inventory: " + result);
					// On failure the cached inventory becomes null, so getInventory and
					// querySkuDetails then work with null until a query succeeds or clear runs.
					inventory = null;
					return;
				}
				else
				{
					logger.info("Query inventory was successful. Initial inventory query finished.");
					// On success the helper's Inventory object replaces the cached one rather than
					// being merged into it.
					inventory = inv;
				}
				
			}
		};
	}
	
	private void checkIfInitialized()
	{
		if (!initialized)
			throw new RuntimeException("GooglePlayManager is not initialized!");
	}
}
