/*
 * Describes and fills reward crates: a display name, image and background for each REWARD_TYPE,
 * plus a random map from item name to quantity. getUnitsReward chooses between crystals, gold and
 * unit draws. addUnitsRandomally draws the units and scales them by the army level, capped at 25.
 * Results depend on ArmyManager.army and can advance TutorialManager.onBoardingStep.
 */
package com.brivofen.gota.storage;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.utils.MathUtils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RewardManager {

    /**
     * Key used for crystal rewards in the maps getUnitsReward returns.
     */
    public static final String CRYSTALS = "CRYSTALS";

    public enum REWARD_TYPE {
        SUPPLY_CRATE, SPECIAL_CRATE, RESEARCH_CRATE, CRYSTALS
    }

    /**
     * Every enum constant has a text; null comes back only for a null type.
     */
    public static String gerRewardNameByType(REWARD_TYPE type) {

        if (type == REWARD_TYPE.SUPPLY_CRATE) {
            return "Supply crate";

        } else if (type == REWARD_TYPE.SPECIAL_CRATE) {
            return "Special crate";

        } else if (type == REWARD_TYPE.RESEARCH_CRATE) {
            return "Research crate";

        } else if (type == REWARD_TYPE.CRYSTALS) {
            return "daily bonus!\n Come back every 24 hours to get the daily bonus";
        }
        return null;
    }

    /**
     * SUPPLY_CRATE keeps the default reward1 image.
     */
    public static int getImageForType(REWARD_TYPE type) {
        int resource = R.drawable.reward1;
        switch (type) {
            case SUPPLY_CRATE:
                break;
            case SPECIAL_CRATE:
                resource = R.drawable.reward2;
                break;
            case RESEARCH_CRATE:
                resource = R.drawable.reward3;
                break;
            case CRYSTALS:
                resource = R.drawable.reward4;
                break;

        }
        return resource;
    }

    /**
     * RESEARCH_CRATE and CRYSTALS both keep the default air_drop_3 background.
     */
    public static int getBackgroundForType(REWARD_TYPE type) {
        int backGroundResource = R.drawable.air_drop_3;
        switch (type) {
            case SUPPLY_CRATE:
                backGroundResource = R.drawable.air_drop_1;
                break;
            case SPECIAL_CRATE:
                backGroundResource = R.drawable.air_drop_2;
                break;
            case RESEARCH_CRATE:
                break;
            case CRYSTALS:
                break;

        }

        return backGroundResource;

    }

    public static LinkedHashMap<String, Integer> getUnitsReward(REWARD_TYPE type) {

        Map<String, Integer> units = new LinkedHashMap<>();

        // One roll picks the kind of reward: 1 gives crystals, 2 gives gold when the level allows,
        // and any other value gives units. unitsToGet is rolled even when it is not used.
        int r = MathUtils.getRandom(1, 7);
        boolean crystals = r == 1;
        boolean loot = r == 2;
        int unitsToGet = MathUtils.getRandom(6, 10);

        switch (type) {
            case SUPPLY_CRATE:

                if (crystals) {
                    units.put(CRYSTALS, 3);

                } else if (loot && ArmyManager.army.getLevel() >= 5) {
                    // Gold is capped at level 25, e.g. level 10 gives 10 × 5000 = 50000 and level
                    // 40 gives 25 × 5000 = 125000. Below level 5 a loot roll falls through to
                    // units.
                    int gold = (int) (Math.min(ArmyManager.army.getLevel(), 25) * 5000);
                    units.put("GOLD", gold);

                } else {
                    List<String> infantry = Arrays.asList("Infantry platoon",
                        "Heavy artillery battery",
                        "Heavy tanks platoon");

                    addUnitsRandomally(units, unitsToGet, infantry);
                }
                break;
            case SPECIAL_CRATE:

                if (crystals) {
                    units.put(CRYSTALS, 6);

                } else if (loot && ArmyManager.army.getLevel() >= 5) {
                    // Special crates double the supply-crate gold, e.g. level 10 gives 100000.
                    int gold = (int) (Math.min(ArmyManager.army.getLevel(), 25) * 10000);
                    units.put("GOLD", gold);

                } else {
                    List<String> secialUnits = Arrays.asList(
                        "Special reconnaissance team",
                        "Special observation unit",
                        "Armored reconnaissance team");

                    addUnitsRandomally(units, unitsToGet, secialUnits);
                }
                break;
            case RESEARCH_CRATE:
                // Research crates draw a single rare unit, which is then scaled by level unless
                // ArmyManager counts it as special.
                int i = 1;
                List<String> rareUnits = Arrays.asList("Sabotage platoon",
                    "Advanced hypersonic weapon",
                    "Stealth tanks platoon",
                    "Nuclear bomber",
                    "Underwater aircraft carrier");

                addUnitsRandomally(units, i, rareUnits);
                break;
            case CRYSTALS:

                units.put(CRYSTALS, 1);

                break;

        }

        // At onboarding step 16, a supply crate moves the tutorial to step 17, and its drawn
        // content is swapped for getOnBoardingUnits, so that reward does not depend on the rolls
        // above.
        if (TutorialManager.onBoardingStep == 16) {
            if (type == REWARD_TYPE.SUPPLY_CRATE) {
                TutorialManager.onBoardingStep = 17;
                units = getOnBoardingUnits();
            }
        }

        // The cast holds because both sources of the map build a LinkedHashMap.
        return (LinkedHashMap<String, Integer>) units;
    }

    /**
     * Each of the toAdd draws picks one name and adds 1 to its count, so repeats pile up on one
     * key. Afterwards every entry in holder, including any it held before the call, is multiplied
     * by min(level, 25) unless it is a special attack unit. Example: 8 draws split 5 and 3 between
     * two regular units at level 12 give 60 and 36.
     */
    private static void addUnitsRandomally(Map<String, Integer> holder, int toAdd, List<String> units) {

        int i = 0;
        while (i < toAdd) {
            int random = MathUtils.getRandom(0, units.size());
            Integer quantity = holder.get(units.get(random)) != null ? holder.get(units.get(random)) : 0;
            holder.put(units.get(random), quantity + 1);
            i++;
        }

        Iterator iterator = holder.entrySet().iterator();
        Map.Entry pair;
        while (iterator.hasNext()) {
            pair = (Map.Entry) iterator.next();

            // Special units are not scaled by the army level
            if (ArmyManager.isSpecialAttackUnit(ArmyManager.getAttackUnitByName((String) pair.getKey()))) {
                continue;
            }

            pair.setValue(((int) ((int) pair.getValue() * Math.min(ArmyManager.army.getLevel(), 25))));
        }
    }

    /**
     * Returns a new LinkedHashMap on each call, which getUnitsReward uses as the whole onboarding
     * reward.
     */
    public static Map<String, Integer> getOnBoardingUnits() {

        Map<String, Integer> holder = new LinkedHashMap<>();

        return holder ;
    }
}
