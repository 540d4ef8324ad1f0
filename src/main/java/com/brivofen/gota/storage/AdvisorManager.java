/*
 * Keeps one shared advisor panel on the home screen that shows the player's next goal. initView
 * must run first; it stores the panel, text, image and two buttons and wires the close button, and
 * until then show returns at once. Each show call resets the action button, walks an ordered chain
 * of level and progress checks read from ArmyManager, TutorialManager and MissionsManager, and
 * sets the first matching message. For most cases it also points the action button at a screen.
 * Once the player closes the panel, later show calls on the same instance keep it hidden.
 */
package com.brivofen.gota.storage;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivofen.gota.AttackCenterActivity;
import com.brivofen.gota.CaptainsActivity;
import com.brivofen.gota.CreateClanActivity;
import com.brivofen.gota.DiplomacyActivity;
import com.brivofen.gota.HomeBaseActivity;
import com.brivofen.gota.MilitaryTechActivity;
import com.brivofen.gota.MissionsActivity;
import com.brivofen.gota.ResourcesActivity;
import com.brivofen.gota.utils.AnimationTool;
import com.brivofen.gota.vo.client.Pirate;
import com.brivofen.gota.vo.server.Army;
import com.brivofen.gota.vo.server.AttackUnit;

public class AdvisorManager {
    /**
     * Created lazily by getInstance and reused, so the stored view references and the close state
     * carry over between calls.
     */
    private static AdvisorManager advisorManager;
    private HomeBaseActivity activity;
    private FrameLayout advisorContainer;
    private TextView text;
    private ImageView image;
    private Button btnAction, btnClose;
    /**
     * Set only by the close button. Once it is true, show hides the panel and returns before any
     * message is chosen, and nothing in this class sets it back to false.
     */
    private boolean closedClicked;
    /**
     * Stays false until initView has stored the views, so show never reaches the view fields while
     * they are still null.
     */
    private boolean initialized;

