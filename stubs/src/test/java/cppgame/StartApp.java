/*
 * Stand-in for the device and the C++ game starting the app: MainActivity opens under Robolectric
 * with the stand-in Play Store bound, the C++ part reports it has loaded, then asks for the
 * player's store and products as the game does at start. Run as the README says.
 */
package cppgame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayStoreStandIn;
import com.brivario.FacebookAdapter;
import com.brivario.billing.AndroidStoreAdapter;
import com.brivario.mcbingo.MainActivity;
import com.brivario.utils.AndroidCppLoadedInfo;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        bindPlayStore(new PlayStoreStandIn(RuntimeEnvironment.getApplication()).list("coins", "Coins", "$0.99", "USD"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog splash = ShadowDialog.getLatestDialog();
        System.out.println("splash showing: " + splash.isShowing());

        AndroidCppLoadedInfo.nativeCallSetIsCppLoaded();
        AndroidStoreAdapter storeAdapter = activity.getStoreAdapter();
        storeAdapter.fetchIapInfoForProducts(new String[] {"coins"});
        storeAdapter.initGooglePlayManagerForPlayer(1);
        FacebookAdapter.tryToRestoreSession(activity);
        waitFor(() -> !CppGame.calls().isEmpty());
        System.out.println("splash showing: " + splash.isShowing());
        System.out.println("the game received: " + CppGame.calls());
    }

    /** Binds the stand-in as the device's Play Store. */
    public static void bindPlayStore(PlayStoreStandIn store) {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Billing"), store);
    }

    /** Lets work on other threads reach the main looper until done; tells whether it is. */
    public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return done.getAsBoolean();
    }
}
