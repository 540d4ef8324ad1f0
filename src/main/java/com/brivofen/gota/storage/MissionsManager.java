package com.brivofen.gota.storage;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.utils.DateUtils;
import com.brivofen.gota.utils.ImageUtils;
import com.brivofen.gota.vo.client.Mission;
import com.brivofen.gota.vo.client.Pirate;
import com.brivofen.gota.vo.server.Army;
import com.brivofen.gota.vo.server.AttackUnit;
import com.brivofen.gota.vo.server.NaturalResource;
import com.brivofen.gota.vo.server.Reward;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers over the missions of ArmyManager.missions: what each one asks for, the mission
 * dialog, doing a mission and paying its reward, and the pirates the levels ask to defeat.
 * A mission asks for gold ("GOLD"), attack units, natural resources, or a level of military
 * deterrence or trading relations (LocalStorageManager counters, checked but not spent).
 */
public class MissionsManager {
    public static final String GOLD = "GOLD";
    public static final String CLAN_SUCCESSFUL_ATTACKS = "Successful clan attacks";
    /**
     * A defeated pirate is remembered as a counter named this prefix plus the pirate's name.
     */
    public static final String DEFEATED_PIRATE_PREFIX = "DEFEATED_PIRATE_";

    // The rows of the mission dialog: container, label, value, image.
    private static final int[][] ROWS = {
            {R.id.line1Container, R.id.line1Label, R.id.line1Value, R.id.line1Iv},
            {R.id.line2Container, R.id.line2Label, R.id.line2Value, R.id.line2Iv},
            {R.id.line3Container, R.id.line3Label, R.id.line3Value, R.id.line3Iv},
            {R.id.line4Container, R.id.line4Label, R.id.line4Value, R.id.line4Iv},
            {R.id.line5Container, R.id.line5Label, R.id.line5Value, R.id.line5Iv}};

    /**
     * What the mission with this id asks for, in display order. Ids 1-20 are the army missions and
     * 100/101 the daily and weekly clan challenges (ArmyManager.initMissions). Unknown ids ask for
     * nothing. Each call builds a new map.
     */
    public static HashMap<String, Integer> getRequirements(int missionId) {
        HashMap<String, Integer> requirements = new LinkedHashMap<>();
        switch (missionId) {
            case 1:
                requirements.put(GOLD, 15000);
                break;
            case 2:
                requirements.put("Infantry platoon", 15);
                break;
            case 3:
                requirements.put("Special reconnaissance team", 10);
                requirements.put("Heavy artillery battery", 10);
                break;
            case 4:
                requirements.put(GOLD, 50000);
                break;
            case 5:
                requirements.put("Heavy tanks platoon", 10);
                requirements.put("Special observation unit", 10);
                break;
            case 6:
                requirements.put("Armored reconnaissance team", 10);
                requirements.put("Fighter aircraft squadron", 5);
                break;
            case 7:
                requirements.put(GOLD, 250000);
                break;
            case 8:
                requirements.put("Bomb squadron", 10);
                requirements.put("Destroyer squadron", 10);
                break;
            case 9:
                requirements.put("Heavy tanks platoon", 25);
                requirements.put("Fighter aircraft squadron", 15);
                requirements.put("Submarin squadron", 10);
                break;
            case 10:
                requirements.put("Sabotage platoon", 1);
                break;
            case 11:
                requirements.put("Advanced hypersonic weapon", 1);
                break;
            case 12:
                requirements.put("Stealth tanks platoon", 1);
                break;
            case 13:
                requirements.put("Nuclear bomber", 1);
                break;
            case 14:
                requirements.put("Underwater aircraft carrier", 1);
                break;
            case 15:
                requirements.put("Timber", 100);
                requirements.put("Iron", 100);
                break;
            case 16:
                requirements.put("Oil", 100);
                requirements.put("Diamonds", 50);
                break;
            case 17:
                requirements.put("Timber", 300);
                requirements.put("Iron", 300);
                requirements.put("Oil", 300);
                break;
            case 18:
                requirements.put("Diamonds", 200);
                requirements.put("Uranium", 100);
                break;
            case 19:
                requirements.put(ArmyManager.MILITARY_DETERRENCE, 10);
                break;
            case 20:
                requirements.put(ArmyManager.TRADING_RELATIONS, 10);
                break;
            case 100:
                requirements.put(CLAN_SUCCESSFUL_ATTACKS, 50);
                break;
            case 101:
                requirements.put(CLAN_SUCCESSFUL_ATTACKS, 300);
                break;
        }
        return requirements;
    }

