/*
 * Tracks the game's challenges: what the player must do, whether it is done, and the reward for
 * claiming it. A static table maps each challenge id to its name, instructions and two numbers.
 * The shared army in ArmyManager.army holds a progress map from id to a status code.
 * getChallengeResult checks each id against live army data or LocalStorageManager counters, and
 * getAvailableChallenges filters the table by army level and claimed status. showDialog lists the
 * available challenges with completed ones first; the claim button stores CLAIMED, adds the reward
 * to black coins, saves, rebuilds the list and notifies the caller's callback. ArmyManager.army
 * must be set before any method other than getInstance runs.
 */
package com.brivofen.gota.storage;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.dialogs.ChallengeCallBack;
import com.brivofen.gota.dialogs.DialogsUtils;
import com.brivofen.gota.utils.DateUtils;
import com.brivofen.gota.utils.ImageUtils;
import com.brivofen.gota.vo.client.ChallengeDescriptor;
import com.brivofen.gota.vo.client.ChallengeResult;
import com.brivofen.gota.vo.server.ArmyProfile;
import com.brivofen.gota.vo.server.AttackUnit;
import com.brivofen.gota.vo.server.Captain;
import com.brivofen.gota.vo.server.DefenceUnit;
import com.brivofen.gota.vo.server.NaturalResource;
import com.brivofen.gota.vo.server.ProductionUnit;
import com.brivofen.gota.vo.server.RndItem;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import main.java.createix.com.battleactionlib.AttackType;

/**
 * One instance serves all callers, but the challenge table is static and the progress lives on
 * ArmyManager.army. Every method therefore reads and writes that shared army and persists it
 * through ArmyManager.saveArmyOnLocal.
 */
public class ChallengesManager {

    /**
     * populateItems appends the challenge id to this prefix to look up a row image. For example,
     * id 12 gives "challenge_12".
     */
    public static final String CHALLENGE_IMAGE_PREFIX = "challenge_";

    /**
     * Status codes stored as values in the army's challenge progress map. completeChallenge writes
     * COMPLETED and claimClaim-related code writes CLAIMED. Only CLAIMED removes a challenge from
     * getAvailableChallenges; whether a row shows as completed comes from getChallengeResult, not
     * from these values.
     */
    public static final int COMPLETED = 100;
    public static final int CLAIMED = 101;
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static ChallengesManager challengesManager;
    /**
     * Keyed by challenge id and null until init runs. Because it is a LinkedHashMap,
     * getAvailableChallenges streams the entries in the order init put them, and updateUI's stable
     * sort keeps that order within the completed and the uncompleted groups. Ids 5 to 8 have no
     * entry, so they never reach the list even though getChallengeResult has cases for them.
     */
    private static Map<Integer, ChallengeDescriptor> challengesDescriptors;

    /**
     * The null check means init fills the table exactly once, on the first call. Later calls
     * return the same instance with the same table.
     */
    public static ChallengesManager getInstance(){
        if (challengesManager == null){
            challengesManager = new ChallengesManager();
            init();
        }
        return challengesManager;
    }