    private AdvisorManager() {
        this.closedClicked = false;
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static AdvisorManager getInstance() {
        if (advisorManager == null) {
            advisorManager = new AdvisorManager();
        }
        return advisorManager;
    }

    /**
     * Stores the views the panel uses and wires the close button. Calling it again replaces the
     * stored views and the close listener but leaves closedClicked unchanged.
     */
    public void initView(final HomeBaseActivity activity, final FrameLayout advisorContainer, TextView text, ImageView image, Button btnAction, Button btnClose) {
        this.activity = activity;
        this.advisorContainer = advisorContainer;
        this.text = text;
        this.image = image;
        this.btnClose = btnClose;
        this.btnAction = btnAction;

        this.btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the container passed to this initView call and records the close so that
                // later show calls keep the panel hidden.
                advisorContainer.setVisibility(View.GONE);
                AdvisorManager.this.closedClicked = true;
            }
        });

        initialized = true;
    }

    /**
     * Picks the first matching hint in a fixed order, so earlier branches win. For example, a
     * level-2 army below the gold-mine cap sees the mine hint even when its power is also short.
     * Every branch reads ArmyManager.army directly, so the army must already be loaded.
     */
    public void show(HomeBaseActivity activity) {

        // Stored before the initialized check, so the latest activity is kept even when the panel
        // is not set up yet.
        this.activity = activity;

        if (!initialized) return;

        // A close by the player overrides every hint for the rest of this instance's life.
        if (closedClicked) {
            advisorContainer.setVisibility(View.GONE);
            return;
        }

        this.advisorContainer.setVisibility(View.VISIBLE);
        AnimationTool.slideUp(activity, this.advisorContainer);

        // Reset before a hint is chosen so that an earlier listener does not stay active on
        // branches that set no button, such as the level-4 case with two or more completed
        // missions.
        this.btnAction.setVisibility(View.GONE);
        this.btnAction.setOnClickListener(null);
        // The close button is made visible again on each call that gets this far.
        this.btnClose.setVisibility(View.VISIBLE);

        if (ArmyManager.army.getLevel() == 1 && ArmyManager.army.getWorth() < ArmyManager.getNextLevelWorth()) {

            // Shows current worth against the next-level target. For example, if getWorth is 300
            // and getNextLevelWorth is 500, the text reads 'Army power: 300/500'.
            this.text.setText(String.format("To reach the next level, you need more army power! Go to 'PRODUCTION' screen and build 10 power plants. Army power: %s/%s", ArmyManager.army.getWorth(), ArmyManager.getNextLevelWorth()));
            setGoToActionsButton(activity);

        } else if (ArmyManager.army.getLevel() == 2 && ArmyManager.getProductionUnitByName("Gold Mine").getAmount() < ArmyManager.getMaxResourcesMines()) {

            // At level 2 the gold-mine count is checked against its cap before power, so filling
            // the mines is asked for first.
            this.text.setText(String.format("On each level upgrade make sure you build the maximum amount of gold mines. Go to 'PRODUCTION' screen and build the maximum gold mines you can. Gold mines: %s/%s", ArmyManager.getProductionUnitByName("Gold Mine").getAmount(), ArmyManager.getMaxResourcesMines()));
            setGoToActionsButton(activity);

        } else if (ArmyManager.army.getLevel() == 2 && ArmyManager.army.getWorth() < ArmyManager.getNextLevelWorth() && ArmyManager.getProductionUnitByName("Barracks").getAmount() == 0) {

            // Reached only when mines are at the cap, power is short and no barracks exist. Once
            // barracks are built, the next branch covers the same power shortage.
            this.text.setText(String.format("You need more army power! Upgrade barracks to level 1. Go to 'PRODUCTION' screen and click on barracks and then 'UPGRADE'"));
            setGoToActionsButton(activity);

        } else if (ArmyManager.army.getLevel() == 2 && ArmyManager.army.getWorth() < ArmyManager.getNextLevelWorth()) {

            this.text.setText(String.format("You need more army power! Each production or defense you build will provide more power. Build a total of 40 bunkers and 40 counter ram. Army power: %s/%s", ArmyManager.army.getWorth(), ArmyManager.getNextLevelWorth()));
            setGoToActionsButton(activity);

        } else if (ArmyManager.army.getLevel() == 3 && ArmyManager.army.getClanId() == null && !TutorialManager.getTutorialValue("CLAN_JOIN_REQUEST_COMPLETED")) {

            // Chosen at level 3 while the army has no clan id and the join-request tutorial flag
            // is unset. The button here opens clan creation rather than the actions page.
            this.text.setText(String.format("To reach the next level, join or create a clan. Go to 'CLANS' and tap on a clan to join. Alternatively, Go to 'MY CLAN' to create a new clan", ArmyManager.army.getWorth(), ArmyManager.getNextLevelWorth()));
            setGoToClanCreationButton(activity);

        } else if (ArmyManager.army.getLevel() == 3 && ArmyManager.getProductionUnitByName("Barracks").getAmount() == 0) {

            // Checked after the clan step, so at level 3 joining a clan takes priority over
            // building barracks.
            this.text.setText(String.format("You need more army power! Army buildings also affects the army power. Go to 'PRODUCTION' and upgrade barracks to level 1. Army power: %s/%s", ArmyManager.army.getWorth(), ArmyManager.getNextLevelWorth()));
            setGoToActionsButton(activity);

        } else if (ArmyManager.army.getLevel() == 3 && ArmyManager.army.getTotalSuccessfullAttacks() < 5) {

            // The branch is chosen when there are fewer than 5 successful attacks. The target
            // printed in the text comes from getNextAggressiveRankAttacks.
            this.text.setText(String.format("To be promoted to the next army rank, go to 'ATTACK CENTER' and attack lower level armies. Each successful attack will earn you a trophy.Trophies: %s/%s", ArmyManager.army.getTotalSuccessfullAttacks(), ArmyManager.getNextAggressiveRankAttacks()));
            setGoToAttackCenterButton(activity);

        } else if (ArmyManager.army.getLevel() == 3 && ArmyManager.army.getWorth() < ArmyManager.getNextLevelWorth()) {

            // Reached at level 3 only once the clan step is passed, barracks exist and at least 5
            // attacks have succeeded.
            this.text.setText(String.format("You need more army power! Go to 'PRODUCTION' and build more power plants and gold mines if not reached the maximum. Army power: %s/%s", ArmyManager.army.getWorth(), ArmyManager.getNextLevelWorth()));
            setGoToActionsButton(activity);

        } else if (ArmyManager.army.getLevel() == 4 && MissionsManager.getCompletedMissions(ArmyManager.army) == 0) {

            // Level 4 picks its hint from the number of missions MissionsManager counts as
            // completed. With 0 it asks for gold, with 1 it asks for infantry platoons, and with 2
            // or more it points to the level section without an action button.
            this.text.setText(String.format("You will need to complete at least 2 missions. Go to 'MISSIONS' and tap on the first mission. You need to supply 15000 gold for your country. Gold: %s/%s", ArmyManager.army.getResources(), 15000));
            setGoToMissionsButton(activity);

        } else if (ArmyManager.army.getLevel() == 4 && MissionsManager.getCompletedMissions(ArmyManager.army) == 1) {
            // Looked up only for its amount, which is printed against the required 15.
            AttackUnit attackUnit = ArmyManager.getAttackUnitByName("Infantry platoon");
            this.text.setText(String.format("On your second mission you need to supply 15 Infantry platoons. Go to 'MISSIONS' and tap on the second mission. Infantry platoons: %s/%s", attackUnit.getAmount(), 15));
            setGoToMissionsButton(activity);

        } else if (ArmyManager.army.getLevel() == 4 && MissionsManager.getCompletedMissions(ArmyManager.army) >= 2) {

            this.text.setText(String.format("Tap on the 'LEVEL 4' section to check the next level requirements. Once all the requirements are met you will be upgraded to the next level"));

        } else if (ArmyManager.army.getLevel() == 5 && (ArmyManager.getNaturalResourceByName("Timber").getAmount() < 100 && !TutorialManager.getTutorialValue("TRADE_TIMBER_MISSION"))) {

            // Level 5 first asks for timber until 100 units are held. After that, while the trade
            // flag is still unset, the next branch sends the player to the world map page.
            this.text.setText(String.format("On this level, you will need to trade at least 100 units of timber. Go to 'NATURAL RESOURCES' and mine 100 Timber. Timber: %s/%s", ArmyManager.getNaturalResourceByName("Timber").getAmount(), 100));
            setGoToNaturalResourcesButton(activity);

        } else if (ArmyManager.army.getLevel() == 5 && !TutorialManager.getTutorialValue("TRADE_TIMBER_MISSION")) {

            this.text.setText(String.format("Look for 'Teerapat' the trader in the 'WORLD MAP'. He is located at Thailand. Complete a trade of at least 100 Timber."));
            setGoToMapButton(activity);

        } else if (ArmyManager.army.getLevel() == 6 && (!(MissionsManager.getIsDefeatedPirate(MissionsManager.getPirateToDefeat(ArmyManager.army.getLevel()))))) {

            // Fetches the same level-6 pirate whose defeat the branch condition checked, so the
            // message can give its name.
            Pirate pirate = MissionsManager.getPirateToDefeat(ArmyManager.army.getLevel());

            this.text.setText(String.format("On this level, you will have to look for the pirate called '%s' in the 'WORLD MAP'. He is located near Algeria. Try to defeat him to advance to the next level", pirate.getName()));
            setGoToMapButton(activity);

        } else if (ArmyManager.army.getLevel() == 7 && !TutorialManager.getTutorialValue("MILITARY_CAPABILITIES_UNLOCKED")) {

            // Level 7 has three tutorial steps checked in order, and each one moves on to the next
            // once its flag is set.
            this.text.setText(String.format("Check out the new 'MILITARY TECHNOLOGIES' section to upgrade your technology level and gain attack capabilities."));
            setGoToMilitaryTechButton(activity);

        } else if (ArmyManager.army.getLevel() == 7 && !TutorialManager.getTutorialValue("CAPTAINS_UNLOCKED")) {

            this.text.setText(String.format("Check out the new 'CAPTAINS' feature. Attend events to earn medals. Medals give you XP for your captains. Each captain provides additional attack power"));
            setGoToCaptainsButton(activity);

        } else if (ArmyManager.army.getLevel() == 7 && !TutorialManager.getTutorialValue("WIN_AND_CLAM_AUCTION")) {

            this.text.setText(String.format("On this level, you will have to bid on an auction and claim the reward. Go to the 'PUBLIC AUCTIONS' screen and select an auction to bid."));
            setGoToAuctionsButton(activity);

        } else if (ArmyManager.army.getLevel() == 8 && !TutorialManager.getTutorialValue("HIRE_AND_PROMOTE_CAPTAIN") && (ArmyManager.army.getCaptains() == null ? 0 : ArmyManager.army.getCaptains().size()) == 0) {

            // A null captain list counts as zero captains. With none, the player is sent to hire
            // one; with at least one, the next branch shows a message with no button.
            this.text.setText(String.format("It's time to hire a captain and make your army stronger! Go to the 'CAPTAINS' screen and hire at least one captain."));
            setGoToCaptainsButton(activity);

        } else if (ArmyManager.army.getLevel() == 8 && !TutorialManager.getTutorialValue("HIRE_AND_PROMOTE_CAPTAIN") && (ArmyManager.army.getCaptains() == null ? 0 : ArmyManager.army.getCaptains().size()) > 0) {

            this.text.setText(String.format("Congratulations on hiring your new captain. To promote him you will need to win events and get medals. Medals give you XP for your captains."));

        } else if (ArmyManager.army.getLevel() == 9 && !TutorialManager.getTutorialValue("MILITARY_TECH_LEVEL_5")) {

            this.text.setText(String.format("On this level, you will need to go to the 'MILITARY TECHNOLOGIES' screen, and upgrade your technology level to at least level 5."));
            setGoToMilitaryTechButton(activity);

        } else if (ArmyManager.army.getLevel() == 10 && !TutorialManager.getTutorialValue("INITIATE_WAR_AND_WIN_IT")) {

            // Level 10 has a single tutorial step. Once the war flag is set, play falls through to
            // the market hint or the ranking hints.
            this.text.setText(String.format("To complete this level tasks, Go to 'DIPLOMACY' screen and initiate a war. Vote 'YES' for war and donate to win it. Good luck!'"));
            setGoToDiplomacyButton(activity);

        } else if (ArmyManager.army.getLevel() == 11 && !TutorialManager.getTutorialValue("COUNTRY_HOME")) {

            this.text.setText(String.format("Check out the new 'COUNTRY' feature. Click on your country flag from this screen or from the world map and check out your country status"));

        } else if (ArmyManager.army.getLevel() > 11 && !TutorialManager.getTutorialValue("CHALLENGES_SCREEN")) {

            // Any level above 11 gets the challenges hint without an action button.
            this.text.setText(String.format("Check out the new 'CHALLENGES' feature. Tap on the challenges button to check out the available challenges. Each challenge will provide a crystal reward!"));


        } else if (ArmyManager.army.getLevel() >= 6 && !TutorialManager.getTutorialValue("PLAYERS_MARKET_CLAN")) {

            // Because the level-specific checks come first, this market hint appears at level 6
            // and above only when no earlier branch for that level matched.
            this.text.setText(String.format("Check out the new 'Market' feature. Tap on 'Market' in your clan headquarters to sell or buy different units from other clan members."));
            setGoToActionsButton(activity);

        } else if (ArmyManager.army.getLevel() >= 5) {

            // A negative change means the rank number fell, which the message reports as climbing.
            // For example, rank 40 before and 35 now gives -5, shown as 'climbed up the ranks by 5
            // places'.
            long rankChange = getRankChange();

            if (rankChange == 0) {
                this.text.setText(String.format("You need to push harder! No change at your ranking. You are ranked %s!", ArmyManager.army.getRank()));
                setGoToRanksButton(activity);
            } else if (rankChange <= 0) {
                this.text.setText(String.format("Great job commander! You have climbed up the ranks by %s places. You are now at %s place!", rankChange * -1, ArmyManager.army.getRank()));
                setGoToRanksButton(activity);
            } else if (rankChange > 0) {
                this.text.setText(String.format("Bad news commander! We are down by %s places. You are now at %s place! Get more army power to climb up the ranks!", rankChange, ArmyManager.army.getRank()));
                setGoToRanksButton(activity);
            }

        } else {
            // Levels below 5 with no matching hint hide the panel instead of leaving the previous
            // text showing.
            this.advisorContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Each setGoTo helper makes the action button visible, sets its label and replaces its click
     * listener, capturing the given activity. This one switches the home view pager to page 2
     * rather than starting a new activity.
     */
    private void setGoToActionsButton(final HomeBaseActivity activity) {
        this.btnAction.setVisibility(View.VISIBLE);
        this.btnAction.setText("ACTIONS");
        this.btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.updateInformationViewPager(2);
            }
        });
    }

    /**
     * Starts the diplomacy screen as a new activity from the captured home activity.
     */
    private void setGoToDiplomacyButton(final HomeBaseActivity activity) {
        this.btnAction.setVisibility(View.VISIBLE);
        this.btnAction.setText("DIPLOMACY");
        this.btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, DiplomacyActivity.class);
                activity.startActivity(i);
            }
        });
    }

    private void setGoToCaptainsButton(final HomeBaseActivity activity) {
        this.btnAction.setVisibility(View.VISIBLE);
        this.btnAction.setText("CAPTAINS");
        this.btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, CaptainsActivity.class);
                activity.startActivity(i);
            }
        });
    }

    private void setGoToMilitaryTechButton(final HomeBaseActivity activity) {
        this.btnAction.setVisibility(View.VISIBLE);
        this.btnAction.setText("MILITARY TECHNOLOGIES");
        this.btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, MilitaryTechActivity.class);
                activity.startActivity(i);
            }
        });
    }

    private void setGoToAttackCenterButton(final HomeBaseActivity activity) {
        this.btnAction.setVisibility(View.VISIBLE);
        this.btnAction.setText("ATTACK CENTER");
        this.btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, AttackCenterActivity.class);
                activity.startActivity(i);
            }
        });
    }

    private void setGoToMissionsButton(final HomeBaseActivity activity) {
        this.btnAction.setVisibility(View.VISIBLE);
        this.btnAction.setText("MISSIONS");
        this.btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, MissionsActivity.class);
                activity.startActivity(i);
            }
        });
    }

    private void setGoToNaturalResourcesButton(final HomeBaseActivity activity) {
        this.btnAction.setVisibility(View.VISIBLE);
        this.btnAction.setText("NATURAL RESOURCES");
        this.btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, ResourcesActivity.class);
                activity.startActivity(i);
            }
        });
    }

    private void setGoToClanCreationButton(final HomeBaseActivity activity) {
        this.btnAction.setVisibility(View.VISIBLE);
        this.btnAction.setText("CREATE CLAN");
        this.btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, CreateClanActivity.class);
                activity.startActivity(i);
            }
        });
    }

    /**
     * Like the actions and auctions helpers, this switches a page of the home view pager (page 4)
     * instead of starting an activity.
     */
    private void setGoToMapButton(final HomeBaseActivity activity) {
        this.btnAction.setVisibility(View.VISIBLE);
        this.btnAction.setText("WORLD MAP");
        this.btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.updateInformationViewPager(4);
            }
        });
    }

    private void setGoToAuctionsButton(final HomeBaseActivity activity) {
        this.btnAction.setVisibility(View.VISIBLE);
        this.btnAction.setText("AUCTIONS");
        this.btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.updateInformationViewPager(1);
            }
        });
    }

    /**
     * Switches the home view pager to page 0; used by all three ranking messages.
     */
    private void setGoToRanksButton(final HomeBaseActivity activity) {
        this.btnAction.setVisibility(View.VISIBLE);
        this.btnAction.setText("RANKS");
        this.btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.updateInformationViewPager(0);
            }
        });
    }

    /**
     * Returns the current rank minus the rank in ArmyManager.beforeArmy. When no earlier snapshot
     * exists, the army is compared with itself and the result is 0.
     */
    private long getRankChange() {
        Army beforeArmy = ArmyManager.beforeArmy != null ? ArmyManager.beforeArmy : ArmyManager.army;
        return ArmyManager.army.getRank() - beforeArmy.getRank();
    }
}
