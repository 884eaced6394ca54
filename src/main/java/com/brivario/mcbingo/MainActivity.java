/*
 * Launcher activity. It shows a full-screen splash until the C++ part reports loaded, then sets up
 * Facebook and creates the store adapter. Activity results go first to the store adapter and reach
 * Facebook only when the store adapter does not take them.
 */
package com.brivario.mcbingo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brivario.FacebookAdapter;
import com.brivario.billing.AndroidStoreAdapter;
import com.brivario.utils.AndroidCppLoadedInfo;
import com.brivario.utils.AndroidSplashDialog;

/**
 * The launcher activity. The splash stays until the C++ part reports it has loaded.
 */
public class MainActivity extends Activity {
    private AndroidStoreAdapter mStoreAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final AndroidSplashDialog splash = new AndroidSplashDialog(this, android.R.style.Theme_NoTitleBar_Fullscreen);
        splash.show();
        AndroidCppLoadedInfo.runWhenCppIsLoaded(new Runnable() {
            @Override
            public void run() {
                splash.dismiss();
            }
        });
        // The store adapter is created last in onCreate, so getStoreAdapter returns null until
        // onCreate has run.
        FacebookAdapter.init(this);
        mStoreAdapter = new AndroidStoreAdapter(this);
    }

    /**
     * The C++ side reaches the store adapter through this.
     */
    public AndroidStoreAdapter getStoreAdapter() {
        return mStoreAdapter;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A true return means the store adapter took this result, so Facebook never sees it.
        if (!mStoreAdapter.onActivityResult(requestCode, resultCode, data)) {
            FacebookAdapter.handleActivityResult(requestCode, resultCode, data);
        }
    }
}
