/*
 * Runs the research screen logic over the research items kept on the shared ArmyManager.army. It
 * adds the gold-limit item, fills a detail view with an item's title, description and up to five
 * cost rows, and applies an upgrade. Costs come from getRequirements, keyed by resource name and
 * by the item's current level: the gold-limit item costs only CRYSTALS, paid from the army's black
 * coins, and every other item costs natural resources. upgrade runs the matching check, then
 * deducts the cost, raises the level, saves and plays sounds, while getMaxBuildCapacity turns the
 * gold-limit level into the cap that validateMaxGoldInAction enforces.
 */
package com.brivofen.gota.storage;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.RnDActivity;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.dialogs.GeneralDialogCallBack;
import com.brivofen.gota.utils.DateUtils;
import com.brivofen.gota.utils.ImageUtils;
import com.brivofen.gota.vo.server.NaturalResource;
import com.brivofen.gota.vo.server.RndItem;

import java.util.HashMap;
import java.util.Map;

public class RndManager {
    /**
     * Puts the "Max gold in action" item at the front of the list when the army lacks it. Armies
     * at level 10 or above start it at level 3 and others at level 0, so per getMaxBuildCapacity
     * their cap starts at 1,000,000 instead of 10,000. saveArmyOnLocal is called on every path,
     * even when nothing was added.
     */
    public static void init(Activity activity) {
        if (ArmyManager.army != null) {
            if (!isContainRndItem("Max gold in action")) {
                long lvl = ArmyManager.army.getLevel();
                int initLvL = 0;
                if(lvl >= 10) {
                    initLvL = 3;
                }

                ArmyManager.army.getRndItems().add(0, new RndItem("Max gold in action", "Expand max gold action to %s gold", initLvL));
            }
        }
        ArmyManager.saveArmyOnLocal(activity);
    }

    /**
     * Linear search by exact, case-sensitive name; a null army or a null item list counts as not
     * found.
     */
    private static boolean isContainRndItem(String name) {
        if (ArmyManager.army == null || ArmyManager.army.getRndItems() == null)
            return false;
        for (RndItem i : ArmyManager.army.getRndItems()) {
            if (i.getName().equals(name))
                return true;
        }
        return false;
    }

    /**
     * The activity argument is not used; the title and cost rows both reflect the item's level at
     * the time of the call.
     */
    public static void updateRndDetails(RndItem rndItem, View v, Activity activity) {
        updateTitle(rndItem, v);
        updateRequirements(rndItem, v);
    }

    /**
     * Descriptions are format templates with one %s slot, filled with a gold amount for the
     * gold-limit item or a percentage text for the others.
     */
    private static void updateTitle(RndItem rndItem, View v) {
        //update image
        ImageView img = (ImageView) v.findViewById(R.id.thumbnailImageView);
        img.setImageResource(ImageUtils.getImageByName(rndItem.getName()));
        //update max build capacity
        TextView tvCurrentLimit = (TextView) v.findViewById(R.id.tvCurrentLimit);
        //update title
        TextView tvRndName = (TextView) v.findViewById(R.id.tvRndItem);
        tvRndName.setText(rndItem.getName().toUpperCase());
        //update sub title
        TextView tvRndSubTitle = (TextView) v.findViewById(R.id.tvRndSubTitle);
        // The gold-limit item shows its current cap and puts the next level's cap into its
        // description; at level 1 the limit line shows 50,000 (getMaxBuildCapacity(1)) and the
        // description gets 100,000 (level 2).
        if (rndItem.getName().equals("Max gold in action")) {
            tvCurrentLimit.setVisibility(View.VISIBLE);
            tvCurrentLimit.setText(String.format("Current limit: %s", DateUtils.getCommaSeperatedNumber(getMaxBuildCapacity(rndItem.getLevel()))));
            tvRndSubTitle.setText(String.format(rndItem.getDescription(), DateUtils.getCommaSeperatedNumber(getMaxBuildCapacity(rndItem.getLevel() + 1))));
        } else {
            tvCurrentLimit.setVisibility(View.GONE);
            // Other items hide the limit line and use the percentage for the current level, e.g.
            // "10%" at level 1.
            tvRndSubTitle.setText(String.format(rndItem.getDescription(), getPrecentageByLevel(rndItem.getLevel())));
        }
    }

