// Stand-in for the Facebook SDK's CallbackManager: gives the results of the stand-in's login screen
// and Facebook share app to the callbacks registered for their request codes.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    public static final int LOGIN = 7001;
    public static final int SHARE = 7002;
    /** Intent extras: asked or granted permissions, the granted token, a share's post id, an error message. */
    public static final String PERMISSIONS = "permissions", TOKEN = "token", POST_ID = "post_id", ERROR = "error";

    private final Map<Integer, FacebookCallback> mCallbacks = new HashMap<>();

    public void registerCallback(int requestCode, FacebookCallback<?> callback) {
        mCallbacks.put(requestCode, callback);
    }

    @SuppressWarnings("unchecked")
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookCallback callback = mCallbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        if (data != null && data.hasExtra(ERROR)) {
            callback.onError(new FacebookException(data.getStringExtra(ERROR)));
        } else if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
        } else if (requestCode == LOGIN) {
            AccessToken.setCurrentAccessToken(new AccessToken(data.getStringExtra(TOKEN), data.getStringArrayListExtra(PERMISSIONS)));
            callback.onSuccess(new LoginResult());
        } else {
            callback.onSuccess(new Sharer.Result(data.getStringExtra(POST_ID)));
        }
        return true;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
