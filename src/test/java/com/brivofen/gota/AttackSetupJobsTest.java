/*
 * Drives the attack flow through the game's screens and server. The flow runs from the attack
 * center, through the world-map enemy picker, to the forces screen and the hand-off to the battle
 * runner. Helpers imported from BuildJobsTest start a game and read views. attackRow finds an
 * attack by its shown title, stealGoldForces sets the units an attack needs, enemy creates a
 * second army on the server, and worldMap chains these to reach a loaded map. The tests share
 * static state in ArmyManager, so each starts a game and then sets units, targets or selections
 * before it opens a screen.
 */
package com.brivofen.gota;

import static com.brivofen.gota.BuildJobsTest.action;
import static com.brivofen.gota.BuildJobsTest.dialog;
import static com.brivofen.gota.BuildJobsTest.inDialog;
import static com.brivofen.gota.BuildJobsTest.start;
import static com.brivofen.gota.BuildJobsTest.tapInDialog;
import static com.brivofen.gota.BuildJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.battle.BattleActionRunner;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.LocalStorageManager;
import com.brivofen.gota.storage.OnTargetManager;
import com.brivofen.gota.vo.client.AttackDescriptor;
import com.brivofen.gota.vo.server.Army;
import com.brivofen.gota.vo.server.ArmyItem;
import com.brivofen.gota.vo.server.DefenceUnit;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import main.java.createix.com.battleactionlib.AttackType;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** Jobs 19-21: choosing an attack, picking an enemy on the world map, committing forces and launching. */
@RunWith(RobolectricTestRunner.class)
public class AttackSetupJobsTest {

