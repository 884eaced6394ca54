// Stand-in for the Facebook SDK's ShareOpenGraphContent: the preview property name beside the
// action's properties.
package com.facebook.share.model;

import android.os.Bundle;

public final class ShareOpenGraphContent extends ShareContent {
    public static final String PREVIEW_PROPERTY_NAME = "preview_property_name";

    private ShareOpenGraphContent(Bundle extras) {
        super(extras);
    }

    public static final class Builder {
        private final Bundle mExtras = new Bundle();

        public Builder setPreviewPropertyName(String name) {
            mExtras.putString(PREVIEW_PROPERTY_NAME, name);
            return this;
        }

        /**
         * The SDK keeps the action as an object; this stub flattens it into extras.
         */
        public Builder setAction(ShareOpenGraphAction action) {
            mExtras.putAll(action.mProperties);
            return this;
        }

        public ShareOpenGraphContent build() {
            return new ShareOpenGraphContent(mExtras);
        }
    }
}
