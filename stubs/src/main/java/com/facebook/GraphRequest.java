// Stand-in for the Facebook SDK's GraphRequest: the "my friends" request, answered later on the main
// looper from the friends a run hands in.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;

public class GraphRequest {
    /** The friends as the Graph API gives them (id, name, picture.data.url); a run sets them. */
    public static JSONArray friends = new JSONArray();

    private final AccessToken mToken;
    private final GraphJSONArrayCallback mCallback;

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private GraphRequest(AccessToken token, GraphJSONArrayCallback callback) {
        mToken = token;
        mCallback = callback;
    }

    public static GraphRequest newMyFriendsRequest(AccessToken token, GraphJSONArrayCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mToken == null) {
                mCallback.onCompleted(null, new GraphResponse("No access token"));
            } else {
                mCallback.onCompleted(friends, new GraphResponse(null));
            }
        });
    }
}
