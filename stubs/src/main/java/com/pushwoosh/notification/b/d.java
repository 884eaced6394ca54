// Stand-in for the Pushwoosh SDK's com.pushwoosh.notification.b.d.
package com.pushwoosh.notification.b;

import android.app.Notification;
import android.net.Uri;

import com.pushwoosh.notification.PushMessage;
import com.pushwoosh.notification.VibrateType;

interface d {
    void a(Notification notification, int ledLightColor, int ledOnMs, int ledOffMs);

    void a(String tag, String action, String msisdn, PushMessage message);

    void a(Notification notification, Uri uri, boolean useDefaultSound);

    void a(Notification notification, VibrateType vibrateType, boolean useDefaultVibrateIfNoDefined);
}
