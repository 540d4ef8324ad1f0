/*
 * Holds market category and status strings and reports how many of a named unit the army holds in
 * a given category, with getUnitAmount sending each of the first three categories to the matching
 * ArmyManager lookup.
 */
package com.brivofen.gota.storage;

import android.app.Activity;

import com.brivofen.gota.callbacks.ParentCallBack;
import com.brivofen.gota.vo.server.Event;

public class MarketManagerV2 {

    public static String OPTION_1 = "ATTACK UNITS";
    public static String OPTION_2 = "DEFENSE UNITS";
    public static String OPTION_3 = "NATURAL RESOURCES";
    public static String OPTION_4 = "TECHNOLOGY LEVEL";

    public static final String CREATED = "CREATED";
    public static final String COMPLETED = "COMPLETED";
    public static final String BOUGHT = "BOUGHT";
    public static final String SOLD = "SOLD";
    public static final String CANCELED = "CANCELED";

    /**
     * The comparison ignores case, so "sell" and "Sell" also match.
     */
    public static boolean isSell(String name) {
        return name.equalsIgnoreCase("SELL");
    }

    /**
     * The type is matched case-insensitively against the first three options; TECHNOLOGY LEVEL or
     * any other type returns 0 without a lookup.
     */
    public static long getUnitAmount(String name, String type) {
        if (type.equalsIgnoreCase(OPTION_1)) {
            return ArmyManager.getAttackUnitByName(name).getAmount();
        }

        if (type.equalsIgnoreCase(OPTION_2)) {
            return ArmyManager.getDefenceUnitByName(name).getAmount();
        }

        if (type.equalsIgnoreCase(OPTION_3)) {
            return ArmyManager.getNaturalResourceByName(name).getAmount();
        }
        return 0;
    }

    public static void openAuctionDialog(Activity activity, Event item, ParentCallBack parentCallBack) {
    }

    public static void openNewItemDialog(Activity activity, String actionType) {
    }
}
