/*
 * Grants the daily crystal reward at most once per rolling 24 hours, keeping the last claim as a
 * Gson-serialized Reward under "dailyRewards" in the "appLocal" shared preferences.
 * checkDailyReward loads that record; when it is absent or at least a day old, addDailyReward
 * shows the lucky wheel and stores a fresh record stamped with the current time, and on the repeat
 * path the daily counters are reset as well. The stored timestamp is the only state kept between
 * runs.
 */
package com.brivofen.gota.storage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivofen.gota.vo.server.Reward;

import java.lang.reflect.Type;
import java.util.Date;

public class DailyRewardManager {

    public static void checkDailyReward(Activity activity) {
        Reward dailyReward = DailyRewardManager.loadDailyRewardFromLocal(activity);

        // if no daily reward, redeem it
        if (dailyReward == null) {
            // A first-ever check only lowers the trading relation; the deterrence change and
            // counter resets happen only on the repeat path.
            addDailyReward(activity);
            WorldMapManager.sustractDailyTradingRelationValue(activity);
        } else {
            // if 24 hours passed since rewarded, redeem it
            long currentMoment = new Date().getTime();
            // 86400*1000 is 86,400,000 ms and fits in int before being added to the long stamp; a
            // reward stamped at 1,000,000 is claimable again from 87,400,000, and the new stamp is
            // the claim time, so the window restarts at each claim.
            if (dailyReward.getRewardedDate() + 86400*1000 <= currentMoment) {
                addDailyReward(activity);
                WorldMapManager.sustractDailyTradingRelationValue(activity);
                WorldMapManager.sustractDailyMilitaryDeterranceValue(activity);

                // The attack allowance comes from remote config and is narrowed to int; the other
                // allowances are fixed at 10, 30 and 10.
                long numberOfDailyAttacks = FireBaseRemoteConfigManager.getInstance().getNumber(FireBaseRemoteConfigManager.DAILY_ATTACKS_REMAINING_DEFAULT);
                LocalStorageManager.setValue(LocalStorageManager.DAILY_ATTACKS_REMAINING, (int) numberOfDailyAttacks);
                LocalStorageManager.setValue(LocalStorageManager.DAILY_DONATIONS_REMAINING, 10);
                LocalStorageManager.setValue(LocalStorageManager.DAILY_BANK_DONATIONS_REMAINING, 30);
                LocalStorageManager.setValue(LocalStorageManager.DAILY_SPINS_REMAINING, 10);
                LocalStorageManager.saveNumbersStorageOnLocal(activity);

                LocalStorageManager.setValue(LocalStorageManager.DAILY_MISSION_CLAIMED, -1);
                LocalStorageManager.setValue(LocalStorageManager.WEEKLY_MISSION_CLAIMED, -1);
                LocalStorageManager.saveNumbersStorageOnLocal(activity);
            }
        }
    }

    private static void addDailyReward(Activity activity) {
        LuckyWheelManager.getInstance().showDailyCrystalsLuckyWheel(activity, null);

        // The timestamp set here is what the next checkDailyReward compares against.
        Reward dailyReward = new Reward(RewardManager.REWARD_TYPE.CRYSTALS, 1);
        dailyReward.setRewardedDate(new Date().getTime());

        // save reward on local
        saveDailyRewardOnLocal(activity, dailyReward);
    }

    /**
     * A missing key gives a null string, which create turns into a null Reward, the first-run case
     * in checkDailyReward.
     */
    public static Reward loadDailyRewardFromLocal(Context context) {
        SharedPreferences storageOnLocal = context.getSharedPreferences("appLocal", Context.MODE_PRIVATE);
        String dailyReward = storageOnLocal.getString("dailyRewards", null);
        return DailyRewardManager.create(dailyReward);
    }

    public static void saveDailyRewardOnLocal(Context context, Reward dailyReward) {
        try {
            SharedPreferences storageOnLocal = context.getSharedPreferences("appLocal", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = storageOnLocal.edit();
            editor.putString("dailyRewards", DailyRewardManager.serialize(dailyReward));
            // commit writes synchronously; any exception is logged at info level and not rethrown.
            editor.commit();
        } catch (Exception e) {
            Log.i("DAILY_REWARD_MANAGER", "Create daily reward on local failed!" + e.getMessage());
        }
    }

    public static String serialize(Reward band) {
        Gson gson = new Gson();
        return gson.toJson(band);
    }

    public static Reward create(String serialized){
        // A null string returns null without calling Gson.
        if (serialized == null){
            return null;
        }
        Gson gson = new Gson();
        Type type = new TypeToken<Reward>(){}.getType();
        return gson.fromJson(serialized, type);
    }
}