    /**
     * Fills the table. Each key equals the first constructor argument, and later code relies on
     * that: giveChallengeReward looks a descriptor up by its getId(), so a mismatched key would
     * make that lookup return null. The name feeds the row title and the instructions feed the
     * info tooltip. Of the two trailing numbers, the code uses getAvailableAtLevel against the
     * army level and getCrystals as the reward.
     */
    private static void init() {
        challengesDescriptors = new LinkedHashMap<>();
        challengesDescriptors.put(0, new ChallengeDescriptor(0, "Name your army",
                "Go to settings (Cog wheel) -> Name your army -> give your army a name", 3, 1));
        challengesDescriptors.put(1, new ChallengeDescriptor(1, "Own 100 attack units of any kind",
                "Go to Actions screen -> Attack Units -> Build at least 100 units of any kind", 3, 1));
        challengesDescriptors.put(2, new ChallengeDescriptor(2, "Own 100 Infantry platoons",
                "Go to Actions screen -> Attack Units -> Infantry platoons -> Build at least 100 units", 3, 1));
        challengesDescriptors.put(3, new ChallengeDescriptor(3, "Own 150 Heavy artillery batteries",
                "Go to Actions screen -> Attack Units -> Heavy Artillery battery -> Build at least 150 units", 3, 1));
        challengesDescriptors.put(4, new ChallengeDescriptor(4, "Perform 10 \"Complete Production Cycle\" actions",
                "Go to Home Screen -> Tap on the green button -> Finish now", 3, 3));
        challengesDescriptors.put(9, new ChallengeDescriptor(9, "Attack and win using the \"Steal gold\" attack",
                "Go to Actions screen -> Attack Center -> Tap on steal gold attack -> Select enemy -> Win the attack", 3, 1));
        challengesDescriptors.put(10, new ChallengeDescriptor(10, "Trade at least 1000 timber in one deal",
                "Swipe left to the world map -> Find Teerapat the trader (located in Thailand) -> Visit -> Trade at least 100 timber in one deal", 5, 2));
        challengesDescriptors.put(11, new ChallengeDescriptor(11, "Upgrade at least one production building to level 5",
                "Go to Actions screen -> Production -> Tap on production building (excluding power plant and gold mine) -> Upgrade to level 5", 4, 1));
        challengesDescriptors.put(12, new ChallengeDescriptor(12, "Upgrade at least one production building to level 10",
                "Go to Actions screen -> Production -> Tap on production building (excluding power plant and gold mine) -> Upgrade to level 10", 4, 2));
        challengesDescriptors.put(13, new ChallengeDescriptor(13, "Upgrade at least one production building to level 20",
                "Go to Actions screen -> Production -> Tap on production building (excluding power plant and gold mine) -> Upgrade to level 20", 4, 2));
        challengesDescriptors.put(14, new ChallengeDescriptor(14, "Put one army \"on target\"",
                "Swipe left to the world map -> Tap on army -> Actions -> Put on target. Or Swipe right to the ranks screen -> Tap on army name -> Put on target", 4, 1));
        challengesDescriptors.put(15, new ChallengeDescriptor(15, "Own 250 power plants",
                "Go to Actions screen -> Production -> Tap on power plant -> Build at least 250 units", 5, 1));
        challengesDescriptors.put(16, new ChallengeDescriptor(16, "Own 250 bunkers",
                "Go to Actions screen -> Defense -> Tap on bunker -> Build at least 250 units", 5, 1));
        challengesDescriptors.put(17, new ChallengeDescriptor(17, "Attack and win using the \"Total war\" attack",
                "Go to Actions screen -> Attack Center -> Tap on total war attack -> Select enemy -> Win the attack", 5, 1));
        challengesDescriptors.put(18, new ChallengeDescriptor(18, "Reach air force defense power to 450 points",
                "Go to Actions screen -> Defense -> Build Anti aircraft launchers -> Tap on defense points button -> Reach 450 air force defense power", 5, 1));
        challengesDescriptors.put(19, new ChallengeDescriptor(19, "Own more than 300 heavy tanks platoons",
                "Go to Actions screen -> Attack Units -> Heavy tank platoon -> Build at least 300 units", 6, 1));
        challengesDescriptors.put(20, new ChallengeDescriptor(20, "Mine at least 700 timber",
                "Go to Actions screen -> Natural resources -> tap on a timber -> Mine at least 700 timber", 6, 1));
        challengesDescriptors.put(21, new ChallengeDescriptor(21, "Bid on at least one auction",
                "Swipe left to public auctions screen -> Place bid -> Set at least the required minimum bid -> Place bid", 6, 2));
        challengesDescriptors.put(22, new ChallengeDescriptor(22, "Win an auction",
                "Swipe left to public auctions screen -> Place bid -> Wait for the auction to end -> Once completed, claim the auction win", 6, 2));
        challengesDescriptors.put(23, new ChallengeDescriptor(23, "Reach level 3 in one research item",
                "Go to Actions screen -> Research -> Upgrade at least on item to level 3", 6, 2));
        challengesDescriptors.put(24, new ChallengeDescriptor(24, "Own at least 100 submarine squadrons",
                "Go to Actions screen -> Submarine squadrons units -> Build at least 100 units", 7, 2));
        challengesDescriptors.put(25, new ChallengeDescriptor(25, "Claim clan daily challenge reward",
                "Go to Actions screen -> Missions -> Check out the clan missions section -> Click on daily clan challenge -> Claim reward", 7, 1));
        challengesDescriptors.put(26, new ChallengeDescriptor(26, "Claim weekly clan challenge reward",
                "Go to Actions screen -> Missions -> Check out the clan missions section -> Click on weekly clan challenge -> Claim reward", 7, 1));
        challengesDescriptors.put(27, new ChallengeDescriptor(27, "Attack at least one pirate and win",
                "Swipe left to the world map -> Tap on a pirate (pirate flag indication) -> Attack -> Tap on Attack -> Win the attack", 7, 1));
        challengesDescriptors.put(28, new ChallengeDescriptor(28, "Reach military deterrence level 3",
                "Swipe left to the world map -> Tap on a pirate (pirate flag indication) -> Attack -> Tap on Attack -> Win the attack -> Each attack increment the military deterrence level by 1 -> Reach level 3", 7, 2));
        challengesDescriptors.put(29, new ChallengeDescriptor(29, "Mine more then 500 Oil",
                "Go to Actions screen -> Natural resources -> tap on a oil -> Mine at least 500 oil", 8, 1));
        challengesDescriptors.put(30, new ChallengeDescriptor(30, "Start a new relationship with other country",
                "Go to Actions screen -> Diplomacy -> Tap on new relationship -> Select a country from the combo -> Ok", 8, 2));
        challengesDescriptors.put(31, new ChallengeDescriptor(31, "Mine more then 1000 Uranium",
                "Go to Actions screen -> Natural resources -> tap on a uranium -> Mine at least 1000 uranium", 8, 2));
        challengesDescriptors.put(32, new ChallengeDescriptor(32, "Upgrade gold mining technology to level 3",
                "Go to Actions screen -> Research -> Tap on gold mining technology -> Upgrade to level 3", 8, 2));
        challengesDescriptors.put(33, new ChallengeDescriptor(33, "Hire at least 2 captains",
                "Go to Actions screen -> Captains -> You will need to participate in events. Events provides XP to use in this screen. -> Tap on Hire -> Hire at least 2 captains", 8, 2));
        challengesDescriptors.put(34, new ChallengeDescriptor(34, "Own at least 2 combat award medals",
                "Go to Home screen -> Tap on profile (located on the bottom left of the screen) -> On this screen you will see all your medals -> Win events with combat award reward (medals are given automatically upon completion)", 9, 2));
        challengesDescriptors.put(35, new ChallengeDescriptor(35, "Activate at least one military technology capability",
                "Go to Actions screen -> Military technologies -> Tap on the upgrade level until you reach at least level 6 -> Tap on the capabilities tab -> Defense hacking or any available capability -> Activate", 9, 2));
        challengesDescriptors.put(36, new ChallengeDescriptor(36, "Reach at least a 6% attack bonus for one captain",
                "Go to Actions screen -> Captains -> Hire at least one captain -> Use 5 XP until you will reach 6% attack bonus", 9, 1));
        challengesDescriptors.put(37, new ChallengeDescriptor(37, "Reach infantry corps attack power to 1000 points",
                "Go to Actions screen -> Attack units -> Build infantry platoons or special reconnaissance teams -> Tap on attack points button -> Reach 1000 infantry corps attack power", 9, 2));
        challengesDescriptors.put(38, new ChallengeDescriptor(38, "Send 20 private messages in the chat",
                "Go to Actions screen -> Chat room -> Tap on private messages tab -> Tap on set recipient -> Select army -> Message -> Write message -> Tap send (black button) -> Send 20 messages", 9, 2));
        challengesDescriptors.put(39, new ChallengeDescriptor(39, "Send 30 public messages in the chat",
                "Go to Actions screen -> Chat room -> Tap on any tab (excluding private messages and clan messages) -> Write message -> Tap send (black button) -> Send 30 messages", 10, 2));
        challengesDescriptors.put(40, new ChallengeDescriptor(40, "Vote for your country elections",
                "Go to Home screen -> Tap on your country flag (upper left side of the screen) -> Tap on the leadership tab -> On elections time, vote for your nominee", 10, 2));
        challengesDescriptors.put(41, new ChallengeDescriptor(41, "Build a research lab production unit",
                "Go to Actions screen -> Production -> Tap on research lab -> Build", 10, 1));
        challengesDescriptors.put(42, new ChallengeDescriptor(42, "Join the discord server",
                "Go to Actions screen -> Chat room -> tap on join (upper part of the screen)", 10, 2));
        challengesDescriptors.put(43, new ChallengeDescriptor(43, "Send 5 clan messages",
                "Go to Actions screen -> Chat room -> Tap on clan messages -> Write message -> Tap send (black button) -> Send 5 messages", 10, 2));
        challengesDescriptors.put(44, new ChallengeDescriptor(44, "Complete at least one military project",
                "Go to Actions screen -> Military projects -> Build at least one project -> Build -> Once the build is completed -> Claim", 11, 2));
        challengesDescriptors.put(45, new ChallengeDescriptor(45, "Put at least 5 armies \"on target\"",
                "Swipe left to the world map -> Tap on army -> Actions -> Put on target. Or Swipe right to the ranks screen -> Tap on army name -> Put on target at least 5 armies", 11, 1));
        challengesDescriptors.put(46, new ChallengeDescriptor(46, "Put at least 1 country \"on target\"",
                "Go to Actions screen -> Diplomacy -> Tap on view on your active wars -> Tap on put country on target", 11, 1));
        challengesDescriptors.put(47, new ChallengeDescriptor(47, "Attack and win using the \"Destroy enemy infantry\" attack",
                "Go to actions screen -> Attack Center -> Tap on destroy enemy infantry attack -> Select enemy -> Win the attack", 11, 1));
        challengesDescriptors.put(48, new ChallengeDescriptor(48, "Visit your country screen",
                "Go to Home screen -> Tap on your country flag (upper left side of the screen)", 11, 1));
        challengesDescriptors.put(49, new ChallengeDescriptor(49, "Own at least 5 special attack units of any kind",
                "Go to Actions screen -> Attack units -> Build a total of 5 units from these kinds: Sabotage platoon or Advanced hypersonic weapon or Stealth tank platoon or nuclear bomber or underwater aircraft carrier", 12, 1));
        challengesDescriptors.put(50, new ChallengeDescriptor(50, "As a member of your country leadership, change your country taxes",
                "Go to Home screen -> Tap on the chief commander or president icons (upper left side of the screen, below the country flag) -> Tap on the country tab -> Change any tax rate -> Save", 12, 2));
        challengesDescriptors.put(51, new ChallengeDescriptor(51, "Sell at least 100 natural resources of any kind",
                "Go to Actions screen -> Natural resources -> Tap on any resource -> Sell -> Sell at least 100 units at once", 12, 1));
        challengesDescriptors.put(52, new ChallengeDescriptor(52, "Donate to your country bank at least 100,000 gold",
                "Go to Home screen -> Tap on your country flag (upper left side of the screen) -> Tap on the leadership tab -> On elections time, vote for your nominee", 12, 2));
        challengesDescriptors.put(53, new ChallengeDescriptor(53, "As a member of your country leadership, unlock a new military project",
                "Go to Home screen -> Tap on the chief commander or president icons (upper left side of the screen, below the country flag) -> Tap on the military projects tab -> Unlock at least one project", 12, 2));
        challengesDescriptors.put(54, new ChallengeDescriptor(54, "Vote for a relationship in your country",
                "Go to Actions screen -> Diplomacy -> Check your ongoing resolutions -> Vote for peace or war", 13, 2));
        challengesDescriptors.put(55, new ChallengeDescriptor(55, "Upgrade High tech factory production to level 15",
                "Go to Actions screen -> Production -> tap on High tech factory production -> Upgrade until reaching level 15", 13, 1));
        challengesDescriptors.put(56, new ChallengeDescriptor(56, "Own at least 2 clan medals",
                "Go to Home screen -> Tap on profile (located on the bottom left of the screen) -> On this screen you will see all your medals -> Win clan events with clan medal reward (medals are given automatically upon completion)", 13, 2));
        challengesDescriptors.put(57, new ChallengeDescriptor(57, "Donate to an ongoing war",
                "Go to Actions screen -> Diplomacy -> Tap on view on your active wars -> Tap on donate gold", 13, 2));
        challengesDescriptors.put(58, new ChallengeDescriptor(58, "Reach 100 patriotism points",
                "Go to Actions screen -> Military projects -> Claim completed projects -> Each reward provides different amount of patriotism points -> Reach at least 100", 13, 2));
        challengesDescriptors.put(59, new ChallengeDescriptor(59, "Reach military technology level 3",
                "Go to Actions screen -> Military technologies -> Tap on the upgrade level until you reach at least level 3", 14, 1));
        challengesDescriptors.put(60, new ChallengeDescriptor(60, "Mine at least 3000 diamonds",
                "Go to Actions screen -> Natural resources -> tap on a diamonds -> Mine at least 3000 diamonds", 14, 2));
        challengesDescriptors.put(61, new ChallengeDescriptor(61, "Get promoted to be your country chief commander",
                "In order to be your country chief commander -> You should be the army with the highest army power -> Build production, defense and upgrade your army level", 14, 3));
        challengesDescriptors.put(62, new ChallengeDescriptor(62, "Reach at least 100 available XP",
                "Go to Actions screen -> Tap on Captains -> Available XP is shown in this screen. To earn more XP, complete events", 14, 2));
        challengesDescriptors.put(63, new ChallengeDescriptor(63, "Unlock the impersonation attack capability",
                "Go to Actions screen -> Military technologies -> Tap on the upgrade level until you reach at least level 22", 14, 2));
        challengesDescriptors.put(64, new ChallengeDescriptor(64, "Build a space research exploration spaceship",
                "Go to Actions screen -> Military projects -> Tap on pace research exploration spaceship -> Build -> Once completed, tap on Claim", 15, 2));
        challengesDescriptors.put(65, new ChallengeDescriptor(65, "As a member of your country leadership, upgrade a military project",
                "Go to Home screen -> Tap on the chief commander or president icons (upper left side of the screen, below the country flag) -> Tap on the military projects tab -> Upgrade at least one project", 15, 2));
        challengesDescriptors.put(66, new ChallengeDescriptor(66, "Participate in at least one event",
                "Go to Home screen -> Tap on events (located on the bottom right of the screen) -> Check the active event details -> Once completed you will receive a medal and XP for your captains", 15, 1));
        challengesDescriptors.put(67, new ChallengeDescriptor(67, "Own at least 3 medal of honor medals",
                "Go to Home screen -> Tap on profile (located on the bottom left of the screen) -> On this screen you will see all your medals -> Win events with medal of honor reward (medals are given automatically upon completion)", 15, 1));
        challengesDescriptors.put(68, new ChallengeDescriptor(68, "Get elected to be your country president",
                "Elections happens once a week. Send messages to your peer armies, ask them to vote for you. Once you will get the most votes you will be elected as your country president", 15, 2));
        // Id 69 is put after 68, so in the unsorted list it comes last, whatever its trailing
        // numbers are.
        challengesDescriptors.put(69, new ChallengeDescriptor(69, "Visit the Global News screen",
                "Go to Actions screen -> War log -> Tap on the global news tab", 1, 1));
        challengesDescriptors.put(70, new ChallengeDescriptor(70, "As a member of your country leadership, change the political system",
                "Go to Home screen -> Tap on the chief commander or president icons (upper left side of the screen, below the country flag) -> Tap on the country tab -> Change the political system -> Save", 16, 2));
    }

