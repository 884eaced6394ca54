/*
 * Checks MainActivity's start: a splash dialog shows in sticky immersive mode, its bar runs from
 * 20 to 100 over ten seconds of the test clock, and it closes once AndroidCppLoadedInfo says the
 * C++ part is loaded. It then checks that a login result goes to FacebookAdapter and reaches the
 * game as a failure carrying the error text.
 */
package com.brivario.mcbingo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.brivario.FacebookAdapter;
import com.brivario.utils.AndroidCppLoadedInfo;
import com.brivario.utils.AndroidSplashDialog;
import com.facebook.CallbackManager;

import cppgame.CppGame;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void splashFillsItsBarAndClosesOnceTheCppPartHasLoaded() {
        // Unloaded, so the splash stays until the C++ part is marked loaded further down.
        AndroidCppLoadedInfo.clear();
        // Frames then follow the test's clock, so the bar can be read at given times.
        ShadowChoreographer.setPaused(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash instanceof AndroidSplashDialog && splash.isShowing());
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
        ProgressBar bar = splash.findViewById(R.id.loaderProgress);
        // Starts at 20 before any frame.
        assertEquals(20, bar.getProgress());
        // The first frame starts the animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // 40 points per five seconds: 20, then 60, then 100.
        assertEquals(60, bar.getProgress());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(100, bar.getProgress());

        AndroidCppLoadedInfo.nativeCallSetIsCppLoaded();
        // Runs the posted work that closes the splash.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(splash.isShowing());

        // The store adapter leaves the login screen's result to FacebookAdapter.
        FacebookAdapter.login(activity);
        // The intent LoginManager started for result comes back cancelled with an error;
        // CallbackManager checks the error first, so onError runs, not onCancel.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, new Intent().putExtra(CallbackManager.ERROR, "offline"));
        // Only this call, so nothing else reached the game.
        assertEquals(Arrays.asList("facebookLoginFail(offline)"), CppGame.calls());
    }
}
