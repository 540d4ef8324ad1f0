/*
 * Wraps Firebase Remote Config as a lazily created singleton so game tuning values, keyed by the
 * public constants, can be read anywhere after startup. init must run first: it sets a one-hour
 * minimum fetch interval, installs defaults from an XML resource and starts one
 * fetch-and-activate. After that the typed getters read the active values, falling back to the
 * defaults until new values are activated.
 */
package com.brivofen.gota.storage;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.brivofen.armytycoon2.R;

public class FireBaseRemoteConfigManager {

    /**
     * These are the parameter names passed to the getters. Each must match a key in the remote
     * template or the defaults XML, or the getter returns the library's empty or zero value.
     */
    public static String MIN_LEVEL_TO_SHOW_CHALLENGES = "min_level_to_show_challenges";

    public static String SHOW_ADS_FROM_LEVEL = "show_ads_from_level";

    public static String ACTION_CYCLE_TIME = "action_cycle_time";
    public static String BUILDING_CAP_MINUTES = "buildings_cap_minutes";
    public static String RESOURCES_CAP_MINUTES = "resources_cap_minutes";
    public static String UNITS_CAP_MINUTES = "units_cap_minutes";
    public static String MAX_GOLD_ON_ATTACK_CAP = "max_gold_on_attack_cap";
    public static String MAX_GOLD_ON_ATTACK_UP_TO_LEVEL = "max_gold_on_attack_up_to_level";
    public static String PRODUCE_GOLD_PER_ACTION = "produce_gold_per_action";

    public static String SHOW_DAILY_STREAK = "show_daily_streak";
    public static String SHOW_CRYSTALS_REWARD_WHEEL = "show_crystals_reward_wheel";
    public static String SHOW_TROPHIES_REWARD_WHEEL = "show_trophies_reward_wheel";
    public static String ATTACK_SUCCESS_TROPHIES_REWARD = "attack_success_trophies_reward";
    public static String ATTACK_TROPHIES_WHEEL_DURATION = "attack_trophies_wheel_duration";

    public static String INITIAL_CRYSTALS = "initial_crystals";
    public static String DAILY_REWARD_CRYSTALS_REWARD = "daily_reward_crystals_reward";
    public static String INITIAL_RESOURCES = "initial_resources";

    public static String SHOW_CHALLENGES = "show_challenges";

    public static String DAILY_ATTACKS_REMAINING_DEFAULT = "daily_attacks_remaining_default";
    public static String DAILY_ATTACKS_REMAINING_REFILL = "daily_attacks_remaining_refill";
    public static String ADMOB_APP_ID = "admob_app_id";
    public static String ADMOB_INTERSTITAL_ID = "admob_interstitial_id";
    public static String ADMOB_REWARDED_ID = "admob_rewarded_id";
    public static String SHOW_INTERSTITIAL_INTERVAL_MS = "show_interstitial_interval_ms";
    public static String SHOW_CLAN_MARKET = "show_clan_market";

    private static FireBaseRemoteConfigManager instance;

    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Set to true when the first fetch completes, whether it succeeded or not; after that,
     * fetchAndActivate does nothing.
     */
    private boolean isFetchedAndActivated = false;

    private FireBaseRemoteConfigManager() {
    }

    public static FireBaseRemoteConfigManager getInstance() {
        if (instance == null) {
            instance = new FireBaseRemoteConfigManager();
        }
        return instance;
    }

    public void init(Activity activity) {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // A 3600-second interval means fetches repeated within one hour are served from the cached
        // config.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();

        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        // The defaults and settings calls are asynchronous and are not awaited, so the fetch
        // starts while they may still be pending.
        fetchAndActivate(activity);
    }

    private void fetchAndActivate(Activity activity) {
        if (isFetchedAndActivated) {
            return;
        }

        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            boolean updated = task.getResult();
                            System.out.println("Config params updated: " + updated);
                        }

                        isFetchedAndActivated = true;
                    }
                });
    }

    /**
     * The getters throw NullPointerException if init has not run, because the field is assigned
     * only there.
     */
    public String getString(String key) {
        return mFirebaseRemoteConfig.getString(key);
    }

    public boolean getBoolean(String key) {
        return mFirebaseRemoteConfig.getBoolean(key);
    }

    public long getNumber(String key) {
        return mFirebaseRemoteConfig.getLong(key);
    }
}
