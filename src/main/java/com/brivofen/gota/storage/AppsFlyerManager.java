/*
 * Sends analytics events to the AppsFlyer SDK. init builds one conversion listener and reuses it,
 * then initialises and starts the SDK with the activity. Each event helper first fills shared army
 * fields from ArmyManager.army through addEventContext, so that army has to be loaded before
 * anything is logged. Purchase logging looks up the Play Billing SkuDetails by product id and adds
 * revenue and currency only when a SKU is found. It then logs an af_purchase event and a second
 * event named after the product id.
 */
package com.brivofen.gota.storage;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.SkuDetails;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.brivofen.gota.vo.client.InAppPurchase;
import com.brivofen.gota.vo.client.SpecialSale;
import com.brivofen.gota.vo.server.Army;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerManager {

    public static final String APPS_FLYER_API_KEY = "YOUR_APPSFLYER_DEV_KEY";


    /**
     * Event name strings for rewarded videos and auction outcomes, usable as eventName in
     * logEvent.
     */
    public static final String RV_DOUBLE_TROPHIES = "rv_double_trophies";
    public static final String RV_SPEED_UP_MILITARY_TECH = "rv_speed_up_military_tech";
    public static final String RV_SPEED_UP_COOLDOWN_CAPABILITIES = "rv_speed_up_cooldown_capabilities";
    public static final String RV_PRODUCTION_WHILE_AWAY_ADDITION = "rv_while_away_addition";
    public static final String RV_VIDEOS_FOR_CRYSTALS = "rv_videos_for_crystals";
    public static final String RV_REFILL_BANK_DONATIONS = "rv_refill_bank_donations";
    public static final String RV_REFILL_DONATIONS = "rv_refill_donations";
    public static final String RV_REFILL_ATTACKS = "rv_refill_attacks";
    public static final String RV_REFILL_ROULETTE = "rv_refill_roulette";

    public static final String AUCTION_CLAIM_OK = "auction_claim_ok";
    public static final String AUCTION_BID_OK = "auction_bid_ok";
    public static final String AUCTION_NO_GOLD_CLAIM = "auction_no_gold_claim";
    public static final String AUCTION_BID_NO_GOLD = "auction_bid_no_gold";
    public static final String AUCTION_BID_NO_CRYSTALS = "auction_bid_no_crystals";

    /**
     * Created on the first init and kept afterwards, so later init calls pass the same listener to
     * the SDK.
     */
    private static AppsFlyerConversionListener conversionListener;

    static public void init(Activity activity) {
        // Register listener
        if (conversionListener == null) {
            conversionListener = new AppsFlyerConversionListener() {
                @Override
                public void onConversionDataSuccess(Map<String, Object> conversionData) {
                }

                @Override
                public void onConversionDataFail(String errorMessage) {
                }

                @Override
                public void onAppOpenAttribution(Map<String, String> attributionData) {

                }

                @Override
                public void onAttributionFailure(String errorMessage) {

                }
            };
        }

        // The SDK is initialised with the key and listener before start is called on the same
        // activity.
        AppsFlyerLib.getInstance().init(APPS_FLYER_API_KEY, conversionListener, activity);
        AppsFlyerLib.getInstance().start(activity);
    }

    static public void logEvent(Context context, String eventName, HashMap<String, Object> values) {
        AppsFlyerLib.getInstance().logEvent(context, eventName, values);
    }

    /**
     * Hands the public key, signature, purchase data, price, currency and extra params unchanged
     * to the SDK's validate-and-log call.
     */
    public static void logPurchaseWithValidation(Context context, String public_key, String signature, String dataPurchase, String price, String currency, HashMap<String, String> params) {
        AppsFlyerLib.getInstance().validateAndLogInAppPurchase(context, public_key, signature, dataPurchase, price, currency, params);
    }

    public static void logPurchase(Context context, InAppPurchase inAppPurchase) {
        HashMap<String, Object> eventValues = new HashMap<>();
        Army army = ArmyManager.army;
        addEventContext(army, eventValues);

        SkuDetails skuDetails = InAppManager.getSkuById(inAppPurchase.getId());

        if (skuDetails != null) {
            // getPriceAmountMicros is a long, so the division drops fractions: 4,990,000 micros
            // gives a revenue of 4.
            eventValues.put("af_revenue", skuDetails.getPriceAmountMicros() / 1000000);
        }
        eventValues.put("af_content", inAppPurchase.getAmount());
        eventValues.put("af_content_type", inAppPurchase.getName());
        eventValues.put("af_content_id", inAppPurchase.getId());
        if (skuDetails != null) {
            eventValues.put("af_currency", skuDetails.getPriceCurrencyCode());
        }

        logEvent(context, "af_purchase", eventValues);
        // The second event uses the product id as its name and carries only the army context, not
        // the purchase fields.
        logEvent(context, inAppPurchase.getId());
    }

    public static void logPurchase(Context context, SpecialSale specialSale) {
        HashMap<String, Object> eventValues = new HashMap<>();
        Army army = ArmyManager.army;
        addEventContext(army, eventValues);

        // A special sale contributes only its id, plus revenue and currency when the SKU is known.
        SkuDetails skuDetails = InAppManager.getSkuById(specialSale.getId());

        if (skuDetails != null) {
            eventValues.put("af_revenue", skuDetails.getPriceAmountMicros() / 1000000);
        }
        eventValues.put("af_content_id", specialSale.getId());
        if (skuDetails != null) {
            eventValues.put("af_currency", skuDetails.getPriceCurrencyCode());
        }

        logEvent(context, "af_purchase", eventValues);
        logEvent(context, specialSale.getId());
    }

    /**
     * Needs a non-null army. Later puts with the same key, such as "level" in logLevelUp, replace
     * these values. app_version is always 143.
     */
    private static void addEventContext(Army army, HashMap<String, Object> eventValues) {
        eventValues.put("time", System.currentTimeMillis());
        eventValues.put("name", army.getName());
        eventValues.put("level", army.getLevel());
        eventValues.put("crystals", army.getBlackCoins());
        eventValues.put("gold", army.getResources());
        eventValues.put("rank", army.getRank());
        eventValues.put("army_power", army.getWorth());
        eventValues.put("app_version", 143);
    }

    public static void logLevelUp(Context context, long newLevel) {
        HashMap<String, Object> eventValues = new HashMap<>();
        Army army = ArmyManager.army;
        addEventContext(army, eventValues);

        // Replaces the army's current level with the level just reached.
        eventValues.put("level", newLevel);
        logEvent(context, "af_level_achieved", eventValues);
    }

    /**
     * Logs an event named eventName whose values hold only the shared army context.
     */
    public static void logEvent(Context context, String eventName) {
        HashMap<String, Object> eventValues = new HashMap<>();
        Army army = ArmyManager.army;
        addEventContext(army, eventValues);
        logEvent(context, eventName, eventValues);
    }
}