    /**
     * Fills row containers line1 to line5 in the map's iteration order, which for a HashMap does
     * not follow insertion order, so a resource's row position is not fixed. Entries after the
     * fifth are skipped. This method only ever sets rows visible and never hides one, so rows it
     * does not fill keep whatever visibility they already had.
     */
    private static void updateRequirements(RndItem rndItem, View v) {
        int index = 0;
        HashMap<String, Integer> requirements = getRequirements(rndItem);
        for (Map.Entry<String, Integer> entry : requirements.entrySet()) {
            if (index == 0) {
                v.findViewById(R.id.line1Container).setVisibility(View.VISIBLE);
                TextView line1Label = (TextView) v.findViewById(R.id.line1Label);
                line1Label.setText(getRequirementText(entry.getKey()));
                TextView line1Value = (TextView) v.findViewById(R.id.line1Value);
                line1Value.setText(String.valueOf(entry.getValue()));
                ImageView img = (ImageView) v.findViewById(R.id.line1Iv);
                img.setImageResource(ImageUtils.getImageByName(entry.getKey()));
            } else if (index == 1) {
                v.findViewById(R.id.line2Container).setVisibility(View.VISIBLE);
                TextView line2Label = (TextView) v.findViewById(R.id.line2Label);
                line2Label.setText(getRequirementText(entry.getKey()));
                TextView line2Value = (TextView) v.findViewById(R.id.line2Value);
                line2Value.setText(String.valueOf(entry.getValue()));
                ImageView img = (ImageView) v.findViewById(R.id.line2Iv);
                img.setImageResource(ImageUtils.getImageByName(entry.getKey()));
            } else if (index == 2) {
                v.findViewById(R.id.line3Container).setVisibility(View.VISIBLE);
                TextView line3Label = (TextView) v.findViewById(R.id.line3Label);
                line3Label.setText(getRequirementText(entry.getKey()));
                TextView line3Value = (TextView) v.findViewById(R.id.line3Value);
                line3Value.setText(String.valueOf(entry.getValue()));
                ImageView img = (ImageView) v.findViewById(R.id.line3Iv);
                img.setImageResource(ImageUtils.getImageByName(entry.getKey()));
            } else if (index == 3) {
                v.findViewById(R.id.line4Container).setVisibility(View.VISIBLE);
                TextView line4Label = (TextView) v.findViewById(R.id.line4Label);
                line4Label.setText(getRequirementText(entry.getKey()));
                TextView line4Value = (TextView) v.findViewById(R.id.line4Value);
                line4Value.setText(String.valueOf(entry.getValue()));
                ImageView img = (ImageView) v.findViewById(R.id.line4Iv);
                img.setImageResource(ImageUtils.getImageByName(entry.getKey()));
            } else if (index == 4) {
                v.findViewById(R.id.line5Container).setVisibility(View.VISIBLE);
                TextView line5Label = (TextView) v.findViewById(R.id.line5Label);
                line5Label.setText(getRequirementText(entry.getKey()));
                TextView line5Value = (TextView) v.findViewById(R.id.line5Value);
                line5Value.setText(String.valueOf(entry.getValue()));
                ImageView img = (ImageView) v.findViewById(R.id.line5Iv);
                img.setImageResource(ImageUtils.getImageByName(entry.getKey()));
            }
            index++;
        }
    }


    /**
     * CRYSTALS becomes "Crystals"; any other key gets " units" appended, so "Iron" gives "Iron
     * units".
     */
    private static String getRequirementText(String key) {
        if (key.equals("CRYSTALS")) {
            return "Crystals";
        }
        return key + " units";
    }

