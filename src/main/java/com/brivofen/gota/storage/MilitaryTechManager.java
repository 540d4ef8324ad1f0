/*
 * Keeps the military technology catalogue and the timers that drive it: a fixed table of 34
 * upgrade levels, four activatable capabilities, one pending level-upgrade counter and a list of
 * capability activation counters. The tables live in static fields that init builds once, so init
 * must run before any lookup that reads them. Both kinds of counter are stored as Gson JSON in the
 * "appLocal" SharedPreferences under separate keys. isCapabilitiesActive fetches the server time
 * and compares it with each stored activation start time to decide which capabilities are still
 * running, then reports the result through a callback.
 */
package com.brivofen.gota.storage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivofen.gota.dialogs.CapabilityActiveCallBack;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.vo.client.MilitaryTechCapability;
import com.brivofen.gota.vo.client.MilitaryTechCapabilityCounter;
import com.brivofen.gota.vo.client.MilitaryTechLevel;
import com.brivofen.gota.vo.client.MilitaryTechLevelCounter;
import com.brivofen.gota.vo.server.ArmyItem;
import com.brivofen.gota.vo.server.ServerInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MilitaryTechManager {
    public final static String NO_IMAGE = "NO_IMAGE";
    public final static String INFANTRY_5 = "INFANTRY_5";
    public final static String ARTILLERY_5 = "ARTILLERY_5";
    public final static String ARMOURED_5 = "ARMOURED_5";
    public final static String AIR_5 = "AIR_5";
    public final static String NAVAL_5 = "NAVAL_5";
    public final static String DEFENSE_HACKING = "Defense hacking";
    public final static String ATTACK_BOOSTER = "Attack booster";
    public final static String IMPERSONATION_ATTACK = "Impersonation attack";
    public final static String IN_BATTLE_INSTANT_HELP = "In battle instant help";
    /**
     * Shared catalogue, filled by initMilitaryTechLevels and read through the army's technology
     * level, which is used directly as a list index.
     */
    public static LinkedList<MilitaryTechLevel> militaryTechLevels;
    public static LinkedList<MilitaryTechCapability> militaryTechCapabilities;
    /**
     * Shared activation counters. Null until loaded from preferences or until the first activation
     * is added. Load replaces the whole list with whatever JSON is stored.
     */
    public static List<MilitaryTechCapabilityCounter> militaryTechCapabilityCounters;
    /**
     * 1000 * 60 * 60 * 10 = 36,000,000, ten hours counted in milliseconds. The L on the last
     * factor makes the product a long.
     */
    public static final long COOL_DOWN_PERIOD = 1000 * 60 * 60 * 10L;
    /**
     * Army chosen through setImpersonateAs. This class only stores it.
     */
    public static ArmyItem impersonateAs;

    /**
     * Order matters. The two tables are built before the stored counters are read, and the counter
     * load overwrites militaryTechCapabilityCounters even when nothing is stored, which leaves it
     * null.
     */
    public static void init(Activity context) {
        initMilitaryTechLevels();
        initMilitaryTechCapabilities();
        loadMilitaryTechCapabilitiesCounter(context);
    }

    /**
     * Returns the existing list if one is already built, so repeated init calls neither rebuild
     * nor duplicate entries. Level numbers run 1 to 34 at list indices 0 to 33.
     */
    private static LinkedList<MilitaryTechLevel> initMilitaryTechLevels() {
        if (militaryTechLevels != null) return militaryTechLevels;
        militaryTechLevels = new LinkedList<>();
        militaryTechLevels.add(new MilitaryTechLevel(1, "Level 1", "", 0, 0, NO_IMAGE));
        militaryTechLevels.add(new MilitaryTechLevel(2, "Level 2", "Infantry corps attack points bonus +5%", 10_000, 0, INFANTRY_5));
        militaryTechLevels.add(new MilitaryTechLevel(3, "Level 3", "", 15_000, 0, NO_IMAGE));
        militaryTechLevels.add(new MilitaryTechLevel(4, "Level 4", "", 25_000, 0, NO_IMAGE));
        militaryTechLevels.add(new MilitaryTechLevel(5, "Level 5", "", 35_000, 0, NO_IMAGE));
        militaryTechLevels.add(new MilitaryTechLevel(6, "Level 6", "Defense hacking capability", 50_000, 0, DEFENSE_HACKING));
        militaryTechLevels.add(new MilitaryTechLevel(7, "Level 7", "", 75_000, 0, NO_IMAGE));
        militaryTechLevels.add(new MilitaryTechLevel(8, "Level 8", "", 100_000, 0, NO_IMAGE));
        militaryTechLevels.add(new MilitaryTechLevel(9, "Level 9", "", 150_000, 0, NO_IMAGE));
        militaryTechLevels.add(new MilitaryTechLevel(10, "Level 10", "Artillery corps attack points bonus +5%", 200_000, 0, ARTILLERY_5));
        militaryTechLevels.add(new MilitaryTechLevel(11, "Level 11", "", 500_000, 0, NO_IMAGE));
        militaryTechLevels.add(new MilitaryTechLevel(12, "Level 12", "", 750_000, 0, NO_IMAGE));
        militaryTechLevels.add(new MilitaryTechLevel(13, "Level 13", "", 1_000_000, 0, NO_IMAGE));
        militaryTechLevels.add(new MilitaryTechLevel(14, "Level 14", "Attack booster capability", 1_300_000, 0, ATTACK_BOOSTER));
        militaryTechLevels.add(new MilitaryTechLevel(15, "Level 15", "", 1_400_000, 0, NO_IMAGE));
        militaryTechLevels.add(new MilitaryTechLevel(16, "Level 16", "", 1_500_000, 0, NO_IMAGE));
        militaryTechLevels.add(new MilitaryTechLevel(17, "Level 17", "", 1_600_000, 0, NO_IMAGE));
        militaryTechLevels.add(new MilitaryTechLevel(18, "Level 18", "Armoured corps attack points bonus +5%", 17_000_000, 0, ARMOURED_5));
        militaryTechLevels.add(new MilitaryTechLevel(19, "Level 19", "", 18_000_000, 0, NO_IMAGE));
        militaryTechLevels.add(new MilitaryTechLevel(20, "Level 20", "", 19_000_000, 0, NO_IMAGE));
        militaryTechLevels.add(new MilitaryTechLevel(21, "Level 21", "", 20_000_000, 0, NO_IMAGE));
        militaryTechLevels.add(new MilitaryTechLevel(22, "Level 22", "Impersonation attack capability", 25_000_000, 0, IMPERSONATION_ATTACK));
        militaryTechLevels.add(new MilitaryTechLevel(23, "Level 23", "", 30_000_000, 0, NO_IMAGE));
        militaryTechLevels.add(new MilitaryTechLevel(24, "Level 24", "", 35_000_000, 0, NO_IMAGE));
        militaryTechLevels.add(new MilitaryTechLevel(25, "Level 25", "", 40_000_000, 0, NO_IMAGE));
        militaryTechLevels.add(new MilitaryTechLevel(26, "Level 26", "Air force attack points bonus +5%", 45_000_000, 0, AIR_5));
        militaryTechLevels.add(new MilitaryTechLevel(27, "Level 27", "", 50_000_000, 0, NO_IMAGE));
        militaryTechLevels.add(new MilitaryTechLevel(28, "Level 28", "", 55_000_000, 0, NO_IMAGE));
        militaryTechLevels.add(new MilitaryTechLevel(29, "Level 29", "", 60_000_000, 0, NO_IMAGE));
        militaryTechLevels.add(new MilitaryTechLevel(30, "Level 30", "In battle instant help capability", 65_000_000, 0, IN_BATTLE_INSTANT_HELP));
        militaryTechLevels.add(new MilitaryTechLevel(31, "Level 31", "", 70_000_000, 0, NO_IMAGE));
        militaryTechLevels.add(new MilitaryTechLevel(32, "Level 32", "", 75_000_000, 0, NO_IMAGE));
        militaryTechLevels.add(new MilitaryTechLevel(33, "Level 33", "", 80_000_000, 0, NO_IMAGE));
        militaryTechLevels.add(new MilitaryTechLevel(34, "Level 34", "Naval force attack points bonus +5%", 80_000_000, 0, NAVAL_5));
        return militaryTechLevels;
    }

    /**
     * Same build-once guard as the level table. Each capability names the level that unlocks it:
     * 6, 14, 22 and 30, matching the levels whose image field holds the same name constant.
     */
    private static LinkedList<MilitaryTechCapability> initMilitaryTechCapabilities() {
        if (militaryTechCapabilities != null) {
            return militaryTechCapabilities;
        }
        militaryTechCapabilities = new LinkedList<>();
        militaryTechCapabilities.add(new MilitaryTechCapability(
                DEFENSE_HACKING,
                6,
                ArmyManager.MINUTE * 3,
                500_000,
                "Your hackers will take down the enemy defenses for 3 minutes. Once activated try to attack the most strongest enemies to gain gold and resources."
        ));
        militaryTechCapabilities.add(new MilitaryTechCapability(
                ATTACK_BOOSTER,
                14,
                ArmyManager.MINUTE * 3,
                500_000,
                "This strong capability provides a boost of x100 in your attack points. Once activated, ultra strong bombers will give you this huge advantage."
        ));
        militaryTechCapabilities.add(new MilitaryTechCapability(
                IMPERSONATION_ATTACK,
                22,
                ArmyManager.MINUTE * 3,
                500_000,
                "This unique capability allows you to attack others by impersonating to someone else. You can select armies which are available in the ranks tables."
        ));
        militaryTechCapabilities.add(new MilitaryTechCapability(
                IN_BATTLE_INSTANT_HELP,
                30,
                ArmyManager.SECOND * 1,
                500_000,
                "In battle support can be used in important battles when you need all the attack power available to win the battle. Once used, you will get a perfect score on the attack."
        ));
        return militaryTechCapabilities;
    }

    /**
     * Returns the army's raw level. It throws if ArmyManager.army has not been set.
     */
    public static int getCurrentMilitaryTechLevelNumber() {
        int level = ArmyManager.army.getTechnologyLevel();
        return level;
    }

    /**
     * The raw level is used as the index, and any exception, such as an unset army or an index
     * past 33, is turned into null.
     */
    public static MilitaryTechLevel getCurrentMilitaryTechLevel() {
        try {
            int level = ArmyManager.army.getTechnologyLevel();
            return militaryTechLevels.get(level);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * With 34 entries the guard is level < 33. For example, level 32 returns index 33, the last
     * entry, and level 33 returns null.
     */
    public static MilitaryTechLevel getNextMilitaryTechLevel() {
        int level = ArmyManager.army.getTechnologyLevel();
        if (level < militaryTechLevels.size() - 1) {
            return militaryTechLevels.get(level + 1);
        }
        return null;
    }

    /**
     * Only one pending upgrade is kept, because saving writes a single key and a new upgrade
     * replaces the stored one.
     */
    public static void addUpgradeCounter(Context ctx, long startTime, MilitaryTechLevel militaryTechLevel) {
        MilitaryTechLevelCounter counter = new MilitaryTechLevelCounter(militaryTechLevel, startTime, false);
        saveCounterOnLocal(ctx, counter);
    }

    /**
     * Appends without checking for an existing counter with the same capability name, so one
     * capability can end up with more than one entry. The full list is then written back to
     * preferences.
     */
    public static void addCapabilityActivationCounter(Context ctx, long startTime, MilitaryTechCapability militaryTechCapability) {
        MilitaryTechCapabilityCounter counter = new MilitaryTechCapabilityCounter(militaryTechCapability, startTime, false);
        if (militaryTechCapabilityCounters == null) {
            militaryTechCapabilityCounters = new LinkedList<>();
        }
        militaryTechCapabilityCounters.add(counter);
        saveCounterOnLocal(ctx, militaryTechCapabilityCounters);
    }

    /**
     * The loop does not stop at a match, so when duplicates exist the last matching counter is the
     * one removed. Only that one entry is dropped.
     */
    public static void removeCapabilityActivationCounter(Context ctx, MilitaryTechCapability militaryTechCapability) {
        MilitaryTechCapabilityCounter counterToBeRemoved = null;
        if (militaryTechCapabilityCounters != null) {
            for (MilitaryTechCapabilityCounter activationCounter : militaryTechCapabilityCounters) {
                if (activationCounter.getMilitaryTechCapability().getName().equals(militaryTechCapability.getName())) {
                    counterToBeRemoved = activationCounter;
                }
            }
        }
        militaryTechCapabilityCounters.remove(counterToBeRemoved);
        saveCounterOnLocal(ctx, militaryTechCapabilityCounters);
    }

    /**
     * commit writes synchronously and its boolean result is ignored. Any exception, including a
     * null context, is only logged at info level.
     */
    public static void saveCounterOnLocal(Context ctx, MilitaryTechLevelCounter counter) {
        try {
            SharedPreferences prefs = ctx.getSharedPreferences("appLocal", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("MILITARY_TECH_LEVEL_UPGRADE", serialize(counter));
            editor.commit();
        } catch (Exception e) {
            Log.i("Military tech manager", "Create counters on local failed!" + e.getMessage());
        }
    }

    /**
     * Serializes the shared static list militaryTechCapabilityCounters under the activation key.
     */
    public static void saveCounterOnLocal(Context ctx, List<MilitaryTechCapabilityCounter> counters) {
        try {
            SharedPreferences prefs = ctx.getSharedPreferences("appLocal", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("MILITARY_TECH_CAPABILITY_ACTIVATION", serialize(militaryTechCapabilityCounters));
            editor.commit();
        } catch (Exception e) {
            Log.i("Military tech manager", "Create counters on local failed!" + e.getMessage());
        }
    }

    /**
     * Returns null when no upgrade has been saved, because createMilitaryTechLevelCounter passes a
     * null JSON string through unchanged.
     */
    public static MilitaryTechLevelCounter loadMilitaryTechLevelCounterFromLocal(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("appLocal", Context.MODE_PRIVATE);
        String json = prefs.getString("MILITARY_TECH_LEVEL_UPGRADE", null);
        return createMilitaryTechLevelCounter(json);
    }

    /**
     * Replaces the in-memory list with the stored one. With no stored JSON the field becomes null,
     * which getMilitaryTechCapabilityCounter treats as "no counters".
     */
    public static void loadMilitaryTechCapabilitiesCounter(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("appLocal", Context.MODE_PRIVATE);
        String json = prefs.getString("MILITARY_TECH_CAPABILITY_ACTIVATION", null);
        militaryTechCapabilityCounters = createMilitaryTechCapabilityCounter(json);
    }

    private static MilitaryTechLevelCounter createMilitaryTechLevelCounter(String json) {
        if (json == null) return null;
        // A TypeToken is used for a plain class here, which gives the same result as passing the
        // class itself to fromJson.
        Type listType = new TypeToken<MilitaryTechLevelCounter>() {
        }.getType();
        Gson gson = new Gson();
        MilitaryTechLevelCounter counters = gson.fromJson(json, listType);
        return counters;
    }

    private static List<MilitaryTechCapabilityCounter> createMilitaryTechCapabilityCounter(String json) {
        if (json == null) return null;
        // The TypeToken keeps the generic List element type so that Gson builds
        // MilitaryTechCapabilityCounter objects rather than generic maps.
        Type listType = new TypeToken<List<MilitaryTechCapabilityCounter>>() {
        }.getType();
        Gson gson = new Gson();
        List<MilitaryTechCapabilityCounter> counters = gson.fromJson(json, listType);
        return counters;
    }

    private static String serialize(MilitaryTechLevelCounter counters) {
        Gson gson = new Gson();
        String json = gson.toJson(counters);
        return json;
    }

    private static String serialize(List<MilitaryTechCapabilityCounter> counters) {
        Gson gson = new Gson();
        String json = gson.toJson(counters);
        return json;
    }

    /**
     * Clears the pending upgrade, so a later load returns null.
     */
    public static void deleteMilitaryTechLevelUpgrade(Context ctx) {
        try {
            SharedPreferences prefs = ctx.getSharedPreferences("appLocal", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("MILITARY_TECH_LEVEL_UPGRADE");
            editor.commit();
        } catch (Exception e) {
            Log.i("Military tech manager", "delete counters on local failed!" + e.getMessage());
        }
    }

    /**
     * Removes only the stored JSON. The in-memory militaryTechCapabilityCounters list is left as
     * it is until the next load.
     */
    public static void deleteMilitaryCapabilityActivation(Context ctx) {
        try {
            SharedPreferences prefs = ctx.getSharedPreferences("appLocal", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("MILITARY_TECH_CAPABILITY_ACTIVATION");
            editor.commit();
        } catch (Exception e) {
            Log.i("Military tech manager", "delete counters on local failed!" + e.getMessage());
        }
    }

    /**
     * Returns the string "TRUE" when the capability is usable, otherwise a message for display.
     * Callers compare against "TRUE". Either reaching the required level or owning the matching
     * in-app purchase is enough. For example, at level 10 without the purchase, Attack booster
     * returns "Requires technology level 14 \n or BUY NOW!".
     */
    public static String isMilitaryCapabilityEnabled(MilitaryTechCapability capability) {
        // The level is boxed into an Integer and unboxed again for the comparison, so a null army
        // throws here.
        Integer techLevel = ArmyManager.army.getTechnologyLevel();
        final boolean inGamePurchaseExists = InGamePurchasesManager.isInGamePurchased(getInAppPurchaseIdByCapability(capability));
        if (techLevel < capability.getAvailableAtLevel() && !inGamePurchaseExists) {
            return String.format("Requires technology level %s \n or BUY NOW!", capability.getAvailableAtLevel());
        }
        return "TRUE";
    }

    /**
     * The activity argument is not used. The method returns the first counter whose capability
     * name matches, or null if there is no list or no match.
     */
    public static MilitaryTechCapabilityCounter getMilitaryTechCapabilityCounter(Activity act, String capabilityName) {
        if (militaryTechCapabilityCounters == null) return null;
        if (militaryTechCapabilityCounters != null) {
            for (MilitaryTechCapabilityCounter activationCounter : militaryTechCapabilityCounters) {
                if (activationCounter.getMilitaryTechCapability().getName().equals(capabilityName)) {
                    return activationCounter;
                }
            }
        }
        return null;
    }

    /**
     * The result is always delivered through the callback, once per call, after the server-time
     * request completes. A failed request reports an empty list, so no capability counts as active
     * when the server time is unknown.
     */
    public static void isCapabilitiesActive(Activity activity, List<String> capabilities, CapabilityActiveCallBack capabilityActiveCallBack) {
        RemoteService.getInstance().getGeneralServiceApi().getServerTime(new Callback<ServerInfo>() {
            @Override
            public void success(ServerInfo serverInfo, Response response) {
                List<MilitaryTechCapability> activeCapabilities = new ArrayList<>();

                for (String capabilityName : capabilities) {
                    MilitaryTechCapabilityCounter counter = MilitaryTechManager.getMilitaryTechCapabilityCounter(activity, capabilityName);
                    // In battle instant help counts as active only when it has no counter and is
                    // enabled by level or purchase. Once a counter exists it is skipped whatever
                    // its age, so the elapsed-time check below never applies to it.
                    if (capabilityName.equals(MilitaryTechManager.IN_BATTLE_INSTANT_HELP)) {
                        if (counter == null) {
                            MilitaryTechCapability helpCapability = getMilitaryTechCapability(MilitaryTechManager.IN_BATTLE_INSTANT_HELP);
                            if (isMilitaryCapabilityEnabled(helpCapability).equals("TRUE")) {
                                activeCapabilities.add(getMilitaryTechCapability(MilitaryTechManager.IN_BATTLE_INSTANT_HELP));
                            }
                        }
                        continue;
                    }
                    if (counter == null) {
                        continue;
                    }
                    MilitaryTechCapability capability = counter.getMilitaryTechCapability();
                    long currentTime = serverInfo.getServerTime();
                    // active while less time than its duration has passed since activation
                    long leftDuration = capability.getDuration() + COOL_DOWN_PERIOD + counter.getStartTime() - counter.getStartTime() - (currentTime - counter.getStartTime());
                    if (leftDuration > MilitaryTechManager.COOL_DOWN_PERIOD) {
                        activeCapabilities.add(capability);
                        // A toast is shown for each active capability, so checking several at once
                        // can queue several messages.
                        Toast.makeText(activity, String.format("'%s' capability is active!", capabilityName), Toast.LENGTH_LONG).show();
                    }
                }
                capabilityActiveCallBack.onActive(activeCapabilities);
            }

            @Override
            public void failure(RetrofitError error) {
                capabilityActiveCallBack.onActive(new ArrayList<>());
            }
        });
    }

    public static void setImpersonateAs(ArmyItem armyItem) {
        MilitaryTechManager.impersonateAs = armyItem;
    }

    /**
     * The parameter is matched against the capability name, not its description text. Returns null
     * before init or when no name matches.
     */
    public static MilitaryTechCapability getMilitaryTechCapability(String description) {
        if (militaryTechCapabilities == null) {
            return null;
        }
        for (MilitaryTechCapability capability : militaryTechCapabilities) {
            if (capability.getName().equals(description)) {
                return capability;
            }
        }
        return null;
    }

    /**
     * 2 * 1000 * 60 * 60 = 7,200,000 ms, which fits in int arithmetic. Moving every start time two
     * hours earlier makes each counter look two hours older in isCapabilitiesActive. The list must
     * be non-null here.
     */
    public static void reduceCooldownBy2Hours(Activity activity) {
        for (MilitaryTechCapabilityCounter counter : militaryTechCapabilityCounters) {
            counter.setStartTime(counter.getStartTime() - 2 * 1000 * 60 * 60);
        }
        saveCounterOnLocal(activity, militaryTechCapabilityCounters);
    }

    /**
     * Works on the stored upgrade counter rather than an in-memory copy: load, shift the start
     * time two hours earlier, then save it back. Nothing happens when no upgrade is pending.
     */
    public static void reduceUpgradeBy2Hours(FragmentActivity activity) {
        MilitaryTechLevelCounter counter = loadMilitaryTechLevelCounterFromLocal(activity);
        if (counter != null) {
            counter.setStartTime(counter.getStartTime() - 2 * 1000 * 60 * 60);
            saveCounterOnLocal(activity, counter);
        }
    }

    /**
     * The match ignores case and returns the first hit in list order. Many levels share the same
     * description, so the lowest such level is the one returned.
     */
    public static Optional<MilitaryTechLevel> getMilitaryTechLevelByDescription(String description) {
        return militaryTechLevels.stream()
                .filter(l -> l.getDescription().equalsIgnoreCase(description))
                .findFirst();
    }

    /**
     * Maps a capability name to its in-app purchase product id. Any name not listed returns null,
     * and that null is what isMilitaryCapabilityEnabled passes to the purchase check.
     */
    public static String getInAppPurchaseIdByCapability(MilitaryTechCapability capability) {
        switch (capability.getName()) {
            case DEFENSE_HACKING:
                return "capability_defense_hacking";
            case ATTACK_BOOSTER:
                return "capability_attack_booster";
            case IN_BATTLE_INSTANT_HELP:
                return "capability_in_battle_help";
            case IMPERSONATION_ATTACK:
                return "capability_impersonation_attack";
        }
        return null;
    }
}
