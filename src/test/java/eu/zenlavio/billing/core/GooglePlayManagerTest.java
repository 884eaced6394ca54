/*
 * Drives GooglePlayManager.INSTANCE on top of PlayStoreTestBase with a listener that records
 * details, purchase and consume callbacks in heard. A purchase owned before setup is expected as
 * byUser false, and one found by a later queryInventoryAndDetails as byUser true, each consumed
 * after inAppVerified. Subscriptions open the buy screen with type subs, and GooglePlayInAppItem
 * refuses auto-consumable items that are not consumable.
 */
package eu.zenlavio.billing.core;

import static cppgame.CppGame.calls;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.brivario.billing.PlayStoreTestBase;

import eu.zenlavio.billing.utils.IabResult;
import eu.zenlavio.billing.utils.Inventory;
import eu.zenlavio.billing.utils.Purchase;
import eu.zenlavio.billing.utils.listeners.IabInAppBillingListener;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class GooglePlayManagerTest extends PlayStoreTestBase {
    private final List<String> heard = new ArrayList<>();
    /**
     * Setup is not recorded, so heard holds only details, purchases and consumes.
     */
    private final IabInAppBillingListener recorder = new IabInAppBillingListener() {
        public void onSetupFinished(IabResult result) {
        }

        public void onSkuDetailsFinished(IabResult result, Inventory inventory) {
            // Assumes coins details are in the inventory, else a NullPointerException.
            heard.add("details " + inventory.getSkuDetails("coins").getPrice());
        }

        public void onPurchaseFinished(Purchase purchase, IabResult result, String sku, boolean byUser) {
            heard.add(sku + " " + byUser);
        }

        public void onConsumeFinished(Purchase purchase, IabResult result) {
            heard.add("consumed " + purchase.getSku());
        }
    };

    /**
     * Waits for the game to be told of transactionId, confirms it, then waits until heard reaches
     * heardThen entries in all.
     */
    private void confirmOnceReady(String transactionId, int heardThen) throws InterruptedException {
        waitFor(() -> calls().toString().contains("IsReadyForVerifying({\"transactionId\":\"" + transactionId));
        adapter.inAppVerified(transactionId);
        waitFor(() -> heard.size() == heardThen);
    }

    @Test
    public void inventoryPurchasesVerifiedWithFlagAndLeftoverFinishedAfterSetup() throws Exception {
        // uid 7 matches the player initWithCoins uses.
        store.completePurchase("coins", "{\"uid\":\"7\"}");
        initWithCoins();
        // Registered after setup, yet it hears the purchase and consume, which wait for the
        // confirmation.
        GooglePlayManager.INSTANCE.registerInAppBillingListener(recorder);
        // 2 counts "coins false" and "consumed coins".
        confirmOnceReady("GPA.1", 2);

        store.completePurchase("coins", "{\"uid\":\"7\"}");
        // Second order GPA.2; the expected 5 adds details, the purchase and its consume.
        GooglePlayManager.INSTANCE.queryInventoryAndDetails(asList("coins"));
        confirmOnceReady("GPA.2", 5);
        assertEquals(asList("coins false", "consumed coins", "details $0.99", "coins true", "consumed coins"), heard);
        assertTrue(owned().isEmpty());
    }

    @Test
    public void subscriptionOpensStoreSubsFlow() throws Exception {
        initWithCoins();
        // vip is not listed, but the store's buy intent ignores its catalogue.
        GooglePlayManager.INSTANCE.purchaseInAppSubscription(a, "vip");
        Intent buyScreen = buyScreen();
        assertEquals("vip subs", buyScreen.getStringExtra("sku") + " " + buyScreen.getStringExtra("type"));
    }

    @Test
    public void onlyConsumableItemsMayBeAutoConsumable() {
        // Not consumable but auto-consumable must throw.
        assertThrows(RuntimeException.class, () -> new GooglePlayInAppItem("a", false, true));
        assertFalse(new GooglePlayInAppItem("a", false, false).isAutoConsumable());
        assertFalse(new GooglePlayInAppItem("a", true, false).isAutoConsumable());
        assertTrue(new GooglePlayInAppItem("a", true, true).isAutoConsumable());
    }
}
