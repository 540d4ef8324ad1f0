package com.smartlook.sdk.smartlook;

import android.util.Log;

import com.smartlook.sdk.smartlook.analytics.identify.UserProperties;

/**
 * Stand-in for the Smartlook session-recording SDK (not served). Records nothing: it logs the user
 * properties it is given.
 */
public final class Smartlook {

    private Smartlook() {
    }

    public static void setUserProperties(UserProperties properties) {
        Log.i("Smartlook", "user properties " + properties);
    }
}
