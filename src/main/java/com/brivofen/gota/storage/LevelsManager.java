/*
 * Fills a level-requirements panel and sets how dimmed the home screen looks, all driven by a
 * level number and by game state read statically from ArmyManager, MissionsManager and
 * TutorialManager. updateLevelRequirements is the entry point for the panel. It runs a fixed
 * series of private fillers, and each one finds numbered rows (a lineN container, label, value and
 * check icon) in the given view, writes text and shows the check icon only when its condition
 * holds. doesMeetLevelRequirements combines rank, mission, pirate and tutorial-flag conditions for
 * a level into one boolean. The home-screen methods only change alpha and arrow placement:
 * enableHomeBaseButtons restores full alpha, and the disable methods only lower it, so enable has
 * to run before disable to clear dimming left from an earlier level.
 */
package com.brivofen.gota.storage;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.utils.GeneralUtils;
import com.brivofen.gota.vo.client.Pirate;
import com.brivofen.gota.vo.server.Army;

@SuppressWarnings("WeakerAccess")
public class LevelsManager {
    public static Animation arrowRightAnimation;
    public static Animation arrowLeftAnimation;

    /**
     * Rows are written in call order, so a row touched by more than one filler keeps whatever the
     * last call set. The level argument only chooses which rows and thresholds appear. The XP row
     * and the rank and mission check icons read the current ArmyManager.army instead.
     */
    public static void updateLevelRequirements(long level, View view, Activity activity){
        updateXp(view);
        updateRequireClan(level,view);
        updateDefeatPirate(view, level);
        updateReuqiredTrade(view, level);
        updateReuqiredAuction(view, level);
        updateReuqiredCaptain(view, level);
        updateReuqiredMilitaryTech(view, level);
        updateReuqiredDiplomacy(view, level);
        updateReuqiredPatriotismPoints(view, level);
        updateNewUnits(view, level);
        updateNewFeature(view,level);
        updateGoldMinesCapacity(view);
        // The pirate requirement shares line 5 with the new units notice, so it is shown again where it applies
        switch ((int) level){
            case 1:
            case 2:
                updateArmyRank(view, 1);
                break;
            case 3:
                updateArmyRank(view, 2);
                break;
            case 4:
                updateArmyRank(view, 3);
                updateCompletedMissions(view, 2);
                break;
            case 5:
                updateArmyRank(view, 4);
                updateCompletedMissions(view, 3);
                break;
            case 6:
                updateArmyRank(view, 5);
                updateCompletedMissions(view, 5);
                updateDefeatPirate(view, 6);
                break;
            case 7:
                updateArmyRank(view, 6);
                updateCompletedMissions(view, 7);
                updateDefeatPirate(view, 7);
                break;
            case 8:
                updateArmyRank(view, 7);
                updateCompletedMissions(view, 9);
                updateDefeatPirate(view, 8);
                break;
            case 9:
                updateArmyRank(view, 8);
                updateDefeatPirate(view, 9);
                break;
            case 10:
                updateArmyRank(view, 9);
                updateDefeatPirate(view, 10);
                break;
            default:
                int rank = (int) (level - 1);
                // Caps the shown rank at 24. For example, level 12 shows rank 11, while level 30
                // gives 29, which is clamped to 24.
                if(rank > 24)
                {
                    rank = 24;
                }
                updateArmyRank(view, rank);
                updateDefeatPirate(view, level);
        }
     }

    /**
     * A null pirate means the level has no pirate requirement, and row 5 is left as it is.
     * Otherwise row 5 (the line5 ids) gets the pirate's name, and its check icon shows once
     * MissionsManager reports that pirate defeated.
     */
    private static void updateDefeatPirate(View view, long level){
        Pirate pirate = MissionsManager.getPirateToDefeat(level);

        if(pirate == null){
            return;
        }

        LinearLayout line6Container = view.findViewById(R.id.line5Container);
        line6Container.setVisibility(View.VISIBLE);

        TextView line6Label= view.findViewById(R.id.line5Label);
        line6Label.setText("Defeat the pirate:");

        TextView line6Value= view.findViewById(R.id.line5Value);
        line6Value.setVisibility(View.VISIBLE);
        line6Value.setText(pirate.getName());

        ImageView line6CheckIv= view.findViewById(R.id.line5CheckIv);
        line6CheckIv.setVisibility(MissionsManager.getIsDefeatedPirate(pirate)  ?  View.VISIBLE : View.INVISIBLE);

    }