    /**
     * Returns the cost of moving from the item's current level to the next one. The gold-limit
     * item costs only CRYSTALS at levels 0 to 4. Other items cost Timber, Iron and Oil, with
     * Diamonds and Uranium added from level 2 on, at levels 0 to 9. Each call builds a fresh
     * anonymous HashMap subclass through double-brace initialisation.
     */
    public static HashMap<String, Integer> getRequirements(RndItem rndItem) {
        if (rndItem.getName().equals("Max gold in action")) {
            switch (rndItem.getLevel()) {
                case 0:
                    return new HashMap<String, Integer>() {{
                        put("CRYSTALS", 50);
                    }};
                case 1:
                    return new HashMap<String, Integer>() {{
                        put("CRYSTALS", 75);
                    }};
                case 2:
                    return new HashMap<String, Integer>() {{
                        put("CRYSTALS", 100);
                    }};
                case 3:
                    return new HashMap<String, Integer>() {{
                        put("CRYSTALS", 150);
                    }};
                case 4:
                    return new HashMap<String, Integer>() {{
                        put("CRYSTALS", 300);
                    }};
            }
        } else {
            // Every item other than the gold limit shares this one table, whatever its name.
            switch (rndItem.getLevel()) {
                case 0:
                    return new HashMap<String, Integer>() {{
                        put("Timber", 15);
                        put("Iron", 15);
                        put("Oil", 15);
                    }};
                case 1:
                    return new HashMap<String, Integer>() {{
                        put("Timber", 20);
                        put("Iron", 20);
                        put("Oil", 20);
                    }};
                case 2:
                    return new HashMap<String, Integer>() {{
                        put("Timber", 30);
                        put("Iron", 30);
                        put("Oil", 30);
                        put("Diamonds", 20);
                        put("Uranium", 10);
                    }};
                case 3:
                    return new HashMap<String, Integer>() {{
                        put("Timber", 40);
                        put("Iron", 40);
                        put("Oil", 40);
                        put("Diamonds", 25);
                        put("Uranium", 15);
                    }};
                case 4:
                    return new HashMap<String, Integer>() {{
                        put("Timber", 50);
                        put("Iron", 50);
                        put("Oil", 50);
                        put("Diamonds", 30);
                        put("Uranium", 20);
                    }};
                case 5:
                    return new HashMap<String, Integer>() {{
                        put("Timber", 150);
                        put("Iron", 150);
                        put("Oil", 150);
                        put("Diamonds", 100);
                        put("Uranium", 80);
                    }};
                case 6:
                    return new HashMap<String, Integer>() {{
                        put("Timber", 300);
                        put("Iron", 300);
                        put("Oil", 400);
                        put("Diamonds", 200);
                        put("Uranium", 200);
                    }};
                case 7:
                    return new HashMap<String, Integer>() {{
                        put("Timber", 600);
                        put("Iron", 600);
                        put("Oil", 850);
                        put("Diamonds", 350);
                        put("Uranium", 350);
                    }};
                case 8:
                    return new HashMap<String, Integer>() {{
                        put("Timber", 1200);
                        put("Iron", 1200);
                        put("Oil", 900);
                        put("Diamonds", 500);
                        put("Uranium", 500);
                    }};
                case 9:
                    return new HashMap<String, Integer>() {{
                        put("Timber", 2000);
                        put("Iron", 2000);
                        put("Oil", 1800);
                        put("Diamonds", 1500);
                        put("Uranium", 1500);
                    }};

            }
        }
        // Reached for any level without a case, e.g. gold-limit level 5 or level 10 for another
        // item.
        return null;
    }

    /**
     * Returns false and changes nothing when the check fails, since the check shows its own toast
     * or dialog. On success the cost for the pre-upgrade level is deducted first and the level is
     * raised only afterwards. Reversing that order would charge the next level's price, because
     * getRequirements reads the current level. Example: a gold-limit item at level 2 costs 100
     * black coins and ends at level 3.
     */
    public static boolean upgrade(RndItem rndItem, Activity activity, View v) {
        if (!rndItem.getName().equals("Max gold in action")) {
            if (!validateIfUnitsEnough(rndItem, activity))
                return false;
        } else {
            if (!validateIfCrystalsEnough(rndItem, activity))
                return false;
        }

        // INVISIBLE hides the buttons but keeps their layout space, unlike GONE.
        v.findViewById(R.id.actionsButtonsContainer).setVisibility(View.INVISIBLE);

        if (!rndItem.getName().equals("Max gold in action")) {
            HashMap<String, Integer> requirements = getRequirements(rndItem);
            for (Map.Entry<String, Integer> entry : requirements.entrySet()) {
                NaturalResource naturalResource = ArmyManager.getNaturalResourceByName(entry.getKey());
                // Subtracts in place on the resource object that ArmyManager returns;
                // validateIfUnitsEnough has already confirmed that each amount covers its cost.
                naturalResource.setAmount(naturalResource.getAmount() - entry.getValue());
            }
        } else {
            HashMap<String, Integer> requirements = getRequirements(rndItem);
            // The CRYSTALS cost is taken from the army's black coins.
            ArmyManager.army.setBlackCoins(ArmyManager.army.getBlackCoins() - requirements.get("CRYSTALS"));
        }
        rndItem.setLevel(rndItem.getLevel() + 1);
        // Saved straight away so the new level and the reduced balances are written to local
        // storage.
        ArmyManager.saveArmyOnLocal(activity);
        MediaManager.getInstance().playFx(activity, MediaManager.FX_PLACE_ITEM);
        MediaManager.getInstance().playFx(activity, MediaManager.FX_MILESTONE_ACHIEVED);
        return true;
    }

