// Stand-in for the Facebook SDK's ShareDialog: starts the Facebook app (any activity resolving ACTION)
// for result with the content; CallbackManager gives its result to the registered callback.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
    public static final String ACTION = "com.facebook.share";

    private final Activity mActivity;

    public ShareDialog(Activity activity) {
        mActivity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(CallbackManager.SHARE, callback);
    }

    public boolean canShow(ShareContent content) {
        return mActivity.getPackageManager().resolveActivity(new Intent(ACTION), 0) != null;
    }

    public void show(ShareContent content) {
        mActivity.startActivityForResult(new Intent(ACTION).putExtras(content.extras), CallbackManager.SHARE);
    }
}