    /**
     * Only levels 5 to 9 have a trade row, and any other level leaves row 8 untouched. Each level
     * maps to its own amount, resource and tutorial flag. For example, level 7 shows "600 Oil" and
     * is checked once TRADE_OIL_MISSION is true.
     */
    private static void updateReuqiredTrade(View view, long level) {
        if(level < 5 || level > 9){
            return;
        }
        LinearLayout line8Container = view.findViewById(R.id.line8Container);
        line8Container.setVisibility(View.VISIBLE);

        TextView line8Label= view.findViewById(R.id.line8Label);
        line8Label.setText("Trade at least:");

        TextView line8Value= view.findViewById(R.id.line8Value);
        line8Value.setVisibility(View.VISIBLE);

        ImageView line8CheckIv= view.findViewById(R.id.line8CheckIv);
        if(level == 5){
            line8Value.setText("100 Timber");
            line8CheckIv.setVisibility(TutorialManager.getTutorialValue("TRADE_TIMBER_MISSION") ? View.VISIBLE : View.INVISIBLE);
        } else if(level == 6){
            line8Value.setText("500 Iron");
            line8CheckIv.setVisibility(TutorialManager.getTutorialValue("TRADE_IRON_MISSION") ? View.VISIBLE : View.INVISIBLE);
        }else if(level == 7){
            line8Value.setText("600 Oil");
            line8CheckIv.setVisibility(TutorialManager.getTutorialValue("TRADE_OIL_MISSION") ? View.VISIBLE : View.INVISIBLE);
        }else if(level == 8){
            line8Value.setText("700 Diamonds");
            line8CheckIv.setVisibility(TutorialManager.getTutorialValue("TRADE_DIAMONDS_MISSION") ? View.VISIBLE : View.INVISIBLE);
        }else if(level == 9){
            line8Value.setText("800 Uranium");
            line8CheckIv.setVisibility(TutorialManager.getTutorialValue("TRADE_URANIUM_MISSION") ? View.VISIBLE : View.INVISIBLE);
        }

    }

    /**
     * Row 9 is shared by the auction, captain, military tech, diplomacy and patriotism fillers,
     * which are gated on levels 7, 8, 9, 10 and 11. Because each is tied to a different single
     * level, at most one of them writes row 9 per call. The value is set to empty because the
     * label holds the whole requirement.
     */
    private static void updateReuqiredAuction(View view, long level) {
        if(level != 7 ){
            return;
        }
        LinearLayout line9Container = view.findViewById(R.id.line9Container);
        line9Container.setVisibility(View.VISIBLE);

        TextView line9Label= view.findViewById(R.id.line9Label);
        line9Label.setText("Win and claim at least one auction");

        TextView line9Value= view.findViewById(R.id.line9Value);
        line9Value.setVisibility(View.VISIBLE);

        ImageView line9CheckIv= view.findViewById(R.id.line9CheckIv);
        line9Value.setText("");
        line9CheckIv.setVisibility(TutorialManager.getTutorialValue("WIN_AND_CLAM_AUCTION") ? View.VISIBLE : View.INVISIBLE);

    }

