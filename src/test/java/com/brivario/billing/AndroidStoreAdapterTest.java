/*
 * Checks AndroidStoreAdapter against the in-process store that PlayStoreTestBase binds, by
 * comparing the ordered native calls that CppGame.calls records. A purchase runs buyProduct, the
 * buy screen with a JSON developer payload, onActivityResult with request code 8348, a
 * ready-for-verifying call, inAppVerified by transaction id and then consumption, which empties
 * owned(). Failures, confirmations that arrive before their purchase, clearing the manager,
 * product info and the signature verifier's retry are covered too. All tests share the
 * GooglePlayManager.INSTANCE singleton, which the base class clears after each one.
 */
package com.brivario.billing;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static cppgame.CppGame.calls;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import eu.zenlavio.billing.core.GooglePlayManager;
import eu.zenlavio.billing.utils.Purchase;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class AndroidStoreAdapterTest extends PlayStoreTestBase {
    /**
     * Payload built for player 7 buying coins: uid is the player id, and currency and price come
     * from the coins item the store lists.
     */
    private static final String PAYLOAD = "{\"uid\":\"7\",\"currency\":\"USD\",\"price\":\"$0.99\"}";
    /**
     * Prefix of each failure call; a test appends the reason and the closing parenthesis.
     */
    private static final String FAILED = "nativeTellQtInAppPurchaseFailed(coins, ";
    private static final String STARTED = "nativeTellQtInAppPurchasingStarted(coins)";

    @Test
    public void initSetsUpAgainstStore() throws Exception {
        // Ids are registered before init, so setup itself asks for their details.
        adapter.fetchIapInfoForProducts(new String[] {"coins"});
        adapter.initGooglePlayManagerForPlayer(7);
        // Still 0 here because setup answers reach the main looper only while awaitSetupQueries
        // waits; after that, support reads 1.
        assertEquals(0, GooglePlayManager.INSTANCE.isBillingSupported());
        awaitSetupQueries();
        assertEquals(1, GooglePlayManager.INSTANCE.isBillingSupported());
    }

    @Test
    public void detailsAskedWhenSetupFinishesOrAtOnceReachGame() throws Exception {
        initWithCoins();
        adapter.fetchIapInfoForProducts(new String[] {"coins", "gems"});
        // Two calls: COINS from setup, then one for coins and gems, asked at once since setup has
        // finished.
        waitFor(() -> calls().size() == 2);
        // The second call is COINS with its closing "}])" replaced by a gems object, so gems
        // follows coins in the same array.
        assertEquals(asList(COINS, COINS.replace("}])", "},{\"price\":\"1,99 €\",\"currency\":\"EUR\","
                + "\"isConsumable\":true,\"isAutoConsumable\":true,\"sku\":\"gems\"}])")), calls());
    }

    @Test
    public void boughtItemIsVerifiedThenConsumed() throws Exception {
        initWithCoins();
        adapter.buyProduct("coins", 7);
        assertEquals(STARTED, last());
        assertEquals(PAYLOAD, buyScreen().getStringExtra("developerPayload"));

        // completePurchase marks coins owned under order GPA.1, the store's first order, and
        // returns the screen's result; 8348 is the code the buy screen was opened with.
        shadowOf(a).callOnActivityResult(8348, RESULT_OK, store.completePurchase("coins", PAYLOAD));
        // The game is told the purchase with its transaction id first and the payload's fields
        // plus playerId 7 last.
        assertTrue(last().startsWith("nativeTellQtInAppIsReadyForVerifying({\"transactionId\":\"GPA.1\""));
        assertTrue(last().endsWith("\"currency\":\"USD\",\"price\":\"$0.99\",\"playerId\":7})"));
        // Confirming GPA.1 starts the consume, whose answer arrives through the main looper, hence
        // waitFor.
        adapter.inAppVerified("GPA.1");
        waitFor(() -> last().equals("nativeTellQtInAppWasConsumed(GPA.1)"));
        // Consuming removed the purchase's token from the store.
        assertTrue(owned().isEmpty());
    }

    @Test
    public void failedPurchasesReachGame() throws Exception {
        // Before init the buy fails at once with the not-initialized reason, as the first expected
        // call shows.
        adapter.buyProduct("coins", 7);
        initWithCoins();
        adapter.buyProduct("coins", 7);
        // A cancelled result with no data gives the "User canceled." failure and creates no
        // purchase.
        shadowOf(a).callOnActivityResult(8348, RESULT_CANCELED, null);
        adapter.buyProduct("coins", 7);
        Intent unsigned = store.completePurchase("coins", PAYLOAD);
        // Without the signature extra the purchase fails verification, yet the store still owns
        // it, hence one owned item.
        unsigned.removeExtra("INAPP_DATA_SIGNATURE");
        shadowOf(a).callOnActivityResult(8348, RESULT_OK, unsigned);

        assertEquals(asList(FAILED + "GooglePlayManager is not initialized!)", COINS, STARTED,
                FAILED + "User canceled.)", STARTED, FAILED + "Signature verification failed for sku coins)"), calls());
        assertEquals(1, owned().size());
    }

    @Test
    public void confirmationBeforeItsPurchaseIsKeptAndRetriedAtSetup() throws Exception {
        // Owned before setup, and confirmed before the game has been told of it.
        store.completePurchase("coins", PAYLOAD);
        adapter.inAppVerified("GPA.1");
        initWithCoins();
        // Setup reports the purchase as ready, but it stays owned: the early confirmation is held,
        // not applied.
        assertTrue(calls().toString().contains("IsReadyForVerifying"));
        assertEquals(1, owned().size());

        // Clearing and a second init run setup again, which retries the held confirmation and
        // consumes GPA.1.
        adapter.clearGooglePlayManager();
        adapter.initGooglePlayManagerForPlayer(7);
        waitFor(() -> calls().contains("nativeTellQtInAppWasConsumed(GPA.1)"));
        assertTrue(owned().isEmpty());
    }

    @Test
    public void clearUnbindsAndGuardsUntilInit() throws Exception {
        initWithCoins();
        // Taken before clearing so it can still be checked afterwards.
        AndroidPayloadManager payloadManager = (AndroidPayloadManager) GooglePlayManager.INSTANCE.getPayloadManager();
        adapter.clearGooglePlayManager();

        assertEquals(0, GooglePlayManager.INSTANCE.isBillingSupported());
        // Clearing unbinds the one billing service connection.
        assertEquals(1, shadowOf(a.getApplication()).getUnboundServiceConnections().size());
        // After clearing, this payload manager accepts uid 0, not the player 7 given to init.
        assertTrue(payloadManager.verifyDeveloperPayload(purchase("GPA.9", "{\"uid\":\"0\"}")));
        adapter.buyProduct("coins", 7);
        // COINS is left from the first init; the buy after clearing fails as not initialized and
        // no started call follows.
        assertEquals(asList(COINS, FAILED + "GooglePlayManager is not initialized!)"), calls());
    }

    /**
     * The signature is a fixed text; these purchases never go through the store.
     */
    private static Purchase purchase(String orderId, String payload) throws JSONException {
        return new Purchase(new JSONObject().put("orderId", orderId).put("productId", "coins")
                .put("developerPayload", payload).toString(), "signature");
    }

    /**
     * Reads four fields of the product info json and joins them with spaces.
     */
    private static String info(Purchase purchase) throws JSONException {
        JSONObject info = new JSONObject(new AndroidProductInfo(purchase).toString());
        return info.get("transactionId") + " " + info.get("price") + " " + info.get("currency") + " " + info.get("playerId");
    }

    @Test
    public void productInfoTakesPayloadElseRegisteredItemAndMd5Id() throws Exception {
        initWithCoins();
        // With a payload, uid, currency and price all come from it, and the transaction id from
        // orderId.
        assertEquals("GPA.9 2 EUR 5", info(purchase("GPA.9", "{\"uid\":\"5\",\"currency\":\"EUR\",\"price\":\"2\"}")));
        // Without payload or orderId, price and currency come from the registered coins item,
        // playerId is 0, and the transaction id is a 32-hex-digit MD5 id.
        assertEquals("8fe249eea676808727adc79d6db2a3ae $0.99 USD 0", info(new Purchase("{\"productId\":\"coins\"}", "s")));
    }

    @Test
    public void verifierKeepsConfirmationWhoseDeliveryThrewAndRetriesIt() throws Exception {
        List<String> delivered = new ArrayList<>();
        AndroidSignatureVerifier verifier = new AndroidSignatureVerifier();
        // add always returns true, so only the first delivery, when the list holds one entry,
        // throws.
        verifier.setOnVerificationCompleteListener((purchase, signatureCorrect, byUser) -> {
            if (delivered.add(purchase.getOrderId() + " " + signatureCorrect + " " + byUser) && delivered.size() == 1) {
                throw new IllegalStateException("delivery failed");
            }
        });
        verifier.verifyPurchase(purchase("GPA.9", "{\"uid\":\"5\"}"), true);
        // The throwing delivery ends inside onVerified, and GPA.9 stays pending.
        verifier.onVerified("GPA.9");
        assertTrue(verifier.hasAnyTransactionPendingVerification());
        // The retry delivers the same flags again and succeeds, clearing the pending entry.
        verifier.verifyPendingTransactions();
        assertFalse(verifier.hasAnyTransactionPendingVerification());
        assertEquals(asList("GPA.9 true true", "GPA.9 true true"), delivered);
    }
}