    /**
     * Scans the attack center's rows and returns the first whose productionName text equals the
     * title exactly. The match is case-sensitive, so "Steal gold" matches and "STEAL GOLD" does
     * not. A missing title fails the test with an AssertionError instead of returning null.
     */
    static View attackRow(Activity center, String title) {
        ViewGroup rows = center.findViewById(R.id.attackDescriptorsItemsContainer);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (text(rows.getChildAt(i), R.id.productionName).equals(title)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no attack " + title);
    }

    /** The units "Steal gold" needs (1 infantry platoon, 1 special reconnaissance team), in the given amounts. */
    static void stealGoldForces(int infantry, int recon) {
        // The amounts replace whatever the army held; they are not added to it. Unlike
        // BuildJobsTest.own, nothing is saved here.
        ArmyManager.getAttackUnitByName("Infantry platoon").setAmount(infantry);
        ArmyManager.getAttackUnitByName("Special reconnaissance team").setAmount(recon);
    }

    /** Another player's army, created on the game server through the game's ArmyServiceApi; returns its id. */
    static String enemy(String name, int bunkers) {
        // The Gson round trip builds separate objects, so the edits below leave ArmyManager.army
        // unchanged.
        Army other = new Gson().fromJson(new Gson().toJson(ArmyManager.army), Army.class);
        // The copy must not carry the player's own id. The id used afterwards is the one on the
        // army the server returns.
        other.setId(null);
        other.setName(name);
        other.setCountryCode("FR");
        // Only units named exactly "Bunker" get the given amount, and the other defence units keep
        // the player's amounts. For example, enemy("Bunker Army", 20) yields 20 bunkers.
        for (DefenceUnit unit : other.getDefenceUnits()) {
            if (unit.getName().equals("Bunker")) {
                unit.setAmount(bunkers);
            }
        }
        // A one-element array is used because the anonymous callback can only capture effectively
        // final locals. success stores the created army in it.
        final Army[] created = new Army[1];
        RemoteService.getInstance().getArmyServiceApi().createArmy(other, null, new Callback<Army>() {
            @Override
            public void success(Army army, Response response) {
                created[0] = army;
            }

            @Override
            public void failure(RetrofitError error) {
                // A server error is turned into an AssertionError thrown from inside the callback.
                throw new AssertionError(error);
            }
        });
        // The create call answers through the callback, so the test waits until created[0] is
        // filled. If the wait gives up, the assertion fails before a null is read.
        assertTrue(Host.waitFor(() -> created[0] != null));
        return created[0].getId();
    }

    /** From the attack center's "Steal gold" to the world map with the enemies loaded. */
    static Activity worldMap(HomeBaseActivity home) {
        // The "Steal gold" row only leads to the map when its units exist, so callers set them
        // first with stealGoldForces. The wait below holds until a selected enemy's name shows in
        // tvUnitLabel.
        Activity center = action(home, R.id.btnAttackCenter);
        Host.tap(attackRow(center, "Steal gold"));
        Activity map = Host.next(center);
        assertTrue(map instanceof WorldMapAttackActivity);
        assertTrue("enemies loaded", Host.waitFor(() -> ArmyManager.selectedArmyToAttack != null
                && text(map, R.id.tvUnitLabel).equals(ArmyManager.selectedArmyToAttack.getName())));
        return map;
    }

    @Test
    public void job19_chooseAttackType() {
        HomeBaseActivity home = start("Raider Army", false);
        Activity center = action(home, R.id.btnAttackCenter);
        // These are the values a freshly started army shows. noDailyAttacksLeft changes the daily
        // count through LocalStorageManager.
        assertEquals("0/5", text(center, R.id.attacksValue));
        assertEquals("10", text(center, R.id.tvDailyAttacksRemainingValue));

        // without the required units: the requirements dialog, whose button leads to building them
        Host.tap(attackRow(center, "Steal gold"));
        assertEquals("STEAL GOLD", inDialog(R.id.tvAttackName));
        assertEquals("50", inDialog(R.id.tvAttackCost));
        tapInDialog(R.id.btnBuyOk);
        // Without the units, btnBuyOk in the requirements dialog opens AttackForcesActivity
        // instead of the map.
        assertTrue(Host.next(center) instanceof AttackForcesActivity);

        stealGoldForces(1, 1);
        Host.tap(attackRow(center, "Steal gold"));
        // getNextStartedActivity pops the queued intent, so the map is checked without being
        // launched. The descriptor travels as a serializable extra and is also kept in
        // ArmyManager.selectedAttack.
        Intent next = shadowOf(center).getNextStartedActivity();
        assertEquals(WorldMapAttackActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Steal gold", ((AttackDescriptor) next.getSerializableExtra(AttackPowerPointsActivity.ATTACK_DESCRIPTOR)).getTitle());
        assertEquals("Steal gold", ArmyManager.selectedAttack.getTitle());

        Host.tap(center.findViewById(R.id.showAttackPoints));
        assertEquals("ATTACK POINTS", inDialog(R.id.tvTitle));
        // The dialog's infantry figure must equal ArmyManager's computed value, which is above
        // zero with one platoon and one team.
        int infantryPoints = ArmyManager.getAttackPoints().get(AttackType.INFANTRY);
        assertTrue(infantryPoints > 0);
        assertEquals(String.valueOf(infantryPoints), inDialog(R.id.tvInfantryPoints));
    }

    @Test
    public void guidedFirstAttack() {
        HomeBaseActivity home = start("Rookie Army", false);
        // the home base tutorial opens the attack center this way
        Activity center = Host.open(new Intent(home, AttackCenterActivity.class)
                .putExtra(AttackCenterActivity.FIRST_ATTACK_SEQUENCE, true));
        // In the first-attack sequence, nextTutorial starts the map with "Steal gold".
        // selectedAttack must be set to the same descriptor.
        Host.tap(center.findViewById(R.id.nextTutorial));
        Intent next = shadowOf(center).getNextStartedActivity();
        assertEquals(WorldMapAttackActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Steal gold", ((AttackDescriptor) next.getSerializableExtra(AttackPowerPointsActivity.ATTACK_DESCRIPTOR)).getTitle());
        assertEquals("the attack acted on is the one shown", "Steal gold", ArmyManager.selectedAttack.getTitle());
    }

    @Test
    public void noDailyAttacksLeft() {
        HomeBaseActivity home = start("Tired Army", false);
        stealGoldForces(1, 1);
        // Units are present, so only the zero daily count can block the attack.
        LocalStorageManager.setValue(LocalStorageManager.DAILY_ATTACKS_REMAINING, 0);
        Activity center = action(home, R.id.btnAttackCenter);
        assertEquals("No daily attacks remaining!", text(center, R.id.tvDailyAttacksRemaining));
        assertEquals(0.5f, center.findViewById(R.id.attackDescriptorsItemsContainer).getAlpha(), 0);
        Dialog before = dialog();
        Host.tap(attackRow(center, "Steal gold"));
        // The same dialog object before and after the tap means the tap showed nothing new. The
        // null intent below shows that no screen was queued either.
        assertSame("the dimmed list takes no taps", before, dialog());
        assertNull(shadowOf(center).getNextStartedActivity());

        // "Watch to refill": no ad loads here, so after three tries the game applies the reward
        Host.tap(center.findViewById(R.id.btnWatchToRefill));
        // The clock is moved 3 s so the tries can run out before the toast is read.
        Host.advance(3 * 1000);
        assertEquals("No available ads! Applying reward...", ShadowToast.getTextOfLatestToast());
        // The reward sets the count to 5 and hides the refill button, and the list accepts taps
        // again.
        assertEquals("5", text(center, R.id.tvDailyAttacksRemainingValue));
        assertEquals(View.GONE, center.findViewById(R.id.btnWatchToRefill).getVisibility());
        Host.tap(attackRow(center, "Steal gold"));
        assertEquals(WorldMapAttackActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void job20_pickEnemy() {
        HomeBaseActivity home = start("Hunter Army", false);
        // The enemy gets no bunkers; only its id and name matter in this test.
        String targetId = enemy("Target Army", 0);
        stealGoldForces(1, 1);
        // Registering the army with OnTargetManager is what lets btnOnTarget switch to it later.
        ArmyItem target = new ArmyItem();
        target.setId(targetId);
        target.setName("Target Army");
        OnTargetManager.setArmy(target, home);

        // the player chose "Steal natural resources", came back from its map and takes TO BATTLE
        Activity center = action(home, R.id.btnAttackCenter);
        Host.tap(attackRow(center, "Steal natural resources"));
        // Pops the intent this tap queued, so the next started activity read is the one from
        // btnToBattle.
        shadowOf(center).getNextStartedActivity();
        Host.tap(center.findViewById(R.id.btnToBattle));
        Activity map = Host.next(center);
        assertTrue("enemies loaded", Host.waitFor(() -> ArmyManager.selectedArmyToAttack != null
                && text(map, R.id.tvUnitLabel).equals(ArmyManager.selectedArmyToAttack.getName())));
        // a random enemy is picked at once, never the player's own army
        assertNotEquals(ArmyManager.army.getId(), ArmyManager.selectedArmyToAttack.getId());
        assertTrue(text(map, R.id.tvUnitRank).startsWith("#"));

        Host.tap(map.findViewById(R.id.btnOnTarget));
        assertEquals(targetId, ArmyManager.selectedArmyToAttack.getId());
        assertEquals("Target Army", text(map, R.id.tvUnitLabel));
        // The rank reads '#' followed by the rank the server stores for the target army.
        assertEquals("#" + Host.server.army(targetId).get("rank").getAsLong(), text(map, R.id.tvUnitRank));

        Host.tap(map.findViewById(R.id.btnRandomEnemyInWar)); // no war country chosen
        assertEquals("No war enemy armies are in sight...", ShadowToast.getTextOfLatestToast());

        // btnAction forwards the attack chosen in the center to AttackPowerPointsActivity and
        // finishes the map. That attack is "Steal natural resources", not the one the map was
        // opened for.
        Host.tap(map.findViewById(R.id.btnAction));
        Intent next = shadowOf(map).getNextStartedActivity();
        assertEquals(AttackPowerPointsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Steal natural resources", ((AttackDescriptor) next.getSerializableExtra(AttackPowerPointsActivity.ATTACK_DESCRIPTOR)).getTitle());
        assertTrue(map.isFinishing());
        // Opening the queued intent shows the attack title in capitals.
        assertEquals("STEAL NATURAL RESOURCES", text(Host.open(next), R.id.tvAttackName));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void job21_commitForcesAndLaunch() {
        HomeBaseActivity home = start("Striker Army", false);
        String targetId = enemy("Bunker Army", 20);
        // Ten platoons and two recon teams are set, so the slider below has room to go down.
        stealGoldForces(10, 2);
        ArmyItem target = new ArmyItem();
        target.setId(targetId);
        target.setName("Bunker Army");
        OnTargetManager.setArmy(target, home);
        Activity map = worldMap(home);
        Host.tap(map.findViewById(R.id.btnOnTarget));
        Host.tap(map.findViewById(R.id.btnAction));
        Activity forces = Host.next(map);
        assertEquals("STEAL GOLD", text(forces, R.id.tvAttackName));

        int infantry = ArmyManager.getAttackUnitByName("Infantry platoon").getAttackPower();
        int recon = ArmyManager.getAttackUnitByName("Special reconnaissance team").getAttackPower();
        assertEquals("10/10", text(forces, R.id.unit1AmountTv));
        // Before any change, the total is 10 × platoon power + 2 × team power.
        assertEquals(String.valueOf(10 * infantry + 2 * recon), text(forces, R.id.totalAttackPointsTv));
        ((SeekBar) forces.findViewById(R.id.unit1Sb)).setProgress(5);
        assertEquals("5/10", text(forces, R.id.unit1AmountTv));
        int points = 5 * infantry + 2 * recon;
        assertEquals(String.valueOf(points), text(forces, R.id.totalAttackPointsTv));

        Host.tap(forces.findViewById(R.id.btnAction));
        assertTrue("VS dialog", Host.waitFor(() -> dialog() != null && dialog().findViewById(R.id.tvYourPoints) != null));
        assertEquals(String.valueOf(points), inDialog(R.id.tvYourPoints));
        assertEquals("Bunker Army", inDialog(R.id.tvEnemyUnitLabel));
        Host.advance(3000); // the enemy's defence is fetched after 3 s
        assertTrue(Host.waitFor(() -> !inDialog(R.id.tvEnemyPoints).isEmpty()));
        int enemyPoints = Integer.parseInt(inDialog(R.id.tvEnemyPoints));
        // Twenty bunkers were set by enemy(), so the enemy total is 20 × the bunker's defence
        // power.
        assertEquals("20 bunkers defend against infantry", 20 * ArmyManager.getDefenceUnitByName("Bunker").getDefencePower(), enemyPoints);
        assertEquals("Inactive", inDialog(R.id.tvDefenseDrones));

        // After two more seconds, the forces screen starts the battle runner and finishes.
        Host.advance(2000);
        Intent battle = shadowOf(forces).getNextStartedActivity();
        assertEquals(BattleActionRunner.class.getName(), battle.getComponent().getClassName());
        // The runner receives the dialog's enemy figure, and the amounts reflect the slider (5
        // platoons, not 10).
        assertEquals(enemyPoints, battle.getIntExtra("defesnsePoints", -1));
        Map<String, Integer> amounts = (Map<String, Integer>) battle.getSerializableExtra("attackAmounts");
        assertEquals(5, (int) amounts.get("Infantry platoon"));
        assertEquals(2, (int) amounts.get("Special reconnaissance team"));
        // Both platoons and recon teams count toward INFANTRY, so its entry equals the whole
        // committed total.
        assertEquals(points, (int) ((Map<AttackType, Integer>) battle.getSerializableExtra("attackPoints")).get(AttackType.INFANTRY));
        assertTrue(forces.isFinishing());
    }

    @Test
    public void launchWithTechBonusAgainstVanishedEnemy() {
        HomeBaseActivity home = start("Late Army", false);
        stealGoldForces(10, 2);
        ArmyManager.army.setTechnologyLevel(2); // from tech level 2 infantry gets +5%
        // The attack is set directly instead of being tapped in the center, and the first
        // descriptor is used.
        ArmyManager.selectedAttack = ArmyManager.attackDescriptors.get(0);
        ArmyItem gone = new ArmyItem(); // an army the server no longer knows
        gone.setId("a-gone");
        gone.setName("Gone Army");
        gone.setCountryCode("FR");
        // The map is skipped: the forces screen is opened straight from an intent carrying the
        // descriptor.
        ArmyManager.selectedArmyToAttack = gone;
        Activity forces = Host.open(new Intent(home, AttackPowerPointsActivity.class)
                .putExtra(AttackPowerPointsActivity.ATTACK_DESCRIPTOR, ArmyManager.selectedAttack));
        int points = 10 * ArmyManager.getAttackUnitByName("Infantry platoon").getAttackPower()
                + 2 * ArmyManager.getAttackUnitByName("Special reconnaissance team").getAttackPower();
        Host.tap(forces.findViewById(R.id.btnAction));
        assertTrue(Host.waitFor(() -> dialog() != null && dialog().findViewById(R.id.tvYourPoints) != null));
        // The bonus is 5% with integer division. For example, 130 points give 130 × 5 / 100 = 6,
        // and 136 shown as the total.
        assertEquals(String.valueOf(points * 5 / 100), inDialog(R.id.tvMilitaryTechValue));
        assertEquals(String.valueOf(points + points * 5 / 100), inDialog(R.id.tvYourPoints));
        Host.advance(3000);
        // The enemy lookup fails after the 3 s delay, so a toast appears, the screen finishes and
        // no battle intent is queued.
        assertTrue(Host.waitFor(() -> "Error locating enemy. Please try again...".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(forces.isFinishing());
        assertNull(shadowOf(forces).getNextStartedActivity());
    }
}
