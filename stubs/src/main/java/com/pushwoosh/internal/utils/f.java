// Stand-in for the Pushwoosh SDK's com.pushwoosh.internal.utils.f.
package com.pushwoosh.internal.utils;

import android.Manifest;
import android.content.pm.PackageManager;

import com.pushwoosh.internal.platform.AndroidPlatformModule;

public class f {
    public static boolean a() {
        return AndroidPlatformModule.getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED;
    }
}
