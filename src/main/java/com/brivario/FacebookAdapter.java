/*
 * Connects the Facebook Android SDK to native code. It handles login with a fallback from full to
 * minimal permissions, session restore, fetching the friend list, and sharing through either
 * Android's chooser or a Facebook Open Graph dialog. init must run first: it creates the callback
 * manager and registers the login callback, and the host activity must pass its results to
 * handleActivityResult so those callbacks fire. Login outcomes and the friend list reach three
 * native methods, each called inside a runnable given to AndroidCppLoadedInfo.runWhenCppIsLoaded.
 * A SharedPreferences flag records that full permissions were refused, so later logins ask only
 * for the minimal set.
 */
package com.brivario;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.widget.ShareDialog;
import com.brivario.cppdatawrappers.FriendDataWrapper;
import com.brivario.utils.AndroidCppLoadedInfo;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All state is held in static fields, so one shared login and share setup serves every caller in
 * the process.
 */
public class FacebookAdapter {
    /**
     * Built by initFacebookCallback during init. tryToRestoreSession calls it directly, so init
     * must run before a session restore or this is still null.
     */
    private static FacebookCallback<LoginResult> mFacebookCallback = null;
    /**
     * Only logs share outcomes; it is registered on the share dialog when that dialog is built.
     */
    private static FacebookCallback<Sharer.Result> mShareCallBack = null;
    /**
     * Receives activity results through handleActivityResult and routes them to both the login and
     * the share callbacks registered on it.
     */
    private static CallbackManager mCallbackManager = null;
    private static ShareDialog mShareDialog = null;
    private static Context mContext = null;
    /**
     * Set by login and tryToRestoreSession. The preference helpers read and write through it, so
     * while it is null the declined flag reads as false and writes are dropped.
     */
    private static Activity loginActivity = null;

    private static final String FB_LOGIN_SHARED_PREFERENCES_NAME = "FacebookLoginPreferences";
    private static final List<String> LOGIN_FULL_PERMISSIONS = Arrays.asList("public_profile", "user_friends", "email");
    /**
     * The same as the full set without email; this is what a retry asks for after the full request
     * is refused.
     */
    private static final List<String> LOGIN_MINIMAL_PERMISSIONS = Arrays.asList("public_profile", "user_friends");
    /**
     * Held in a static field because Picasso keeps only a weak reference to a Target, and the
     * download could otherwise be collected before onBitmapLoaded runs; each pet share replaces
     * it.
     */
    private static Target picassoTarget = null;

    /**
     * Calling init again replaces the callback manager. A share dialog registered on the old
     * manager would no longer get results, which is why it is cleared here.
     */
    public static void init(Context ctx) {
        mContext = ctx;
        FacebookSdk.sdkInitialize(mContext);
        mCallbackManager = CallbackManager.Factory.create();
        // The next share builds a dialog for the new activity and callback manager.
        mShareDialog = null;

        // This must come before registerCallback, or a null callback would be registered.
        initFacebookCallback();
        LoginManager.getInstance().setDefaultAudience(DefaultAudience.FRIENDS);
        LoginManager.getInstance().registerCallback(mCallbackManager, mFacebookCallback);
    }

