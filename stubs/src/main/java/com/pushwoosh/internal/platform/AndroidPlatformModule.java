// Stand-in for the Pushwoosh SDK's AndroidPlatformModule.
package com.pushwoosh.internal.platform;

import android.content.Context;
import android.media.AudioManager;

// The app's context comes from setApplicationContext, which the SDK's init would call.
public class AndroidPlatformModule {
    private static Context sContext;

    public static void setApplicationContext(Context context) {
        sContext = context;
    }

    public static Context getApplicationContext() {
        return sContext;
    }

    public static ManagerProvider getManagerProvider() {
        return new ManagerProvider();
    }

    public static class ManagerProvider {
        public AudioManager k() {
            return sContext == null ? null : (AudioManager) sContext.getSystemService(Context.AUDIO_SERVICE);
        }
    }
}
