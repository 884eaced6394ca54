/*
 * Implements d by writing LED, sound and vibration settings directly onto a Notification's fields
 * and flag bits. The LED method also turns on FLAG_SHOW_LIGHTS, and the method taking two strings,
 * an msisdn and a PushMessage does nothing.
 */
package com.pushwoosh.notification.b;

import android.app.Notification;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.pushwoosh.internal.platform.AndroidPlatformModule;
import com.pushwoosh.notification.PushMessage;
import com.pushwoosh.notification.VibrateType;

@RequiresApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
class e implements d {
	@Override
	public void a(final Notification notification, final int ledLightColor, final int ledOnMs, final int ledOffMs) {
		notification.ledARGB = ledLightColor;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.ledOnMS = ledOnMs;
		notification.ledOffMS = ledOffMs;
	}

	@Override
	public void a(final String tag, final String action, final String msisdn, final PushMessage message) {
	}

	@Override
	public void a(final Notification notification, final Uri uri, final boolean useDefaultSound) {
		notification.sound = uri;
		if (useDefaultSound) {
			notification.defaults |= Notification.DEFAULT_SOUND;
		}
	}

	@Override
	public void a(final Notification notification, final VibrateType vibrateType, final boolean useDefaultVibrateIfNoDefined) {
		final AudioManager audioManager = AndroidPlatformModule.getManagerProvider().k();
		if (audioManager != null) {
			// Vibration is wanted when the caller forces it, when the type is ALWAYS, or when the
			// type is DEFAULT_MODE and the ringer is in vibrate mode; even then
			// com.pushwoosh.internal.utils.f.a() must return true, and nothing happens without an
			// AudioManager.
			if (useDefaultVibrateIfNoDefined || vibrateType == VibrateType.ALWAYS || (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE && vibrateType == VibrateType.DEFAULT_MODE)) {
				if (com.pushwoosh.internal.utils.f.a()) {
					notification.defaults |= Notification.DEFAULT_VIBRATE;
				}
			}
		}
	}
}