    /**
     * Does nothing when no login activity is known yet.
     */
    private static void setFullPermissionsDeclined(boolean fullPermissionsDeclined) {
        if (loginActivity != null) {
            // commit writes synchronously, so the flag is stored before the retry login starts.
            SharedPreferences settings = loginActivity.getSharedPreferences(FB_LOGIN_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("fbLoginFullPermissionsDeclined", fullPermissionsDeclined);
            editor.commit();
        }
    }

    private static boolean hasFullPermissionsBeenDeclined() {
        if (loginActivity != null) {
            SharedPreferences settings = loginActivity.getSharedPreferences(FB_LOGIN_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
            return settings.getBoolean("fbLoginFullPermissionsDeclined", false);
        } else {
            return false;
        }
    }

    /**
     * Full means every entry of LOGIN_FULL_PERMISSIONS is granted. For example, a token holding
     * public_profile and user_friends but not email returns false.
     */
    private static boolean isLoggedInWithFullPermissions() {
        if (isLoggedIn()) {
            AccessToken token = AccessToken.getCurrentAccessToken();
            Set<String> currentPermissions = token.getPermissions();
            for (String perm : LOGIN_FULL_PERMISSIONS) {
                if (!currentPermissions.contains(perm)) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * The login callback ignores its LoginResult argument and reads the current access token
     * instead. This lets tryToRestoreSession pass null.
     */
    private static void initFacebookCallback() {
        mFacebookCallback = new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // A login that succeeds without every full permission, such as one where email was
                // refused, still counts as success but records the refusal, so the next login asks
                // for the minimal set.
                if (!isLoggedInWithFullPermissions()) {
                    setFullPermissionsDeclined(true);
                }
                FacebookAdapter.onLoginSuccess();
                FacebookAdapter.getPlayingFriends();
            }

            @Override
            public void onCancel() {
                // On the first cancel the flag is set and a minimal-permission login starts at
                // once. If that second dialog is also cancelled, the flag is now set, so the call
                // reports success when a token already exists and otherwise reports a failure with
                // a null cause.
                if (loginActivity != null && !hasFullPermissionsBeenDeclined()) {
                    setFullPermissionsDeclined(true);
                    LoginManager.getInstance().logInWithReadPermissions(loginActivity, LOGIN_MINIMAL_PERMISSIONS);
                } else if (isLoggedIn()) {
                    onLoginSuccess();
                    getPlayingFriends();
                } else {
                    onLoginFail(null);
                }
            }

            @Override
            public void onError(FacebookException e) {
                // An error records the refusal as well, but unlike a cancel it does not retry; it
                // reports the error message straight away.
                if (loginActivity != null && !hasFullPermissionsBeenDeclined()) {
                    setFullPermissionsDeclined(true);
                }
                onLoginFail(e.getLocalizedMessage());
            }
        };

        mShareCallBack = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                System.out.println("Share onSuccess: " + result.getPostId());
            }

            @Override
            public void onCancel() {
                System.out.println("Share onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                System.out.println("Share onError");
                System.err.println(error.getLocalizedMessage());
                error.printStackTrace();
            }
        };
    }


    /**
     * cause may be null, as on a cancel without a session; it is passed to native code unchanged.
     */
    private static void onLoginFail(final String cause) {
        AndroidCppLoadedInfo.runWhenCppIsLoaded(new Runnable() {
            @Override
            public void run() {
                facebookLoginFail(cause);
            }
        });
    }


    private static void onLoginSuccess() {
        AndroidCppLoadedInfo.runWhenCppIsLoaded(new Runnable() {
            @Override
            public void run() {
                // The token is read when the runnable runs, which may be later than when it was
                // scheduled, so a logout in between reports a failure instead.
                AccessToken accessToken = AccessToken.getCurrentAccessToken();

                if (accessToken == null) {
                    facebookLoginFail("FB Access token not found.");
                } else {
                    facebookLoginSuccessWithToken(accessToken.getToken());
                }
            }
        });
    }


    public static void login(Activity activity) {
        // This must be assigned before the preference lookup below, because
        // hasFullPermissionsBeenDeclined reads through loginActivity.
        loginActivity = activity;

        List<String> permissions;
        if (hasFullPermissionsBeenDeclined()) {
            permissions = LOGIN_MINIMAL_PERMISSIONS;
        } else {
            permissions = LOGIN_FULL_PERMISSIONS;
        }
        LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
    }


    /**
     * Call this from the activity's onActivityResult. Before init it does nothing, and the login
     * and share callbacks never fire.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * This does nothing without a current token. With a token, it either reports success directly
     * through the login callback, which also fetches friends, or asks again for full permissions
     * when they are missing and have not been refused.
     */
    public static void tryToRestoreSession(Activity activity) {
        if (isLoggedIn()) {
            loginActivity = activity;
            if (isLoggedInWithFullPermissions() || hasFullPermissionsBeenDeclined()) {
                mFacebookCallback.onSuccess(null);
            } else {
                // try to login with full permissions. fb callback will decide if it has to fallback to minimal permissions or not
                login(activity);
            }
        }
    }

    public static void logout() {
        LoginManager.getInstance().logOut();
    }

    public static boolean isLoggedIn() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    /**
     * Writes the bitmap as a PNG named with the current millisecond time into the app's external
     * pictures folder and returns a file Uri. It returns null if writing throws IOException. The
     * 90 quality value has no effect on PNG, which is lossless.
     */
    public static Uri getLocalBitmapUri(Activity activity, Bitmap bmp) {
        Uri bmpUri = null;
        try {
            File file =  new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bmpUri;
    }

    private static void sharePetNative(ShareDataWrapper data, final Activity activity) {
        // Prepare intent
        picassoTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // The chooser offers the downloaded image together with a fixed link and hashtag.
                // If the download fails, onBitmapFailed does nothing, so no chooser appears.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("image/*");
                i.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(activity, bitmap));
                i.putExtra(Intent.EXTRA_TEXT, "https://game.example" + " " + "#examplegame");

                activity.startActivity(Intent.createChooser(i, "Share via.."));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };

        // The load runs asynchronously, so sharePetNative returns before the chooser opens.
        Picasso.with(activity.getApplicationContext())
                .load(data.imageUrl)
                .into(picassoTarget);
    }


    private static void shareGameNative(ShareDataWrapper data, Activity activity) {
        // Prepare intent
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, data.description + " " + "https://game.example/");

        activity.startActivity(Intent.createChooser(i, "Share via.."));
    }