    /**
     * Fills the mission dialog: image, title, description, one row per requirement (at most five)
     * and the rewards.
     */
    public static void updateMissionDetails(Mission mission, View v, Activity activity) {
        ImageView img = v.findViewById(R.id.thumbnailImageView);
        if (img != null) {
            img.setImageResource(ImageUtils.getImageByName(mission.getImageName()));
        }
        setText(v, R.id.tvTitle, mission.getTitle());
        setText(v, R.id.tvDescription, mission.getDescription());

        int index = 0;
        for (Map.Entry<String, Integer> entry : getRequirements(mission.getId()).entrySet()) {
            if (index >= ROWS.length) {
                break;
            }
            int[] row = ROWS[index++];
            View container = v.findViewById(row[0]);
            if (container != null) {
                container.setVisibility(View.VISIBLE);
            }
            setText(v, row[1], getRequirementText(entry.getKey()));
            setText(v, row[2], DateUtils.getCommaSeperatedNumber(entry.getValue()));
            ImageView rowImage = v.findViewById(row[3]);
            Integer image = ImageUtils.getImageByName(entry.getKey());
            if (rowImage != null && image != null) {
                rowImage.setImageResource(image);
            }
        }

        setText(v, R.id.resourcesReward, DateUtils.getCommaSeperatedNumber(mission.getResourcesReward()));
        setText(v, R.id.blackCoinsReward, String.valueOf(mission.getBlackCoinsReward()));
        ImageView crate = v.findViewById(R.id.crateRewardIv);
        if (crate != null) {
            crate.setImageResource(RewardManager.getImageForType(mission.getRewardType()));
        }
    }

    private static void setText(View v, int id, String text) {
        TextView tv = v.findViewById(id);
        if (tv != null) {
            tv.setText(text);
        }
    }

    private static String getRequirementText(String key) {
        if (key.equals(GOLD)) {
            return "Gold";
        } else if (key.equals(ArmyManager.MILITARY_DETERRENCE)) {
            return "Military deterrence level";
        } else if (key.equals(ArmyManager.TRADING_RELATIONS)) {
            return "Trading relations level";
        } else if (ArmyManager.getNaturalResourceByName(key) != null) {
            return key + " units";
        }
        return key;
    }

    /**
     * Checks every requirement before anything is spent; if one falls short a toast says so and
     * nothing changes. Otherwise the gold, units and resources asked for are taken, the OK button
     * is hidden so the mission cannot be done twice, and the army is saved.
     */
    public static boolean doMission(Mission mission, Activity activity, View content) {
        HashMap<String, Integer> requirements = getRequirements(mission.getId());
        for (Map.Entry<String, Integer> entry : requirements.entrySet()) {
            if (getOwned(entry.getKey()) < entry.getValue()) {
                Toast.makeText(activity, "Mission requirements are not met!", Toast.LENGTH_LONG).show();
                return false;
            }
        }

        for (Map.Entry<String, Integer> entry : requirements.entrySet()) {
            String key = entry.getKey();
            int amount = entry.getValue();
            NaturalResource naturalResource = ArmyManager.getNaturalResourceByName(key);
            AttackUnit attackUnit = ArmyManager.getAttackUnitByName(key);
            if (key.equals(GOLD)) {
                ArmyManager.army.setResources(ArmyManager.army.getResources() - amount);
            } else if (naturalResource != null) {
                naturalResource.setAmount(naturalResource.getAmount() - amount);
            } else if (attackUnit != null) {
                attackUnit.setAmount(attackUnit.getAmount() - amount);
            }
        }

        View btnOk = content.findViewById(R.id.btnOk);
        if (btnOk != null) {
            btnOk.setVisibility(View.INVISIBLE);
        }
        ArmyManager.saveArmyOnLocal(activity);
        return true;
    }