    /**
     * Keeps a descriptor when its unlock level is at or below the army level and its id is not
     * claimed. For example, at army level 5 a challenge unlocked at 6 is dropped, and so is a
     * claimed one unlocked at 3. A completed but unclaimed challenge stays in, so it can still be
     * claimed. The list comes back in table order, and the caller sorts it.
     */
    public List<ChallengeDescriptor> getAvailableChallenges(){
        long armyLevel = ArmyManager.army.getLevel();
        // Despite the variable name, this map holds only ids whose status is CLAIMED. COMPLETED
        // ids are left out, so those challenges stay visible.
        Map<Integer, Integer> completedChallenges = getClaimedChallenges();

        return challengesDescriptors.values().stream()
                .filter(challengeData -> challengeData.getAvailableAtLevel() <= armyLevel)
                .filter(challengeData -> !completedChallenges.keySet().contains(challengeData.getId()))
                .collect(Collectors.toList());
    }

    /**
     * Overwrites whatever status the id had. Calling it after a claim replaces CLAIMED with
     * COMPLETED, and the challenge shows up in getAvailableChallenges again. The army is saved
     * right away.
     */
    public void completeChallenge(final Activity activity, final int challengeId){
        ArmyManager.army.getChallengesProgress().put(challengeId, COMPLETED);
        ArmyManager.saveArmyOnLocal(activity);
    }