    private static void shareResultsFb(ShareDataWrapper data, Activity activity) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        // Without a token, nothing is shown and native code is not told.
        if (accessToken == null) {
            System.err.println("FB Access token not found. Aborting!");
            return;
        } else {
            Set<String> grantedPermissions = AccessToken.getCurrentAccessToken().getPermissions();
            // The publish login starts on loginActivity rather than the activity passed in. This
            // call does not wait for it and goes straight on to build the dialog.
            if (!grantedPermissions.contains("publish_actions")) {
                LoginManager.getInstance().logInWithPublishPermissions(loginActivity, Arrays.asList("publish_actions"));
            }
        }

        try {
            // The dialog is built once after each init, bound to the activity passed, and reused on
            // later shares.
            if (mShareDialog == null) {
                mShareDialog = new ShareDialog(activity);
                mShareDialog.registerCallback(mCallbackManager, mShareCallBack);
            }

            ShareContent content = createShareContent(data);

            // canShow decides whether the dialog can show this content; when it is false, only a
            // log line results.
            if (mShareDialog.canShow(content)) {
                mShareDialog.show(content);
            } else {
                System.out.println("Unable to share. FB App might not be installed.");
            }
        } catch (Exception e) {
            System.err.println("Facebook share failed!");
            System.err.println(e.getLocalizedMessage());
            e.printStackTrace();
        }
    }


    /**
     * Gson runs ShareDataWrapper's no-arg constructor, so keys missing from the JSON keep their
     * empty-string defaults. For example, {"shareType":"share_game","description":"Hi"} reaches
     * shareGameNative with an empty title and imageUrl.
     */
    public static void share(Activity activity, String jsonData) {
        System.out.println("Facebook share started.");

        // Json deserialization
        ShareDataWrapper data = null;
        try {
            // Malformed JSON throws and returns before any share starts.
            data = new Gson().fromJson(jsonData, ShareDataWrapper.class);
        } catch (Exception e) {
            System.err.println("Unable to parse share json data. Aborting!");
            e.printStackTrace();
            return;
        }
        // Gson gives null for a null or empty string.
        if (data == null) {
            System.err.println("Unable to parse share json data. Aborting!");
            return;
        }

        // Only "share_pet" and "share_game" use Android's share chooser. Every other shareType,
        // including the default empty string and null, goes to the Facebook Open Graph dialog.
        if ("share_pet".equals(data.shareType)) {
            sharePetNative(data, activity);
        } else if ("share_game".equals(data.shareType)) {
            shareGameNative(data, activity);
        } else {
            shareResultsFb(data, activity);
        }
    }

    /**
     * Copies title, imageUrl and description into an Open Graph object with a fixed type and URL.
     */
    private static ShareOpenGraphContent createShareContent(ShareDataWrapper data) {
        ShareOpenGraphObject object = new ShareOpenGraphObject.Builder()
                .putString("og:type", "games.victory")
                .putString("og:title", data.title)
                .putString("og:image", data.imageUrl)
                .putString("og:description", data.description)
                .putString("og:url", "http://game.example")
                .build();

        ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
                .setActionType("games.celebrate")
                .putObject("games:victory", object)
                .build();

        // The preview property name must match the "games:victory" key used in putObject above, so
        // the dialog can find the object to preview.
        return new ShareOpenGraphContent.Builder()
                .setPreviewPropertyName("games:victory")
                .setAction(action)
                .build();
    }


    // CALL THIS METHOD ONLY IF USER IS LOGGED
    public static void getPlayingFriends() {
        // The token is passed unchecked, which is why callers must already be logged in.
        AccessToken token = AccessToken.getCurrentAccessToken();

        GraphRequest graphRequest = GraphRequest.newMyFriendsRequest(token, new GraphRequest.GraphJSONArrayCallback() {
            @Override
            public void onCompleted(JSONArray array, GraphResponse response) {

                // A null array, such as from a failed request, produces no native call.
                if (array != null) {
                    try {
                        List<FriendDataWrapper> friendsList = new ArrayList<FriendDataWrapper>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject friendObject = array.getJSONObject(i);
                            String id = friendObject.getString("id");
                            String name = friendObject.getString("name");
                            // The picture url sits at picture.data.url, matching the picture field
                            // requested below. If any entry lacks id, name or this path, a
                            // JSONException is thrown and the whole list is dropped without a
                            // native call.
                            String imgUrl = friendObject.getJSONObject("picture").getJSONObject("data").getString("url");

                            friendsList.add(new FriendDataWrapper(id, name, imgUrl));
                        }

                        // The list is serialized on the callback thread. Only the finished JSON
                        // string is captured by the runnable, so native code receives one complete
                        // snapshot.
                        final String friendsJson = new Gson().toJson(friendsList);
                        AndroidCppLoadedInfo.runWhenCppIsLoaded(new Runnable() {
                            @Override
                            public void run() {
                                facebookFriendsLoaded(friendsJson);
                            }
                        });

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

        Bundle param = new Bundle();
        // The picture field requests a 200 by 200 image, which is what the url read above points
        // to.
        param.putString("fields", "id,name,first_name,last_name,picture.type(normal).height(200).width(200)");
        graphRequest.setParameters(param);
        // The request runs asynchronously, so getPlayingFriends returns before onCompleted runs.
        graphRequest.executeAsync();

    }

    // Call Natives Methods
    public static native void facebookLoginFail(String msg);
    /**
     * These are implemented in native code. Here they are called only inside runWhenCppIsLoaded
     * runnables, so they are never called before the native side is ready.
     */
    public static native void facebookLoginSuccessWithToken(String token);
    public static native void facebookFriendsLoaded(String friendsJson);


    /**
     * The JSON share payload that share parses with Gson. Only shareType chooses the route; title,
     * description and imageUrl supply the content.
     */
    private static class ShareDataWrapper {
        String title = "";
        String description = "";
        String imageUrl = "";
        String shareType = "";

        int userId = 0;
    }
}
