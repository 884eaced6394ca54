/*
 * Stand-in for the game's C++ library, which can't be had here: Robolectric shadows of the native
 * methods of FacebookAdapter and AndroidStoreAdapter. Each call the game receives is kept, name
 * and arguments, in order, and printed.
 */
package cppgame;

import android.app.Application;

import com.brivario.FacebookAdapter;
import com.brivario.billing.AndroidStoreAdapter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

public class CppGame {
    private static final List<String> sCalls = new ArrayList<>();
    private static Application sApplication = null;

    /** The calls of the current test as "name(arg, arg)", oldest first. */
    public static List<String> calls() {
        // Each test has an Application of its own, so a new one starts a new record.
        if (sApplication != RuntimeEnvironment.getApplication()) {
            sApplication = RuntimeEnvironment.getApplication();
            sCalls.clear();
        }
        return sCalls;
    }

    private static void receive(String name, String... args) {
        String call = name + "(" + String.join(", ", args) + ")";
        System.out.println("game received: " + call);
        calls().add(call);
    }

    @Implements(FacebookAdapter.class)
    public static class Facebook {
        @Implementation
        protected static void facebookLoginFail(String msg) {
            receive("facebookLoginFail", msg);
        }

        @Implementation
        protected static void facebookLoginSuccessWithToken(String token) {
            receive("facebookLoginSuccessWithToken", token);
        }

        @Implementation
        protected static void facebookFriendsLoaded(String friendsJson) {
            receive("facebookFriendsLoaded", friendsJson);
        }
    }

    @Implements(AndroidStoreAdapter.class)
    public static class Store {
        @Implementation
        protected static void nativePassInAppItemsToQt(String inAppsJson) {
            receive("nativePassInAppItemsToQt", inAppsJson);
        }

        @Implementation
        protected static void nativeTellQtInAppIsReadyForVerifying(String androidProductInfoJson) {
            receive("nativeTellQtInAppIsReadyForVerifying", androidProductInfoJson);
        }

        @Implementation
        protected static void nativeTellQtInAppPurchasingStarted(String productId) {
            receive("nativeTellQtInAppPurchasingStarted", productId);
        }

        @Implementation
        protected static void nativeTellQtInAppPurchaseFailed(String productId, String errorMessage) {
            receive("nativeTellQtInAppPurchaseFailed", productId, errorMessage);
        }

        @Implementation
        protected static void nativeTellQtInAppWasConsumed(String transactionId) {
            receive("nativeTellQtInAppWasConsumed", transactionId);
        }
    }
}