    /**
     * How much of a requirement the army has. Clan challenges are not done through the dialog, so
     * their requirement is never met here.
     */
    private static long getOwned(String key) {
        if (key.equals(GOLD)) {
            return ArmyManager.army.getResources();
        } else if (key.equals(ArmyManager.MILITARY_DETERRENCE) || key.equals(ArmyManager.TRADING_RELATIONS)) {
            return LocalStorageManager.getValueOrDefault(key, 0);
        }
        NaturalResource naturalResource = ArmyManager.getNaturalResourceByName(key);
        if (naturalResource != null) {
            return naturalResource.getAmount();
        }
        AttackUnit attackUnit = ArmyManager.getAttackUnitByName(key);
        if (attackUnit != null) {
            return attackUnit.getAmount();
        }
        return 0;
    }

    /**
     * Marks the mission completed (progress 100) and pays its reward: gold, crystals and one crate
     * of the mission's reward type, which the home screen then offers to open.
     */
    public static void applyMissionSuccess(Mission mission, Activity activity) {
        Army army = ArmyManager.army;
        army.getMissionsProgress().put(mission.getId(), 100);
        army.setResources(army.getResources() + mission.getResourcesReward());
        army.setBlackCoins(army.getBlackCoins() + mission.getBlackCoinsReward());
        List<Reward> rewards = army.getRewards();
        if (rewards == null) {
            rewards = new ArrayList<>();
        }
        rewards.add(new Reward(mission.getRewardType(), 1));
        army.setRewards(rewards);
        ArmyManager.saveArmyOnLocal(activity);
        MediaManager.getInstance().playFx(activity, MediaManager.FX_MILESTONE_ACHIEVED);
        Toast.makeText(activity, "Mission completed! " + RewardManager.gerRewardNameByType(mission.getRewardType()) + " received", Toast.LENGTH_LONG).show();
    }

    /**
     * Missions with progress 100 are completed. A null army or progress map counts none.
     */
    public static int getCompletedMissions(Army army) {
        int completed = 0;
        if (army == null || army.getMissionsProgress() == null) {
            return completed;
        }
        for (Integer progress : army.getMissionsProgress().values()) {
            if (progress != null && progress == 100) {
                completed++;
            }
        }
        return completed;
    }

    /**
     * Levels 6 to 15 each ask to defeat one pirate of WorldMapManager.getPirates(), in list order:
     * level 6 the first one (near Algeria), level 15 the tenth. Other levels have none (null).
     */
    public static Pirate getPirateToDefeat(long level) {
        if (level < 6 || level > 15) {
            return null;
        }
        return WorldMapManager.getPirates().get((int) level - 6);
    }

    /**
     * A null pirate counts as not defeated.
     */
    public static boolean getIsDefeatedPirate(Pirate pirate) {
        if (pirate == null) {
            return false;
        }
        return LocalStorageManager.getValueOrDefault(DEFEATED_PIRATE_PREFIX + pirate.getName(), 0) > 0;
    }

    /**
     * Only in memory; the caller saves the counters right after (LocalStorageManager
     * .saveNumbersStorageOnLocal).
     */
    public static void markPirateAsDefeated(Pirate pirate) {
        LocalStorageManager.setValue(DEFEATED_PIRATE_PREFIX + pirate.getName(), 1);
    }
}