    /**
     * Order matters. The status is stored as CLAIMED and saved first, then the reward is added
     * (which saves again), then the purchase sound plays. The claim button's handler calls this
     * and then rebuilds the list, and the rebuilt list leaves out the claimed id.
     */
    public void claimChallenge(final Activity activity, final int challengeId){
        // An army that has never had a progress map gets an empty one here, so the put below has a
        // map to write into.
        if (ArmyManager.army.getChallengesProgress() == null){
            ArmyManager.army.setChallengesProgress(new HashMap<>());
        }
        ArmyManager.army.getChallengesProgress().put(challengeId, CLAIMED);

        ArmyManager.saveArmyOnLocal(activity);
        // Calling this directly does not mark anything claimed. Each call adds the reward again.
        giveChallengeReward(activity, challengeId);
        MediaManager.getInstance().playFx(activity, MediaManager.FX_BUY);
    }

    /**
     * Adds the descriptor's getCrystals value to the army's black coins and saves. For example, 40
     * coins and a reward of 2 give 42. An id with no table entry makes get return null, so the
     * getCrystals call throws a NullPointerException.
     */
    public void giveChallengeReward(final Activity activity, final int challengeId){
        long currentCoins = ArmyManager.army.getBlackCoins();
        ArmyManager.army.setBlackCoins(currentCoins + challengesDescriptors.get(challengeId).getCrystals());
        ArmyManager.saveArmyOnLocal(activity);
    }

    /**
     * Returns an immutable empty map when the army has no progress map. Otherwise it copies just
     * the CLAIMED entries. Callers only read the keys.
     */
    private Map<Integer, Integer> getClaimedChallenges() {
        Map<Integer, Integer> completedChallenges;

        if (ArmyManager.army.getChallengesProgress() == null) {
            completedChallenges = Collections.emptyMap();
        } else {
            completedChallenges = ArmyManager.army.getChallengesProgress().entrySet().stream()
                    .filter(challengeData -> challengeData.getValue() == CLAIMED)
                    .collect(Collectors.toMap(map -> map.getKey(), map -> map.getValue()));
        }
        return completedChallenges;
    }