    /**
     * Unlike isContainRndItem, this dereferences the army and its item list directly; it returns
     * the first item with that name, or null.
     */
    public static RndItem getRndItemByName(String name) {
        for (RndItem rndItem : ArmyManager.army.getRndItems()) {
            if (rndItem.getName().equals(name)) {
                return rndItem;
            }
        }
        return null;
    }

    /**
     * Stops at the first resource whose amount is below its cost; an amount equal to the cost
     * passes. On failure it shows a long toast and returns false.
     */
    private static boolean validateIfUnitsEnough(RndItem rndItem, Activity activity) {
        HashMap<String, Integer> requirements = getRequirements(rndItem);
        boolean allConditionsAchieved = true;
        for (Map.Entry<String, Integer> entry : requirements.entrySet()) {
            if (ArmyManager.getNaturalResourceByName(entry.getKey()).getAmount() < entry.getValue()) {
                allConditionsAchieved = false;
                break;
            }
        }
        if (!allConditionsAchieved) {
            Toast.makeText(activity, "Units requirements are not met! Mine the required units", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Compares the black coins with each entry; the gold-limit table holds only CRYSTALS, so this
     * is one comparison. A shortfall opens the no-crystals dialog instead of a toast.
     */
    private static boolean validateIfCrystalsEnough(RndItem rndItem, Activity activity) {
        boolean allConditionsAchieved;
        HashMap<String, Integer> requirements = getRequirements(rndItem);
        allConditionsAchieved = true;
        for (Map.Entry<String, Integer> entry : requirements.entrySet()) {
            if (ArmyManager.army.getBlackCoins() < entry.getValue()) {
                allConditionsAchieved = false;
                break;
            }
        }
        if (!allConditionsAchieved) {
            DialogManager.showNoCrystalsDialog(activity);
            return false;
        }
        return true;
    }

    /**
     * Passes when the requested amount is within the cap for the current gold-limit level, and an
     * equal amount also passes. At level 1 the cap is 50,000, so 60,000 fails and opens a dialog
     * whose confirm button starts RnDActivity. The lookup result is used without a null check, so
     * init must already have added the item.
     */
    public static boolean validateMaxGoldInAction(final Activity activity, long maxGoldInAction) {
        long maxCapacity = RndManager.getMaxBuildCapacity(RndManager.getRndItemByName("Max gold in action").getLevel());
        if (maxCapacity < maxGoldInAction) {
            DialogManager.showGeneralDialog(
                    activity,
                    activity.getLayoutInflater(),
                    "Gold action exceeds the maximum", "",
                    "Max gold in action is: " + DateUtils.getCommaSeperatedNumber(maxCapacity) + ". Upgrade max gold in action from 'RESEARCH'",
                    false, true, "GO TO RESEARCH", null, new GeneralDialogCallBack() {
                        @Override
                        public void onOk() {
                            // Opens the research screen on top of the calling activity.
                            Intent intent = new Intent(activity, RnDActivity.class);
                            activity.startActivity(intent);
                        }

                        @Override
                        public void onCancel() {

                        }
                    }, false
            );

            // The dialog does not block, so this returns false right away, before either callback
            // can run.
            return false;
        }
        return true;
    }

    /**
     * Gold cap per gold-limit level, from 10,000 at level 0 up to 10,000,000 at level 4. Every
     * other value gives 80,000,000, including level 5, which is reached through the last paid
     * upgrade.
     */
    public static int getMaxBuildCapacity(int level) {
        switch (level) {
            case 0:
                return 10000;
            case 1:
                return 50000;
            case 2:
                return 100000;
            case 3:
                return 1000000;
            case 4:
                return 10000000;
            default:
                return 80000000;
        }
    }

    /**
     * Percentage text for the descriptions of non-gold items at their current level; levels
     * outside 0 to 9 give an empty string.
     */
    private static String getPrecentageByLevel(int level) {
        switch (level) {
            case 0:
                return "5%";
            case 1:
                return "10%";
            case 2:
                return "15%";
            case 3:
                return "20%";
            case 4:
                return "25%";
            case 5:
                return "30%";
            case 6:
                return "35%";
            case 7:
                return "40%";
            case 8:
                return "50%";
            case 9:
                return "55%";
        }
        return "";
    }
}
