/*
 * Logs each call through android.util.Log and sends nothing, unlike the AppsFlyer SDK, which
 * reports installs and events to its servers; the conversion listener given to init is never
 * called.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the AppsFlyer SDK's AppsFlyerLib (its core cannot load on the JVM). Sends nothing:
 * it logs what it is given.
 */
public class AppsFlyerLib {

    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private String devKey;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        this.devKey = devKey;
        Log.i(TAG, "init devKey=" + devKey + " listener=" + (conversionListener != null));
        return this;
    }

    public void start(Context context) {
        if (devKey == null) {
            Log.w(TAG, "start before init");
            return;
        }
        Log.i(TAG, "start " + context.getPackageName());
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "logEvent " + eventName + " " + eventValues);
    }

    public void validateAndLogInAppPurchase(Context context, String publicKey, String signature, String purchaseData,
                                            String price, String currency, Map<String, String> additionalParameters) {
        Log.i(TAG, "validateAndLogInAppPurchase price=" + price + " " + currency + " data=" + purchaseData
                + " signature=" + signature + " params=" + additionalParameters);
    }
}