    /**
     * Builds the challenges dialog from fragment_challenges, fills it before showing it, and sets
     * the CHALLENGES_SCREEN tutorial flag to true and saves it each time it opens. The callback
     * may be null; the claim handler checks for that.
     */
    public void showDialog(Activity activity, ChallengeCallBack challengeCallBack){
        final LayoutInflater inflater = LayoutInflater.from(activity);
        // With a null root, the layout's root view is inflated without parent layout params; the
        // AlertDialog view set below becomes its host.
        View v = inflater.inflate(R.layout.fragment_challenges, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(v);
        AlertDialog dialog = builder.create();

        // The inflated root is passed on and kept by each claim handler, so later claims rebuild
        // the rows inside this same dialog.
        updateUI(v, activity, challengeCallBack);

        TutorialManager.setTutorialValue("CHALLENGES_SCREEN", true);
        TutorialManager.saveOnLocal(activity);

        DialogsUtils.setCommonDialogBehaviour(dialog, v, true, null);
        dialog.show();
    }

    /**
     * Recomputes the available list on every call, so after a claim the claimed row drops out and
     * completion states are re-evaluated from current army data.
     */
    private void updateUI(View view, Activity activity, ChallengeCallBack challengeCallBack) {
        List<ChallengeDescriptor> challengeDescriptors = this.getAvailableChallenges();
        // With no list or no view the method returns before the container is touched.
        if (null == challengeDescriptors || view == null) {
            return;
        }

        // Completed challenges first
        Collections.sort(challengeDescriptors, new Comparator<ChallengeDescriptor>() {
            @Override
            public int compare(ChallengeDescriptor left, ChallengeDescriptor right) {
                ChallengeResult leftResult = getChallengeResult(left);
                // The arguments are reversed on purpose. For a completed left and an uncompleted
                // right, Boolean.compare(false, true) returns -1, so the left item sorts first.
                return Boolean.compare(getChallengeResult(right).isCompleted(), leftResult.isCompleted());
            }
        });
        populateItems(activity, view, challengeDescriptors, challengeCallBack);
    }

    /**
     * Builds one row per descriptor in the given order. Each row's handlers capture the activity,
     * the dialog root, the full list and the callback.
     */
    private void populateItems(final Activity activity, final View view, final List<ChallengeDescriptor> challengeDescriptors,
                               final ChallengeCallBack challengeCallBack) {
        LinearLayout linearLayout = view.findViewById(R.id.challengesItemsContainer);
        // Clearing first stops repeated updateUI calls, such as the one after each claim, from
        // stacking duplicate rows.
        linearLayout.removeAllViews();

        int unitsCounter = 0;
        for (ChallengeDescriptor challengeDescriptor : challengeDescriptors){
            View item = activity.getLayoutInflater().inflate(R.layout.challenge_item_content, null);
            // The view id is the zero-based index, set before the counter goes up.
            item.setId(unitsCounter);

            // The counter is incremented first, so this holds the one-based position. With 3 rows
            // the positions are 1, 2 and 3, and only position 3 equals the list size, which the
            // tooltip gravity test below uses.
            final int finalUnitsCounter = ++unitsCounter;

            ImageView image = item.findViewById(R.id.imageView);
            String imgNameForThisUnit = CHALLENGE_IMAGE_PREFIX + challengeDescriptor.getId();
            // When ImageUtils finds no resource for the name, the ImageView keeps whatever the row
            // layout gives it.
            if (imgNameForThisUnit != null && ImageUtils.getImageByName(imgNameForThisUnit) != null) {
                image.setImageResource(ImageUtils.getImageByName(imgNameForThisUnit));
            }

            TextView title = item.findViewById(R.id.title);
            title.setText(challengeDescriptor.getName());

            // Filled by toggleActions with the challenge's status text.
            TextView progress = item.findViewById(R.id.tvProgress);
            TextView crystals = item.findViewById(R.id.tvCrystals);
            // Shows the reward that giveChallengeReward will add on claim.
            crystals.setText(String.valueOf(challengeDescriptor.getCrystals()));

            Button btnInfo = item.findViewById(R.id.btnInfo);
            // Each tap builds and shows a new tooltip anchored to the whole row, with the
            // challenge's instructions as its text.
            btnInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The last item shows its tooltip above, the others below
                    final SimpleTooltip tooltip = new SimpleTooltip.Builder(activity)
                            .anchorView(item)
                            .text(challengeDescriptor.getInstructions())
                            .gravity(challengeDescriptors.size() == finalUnitsCounter ? Gravity.TOP : Gravity.BOTTOM)
                            .animated(false)
                            .transparentOverlay(false)
                            .build();
                    tooltip.show();
                }
            });

