// Stand-in for the Facebook SDK's ShareContent: what the share intent carries, as extras.
package com.facebook.share.model;

import android.os.Bundle;

public abstract class ShareContent {
    public final Bundle extras;

    ShareContent(Bundle extras) {
        this.extras = extras;
    }
}
