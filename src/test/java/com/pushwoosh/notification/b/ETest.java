/*
 * Checks a Notification after calls to e's a overloads: LED colour and timing, a sound uri with
 * and without the default-sound bit, and the default-vibrate bit by VibrateType, ringer mode,
 * VIBRATE permission and AndroidPlatformModule's context.
 */
package com.pushwoosh.notification.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;

import com.pushwoosh.internal.platform.AndroidPlatformModule;
import com.pushwoosh.notification.VibrateType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ETest {
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // The last test expects no vibration once this context is null, so each test sets it
        // again.
        AndroidPlatformModule.setApplicationContext(mApp);
        // Granted up front so vibration cases differ only in ringer mode and type.
        shadowOf(mApp).grantPermissions(Manifest.permission.VIBRATE);
    }

    /**
     * Sets the ringer mode, calls a with false as third argument on a fresh Notification, and
     * reports whether DEFAULT_VIBRATE is set.
     */
    private boolean vibrates(int ringerMode, VibrateType type) {
        ((AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(ringerMode);
        Notification n = new Notification();
        new e().a(n, type, false);
        return (n.defaults & Notification.DEFAULT_VIBRATE) != 0;
    }

    @Test
    public void lightsAndSound() {
        Notification n = new Notification();
        Uri uri = Uri.parse("content://sound/1");
        // ARGB colour, then 300 ms on and 700 ms off.
        new e().a(n, 0xFF00FF00, 300, 700);
        new e().a(n, uri, false);
        assertEquals(0xFF00FF00, n.ledARGB);
        assertEquals(300, n.ledOnMS);
        assertEquals(700, n.ledOffMS);
        assertEquals(Notification.FLAG_SHOW_LIGHTS, n.flags & Notification.FLAG_SHOW_LIGHTS);
        assertEquals(uri, n.sound);
        // With false the uri is set but the default-sound bit stays clear; true sets it.
        assertEquals(0, n.defaults & Notification.DEFAULT_SOUND);
        new e().a(n, uri, true);
        assertEquals(Notification.DEFAULT_SOUND, n.defaults & Notification.DEFAULT_SOUND);
    }

    @Test
    public void vibrationByTypeAndRingerMode() {
        // ALWAYS vibrates in normal mode; DEFAULT_MODE vibrates only in vibrate mode.
        assertTrue(vibrates(AudioManager.RINGER_MODE_NORMAL, VibrateType.ALWAYS));
        assertTrue(vibrates(AudioManager.RINGER_MODE_VIBRATE, VibrateType.DEFAULT_MODE));
        assertFalse(vibrates(AudioManager.RINGER_MODE_NORMAL, VibrateType.DEFAULT_MODE));
    }

    @Test
    public void noVibrationWithoutPermissionOrAudioManager() {
        // Denied permission stops vibration even for ALWAYS.
        shadowOf(mApp).denyPermissions(Manifest.permission.VIBRATE);
        assertFalse(vibrates(AudioManager.RINGER_MODE_NORMAL, VibrateType.ALWAYS));
        // Granted again so the null context alone explains the next result.
        shadowOf(mApp).grantPermissions(Manifest.permission.VIBRATE);
        AndroidPlatformModule.setApplicationContext(null);
        assertFalse(vibrates(AudioManager.RINGER_MODE_NORMAL, VibrateType.ALWAYS));
    }
}
