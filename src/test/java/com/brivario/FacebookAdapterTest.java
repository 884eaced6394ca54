/*
 * Robolectric tests of FacebookAdapter, run through MainActivity. Each test plays the person by
 * answering the login or share screens the adapter starts. It then compares CppGame.calls() with
 * the game calls it expects, in order. The tests cover login, session restore, logout, the friends
 * list and the three share kinds. idle() runs queued main-looper work before the checks that need
 * it.
 */
package com.brivario;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.brivario.mcbingo.MainActivity;
import com.brivario.utils.AndroidCppLoadedInfo;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.widget.ShareDialog;

import cppgame.CppGame;
import cppgame.StartApp;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookAdapterTest {
    private static final List<String> FULL = asList("public_profile", "user_friends", "email");
    private static final List<String> MINIMAL = asList("public_profile", "user_friends");
    /**
     * This is single-quoted JSON, which org.json reads leniently. Its picture.data.url becomes
     * pictureUrl in ANN_JSON, the Gson form of a FriendDataWrapper with the fields id, name and
     * pictureUrl.
     */
    private static final String ANN = "{'id':'1','name':'Ann','picture':{'data':{'url':'http://p/1'}}}";
    private static final String ANN_JSON = "{\"id\":\"1\",\"name\":\"Ann\",\"pictureUrl\":\"http://p/1\"}";

    private MainActivity a;

    @Before
    public void setUp() throws Exception {
        // The C++-loaded flag is reset and set again, and the token is cleared, before the
        // activity is built. This gives each test a fresh flag and no session.
        AndroidCppLoadedInfo.clear();
        AndroidCppLoadedInfo.nativeCallSetIsCppLoaded();
        AccessToken.setCurrentAccessToken(null);
        // Each test starts with Ann as the only friend unless it sets its own list.
        GraphRequest.friends = new JSONArray("[" + ANN + "]");
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Plays the person: gives the next started screen this result; returns the permissions it asked. */
    private List<String> answer(int resultCode, Intent data) {
        // This takes and removes the next screen started for a result, so each call answers a new
        // screen. The permissions come from the request, not from the answer.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(started.intent, resultCode, data);
        return started.intent.getStringArrayListExtra(CallbackManager.PERMISSIONS);
    }

    private static Intent granted(String token, List<String> permissions) {
        // A granting answer carries a token and the permissions actually granted, which may be
        // fewer than were asked.
        return new Intent().putExtra(CallbackManager.TOKEN, token).putStringArrayListExtra(CallbackManager.PERMISSIONS, new ArrayList<>(permissions));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginGivesTokenThenFriendsAndKeepsDecline() {
        FacebookAdapter.login(a);
        // The first login asks for all three permissions. The second login grants only the minimal
        // set, so the third login asks for the minimal set, and the declined permission is not
        // asked again.
        assertEquals(FULL, answer(RESULT_OK, granted("t1", FULL)));
        // The only friends call in the expected list comes after the first token, once idle has
        // run the queued work.
        idle();
        FacebookAdapter.login(a);
        assertEquals(FULL, answer(RESULT_OK, granted("t2", MINIMAL)));
        FacebookAdapter.login(a);
        // A cancel that carries an error reaches the game as facebookLoginFail with that error's
        // message.
        assertEquals(MINIMAL, answer(RESULT_CANCELED, new Intent().putExtra(CallbackManager.ERROR, "No network")));
        assertEquals(asList("facebookLoginSuccessWithToken(t1)", "facebookFriendsLoaded([" + ANN_JSON + "])",
                "facebookLoginSuccessWithToken(t2)", "facebookLoginFail(No network)"), CppGame.calls());
    }

    @Test
    public void cancelRetriesOnceWithMinimalSetThenFails() {
        FacebookAdapter.login(a);
        // A plain cancel retries once with the minimal set. A second cancel starts no further
        // screen and fails with a null message.
        assertEquals(FULL, answer(RESULT_CANCELED, null));
        assertEquals(MINIMAL, answer(RESULT_CANCELED, null));
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        assertEquals(asList("facebookLoginFail(null)"), CppGame.calls());
    }

    @Test
    public void restoreSession() {
        // With no token, the restore starts nothing and sends nothing.
        FacebookAdapter.tryToRestoreSession(a);
        assertNull(shadowOf(a).peekNextStartedActivityForResult());
        AccessToken.setCurrentAccessToken(new AccessToken("full", FULL));
        // A token with all permissions restores at once. A minimal token also restores, and its
        // restore also starts a full-permission login.
        FacebookAdapter.tryToRestoreSession(a);
        AccessToken.setCurrentAccessToken(new AccessToken("min", MINIMAL));
        FacebookAdapter.tryToRestoreSession(a);
        // The full-permission login it starts is declined; the next restore keeps the minimal token.
        assertEquals(FULL, answer(RESULT_CANCELED, null));
        FacebookAdapter.tryToRestoreSession(a);
        idle();
        String friends = "facebookFriendsLoaded([" + ANN_JSON + "])";
        // Four calls are expected: successes for the full and the minimal token, then two
        // identical friends loads.
        assertEquals(asList("facebookLoginSuccessWithToken(full)", "facebookLoginSuccessWithToken(min)", friends, friends), CppGame.calls());
    }

    @Test
    public void logoutEndsSession() {
        assertFalse(FacebookAdapter.isLoggedIn());
        FacebookAdapter.login(a);
        answer(RESULT_OK, granted("t", FULL));
        assertTrue(FacebookAdapter.isLoggedIn());
        // logout clears the session that the granted login set up.
        FacebookAdapter.logout();
        assertFalse(FacebookAdapter.isLoggedIn());
    }

    @Test
    public void friendsReachGameAsOneListAndFailedRequestSendsNothing() throws Exception {
        GraphRequest.friends = new JSONArray("[" + ANN + ",{'id':'2','name':'Bo','picture':{'data':{'url':'http://p/2'}}}]");
        FacebookAdapter.login(a);
        answer(RESULT_OK, granted("t", FULL));
        // getPlayingFriends after logout adds no call. The only friends call, holding both friends
        // in one list, follows the login.
        FacebookAdapter.logout();
        FacebookAdapter.getPlayingFriends();
        idle();
        assertEquals(asList("facebookLoginSuccessWithToken(t)", "facebookFriendsLoaded([" + ANN_JSON
                + ",{\"id\":\"2\",\"name\":\"Bo\",\"pictureUrl\":\"http://p/2\"}])"), CppGame.calls());
    }

    @Test
    public void friendMissingFieldDropsList() throws Exception {
        // Bo has no picture, so even Ann is not sent: the whole list is dropped and only the token
        // success remains.
        GraphRequest.friends = new JSONArray("[" + ANN + ",{'id':'2','name':'Bo'}]");
        FacebookAdapter.login(a);
        answer(RESULT_OK, granted("t", FULL));
        idle();
        assertEquals(asList("facebookLoginSuccessWithToken(t)"), CppGame.calls());
    }

    /** The intent the "Share via.." chooser offers. */
    private Intent chosen() {
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals("Share via..", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void sharePetSharesSavedImage() throws Exception {
        File pet = new File(a.getCacheDir(), "pet.png");
        try (FileOutputStream out = new FileOutputStream(pet)) {
            // A 3 by 2 PNG goes into the cache. The decoded width of 3 later shows that the shared
            // file holds this image.
            Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FacebookAdapter.share(a, "{'shareType':'share_pet','imageUrl':'" + Uri.fromFile(pet) + "'}");
        // The share_pet chooser is waited for, unlike the share_game chooser, which is read
        // straight away.
        StartApp.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent send = chosen();
        assertEquals(Intent.ACTION_SEND + " image/* https://game.example #examplegame",
                send.getAction() + " " + send.getType() + " " + send.getStringExtra(Intent.EXTRA_TEXT));
        File saved = new File(send.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath());
        // The shared stream points into the app's external Pictures directory, not into the cache
        // where the source image lies.
        assertEquals(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES), saved.getParentFile());
        assertEquals(3, BitmapFactory.decodeFile(saved.getPath()).getWidth());
    }

    @Test
    public void shareGameSharesText() {
        // share_game sends plain text: the description followed by the game's address.
        FacebookAdapter.share(a, "{'shareType':'share_game','description':'Play!'}");
        Intent send = chosen();
        assertEquals(Intent.ACTION_SEND + " text/plain Play! https://game.example/",
                send.getAction() + " " + send.getType() + " " + send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareResultsOpensOpenGraphDialog() {
        String json = "{'title':'Won','description':'Bingo!','imageUrl':'http://img'}";
        // Standard output is captured to read the adapter's printed messages. It is restored in
        // finally, even when an assertion fails.
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            // Malformed JSON, an empty string, a null shareType and an Open Graph share without a
            // login all start no screen.
            FacebookAdapter.share(a, "{bad");
            FacebookAdapter.share(a, "");
            FacebookAdapter.share(a, "{'shareType':null}");
            FacebookAdapter.share(a, json);
            assertNull(shadowOf(a).peekNextStartedActivityForResult());
            FacebookAdapter.login(a);
            answer(RESULT_OK, granted("t", FULL));
            // Once logged in, the share first requests publish_actions. After that grant, "Unable
            // to share" is printed while no activity resolves ShareDialog.ACTION.
            FacebookAdapter.share(a, json);
            assertEquals(asList("publish_actions"), answer(RESULT_OK, granted("t", asList("publish_actions"))));
            assertTrue(printed.toString().contains("Unable to share"));
            ResolveInfo facebookApp = new ResolveInfo();
            facebookApp.activityInfo = new ActivityInfo();
            facebookApp.activityInfo.packageName = "com.facebook.katana";
            facebookApp.activityInfo.name = "ShareActivity";
            // With an activity registered for ShareDialog.ACTION, the next share opens the Open
            // Graph dialog. Its intent carries the action type, the preview property and the
            // victory object's og fields.
            shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(ShareDialog.ACTION), facebookApp);
            FacebookAdapter.share(a, json);
            Intent share = shadowOf(a).peekNextStartedActivityForResult().intent;
            Bundle victory = share.getBundleExtra("games:victory");
            assertEquals("games.celebrate games:victory games.victory Won http://img Bingo! http://game.example",
                    String.join(" ", share.getStringExtra(ShareOpenGraphAction.ACTION_TYPE), share.getStringExtra(ShareOpenGraphContent.PREVIEW_PROPERTY_NAME),
                            victory.getString("og:type"), victory.getString("og:title"), victory.getString("og:image"),
                            victory.getString("og:description"), victory.getString("og:url")));
            // The dialog's answer with a post id is printed as Share onSuccess with that id.
            answer(RESULT_OK, new Intent().putExtra(CallbackManager.POST_ID, "42"));
            assertTrue(printed.toString().contains("Share onSuccess: 42"));
            // After the screen is recreated, as on rotation, the dialog opens from the new one.
            a = Robolectric.buildActivity(MainActivity.class).setup().get();
            FacebookAdapter.share(a, json);
            answer(RESULT_OK, new Intent().putExtra(CallbackManager.POST_ID, "43"));
            assertTrue(printed.toString().contains("Share onSuccess: 43"));
        } finally {
            System.setOut(stdout);
        }
    }
}
