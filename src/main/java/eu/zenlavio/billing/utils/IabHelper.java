/*
 * Binds to Google Play's billing service and wraps its calls. startSetup binds and records whether
 * in-app billing is supported. launchPurchaseFlow starts the store's buy screen, whose result
 * comes back through handleActivityResult. SKU details, owned purchases and consumes run on new
 * threads, and each result is posted through the handler and dropped after dispose. Bought and
 * owned purchases go to the signature verifier, while failures and details go to the listeners.
 * The service must be connected through startSetup before any other call.
 */
package eu.zenlavio.billing.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import eu.zenlavio.billing.abstracts.AbstractSignatureVerifier;
import eu.zenlavio.billing.core.GooglePlayManager;
import eu.zenlavio.billing.utils.listeners.IabInAppBillingListener;
import eu.zenlavio.billing.utils.listeners.IabOnQueryInventoryFinishedListener;
import eu.zenlavio.billing.utils.listeners.IabOnSetupFinishedListener;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service, API version 3. SKU details, inventory and
 * consume run on a background thread and answer through the handler.
 */
public class IabHelper
{
	private static final int API_VERSION = 3;
	private static final String RESPONSE_CODE = "RESPONSE_CODE";

	private final Context context;
	private final Handler handler;
	private final AbstractSignatureVerifier signatureVerifier;
	private ServiceConnection connection = null;
	private IInAppBillingService service = null;
	/**
	 * This becomes supported only when setup answers with response 0. Any other response,
	 * including a failed bind, marks billing as not supported.
	 */
	private int billingSupported = GooglePlayManager.BILLING_SUPPORT_NOT_KNOWN_YET;
	// The last purchase flow, which handleActivityResult answers.
	private int purchaseRequestCode = -1;
	private String purchaseSku = null;

	public IabHelper(Context context, Handler handler, AbstractSignatureVerifier signatureVerifier)
	{
		this.context = context;
		this.handler = handler;
		this.signatureVerifier = signatureVerifier;
	}