            Button btnClaim = item.findViewById(R.id.btnClaim);
            // The claim button is only visible for completed challenges (see toggleActions). A tap
            // stores the claim and reward, redraws the list, and then hands the claimed descriptor
            // to the callback if one was given.
            btnClaim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    getInstance().claimChallenge(activity, challengeDescriptor.getId());
                    // This uses the outer dialog root, not the clicked button, which is why the
                    // click parameter has a different name. updateUI needs the root to find the
                    // items container.
                    updateUI(view, activity, challengeCallBack);
                    if (challengeCallBack != null) {
                        challengeCallBack.claim(challengeDescriptor);
                    }
                }
            });

            toggleActions(view, btnInfo, btnClaim, progress, challengeDescriptor);
            item.setTag(challengeDescriptor);
            linearLayout.addView(item);
        }
    }

    /**
     * The status text falls back to empty when the result has none. Completed challenges show only
     * the claim button and the rest show only the info button, so a row never shows both.
     */
    private void toggleActions(View view, Button btnInfo, Button btnClaim, TextView progress, ChallengeDescriptor challengeDescriptor) {
        ChallengeResult result = getChallengeResult(challengeDescriptor);
        if (result.getStatus() == null){
            progress.setText("");
        }else {
            progress.setText(result.getStatus());
        }
        if (result.isCompleted()){
            btnClaim.setVisibility(View.VISIBLE);
            btnInfo.setVisibility(View.GONE);
        } else {
            btnClaim.setVisibility(View.GONE);
            btnInfo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps each challenge id to its evaluator and the threshold for that challenge. The results
     * decide sort order, button visibility and status text. Ids 5 to 8 and any id without a case
     * are never completed and have an empty status. Evaluators read live army state, so a result
     * can change between calls.
     */
    public ChallengeResult getChallengeResult(ChallengeDescriptor challengeDescriptor){
        switch (challengeDescriptor.getId()){
            case 0: return checkArmyNameGiven();
            case 1: return checkAttackUnitsAmount(100);
            case 2: return checkAttackUnitsAmountFromType(100, "Infantry platoon");
            case 3: return checkAttackUnitsAmountFromType(150, "Heavy artillery battery");
            // Counter-based challenges read a LocalStorageManager value. With the flag true the
            // progress shows, so a stored 4 gives "4/10". One-off actions pass 1 and false and
            // show nothing until done.
            case 4: return checkLocalStorage(LocalStorageManager.FINISH_NOW_ACTIONS_10, 10, true);
            // These ids have no table entry, so this fixed result is never shown in the list.
            case 5: return new ChallengeResult(false, "");
            case 6: return new ChallengeResult(false, "");
            case 7: return new ChallengeResult(false, "");
            case 8: return new ChallengeResult(false, "");
            case 9: return checkLocalStorage(LocalStorageManager.STEAL_GOLD_ATTACK, 1, false);
            case 10: return checkLocalStorage(LocalStorageManager.TRADE_1000_TIMBER, 1, false);
            // Largest amount among production units other than Power Plant and Gold Mine. Cases 11
            // to 13 differ only in the threshold.
            case 11: return checkProductionBuildings(5);
            case 12: return checkProductionBuildings(10);
            case 13: return checkProductionBuildings(20);
            // The argument does not change the outcome; see checkOnTarget.
            case 14: return checkOnTarget(1);
            // Named lookups compare the largest amount among units whose name matches the string
            // exactly.
            case 15: return checkProductionBuildings(250, "Power Plant");
            case 16: return checkDefenseUnitsAmountFromType(250, "Bunker");
            case 17: return checkLocalStorage(LocalStorageManager.TOTAL_WAR_ATTACK, 1, false);
            // Looks up the AIR entry in ArmyManager's defense points map. The infantry attack case
            // at 37 works the same way on attack points.
            case 18: return checkDefensePowerPoints(450, AttackType.AIR);
            case 19: return checkAttackUnitsAmountFromType(300, "Heavy tanks platoon");
            case 20: return checkNaturalResources(700, "Timber");
            case 21: return checkLocalStorage(LocalStorageManager.BID_1_AUCTION, 1, false);
            case 22: return checkLocalStorage(LocalStorageManager.WIN_1_AUCTION, 1, false);
            case 23: return checkRndLevel(3);
            case 24: return checkAttackUnitsAmountFromType(100, "Submarin squadron");
            case 25: return checkLocalStorage(LocalStorageManager.DAILY_CLAN_CHALLENGE_REWARD, 1, false);
            case 26: return checkLocalStorage(LocalStorageManager.WEEKLY_CLAN_CHALLENGE_REWARD, 1, false);
            case 27: return checkLocalStorage(LocalStorageManager.ATTACK_AT_LEAST_1_PIRATE, 1, false);
            case 28: return checkLocalStorage(LocalStorageManager.MILITARY_DETERRANCE_LEVEL_3, 1, false);
            case 29: return checkNaturalResources(500, "Oil");
            case 30: return checkLocalStorage(LocalStorageManager.START_NEW_RELATIONSHIP, 1, false);
            case 31: return checkNaturalResources(1000, "Uranium");
            case 32: return checkRndLevel(3, "Gold mining technology");
            case 33: return checkCaptains(2);
            // Medal cases share checkMedals and differ only in the award type matched in the army
            // properties and the required total.
            case 34: return checkMedals(2, EventsManager.AwardType.COMBAT_AWARD);
            case 35: return checkLocalStorage(LocalStorageManager.ACTIVATE_CAPABILITY, 1, false);
            // Only captains with a percentage of 6 or more count, and one is enough.
            case 36: return checkCaptains(1, 6);
            case 37: return checkAttackPowerPoints(1000, AttackType.INFANTRY);
            case 38: return checkLocalStorage(LocalStorageManager.PRIVATE_MESSAGES_20, 20, true);
            case 39: return checkLocalStorage(LocalStorageManager.PUBLIC_MESSAGES_30, 30, true);
            case 40: return checkLocalStorage(LocalStorageManager.VOTE_FOR_ELECTIONS, 1, false);
            case 41: return checkProductionBuildings(1, "Research Labs");
            case 42: return checkLocalStorage(LocalStorageManager.JOIN_DISCORD_SERVER, 1, false);
            case 43: return checkLocalStorage(LocalStorageManager.CLAN_MESSAGES_5, 5, true);
            case 44: return checkLocalStorage(LocalStorageManager.COMPLETE_MILITARY_PROJECT, 1, false);
            case 45: return checkLocalStorage(LocalStorageManager.ARMY_ON_TARGET_5, 5, true);
            case 46: return checkLocalStorage(LocalStorageManager.COUNTRY_ON_TARGET_1, 1, false);
            case 47: return checkLocalStorage(LocalStorageManager.DESTROY_INFANTRY_ATTACK, 1, false);
            case 48: return checkLocalStorage(LocalStorageManager.YOUR_COUNTRY_SCREEN, 1, false);
            case 49: return checkSpecialAttackUnits(5);
            case 50: return checkLocalStorage(LocalStorageManager.COUNTRY_TAX_CHANGED, 1, false);
            // The target is 1, so the status reads "0/1" until the counter records a sale.
            case 51: return checkLocalStorage(LocalStorageManager.SELL_100_NATURAL_RESOURCES, 1, true);
            // The stored counter must reach 100000. Before that, the status shows the value after
            // DateUtils.getCommaSeperatedNumber next to the plain target.
            case 52: return checkLocalStorage(LocalStorageManager.DONATE_GOLD_COUNRY_100K, 100000, true);
            case 53: return checkLocalStorage(LocalStorageManager.UNLOCK_MILITARY_PROJECT, 1, false);
            case 54: return checkLocalStorage(LocalStorageManager.VOTE_RELATIONSHIP, 1, false);
            case 55: return checkProductionBuildings(15, "High Tech Factory");
            case 56: return checkMedals(2, EventsManager.AwardType.CLAN_MEDAL);
            case 57: return checkLocalStorage(LocalStorageManager.DONATE_TO_WAR, 1, false);
            case 58: return checkPatriotismPoints(100);
            case 59: return checkMilitaryTechnology(3);
            case 60: return checkNaturalResources(3000, "Diamonds");
            // The leadership cases ask CountriesManager about the shared army and show fixed text
            // instead of a count.
            case 61: return checkChiefCommander();
            case 62: return checkAvailableXp(100);
            case 63: return checkMilitaryTechnology(22);
            case 64: return checkLocalStorage(LocalStorageManager.MILITARY_PROJECT_EXPLORATION_SPACEHIP, 1, false);
            case 65: return checkLocalStorage(LocalStorageManager.UPGRADE_MILITARY_PROJECT, 1, false);
            case 66: return checkLocalStorage(LocalStorageManager.PARTICIPATE_IN_EVENT, 1, false);
            case 67: return checkMedals(3, EventsManager.AwardType.MEDAL_OF_HONOR);
            case 68: return checkPresident();
            case 69: return checkLocalStorage(LocalStorageManager.GLOBAL_NEWS_SCREEN, 1, false);
            case 70: return checkLocalStorage(LocalStorageManager.CHANGE_POLITICAL_SYSTEM, 1, false);
            default: return new ChallengeResult(false, "");
        }
    }

    /**
     * Counts as done when the ARMY_NAME_GIVEN tutorial flag is set, or when the army name is
     * anything other than "Anonymous Army". Otherwise the status reads "No name".
     */
    private ChallengeResult checkArmyNameGiven(){
        if (TutorialManager.getTutorialValue("ARMY_NAME_GIVEN") ||
                !ArmyManager.army.getName().equals("Anonymous Army")) {
            return new ChallengeResult(true, "");
        } else {
            return new ChallengeResult(false, "No name");
        }
    }

    /**
     * A missing key reads as 0. Once done, the status always shows the raw "value/target", such as
     * "12/10", even when showAmount is false. Before that, it is either the formatted progress or
     * empty, depending on showAmount.
     */
    private ChallengeResult checkLocalStorage(String key, int target, boolean showAmount){
        Integer val = LocalStorageManager.getValueOrDefault(key, 0);
        if (val >= target){
            return new ChallengeResult(true, String.format("%s/%s", val, target));
        }
        if (showAmount){
            return new ChallengeResult(false, String.format("%s/%s", DateUtils.getCommaSeperatedNumber(val), target));
        }else {
            return new ChallengeResult(false, "");
        }
    }

    /**
     * Available XP is the total from EventsManager minus the XP the army has used. For example, a
     * total of 150 with 70 used gives 80, so the status reads "80/100", not done.
     */
    private ChallengeResult checkAvailableXp(int target){
        int totalXp = EventsManager.calculateTotalXp();
        int availableXp = totalXp - ArmyManager.army.getUsedXp();

        if (availableXp >= target){
            return new ChallengeResult(true, String.format("%s/%s", availableXp, target));
        }else {
            return new ChallengeResult(false, String.format("%s/%s", DateUtils.getCommaSeperatedNumber(availableXp), target));
        }
    }
    /**
     * Done only while CountriesManager reports the army as president, so the result can flip back
     * if that changes.
     */
    private ChallengeResult checkPresident(){
        if (CountriesManager.isPresident(ArmyManager.army)){
            return new ChallengeResult(true, "");
        }else {
            return new ChallengeResult(false, "Not the president");
        }
    }
    /**
     * Same pattern as checkPresident, using the chief commander test.
     */
    private ChallengeResult checkChiefCommander(){
        if (CountriesManager.isChiefCommander(ArmyManager.army)){
            return new ChallengeResult(true, "");
        }else {
            return new ChallengeResult(false, "Not the chief commander");
        }
    }

    /**
     * Compares the current military technology level number with the target. Case 59 needs 3 and
     * case 63 needs 22.
     */
    private ChallengeResult checkMilitaryTechnology(int target){
        int currLevel = MilitaryTechManager.getCurrentMilitaryTechLevelNumber();

        if (currLevel >= target){
            return new ChallengeResult(true, String.format("%s/%s", currLevel, target));
        }else {
            return new ChallengeResult(false, String.format("%s/%s", DateUtils.getCommaSeperatedNumber(currLevel), target));
        }
    }

    /**
     * Reads the army's patriotism points directly, so it is done once they reach the target.
     */
    private ChallengeResult checkPatriotismPoints(int target){
        int points = ArmyManager.army.getPatriotismPoints();

        if (points >= target){
            return new ChallengeResult(true, String.format("%s/%s", points, target));
        }else {
            return new ChallengeResult(false, String.format("%s/%s", DateUtils.getCommaSeperatedNumber(points), target));
        }
    }


    /**
     * Sums the amounts of every attack unit that ArmyManager.isSpecialAttackUnit accepts. For
     * example, 2 of one kind and 3 of another give 5, which meets case 49's target.
     */
    private ChallengeResult checkSpecialAttackUnits(int target){
        List<AttackUnit> attackUnits = ArmyManager.getAttackUnits();
        int amount = attackUnits.stream()
                .filter(attUnit -> ArmyManager.isSpecialAttackUnit(attUnit))
                .mapToInt(m -> m.getAmount())
                .sum();

        if (amount >= target){
            return new ChallengeResult(true, String.format("%s/%s", amount, target));
        }else {
            return new ChallengeResult(false, String.format("%s/%s", DateUtils.getCommaSeperatedNumber(amount), target));
        }
    }
    /**
     * Scans the army properties for keys containing "_1", "_2" or "_3". Among those, it adds the
     * integer values of keys that also contain the award type's enum name. For example, two
     * matching entries valued "1" and "2" give 3. No properties means 0. A non-numeric value in a
     * matching entry makes Integer.parseInt throw NumberFormatException.
     */
    private ChallengeResult checkMedals(int target, EventsManager.AwardType type){
        ArmyProfile profile = new ArmyProfile();
        int amount = 0;
        if (ArmyManager.army.getProperties() != null){
            Map<String, String> awards = new HashMap<>();
            for (Map.Entry<String, String> entry : ArmyManager.army.getProperties().entrySet()) {
                if (entry.getKey().contains("_1") ||
                        entry.getKey().contains("_2") ||
                        entry.getKey().contains("_3") ){
                    awards.put(entry.getKey(), entry.getValue());
                    if (entry.getKey().contains(type.name())){
                        amount += Integer.parseInt(entry.getValue());
                    }
                }
            }
            // The awards collected above go into a local ArmyProfile created in this method.
            profile.setAwards(awards);
        }

        // The status shows the raw total with no number formatting, such as "1/2".
        if (amount >= target){
            return new ChallengeResult(true, String.format("%s/%s", amount, target));
        }else {
            return new ChallengeResult(false, String.format("%s/%s", amount, target));
        }
    }

    /**
     * Only captains whose percentage is at least minPrecentage count. With no captain
     * list the result is "0/target", not completed.
     */
    private ChallengeResult checkCaptains(int target, int minPrecentage){
        List<Captain> captains;
        if (ArmyManager.army.getCaptains() == null){
            return new ChallengeResult(false, String.format("%s/%s", 0, target));
        }

        captains = ArmyManager.army.getCaptains().stream()
                .filter(o -> o.getPrecentage() >= minPrecentage)
                .collect(Collectors.toList());

        // The status shows how many captains passed the filter against the target, for example
        // "0/1" when none has the required percentage.
        if (captains.size() >= target){
            return new ChallengeResult(true, String.format("%s/%s", captains.size(), target));
        }else {
            return new ChallengeResult(false, String.format("%s/%s", captains.size(), target));
        }
    }

    /**
     * A null captain list gives "0/target", not completed. Otherwise the count of captains that
     * pass the filter below is compared with the target.
     */
    private ChallengeResult checkCaptains(int target){
        List<Captain> captains;
        if (ArmyManager.army.getCaptains() == null){
            return new ChallengeResult(false, String.format("%s/%s", 0, target));
        }

        // Hired captains are the ones with XP
        captains = ArmyManager.army.getCaptains().stream()
                .filter(o -> o.getXp() > 0)
                .collect(Collectors.toList());

        if (captains.size() >= target){
            return new ChallengeResult(true, String.format("%s/%s", captains.size(), target));
        }else {
            return new ChallengeResult(false, String.format("%s/%s", captains.size(), target));
        }
    }

    /**
     * Takes the highest level across all research items and starts from 0, so an empty list gives
     * "0/target". For example, levels 1, 4 and 2 give 4, so case 23 reads "4/3" and is done.
     */
    private ChallengeResult checkRndLevel(int target){
        int maxLevel = 0;
        List<RndItem> rndItems = ArmyManager.army.getRndItems();
        for (RndItem item : rndItems) {
            if (item.getLevel() > maxLevel){
                maxLevel = item.getLevel();
            }
        }
        if (maxLevel >= target){
            return new ChallengeResult(true, String.format("%s/%s", maxLevel, target));
        }else {
            return new ChallengeResult(false, String.format("%s/%s", maxLevel, target));
        }
    }

    /**
     * Same maximum as above, but only over items whose name equals rndItemName exactly. No match
     * gives 0.
     */
    private ChallengeResult checkRndLevel(int target, String rndItemName){
        int maxLevel = 0;
        List<RndItem> rndItems = ArmyManager.army.getRndItems().stream()
                .filter(o -> o.getName().equals(rndItemName))
                .collect(Collectors.toList());
        for (RndItem item : rndItems) {
            if (item.getLevel() > maxLevel){
                maxLevel = item.getLevel();
            }
        }
        if (maxLevel >= target){
            return new ChallengeResult(true, String.format("%s/%s", maxLevel, target));
        }else {
            return new ChallengeResult(false, String.format("%s/%s", maxLevel, target));
        }
    }

    /**
     * Compares the named resource's amount with the target and shows the raw amount in both
     * branches.
     */
    private ChallengeResult checkNaturalResources(int target, String resName){
        NaturalResource naturalResource = ArmyManager.getNaturalResourceByName(resName);
        if (naturalResource.getAmount() >= target){
            return new ChallengeResult(true, String.format("%s/%s", naturalResource.getAmount(), target));
        }else {
            return new ChallengeResult(false, String.format("%s/%s", naturalResource.getAmount(), target));
        }
    }

    /**
     * The looked-up Integer unboxes into an int, so the map must contain attackType; a missing
     * entry would throw a NullPointerException here.
     */
    private ChallengeResult checkDefensePowerPoints(int target, AttackType attackType){
        Map<AttackType, Integer> defPoints = ArmyManager.getDefensePoints();

        int currentPoints = defPoints.get(attackType);
        if (currentPoints >= target){
            return new ChallengeResult(true, String.format("%s/%s", currentPoints, target));
        }else {
            return new ChallengeResult(false, String.format("%s/%s", currentPoints, target));
        }
    }

    /**
     * Mirrors checkDefensePowerPoints on ArmyManager's attack points map, with the same need for
     * the key to be present.
     */
    private ChallengeResult checkAttackPowerPoints(int target, AttackType attackType){
        Map<AttackType, Integer> attackPoints = ArmyManager.getAttackPoints();

        int currentPoints = attackPoints.get(attackType);
        if (currentPoints >= target){
            return new ChallengeResult(true, String.format("%s/%s", currentPoints, target));
        }else {
            return new ChallengeResult(false, String.format("%s/%s", currentPoints, target));
        }
    }

    /**
     * Keeps the highest amount among production units with this exact name. No match leaves it at
     * 0, so case 41 reads "0/1" until a research lab exists.
     */
    private ChallengeResult checkProductionBuildings(int target, String productionName){
        int maxAmount = 0;
        List<ProductionUnit> units = ArmyManager.getProductionUnits().stream()
                .filter(o -> o.getName().equals(productionName))
                .collect(Collectors.toList());

        for (ProductionUnit unit : units){
            if (unit.getAmount() > maxAmount){
                maxAmount = unit.getAmount();
            }
        }
        if (maxAmount >= target){
            return new ChallengeResult(true, String.format("%s/%s", maxAmount, target));
        }else {
            return new ChallengeResult(false, String.format("%s/%s", maxAmount, target));
        }
    }

    /**
     * Done whenever OnTargetManager.armyItems holds at least one entry. The status is fixed text,
     * not a count.
     */
    private ChallengeResult checkOnTarget(int target){
        if (OnTargetManager.armyItems != null && OnTargetManager.armyItems.size() > 0){
            return new ChallengeResult(true, String.format("On target active"));
        } else {
            return new ChallengeResult(false, String.format("No army on target"));
        }
    }

    /**
     * Leaves out Power Plant and Gold Mine, then takes the highest remaining amount. For example,
     * amounts 3 and 7 give 7: case 11 (target 5) is done and case 12 reads "7/10".
     */
    private ChallengeResult checkProductionBuildings(int target){
        int maxAmount = 0;
        List<ProductionUnit> units = ArmyManager.getProductionUnits().stream()
                .filter(o -> !o.getName().equals("Power Plant"))
                .filter(o -> !o.getName().equals("Gold Mine"))
                .collect(Collectors.toList());

        for (ProductionUnit unit : units){
            if (unit.getAmount() > maxAmount){
                maxAmount = unit.getAmount();
            }
        }
        if (maxAmount >= target){
            return new ChallengeResult(true, String.format("%s/%s", maxAmount, target));
        }else {
            return new ChallengeResult(false, String.format("%s/%s", maxAmount, target));
        }
    }

    /**
     * Uses ArmyManager's total across all attack unit kinds as a long. Only the not-done status
     * runs it through getCommaSeperatedNumber.
     */
    private ChallengeResult checkAttackUnitsAmount(int target){
        long totalAttackUnits = ArmyManager.getTotalAttackUnits(ArmyManager.army);
        if (totalAttackUnits >= target){
            return new ChallengeResult(true, String.format("%s/%s", totalAttackUnits, target));
        }else {
            return new ChallengeResult(false, String.format("%s/%s", DateUtils.getCommaSeperatedNumber(totalAttackUnits), target));
        }
    }

    /**
     * Looks up a single attack unit by exact name and compares its amount. The lookup result is
     * used without a null check, so the name has to match a unit ArmyManager returns.
     */
    private ChallengeResult checkAttackUnitsAmountFromType(int target, String unitName){
        AttackUnit unit = ArmyManager.getAttackUnitByName(unitName);
        if (unit.getAmount() >= target){
            return new ChallengeResult(true, String.format("%s/%s", unit.getAmount(), target));
        }else {
            return new ChallengeResult(false, String.format("%s/%s", DateUtils.getCommaSeperatedNumber(unit.getAmount()), target));
        }
    }
    /**
     * Same as the attack unit check, using ArmyManager's defence unit lookup; case 16 uses it for
     * Bunker with a target of 250.
     */
    private ChallengeResult checkDefenseUnitsAmountFromType(int target, String unitName){
        DefenceUnit unit = ArmyManager.getDefenceUnitByName(unitName);
        if (unit.getAmount() >= target){
            return new ChallengeResult(true, String.format("%s/%s", unit.getAmount(), target));
        }else {
            return new ChallengeResult(false, String.format("%s/%s", DateUtils.getCommaSeperatedNumber(unit.getAmount()), target));
        }
    }
}
