/*
 * Stand-in for the Facebook SDK class of this name: sign-in is not rebuilt here. Only the
 * members this app calls; no sign-in service is reachable, so every login reports an error.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    /**
     * Nothing to set up: there is no sign-in service to reach.
     */
    public static void sdkInitialize(Context context) {
    }
}