    /**
     * Level 8 only. The check follows the HIRE_AND_PROMOTE_CAPTAIN tutorial flag, the same flag
     * doesMeetLevelRequirements tests for level 8.
     */
    private static void updateReuqiredCaptain(View view, long level) {
        if(level != 8){
            return;
        }
        LinearLayout line9Container = view.findViewById(R.id.line9Container);
        line9Container.setVisibility(View.VISIBLE);

        TextView line9Label= view.findViewById(R.id.line9Label);
        line9Label.setText("Hire at least one captain and promote him by one rank");

        TextView line9Value= view.findViewById(R.id.line9Value);
        line9Value.setVisibility(View.VISIBLE);

        ImageView line9CheckIv= view.findViewById(R.id.line9CheckIv);
        line9Value.setText("");
        line9CheckIv.setVisibility(TutorialManager.getTutorialValue("HIRE_AND_PROMOTE_CAPTAIN") ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Level 9 only. The label and the value "5" read together as the requirement, and the check
     * follows the MILITARY_TECH_LEVEL_5 flag.
     */
    private static void updateReuqiredMilitaryTech(View view, long level) {
        if(level != 9){
            return;
        }
        LinearLayout line9Container = view.findViewById(R.id.line9Container);
        line9Container.setVisibility(View.VISIBLE);

        TextView line9Label= view.findViewById(R.id.line9Label);
        line9Label.setText("Military technology level:");

        TextView line9Value= view.findViewById(R.id.line9Value);
        line9Value.setVisibility(View.VISIBLE);

        ImageView line9CheckIv= view.findViewById(R.id.line9CheckIv);
        line9Value.setText("5");
        line9CheckIv.setVisibility(TutorialManager.getTutorialValue("MILITARY_TECH_LEVEL_5") ? View.VISIBLE : View.INVISIBLE);


    }

    /**
     * Level 11 only. Unlike the other row-9 fillers, the check compares ArmyManager.army's
     * patriotism points against 100 instead of reading a tutorial flag, matching the level-11 case
     * in doesMeetLevelRequirements.
     */
    private static void updateReuqiredPatriotismPoints(View view, long level) {
        if(level != 11){
            return;
        }
        LinearLayout line9Container = view.findViewById(R.id.line9Container);
        line9Container.setVisibility(View.VISIBLE);

        TextView line9Label= view.findViewById(R.id.line9Label);
        line9Label.setText("Reach 100 patriotism points");

        TextView line9Value= view.findViewById(R.id.line9Value);
        line9Value.setVisibility(View.VISIBLE);

        ImageView line9CheckIv= view.findViewById(R.id.line9CheckIv);
        line9Value.setText("");
        line9CheckIv.setVisibility(ArmyManager.army.getPatriotismPoints() >= 100 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Level 10 only. The check follows the INITIATE_WAR_AND_WIN_IT flag, which is also required by
     * level 10 in doesMeetLevelRequirements.
     */
    private static void updateReuqiredDiplomacy(View view, long level) {
        if(level != 10){
            return;
        }
        LinearLayout line9Container = view.findViewById(R.id.line9Container);
        line9Container.setVisibility(View.VISIBLE);

        TextView line9Label= view.findViewById(R.id.line9Label);
        line9Label.setText("Initiate a war and win it");

        TextView line9Value= view.findViewById(R.id.line9Value);
        line9Value.setVisibility(View.VISIBLE);

        ImageView line9CheckIv= view.findViewById(R.id.line9CheckIv);
        line9Value.setText("");
        line9CheckIv.setVisibility(TutorialManager.getTutorialValue("INITIATE_WAR_AND_WIN_IT") ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The pirate is looked up once and reused by every case that checks it. Levels 1 and 2 always
     * pass, levels 3 to 15 each have their own conjunction, and higher levels test rank alone.
     * Because && short-circuits, the first failing term skips the rest. For example, at level 5 an
     * army with rank 3 fails without mission counts or tutorial flags being read. With rank 4, 3
     * missions and TRADE_TIMBER_MISSION true, it passes. Level 11 reads patriotism from
     * ArmyManager.army, not from the myArmy argument.
     */
    public static boolean doesMeetLevelRequirements(long level, Army myArmy) {
        Boolean result = false;

        Pirate pirate = MissionsManager.getPirateToDefeat(level);

        switch ((int) level) {
            case 1:
                result = true;
                break;
            case 2:
                result = true;
                break;
            case 3:
                result = myArmy.getAggressiveRank() >= 2   &&
                         (ArmyManager.clan != null || TutorialManager.getTutorialValue("CLAN_JOIN_REQUEST_COMPLETED"));
                break;
            case 4:
                result = myArmy.getAggressiveRank() >= 3 &&
                         MissionsManager.getCompletedMissions(myArmy) >= 2;
                break;
            case 5:
                result = myArmy.getAggressiveRank() >= 4   &&
                        MissionsManager.getCompletedMissions(myArmy) >= 3 &&
                        TutorialManager.getTutorialValue("TRADE_TIMBER_MISSION");
                break;
            case 6:
                result = myArmy.getAggressiveRank() >= 5   &&
                        MissionsManager.getCompletedMissions(myArmy) >= 5 &&
                        MissionsManager.getIsDefeatedPirate(pirate) &&
                        TutorialManager.getTutorialValue("TRADE_IRON_MISSION");
                break;
            case 7:
                result = myArmy.getAggressiveRank() >= 6   &&
                        MissionsManager.getCompletedMissions(myArmy) >= 7 &&
                        MissionsManager.getIsDefeatedPirate(pirate)       &&
                        TutorialManager.getTutorialValue("TRADE_OIL_MISSION")
                        &&
                        TutorialManager.getTutorialValue("WIN_AND_CLAM_AUCTION");
                break;
            case 8:
                result = myArmy.getAggressiveRank() >= 7   &&
                        MissionsManager.getCompletedMissions(myArmy) >= 9 &&
                        MissionsManager.getIsDefeatedPirate(pirate) &&
                        TutorialManager.getTutorialValue("TRADE_DIAMONDS_MISSION")
                        &&
                        TutorialManager.getTutorialValue("HIRE_AND_PROMOTE_CAPTAIN");
                break;
            case 9:
                result = myArmy.getAggressiveRank() >= 8   &&
                        MissionsManager.getIsDefeatedPirate(pirate) &&
                        TutorialManager.getTutorialValue("TRADE_URANIUM_MISSION")
                        &&
                        TutorialManager.getTutorialValue("MILITARY_TECH_LEVEL_5");
                break;
            case 10:
                result = myArmy.getAggressiveRank() >= 9   &&
                        MissionsManager.getIsDefeatedPirate(pirate)
                        &&
                        TutorialManager.getTutorialValue("INITIATE_WAR_AND_WIN_IT");
                break;
            case 11:
                result = myArmy.getAggressiveRank() >= 10   &&
                        MissionsManager.getIsDefeatedPirate(pirate) &&
                        ArmyManager.army.getPatriotismPoints() >= 100;
                break;
            case 12:
                result = myArmy.getAggressiveRank() >= 11   &&
                        MissionsManager.getIsDefeatedPirate(pirate);
                break;
            case 13:
                result = myArmy.getAggressiveRank() >= 12   &&
                        MissionsManager.getIsDefeatedPirate(pirate);
                break;
            case 14:
                result = myArmy.getAggressiveRank() >= 13   &&
                        MissionsManager.getIsDefeatedPirate(pirate);
                break;
            case 15:
                result = myArmy.getAggressiveRank() >= 14   &&
                        MissionsManager.getIsDefeatedPirate(pirate);
                break;
            default:
                // Above level 15 the required rank is level-1, capped at 24. For example, level 20
                // needs rank 19 and level 40 needs rank 24.
                int rank = (int) (level - 1);
                if(rank > 24)
                {
                    rank = 24;
                }
                result = myArmy.getAggressiveRank() >= rank;

        }
        return result;
    }

    /**
     * The threshold comes from the army's own level, not from the missions argument: levels 4, 5,
     * 6, 7 and 8 need 2, 3, 5, 7 and 9 completed missions. Every other level passes.
     */
    private static boolean doesMeetMissions(Army myArmy, int missions) {
        Boolean result = false;

        switch ((int) myArmy.getLevel()) {
            case 4:
                result = MissionsManager.getCompletedMissions(myArmy) >= 2;
                break;
            case 5:
                result = MissionsManager.getCompletedMissions(myArmy) >= 3;
                break;
            case 6:
                result = MissionsManager.getCompletedMissions(myArmy) >= 5;
                break;
            case 7:
                result = MissionsManager.getCompletedMissions(myArmy) >= 7;
                break;
            case 8:
                result = MissionsManager.getCompletedMissions(myArmy) >= 9;
                break;
            default:
                result = true;
        }
        return result;
    }

    /**
     * Uses the army's current level. Levels 1 and 2 pass, and from level 3 up the army needs rank
     * level-1, capped at 24. For example, level 8 needs rank 7 and level 27 needs rank 24. The
     * explicit cases for 3 to 7 give the same result as the default formula.
     */
    private static boolean doesMeetAggressiveRank(Army myArmy) {
        Boolean result = false;

        switch ((int) myArmy.getLevel()) {
            case 1:
                result = true;
                break;
            case 2:
                result = true;
                break;
            case 3:
                result = myArmy.getAggressiveRank() >= 2;
                break;
            case 4:
                result = myArmy.getAggressiveRank() >= 3;
                break;
            case 5:
                result = myArmy.getAggressiveRank() >= 4;
                break;
            case 6:
                result = myArmy.getAggressiveRank() >= 5;
                break;
            case 7:
                result = myArmy.getAggressiveRank() >= 6;
                break;
            default:
                int rank = (int) (myArmy.getLevel() - 1);
                if(rank > 24)
                {
                    rank = 24;
                }
                result = myArmy.getAggressiveRank() >= rank;
        }
        return result;
    }

    /**
     * Row 1 is always made visible. Above level 30 the value reads "Max level reached!" instead of
     * the next worth target. The check icon still compares current worth with getNextLevelWorth in
     * both branches.
     */
    private static void updateXp(View view){
        LinearLayout line1Container = view.findViewById(R.id.line1Container);
        line1Container.setVisibility(View.VISIBLE);

        TextView line1Value= view.findViewById(R.id.line1Value);
        if (ArmyManager.army.getLevel() > 30) {
            line1Value.setText("Max level reached!");
        } else {
            line1Value.setText(String.valueOf(ArmyManager.getNextLevelWorth()));
        }

        ImageView line1CheckIv= view.findViewById(R.id.line1CheckIv);
        line1CheckIv.setVisibility(ArmyManager.army.getWorth() >= ArmyManager.getNextLevelWorth() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Shows the required rank's name in upper case and its image. The check icon comes from
     * doesMeetAggressiveRank on the army's current level, not from the rank passed in.
     */
    private static void updateArmyRank(View view, int rank){
        LinearLayout line2Container = view.findViewById(R.id.line2Container);
        line2Container.setVisibility(View.VISIBLE);

        TextView line2Label= view.findViewById(R.id.line2Label);
        line2Label.setText("Army rank required:");

        TextView line2Value= view.findViewById(R.id.line2Value);
        line2Value.setText(String.valueOf(ArmyManager.getNameForArmyRank(rank).toUpperCase()));

        ImageView line2Iv= view.findViewById(R.id.line2Iv);
        line2Iv.setImageResource(ArmyManager.getImageForArmyRank(rank));

        ImageView line2CheckIv= view.findViewById(R.id.line2CheckIv);
        line2CheckIv.setVisibility(doesMeetAggressiveRank(ArmyManager.army) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Row 3 is used only at level 3, and other levels leave it untouched. The value is hidden
     * because the label states the whole requirement. The check uses the same clan-or-join-request
     * condition as level 3 in doesMeetLevelRequirements.
     */
    private static void updateRequireClan(long level, View view){
        if (level == 3) {
            LinearLayout line3Container = view.findViewById(R.id.line3Container);
            line3Container.setVisibility(View.VISIBLE);

            TextView line3Label= view.findViewById(R.id.line3Label);
            line3Label.setText("Create a clan or request to join");

            TextView line3Value= view.findViewById(R.id.line3Value);
            line3Value.setVisibility(View.INVISIBLE);

            ImageView line3CheckIv= view.findViewById(R.id.line3CheckIv);
            line3CheckIv.setVisibility((ArmyManager.clan != null || TutorialManager.getTutorialValue("CLAN_JOIN_REQUEST_COMPLETED")) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Displays the missions argument as the target. The check icon is decided by doesMeetMissions
     * from the army's current level.
     */
    private static void updateCompletedMissions(View view, int missions){
        LinearLayout line4Container = view.findViewById(R.id.line4Container);
        line4Container.setVisibility(View.VISIBLE);

        TextView line4Label= view.findViewById(R.id.line4Label);
        line4Label.setText("Completed missions:");

        TextView line4Value= view.findViewById(R.id.line4Value);
        line4Value.setText(String.valueOf(missions));

        ImageView line4CheckIv= view.findViewById(R.id.line4CheckIv);
        line4CheckIv.setVisibility(doesMeetMissions(ArmyManager.army, missions) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * For levels 2 to 7 this overwrites row 5's label and hides its value. It never changes the
     * container's visibility, so it does not on its own make the row appear.
     */
    private static void updateNewUnits(View view, long level){
        LinearLayout line5Container = view.findViewById(R.id.line5Container);

        TextView line5Label= view.findViewById(R.id.line5Label);

        TextView line5Value= view.findViewById(R.id.line5Value);

            if(level >= 2 && level <= 7) {
                line5Label.setText("New attack and production units unlocked!");
                line5Value.setVisibility(View.INVISIBLE);
            }
    }

    /**
     * Levels 3 to 7 each map to one unlock message. Any other level leaves text null, so row 6 is
     * not touched at all.
     */
    private static void updateNewFeature(View view, long level){
        String text = null;
        switch ((int) level){
            case 3:
                text = "Clans and attacks unlocked!";
                break;
            case 4:
                text = "Missions unlocked!";
                break;
            case 5:
                text = "Natural resources and research unlocked!";
                break;
            case 6:
                text = "World countries and Diplomacy unlocked!";
                break;
            case 7:
                text = "Military Technologies and Captains unlocked!";
                break;
            default:
        }
        if(text!=null) {
            LinearLayout line6Container = view.findViewById(R.id.line6Container);
            line6Container.setVisibility(View.VISIBLE);

            TextView line6Label= view.findViewById(R.id.line6Label);
            line6Label.setText(text);

            TextView line6Value= view.findViewById(R.id.line6Value);
            line6Value.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Row 7 is shown at every level with the current mine capacity from ArmyManager. No check icon
     * is involved.
     */
    private static void updateGoldMinesCapacity(View view) {
        LinearLayout line7Container = view.findViewById(R.id.line7Container);
        line7Container.setVisibility(View.VISIBLE);

        TextView line7Label= view.findViewById(R.id.line7Label);
        line7Label.setText("Gold mines capacity expanded to:");

        TextView line7Value= view.findViewById(R.id.line7Value);
        line7Value.setText(String.valueOf(ArmyManager.getMaxResourcesMines()));
    }

    /**
     * Picks a phrase by the army's current level. Levels 1 to 8 each have their own phrase, and
     * any other level, including 0 or anything above 8, gets the default. The result is
     * upper-cased, and the trailing space of the level-2 phrase is kept.
     */
    public static String getLevelDescription(){
        String result;
        switch ((int) ArmyManager.army.getLevel()){
            case 1:
                result = "Establish solid production";
                break;
            case 2:
                result = "Build strong defenses ";
                break;
            case 3:
                result = "Improve your attack skills";
                break;
            case 4:
                result = "Show your clan dominance";
                break;
            case 5:
                result = "Global winds of changes";
                break;
            case 6:
                result = "For king and country";
                break;
            case 7:
                result = "Country economy influences";
                break;
            case 8:
                result = "It's all about give and take";
                break;
            default:
                result = "The race for the crown";
                break;
        }
        return result.toUpperCase();
    }

    /**
     * Puts every button layout back to full alpha and hides both arrows. This undoes anything the
     * disable methods set, which only ever dim layouts and show arrows.
     */
    public static void enableHomeBaseButtons(LinearLayout layoutTraining,
                                             LinearLayout layoutOffense,
                                             LinearLayout layoutResources,
                                             LinearLayout layoutTech,
                                             LinearLayout layoutMissions,
                                             LinearLayout layoutClans,
                                             FrameLayout layoutMiliraryVillage,
                                             FrameLayout layoutCaptains,
                                             TextView textViewShowLevelRequirements,
                                             LinearLayout layoutLootsLocker,
                                             LinearLayout layoutTrading,
                                             FrameLayout layoutCommander,
                                             FrameLayout layoutLeaderBoard,
                                             ImageView imageViewNextContainers,
                                             ImageView imageViewPreviousContainers)
    {
                enableView(layoutTraining);
                enableView(layoutOffense);
                enableView(layoutResources);
                enableView(layoutTech);
                enableView(layoutMissions);
                enableView(layoutClans);
                enableView(layoutMiliraryVillage);
                enableView(layoutCaptains);
                enableView(layoutLootsLocker);
                enableView(layoutTrading);
                enableView(layoutCommander);
                enableView(layoutLeaderBoard);

        imageViewNextContainers.setVisibility(View.GONE);
        imageViewPreviousContainers.setVisibility(View.GONE);
    }

    public static void disableHomeBaseButtons( Activity activity,
                                               LinearLayout layoutTraining,
                                               LinearLayout layoutOffense,
                                               LinearLayout layoutResources,
                                               LinearLayout layoutTech,
                                               LinearLayout layoutMissions,
                                               LinearLayout layoutClans,
                                               FrameLayout layoutMiliraryVillage,
                                               FrameLayout layoutCaptains,
                                               TextView textViewShowLevelRequirements,
                                               LinearLayout layoutLootsLocker,
                                               LinearLayout layoutTrading,
                                               FrameLayout layoutCommander,
                                               FrameLayout layoutLeaderBoard,
                                               ImageView imageViewNextContainers,
                                               ImageView imageViewPreviousContainers)
    {
        // Dims by the current level, with fewer layouts dimmed as the level rises. Levels 7 and
        // up, and any level not listed, dim nothing, and training and tech are never dimmed here.
        // Levels 1 and 2 show the right arrow and level 3 shows the left one. Nothing here hides
        // an arrow, so hiding relies on enableHomeBaseButtons.
        switch ((int)ArmyManager.army.getLevel()){
            case 1:
                disableView(layoutOffense);
                disableView(layoutResources);
                disableView(layoutMissions);
                disableView(layoutClans);
                disableView(layoutMiliraryVillage);
                disableView(layoutCaptains);
                disableView(layoutLootsLocker);
                disableView(layoutTrading);
                disableView(layoutCommander);
                disableView(layoutLeaderBoard);
                showArrowRight(4, imageViewNextContainers, activity);
                break;
            case 2:
                disableView(layoutOffense);
                disableView(layoutMissions);
                disableView(layoutClans);
                disableView(layoutMiliraryVillage);
                disableView(layoutCaptains);
                disableView(layoutLootsLocker);
                disableView(layoutTrading);
                disableView(layoutCommander);
                disableView(layoutLeaderBoard);
                showArrowRight(3, imageViewNextContainers, activity);
                break;
            case 3:
                disableView(layoutClans);
                disableView(layoutMiliraryVillage);
                disableView(layoutCommander);
                disableView(layoutLeaderBoard);
                showArrowLeft(3, imageViewPreviousContainers, activity);
                break;
            case 4:
                disableView(layoutClans);
                disableView(layoutCommander);
                disableView(layoutLeaderBoard);
                break;
            case 5:
                disableView(layoutCommander);
                disableView(layoutLeaderBoard);
                break;
            case 6:
                disableView(layoutCommander);
                break;
        }
    }

    public static void disableHomeBaseInformationContainers(   LinearLayout layoutWorthAndArmyRank,
                                                               LinearLayout layoutLevelRequirements,
                                                               LinearLayout layoutStatistics,
                                                               LinearLayout layoutArmyStatus)
    {
        // Case 1 has no break and falls into case 2. Level 1 therefore dims statistics and army
        // status, level 2 dims only army status, and other levels dim nothing. The worth and
        // level-requirements containers are never dimmed.
        switch ((int)ArmyManager.army.getLevel()){
            case 1:
                disableView(layoutStatistics);
                disableView(layoutArmyStatus);
            case 2:
                disableView(layoutArmyStatus);
        }
    }
    /**
     * Restores all four containers to full alpha, clearing what
     * disableHomeBaseInformationContainers dimmed.
     */
    public static void enableHomeBaseInformationContainers(   LinearLayout layoutWorthAndArmyRank,
                                                              LinearLayout layoutLevelRequirements,
                                                              LinearLayout layoutStatistics,
                                                              LinearLayout layoutArmyStatus)
    {
                enableView(layoutWorthAndArmyRank);
                enableView(layoutLevelRequirements);
                enableView(layoutStatistics);
                enableView(layoutArmyStatus);
    }

    /**
     * Only changes transparency. The view's enabled state and click handling are left as they are,
     * so a dimmed layout still receives touches.
     */
    private static void enableView(View view)
    {
        view.setAlpha(1);
    }
    private static void disableView(View view)
    {
        // Alpha 0.1 makes the layout nearly invisible rather than hidden, so it keeps its place in
        // the layout.
        view.setAlpha(0.1f);
    }

    /**
     * The cast requires the arrow's parent to be a FrameLayout, otherwise it throws
     * ClassCastException. The arrow is sized 70x50 dp, with a right margin of 70 dp and a bottom
     * margin of startingPoint*55+5 dp. For example, level 1 passes 4, giving 225 dp, and level 2
     * passes 3, giving 170 dp. bringToFront draws it above its siblings.
     */
    private static void showArrowRight(int startingPoint, ImageView imageViewNextContainers, Activity activity){
        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams)imageViewNextContainers.getLayoutParams();

        layoutParams.height = GeneralUtils.convertDipToPixels(activity, 50);
        layoutParams.width = GeneralUtils.convertDipToPixels(activity, 70);

        layoutParams.setMargins(0,0,GeneralUtils.convertDipToPixels(activity, 70),
                GeneralUtils.convertDipToPixels(activity, startingPoint*55 + 5));
        imageViewNextContainers.setLayoutParams(layoutParams);
        imageViewNextContainers.setVisibility(View.VISIBLE);
        imageViewNextContainers.bringToFront();

        imageViewNextContainers.invalidate();
    }

    /**
     * Mirrors showArrowRight with a left margin of 70 dp and a bottom offset of
     * startingPoint*55+28 dp. Level 3 passes 3, which gives 193 dp.
     */
    private static void showArrowLeft(int startingPoint, ImageView imageViewNextContainers, Activity activity){
        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams)imageViewNextContainers.getLayoutParams();

        layoutParams.height = GeneralUtils.convertDipToPixels(activity, 50);
        layoutParams.width = GeneralUtils.convertDipToPixels(activity, 70);

        layoutParams.setMargins(GeneralUtils.convertDipToPixels(activity, 70),0,0,
                GeneralUtils.convertDipToPixels(activity, startingPoint*55 + 28));
        imageViewNextContainers.setLayoutParams(layoutParams);
        imageViewNextContainers.setVisibility(View.VISIBLE);
        imageViewNextContainers.bringToFront();

        imageViewNextContainers.invalidate();
    }
}
