// Stand-in for the Facebook SDK's ShareOpenGraphAction: its type and objects in a Bundle.
package com.facebook.share.model;

import android.os.Bundle;

public final class ShareOpenGraphAction {
    public static final String ACTION_TYPE = "action_type";

    final Bundle mProperties;

    private ShareOpenGraphAction(Bundle properties) {
        mProperties = properties;
    }

    public static final class Builder {
        private final Bundle mProperties = new Bundle();

        public Builder setActionType(String actionType) {
            mProperties.putString(ACTION_TYPE, actionType);
            return this;
        }

        public Builder putObject(String key, ShareOpenGraphObject object) {
            // Stores the object's Bundle, where the SDK puts the object itself as a Parcelable.
            mProperties.putBundle(key, object.mProperties);
            return this;
        }

        public ShareOpenGraphAction build() {
            return new ShareOpenGraphAction(mProperties);
        }
    }
}
