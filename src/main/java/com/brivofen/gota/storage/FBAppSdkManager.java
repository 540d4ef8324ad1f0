/*
 * Sends analytics events and purchase records to the Facebook App Events logger, tagging purchases
 * with a snapshot of the current army's stats. init creates one shared logger from an activity and
 * must run before any log call, since every logging method uses that static field directly.
 * Purchase logging looks up the store SKU by product id and records a value only when that SKU is
 * known.
 */
package com.brivofen.gota.storage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.android.billingclient.api.SkuDetails;
import com.facebook.appevents.AppEventsLogger;
import com.brivofen.gota.vo.client.InAppPurchase;
import com.brivofen.gota.vo.client.SpecialSale;
import com.brivofen.gota.vo.server.Army;

import java.math.BigDecimal;
import java.util.Currency;

public class FBAppSdkManager {

    /**
     * Created once by init and shared by every method; it stays null until init runs.
     */
    private static AppEventsLogger appEventsLogger;

    public static void init(final Activity activity) {
        if (appEventsLogger == null) {
            appEventsLogger = AppEventsLogger.newLogger(activity);
        }
    }

    /**
     * Reads ArmyManager.army for the event context, so the army must be set. The price becomes
     * whole currency units by integer division, e.g. 4,990,000 micros logs 4, and if no SKU
     * matches the id nothing is logged.
     */
    public static void logPurchase(Context context, InAppPurchase iap) {
        Bundle params = new Bundle();
        addEventContext(ArmyManager.army, params);
        params.putSerializable("id", iap.getId());

        SkuDetails skuDetails = InAppManager.getSkuById(iap.getId());
        // the price is in micros
        long price = skuDetails != null ? skuDetails.getPriceAmountMicros() / 1000000 : 0L;
        // the currency is only known when the sku was found
        if (skuDetails != null) {
            appEventsLogger.logPurchase(BigDecimal.valueOf(price), Currency.getInstance(skuDetails.getPriceCurrencyCode()), params);
        }
    }

    /**
     * Same flow as the InAppPurchase overload, keyed by the special sale's id.
     */
    public static void logPurchase(final Context context, final SpecialSale specialSale) {
        Bundle params = new Bundle();
        addEventContext(ArmyManager.army, params);
        params.putSerializable("id", specialSale.getId());

        SkuDetails skuDetails = InAppManager.getSkuById(specialSale.getId());
        // the price is in micros
        long price = skuDetails != null ? skuDetails.getPriceAmountMicros() / 1000000 : 0L;
        // the currency is only known when the sku was found
        if (skuDetails != null) {
            appEventsLogger.logPurchase(BigDecimal.valueOf(price), Currency.getInstance(skuDetails.getPriceCurrencyCode()), params);
        }
    }

    /**
     * Event names get a "custom_" prefix, so "level_up" is sent as "custom_level_up".
     */
    public static void logEvent(String actionName, Bundle params) {
        final String concat = String.format("custom_%s",actionName);
        appEventsLogger.logEvent(concat, params);
    }

    public static void logEvent(String actionName) {
        final String concat = String.format("custom_%s",actionName);
        appEventsLogger.logEvent(concat);
    }

    /**
     * Fills the bundle with the current time and the army's stats: crystals comes from
     * getBlackCoins, gold from getResources and army_power from getWorth, while app_version is a
     * fixed value.
     */
    private static void addEventContext(Army army, Bundle bundle) {
        bundle.putLong("time", System.currentTimeMillis());
        bundle.putString("name", army.getName());
        bundle.putLong("level", army.getLevel());
        bundle.putLong("crystals", army.getBlackCoins());
        bundle.putLong("gold", army.getResources());
        bundle.putLong("rank", army.getRank());
        bundle.putLong("army_power", army.getWorth());
        bundle.putLong("app_version", 143L);
    }
}
