/*
 * Holds names for preference files and keys used across the app, and reads and writes one
 * first-run flag. The flag lives in its own preferences file named by IS_FIRST_TIME, under a key
 * of the same name. It is stored as the text "true" or "false" rather than as a boolean, and is
 * read back by parsing that text.
 */
package com.brivofen.gota.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesManager {
    /**
     * Only IS_FIRST_TIME is read inside this class; the other constants are names for other code
     * to use.
     */
    public static final String ACTIONS_COUNTER = "actionCounters";
    public static final String MESSAGES_COUNT = "messagesCount";
    public static final String NOTIFICATIONS = "notifications";
    public static final String RESOURCES_COUNTER = "resourcesCounters";

    public static final String IN_APP = "inApp";
    public static final String LIVE_UPDATE = "liveUpdate";
    public static final String ARMY = "army";
    public static final String APP_LOCAL = "appLocal";
    public static final String ACTIONS_LOG = "actionsLog";
    public static final String WAR_LOG = "warLog";
    public static final String ANTI_CHEAT = "antiCheat";
    public static final String ON_TARGET = "onTarget";
    public static final String IN_APP_USAGE = "inAppUsage";
    public static final String TUTORIAL = "tutorial";
    public static final String COUNTERS = "counters";
    public static final String IS_FIRST_TIME = "isFirstTime";
    public static final String DAILY_REWARDS = "dailyRewards";
    public static final String STORAGE_NUMBERS = "STORAGE_NUMBERS";
    public static final String LOOSING_MONEY_NOTIFICATION = "LOOSING_MONEY_NOTIFICATION";
    public static final String SPECIAL_SALE_START_TIME = "SPECIAL_SALE_START_TIME";
    public static final String LOGIN_STREAK = "LOGIN_STREAK";

    public static final String MILITARY_PROJECTS_COUNTRY_BUILD = "MILITARY_PROJECTS_COUNTRY_BUILD";
    public static final String MILITARY_TECH_LEVEL_UPGRADE = "MILITARY_TECH_LEVEL_UPGRADE";
    public static final String MILITARY_TECH_CAPABILITY_ACTIVATION = "MILITARY_TECH_CAPABILITY_ACTIVATION";


    public static void setFirstTime(Context context, boolean isFirstTime) {
        SharedPreferences pref = context.getSharedPreferences(IS_FIRST_TIME, 0); // 0 - for private mode
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(IS_FIRST_TIME, String.valueOf(isFirstTime));
        // commit writes synchronously and blocks until the write finishes, so a read straight
        // afterwards sees the new value.
        editor.commit();
    }

    public static boolean isFirstTime(Context context) {
        SharedPreferences pref = context.getSharedPreferences(IS_FIRST_TIME, 0); // 0 - for private mode
        // A missing key gives null, and Boolean.parseBoolean(null) is false, so the flag reads
        // false until setFirstTime(context, true) has run. Any text other than "true", in any
        // letter case, also gives false.
        String value = pref.getString(IS_FIRST_TIME, null);
        return Boolean.parseBoolean(value);
    }
}
