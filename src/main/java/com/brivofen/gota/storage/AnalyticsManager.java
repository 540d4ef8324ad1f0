/*
 * Static helpers that send app events to several places: Firebase Analytics for screens and
 * events, FBAppSdkManager alongside each Firebase event, and the game server through RemoteService
 * for logEventToDB. Screen and category names come from the nested enums in lowercase.
 * setCurrentScreen and logEventToDB catch and ignore any exception, so failures there never reach
 * the caller.
 */
package com.brivofen.gota.storage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.android.billingclient.api.SkuDetails;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.vo.server.AnalyticsEvent;
import com.brivofen.gota.vo.server.Army;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AnalyticsManager {

    private static AppEventsLogger appEventsLogger;

    public static FirebaseAnalytics getFirebaseAnalytics(Activity context) {
        return FirebaseAnalytics.getInstance(context);
    }

    /**
     * Sends the enum constant's name in lowercase, so SCREEN.HOME_BASE becomes 'home_base'.
     */
    public static void setCurrentScreen(Activity context, FirebaseAnalytics firebaseAnalytics, SCREEN screen) {
        try {
            firebaseAnalytics.setCurrentScreen(context, screen.name().toLowerCase(), null);
        } catch (Exception e) {
            // do nothing if fails
        }
    }

    /**
     * Builds a bundle with the lowercased category and an item name filled into the ITEM_NAME
     * format. For example, CURRENT_LEVEL with '7' gives 'level_7'. The same bundle goes to
     * FBAppSdkManager under the category name. formatValue must be non-null because it is
     * lowercased.
     */
    public static void logEvent(FirebaseAnalytics firebaseAnalytics, String event, ITEM_CATEGORY category, ITEM_NAME itemName, String formatValue) {
        if (firebaseAnalytics == null) return;

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category.name().toLowerCase());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, String.format(itemName.getFormat(), formatValue.toLowerCase()));

        firebaseAnalytics.logEvent(event, bundle);
        FBAppSdkManager.logEvent(category.name().toLowerCase(), bundle);
    }

    /**
     * Sends the event to Firebase with an empty bundle and passes only the bare event name to
     * FBAppSdkManager.
     */
    public static void logEvent(FirebaseAnalytics firebaseAnalytics, String event) {
        if (firebaseAnalytics == null) return;

        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(event, bundle);
        FBAppSdkManager.logEvent(event);
    }

    /**
     * Builds a JSON payload from the current ArmyManager.army plus the session counter and adds a
     * price when the type matches a SKU known to InAppManager. It then posts the payload
     * asynchronously and ignores both the callback result and any exception raised while building
     * it.
     */
    public static void logEventToDB(Context context, String type) {
        try {
            AnalyticsEvent analyticsEvent = new AnalyticsEvent();
            analyticsEvent.setName(type);

            Army army = ArmyManager.army;
            Map<String, Object> payload = new HashMap<>();
            payload.put("time", System.currentTimeMillis());
            payload.put("army_name", army.getName());
            payload.put("level", army.getLevel());
            payload.put("crystals", army.getBlackCoins());
            payload.put("gold", army.getResources());
            payload.put("rank", army.getRank());
            payload.put("army_power", army.getWorth());
            payload.put("sessions_counter", LocalStorageManager.getValue(LocalStorageManager.SESSIONS_COUNTER));
            payload.put("country", army.getCountryCode());
            payload.put("app_version", 143);
            SkuDetails skuDetails = InAppManager.getSkuById(type);
            if (skuDetails != null)
                payload.put("price", skuDetails.getPrice());

            analyticsEvent.setPayload(new Gson().toJson(payload));

            RemoteService.getInstance().getAnalyticsServiceApi().addEvent("ADMIN", analyticsEvent, new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    // do nothing
                }

                @Override
                public void failure(RetrofitError error) {
                    // do nothing
                }
            });
        } catch (Exception e) {
            // do nothing.
        }
    }

    /**
     * The lowercased names of these constants are sent as the item category and as the
     * FBAppSdkManager event name.
     */
    public enum ITEM_CATEGORY {
        NEW, RETURNING, LEVEL_UP, INAPP_CLICKED, INAPP_COMPLETED, INAPP_FAILED, INAPP_CRYSTALS_SPENT, OTHER_CRSYTALS_SPENT
    }

    public enum ITEM_NAME {

        /**
         * Each format receives the lowercased formatValue in logEvent, and only CURRENT_LEVEL adds
         * a prefix to it.
         */
        COUNTRY_NAME("%s"), CURRENT_LEVEL("level_%s"), INAPP_ID("%s"), OFFER_ID("%s"), CRYSTALS_SPENT_SOURCE("%s");

        private final String format;

        ITEM_NAME(String format) {
            this.format = format;
        }

        public String getFormat() {
            return format;
        }
    }

    /**
     * setCurrentScreen sends these constant names in lowercase.
     */
    public enum SCREEN {

        WELCOME_START, HOME_BASE,
        HEAD_QUARTERS, ATTACK_UNITS, DEFENSE, PRODUCTION, RESOURCES,
        RND, MISSIONS, ATTACK_CENTER, ATTACK_POWER_POINTS,
        ROULETTE, WHEEL_OF_FORTUNE,
        COLONY_RANKS, CLAN_RANKS, COUNTRY_RANKS,
        WAR_LOG, CHAT_ROOM, MESSAGES, ACCOUNT,
        CREATE_CLAN, MY_CLAN,
        WARS, TRADE_CENTER, IN_APP, FINANCE,
        EVENTS, MILITARY_PROJECTS, MARKET
    }

}
