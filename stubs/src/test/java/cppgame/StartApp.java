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
        PlayStoreStandIn store = new PlayStoreStandIn(RuntimeEnvironment.getApplication()).list("coins", "Coins", "$0.99", "USD");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Billing"), store);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog splash = ShadowDialog.getLatestDialog();
        System.out.println("splash showing: " + splash.isShowing());

        AndroidCppLoadedInfo.nativeCallSetIsCppLoaded();
        AndroidStoreAdapter storeAdapter = activity.getStoreAdapter();
        storeAdapter.fetchIapInfoForProducts(new String[] {"coins"});
        storeAdapter.initGooglePlayManagerForPlayer(1);
        FacebookAdapter.tryToRestoreSession(activity);
        for (int i = 0; i < 50 && CppGame.calls().isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        System.out.println("splash showing: " + splash.isShowing());
        System.out.println("the game received: " + CppGame.calls());
    }
}
