/*
 * Keeps the player's army as static state and applies the game rules to it. It seeds a new army
 * from fixed unit tables and remote-config values, saves and loads it through SharedPreferences,
 * and derives worth, power, level, rank, costs, build-time caps and attack and defense points from
 * its unit lists. Methods read or change the shared static army field, so initMissions must run
 * before initArmy, initRemoteConfiguration before the cap methods, and initAttacksDescriptors
 * before descriptor lookups. Units are identified by display name, which ties the seed tables to
 * the prerequisite checks, the attack requirements, the RndManager upgrade lookups and the premium
 * defense ids. checkLevel and checkArmyRank change the army, write war-log entries and open
 * dialogs, while clan data arrives later through Retrofit callbacks into the static clan fields.
 */
package com.brivofen.gota.storage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.HomeBaseActivity;
import com.brivofen.gota.dialogs.CapabilityActiveCallBack;
import com.brivofen.gota.dialogs.DefensePointsCallBack;
import com.brivofen.gota.dialogs.DialogCallBack;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.dialogs.GeneralDialogCallBack;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.utils.DateUtils;
import com.brivofen.gota.utils.ImageUtils;
import com.brivofen.gota.utils.MathUtils;
import com.brivofen.gota.vo.client.ActionResult;
import com.brivofen.gota.vo.client.AttackDescriptor;
import com.brivofen.gota.vo.client.InAppPurchase;
import com.brivofen.gota.vo.client.LogItem;
import com.brivofen.gota.vo.client.MilitaryTechCapability;
import com.brivofen.gota.vo.client.MilitaryTechLevel;
import com.brivofen.gota.vo.client.Mission;
import com.brivofen.gota.vo.client.Pirate;
import com.brivofen.gota.vo.client.PremiumDefenceUnit;
import com.brivofen.gota.vo.server.Army;
import com.brivofen.gota.vo.server.ArmyItem;
import com.brivofen.gota.vo.server.Attack;
import com.brivofen.gota.vo.server.AttackUnit;
import com.brivofen.gota.vo.server.Clan;
import com.brivofen.gota.vo.server.ClanItem;
import com.brivofen.gota.vo.server.DefenceUnit;
import com.brivofen.gota.vo.server.MapItem;
import com.brivofen.gota.vo.server.NaturalResource;
import com.brivofen.gota.vo.server.ProductionUnit;
import com.brivofen.gota.vo.server.RndItem;
import com.brivofen.gota.vo.server.Unit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import main.java.createix.com.battleactionlib.AttackType;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ArmyManager {

    public static String TRADING_RELATIONS = "TRADING_RELATIONS";
    public static String MILITARY_DETERRENCE = "MILITARY_DETERRENCE";
    /**
     * Weights used by calculateWorth: attack and defence power each count at 30% of their raw
     * total, while production power counts in full.
     */
    public static final double ATTACK_FACTOR = 0.3;
    public static final double DEFENSE_FACTOR = 0.3;
    /**
     * Action count that initArmy gives a new army; the mutable actions field below is not read
     * anywhere in this class.
     */
    public static final int MAX_ACTIONS = 150;
    public static int actions = 200;
    /**
     * 45 × 10 × 1000 = 450,000 ms, which is seven and a half minutes per production cycle.
     */
    public static final int PRODUCTION_CYCLE_MS = 45 * 10 * 1000;
    /**
     * Health removed from each damaged unit in calculateNewHealth, where health runs on a 0–100
     * scale per unit.
     */
    public static final long UNIT_ATTACK_DAMAGE = 25;
    public static final int RESOURCES_PER_CYCLE = 5;
    public static final int ACTIONS_PER_CYCLE = 5;
    public static final int ARMIES_RANGE = 10;
    public static final int BLACK_COINS = 15;
    public static final int REPAIR_COST = 10;
    public static final int FINISH_NOW_COST = 1;
    public static int MINUTE = 60 * 1000;
    public static int SECOND = 1000;
    public static final int AGGRESSIVE_RANK_MULTIPLIER_STEP = 5;


    /**
     * Ceiling enforced by checkLevel: once the computed next level would pass 30, the army is
     * pinned at 30 and no level-up is reported.
     */
    public static final int MAX_LEVEL_LIMIT = 30;
    public static final int MAX_RESEARCH_LABS_AMOUNT = 1;
    /**
     * Cap that getGoldProducedWhileAway applies to offline gold before the gold-storage bonus is
     * added, so the value it returns can still exceed this number.
     */
    public static final int MAX_GOLD_PRODUCTION_WHILE_AWAY = 50000;
    /**
     * Example: a level 4 army gets 4 × 5 = 20 from getBuildCapacity.
     */
    public static final int BUILD_CAPACITY_MULTIPLIER = 5; // times army level
    private static final int BATTLE_EXPERIENCE_MULTIPLIER = 1;
    /**
     * Base gold one mine yields per action. initRemoteConfiguration overwrites it, and
     * getResourceMineActionProduce adds the research bonus on top.
     */
    public static long produceGoldPerAction = 50;
    public static final int ACTIONS_CYCLE_MS_STARTER = 1 * 60 * 1000;
    /**
     * Left at 0 until initRemoteConfiguration reads it from remote config.
     */
    public static long actionCycleMs;
    public static final int ACTIONS_CYCLE_MS_STARTER_2  = 2 * 60 * 1000;
    public static long totalMessagesCount;
    /**
     * Bonus used by both premium defense systems: drones lift a total to at least this amount, and
     * AI robots add exactly this amount.
     */
    public static final int PREMIUM_DEFENSE_BONUS_POINTS  = 1000;
    /**
     * Attack descriptor type id for the pirate attack, matched by getRequiredUnits and
     * getDefenceLevelsRequired alongside the ids 1–17 and 101.
     */
    public static final int PIRATE_ATTACK_TYPE  = 1000;

    /**
     * Build-time caps in minutes, filled by initRemoteConfiguration. Until then they stay 0, and
     * all three cap methods return 0 for any positive build time.
     */
    private static long buildingCapMinutes;
    private static long unitsCapMinutes;
    private static long resourcesCapMinutes;

    private static final int MAX_ARMY_BUILDING_UPGRADE = 20;

    /**
     * Lets the "loosing gold" dialog appear once per losing streak: applyProductionCycle clears it
     * after showing the dialog and sets it again on the next positive gold result.
     */
    public static boolean showLoosingMoneyNotification = true;

    /**
     * The single live army that nearly every method here reads or mutates; initArmy or
     * loadArmyFromLocal must set it first.
     */
    public static Army army;
    public static Army beforeArmy;
    public static ArmyItem selectedArmyToAttack;
    /**
     * Ranked list that findPositionOfMe searches for the player's own id.
     */
    public static List<ArmyItem> armyItems;
    public static List<ArmyItem> armyItemsAroundMe;
    public static int lastAttackMyUnitsLostPrecentage;
    public static Attack lastAttack;
    /**
     * Text returned by getAttackResultMesssage for any result other than SUCCESS; it stays null
     * until something assigns it.
     */
    public static String failedMessage;
    public static List<InAppPurchase> inAppPurchases;
    public static String lastInAppCategory;

    /**
     * Cache filled once by initMissions; getInitMissionsProgress, getMissionsByTypes and
     * getMissionById iterate it directly and need it to be non-null.
     */
    public static List<Mission> missions;
    /**
     * Cache shared by initAttacksDescriptors and initExploreLocationsDescriptors; whichever runs
     * first decides its contents, and getAttackDescriptorByType searches it.
     */
    public static List<AttackDescriptor> attackDescriptors;
    /**
     * Attack currently chosen by the player; checkIfTooDamaged reads its type to find the units
     * that attack needs.
     */
    public static AttackDescriptor selectedAttack;

    public enum ResourceType {
        GOLD,
        POWER,
        CRYSTALS
    }


    /**
     * Builds a fresh level 1 army with full actions, remote-config starting gold and crystals, and
     * the seed unit, resource and research tables. getInitMissionsProgress iterates missions, so
     * initMissions must already have run.
     */
    public static void initArmy(String countryName) {
        army = new Army();
        army.setName(countryName);
        army.setLevel(1);
        army.setPower(100);
        army.setRank(-1L);
        army.setWorth(0L);
        army.setAggressiveRank(1);
        army.setActions(MAX_ACTIONS);
        army.setResources(FireBaseRemoteConfigManager.getInstance().getNumber(FireBaseRemoteConfigManager.INITIAL_RESOURCES));
        army.setBlackCoins(FireBaseRemoteConfigManager.getInstance().getNumber(FireBaseRemoteConfigManager.INITIAL_CRYSTALS));
        // New armies start in PRODUCTION offline mode.
        army.setOfflineMode(Army.OfflineMode.PRODUCTION);
        army.setProductionUnits(getInitProductionUnits());
        army.setDefenceUnits(getInitDefenceUnits());
        army.setAttackUnits(getInitAttackUnits());
        army.setTotalSuccessfullAttacks(0L);
        army.setMissionsProgress(getInitMissionsProgress());
        army.setNaturalResources(getInitNaturalResources());
        army.setRndItems(getRndItems());
    }

    /**
     * Copies remote-config numbers into the static fields. The gold-per-action default and the
     * three build-time caps depend on this call having been made.
     */
    public static void initRemoteConfiguration() {
        produceGoldPerAction = FireBaseRemoteConfigManager.getInstance().getNumber(FireBaseRemoteConfigManager.PRODUCE_GOLD_PER_ACTION);
        actionCycleMs = FireBaseRemoteConfigManager.getInstance().getNumber(FireBaseRemoteConfigManager.ACTION_CYCLE_TIME);
        buildingCapMinutes = FireBaseRemoteConfigManager.getInstance().getNumber(FireBaseRemoteConfigManager.BUILDING_CAP_MINUTES);
        unitsCapMinutes = FireBaseRemoteConfigManager.getInstance().getNumber(FireBaseRemoteConfigManager.UNITS_CAP_MINUTES);
        resourcesCapMinutes = FireBaseRemoteConfigManager.getInstance().getNumber(FireBaseRemoteConfigManager.RESOURCES_CAP_MINUTES);

    }

    /**
     * Maps every known mission id to progress 0. Duplicate ids in missions would collapse into one
     * entry.
     */
    private static Map<Integer, Integer> getInitMissionsProgress() {
        Map<Integer, Integer> missionsIds  = new HashMap<>();

        for (Mission mission : missions) {
            missionsIds.put(mission.getId(), 0);
        }

        return missionsIds;
    }

    /**
     * Seed building table. The names here are the keys used by the prerequisite checks,
     * getProductionByAttackUnit, getProductionUnitCost and the power calculation, so renaming a
     * unit means updating every string comparison in this class.
     */
    private static List<ProductionUnit> getInitProductionUnits() {
        List<ProductionUnit> list = new ArrayList<>();
        list.add(new ProductionUnit("Power Plant", 10, 50, SECOND * 10, 100L, ImageUtils.getImageByName("Power Plant"), 1, 5));
        list.add(new ProductionUnit("Gold Mine", 10, 100,  SECOND * 10, 10L, ImageUtils.getImageByName("Gold Mine"), 1, 5));
        list.add(new ProductionUnit("Barracks", 30, 200, SECOND * (20), 150L, ImageUtils.getImageByName("Barracks"), 2, 5));
        list.add(new ProductionUnit("Special Forces Center", 40, 250,  MINUTE * 2, 200L, ImageUtils.getImageByName("Special Forces Center"), 1, 7));
        list.add(new ProductionUnit("Light Factory", 30, 300, MINUTE * 3, 400L, ImageUtils.getImageByName("Light Factory"), 2, 6));
        list.add(new ProductionUnit("Production Facility", 40, 350,  MINUTE * 4, 500L, ImageUtils.getImageByName("Production Facility"), 2, 6));
        list.add(new ProductionUnit("Heavy Factory", 40, 400,  MINUTE * 5, 600L, ImageUtils.getImageByName("Heavy Factory"), 3, 10));
        list.add(new ProductionUnit("Technology Facility", 40, 450,  MINUTE * 6, 1000L, ImageUtils.getImageByName("Technology Facility"), 3, 10));
        // Research Labs is treated specially elsewhere: getMaxUnitsToBuild allows only 1 and
        // getProductionUnitCost charges its flat resources cost.
        list.add(new ProductionUnit("Research Labs", 100, 100000L,  MINUTE * 30, 10000L, ImageUtils.getImageByName("Research Labs"), 5, 50));
        list.add(new ProductionUnit("Air port", 40, 500, MINUTE * 5, 1500L, ImageUtils.getImageByName("Air port"),4, 12));
        list.add(new ProductionUnit("High Tech Factory", 50, 550, MINUTE * 6, 1750L, ImageUtils.getImageByName("High Tech Factory"), 4, 15));
        list.add(new ProductionUnit("Sea Port", 60, 600, MINUTE * 10, 2000L, ImageUtils.getImageByName("Sea Port"), 5, 17));
        list.add(new ProductionUnit("Marin Research Lab", 60, 650, MINUTE * 10, 2500L, ImageUtils.getImageByName("Marin Research Lab"),5, 20));


        return list;
    }

    /**
     * Seed defence table, one unit per category; getTotalDefenceByCategory and the defense-point
     * methods group these by unit category.
     */
    private static List<DefenceUnit> getInitDefenceUnits() {
        List<DefenceUnit> list = new ArrayList<>();

        list.add(new DefenceUnit("Bunker", 2, Army.UnitCategory.INFANTRY_CORPS, 100, SECOND * 30, R.drawable.bunker, 2L, -5, 20, 5, 5));
        list.add(new DefenceUnit("Counter RAM", 2, Army.UnitCategory.ARTILLERY_CORPS, 150,  SECOND * 30, R.drawable.counter_ram, 5L, -5, 20, 5 , 7));
        list.add(new DefenceUnit("Anti tanks weapon",2, Army.UnitCategory.ARMOURED_CORPS, 250,  MINUTE * 10, R.drawable.anti_tank, 7L, -5, 20, 5, 10));
        list.add(new DefenceUnit("Anti aircraft launcher", 3, Army.UnitCategory.AIR_FORCE, 400, MINUTE * 12, R.drawable.anti_air, 7L, -5, 20, 5, 10));
        list.add(new DefenceUnit("Anti ship launcher", 3, Army.UnitCategory.NAVAL_FORCE, 500, MINUTE * 15, R.drawable.anti_ships, 7L, -5, 20, 5, 10));

        return list;
    }

    /**
     * The ids in the first argument are the exact strings that calcaulteDefensePoints looks for in
     * a defence list and that getDefensePoints checks with InGamePurchasesManager, so they must
     * stay in step.
     */
    public static List<PremiumDefenceUnit> getPremiumDefenceUnits() {
        List<PremiumDefenceUnit> list = new ArrayList<>();

        list.add(new PremiumDefenceUnit("defence_drones_defense_system", "Drones defense system",
                "The drone defense system is your army's ultimate safeguard, offering an impenetrable defense. Once obtained, it " +
                        "ensures a steadfast protection by providing a minimum of 1000 defense points for each category. Additionally, as " +
                        "your defense exceeds the 1000-point threshold, it grants a 10% boost in defense points, further fortifying your " +
                        "security. This system ensures that your army remains impervious to threats, maintaining a formidable defense " +
                        "at all times."
        ));

        list.add(new PremiumDefenceUnit("defence_ai_robots_defense_system", "AI robots defense system",
                "The AI robot defense system offers a robust increase of exactly 1000 defense points, with no potential for exceeding " +
                        "this amount. This unique system is capable of avoiding defense hacking capability which makes it bullet proof. Utilize " +
                        "this advanced defense system to reinforce your overall defense, irrespective of the presence of other defensive units."
        ));



        return list;
    }

    /**
     * Seed natural resources; getNaturalResourceByName matches these names without regard to case.
     */
    private static List<NaturalResource> getInitNaturalResources() {
        List<NaturalResource> list = new ArrayList<>();

        list.add(new NaturalResource("Timber", "", 0, 0, 0.05f));
        list.add(new NaturalResource("Iron", "", 0, 0, 0.02f));
        list.add(new NaturalResource("Oil",  "", 0, 0, 0.02f));
        list.add(new NaturalResource("Diamonds",  "", 0, 0, 0.01f));
        list.add(new NaturalResource("Uranium",  "", 0, 0, 0.002f));

        return list;
    }

    /**
     * Research items start at level 0. RndManager.getRndItemByName is called in this class with
     * "Power plant efficiency", "Gold mining technology" and "Upgrade gold storage", so those
     * names must match exactly; each description holds a %s placeholder.
     */
    private static List<RndItem> getRndItems() {
        List<RndItem> list = new ArrayList<>();

        list.add(new RndItem("Max gold in action", "Expand action to %s gold", 0));
        list.add(new RndItem("Power plant efficiency", "Power plant will produce %s more power", 0));
        list.add(new RndItem("Gold mining technology",  "Gold mines will produce %s more gold in each production cycle", 0));
        list.add(new RndItem("Natural resources mining technology",  "Natural resources will yield %s more resources", 0));
        list.add(new RndItem("Upgrade gold storage",  "Gold mines will store %s more while away", 0));
        list.add(new RndItem("Upgrade max attack units build capacity",  "%s more attack units to build at once", 0));
        list.add(new RndItem("Upgrade max defense units build capacity",  "%s more defense units to build at once", 0));
        list.add(new RndItem("Upgrade max natural resources mine capacity",  "%s more natural resources to mine at once", 0));



        return list;
    }

    /**
     * Seed attack table. The first ten units are unlocked by specific buildings in
     * isAttackUnitEnabled, and the five below need Research Labs.
     */
    private static List<AttackUnit> getInitAttackUnits() {
        List<AttackUnit> list = new ArrayList<>();
        list.add(new AttackUnit("Infantry platoon", 2, Army.UnitCategory.INFANTRY_CORPS, 0, 50, SECOND * 10, R.drawable.parachuter_big, 0L, 1, 1));
        list.add(new AttackUnit("Special reconnaissance team", 4, Army.UnitCategory.INFANTRY_CORPS, 0, 150, MINUTE * 2, R.drawable.parachuter_big, 0L, 1, 5));
        list.add(new AttackUnit("Heavy artillery battery", 4, Army.UnitCategory.ARTILLERY_CORPS, 0, 150, MINUTE * 2, R.drawable.parachuter_big, 0L, 2, 4));
        list.add(new AttackUnit("Special observation unit", 5, Army.UnitCategory.ARTILLERY_CORPS, 0, 200, MINUTE * 3, R.drawable.parachuter_big, 0L, 2, 6));
        list.add(new AttackUnit("Heavy tanks platoon",4, Army.UnitCategory.ARMOURED_CORPS, 0, 250, MINUTE * 3, R.drawable.parachuter_big, 0L, 3, 8));
        list.add(new AttackUnit("Armored reconnaissance team", 5, Army.UnitCategory.ARMOURED_CORPS, 0, 300, MINUTE * 5, R.drawable.parachuter_big, 0L, 3, 12));
        list.add(new AttackUnit("Fighter aircraft squadron", 6, Army.UnitCategory.AIR_FORCE, 0, 100, MINUTE * 8,  R.drawable.parachuter_big, 0L, 4, 3));
        list.add(new AttackUnit("Bomb squadron", 7, Army.UnitCategory.AIR_FORCE, 0, 150, MINUTE * 10, R.drawable.parachuter_big, 0L, 4, 6));
        list.add(new AttackUnit("Destroyer squadron", 6, Army.UnitCategory.NAVAL_FORCE, 0, 100, MINUTE * 15, R.drawable.parachuter_big, 0L, 4, 20));
        list.add(new AttackUnit("Submarin squadron", 7, Army.UnitCategory.NAVAL_FORCE, 0, 150, MINUTE * 20, R.drawable.parachuter_big, 0L , 4, 30));

        // These five names are the ones isSpecialAttackUnit recognises, and each is the sole
        // required unit of one of the attack types 13–17.
        list.add(new AttackUnit("Sabotage platoon", 1000, Army.UnitCategory.INFANTRY_CORPS, 0, 1000, MINUTE * 30, R.drawable.sabotage, 3L, 4, 10));
        list.add(new AttackUnit("Advanced hypersonic weapon", 1000, Army.UnitCategory.AIR_FORCE, 0, 1250, MINUTE * 30, R.drawable.sabotage, 5L, 5, 15));
        list.add(new AttackUnit("Stealth tanks platoon", 1000, Army.UnitCategory.ARMOURED_CORPS, 0, 1500, MINUTE * 30, R.drawable.sabotage, 1L, 6, 5));
        list.add(new AttackUnit("Nuclear bomber", 1000, Army.UnitCategory.ARTILLERY_CORPS, 0, 2000, MINUTE * 30, R.drawable.sabotage, 3L, 7, 10));
        list.add(new AttackUnit("Underwater aircraft carrier", 1000, Army.UnitCategory.NAVAL_FORCE, 0, 2500, MINUTE * 30, R.drawable.sabotage, 4L, 8, 10));


        return list;
    }

    /**
     * Sums unit amounts, not power; getDefencePrecentage adds this total to the attack-unit total.
     */
    public static long getTotalProductionUnits(Army a) {
        long total = 0;
        for (ProductionUnit p : a.getProductionUnits()) {
            total += p.getAmount();
        }

        return total;
    }

    public static long getTotalDefenceUnits(Army a) {
        long total = 0;
        for (DefenceUnit p : a.getDefenceUnits()) {
            total += p.getAmount();
        }

        return total;
    }

    public static long getTotalAttackUnits(Army a) {
        long total = 0;
        for (AttackUnit p : a.getAttackUnits()) {
            total += p.getAmount();
        }

        return total;
    }

    /**
     * Serializes the whole static army as JSON under the key "army" in the private "appLocal"
     * preferences. Any exception, including a null army, is logged and swallowed, so the caller
     * gets no failure signal.
     */
    public static void saveArmyOnLocal(Context context) {
        try {
            SharedPreferences sp0 = context.getSharedPreferences("appLocal", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sp0.edit();
            ed.putString("army", army.serialize());

            // commit writes synchronously and returns its result, which is ignored here.
            ed.commit();
        } catch (Exception ex) {
            Log.i("WELCOME", "Create army failed!" + ex.getMessage());
        }
    }

    /**
     * Replaces the static army with whatever Army.create builds from the stored JSON. When nothing
     * was saved, the string passed on is null.
     */
    public static Army loadArmyFromLocal(Context context) {
        SharedPreferences sp2a = context.getSharedPreferences("appLocal", Context.MODE_PRIVATE);
        String armyJson = sp2a.getString("army", null);

        army = Army.create(armyJson);

        return army;
    }

    public static long getBuildCapacity() {
        return army.getLevel() * BUILD_CAPACITY_MULTIPLIER;
    }

    /**
     * Example: at level 3 the mine limit is 39, so the resource cap is 39 × 9 × 15 = 5,265.
     */
    public static long getMaxResourcesAllowed() {
        return (getMaxResourcesMines() * 9 * 15);
    }

    /**
     * Mine limit of level × 10 + level²: level 1 gives 11, level 3 gives 39, level 10 gives 200.
     */
    public static long getMaxResourcesMines() {
        return (army.getLevel() * 10) + (army.getLevel() * army.getLevel());
    }

    /**
     * Returns the stored rank rather than computing one, and 0 when no army is loaded.
     */
    public static int calculateAggressiveRank() {

        if (army == null) {
            return 0;
        }

        return army.getAggressiveRank();
    }

    /**
     * Successful-attack count needed to leave the current rank; the multiplier grows in bands of
     * rank. Examples: rank 2 needs 10, rank 4 needs 40, rank 7 needs 105, rank 20 needs 700.
     */
    public static int getNextAggressiveRankAttacks() {
        int currentRank = army.getAggressiveRank();
        int nextRank;

        if (currentRank < 3) {
            nextRank = currentRank * 5;
        } else if (currentRank >= 3 && currentRank < 6) {
            nextRank = currentRank * 10;
        } else if (currentRank >= 6 && currentRank < 9) {
            nextRank = currentRank * 15;
        } else if (currentRank >= 9 && currentRank < 12) {
            nextRank = currentRank * 20;
        } else if (currentRank >= 12 && currentRank < 15) {
            nextRank = currentRank * 25;
        } else if (currentRank >= 15 && currentRank < 20) {
            nextRank = currentRank * 30;
        } else {
            nextRank = currentRank * 35;
        }

        return nextRank;
    }

    /**
     * Offline gold is the per-cycle gold times the elapsed cycles, with the cycles capped by
     * level, then capped at MAX_GOLD_PRODUCTION_WHILE_AWAY, then raised by the gold-storage
     * research.
     */
    public static long getGoldProducedWhileAway(long latestUpdatePeriod, long latestUpdateProduceGold) {
        // Cycle limit is level + 3 up to level 3 and level + 2 above it, so level 2 allows 5
        // cycles and level 5 allows 7.
        long maxActionProduce = army.getLevel() <= 3? army.getLevel() + 3 : army.getLevel() + 2;
        long offlineCycles = Math.min(latestUpdatePeriod, maxActionProduce);

        // Example: level 5, 10 cycles away and 8,000 gold per cycle gives 7 × 8,000 = 56,000,
        // which the next check lowers to 50,000.
        long value = offlineCycles * latestUpdateProduceGold;

        if (value > MAX_GOLD_PRODUCTION_WHILE_AWAY) {
            value = MAX_GOLD_PRODUCTION_WHILE_AWAY;
        }

        int upgradeGoldStorageLevel = RndManager.getRndItemByName("Upgrade gold storage").getLevel();

        // The storage bonus is added after the cap, so any non-zero research level lets the result
        // exceed 50,000.
        value += MathUtils.getValue(upgradeGoldStorageLevel * 5, value);

        return value;
    }

    /**
     * Returns the literal "TRUE" when the building may be built, otherwise a user-facing reason.
     * Only one rule is checked per building, and names with no branch, such as Power Plant, are
     * always allowed.
     */
    public static String isProductionUnitEnabled(ProductionUnit unit) {
        if (unit.getName().equals("Gold Mine")) {
            if (getUnitAmount("Power Plant", true) == 0)
                return "Requires Power Plant";
        } else if (unit.getName().equals("Barracks")) {
            // Barracks checks run in order, so an army with no Power Plant sees only that message
            // even if the level is also too low.
            if (getUnitAmount("Power Plant", true) == 0)
                return "Requires Power Plant";
            else
            if (getUnitAmount("Gold Mine", true) == 0)
                return "Requires Gold Mine";
            else
            if (army.getLevel() < 2)
                return "Requires Level 2";
        } else if (unit.getName().equals("Special Forces Center")) {
            if (getUnitAmount("Barracks", true) == 0)
                return "Requires Barracks";
        } else if (unit.getName().equals("Light Factory")) {
            if (army.getLevel() < 2)
                return "Requires Level 2";
        } else if (unit.getName().equals("Production Facility")) {
            if (getUnitAmount("Light Factory", true) == 0)
                return "Requires Light Factory";
        } else if (unit.getName().equals("Heavy Factory")) {
            if (army.getLevel() < 3)
                return "Requires Level 3";
        } else if (unit.getName().equals("Technology Facility")) {
            if (getUnitAmount("Heavy Factory", true) == 0)
                return "Requires Heavy Factory";
        }
        else if (unit.getName().equals("Research Labs")) {
            if (army.getLevel() < 5)
                return "Requires Level 5";
        } else if (unit.getName().equals("Air port")) {
            if (army.getLevel() < 5)
                return "Requires Level 5";
        } else if (unit.getName().equals("High Tech Factory")) {
            if (getUnitAmount("Air port", true) == 0)
                return "Requires Air port";
        } else if (unit.getName().equals("Sea Port")) {
            if (army.getLevel() < 5)
                return "Requires Level 5";
        } else if (unit.getName().equals("Marin Research Lab")) {
            if (getUnitAmount("Sea Port", true) == 0)
                return "Requires Sea Port";
        }

        return "TRUE";
    }

    /**
     * Every defence unit first needs a Power Plant and a Gold Mine; the three heavier units then
     * also need level 2 and a factory. Returns "TRUE" or a reason string.
     */
    public static String isDefenceUnitEnabled(DefenceUnit unit) {
        if (getUnitAmount("Power Plant", true) == 0)
            return "Requires Power Plant";
        else
        if (getUnitAmount("Gold Mine", true) == 0)
            return "Requires Gold Mine";
        else
        if (unit.getName().equals("Anti tanks weapon")) {
            if (army.getLevel() < 2)
                return "Requires Level 2";
            else
            if (getUnitAmount("Light Factory", true) == 0)
                return "Requires Light Factory";
        }
        // These are separate ifs rather than else-ifs, but a name can match only one of them, so
        // at most one block runs.
        if (unit.getName().equals("Anti aircraft launcher")) {
            if (army.getLevel() < 2)
                return "Requires Level 2";
            else
            if (getUnitAmount("Heavy Factory", true) == 0)
                return "Requires Heavy Factory";
        }
        if (unit.getName().equals("Anti ship launcher")) {
            if (army.getLevel() < 2)
                return "Requires Level 2";
            else
            if (getUnitAmount("Heavy Factory", true) == 0)
                return "Requires Heavy Factory";
        }

        return "TRUE";
    }

    /**
     * Returns "TRUE" or the first unmet building requirement. Unlike the other two checks it calls
     * getProductionUnitByName directly, so the Power Plant and Gold Mine entries must exist in the
     * army. The name-to-building mapping mirrors getProductionByAttackUnit, and the two must
     * change together.
     */
    public static String isAttackUnitEnabled(AttackUnit unit) {
        if (getProductionUnitByName("Power Plant").getAmount() == 0) {
            return "Requires Power Plant";
        }
        else
        if (getProductionUnitByName("Gold Mine").getAmount() == 0) {
            return "Requires Gold Mine";
        }
        else
        if (unit.getName().equals("Infantry platoon") || unit.getName().equals("Paratrooper platoon")) {
            if (getProductionUnitByName("Barracks").getAmount() == 0) {
                return "Requires Barracks";
            }
        } else if (unit.getName().equals("Special reconnaissance team")) {
            if (getProductionUnitByName("Special Forces Center").getAmount() == 0) {
                return "Requires Special Forces Center";
            }
        } else if (unit.getName().equals("Light artillery battery") || unit.getName().equals("Heavy artillery battery")) {
            if (getProductionUnitByName("Light Factory").getAmount() == 0) {
                return "Requires Light Factory";
            }
        } else if (unit.getName().equals("Special observation unit")) {
            if (getProductionUnitByName("Production Facility").getAmount() == 0) {
                return "Requires Production Facility";
            }
        } else if (unit.getName().equals("Light tanks platoon") || unit.getName().equals("Heavy tanks platoon")) {
            if (getProductionUnitByName("Heavy Factory").getAmount() == 0) {
                return "Requires Heavy Factory";
            }
        } else if (unit.getName().equals("Armored reconnaissance team")) {
            if (getProductionUnitByName("Technology Facility").getAmount() == 0) {
                return "Requires Technology Facility";
            }
        } else if (unit.getName().equals("Combat helicopter squadron") || unit.getName().equals("Fighter aircraft squadron")) {
            if (getProductionUnitByName("Air port").getAmount() == 0) {
                return "Requires Air port";
            }
        } else if (unit.getName().equals("Bomb squadron")) {
            if (getProductionUnitByName("High Tech Factory").getAmount() == 0) {
                return "Requires High Tech Factory";
            }
        } else if (unit.getName().equals("Navy patrol squadron") || unit.getName().equals("Destroyer squadron")) {
            if (getProductionUnitByName("Sea Port").getAmount() == 0) {
                return "Requires Sea Port";
            }
        } else if (unit.getName().equals("Submarin squadron")) {
            if (getProductionUnitByName("Marin Research Lab").getAmount() == 0) {
                return "Requires Marin Research Lab";
            }
        } else if (unit.getName().equals("Stealth tanks platoon") || unit.getName().equals("Sabotage platoon") ||
                unit.getName().equals("Advanced hypersonic weapon") || unit.getName().equals("Nuclear bomber") ||
                unit.getName().equals("Underwater aircraft carrier")) {
            if (getProductionUnitByName("Research Labs").getAmount() == 0) {
                return "Requires Research Labs";
            }
        }

        return "TRUE";

    }

    /**
     * Recomputes and stores worth. getLevel reads the stored worth, so this must run before
     * checkLevel for a level-up to see recent changes.
     */
    public static void updateWorth(Context context) {

        army.setWorth(calculateWorth());
    }

    /**
     * Worth is full production power plus 30% of defence and attack power, each rounded up, plus
     * battle experience times its multiplier.
     */
    public static long calculateWorth() {
        long worth = 0;

        long pWorth = 0;
        for (ProductionUnit unit : army.getProductionUnits()) {
            pWorth += unit.getProductionPower() * unit.getAmount();
        }


        long dWorth = 0;
        for (DefenceUnit unit : army.getDefenceUnits()) {
            dWorth += unit.getDefencePower() * unit.getAmount();
        }


        long aWorth = 0;
        for (AttackUnit unit : army.getAttackUnits()) {
            aWorth += unit.getAttackPower() * unit.getAmount();
        }

        // Example: production 500, defence 1,000 and attack 333 with 20 experience gives 500 + 300
        // + ceil(99.9) = 100 + 20 = 920.
        worth = pWorth + (long) Math.ceil((float) (dWorth * DEFENSE_FACTOR)) + (long) Math.ceil((float) (aWorth * ATTACK_FACTOR)) +
                (army.getBattleExperience() * BATTLE_EXPERIENCE_MULTIPLIER);

        return worth;
    }

    /**
     * Stores the computed power percentage. upgradeArmyBuilding and upgradeTechnology read the
     * stored value, so this has to run after unit counts change for those checks to see it.
     */
    public static void updatePower(Context context) {
        army.setPower(calculatePower());
    }

    /**
     * Raises the aggressive rank by at most one step per call, once total successful attacks reach
     * the current rank's threshold, then opens the rank dialog and writes a war-log entry. No rank
     * above 25 is ever set.
     */
    public static void checkArmyRank(FragmentActivity activity, LayoutInflater inflater, View layout, GeneralDialogCallBack generalDialogCallBack) {

        if (army == null) {
            return;
        }

        int currentRank = army.getAggressiveRank();
        int newRank = currentRank;

        if (army.getTotalSuccessfullAttacks() >= getNextAggressiveRankAttacks()) {
            newRank++;
        }

        if (newRank > 25) {
            return;
        }

        // The rank is stored before the log entry is built, so getNameForArmyRank(null) and
        // getImageForArmyRank(null) describe the new rank.
        if (newRank > army.getAggressiveRank() && newRank > 1) {
            army.setAggressiveRank(newRank);
            DialogManager.openArmyRankDialog(inflater, activity, layout, "Army Rank Upgrade", generalDialogCallBack);

            LogItem logItem = new LogItem(activity.getResources().getString(R.string.army_rank_up),
                    activity.getResources().getString(R.string.army_rank_up_message) + " " + getNameForArmyRank(null),
                    System.currentTimeMillis(), getImageForArmyRank(null));

            WarLogManager.addLog(logItem, activity);
        }
    }

    /**
     * Counts map items with this exact name that are marked destroyed.
     */
    public static int getDestroyedUnits(String unitName) {
        int count = 0;

        List<MapItem> mapItems = army.getMapItems();

        for (MapItem item : mapItems) {
            if (item.getName().equals(unitName) && item.getIsDestroyed()) {
                count++;
            }
        }

        return count;

    }

    /**
     * Power is 100 minus MathUtils.getPercentage(consumption, production), floored at 0, and 0
     * when nothing produces power. Power Plants are the only producers; every other building
     * consumes.
     */
    private static long calculatePower() {
        long totalPowerProduce = 0;
        long totalPowerConsumption = 0;
        long power = 0;

        int powerPlantEfficiencyPrecentage = RndManager.getRndItemByName("Power plant efficiency").getLevel() * 5;


        for (ProductionUnit unit : army.getProductionUnits()) {
            if (unit.getName().equals("Power Plant")) {
                totalPowerProduce += (unit.getPower() * unit.getAmount());
                // The efficiency bonus is computed on the running production total at the point
                // where the Power Plant entry is reached.
                totalPowerProduce += MathUtils.getValue(powerPlantEfficiencyPrecentage, totalPowerProduce);
            } else {
                totalPowerConsumption += (unit.getPower() * unit.getAmount());
            }
        }

        if (totalPowerProduce == 0) {

            power = 0;
        } else {
            power = 100 - MathUtils.getPercentage(totalPowerConsumption, totalPowerProduce);

            if (power < 0) {
                power = 0;
            }
        }

        return power;
    }

    /**
     * Repeats the loop of calculatePower but returns the raw surplus, production minus
     * consumption, formatted with commas; it is negative when consumption exceeds production. Both
     * loops must change together.
     */
    public static String getPowerCalculationString() {
        long totalPowerProduce = 0;
        long totalPowerConsumption = 0;

        int powerPlantEfficiencyPrecentage = RndManager.getRndItemByName("Power plant efficiency").getLevel() * 5;


         for (ProductionUnit unit : army.getProductionUnits()) {
            if (unit.getName().equals("Power Plant")) {
                totalPowerProduce += (unit.getPower() * unit.getAmount());
                totalPowerProduce += MathUtils.getValue(powerPlantEfficiencyPrecentage, totalPowerProduce);
            } else {
                totalPowerConsumption += (unit.getPower() * unit.getAmount());
            }
        }

        return DateUtils.getCommaSeperatedNumber(totalPowerProduce - totalPowerConsumption);
    }


    /**
     * Returns true when a level-up dialog was shown. A forced call always takes the first branch
     * and skips the worth and requirement checks. Otherwise the worth-derived level is capped at
     * one above the current level and must pass LevelsManager.doesMeetLevelRequirements.
     */
    public static boolean checkLevel(FragmentActivity activity, LayoutInflater inflater, View layout, boolean isForceLevelUp, GeneralDialogCallBack generalDialogCallBack) {
        int levelToUp = getLevel();

        // The forced path writes the log entry and saves the army before opening the dialog, and
        // returns without reaching the normal level checks.
        if (isForceLevelUp) {
            levelToUp = (int) army.getLevel() + 1;

            LogItem logItem = new LogItem(activity.getResources().getString(R.string.level_up_title),
                    activity.getResources().getString(R.string.level_up_message) + " " + levelToUp,
                    System.currentTimeMillis(), getImageForLevel());

            WarLogManager.addLog(logItem, activity);

            saveArmyOnLocal(activity);

            DialogManager.openLevelDialog(inflater, activity, generalDialogCallBack, false);

            return true;
        }

        // Allows one level per call. For example, at level 3 a worth-derived level of 6 becomes 4.
        if (levelToUp > army.getLevel() + 1) {
            levelToUp = (int) (army.getLevel()+1);
        }

        // Past the limit, the army is pinned to MAX_LEVEL_LIMIT and saved, and false is returned.
        if (levelToUp > MAX_LEVEL_LIMIT) {
            army.setLevel(MAX_LEVEL_LIMIT);
            saveArmyOnLocal(activity);

            return false;
        }

        // The requirement check is for the level being left, which is why it receives levelToUp -
        // 1.
        if (levelToUp > army.getLevel() &&
                LevelsManager.doesMeetLevelRequirements(levelToUp - 1, army)) {
            army.setLevel(levelToUp);

            LogItem logItem = new LogItem(activity.getResources().getString(R.string.level_up_title),
                    activity.getResources().getString(R.string.level_up_message) + " " + levelToUp,
                    System.currentTimeMillis(), getImageForLevel());

            WarLogManager.addLog(logItem, activity);

            saveArmyOnLocal(activity);

            DialogManager.openLevelDialog(inflater, activity, generalDialogCallBack, false);
            // A successful level-up also clears the special-sale start time in memory and in
            // storage.
            InAppManager.specialSaleStartTime = null;
            InAppManager.saveSpecialSaleStartTimeOnLocal(activity, null);


            return true;
        }

        return false;
    }

    /**
     * Worth target of level × level × 2 × 50, multiplied by 5 from level 12: level 3 gives 900,
     * level 12 gives 72,000.
     */
    public static long getNextLevelWorth() {
        long worth = army.getLevel() * (army.getLevel() * 2) * 50;

        if (army.getLevel() >= 12) {
            worth *= 5;
        }

        return worth;
    }

    /**
     * Inverse of the worth target for the current level, rounded up: at level 3 a worth of 700
     * gives ceil(700 / 6 / 50) = ceil(2.33) = 3, and a worth of 1,000 gives ceil(3.33) = 4.
     */
    private static int getLevel() {
        long level = army.getLevel();
        long worth = army.getWorth();

        return (int) Math.ceil((double) worth / (level * 2) / 50);
    }

    public static ProductionUnit getProductionUnitByName(String name) {
        for (ProductionUnit unit : army.getProductionUnits()) {
            if (unit.getName().equals(name)) {
                return unit;
            }
        }

        return null;
    }

    /**
     * Looks in production units first, then in defence units, and returns 0 when neither holds the
     * name. The boolean argument does not change the result.
     */
    public static int getUnitAmount(String name, boolean isPremium) {
        ProductionUnit unit = getProductionUnitByName(name);

        if (unit != null) {
            return unit.getAmount();
        } else {
            DefenceUnit defenceUnit = getDefenceUnitByName(name);

            if (defenceUnit != null) {
                return defenceUnit.getAmount();
            }
        }

        return 0;
    }

    public static DefenceUnit getDefenceUnitByName(String name) {
        for (DefenceUnit unit : army.getDefenceUnits()) {
            if (unit.getName().equals(name)) {
                return unit;
            }
        }

        return null;
    }

    public static AttackUnit getAttackUnitByName(String name) {
        for (AttackUnit unit : army.getAttackUnits()) {
            if (unit.getName().equals(name)) {
                return unit;
            }
        }

        return null;
    }

    /**
     * Matches names without regard to case, so "iron" finds "Iron".
     */
    public static NaturalResource getNaturalResourceByName(String name) {
        for (NaturalResource nr : army.getNaturalResources()) {
            if (nr.getName().toLowerCase().equals(name.toLowerCase())) {
                return nr;
            }
        }

        return null;
    }

    /**
     * Resulting labels: 0 gives "Severe", 1–30 "Warning!", 31–99 "Stable" and 100 or more
     * "Excellent". The later ifs override the earlier ones, so their order matters.
     */
    public static String getPowerMessage() {
        String message = "Excellent";

        if (army.getPower() <= 30) {
            message = "Warning!";
        } else if (army.getPower() > 30) {
            message = "Stable";
        }

        if (army.getPower() >= 100) {
            message = "Excellent";
        }

        if (army.getPower() == 0) {
            message = "Severe";
        }

        return message;
    }

    /**
     * Colour bands: 0 maps to low, 1–30 to medium, and above 30 to high.
     */
    public static int getPowerMessageColor() {
        int color = R.color.high;

        if (army.getPower() == 0) {
            color = R.color.low;
        } else if (army.getPower() <= 30) {
            color = R.color.medium;
        } else if (army.getPower() > 30) {
            color = R.color.high;
        }

        return color;
    }

    /**
     * Builds the mission list once and returns the cached list on later calls. The ids are also
     * the keys passed to MissionsManager.getRequirements and the keys of the army's progress map.
     */
    public static List<Mission> initMissions() {
        if (missions != null) {
            return missions;
        }

        missions = new ArrayList<>();
        missions.add(new Mission(1, Mission.MISSION_TYPE.GOLD_REQUEST, "GOLD REQUEST",
                "YOUR COUNTRY NEEDS YOU!\n Supply the following to help your country prosper:", "MISSIONS_GOLD_REQUEST",
                Mission.DIFFICULTY.EASY, MissionsManager.getRequirements(1), 0, 2, RewardManager.REWARD_TYPE.SPECIAL_CRATE));
        missions.add(new Mission(2, Mission.MISSION_TYPE.SUPPLY_REQUEST, "SUPPLY REQUEST",
                "YOUR COUNTRY NEEDS YOU!\n Supply the following to help your country survive:", "MISSIONS_SUPPLY_REQUEST",
                Mission.DIFFICULTY.EASY, MissionsManager.getRequirements(2), 0, 2, RewardManager.REWARD_TYPE.SPECIAL_CRATE));
        missions.add(new Mission(3, Mission.MISSION_TYPE.SUPPLY_REQUEST, "SUPPLY REQUEST",
                "YOUR COUNTRY NEEDS YOU!\n Supply the following to help your country survive:", "MISSIONS_SUPPLY_REQUEST",
                Mission.DIFFICULTY.MEDIUM, MissionsManager.getRequirements(3), 0, 3, RewardManager.REWARD_TYPE.SPECIAL_CRATE));
        missions.add(new Mission(4, Mission.MISSION_TYPE.GOLD_REQUEST, "GOLD REQUEST",
                "YOUR COUNTRY NEEDS YOU!\n Supply the following to help your country prosper:", "MISSIONS_GOLD_REQUEST", Mission.DIFFICULTY.MEDIUM,
                MissionsManager.getRequirements(4), 0, 3, RewardManager.REWARD_TYPE.SPECIAL_CRATE));
        missions.add(new Mission(5, Mission.MISSION_TYPE.SUPPLY_REQUEST, "SUPPLY REQUEST",
                "YOUR COUNTRY NEEDS YOU!\n Supply the following to help your country survive:", "MISSIONS_SUPPLY_REQUEST",
                Mission.DIFFICULTY.MEDIUM, MissionsManager.getRequirements(5), 0, 3, RewardManager.REWARD_TYPE.SPECIAL_CRATE));
        missions.add(new Mission(6, Mission.MISSION_TYPE.SUPPLY_REQUEST, "SUPPLY REQUEST",
                "YOUR COUNTRY NEEDS YOU!\n Supply the following to help your country survive:", "MISSIONS_SUPPLY_REQUEST",
                Mission.DIFFICULTY.MEDIUM, MissionsManager.getRequirements(6), 0, 3, RewardManager.REWARD_TYPE.SPECIAL_CRATE));
        missions.add(new Mission(7, Mission.MISSION_TYPE.GOLD_REQUEST, "GOLD REQUEST",
                "YOUR COUNTRY NEEDS YOU!\n Supply the following to help your country prosper:", "MISSIONS_GOLD_REQUEST", Mission.DIFFICULTY.HARD,
                MissionsManager.getRequirements(7), 0, 4, RewardManager.REWARD_TYPE.RESEARCH_CRATE));
        missions.add(new Mission(8, Mission.MISSION_TYPE.SUPPLY_REQUEST, "SUPPLY REQUEST",
                "YOUR COUNTRY NEEDS YOU!\n Supply the following to help your country survive:", "MISSIONS_SUPPLY_REQUEST", Mission.DIFFICULTY.HARD,
                MissionsManager.getRequirements(8), 0, 4, RewardManager.REWARD_TYPE.RESEARCH_CRATE));
        missions.add(new Mission(9, Mission.MISSION_TYPE.SUPPLY_REQUEST, "SUPPLY REQUEST",
                "YOUR COUNTRY NEEDS YOU!\n Supply the following to help your country survive:", "MISSIONS_SUPPLY_REQUEST", Mission.DIFFICULTY.HARD,
                MissionsManager.getRequirements(9), 0, 4, RewardManager.REWARD_TYPE.RESEARCH_CRATE));
        missions.add(new Mission(10, Mission.MISSION_TYPE.SPECIAL_FORCES_OPERATION, "SPECIAL FORCES OPERATION",
                "SABOTAGE OPERATION\n Supply the following to initiate a sabotage operation on a near by enemy:", "MISSIONS_SPECIAL_OPERATIONS", Mission.DIFFICULTY.HARD,
                MissionsManager.getRequirements(10), 0, 5, RewardManager.REWARD_TYPE.RESEARCH_CRATE));
        missions.add(new Mission(11, Mission.MISSION_TYPE.SPECIAL_FORCES_OPERATION, "SPECIAL FORCES OPERATION",
                "BOMBING OPERATION\n Supply the following to initiate a sonic strike bombing on a near by enemy:", "MISSIONS_SPECIAL_OPERATIONS", Mission.DIFFICULTY.HARD,
                MissionsManager.getRequirements(11), 0, 5, RewardManager.REWARD_TYPE.RESEARCH_CRATE));
        missions.add(new Mission(12, Mission.MISSION_TYPE.SPECIAL_FORCES_OPERATION, "SPECIAL FORCES OPERATION",
                "DEFENSE STRIKE OPERATION\n Supply the following to destroy a near by enemy defenses:", "MISSIONS_SPECIAL_OPERATIONS", Mission.DIFFICULTY.HARD,
                MissionsManager.getRequirements(12), 0, 5, RewardManager.REWARD_TYPE.RESEARCH_CRATE));
        missions.add(new Mission(13, Mission.MISSION_TYPE.SPECIAL_FORCES_OPERATION, "SPECIAL FORCES OPERATION",
                "BLACK SKIES OPERATION\n Supply the following to throw a nuclear bomb on a near by enemy defenses:", "MISSIONS_SPECIAL_OPERATIONS", Mission.DIFFICULTY.HARD,
                MissionsManager.getRequirements(13), 0, 5, RewardManager.REWARD_TYPE.RESEARCH_CRATE));
        missions.add(new Mission(14, Mission.MISSION_TYPE.SPECIAL_FORCES_OPERATION, "SPECIAL FORCES OPERATION",
                "SUDDEN DEATH OPERATION\n Supply the following to destroy a near by enemy:", "MISSIONS_SPECIAL_OPERATIONS", Mission.DIFFICULTY.HARD,
                MissionsManager.getRequirements(14), 0, 5, RewardManager.REWARD_TYPE.RESEARCH_CRATE));
        missions.add(new Mission(15, Mission.MISSION_TYPE.RESOURCES_REQUEST, "RESOURCES NEED",
                "YOUR COUNTRY NEEDS RESOURCES\n Supply the following to help your country survive:", "MISSIONS_RESOURCES_REQUEST",
                Mission.DIFFICULTY.MEDIUM, MissionsManager.getRequirements(15), 0, 4, RewardManager.REWARD_TYPE.RESEARCH_CRATE));
        missions.add(new Mission(16, Mission.MISSION_TYPE.RESOURCES_REQUEST, "RESOURCES NEED",
                "YOUR COUNTRY NEEDS RESOURCES\n Supply the following to help your country survive:", "MISSIONS_RESOURCES_REQUEST", Mission.DIFFICULTY.MEDIUM,
                MissionsManager.getRequirements(16), 0, 4, RewardManager.REWARD_TYPE.RESEARCH_CRATE));
        missions.add(new Mission(17, Mission.MISSION_TYPE.RESOURCES_REQUEST, "RESOURCES NEED",
                "YOUR COUNTRY NEEDS RESOURCES\n Supply the following to help your country survive:", "MISSIONS_RESOURCES_REQUEST", Mission.DIFFICULTY.HARD,
                MissionsManager.getRequirements(17), 0, 5, RewardManager.REWARD_TYPE.RESEARCH_CRATE));
        missions.add(new Mission(18, Mission.MISSION_TYPE.RESOURCES_REQUEST, "RESOURCES NEED",
                "YOUR COUNTRY NEEDS RESOURCES\n Supply the following to help your country survive:", "MISSIONS_RESOURCES_REQUEST", Mission.DIFFICULTY.HARD,
                MissionsManager.getRequirements(18), 0, 5, RewardManager.REWARD_TYPE.RESEARCH_CRATE));
        missions.add(new Mission(19, Mission.MISSION_TYPE.REACH_LEVEL, "MILITARY DETERRENCE",
                "SHOW YOUR DOMINANCE\n Reach military deterrence level 10 to finish this mission", "FIND_AND_RESCUE",
                Mission.DIFFICULTY.HARD, MissionsManager.getRequirements(19), 0, 5, RewardManager.REWARD_TYPE.RESEARCH_CRATE));
        missions.add(new Mission(20, Mission.MISSION_TYPE.REACH_LEVEL, "TRADING RELATIONS",
                "TRADING RELATIONS\n Reach trading relations level 10 to finish this mission", "FIND_AND_RESCUE",
                Mission.DIFFICULTY.HARD, MissionsManager.getRequirements(20), 0, 5, RewardManager.REWARD_TYPE.RESEARCH_CRATE));

        // Ids 100 and 101 are the clan missions; only these two pass a non-zero value in the
        // eighth argument, 10,000 and 50,000.
        missions.add(new Mission(100, Mission.MISSION_TYPE.CLAN_MISSION, "Daily Clan Challenge",
                "Carry out 50 successful attacks in 24 hours", "DISCOVER_ENEMY",
                Mission.DIFFICULTY.HARD, MissionsManager.getRequirements(100), 10000, 2, RewardManager.REWARD_TYPE.SPECIAL_CRATE));
        missions.add(new Mission(101, Mission.MISSION_TYPE.CLAN_MISSION, "Weekly Clan Challenge",
                "Carry out 300 successful attacks in 7 days", "DISCOVER_ENEMY",
                Mission.DIFFICULTY.HARD, MissionsManager.getRequirements(101), 50000, 3, RewardManager.REWARD_TYPE.SPECIAL_CRATE));



        return missions;
    }

    /**
     * Builds the attack descriptor list once and caches it. Each type id is also the key for
     * getRequiredUnits, getDefenceLevelsRequired and getSuccessAttackResources, so a new attack
     * needs a matching branch in each.
     */
    public static List<AttackDescriptor> initAttacksDescriptors() {
        if (attackDescriptors != null) {
            return attackDescriptors;
        }

        attackDescriptors = new ArrayList<>();
        // The unit-category lists are anonymous ArrayList subclasses filled by instance
        // initializers.
        attackDescriptors.add(new AttackDescriptor(10, "Steal gold", "Steal 5% of enemy gold", getRequiredUnits(10), getDefenceLevelsRequired(10), 50, R.drawable.att_steal_resources, 0l, new ArrayList<Army.UnitCategory>() {{
            add(Army.UnitCategory.INFANTRY_CORPS);
        }}));
        attackDescriptors.add(new AttackDescriptor(101, "Steal natural resources", "Steal 5% of enemy natural resources", getRequiredUnits(101), getDefenceLevelsRequired(101), 50, R.drawable.att_steal_resources, 0l, new ArrayList<Army.UnitCategory>() {{
            add(Army.UnitCategory.INFANTRY_CORPS);
        }}));
        attackDescriptors.add(new AttackDescriptor(1, "Destroy enemy infantry","Destroy 10% of enemy infantry corps", getRequiredUnits(1), getDefenceLevelsRequired(1), 10, R.drawable.att_soldiers, 0l, new ArrayList<Army.UnitCategory>() {{
            add(Army.UnitCategory.ARMOURED_CORPS);
        }}));
        attackDescriptors.add(new AttackDescriptor(2, "Destroy ground defence", "Destroy 5% of enemy defenses", getRequiredUnits(2), getDefenceLevelsRequired(2), 15, R.drawable.att_defence, 0l, new ArrayList<Army.UnitCategory>() {{
            add(Army.UnitCategory.ARTILLERY_CORPS);
        }}));
        attackDescriptors.add(new AttackDescriptor(3, "Destroy power plants","Destroy 10% of enemy power plants", getRequiredUnits(3), getDefenceLevelsRequired(3), 20, R.drawable.att_power_plants, 0l, new ArrayList<Army.UnitCategory>() {{
            add(Army.UnitCategory.ARTILLERY_CORPS);
        }}));
        attackDescriptors.add(new AttackDescriptor(4, "Destroy production","Destroy 5% of enemy production", getRequiredUnits(4), getDefenceLevelsRequired(4), 30, R.drawable.att_production, 0l, new ArrayList<Army.UnitCategory>() {{
            add(Army.UnitCategory.AIR_FORCE);
        }}));
        attackDescriptors.add(new AttackDescriptor(9, "Destroy gold mines","Destroy 15% of gold mines", getRequiredUnits(9), getDefenceLevelsRequired(9), 50, R.drawable.att_resources_mine, 0l, new ArrayList<Army.UnitCategory>() {{
            add(Army.UnitCategory.NAVAL_FORCE);
        }}));

        attackDescriptors.add(new AttackDescriptor(11, "Defense forces fist", "Destroy 20% of enemy defenses",
                getRequiredUnits(11), getDefenceLevelsRequired(11), 0, R.drawable.att_defence_fist, 0l, new ArrayList<Army.UnitCategory>() {{
            add(Army.UnitCategory.ARMOURED_CORPS);
            add(Army.UnitCategory.AIR_FORCE);
            add(Army.UnitCategory.NAVAL_FORCE);
        }}));

        attackDescriptors.add(new AttackDescriptor(12, "Total war", "Destroy 10% of all enemy units",
                getRequiredUnits(12), getDefenceLevelsRequired(12), 0, R.drawable.att_total_war, 0l, new ArrayList<Army.UnitCategory>() {{
            add(Army.UnitCategory.INFANTRY_CORPS);
            add(Army.UnitCategory.ARTILLERY_CORPS);
            add(Army.UnitCategory.ARMOURED_CORPS);
        }}));

        attackDescriptors.add(new AttackDescriptor(13, "Sabotage production", "Destroy 10% of enemy production",
                getRequiredUnits(13), getDefenceLevelsRequired(13), 100, R.drawable.sabotage, 0l, new ArrayList<Army.UnitCategory>() {{
            add(Army.UnitCategory.INFANTRY_CORPS);
        }}));

        attackDescriptors.add(new AttackDescriptor(14, "Sonic strike", "Destroy 15% of enemy attack forces",
                getRequiredUnits(14), getDefenceLevelsRequired(14), 150, R.drawable.hypersonic, 0l, new ArrayList<Army.UnitCategory>() {{
            add(Army.UnitCategory.AIR_FORCE);
        }}));

        attackDescriptors.add(new AttackDescriptor(15, "Stealth attack", "Destroy 15% of enemy defence",
                getRequiredUnits(15), getDefenceLevelsRequired(15), 200, R.drawable.stealh_tank, 0l, new ArrayList<Army.UnitCategory>() {{
            add(Army.UnitCategory.ARMOURED_CORPS);
        }}));

        attackDescriptors.add(new AttackDescriptor(16, "Nuke bombing", "Destroy 10% of all enemy units",
                getRequiredUnits(16), getDefenceLevelsRequired(16), 250, R.drawable.nuclear_bomb_big, 0l, new ArrayList<Army.UnitCategory>() {{
            add(Army.UnitCategory.ARTILLERY_CORPS);
        }}));

        attackDescriptors.add(new AttackDescriptor(17, "Underwater strike", "Destroy 15% of all enemy units",
                getRequiredUnits(17), getDefenceLevelsRequired(17), 300, R.drawable.sea_carrier, 0l, new ArrayList<Army.UnitCategory>() {{
            add(Army.UnitCategory.NAVAL_FORCE);
        }}));


        // pirate
        attackDescriptors.add(new AttackDescriptor(PIRATE_ATTACK_TYPE, "Pirate Attack", "Defeat the pirate and scare him away!",
                getRequiredUnits(PIRATE_ATTACK_TYPE), getDefenceLevelsRequired(PIRATE_ATTACK_TYPE), 300, R.drawable.pirate_big, 0l, new ArrayList<Army.UnitCategory>() {{
            add(Army.UnitCategory.NAVAL_FORCE);
        }}));

        return attackDescriptors;
    }

    /**
     * Linear search of the cached descriptors; returns null for an unknown type, and needs
     * initAttacksDescriptors to have run first.
     */
    public static AttackDescriptor getAttackDescriptorByType(int type) {
        for (AttackDescriptor ad : attackDescriptors) {
            if (ad.getType() == type) {
                return ad;
            }
        }

        return null;
    }

    /**
     * Shares the attackDescriptors field: when attacks were already built it returns them, and
     * when it runs first it caches an empty list that initAttacksDescriptors will then return
     * unchanged.
     */
    public static List<AttackDescriptor> initExploreLocationsDescriptors() {
        if (attackDescriptors != null) {
            return attackDescriptors;
        }

        attackDescriptors = new ArrayList<>();

        return attackDescriptors;
    }


    /**
     * Unit names and counts an attack type consumes; the LinkedHashMap keeps insertion order,
     * which decides the order checkIfTooDamaged tests units. An unknown type yields an empty map,
     * so damage and destruction do nothing for it.
     */
    public static LinkedHashMap<String, Integer> getRequiredUnits(int type) {
        LinkedHashMap<String, Integer> map = new LinkedHashMap<>();

        if (type == 1) {
            map.put("Heavy tanks platoon", 1);
            map.put("Armored reconnaissance team", 1);
        } else if (type == 2) {
            map.put("Heavy artillery battery", 1);
            map.put("Special observation unit", 1);
        } else if (type == 3) {
            map.put("Heavy artillery battery", 1);
            map.put("Special observation unit", 1);
        } else if (type == 4) {
            map.put("Fighter aircraft squadron", 1);
            map.put("Bomb squadron", 1);
        } else if (type == 5) {
            map.put("Combat helicopter squadron", 1);
            map.put("Fighter aircraft squadron", 1);
            map.put("Bomb squadron", 1);
        } else if (type == 6) {
            map.put("Infantry platoon", 1);
            map.put("Paratrooper platoon", 1);
            map.put("Special reconnaissance team", 1);
            map.put("Light artillery battery", 1);
            map.put("Heavy artillery battery", 1);
            map.put("Special observation unit", 1);
            map.put("Light tanks platoon", 1);
            map.put("Heavy tanks platoon", 1);
            map.put("Armored reconnaissance team", 1);
        } else if (type == 7) {
            map.put("Special reconnaissance team", 1);
            map.put("Combat helicopter squadron", 1);
            map.put("Fighter aircraft squadron", 1);
            map.put("Bomb squadron", 1);
        } else if (type == 8) {
            map.put("Special reconnaissance team", 1);
            map.put("Light tanks platoon", 1);
            map.put("Heavy tanks platoon", 1);
            map.put("Armored reconnaissance team", 1);
        } else if (type == 9) {
            map.put("Destroyer squadron", 1);
            map.put("Submarin squadron", 1);
        } else if (type == 10) {
            map.put("Infantry platoon", 1);
            map.put("Special reconnaissance team", 1);
        } else if (type == 101) {
            map.put("Infantry platoon", 1);
            map.put("Special reconnaissance team", 1);
        } else if (type == 11) {
            map.put("Armored reconnaissance team", 1);
            map.put("Bomb squadron", 1);
            map.put("Submarin squadron", 1);
        } else if (type == 12) {
            map.put("Infantry platoon", 1);
            map.put("Heavy artillery battery", 1);
            map.put("Heavy tanks platoon", 1);
        } else if (type == 13) {
            map.put("Sabotage platoon", 1);
        } else if (type == 14) {
            map.put("Advanced hypersonic weapon", 1);
        } else if (type == 15) {
            map.put("Stealth tanks platoon", 1);
        } else if (type == 16) {
            map.put("Nuclear bomber", 1);
        } else if (type == 17) {
            map.put("Underwater aircraft carrier", 1);
        } else if (type == PIRATE_ATTACK_TYPE) {
            map.put("Underwater aircraft carrier", 1);

        }

        return map;
    }

    /**
     * Draws one random threshold between 0 and 30 and returns the name of the first required unit
     * whose health is below it, or null when all are fit. selectedAttack must be set, and a higher
     * threshold makes the check stricter.
     */
    public static String checkIfTooDamaged() {
        int rnd = MathUtils.getRandom(0, 30);

        HashMap<String, Integer> map = getRequiredUnits(selectedAttack.getType());
        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            AttackUnit unit = getAttackUnitByName(entry.getKey());

            if (unit.getHealth() < rnd) {
                return unit.getName();
            }
        }

        return null;
    }

    /**
     * Defence categories an attack type faces. calcaulteDefensePoints checks only whether a
     * category is present; it never reads the HIGH, MEDIUM or LOW text.
     */
    public static LinkedHashMap<Army.UnitCategory, String> getDefenceLevelsRequired(int type) {
        LinkedHashMap<Army.UnitCategory, String> map = new LinkedHashMap<>();

        if (type == 1) {
            map.put(Army.UnitCategory.ARMOURED_CORPS, "HIGH");
        } else if (type == 2) {
            map.put(Army.UnitCategory.ARTILLERY_CORPS, "HIGH");
        } else if (type == 3) {
            map.put(Army.UnitCategory.ARTILLERY_CORPS, "HIGH");
        } else if (type == 4) {
            map.put(Army.UnitCategory.AIR_FORCE, "HIGH");
        } else if (type == 5) {
            map.put(Army.UnitCategory.INFANTRY_CORPS, "HIGH");
            map.put(Army.UnitCategory.AIR_FORCE, "MEDIUM");
        } else if (type == 6) {
            map.put(Army.UnitCategory.INFANTRY_CORPS, "HIGH");
            map.put(Army.UnitCategory.ARTILLERY_CORPS, "MEDIUM");
            map.put(Army.UnitCategory.ARMOURED_CORPS, "LOW");
        } else if (type == 7) {
            map.put(Army.UnitCategory.INFANTRY_CORPS, "HIGH");
            map.put(Army.UnitCategory.AIR_FORCE, "HIGH");
        } else if (type == 8) {
            map.put(Army.UnitCategory.INFANTRY_CORPS, "HIGH");
            map.put(Army.UnitCategory.ARMOURED_CORPS, "HIGH");
        } else if (type == 9) {
            map.put(Army.UnitCategory.NAVAL_FORCE, "HIGH");
        } else if (type == 10) {
            map.put(Army.UnitCategory.INFANTRY_CORPS, "HIGH");
        } else if (type == 101) {
            map.put(Army.UnitCategory.INFANTRY_CORPS, "HIGH");
        } else if (type == 11) {
            map.put(Army.UnitCategory.ARMOURED_CORPS, "HIGH");
            map.put(Army.UnitCategory.AIR_FORCE, "HIGH");
            map.put(Army.UnitCategory.NAVAL_FORCE, "HIGH");
        } else if (type == 12) {
            map.put(Army.UnitCategory.INFANTRY_CORPS, "HIGH");
            map.put(Army.UnitCategory.ARTILLERY_CORPS, "HIGH");
            map.put(Army.UnitCategory.ARMOURED_CORPS, "HIGH");
        }  else if (type == 13) {
            map.put(Army.UnitCategory.INFANTRY_CORPS, "HIGH");
        }  else if (type == 14) {
            map.put(Army.UnitCategory.AIR_FORCE, "HIGH");
        }  else if (type == 15) {
            map.put(Army.UnitCategory.ARMOURED_CORPS, "HIGH");
        }  else if (type == 16) {
            map.put(Army.UnitCategory.ARTILLERY_CORPS, "HIGH");
        }  else if (type == 17) {
            map.put(Army.UnitCategory.NAVAL_FORCE, "HIGH");
        }  else if (type == PIRATE_ATTACK_TYPE) {
            map.put(Army.UnitCategory.NAVAL_FORCE, "HIGH");
        }

        return map;
    }

    /**
     * Returns a new list holding the same unit objects, so changes to a unit still reach the army.
     */
    public static List<ProductionUnit> getProductionUnits() {
        List<ProductionUnit> units = new ArrayList<>();

        for (ProductionUnit pu : army.getProductionUnits()) {
            units.add(pu);
        }

        return units;
    }

    /**
     * Returns a new list of the same unit objects, or an empty list when there is no army or no
     * attack units.
     */
    public static List<AttackUnit> getAttackUnits() {
        List<AttackUnit> attackUnits = new ArrayList<>();

        if (army != null && army.getAttackUnits() != null) {
            for (AttackUnit au : army.getAttackUnits()) {
                attackUnits.add(au);
            }
        }

        return attackUnits;
    }

    /**
     * Builds a fixed-order list by name lookup. Any name that is not among the army's attack units
     * adds a null entry, and the anti-aircraft entry is a converted defence unit.
     */
    public static List<AttackUnit> getProductionAttackUnits() {
        List<AttackUnit> units = new ArrayList<>();

        units.add(getAttackUnitByName("Parachuter"));
        units.add(getAttackUnitByName("Spy"));
        units.add(getAttackUnitByName("H-14 Missile"));
        units.add(getAttackUnitByName("Musudan Missile"));
        units.add(convertDefenceToAttack(getDefenceUnitByName("Anti aircraft launcher")));
        units.add(getAttackUnitByName("MQ9 Reaper"));
        units.add(getAttackUnitByName("RQ4 Global Hawk"));
        units.add(getAttackUnitByName("Armored reconnaissance team"));
        units.add(getAttackUnitByName("SU-57 Sukhoi "));
        units.add(getAttackUnitByName("F22 Raptor"));
        units.add(getAttackUnitByName("Avron Vulcan"));
        units.add(getAttackUnitByName("Foster"));
        units.add(getAttackUnitByName("Kidd Destroyer"));
        units.add(getAttackUnitByName("CVN 78 Super Carrier"));
        units.add(getAttackUnitByName("Parachute Vehicle"));
        units.add(getAttackUnitByName("Nuclear Bomber"));
        units.add(getAttackUnitByName("Stealth Strike"));
        units.add(getAttackUnitByName("Satelite Scan"));
        units.add(getAttackUnitByName("Sea Commando Strike"));

        return units;
    }

    /**
     * Maps an attack unit to the building that produces it, using the same mapping as
     * isAttackUnitEnabled. Unknown names, and names whose building is missing from the army, give
     * null.
     */
    public static ProductionUnit getProductionByAttackUnit(String attackUnitName) {

        List<ProductionUnit> parents = new ArrayList<>();
        // attack units

        if (attackUnitName.equals("Infantry platoon") || attackUnitName.equals("Paratrooper platoon")) {
            return getProductionUnitByName("Barracks");
        } else if (attackUnitName.equals("Special reconnaissance team")) {
            return getProductionUnitByName("Special Forces Center");
        } else if (attackUnitName.equals("Light artillery battery") || attackUnitName.equals("Heavy artillery battery")) {
            return getProductionUnitByName("Light Factory");
        } else if (attackUnitName.equals("Special observation unit")) {
            return getProductionUnitByName("Production Facility");
        } else if (attackUnitName.equals("Light tanks platoon") || attackUnitName.equals("Heavy tanks platoon")) {
            return getProductionUnitByName("Heavy Factory");
        } else if (attackUnitName.equals("Armored reconnaissance team")) {
            return getProductionUnitByName("Technology Facility");
        } else if (attackUnitName.equals("Combat helicopter squadron") || attackUnitName.equals("Fighter aircraft squadron")) {
            return getProductionUnitByName("Air port");
        } else if (attackUnitName.equals("Bomb squadron")) {
            return getProductionUnitByName("High Tech Factory");
        } else if (attackUnitName.equals("Navy patrol squadron") || attackUnitName.equals("Destroyer squadron")) {
            return getProductionUnitByName("Sea Port");
        } else if (attackUnitName.equals("Submarin squadron")) {
            return getProductionUnitByName("Marin Research Lab");
        } else if (attackUnitName.equals("Stealth tanks platoon") || attackUnitName.equals("Sabotage platoon") ||
                attackUnitName.equals("Advanced hypersonic weapon") || attackUnitName.equals("Nuclear bomber") ||
                attackUnitName.equals("Underwater aircraft carrier")) {
            return getProductionUnitByName("Research Labs");
        }

        return null;
    }

    /**
     * Copies only the name and resources cost, and marks the result as category NONE with building
     * disabled, so it can be listed beside attack units but not built.
     */
    private static AttackUnit convertDefenceToAttack(DefenceUnit defenceUnit) {
        AttackUnit au = new AttackUnit();
        au.setName(defenceUnit.getName());
        au.setResourcesCost(defenceUnit.getResourcesCost());
        au.setUnitCategory(Army.UnitCategory.NONE);
        au.setUnitsBuildDisabled(true);

        return au;
    }

    /**
     * Selects attack units with a non-zero black-coins cost.
     */
    public static List<AttackUnit> getCurrentLevelSpecialAttackUnits() {
        List<AttackUnit> list = new ArrayList<>();
        List<AttackUnit> attackUnits = army.getAttackUnits();

        for (AttackUnit unit : attackUnits) {
            if (unit.getBlackCoinsCost() > 0) {
                list.add(unit);
            }
        }

        return list;
    }

    /**
     * Returns every production unit with no level filter.
     */
    public static List<ProductionUnit> getCurrentLevelNewProductionUnits() {
        List<ProductionUnit> list = new ArrayList<>();
        List<ProductionUnit> productionUnits = army.getProductionUnits();

        for (ProductionUnit unit : productionUnits) {
            list.add(unit);
        }

        return list;
    }

    /**
     * Keeps only units whose unlock level equals the current level exactly, so units from earlier
     * levels are left out.
     */
    public static List<AttackUnit> getCurrentLevelNewAttackUnits() {
        List<AttackUnit> list = new ArrayList<>();
        List<AttackUnit> attackUnits = army.getAttackUnits();

        for (AttackUnit unit : attackUnits) {
            if (army.getLevel() == unit.getAvailableAtLevel()) {
                list.add(unit);
            }
        }

        return list;
    }

    /**
     * Maps name to image in list order; a repeated name keeps its first position and takes the
     * last image.
     */
    public static LinkedHashMap<String, Integer> convertProductionsToMap(List<ProductionUnit> units) {

        LinkedHashMap<String, Integer> map = new LinkedHashMap<>();

        for (ProductionUnit unit : units) {
            map.put(unit.getName(), unit.getImage());
        }

        return map;
    }

    public static LinkedHashMap<String, Integer> convertAttacksToMap(List<AttackUnit> units) {

        LinkedHashMap<String, Integer> map = new LinkedHashMap<>();

        for (AttackUnit unit : units) {
            map.put(unit.getName(), unit.getImage());
        }

        return map;
    }

    /**
     * Uses the level 1 image when no army is loaded.
     */
    public static int getImageForLevel() {

        if (army == null) {
            return getImageForLevel(1);
        }

        return getImageForLevel((int) army.getLevel());
    }



    /**
     * Calling this with null selects the Integer overload, which reads the army's stored rank.
     * Rank n maps to drawable r(n+1), 24 and above to r25, and ranks below 1 to r1.
     */
    public static int getImageForArmyRank(Integer armyRank) {
        int rank = 1;

        if (armyRank != null) {
            rank = armyRank.intValue();
        } else {
            rank = army.getAggressiveRank();
        }

        int resId = R.drawable.r1;

        if (rank >= 24) {
            return R.drawable.r25;
        }

        switch (rank) {
            case 1: {
                resId = R.drawable.r2;
                break;
            }
            case 2: {
                resId = R.drawable.r3;
                break;
            }
            case 3: {
                resId = R.drawable.r4;
                break;
            }
            case 4: {
                resId = R.drawable.r5;
                break;
            }
            case 5: {
                resId = R.drawable.r6;
                break;
            }
            case 6: {
                resId = R.drawable.r7;
                break;
            }
            case 7: {
                resId = R.drawable.r8;
                break;
            }
            case 8: {
                resId = R.drawable.r9;
                break;
            }
            case 9: {
                resId = R.drawable.r10;
                break;
            }
            case 10: {
                resId = R.drawable.r11;
                break;
            }
            case 11: {
                resId = R.drawable.r12;
                break;
            }
            case 12: {
                resId = R.drawable.r13;
                break;
            }
            case 13: {
                resId = R.drawable.r14;
                break;
            }
            case 14: {
                resId = R.drawable.r15;
                break;
            }
            case 15: {
                resId = R.drawable.r16;
                break;
            }
            case 16: {
                resId = R.drawable.r17;
                break;
            }
            case 17: {
                resId = R.drawable.r18;
                break;
            }
            case 18: {
                resId = R.drawable.r19;
                break;
            }
            case 19: {
                resId = R.drawable.r20;
                break;
            }
            case 20: {
                resId = R.drawable.r21;
                break;
            }
            case 21: {
                resId = R.drawable.r22;
                break;
            }
            case 22: {
                resId = R.drawable.r23;
                break;
            }
            case 23: {
                resId = R.drawable.r24;
                break;
            }
            case 24: {
                resId = R.drawable.r25;
                break;
            }
            default: {
                resId = R.drawable.r1;
                break;
            }
        }

        return resId;
    }

    /**
     * Null reads the army's own rank. Ranks 24 and above all return the top title, and ranks below
     * 1 match no case and keep the initial "Sergeant".
     */
    public static String getNameForArmyRank(Integer armyRank) {
        int rank = 1;

        if (armyRank == null) {
            rank = army.getAggressiveRank();
        } else {
            rank = armyRank.intValue();
        }

        String resId = "Sergeant";

        if (rank >= 24) {
            return "General of the Armies";
        }

        switch (rank) {
            case 1: {
                resId = "Private";
                break;
            }
            case 2: {
                resId = "Private First Class";
                break;
            }
            case 3: {
                resId = "Specialist";
                break;
            }
            case 4: {
                resId = "Corporal";
                break;
            }
            case 5: {
                resId = "Sergeant";
                break;
            }
            case 6: {
                resId = "Staff Sergeant";
                break;
            }
            case 7: {
                resId = "Sergeant First Class";
                break;
            }
            case 8: {
                resId = "Master Sergeant";
                break;
            }
            case 9: {
                resId = "First Sergeant";
                break;
            }
            case 10: {
                resId = "Sergeant Major";
                break;
            }
            case 11: {
                resId = "Command Sergeant Major";
                break;
            }
            case 12: {
                resId = "Sergeant Major of the Army";
                break;
            }
            case 13: {
                resId = "Second Lieutenant";
                break;
            }
            case 14: {
                resId = "First Lieutenant";
                break;
            }
            case 15: {
                resId = "Captain";
                break;
            }
            case 16: {
                resId = "Major";
                break;
            }
            case 17: {
                resId = "Lieutenant Colonel";
                break;
            }
            case 18: {
                resId = "Colonel";
                break;
            }
            case 19: {
                resId = "Brigadier General";
                break;
            }
            case 20: {
                resId = "Major General";
                break;
            }
            case 21: {
                resId = "Lieutenant General";
                break;
            }
            case 22: {
                resId = "General";
                break;
            }
            case 23: {
                resId = "3rd General of the Army";
                break;
            }
            case 24: {
                resId = "General of the Army";
                break;
            }
            case 25: {
                resId = "General of the Armies";
                break;
            }
        }

        return resId;
    }

    /**
     * SUCCESS gives a fixed victory text; every other result returns failedMessage as last stored.
     */
    public static String getAttackResultMesssage(Attack.AttackResult v) {
        if (v.equals(Attack.AttackResult.SUCCESS)) {
            return "Epic Victory!";
        }

        return failedMessage;
    }

    /**
     * For each unit the attack requires, the required count of units loses UNIT_ATTACK_DAMAGE and
     * the stack's average health is recomputed by calculateNewHealth. The unit amounts do not
     * change.
     */
    public static void applyDamageOnUnits(int attackType) {
        HashMap<String, Integer> map = getRequiredUnits(attackType);
        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            int amount = entry.getValue();
            AttackUnit unit = getAttackUnitByName(entry.getKey());
            long newHealth = calculateNewHealth(unit.getAmount(), amount, unit.getHealth());
            unit.setHealth((int)newHealth);
        }
    }

    /**
     * Merges new full-health units into the stack's average. Example: 2 units at 50 plus 2 new
     * ones gives 2 × 50 + 2 × 100 = 300 out of 400, passed to MathUtils.getPercentage.
     */
    public static void applyHealthWithNewUnits(AttackUnit unit, long newAmount) {
        long newHealth = (unit.getAmount() * unit.getHealth()) + (newAmount * 100);
        long maxHealth = (unit.getAmount() + newAmount) * 100;

        unit.setHealth(MathUtils.getPercentage(newHealth, maxHealth));
    }

    /**
     * Removes attack units after an attack. With destroyFull, one unit of each required type is
     * lost; otherwise the loss is MathUtils.getValue of the percentage against the required count,
     * which is 1 for every type in getRequiredUnits.
     */
    public static void applyDestruction(int attackType, int percentageToJustDestroy, boolean destroyFull) {
        HashMap<String, Integer> map = getRequiredUnits(attackType);
        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            int requiredUnitAmount = entry.getValue();
            AttackUnit unit = getAttackUnitByName(entry.getKey());
            if (!destroyFull) {
                int destroyedUnits = MathUtils.getValue(percentageToJustDestroy, requiredUnitAmount);
                unit.setAmount(unit.getAmount() - destroyedUnits);
            } else {
                unit.setAmount(unit.getAmount() - 1);
            }
        }
    }

    /**
     * Position is 1-based in armyItems; -1 means the list is not loaded or the player is not in
     * it.
     */
    public static int findPositionOfMe() {
        if (armyItems == null) {
            return -1;
        }

        int i = 1;
        for (ArmyItem item : armyItems) {
            if (item.getId().equals(army.getId())) {
                return i;
            }

            i++;
        }

        return -1;
    }

    /**
     * Example: 4 units at health 80 with 1 required gives 3 × 80 + 1 × (80 − 25) = 295 out of 400,
     * passed to MathUtils.getPercentage.
     */
    private static long calculateNewHealth(long totalUnits, Integer amountReq, int currentHealth) {
        long unhurtUnits = (totalUnits - amountReq);
        long damagedHealth = (amountReq * (currentHealth - UNIT_ATTACK_DAMAGE));
        long totalHealth = (unhurtUnits * currentHealth) + damagedHealth;
        long maxHealth = totalUnits * 100;


        return MathUtils.getPercentage(totalHealth, maxHealth);
    }

    /**
     * The found-or-not result of updateAttackUnit is discarded here.
     */
    public static void updateAttackOnUnit(Map.Entry<String, Long> entry, Army defenderArmy) {
        updateAttackUnit(entry, defenderArmy);
    }

    /**
     * Matches names without regard to case, subtracts the loss from the first match and floors the
     * amount at 0; returns whether a unit was found.
     */
    private static Boolean updateAttackUnit(Map.Entry<String, Long> entry, Army defenderArmy) {
        boolean result = false;
        for (AttackUnit unit : defenderArmy.getAttackUnits()) {
            if (unit.getName().toUpperCase().equals(entry.getKey().toUpperCase())) {
                unit.setAmount((int) (unit.getAmount() - entry.getValue()));

                if (unit.getAmount() < 0) {
                    unit.setAmount(0);
                }

                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Returns a negative worth change for lost units. Each name is priced with the player's own
     * army's unit definitions, checked in the order production, attack, defence; names found in
     * none add nothing.
     */
    public static long getWorthDamage(Map<String, Long> units) {
        if (units == null || units.size() == 0) {
            return 0;
        }

        long worth = 0;
        ProductionUnit production = null;
        AttackUnit attack = null;
        DefenceUnit defence = null;

        for (Map.Entry<String, Long> entry : units.entrySet()) {
            production = getProductionUnitByName(entry.getKey());

            if (production != null) {
                worth -= (production.getProductionPower() * entry.getValue());
            } else {
                attack = getAttackUnitByName(entry.getKey());

                if (attack != null) {
                    worth -= (attack.getAttackPower() * entry.getValue());
                } else {
                    defence = getDefenceUnitByName(entry.getKey());

                    if (defence != null) {
                        worth -= (defence.getDefencePower() * entry.getValue());
                    }
                }
            }
        }

        return worth;
    }

    /**
     * Levels 1–10 allow level × 13, so 130 at level 10; from level 11 the formula changes to
     * (level − 5) × 2 + 25, which gives 37 at level 11.
     */
    public static int getMaxDeployLimit() {
        if (army.getLevel() >= 1 && army.getLevel() <= 10) {
            return (int) army.getLevel() * 13;
        }

        return ((int) army.getLevel() - 5) * 2 + 25;
    }

    /**
     * Keeps the cached missions order; needs initMissions to have run.
     */
    public static List<Mission> getMissionsByTypes(ArrayList<Mission.MISSION_TYPE> types) {
        List<Mission> filteredList = new ArrayList<>();

        for (Mission m : missions) {
            if (types.contains(m.getMission_type())) {
                filteredList.add(m);
            }
        }

        return filteredList;
    }


    public static Mission getMissionById(long id) {
        for (Mission mission : missions) {
            if (mission.getId() == id) {
                return mission;
            }
        }
        return null;
    }

    /**
     * Adds to the first unit with this exact name only; an unknown name changes nothing, and a
     * negative amount reduces the stack.
     */
    public static void addAttackUnitsToArmy(String attackUnitName, int amount) {
        for (AttackUnit unit : army.getAttackUnits()) {
            if (unit.getName().equals(attackUnitName)) {
                unit.setAmount(unit.getAmount() + amount);
                break;
            }
        }

    }

    /**
     * Production units report their own power; attack units count as 0, and defence units report
     * theirs. The lookup order decides the result if a name appears in more than one list.
     */
    public static int getPowerConsumption(String unitName) {
        ProductionUnit unit = getProductionUnitByName(unitName);

        if (unit != null) {
            return (int)unit.getPower();
        } else {
            AttackUnit attackUnit = getAttackUnitByName(unitName);
            if (attackUnit != null) {
                return 0; // power not calculated for attack units
            }

            DefenceUnit defenceUnit = getDefenceUnitByName(unitName);
            if (defenceUnit != null) {
                return (int)defenceUnit.getPower();
            }

        }

        return 0;
    }

    /**
     * Production units are labelled "PRODUCTION", attack units "ENEMY" and defence units
     * "DEFENCE"; null means the name is unknown.
     */
    public static String getUnitType(String unitName) {
        ProductionUnit pu = getProductionUnitByName(unitName);

        if (pu != null) {
            return "PRODUCTION";
        }

        AttackUnit attackUnit = getAttackUnitByName(unitName);
        if (attackUnit != null) {
            return "ENEMY";
        }

        DefenceUnit defenceUnit = getDefenceUnitByName(unitName);
        if (defenceUnit != null) {
            return "DEFENCE";
        }

        return null;
    }

    public static String getTotalWorkersAmountString() {
        return String.valueOf(getTotalEmployedWorkers());
    }

    /**
     * Workers tied up in production buildings, skipping any building whose name contains WORKERS
     * or TENT, plus units still being built according to CountersManager, plus workers on natural
     * resources.
     */
    public static long getTotalEmployedWorkers() {

        if (army == null) {
            return 0;
        }

        int employedWorkers = 0;

        for (ProductionUnit pu : army.getProductionUnits()) {
            if(pu.getName().toUpperCase().contains("WORKERS")) {
                continue;
            }

            if(pu.getName().toUpperCase().contains("TENT")) {
                continue;
            }

            employedWorkers += (int)pu.getAmount() * pu.getWorkers();
            employedWorkers += getInBuildingEmployers(pu.getName());

        }

        for (NaturalResource na : army.getNaturalResources()) {
            employedWorkers += na.getWorkers();
        }

        return employedWorkers;
    }


    public static long getTotalWorkersAmount() {

        if (army == null) {
            return 0;
        }

        return 0;
    }

    /**
     * Employed workers cost one each, and from level 5 a country tax share is added when a country
     * is loaded.
     */
    public static long getTotalWorkersCost() {

        if (army == null) {
            return 0;
        }

        long cost = getTotalEmployedWorkers();

        if (army.getLevel() >= 5 && CountriesManager.country != null) {
            cost += MathUtils.getValue(CountriesManager.country.getWorkersTaxRate(), cost);
        }

        return cost;
    }

    /**
     * Counts soldiers in built attack and defence units only; unlike getTotalEmployedSoldiers it
     * leaves out units still being built.
     */
    public static String getTotalSoldiersAmountString() {

        int soldiersCount = 0;

        for (AttackUnit au : army.getAttackUnits()) {
            soldiersCount += (au.getSoldiers() * au.getAmount());
        }

        for (DefenceUnit du : army.getDefenceUnits()) {
            soldiersCount += (du.getSoldiers() * du.getAmount());
        }

        return String.valueOf(soldiersCount);
    }

    /**
     * Soldier capacity from buildings whose name contains TENT, raised by the tent research share
     * and rounded up per building.
     */
    public static long getTotalSoldiersAmount() {

        int soldiersCount = 0;

        int soldierTentsRndItem = RndManager.getRndItemByName("Upgrade soldier tents capacity").getLevel() * 5;

        for (ProductionUnit pu : army.getProductionUnits()) {
            if(pu.getName().toUpperCase().contains("TENT")) {
                float soldiers = pu.getAmount() * pu.getWorkers();
                float bonus = MathUtils.getValueFloat(soldierTentsRndItem, soldiers);
                soldiersCount += (int)Math.ceil(soldiers + bonus);
            }
        }

        return soldiersCount;
    }

    /**
     * Soldiers in built attack and defence units plus those in units still queued in
     * CountersManager.buildCounters.
     */
    public static long getTotalEmployedSoldiers() {

        int employedSoldiers = 0;

        for (AttackUnit pu : army.getAttackUnits()) {
            employedSoldiers += (pu.getSoldiers() * pu.getAmount());
            employedSoldiers += getInBuildingEmployers(pu.getName());
        }

        for (DefenceUnit pu : army.getDefenceUnits()) {
            employedSoldiers += pu.getSoldiers() * pu.getAmount();
            employedSoldiers += getInBuildingEmployers(pu.getName());
        }

        return employedSoldiers;
    }

    /**
     * Returns the build amount of the active counter for this name, or 0 when no counter exists.
     */
    private static int getInBuildingEmployers(String attackUnitName) {
        if (CountersManager.buildCounters != null &&
                CountersManager.buildCounters.containsKey(attackUnitName)) {
            return CountersManager.buildCounters.get(attackUnitName).getBuildAmount();
        }

        return 0;
    }

    /**
     * Employed soldiers cost one each, and from level 5 the country's soldier tax share is added
     * when a country is loaded.
     */
    public static long getTotalSoldiersCost() {

        long cost = getTotalEmployedSoldiers();

        if (army.getLevel() >= 5 && CountriesManager.country != null) {
            cost += MathUtils.getValue(CountriesManager.country.getSoldiersTaxRate(), cost);
        }

        return cost;
    }

    /**
     * Civil buildings are recognised by name alone: any name containing WORKERS or TENT, ignoring
     * case.
     */
    public static boolean isCivilBuilding(Unit unit) {
        if (unit.getName().toUpperCase().contains("WORKERS")) {
            return true;
        }

        if(unit.getName().toUpperCase().contains("TENT")) {
            return true;
        }


        return false;
    }

    public static boolean isPowerAndResourcesBuilding(Unit unit) {
        if (unit.getName().equals("Power Plant") || unit.getName().equals("Gold Mine")) {
            return true;
        }

        return false;
    }

    /**
     * Everything that is neither civil nor a Power Plant or Gold Mine counts as an attack
     * building.
     */
    public static boolean isAttackBuilding(Unit unit) {
        if (!isCivilBuilding(unit) && !isPowerAndResourcesBuilding(unit)) {
            return true;
        }

        return false;
    }


    public static int getTotalCivilBuildingsAmount() {
        int count = 0;

        for (ProductionUnit u : army.getProductionUnits()) {
            if (isCivilBuilding(u)) {
                count += u.getAmount();
            }
        }

        return count;
    }

    public static int getTotalAttackBuildingsAmount() {
        int count = 0;

        for (ProductionUnit u : army.getProductionUnits()) {
            if (isAttackBuilding(u)) {
                count += u.getAmount();
            }
        }

        return count;
    }

    public static int getTotalCivilBuildingsPower() {
        int power = 0;

        for (ProductionUnit u : army.getProductionUnits()) {
            if (isCivilBuilding(u)) {
                power += u.getPower() * u.getAmount();
            }
        }

        return power;
    }

    public static int getTotalAttackBuildingsPower() {
        int power = 0;

        for (ProductionUnit u : army.getProductionUnits()) {
            if (isAttackBuilding(u)) {
                power += u.getAmount() * u.getPower();
            }
        }

        return power;
    }

    /**
     * Gold per mine per action: produceGoldPerAction plus MathUtils.getValue of five times the
     * gold-mining research level against that base.
     */
    public static int getResourceMineActionProduce() {
        int resourceMineLevel = RndManager.getRndItemByName("Gold mining technology").getLevel();

        long produced = produceGoldPerAction;

        return (int) (produced + MathUtils.getValue(resourceMineLevel * 5, produced));
    }

    public static long getTotalDefenceSoldiers() {

        long soldiersCount = 0;

        for (DefenceUnit u : army.getDefenceUnits()) {
            soldiersCount += u.getAmount() * u.getSoldiers();
        }

        return soldiersCount;
    }

    public static long getTotalAttackSoldiers() {

        long soldiersCount = 0;

        for (AttackUnit u : army.getAttackUnits()) {
            soldiersCount += u.getAmount() * u.getSoldiers();
        }

        return soldiersCount;
    }

    public static long getTotalAttackWorkers() {
        int workersCount = 0;

        for (ProductionUnit u : army.getProductionUnits()) {

            if (isAttackBuilding(u)) {
                workersCount += u.getAmount() * u.getWorkers();
           }
        }

        return workersCount;
    }

    /**
     * Gold income from mines alone, with costs fixed at 0; getResourcesOnAction below also
     * subtracts soldier and worker costs.
     */
    public static long getGoldBalanceOnAction() {
        long balance = 0;

        // plus
        long production = getProductionUnitByName("Gold Mine").getAmount() * getResourceMineActionProduce();

        // minus
        long costs = 0;

        balance = production - costs;

        return balance;
    }

    /**
     * Net gold per action: mine output minus soldier and worker costs, so it turns negative when
     * upkeep passes production.
     */
    public static long getResourcesOnAction() {
        long balance = 0;

        // plus
        long production = getProductionUnitByName("Gold Mine").getAmount() * getResourceMineActionProduce();

        // minus
        long costs = 0;

        costs += (getTotalSoldiersCost() + getTotalWorkersCost());

        balance = production - costs;

        return balance;
    }

    /**
     * Shows the income toast, warns once per losing streak, then adds the gold change to the army.
     * The toast always shows in HomeBaseActivity and elsewhere only after the tutorial's first
     * run.
     */
    public static void applyProductionCycle(Activity activity, boolean showWarning, long newResourcesAmount, long newGoldAmount) {

        if (activity instanceof HomeBaseActivity) {
            showActionResultsToast(activity, new ActionResult(newGoldAmount, 0l,
                    null, null, newResourcesAmount, true));
        } else if (!TutorialManager.isFirstTime) {
            showActionResultsToast(activity, new ActionResult(newGoldAmount, 0l,
                    null, null, newResourcesAmount, true));
        }

        // Positive income re-arms the warning; zero income neither re-arms nor triggers it.
        if (newGoldAmount > 0) {
            showLoosingMoneyNotification = true;
        }

        if (showLoosingMoneyNotification && newGoldAmount < 0 && showWarning) {

            // When more mines may still be built, the dialog offers a build dialog preset to that
            // count; otherwise it shows plain advice.
            int buildMoreMinesCount = getGoldMinesAvailabelToBuild();

            if (buildMoreMinesCount > 0) {

                String content = " You can build " + buildMoreMinesCount + " more gold mines";

                DialogManager.showGeneralDialog(activity, activity.getLayoutInflater(),
                        "", "You are loosing gold!", content,false, true,
                        "BUILD MORE GOLD MINES", null, new GeneralDialogCallBack() {
                            @Override
                            public void onOk() {

                                DialogManager.openDialog(activity.getLayoutInflater(), activity, "Gold Mine", getProductionUnitByName("Gold Mine"), "PRODUCTION", 5,
                                        null, new DialogCallBack() {
                                            @Override
                                            public void redirect() {

                                            }

                                            @Override
                                            public void refresh() {

                                            }
                                        }, null, buildMoreMinesCount,true, true);
                            }

                            @Override
                            public void onCancel() {

                            }
                        }, true);

            } else {
                DialogManager.showGeneralDialog(activity, activity.getLayoutInflater(),
                        "", "You are loosing gold!", "Please make sure to keep your gold balance positive. Build more gold mines",false, false,
                        null, null, null, false);
            }

            // Cleared after either dialog, so later losses stay silent until a positive cycle.
            showLoosingMoneyNotification = false;
        }

        // Gold is applied last, after any dialog has been queued, and a negative change may drop
        // resources below zero.
        ArmyManager.army.setResources(ArmyManager.army.getResources() + newGoldAmount);
    }

    /**
     * Inflates a side panel, hides every section, then shows only those whose value in
     * ActionResult is non-null, prefixing positive values with +, and displays the panel as the
     * custom view of a long toast.
     */
    public static void showActionResultsToast(Activity activity, ActionResult actionResult) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View v = inflater.inflate(R.layout.balance_resources_side_toast, null);
        LinearLayout goldBalanceContainer = v.findViewById(R.id.goldBalanceContainer);
        LinearLayout naturalResourcesContainer = v.findViewById(R.id.naturalResourcesContainer);
        LinearLayout colonyPowerContainer = v.findViewById(R.id.colonyPowerContainer);
        LinearLayout actionsContainer = v.findViewById(R.id.actionsContainer);
        LinearLayout tradingRelationsContainer = v.findViewById(R.id.tradingRelationsContainer);
        LinearLayout militaryDeterrenceContainer = v.findViewById(R.id.militaryDeterrenceContainer);
        LinearLayout pointsContainer = v.findViewById(R.id.pointsContainer);
        LinearLayout ppPointsContainer = v.findViewById(R.id.ppPointsContainer);

        goldBalanceContainer.setVisibility(View.GONE);
        naturalResourcesContainer.setVisibility(View.GONE);
        colonyPowerContainer.setVisibility(View.GONE);
        tradingRelationsContainer.setVisibility(View.GONE);
        militaryDeterrenceContainer.setVisibility(View.GONE);
        pointsContainer.setVisibility(View.GONE);
        ppPointsContainer.setVisibility(View.GONE);

        String value = "";

        if (actionResult.getGoldBalance() != null) {
            goldBalanceContainer.setVisibility(View.VISIBLE);
            value = actionResult.getGoldBalance() > 0 ?
                    String.format("+%s", DateUtils.getCommaSeperatedNumber(actionResult.getGoldBalance())) :
                    String.valueOf(DateUtils.getCommaSeperatedNumber(actionResult.getGoldBalance()));

            ((TextView) v.findViewById(R.id.balanceValueTv)).setText(value);
        }

        // Natural resources show only from level 3 and only when positive.
        if (actionResult.getResources() != null && army.getLevel() >= 3) {
            if (actionResult.getResources() > 0) {
                naturalResourcesContainer.setVisibility(View.VISIBLE);
                value = String.format("+%s", actionResult.getResources());

                ((TextView) v.findViewById(R.id.naturalResourcesValueTv)).setText(value);
            }
        }

        // Colony power shows only when positive, so the negative branch below never formats a
        // value.
        if (actionResult.getColonyPower() != null && actionResult.getColonyPower() > 0) {
            colonyPowerContainer.setVisibility(View.VISIBLE);
            value = actionResult.getColonyPower() > 0 ?
                    String.format("+%s", DateUtils.getCommaSeperatedNumber(actionResult.getColonyPower())) :
                    String.valueOf(DateUtils.getCommaSeperatedNumber(actionResult.getColonyPower()));

            ((TextView) v.findViewById(R.id.tvColonyPower)).setText(value);
        }

        if (actionResult.getMilitaryDeterrence() != null) {
            militaryDeterrenceContainer.setVisibility(View.VISIBLE);
            value = actionResult.getMilitaryDeterrence() > 0 ?
                    String.format("+%s", actionResult.getMilitaryDeterrence()) :
                    String.valueOf(actionResult.getMilitaryDeterrence());

            ((TextView) v.findViewById(R.id.militaryDeterrenceTv)).setText(value);
        }

        if (actionResult.getTradingRelations() != null) {
            tradingRelationsContainer.setVisibility(View.VISIBLE);
            value = actionResult.getTradingRelations() > 0 ?
                    String.format("+%s", actionResult.getTradingRelations()) :
                    String.valueOf(actionResult.getTradingRelations());

            ((TextView) v.findViewById(R.id.tradingRelationsTv)).setText(value);
        }

        if (actionResult.getPoints() != null) {
            pointsContainer.setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.pointsLabel)).setText(actionResult.isAttack() ? "ATTACK POINTS" : "DEFENSE POINTS");
            value = actionResult.getPoints() > 0 ?
                    String.format("+%s", DateUtils.getCommaSeperatedNumber(actionResult.getPoints())) :
                    DateUtils.getCommaSeperatedNumber(actionResult.getPoints());

            ((TextView) v.findViewById(R.id.tvPoints)).setText(value);
            ((ImageView) v.findViewById(R.id.ivUnitCategory)).setImageDrawable(ImageUtils.getThumbDrawableByUnitCategory(activity, actionResult.getUnitCategory()));
        }

        if (actionResult.getPatriotismPoints() != null) {
            ppPointsContainer.setVisibility(View.VISIBLE);
            value = actionResult.getPatriotismPoints() > 0 ?
                    String.format("+%s", actionResult.getPatriotismPoints()) :
                    String.valueOf(actionResult.getPatriotismPoints());

            ((TextView) v.findViewById(R.id.ppTv)).setText(value);
        }

        actionsContainer.setVisibility(View.GONE);

        actionsContainer.setVisibility(View.GONE);

        Toast toast = Toast.makeText(activity, "", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.FILL, 0, 0);
        toast.setView(v);

        toast.show();
    }

    /**
     * Mine slots left under the level cap; level 3 with 35 mines gives 39 − 35 = 4, and more mines
     * than the cap gives a negative count.
     */
    private static int getGoldMinesAvailabelToBuild() {
        return (int)(getMaxResourcesMines() - getProductionUnitByName("Gold Mine").getAmount());
    }


    /**
     * Defence power of one category: amount × defence power for each matching unit.
     */
    public static long getTotalDefenceByCategory(Army.UnitCategory unitCategory) {
        long power = 0;
        for (DefenceUnit unit : army.getDefenceUnits()) {

            if (unit.getUnitCategory().equals(unitCategory)) {
                power += unit.getAmount() * unit.getDefencePower();
            }
        }

        return power;
    }

    /**
     * Counts attack units in a category by amount only; attack power is not used.
     */
    public static long getTotalAttackPowerByCategory(Army.UnitCategory unitCategory) {
        long power = 0;
        for (AttackUnit unit : army.getAttackUnits()) {
            if (unit.getUnitCategory().equals(unitCategory)) {
                power += unit.getAmount();
            }
        }

        return power;
    }

    /**
     * Compares one category's defence power against the combined count of attack and production
     * units; when the army has no such units, the divisor passed is 0.
     */
    public static int getDefencePrecentage(Army.UnitCategory defenceCategory) {
        long units = getTotalAttackUnits(army) + getTotalProductionUnits(army);
        int precentage = MathUtils.getPercentage(getTotalDefenceByCategory(defenceCategory), units);

        return precentage;
    }

    /**
     * Expresses the category's unit count as a percentage of a fixed 100.
     */
    public static int getAttackPowerPrecentage(Army.UnitCategory unitCategory) {
        int precentage = MathUtils.getPercentage(getTotalAttackPowerByCategory(unitCategory), 100);

        return precentage;
    }

    /**
     * Finds the member whose id equals the clan founder's id; null when there is no clan or no
     * match. The loop variable named army hides the static field inside the loop.
     */
    public static ArmyItem getChieftCommander(Clan clan) {
        if (clan == null) {
            return null;
        }

        for (ArmyItem army : clan.getMembers()) {
            if (army.getId().equals(clan.getFounderId())) {
                return army;
            }
        }

        return null;
    }

    public static long getTotalNaturalResources(Army army) {
        long total = 0;

        for (NaturalResource nr : army.getNaturalResources()) {
            total += nr.getAmount();
        }

        return total;
    }

    public static long getTotalNaturalResourcesWorkers(Army army) {
        long total = 0;

        for (NaturalResource nr : army.getNaturalResources()) {
            total += nr.getWorkers();
        }

        return total;
    }


    /**
     * Recognises the five Research Labs units by name.
     */
    public static boolean isSpecialAttackUnit(AttackUnit unit) {
        if (unit.getName().equals("Sabotage platoon") || unit.getName().equals("Advanced hypersonic weapon") ||
                unit.getName().equals("Stealth tanks platoon") || unit.getName().equals("Nuclear bomber") ||
                unit.getName().equals("Underwater aircraft carrier")) {
            return true;
        }

        return false;
    }

    /**
     * Fetches the clan list asynchronously. On success it replaces clanItems and clears the clans
     * dirty flag; on failure it only logs, so clanItems keeps its previous value.
     */
    public static void initClanItems() {
        if (army == null) {
            return;
        }


        // A missing access token is sent as "FIRST_LOGIN".
        String accessToken = army.getAccessToken() == null ? "FIRST_LOGIN" : army.getAccessToken();
        RemoteService.getInstance().getClansServiceApi().getClans(accessToken, new Callback<List<ClanItem>>() {
            @Override
            public void success(List<ClanItem> clanItems, Response response) {
                ArmyManager.clanItems = clanItems;
                DirtyManager.updateClans = false;
            }

            @Override
            public void failure(RetrofitError error) {
                Log.i("CLANS", "get clans failed! " + error.getMessage());
            }
        });
    }

    /**
     * Maps each combat category to its battle-library attack type; NONE and any other category
     * give null.
     */
    public static AttackType getAttackTypeByUnitCategory(Army.UnitCategory unitCategory) {
        switch (unitCategory) {
            case INFANTRY_CORPS:{
                return AttackType.INFANTRY;
            }
            case ARTILLERY_CORPS:{
                return AttackType.ARTILLERY;
            }
            case ARMOURED_CORPS: {
                return AttackType.ARMOURED;
            }
            case AIR_FORCE:{
                return AttackType.AIR;
            }
            case NAVAL_FORCE: {
                return AttackType.NAVAL;
            }

                default:
                    return null;
        }
    }

    /**
     * Computes the defender's points for one attack and reports them through the callback once the
     * capability check completes, not on return. Only units in categories required by the attack
     * type are counted.
     */
    public static void calcaulteDefensePoints(Activity activity, AttackDescriptor attackDescriptor, List<DefenceUnit> defenceUnits,
                                              DefensePointsCallBack defensePointsCallBack) {
        // Premium systems are detected by their ids appearing in the given defence list, not by
        // purchase records.
        boolean droneDefenseSystem = defenceUnits.stream().filter(u -> u.getName().equals("defence_drones_defense_system"))
                .collect(Collectors.toList()).size() > 0;
        boolean aiRobotsDefenseSystem = defenceUnits.stream().filter(u -> u.getName().equals("defence_ai_robots_defense_system"))
                .collect(Collectors.toList()).size() > 0;

        // An active "Defense hacking" capability wipes out regular defense; only the AI robots
        // system still contributes its fixed 1000.
        MilitaryTechManager.isCapabilitiesActive(activity, new ArrayList<String>() {{
            add("Defense hacking");
        }}, new CapabilityActiveCallBack() {
            @Override
            public void onActive(List<MilitaryTechCapability> activeCapabilities) {
                int total = 0;

                if (activeCapabilities.size() > 0) {
                    if (aiRobotsDefenseSystem) {
                        defensePointsCallBack.defensePoint(PREMIUM_DEFENSE_BONUS_POINTS, droneDefenseSystem, aiRobotsDefenseSystem);
                    } else {
                        defensePointsCallBack.defensePoint(0, droneDefenseSystem, aiRobotsDefenseSystem);
                    }

                    return;
                }

                LinkedHashMap<Army.UnitCategory, String> requiredDefenses = getDefenceLevelsRequired(attackDescriptor.getType());

                for (DefenceUnit du : defenceUnits) {
                    // Categories the attack does not name are skipped entirely, even if the drone
                    // or robot systems are present.
                    if (requiredDefenses.get(du.getUnitCategory()) != null) {

                        int unitDefensePoints = du.getAmount() * du.getDefencePower();

                        // Drones raise a unit to at least 1000 and add 10% above that. For
                        // example, 3 × 100 = 300 becomes 1000, and 50 × 40 = 2000 becomes 2200.
                        // With robots as well, the first becomes 2000.
                        if (droneDefenseSystem) {
                            if (unitDefensePoints < PREMIUM_DEFENSE_BONUS_POINTS) {
                                unitDefensePoints = PREMIUM_DEFENSE_BONUS_POINTS;
                            } else {
                                unitDefensePoints += MathUtils.getValue(10L, unitDefensePoints);
                            }
                        }

                        if (aiRobotsDefenseSystem) {
                            unitDefensePoints += PREMIUM_DEFENSE_BONUS_POINTS;
                        }

                        total += unitDefensePoints;
                    }
                }

                // The total is an int sum, and the flags are passed back so the caller can show
                // which systems applied.
                defensePointsCallBack.defensePoint(total, droneDefenseSystem, aiRobotsDefenseSystem);
            }
        });
    }

    /**
     * Random value between the pirate's minimum and maximum defense points.
     */
    public static int calcaultePirateDefensePoints(Pirate pirate) {
        return MathUtils.getRandom(pirate.getMinDefensePoints(), pirate.getMaxDefensePoints());
    }

    /**
     * Sums attack power × amount per attack type. Units whose category has no attack type are
     * grouped under a null key, which HashMap allows.
     */
    public static Map<AttackType, Integer> getAttackPoints() {
       Map<AttackType, Integer> attackPoints = new HashMap<>();

       if (army != null && army.getAttackUnits() != null) {
           for(AttackUnit armyAttackUnit : army.getAttackUnits()) {
               AttackType attackType = ArmyManager.getAttackTypeByUnitCategory(armyAttackUnit.getUnitCategory());
               int units = armyAttackUnit.getAttackPower() * armyAttackUnit.getAmount();

               if (attackPoints.containsKey(attackType)) {
                   attackPoints.put(attackType, (attackPoints.get(attackType) + units));
               } else {
                   attackPoints.put(attackType, units);
               }
           }
       }

       return attackPoints;
    }

    /**
     * Sums defence power × amount per attack type, then applies the premium systems to each type's
     * total, using purchase records instead of the unit list. This differs from
     * calcaulteDefensePoints, which applies them per unit.
     */
    public static Map<AttackType, Integer> getDefensePoints() {
        Map<AttackType, Integer> defensePoints = new HashMap<>();

        for(DefenceUnit armyDefenceUnit : army.getDefenceUnits()) {
            AttackType attackType = ArmyManager.getAttackTypeByUnitCategory(armyDefenceUnit.getUnitCategory());
            int units = armyDefenceUnit.getDefencePower() * armyDefenceUnit.getAmount();

            if (defensePoints.containsKey(attackType)) {
                defensePoints.put(attackType, (defensePoints.get(attackType) + units));
            } else {
                defensePoints.put(attackType, units);
            }
        }

        // Only values are replaced while iterating over the keys, so the key set never changes
        // during the loop.
        Iterator it = defensePoints.keySet().iterator();
        while(it.hasNext()){
            AttackType type = (AttackType)it.next();
            if (InGamePurchasesManager.isInGamePurchased("defence_drones_defense_system")) {
                if (defensePoints.get(type) < PREMIUM_DEFENSE_BONUS_POINTS) {
                    defensePoints.put(type, PREMIUM_DEFENSE_BONUS_POINTS);
                } else {
                    defensePoints.put(type, defensePoints.get(type) + MathUtils.getValue(10L, defensePoints.get(type)));
                }
            }

            if (InGamePurchasesManager.isInGamePurchased("defence_ai_robots_defense_system")) {
                defensePoints.put(type, defensePoints.get(type) + PREMIUM_DEFENSE_BONUS_POINTS);
            }
        }

        return defensePoints;
    }

    /**
     * Returns "" when no army is loaded; otherwise the value stored under the key, cast to String.
     */
    public static String getArmyPropertyValue(String key) {
        if (army == null) {
            return "";
        }

        if (army.getProperties() == null) {
            initArmyProperties();
        }

        return (String) army.getProperties().get(key);
    }

    /**
     * Stores the property and saves the whole army at once.
     */
    public static void setArmyPropertyValue(Activity activity, String key, String value) {

        if (army.getProperties() == null) {
            initArmyProperties();
        }

        army.getProperties().put(key, value);
        ArmyManager.saveArmyOnLocal(activity);
    }

    public static void initArmyProperties() {
    }

    public static List<InAppPurchase> initInAppPurchases() {
        return null;
    }

    /**
     * Build limit by level; Research Labs is always limited to 1. Above level 20 the limit grows
     * by 200 a level, so level 25 allows 3,000, and levels below 1 allow 10.
     */
    public static int getMaxUnitsToBuild(String name, int level) {
        if (name.equals("Research Labs")) {
            return 1;
        }

        if (level == 1) {
            return 10;
        } else if (level == 2) {
            return 20;
        } else if (level == 3) {
            return 30;
        } else if (level == 4) {
            return 50;
        } else if (level == 5) {
            return 75;
        } else if (level == 6) {
            return 100;
        } else if (level == 7) {
            return 125;
        } else if (level == 8) {
            return 150;
        } else if (level == 9) {
            return 175;
        } else if (level == 10) {
            return 200;
        } else if (level == 11) {
            return 250;
        } else if (level == 12) {
            return 300;
        } else if (level == 13) {
            return 350;
        } else if (level == 14) {
            return 400;
        } else if (level == 15) {
            return 500;
        } else if (level == 16) {
            return 1000;
        } else if (level == 17) {
            return 1200;
        } else if (level == 18) {
            return 1400;
        } else if (level == 19) {
            return 1600;
        } else if (level == 20) {
            return 2000;
        }

        if (level > 20) {
            return 2000 + (level - 20) * 200;
        }

        return 10;
    }

    /**
     * The name must be a known unit, since getUnitType gives null for unknown names.
     */
    public static boolean isProductionUnitIsArmyBuilding(String unitName) {
        if (!getUnitType(unitName).equals("PRODUCTION")) {
            return false;
        }

        // power plants and gold mines are not army buildings
        return !unitName.equals("Power Plant") && !unitName.equals("Gold Mine");
    }

    /**
     * Levels 10 and above all use the level_11_hq image, and levels below 1 keep the level_1_hq
     * default.
     */
    public static int getImageForLevel(int levelNum) {
        if (levelNum >= 10) {
            return R.drawable.level_11_hq;
        }

        int resId = R.drawable.level_1_hq;

        switch (levelNum) {
            case 1: {
                resId = R.drawable.level_1_hq;
                break;
            }
            case 2: {
                resId = R.drawable.level_2_hq;
                break;
            }
            case 3: {
                resId = R.drawable.level_3_hq;
                break;
            }
            case 4: {
                resId = R.drawable.level_4_hq;
                break;
            }
            case 5: {
                resId = R.drawable.level_5_hq;
                break;
            }
            case 6: {
                resId = R.drawable.level_6_hq;
                break;
            }
            case 7: {
                resId = R.drawable.level_7_hq;
                break;
            }
            case 8: {
                resId = R.drawable.level_8_hq;
                break;
            }
            case 9: {
                resId = R.drawable.level_9_hq;
                break;
            }
            case 10: {
                resId = R.drawable.level_10_hq;
                break;
            }
            default: break;
        }

        return resId;
    }

    public static int getProductionAttackUnitsInProgress(String unitName) {
        return 5;
    }

    public static int getMaintenanceCost(String unitName, int unitRequiredPower) {
        return 0;
    }

    /**
     * Gold reward per attack type; types 1–13 have fixed values, and every other type, including
     * 14–17, 101 and the pirate type, yields 0.
     */
    public static int getSuccessAttackResources(int attackType) {
        switch (attackType) {
            case 1: {
                return 20;
            }
            case 2: {
                return 25;
            }
            case 3: {
                return 40;
            }
            case 4: {
                return 40;
            }
            case 5: {
                return 50;
            }
            case 6: {
                return 50;
            }
            case 7: {
                return 50;
            }
            case 8: {
                return 50;
            }
            case 9: {
                return 50;
            }
            case 10: {
                return 60;
            }
            case 11: {
                return 70;
            }
            case 12: {
                return 80;
            }
            case 13: {
                return 90;
            }
        }

        return 0;
    }

    /**
     * Bands: 0 gives white, 1–32 low, 33–66 medium and 67 and above high; negative values fall
     * into low.
     */
    public static int getDefenceLevelColor(int dl) {

        if (dl == 0) {
            return R.color.white;
        }


        if (dl < 33) {
            return R.color.low;
        } else if (dl >= 33 && dl <= 66) {
            return R.color.medium;
        } else if (dl > 66) {
            return R.color.high;
        }

        return R.color.low;
    }

    /**
     * Uses the same bands as getDefenceLevelColor but returns ARGB strings.
     */
    public static String getDefenceLevelColorString(int dl) {

        if (dl == 0) {
            return "#66000000";
        }

        if (dl < 33) {
            return "#96ff0007";
        } else if (dl >= 33 && dl <= 66) {
            return "#bdff851c";
        } else if (dl > 66) {
            return "#a027dc10";
        }

        return "#96ff0007";
    }

    /**
     * Uses the same bands as the colour methods: 0 is NONE, below 33 LOW, up to 66 MEDIUM, above
     * that HIGH.
     */
    public static String getDefenceLevelText(int dl) {
        if (dl == 0) {
            return "NONE";
        }

        if (dl < 33) {
            return "LOW";
        } else if (dl >= 33 && dl <= 66) {
            return "MEDIUM";
        } else if (dl > 66) {
            return "HIGH";
        }

        return "NONE";
    }


    /**
     * The int overload, chosen for primitive arguments: rank n maps to r(n+1), 0 to r1, 24 and
     * above to r25, and negatives keep r1.
     */
    public static int getImageForArmyRank(int rank) {
        int resId = R.drawable.r1;

        if (rank >= 24) {
            return R.drawable.r25;
        }

        switch (rank) {
            case 0: {
                resId = R.drawable.r1;
                break;
            }
            case 1: {
                resId = R.drawable.r2;
                break;
            }
            case 2: {
                resId = R.drawable.r3;
                break;
            }
            case 3: {
                resId = R.drawable.r4;
                break;
            }
            case 4: {
                resId = R.drawable.r5;
                break;
            }
            case 5: {
                resId = R.drawable.r6;
                break;
            }
            case 6: {
                resId = R.drawable.r7;
                break;
            }
            case 7: {
                resId = R.drawable.r8;
                break;
            }
            case 8: {
                resId = R.drawable.r9;
                break;
            }
            case 9: {
                resId = R.drawable.r10;
                break;
            }
            case 10: {
                resId = R.drawable.r11;
                break;
            }
            case 11: {
                resId = R.drawable.r12;
                break;
            }
            case 12: {
                resId = R.drawable.r13;
                break;
            }
            case 13: {
                resId = R.drawable.r14;
                break;
            }
            case 14: {
                resId = R.drawable.r15;
                break;
            }
            case 15: {
                resId = R.drawable.r16;
                break;
            }
            case 16: {
                resId = R.drawable.r17;
                break;
            }
            case 17: {
                resId = R.drawable.r18;
                break;
            }
            case 18: {
                resId = R.drawable.r19;
                break;
            }
            case 19: {
                resId = R.drawable.r20;
                break;
            }
            case 20: {
                resId = R.drawable.r21;
                break;
            }
            case 21: {
                resId = R.drawable.r22;
                break;
            }
            case 22: {
                resId = R.drawable.r23;
                break;
            }
            case 23: {
                resId = R.drawable.r24;
                break;
            }
            case 24: {
                resId = R.drawable.r25;
                break;
            }
        }

        return resId;
    }

    public static long getAvailableWorkersToHire() {
        return 1000;
    }

    /**
     * Example: with a 30-minute cap, a 45-minute build returns 1,800,000 ms. MINUTE times the long
     * field is computed as long.
     */
    public static long capBuildingsBuildTime(long buildTime) {
        if (buildTime > MINUTE * buildingCapMinutes) {
            return MINUTE * buildingCapMinutes;
        }

        return buildTime;
    }

    public static long capUnitsBuildTime(long buildTime) {
        if (buildTime > MINUTE * unitsCapMinutes) {
            return MINUTE * unitsCapMinutes;
        }

        return buildTime;
    }


    public static long capResourcesBuildTime(long buildTime) {
        if (buildTime > MINUTE * resourcesCapMinutes) {
            return MINUTE * resourcesCapMinutes;
        }

        return buildTime;
    }

    /**
     * Only validates an upgrade: enough gold for the current cost, stored power above 0, and
     * RndManager's max-gold-in-action limit, in that order, with the first failure deciding the
     * message. It deducts nothing and plays the placement sound on success.
     */
    public static boolean upgradeArmyBuilding(ProductionUnit productionUnit, Activity activity, View layout) {
        long cost = ArmyManager.getProductionUnitCost(productionUnit);

        if (ArmyManager.army.getResources() < cost) {
            DialogManager.showNoGoldDialog(activity);
            return false;
        }

        if (army.getPower() <= 0) {
            Toast.makeText(activity, "Insufficient power! Build more power plants", Toast.LENGTH_LONG).show();
            return false;
        }

        if (!RndManager.validateMaxGoldInAction(activity, ArmyManager.getProductionUnitCost(productionUnit))) {
            return false;
        }

        MediaManager.getInstance().playFx(activity, MediaManager.FX_PLACE_ITEM);

        return true;
    }

    /**
     * Refuses only when the building amount is already 0; it changes nothing itself.
     */
    public static boolean downgradeArmyBuilding(ProductionUnit productionUnit, Activity activity, View layout) {
        if (productionUnit.getAmount() == 0) {
            Toast.makeText(activity, "Unit is at the minimum level!", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }



    /**
     * Checks gold against the tech level's cost and requires stored power above 0; it deducts
     * nothing.
     */
    public static boolean upgradeTechnology(MilitaryTechLevel level, Activity activity) {
        long cost = level.getGoldCost();

        if (ArmyManager.army.getResources() < cost) {
            DialogManager.showNoGoldDialog(activity);
            return false;
        }

        if (army.getPower() <= 0) {
            Toast.makeText(activity, "Insufficient power! Build more power plants", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    public static long getArmyBuildingBuildCost(ProductionUnit unit, int amount) {
        return unit.getResourcesCost() * amount;
    }

    /**
     * Power Plants and Gold Mines cost base × level, with the level capped at 25. Research Labs
     * cost their flat base. Other buildings cost base × 2^amount, with the amount clamped to 1–13.
     */
    public static long getProductionUnitCost(ProductionUnit unit) {

        if (unit.getName().equals("Gold Mine") || unit.getName().equals("Power Plant")) {
            return unit.getResourcesCost() * Math.min(army.getLevel(), 25L);
        } else {
            if (unit.getName().equals("Research Labs")) {
                return  unit.getResourcesCost();
            }

            int multiplier = 2;

            int amount = unit.getAmount();
            if (amount == 0) {
                amount = 1;
            }

            // Example: with base cost C, amounts 0 and 1 both cost 2C, 3 costs 8C, and 20 is
            // clamped to 13 for 8,192C.
            if (amount > 13) {
                amount = 13;
            }

            return (long)(unit.getResourcesCost() * Math.pow(multiplier, amount));
        }
    }

    public static long getDefenseUnitCost(DefenceUnit unit) {
        return unit.getResourcesCost();
    }

    /**
     * Example: base cost 50 at level 30 costs 50 × 25 = 1,250, because the level factor stops at
     * 25.
     */
    public static long getAttackForcesCost(AttackUnit unit) {
        return unit.getResourcesCost() * Math.min(army.getLevel(), 25L);
    }

    /**
     * Both fields are filled by asynchronous Retrofit callbacks in initClanItems and
     * persistClanFromServer, so they can be null until those calls return.
     */
    public static List<ClanItem> clanItems;
    public static Clan clan;

    /**
     * Returns "Unknown" when the clan list is not loaded yet or holds no clan with this id.
     */
    public static String getClanNameById(String clanId) {
        if (clanItems == null) {
            return "Unknown";
        }

        for (ClanItem item : clanItems) {
            if (item.getId().equals(clanId)) {
                return item.getName();
            }
        }

        return "Unknown";
    }

    /**
     * Membership is tested by id against the cached clan's members; false when either side is
     * missing.
     */
    public static boolean isMemberOfMyClan(ArmyItem armyItem) {
        if (armyItem == null || clan == null) {
            return false;
        }

        for (ArmyItem item : clan.getMembers()) {
            if (item.getId().equals(armyItem.getId())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Fetches the player's clan only when none is cached, so a refresh requires clearing clan
     * first. Errors are ignored on both the network and local paths, and a null army raises an
     * exception that the catch swallows.
     */
    public static void persistClanFromServer() {
        try {
            String accessToken = army.getAccessToken() != null ? army.getAccessToken() : "FIRST_LOGIN";

            if (ArmyManager.clan != null) {
                return;
            }

            RemoteService.getInstance().getClansServiceApi().getClan(
                    accessToken,
                    ArmyManager.army.getClanId(),
                    new Callback<Clan>() {
                        @Override
                        public void success(Clan clan, Response response) {
                            ArmyManager.clan = clan;
                        }

                        @Override
                        public void failure(RetrofitError error) {
                        }
                    }
            );
        } catch (Exception ex) {
        }
    }
}
