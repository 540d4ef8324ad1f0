/*
 * Keeps one process-wide map of named integer counters and flags in memory and stores it as a
 * single Gson JSON string in the SharedPreferences file and key both called STORAGE_NUMBERS. init
 * loads that string through loadNumbersStorageFromLocal and create; when loading leaves the map
 * null, it seeds defaults (one of them from remote config) and writes them back. Callers read with
 * getValue or getValueOrDefault and change values with setValue, which only touches memory, so
 * saveNumbersStorageOnLocal must follow any change that has to survive a restart. All the static
 * methods share the storageNumbers field.
 */
package com.brivofen.gota.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class LocalStorageManager {
    public static String DAILY_LOGIN_REWARD_CLAIMED = "DAILY_LOGIN_REWARD_CLAIMED";
    public static String DAILY_MISSION_CLAIMED = "DAILY_MISSION_CLAIMED";
    public static String WEEKLY_MISSION_CLAIMED= "WEEKLY_MISSION_CLAIMED";
    public static String DAILY_DONATIONS_REMAINING = "DAILY_DONATIONS_REMAINING";
    public static String DAILY_ATTACKS_REMAINING = "DAILY_ATTACKS_REMAINING";
    public static String DAILY_BANK_DONATIONS_REMAINING = "DAILY_BANK_DONATIONS_REMAINING";
    public static String MILITARY_TECHNOLOGIES_LEVEL = "MILITARY_TECHNOLOGIES_LEVEL";
    public static String WATCH_FOR_CRYSTALS_CREDITS = "WATCH_FOR_CRYSTALS_CREDITS";
    public static String COMPLETE_NOW =  "COMPLETE_NOW";
    public static String WATCH_FOR_CRYSTALS_REMAINING = "WATCH_FOR_CRYSTALS_REMAINING";
    public static String SPECIAL_SALE_REMAINING_TIME = "SPECIAL_SALE_REMAINING_TIME";
    public static String DAILY_SPINS_REMAINING = "DAILY_SPINS_REMAINING";
    public static String SESSIONS_COUNTER = "SESSIONS_COUNTER";
    public static String FINISH_NOW_ACTIONS_10 = "FINISH_NOW_ACTIONS_10";
    public static String STEAL_GOLD_ATTACK = "STEAL_GOLD_ATTACK";
    public static String TOTAL_WAR_ATTACK = "TOTAL_WAR_ATTACK";
    public static String DESTROY_INFANTRY_ATTACK = "DESTROY_INFANTRY_ATTACK";
    public static String WIN_1_AUCTION = "WIN_1_AUCTION";
    public static String BID_1_AUCTION = "BID_1_AUCTION";
    public static String TRADE_1000_TIMBER = "TRADE_1000_TIMBER";
    /**
     * The single in-memory store behind every accessor. It is null until init or
     * loadNumbersStorageFromLocal assigns it; while it is null, the readers return their fallbacks
     * and setValue drops writes.
     */
    private static Map<String,Integer> storageNumbers;
    public static String DAILY_CLAN_CHALLENGE_REWARD = "DAILY_CLAN_CHALLENGE_REWARD";
    public static String WEEKLY_CLAN_CHALLENGE_REWARD = "WEEKLY_CLAN_CHALLENGE_REWARD";
    public static String ATTACK_AT_LEAST_1_PIRATE = "ATTACK_AT_LEAST_1_PIRATE";
    public static String MILITARY_DETERRANCE_LEVEL_3 = "MILITARY_DETERRANCE_LEVEL_3";
    public static String PRIVATE_MESSAGES_20 = "PRIVATE_MESSAGES_20";
    public static String PUBLIC_MESSAGES_30 = "PUBLIC_MESSAGES_30";
    public static String VOTE_FOR_ELECTIONS = "VOTE_FOR_ELECTIONS";
    public static String JOIN_DISCORD_SERVER = "JOIN_DISCORD_SERVER";
    public static String CLAN_MESSAGES_5 = "CLAN_MESSAGES_5";
    public static String START_NEW_RELATIONSHIP = "START_NEW_RELATIONSHIP";
    public static String UPGRADE_MILITARY_PROJECT = "UPGRADE_MILITARY_PROJECT";
    public static String ARMY_ON_TARGET_5 = "ARMY_ON_TARGET_5";
    public static String COUNTRY_ON_TARGET_1 = "COUNTRY_ON_TARGET_1";
    public static String YOUR_COUNTRY_SCREEN = "YOUR_COUNTRY_SCREEN";
    public static String COUNTRY_TAX_CHANGED = "COUNTRY_TAX_CHANGED";
    public static String SELL_100_NATURAL_RESOURCES = "SELL_100_NATURAL_RESOURCES";
    public static String DONATE_GOLD_COUNRY_100K = "DONATE_GOLD_COUNRY_100K";
    public static String COMPLETE_MILITARY_PROJECT = "COMPLETE_MILITARY_PROJECT";
    public static String UNLOCK_MILITARY_PROJECT = "UNLOCK_MILITARY_PROJECT";
    public static String VOTE_RELATIONSHIP = "VOTE_RELATIONSHIP";
    public static String DONATE_TO_WAR = "DONATE_TO_WAR";
    public static String ACTIVATE_CAPABILITY = "ACTIVATE_CAPABILITY";
    public static String MILITARY_PROJECT_EXPLORATION_SPACEHIP = "MILITARY_PROJECT_EXPLORATION_SPACEHIP";
    public static String PARTICIPATE_IN_EVENT = "PARTICIPATE_IN_EVENT";
    public static String GLOBAL_NEWS_SCREEN = "GLOBAL_NEWS_SCREEN";
    public static String CHANGE_POLITICAL_SYSTEM = "CHANGE_POLITICAL_SYSTEM";
    public static String HOME_PAGE_RESUME_COUNTER = "HOME_PAGE_RESUME_COUNTER";

    /**
     * Must run before the accessors are used. Calling it again reloads from preferences, which
     * replaces the map and discards any setValue changes not yet saved.
     */
    public static void init(Context context){
        loadNumbersStorageFromLocal(context);
        long dailyAttacksRemaining = FireBaseRemoteConfigManager.getInstance().getNumber(FireBaseRemoteConfigManager.DAILY_ATTACKS_REMAINING_DEFAULT);
        // Seeding happens only when loading produced no map. An existing stored map keeps its
        // values and is not topped up with keys added to this list later, so such keys read as -1
        // from getValue until something sets them.
        if(storageNumbers == null) {
            storageNumbers = new HashMap<>();
            storageNumbers.put(COMPLETE_NOW, 5);
            // The remote value is a long; the int cast keeps only its low 32 bits, which matters
            // only outside the int range.
            storageNumbers.put(DAILY_ATTACKS_REMAINING, (int)dailyAttacksRemaining);
            storageNumbers.put(DAILY_DONATIONS_REMAINING, 30);
            storageNumbers.put(DAILY_BANK_DONATIONS_REMAINING, 20);
            storageNumbers.put(MILITARY_TECHNOLOGIES_LEVEL, 0);
            storageNumbers.put(ArmyManager.MILITARY_DETERRENCE, 0);
            storageNumbers.put(ArmyManager.TRADING_RELATIONS, 0);
            storageNumbers.put(SESSIONS_COUNTER, 0);
            storageNumbers.put(WATCH_FOR_CRYSTALS_CREDITS, 3);
            storageNumbers.put(WATCH_FOR_CRYSTALS_REMAINING, 8);
            storageNumbers.put(DAILY_SPINS_REMAINING, 10);
            storageNumbers.put(FINISH_NOW_ACTIONS_10, 0);
            storageNumbers.put(STEAL_GOLD_ATTACK, 0);
            storageNumbers.put(TRADE_1000_TIMBER, 0);
            storageNumbers.put(TOTAL_WAR_ATTACK, 0);
            storageNumbers.put(BID_1_AUCTION, 0);
            storageNumbers.put(WIN_1_AUCTION, 0);
            storageNumbers.put(DAILY_CLAN_CHALLENGE_REWARD,0);
            storageNumbers.put(WEEKLY_CLAN_CHALLENGE_REWARD,0);
            storageNumbers.put(ATTACK_AT_LEAST_1_PIRATE,0);
            storageNumbers.put(MILITARY_DETERRANCE_LEVEL_3,0);
            storageNumbers.put(PRIVATE_MESSAGES_20,0);
            storageNumbers.put(PUBLIC_MESSAGES_30,0);
            storageNumbers.put(VOTE_FOR_ELECTIONS,0);
            storageNumbers.put(JOIN_DISCORD_SERVER,0);
            storageNumbers.put(CLAN_MESSAGES_5,0);
            storageNumbers.put(ARMY_ON_TARGET_5,0);
            storageNumbers.put(COUNTRY_ON_TARGET_1,0);
            storageNumbers.put(DESTROY_INFANTRY_ATTACK,0);
            storageNumbers.put(YOUR_COUNTRY_SCREEN,0);
            storageNumbers.put(COUNTRY_TAX_CHANGED,0);
            storageNumbers.put(SELL_100_NATURAL_RESOURCES,0);
            storageNumbers.put(DONATE_GOLD_COUNRY_100K,0);
            storageNumbers.put(UNLOCK_MILITARY_PROJECT,0);
            storageNumbers.put(VOTE_RELATIONSHIP,0);
            storageNumbers.put(DONATE_TO_WAR,0);
            storageNumbers.put(ACTIVATE_CAPABILITY,0);
            storageNumbers.put(MILITARY_PROJECT_EXPLORATION_SPACEHIP,0);
            storageNumbers.put(PARTICIPATE_IN_EVENT,0);
            storageNumbers.put(GLOBAL_NEWS_SCREEN,0);
            storageNumbers.put(CHANGE_POLITICAL_SYSTEM,0);
            storageNumbers.put(HOME_PAGE_RESUME_COUNTER,0);
            // Keys such as DAILY_LOGIN_REWARD_CLAIMED, SPECIAL_SALE_REMAINING_TIME and
            // COMPLETE_MILITARY_PROJECT are not seeded and stay absent until setValue stores them.
            // Saving here means the seeded map is found on the next launch.
            saveNumbersStorageOnLocal(context);
        }
    }

    /**
     * Reads the stored JSON with an empty-string fallback and replaces the shared map with
     * whatever create returns, which drops unsaved in-memory changes; the same map is also
     * returned.
     */
    public  static  Map<String,Integer> loadNumbersStorageFromLocal(Context context){
        SharedPreferences bRecipeStorage = context.getSharedPreferences("STORAGE_NUMBERS", 0);
        String storage = bRecipeStorage.getString("STORAGE_NUMBERS", "");
        storageNumbers =  LocalStorageManager.create(storage);
        return storageNumbers;
    }

    /**
     * Writes the whole map as one JSON string with commit, which blocks until the write is done.
     * Any exception is logged and swallowed, so callers get no signal that values were not
     * persisted.
     */
    public  static  void saveNumbersStorageOnLocal(Context ctx){
        try {
            SharedPreferences tutorialsStorage = ctx.getSharedPreferences("STORAGE_NUMBERS", 0);
            SharedPreferences.Editor editor = tutorialsStorage.edit();
            editor.putString("STORAGE_NUMBERS", LocalStorageManager.serialize());
            editor.commit();
        }catch (Exception ex){
            Log.i("LocalStorageManager", "Create tutorial on local failed!"+ex.getMessage());
        }
    }

    public static String serialize(){
        Gson gson = new Gson();
        return gson.toJson(storageNumbers);
    }


    /**
     * A null input yields null. Otherwise the anonymous TypeToken subclass passes the full
     * Map<String,Integer> type to Gson, so values come back as Integer objects rather than the
     * Double that Gson uses for untyped numbers.
     */
    public static Map<String,Integer> create(String serializedData) {
        if(serializedData == null) return null;
        Gson gson = new Gson();
        Type type = new TypeToken<Map<String,Integer>>() {}.getType();
        return gson.fromJson(serializedData, type);
    }

    /**
     * -1 is the fallback both when the map is not loaded and when the key is absent, so a stored
     * -1 cannot be told apart from a missing entry.
     */
    public static Integer getValue(String mission) {
        if(storageNumbers == null) return -1;
        return (storageNumbers.get(mission) != null) ? storageNumbers.get(mission) : -1;
    }

    /**
     * Same lookup as getValue but with a caller-chosen fallback. For example, a missing
     * DAILY_LOGIN_REWARD_CLAIMED read with default 0 returns 0, which LoginRewardsManager treats
     * as unclaimed.
     */
    public static Integer getValueOrDefault(String screen , int value) {
        if(storageNumbers == null) return value;
        return (storageNumbers.get(screen) != null) ? storageNumbers.get(screen) : value;
    }

    /**
     * A null value is stored as a mapping to null, which both getters then treat as missing.
     */
    public static void setValue(String mission , Integer value){
        if(storageNumbers == null) return;
        storageNumbers.put(mission,value);
    }
}
