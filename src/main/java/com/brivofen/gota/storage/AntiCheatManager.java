/*
 * Keeps a single key string that summarises an army's counters, stored as JSON in the "appLocal"
 * SharedPreferences under "antiCheat". setLocalKey puts the key in the static field and then
 * writes it. loadFromLocal reads it back through create and replaces the field, even with null
 * when nothing is stored. isKeyAlignedWithArmy splits a key on the separator and compares its
 * eight fields, in the order getEncryptionString joins them, with the current ArmyManager.army.
 */
package com.brivofen.gota.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivofen.gota.vo.server.Army;

import java.lang.reflect.Type;

public class AntiCheatManager {
    public static final String SEPERATOR = "-";

    /**
     * Key held in memory and shared by every method here; it is null until it is set or loaded.
     */
    public static String localKey;

    public static void init(Context context, Boolean isNewArmyOrUserClaim) {
        loadFromLocal(context);
    }

    public static void setLocalKey(String key, Context context) {
        localKey = key;
        saveOnLocal(context);
    }

    public static boolean isValidLocalKey(Context context) {
        return true;
    }

    /**
     * Joins eight counters with the separator; for example, resources 100, 5 crystals, unit totals
     * 3, 2 and 1, 7 successful attacks, rank 4 and power 50 give "100-5-3-2-1-7-4-50".
     */
    public static String getEncryptionString(Army army) {
        return String.valueOf(army.getResources())
                + SEPERATOR
                + String.valueOf(army.getBlackCoins())
                + SEPERATOR
                + String.valueOf(ArmyManager.getTotalAttackUnits(army))
                + SEPERATOR
                + String.valueOf(ArmyManager.getTotalDefenceUnits(army))
                + SEPERATOR
                + String.valueOf(ArmyManager.getTotalProductionUnits(army))
                + SEPERATOR
                + String.valueOf(ArmyManager.army.getTotalSuccessfullAttacks())
                + SEPERATOR
                + String.valueOf(ArmyManager.army.getAggressiveRank())
                + SEPERATOR
                + String.valueOf(ArmyManager.army.getPower());
    }

    /**
     * The key must split into at least eight pieces, or the indexing throws
     * ArrayIndexOutOfBoundsException; the && chain stops at the first field that differs.
     */
    public static boolean isKeyAlignedWithArmy(String key) {
        String[] s = key.split(SEPERATOR);
        return s[0].equals(String.valueOf(ArmyManager.army.getResources())) &&
                s[1].equals(String.valueOf(ArmyManager.army.getBlackCoins())) &&
                s[2].equals(String.valueOf(ArmyManager.getTotalAttackUnits(ArmyManager.army))) &&
                s[3].equals(String.valueOf(ArmyManager.getTotalDefenceUnits(ArmyManager.army))) &&
                s[4].equals(String.valueOf(ArmyManager.getTotalProductionUnits(ArmyManager.army))) &&
                s[5].equals(String.valueOf(ArmyManager.army.getTotalSuccessfullAttacks())) &&
                s[6].equals(String.valueOf(ArmyManager.army.getAggressiveRank())) &&
                s[7].equals(String.valueOf(ArmyManager.army.getPower()));
    }

    /**
     * When nothing has been saved, create receives null, so localKey is reset to null and null is
     * returned.
     */
    public static String loadFromLocal(Context context) {
        SharedPreferences pref = context.getSharedPreferences("appLocal", 0); // 0 - for private mode
        String targetString = pref.getString("antiCheat", null);
        localKey = create(targetString);
        return localKey;
    }

    public static void saveOnLocal(Context context) {
        try {
            SharedPreferences pref = context.getSharedPreferences("appLocal", 0); // 0 - for private mode
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("antiCheat", serialize());
            // commit writes synchronously before returning; any exception is only logged, so the
            // in-memory key and storage can differ.
            editor.commit();    //edit storage
        } catch (Exception e) {
            Log.i("ANTI_CHEAT_MANAGER", "Create on target on local failed!" + e.getMessage());
        }
    }

    /**
     * Gson writes the string as a quoted, escaped JSON literal, which is why create must parse it
     * back rather than use the stored text as is.
     */
    public static String serialize() {
        if (localKey == null) {
            return null;
        }
        Gson gson = new Gson();
        return gson.toJson(localKey);
    }

    public static String create(String serializedData) {
        if (serializedData == null) {
            return null;
        }
        Gson gson = new Gson();
        // The anonymous TypeToken subclass captures String as the target type for Gson.
        Type targetType = new TypeToken<String>() {
        }.getType();
        return gson.fromJson(serializedData, targetType);
    }

}
