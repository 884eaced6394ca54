// Stand-in for the Facebook SDK's AccessToken: a token, its granted permissions, and the current one.
package com.facebook;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class AccessToken {
    private static AccessToken sCurrent = null;
    private final String mToken;
    private final Set<String> mPermissions;

    public AccessToken(String token, Collection<String> permissions) {
        mToken = token;
        mPermissions = new HashSet<>(permissions);
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    /**
     * Here only a static field is set; the SDK also caches the token and broadcasts the change.
     */
    public static void setCurrentAccessToken(AccessToken token) {
        sCurrent = token;
    }

    public String getToken() {
        return mToken;
    }

    public Set<String> getPermissions() {
        return mPermissions;
    }
}
