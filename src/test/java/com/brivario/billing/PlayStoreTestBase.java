/*
 * Sets up each billing test on Robolectric: marks the C++ part loaded, builds a store listing
 * coins and gems, binds it through StartApp, launches MainActivity and takes its store adapter,
 * and clears the GooglePlayManager singleton afterwards. Helpers wait on the main looper for a
 * condition, run the usual setup for player 7, and read the last native call, the buy screen and
 * the owned purchases.
 */
package com.brivario.billing;

import static cppgame.CppGame.calls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.vending.billing.PlayStoreStandIn;
import com.brivario.mcbingo.MainActivity;
import com.brivario.utils.AndroidCppLoadedInfo;

import cppgame.StartApp;

import eu.zenlavio.billing.core.GooglePlayManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The game is loaded and the stand-in, listing coins and gems, is the device's Play Store.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PlayStoreTestBase {
    /**
     * The exact call for coins' details; tests compare whole strings, so key order and escaping
     * must match.
     */
    protected static final String COINS = "nativePassInAppItemsToQt([{\"price\":\"$0.99\",\"currency\":\"USD\","
            + "\"isConsumable\":true,\"isAutoConsumable\":true,\"sku\":\"coins\"}])";
    protected PlayStoreStandIn store;
    protected MainActivity a;
    protected AndroidStoreAdapter adapter;

    @Before
    public void bindPlayStore() throws Exception {
        // Cleared first, then set, so state from an earlier test goes and runnables waiting on the
        // C++ part run at once.
        AndroidCppLoadedInfo.clear();
        AndroidCppLoadedInfo.nativeCallSetIsCppLoaded();
        store = new PlayStoreStandIn(RuntimeEnvironment.getApplication()).list("coins", "Coins", "$0.99", "USD")
                .list("gems", "Gems", "1,99 €", "EUR");
        // Bound before MainActivity is built, whose adapter is taken just after.
        StartApp.bindPlayStore(store);
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        adapter = a.getStoreAdapter();
    }

    @After
    public void clearManager() {
        // The singleton outlives each test, so without this the next test would start from this
        // one's manager state.
        GooglePlayManager.INSTANCE.clear(true);
    }

    /** Lets the store's background answers reach the main looper until done. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // A false result, meaning done never held, fails the test.
        assertTrue(StartApp.waitFor(done));
    }

    protected void initWithCoins() throws InterruptedException {
        adapter.fetchIapInfoForProducts(new String[] {"coins"});
        adapter.initGooglePlayManagerForPlayer(7);
        awaitSetupQueries();
    }

    /** Until coins' details and the inventory, which replaces the one holding those details, are in. */
    protected void awaitSetupQueries() throws InterruptedException {
        // Waiting on both means no setup query is still in flight when a test goes on.
        waitFor(() -> calls().contains(COINS) && GooglePlayManager.INSTANCE.getInventory().getSkuDetails("coins") == null);
    }

    protected static String last() {
        // Throws if the game has had no call yet.
        return calls().get(calls().size() - 1);
    }

    /** The store's buy screen, opened for result with request code 8348. */
    protected Intent buyScreen() {
        assertEquals(8348, shadowOf(a).getLastIntentSenderRequest().requestCode);
        // The next started activity is the intent behind the store's PendingIntent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected List<String> owned() {
        // Read straight from the store, which ignores these arguments; a purchase leaves this list
        // only when consumed.
        return store.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST");
    }
}