	public void startSetup(final IabOnSetupFinishedListener listener)
	{
		connection = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder)
			{
				service = IInAppBillingService.Stub.asInterface(binder);
				int response;
				try
				{
					response = service.isBillingSupported(API_VERSION, context.getPackageName(), "inapp");
				}
				catch (RemoteException e)
				{
					// A remote failure is reported as -1001, so billing counts as not supported.
					response = -1001;
				}
				setupFinished(listener, response);
			}

			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				// On a reconnect, onServiceConnected runs again, which repeats the support check
				// and the setup callback.
				service = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// If binding cannot even start, setup fails at once with response 3 instead of waiting for
		// a connection.
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE))
			setupFinished(listener, 3);
	}

	private void setupFinished(IabOnSetupFinishedListener listener, int response)
	{
		billingSupported = response == 0 ? GooglePlayManager.BILLLING_SUPPORTED : GooglePlayManager.BILLLING_NOT_SUPPORTED;
		listener.onSetupFinished(new IabResult(response, response == 0 ? "Setup successful." : "Billing unavailable."));
	}

	public int isBillingSupported()
	{
		return billingSupported;
	}

	public void launchItemPurchaseFlow(Activity activity, String sku, int requestCode, String payload, IabInAppBillingListener listener)
	{
		launchPurchaseFlow(activity, sku, "inapp", requestCode, payload);
	}

	public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode, String payload, IabInAppBillingListener listener)
	{
		launchPurchaseFlow(activity, sku, "subs", requestCode, payload);
	}

	/**
	 * A flow that cannot start throws, so the caller does not take it as started. Its result comes
	 * to handleActivityResult.
	 */
	private void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode, String payload)
	{
		// Only the latest flow is remembered. A second launch replaces the request code and sku
		// that handleActivityResult matches.
		purchaseRequestCode = requestCode;
		purchaseSku = sku;
		try
		{
			Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, payload);
			int response = buyIntentBundle.getInt(RESPONSE_CODE);
			// A non-zero store response throws here. Remote and intent-sender failures below are
			// also wrapped in IllegalStateException.
			if (response != 0)
				throw new IllegalStateException("Unable to buy item, response " + response);
			PendingIntent buyIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		}
		catch (RemoteException | IntentSender.SendIntentException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data, IabInAppBillingListener listener)
	{
		if (requestCode != purchaseRequestCode)
			return false;
		// A missing RESPONSE_CODE extra reads as 0, and so does a null intent, so both count as a
		// success response.
		int response = data != null ? data.getIntExtra(RESPONSE_CODE, 0) : 0;
		IabResult failure = null;
		Purchase purchase = null;
		// The checks run in order. A result code other than OK is a cancel (-1005) whatever the
		// response is. Next, a non-zero response fails. Only then is the purchase JSON parsed.
		// With RESULT_OK and a null intent, reading the extras throws, which becomes -1002.
		if (resultCode != Activity.RESULT_OK)
			failure = new IabResult(-1005, "User canceled.");
		else if (response != 0)
			failure = new IabResult(response, "Purchase failed.");
		else
		{
			try
			{
				purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
			}
			catch (Exception e)
			{
				failure = new IabResult(-1002, "Purchase data missing or unreadable.");
			}
		}
		// A parsed purchase never reaches the listener. The verifier gets it with the user-action
		// flag set to true.
		if (failure == null)
			signatureVerifier.verifyPurchase(purchase, true);
		else
			listener.onPurchaseFinished(null, failure, purchaseSku, true);
		return true;
	}

	public void querySkuDetailsAsync(final String itemType, final Inventory inventory, final List<String> productIDs, final IabInAppBillingListener listener)
	{
		new Thread(() ->
		{
			IabResult result = querySkuDetails(itemType, inventory, productIDs);
			answer(() -> listener.onSkuDetailsFinished(result, inventory));
		}).start();
	}

	private IabResult querySkuDetails(String itemType, Inventory inventory, List<String> productIDs)
	{
		Bundle query = new Bundle();
		// Bundle.putStringArrayList takes an ArrayList, so the ids are copied into one.
		query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(productIDs));
		try
		{
			Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), itemType, query);
			int response = details.getInt(RESPONSE_CODE);
			if (response != 0)
				return new IabResult(response, "Error querying SKU details.");
			// Details go into the caller's inventory one at a time. A parse failure partway
			// through keeps the earlier entries, while the result reports -1001.
			for (String json : details.getStringArrayList("DETAILS_LIST"))
				inventory.addSkuDetails(new SkuDetails(json));
			return new IabResult(0, "Success");
		}
		catch (RemoteException | JSONException e)
		{
			return new IabResult(-1001, "Error querying SKU details: " + e);
		}
	}

	/**
	 * Each owned purchase goes to the verifier with the user-action flag. Given product ids, their
	 * details are queried too and reach the listener.
	 */
	public void queryInventoryAsync(final boolean verificationCalledByUserAction, final List<String> productIDs, final IabInAppBillingListener listener, final IabOnQueryInventoryFinishedListener inventoryListener)
	{
		new Thread(() ->
		{
			Inventory inventory = new Inventory();
			List<Purchase> purchases = new ArrayList<>();
			IabResult result;
			try
			{
				Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), "inapp", null);
				int response = owned.getInt(RESPONSE_CODE);
				List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				// The response check is part of the loop condition, so the lists are not read when
				// the store answered with an error. Purchase data and signatures are paired by
				// index.
				for (int i = 0; response == 0 && i < data.size(); i++)
					purchases.add(new Purchase(data.get(i), signatures.get(i)));
				// SKU details are queried only when reading the owned purchases succeeded and
				// product ids were given. Their result then replaces the success result.
				result = response != 0 ? new IabResult(response, "Error querying owned items.")
						: productIDs != null ? querySkuDetails("inapp", inventory, productIDs) : new IabResult(0, "Success");
			}
			catch (RemoteException | JSONException e)
			{
				result = new IabResult(-1001, "Error querying owned items: " + e);
			}
			final IabResult queryResult = result;
			// On the handler's thread, the inventory listener hears first. Then each owned
			// purchase goes to the verifier. The billing listener gets the details only when
			// product ids were given.
			answer(() ->
			{
				inventoryListener.onQueryInventoryFinished(queryResult, inventory, verificationCalledByUserAction, productIDs);
				for (Purchase purchase : purchases)
					signatureVerifier.verifyPurchase(purchase, verificationCalledByUserAction);
				if (productIDs != null)
					listener.onSkuDetailsFinished(queryResult, inventory);
			});
		}).start();
	}

	public void consumeAsync(final Purchase purchase, final IabInAppBillingListener listener)
	{
		new Thread(() ->
		{
			int response;
			try
			{
				// The purchase token tells the store what to consume. The result message names the
				// sku.
				response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
			}
			catch (RemoteException e)
			{
				response = -1001;
			}
			IabResult result = new IabResult(response, (response == 0 ? "Consumed " : "Error consuming ") + purchase.getSku());
			answer(() -> listener.onConsumeFinished(purchase, result));
		}).start();
	}

	private void answer(Runnable answer)
	{
		// The check runs when the posted runnable runs, so a result computed before dispose but
		// delivered after it is dropped.
		handler.post(() ->
		{
			// A disposed helper answers no more.
			if (connection != null)
				answer.run();
		});
	}

	public void dispose()
	{
		// Clearing the connection and the service makes later answers drop and makes a second
		// dispose do nothing.
		if (connection != null)
			context.unbindService(connection);
		connection = null;
		service = null;
	}
}
