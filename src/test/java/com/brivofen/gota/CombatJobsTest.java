/*
 * Drives the attack flow of the game under Robolectric with the test server: enemy armies are made
 * through the game's own Retrofit API, and the screens are walked from the attack centre or a
 * world map marker to the libGDX battle runner. Battles end either by calling the runner's private
 * battle callback, reached by reflection, with a chosen result, or by playing the battle itself.
 * Tests then check the result screen, the values in local storage, and the attack records the
 * server keeps. Attacks on the player while away are made through sync(), attackOnPlayer() and
 * restart(), in that order, then read from the start-up alarm and the war log. Static game state
 * such as ArmyManager.selectedAttack, ArmyManager.selectedArmyToAttack and
 * OnTargetManager.armyItems carries choices between these steps.
 */
package com.brivofen.gota;

import static com.brivofen.gota.Host.dialogWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.battle.BattleActionRunner;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.LocalStorageManager;
import com.brivofen.gota.storage.MilitaryTechManager;
import com.brivofen.gota.storage.MissionsManager;
import com.brivofen.gota.storage.OnTargetManager;
import com.brivofen.gota.storage.WarLogManager;
import com.brivofen.gota.storage.WorldMapManager;
import com.brivofen.gota.vo.client.Pirate;
import com.google.android.gms.maps.model.Marker;
import com.brivofen.gota.vo.client.AttackDescriptor;
import com.brivofen.gota.vo.server.Army;
import com.brivofen.gota.vo.server.ArmyItem;
import com.brivofen.gota.vo.server.Attack;
import com.brivofen.gota.vo.server.AttackUnit;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import main.java.createix.com.battleactionlib.BattleAction;
import main.java.createix.com.battleactionlib.callbacks.BattleActionCallback;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** Jobs 22-28: the attack flow, its result, and what the player reads about attacks. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CombatJobsTest.ShadowGdxGraphics.class)
public class CombatJobsTest {

    /** No GL surface can be made under Robolectric: libGDX's GL 2.0 check is answered yes. */
    @Implements(value = AndroidGraphics.class, isInAndroidSdk = false)
    public static class ShadowGdxGraphics {
        /**
         * Replaces AndroidGraphics.checkGL20 so libGDX's start-up check passes without an OpenGL
         * context.
         */
        @Implementation
        protected boolean checkGL20() {
            // Always yes, whatever the emulated device offers.
            return true;
        }
    }

    /** Another army on the server, a copy of the player's under another name. */
    private static Army enemy(String name) {
        // 10,000 gold unless a test needs a richer target.
        return enemy(name, 10_000);
    }

    private static Army enemy(String name, long gold) {
        // A Gson round trip gives a separate copy, so renaming it leaves the player's army
        // untouched; the null id lets the server assign a new one.
        Army copy = new Gson().fromJson(new Gson().toJson(ArmyManager.army), Army.class);
        copy.setName(name);
        copy.setId(null);
        copy.setResources(gold);
        AtomicReference<Army> made = new AtomicReference<>();
        // The reply comes asynchronously; success stores it for the wait below and failure
        // rethrows the Retrofit error.
        RemoteService.getInstance().getArmyServiceApi().createArmy(copy, null, new Callback<Army>() {
            public void success(Army army, Response response) {
                made.set(army);
            }

            public void failure(RetrofitError error) {
                throw error;
            }
        });
        assertTrue("the server made the enemy army", Host.waitFor(() -> made.get() != null));
        return made.get();
    }

    private static AttackDescriptor attack(int type) {
        // Searches the game's attack list by type and fails the test when no attack has it.
        for (AttackDescriptor d : ArmyManager.initAttacksDescriptors()) {
            if (d.getType() == type) {
                return d;
            }
        }
        throw new AssertionError("no attack " + type);
    }

    private static void giveUnits(AttackDescriptor d, int amount) {
        for (String name : d.getRequiredAttackUnits().keySet()) {
            // Gives every unit type the attack needs the same amount, so its requirements are met;
            // each name must resolve to one of the player's units.
            ArmyManager.getAttackUnitByName(name).setAmount(amount);
        }
    }

    /** From the attack centre (actions page) to the battle: the attack (without one, ON TARGET), the enemy map, the attack points, the versus dialog. */
    private static BattleActionRunner toBattle(Activity home, AttackDescriptor d) {
        ((ViewPager) home.findViewById(R.id.informationViewPager)).setCurrentItem(2);
        // Page 2 holds the attack centre button; idle lets the page change apply first.
        Host.idle();
        Host.tap(home.findViewById(R.id.btnAttackCenter));
        Activity center = Host.next(home);
        android.view.ViewGroup attacks = center.findViewById(R.id.attackDescriptorsItemsContainer);
        // The default is ON TARGET, used when d is null; otherwise the row whose tagged descriptor
        // has d's type is used, and if several match the last one wins.
        View row = center.findViewById(R.id.btnOnTarget);
        for (int i = 0; d != null && i < attacks.getChildCount(); i++) {
            if (((AttackDescriptor) attacks.getChildAt(i).getTag()).getType() == d.getType()) {
                row = attacks.getChildAt(i).findViewById(R.id.btnAction);
            }
        }
        // Cleared so the wait below passes only once the map itself picks an enemy.
        ArmyManager.selectedArmyToAttack = null;
        Host.tap(row);
        Activity map = Host.next(center);
        assertTrue(map instanceof WorldMapAttackActivity);
        assertTrue("an enemy is picked on the map", Host.waitFor(() -> ArmyManager.selectedArmyToAttack != null));
        // With an army on the target list, the map's ON TARGET button makes that army the one
        // attacked; job23 and job26 rely on this.
        if (OnTargetManager.armyItems != null && !OnTargetManager.armyItems.isEmpty()) {
            Host.tap(map.findViewById(R.id.btnOnTarget));
        }
        Host.tap(map.findViewById(R.id.btnAction));
        Activity points = Host.next(map);
        // The attack points screen shows the chosen attack's title in upper case.
        assertEquals(ArmyManager.selectedAttack.getTitle().toUpperCase(), text(points, R.id.tvAttackName));
        Host.tap(points.findViewById(R.id.btnAction));
        AtomicReference<Intent> battle = new AtomicReference<>();
        // The points screen starts the battle after a delay, so each round advances the clock 100
        // ms and checks for a started activity.
        assertTrue("the battle starts", Host.waitFor(() -> {
            Host.advance(100);
            battle.set(shadowOf(points).getNextStartedActivity());
            return battle.get() != null;
        }));
        return Host.open(battle.get());
    }

    /** The callback the runner handed to the BattleAction that libGDX runs. */
    private static BattleActionCallback callbackOf(BattleActionRunner runner) throws Exception {
        // The runner's libGDX application listener is the BattleAction itself.
        BattleAction battle = (BattleAction) runner.getApplicationListener();
        // The callback field is private, so it is read by reflection; renaming it breaks every
        // test that ends a battle this way.
        Field f = BattleAction.class.getDeclaredField("battleActionCallback");
        f.setAccessible(true);
        return (BattleActionCallback) f.get(battle);
    }

    /** The battle ends with the result as the mini-game reports it; the result screen opens. */
    private static BattleActivity finish(BattleActionRunner runner, boolean success, String result) throws Exception {
        // The third argument is false: the in-battle help was not used, unlike in job22's first
        // test.
        callbackOf(runner).onFinishBattle(success, result, false);
        Activity battle = Host.next(runner);
        assertTrue("the battle result screen opens", battle instanceof BattleActivity);
        return (BattleActivity) battle;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void job24_trophiesWheelAfterSuccessfulAttack() throws Exception {
        Activity home = Player.startGame("Wheel Spinners");
        enemy("Wheel Foe");
        AttackDescriptor steal = attack(10);
        giveUnits(steal, 10);
        BattleActivity battle = finish(toBattle(home, steal), true, "MEDIUM_SUCCESS");
        // The screen shows the result with its underscore as a space, e.g. MEDIUM_SUCCESS as
        // "MEDIUM SUCCESS".
        assertTrue(Host.waitFor(() -> "MEDIUM SUCCESS".equals(text(battle, R.id.tvBattleResult))));
        // Trophies after the battle but before the wheel, so the wheel's prize alone can be
        // checked.
        long trophies = ArmyManager.army.getTotalSuccessfullAttacks();

        Host.tap(battle.findViewById(R.id.btnReturnHome));
        android.app.Dialog wheel = ShadowDialog.getLatestDialog();
        assertTrue("the trophies wheel shows", wheel != null && wheel.isShowing());
        Host.tap(wheel.findViewById(R.id.play));
        // Six seconds of clock lets the wheel stop and show its outcome.
        Host.advance(6000);
        String won = text(wheel, R.id.tvTrophies);
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\+(\\d+) trophies bonus won!").matcher(won);
        // The prize is the digits after "+", e.g. "+25 trophies bonus won!" gives 25; "No reward"
        // counts as 0.
        long prize = m.matches() ? Long.parseLong(m.group(1)) : 0;
        assertTrue(won, m.matches() || won.equals("No reward"));
        assertEquals(trophies + prize, ArmyManager.army.getTotalSuccessfullAttacks());
        Host.tap(wheel.findViewById(R.id.btnClose));
        // Closing the wheel finishes the result screen.
        assertTrue("closing the wheel returns home", battle.isFinishing());
    }

    @Test
    public void job25_attackPirate() throws Exception {
        Activity home = Player.startGame("Pirate Hunters");
        // With no infantry the pirate's marker dialog offers building units instead of an attack.
        ArmyManager.getAttackUnitByName("Infantry platoon").setAmount(0);
        Pirate pirate = WorldMapManager.getPirates().get(0);
        ((ViewPager) home.findViewById(R.id.informationViewPager)).setCurrentItem(4);
        Host.advance(500);
        // The marker is found by its tag being this very Pirate object.
        Player.tapMarker(t -> t == pirate);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("no infantry: the pirate can't be attacked", "BUILD ATTACK UNITS", text(dialog, R.id.btnOk));
        dialog.cancel();

        ArmyManager.getAttackUnitByName("Infantry platoon").setAmount(20);
        // Deterrence before the battle; a won pirate battle raises it by one, e.g. 3 to 4.
        int deterrence = LocalStorageManager.getValue(ArmyManager.MILITARY_DETERRENCE);
        BattleActivity battle = finish(pirateBattle(home, pirate), true, "MAJOR_SUCCESS");
        assertEquals("MAJOR SUCCESS", text(battle, R.id.tvBattleResult));
        assertEquals(deterrence + 1, ArmyManager.army.getMilitaryDeterrence());
        assertTrue("the pirate is marked defeated", MissionsManager.getIsDefeatedPirate(pirate));
    }

    @Test
    public void job25_pirateDefeatRaisesDeterrenceUpToTen() throws Exception {
        Activity home = Player.startGame("Sea Wolves");
        ArmyManager.getAttackUnitByName("Special reconnaissance team").setAmount(20);
        Pirate pirate = WorldMapManager.getPirates().get(2);
        ((ViewPager) home.findViewById(R.id.informationViewPager)).setCurrentItem(4);
        Host.advance(500);
        // Starting at 10 shows the cap: a lost battle changes nothing, and a won one leaves it at
        // 10.
        LocalStorageManager.setValue(ArmyManager.MILITARY_DETERRENCE, 10);
        BattleActivity lost = finish(pirateBattle(home, pirate), false, "MINOR_FAILURE");
        assertEquals("MINOR FAILURE", text(lost, R.id.tvBattleResult));
        assertFalse(MissionsManager.getIsDefeatedPirate(pirate));
        assertEquals(10, (int) LocalStorageManager.getValue(ArmyManager.MILITARY_DETERRENCE));

        finish(pirateBattle(home, pirate), true, "MINOR_SUCCESS");
        assertTrue(MissionsManager.getIsDefeatedPirate(pirate));
        assertEquals("deterrence stops at 10", 10, (int) LocalStorageManager.getValue(ArmyManager.MILITARY_DETERRENCE));
        // The army's field holds the same value as local storage.
        assertEquals(10, ArmyManager.army.getMilitaryDeterrence());
    }

    /** The pirate's marker, ATTACK, the attack points, the versus dialog: the battle starts. */
    private static BattleActionRunner pirateBattle(Activity home, Pirate pirate) throws Exception {
        Player.tapMarker(t -> t == pirate);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("ATTACK", text(dialog, R.id.btnOk));
        Host.tap(dialog.findViewById(R.id.btnOk));
        Activity points = Host.next(home);
        assertTrue(points instanceof AttackPowerPointsActivity);
        Host.tap(points.findViewById(R.id.btnAction));
        // A fixed 5.1 s advance lets the points screen start the battle, instead of toBattle's
        // polling.
        Host.advance(5100);
        BattleActionRunner runner = (BattleActionRunner) Host.next(points);
        assertNotNull("the battle starts", runner);
        return runner;
    }

    @Test
    public void job22_battleResultOpensBattleScreen_job23_serverRecordsAttack() throws Exception {
        Activity home = Player.startGame("Raiders");
        enemy("Foe Army");
        AttackDescriptor steal = attack(10);
        giveUnits(steal, 10);
        BattleActionRunner runner = toBattle(home, steal);
        // Gold after the battle starts but before its result, so only the loot adds to it.
        long goldBefore = ArmyManager.army.getResources();

        // the in-battle help was used: its use is recorded at the server's time before the result opens
        callbackOf(runner).onFinishBattle(true, "MAJOR_SUCCESS", true);
        // By the time the result screen is queued, the help's use is already stored.
        assertTrue(Host.waitFor(() -> shadowOf(runner).peekNextStartedActivity() != null));
        assertNotNull(MilitaryTechManager.getMilitaryTechCapabilityCounter(runner, "In battle instant help"));
        Activity battle = Host.next(runner);
        assertTrue("the battle result screen opens", battle instanceof BattleActivity);
        assertTrue(runner.isFinishing());
        // The target is read now, while the static selection still names the attacked army.
        String target = ArmyManager.selectedArmyToAttack.getId();
        Host.waitFor(() -> "MAJOR SUCCESS".equals(((TextView) battle.findViewById(R.id.tvBattleResult)).getText().toString()));
        assertEquals("MAJOR SUCCESS", ((TextView) battle.findViewById(R.id.tvBattleResult)).getText().toString());
        assertEquals("GOLD STOLEN", ((TextView) battle.findViewById(R.id.tvEnemyUnitsDestroyed)).getText().toString());
        assertTrue("gold is looted", ArmyManager.army.getResources() > goldBefore);

        JsonObject defender = Host.server.army(target);
        com.google.gson.JsonArray attacks = defender.getAsJsonArray("attacks");
        // The newest attack record is last in the defender's list.
        JsonObject record = attacks.get(attacks.size() - 1).getAsJsonObject();
        assertEquals(ArmyManager.army.getId(), record.get("attackerId").getAsString());
        assertEquals("MAJOR_SUCCESS", record.get("attackResult").getAsString());
        assertEquals(10, record.get("type").getAsInt());
    }

    @Test
    public void job22_swipingTheBattleOpensItsResult() throws Exception {
        Activity home = Player.startGame("Swipers");
        enemy("Swiped Foe");
        AttackDescriptor infantry = attack(1);
        giveUnits(infantry, 100);
        BattleActionRunner runner = toBattle(home, infantry);

        // the runner's own battle, played to its end by a finger on libGDX's headless backend
        assertTrue("the battle ends", main.java.createix.com.battleactionlib.BattleFinger.play(
                (BattleAction) runner.getApplicationListener(), 60));
        assertTrue(Host.waitFor(() -> shadowOf(runner).peekNextStartedActivity() != null));
        Activity battle = Host.next(runner);
        assertTrue("the battle result screen opens", battle instanceof BattleActivity);
        String result = battle.getIntent().getStringExtra(BattleActivity.ENEMY_ATTACK_RESULT);
        // valueOf throws unless the extra is an AttackResult name, so a made-up result fails the
        // test here.
        com.brivofen.gota.vo.server.Attack.AttackResult.valueOf(result);
        // E.g. MAJOR_FAILURE must show as "MAJOR FAILURE".
        assertTrue(Host.waitFor(() -> result.replace('_', ' ').equals(text(battle, R.id.tvBattleResult))));
    }

    @Test
    public void job22_surrenderEndsBattleAsMajorFailure() throws Exception {
        Activity home = Player.startGame("Quitters");
        enemy("Too Strong");
        AttackDescriptor infantry = attack(1);
        giveUnits(infantry, 100);
        BattleActionRunner runner = toBattle(home, infantry);
        long trophies = ArmyManager.army.getTotalSuccessfullAttacks();

        // Back during the battle asks whether to surrender.
        runner.onBackPressed();
        android.app.Dialog quit = ShadowDialog.getLatestDialog();
        assertEquals("SURRENDER", text(quit, R.id.btnOk));
        Host.tap(quit.findViewById(R.id.btnOk));
        BattleActivity battle = (BattleActivity) Host.next(runner);
        String target = ArmyManager.selectedArmyToAttack.getId();
        assertTrue(Host.waitFor(() -> "MAJOR FAILURE".equals(text(battle, R.id.tvBattleResult))));
        assertEquals("0", text(battle, R.id.tvArmyRank));
        assertEquals(View.GONE, battle.findViewById(R.id.btnDoubleYourTrophies).getVisibility());
        assertEquals(trophies, ArmyManager.army.getTotalSuccessfullAttacks());
        int left = ArmyManager.getAttackUnitByName("Heavy tanks platoon").getAmount();
        // giveUnits gave the attack's units 100 each; losing 7 to 10 of 100 leaves 90 to 93.
        assertTrue("7-10% of the tanks are lost: " + left, left >= 90 && left <= 93);
        com.google.gson.JsonArray attacks = Host.server.army(target).getAsJsonArray("attacks");
        JsonObject record = attacks.get(attacks.size() - 1).getAsJsonObject();
        assertEquals("MAJOR_FAILURE", record.get("attackResult").getAsString());
        // A surrender destroys none of the defender's units.
        assertEquals(0, record.getAsJsonObject("units").size());
    }

    @Test
    public void job23_stolenGoldIsCappedAndADailyAttackIsUsed() throws Exception {
        Activity home = Player.startGame("Robbers");
        // 1,000 gold before the battle, so the 5,100 won makes 6,100.
        ArmyManager.army.setResources(1000);
        Army rich = enemy("Rich Army", 1_000_000);
        ArmyItem target = new ArmyItem();
        target.setId(rich.getId());
        target.setName(rich.getName());
        // Putting the rich army on target makes toBattle's map step pick it.
        OnTargetManager.setArmy(target, home);
        AttackDescriptor steal = attack(10);
        giveUnits(steal, 10);
        int daily = LocalStorageManager.getValue(LocalStorageManager.DAILY_ATTACKS_REMAINING);
        BattleActivity battle = finish(toBattle(home, steal), true, "MAJOR_SUCCESS");
        assertEquals(rich.getId(), ArmyManager.selectedArmyToAttack.getId());
        assertTrue(Host.waitFor(() -> "MAJOR SUCCESS".equals(text(battle, R.id.tvBattleResult))));
        assertEquals("5% of 1,000,000 is capped at 5000, plus 100 for a major success", "+5100", text(battle, R.id.tvGoldEarned));
        assertEquals(6100, ArmyManager.army.getResources());
        assertEquals("+45", text(battle, R.id.tvXpGained));
        // One of the day's attacks is used up.
        assertEquals(daily - 1, (int) LocalStorageManager.getValue(LocalStorageManager.DAILY_ATTACKS_REMAINING));
    }

    /** The player's army as it stands now is sent to the server (the game's own update call). */
    private static void sync() {
        AtomicReference<Army> done = new AtomicReference<>();
        // Sent so the server's copy holds the 40 infantry before the enemy attacks it.
        RemoteService.getInstance().getArmyServiceApi().updateArmy(ArmyManager.army.getAccessToken(), null,
                ArmyManager.army.getId(), ArmyManager.army, new Callback<Army>() {
                    public void success(Army army, Response response) {
                        done.set(army);
                    }

                    public void failure(RetrofitError error) {
                        throw error;
                    }
                });
        // Waits for the reply so the attack below finds the updated army.
        assertTrue(Host.waitFor(() -> done.get() != null));
    }

    /** Another army destroys attack units of the player's (type 14) on the server; the player starts the game again. */
    private static Army attackedWhileAway(String name) {
        Player.startGame(name);
        ArmyManager.getAttackUnitByName("Infantry platoon").setAmount(40);
        // Saved locally too, so the restart loads the army with its 40 infantry.
        ArmyManager.saveArmyOnLocal(RuntimeEnvironment.getApplication());
        sync();
        Army foe = enemy("Night Raiders");
        attackOnPlayer(foe, "MAJOR_SUCCESS");
        return foe;
    }

    private static void attackOnPlayer(Army foe, String result) {
        AtomicReference<Attack> done = new AtomicReference<>();
        // Type 14 is the attack that destroys units, per the comment above; its result decides
        // whether any are lost.
        RemoteService.getInstance().getAttackServiceApi().attackArmyV3(ArmyManager.army.getId(), foe.getId(), 14, result,
                new Callback<Attack>() {
                    public void success(Attack attack, Response response) {
                        done.set(attack);
                    }

                    public void failure(RetrofitError error) {
                        throw error;
                    }
                });
        assertTrue(Host.waitFor(() -> done.get() != null));
    }

    /** The player starts the game again: the intro passes on to the welcome screen, which syncs and opens the home base. */
    private static Activity restart() {
        Activity home = Player.restart();
        // Reports the latest toast if the start-up did not reach the home base.
        assertTrue(home + " " + ShadowToast.getTextOfLatestToast(), home instanceof HomeBaseActivity);
        return home;
    }

    @Test
    public void job27_attackedWhileAwayShowsDamageOnStart() {
        Army foe = attackedWhileAway("Defenders");
        Activity home = restart();
        assertTrue(home instanceof HomeBaseActivity);
        android.app.Dialog alarm = dialogWith(R.id.showWarLog);
        // The alarm counts one new attack.
        assertTrue(text(alarm, R.id.messageAction), text(alarm, R.id.messageAction).contains(" 1 "));
        assertTrue(text(alarm, R.id.totalUnitsDestroyed).endsWith("1"));
        // 6 of 40 lost (15%) leaves 34.
        assertEquals("15% of 40 infantry lost", 34, ArmyManager.getAttackUnitByName("Infantry platoon").getAmount());
        // The attack is marked applied, so a later start does not take the units again.
        assertTrue(ArmyManager.army.getAttacks().get(0).getUpdated());
        Host.tap(alarm.findViewById(R.id.showWarLog));
        assertTrue(Host.next(home) instanceof WarLogActivity);

        // A second, failed attack, then another restart: the alarm again counts one attack and the
        // units stay at 34.
        attackOnPlayer(foe, "MINOR_FAILURE");
        restart();
        assertTrue(text(dialogWith(R.id.showWarLog), R.id.messageAction).contains(" 1 "));
        assertEquals("a failed attack costs nothing, and an attack is applied once", 34,
                ArmyManager.getAttackUnitByName("Infantry platoon").getAmount());
        // The failed attack's entry is first in the war log, ahead of the earlier one.
        assertTrue(WarLogManager.warLog.get(0).getTitle() + " | " + WarLogManager.warLog.get(1).getTitle(),
                WarLogManager.warLog.get(0).getTitle().contains("Night Raiders failed to initiate"));
    }

    @Test
    public void job28_warLogAttackDetailsAndGlobalNews() {
        Army foe = attackedWhileAway("Chroniclers");
        Activity home = restart();
        Host.tap(home.findViewById(R.id.flWarlog));
        WarLogActivity log = (WarLogActivity) Host.next(home);
        // The first page of the war log lists the attacks on the player.
        androidx.fragment.app.Fragment colony = log.getSupportFragmentManager().getFragments().get(0);
        assertTrue(colony instanceof WarlogColonyFragment);
        android.widget.ListView list = colony.getView().findViewById(R.id.warLogListView);
        assertTrue(Host.texts(list).toString(), Host.texts(list).get(0).contains("Night Raiders successfully initiated"));
        // The row click opens the attack's details dialog.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Host.idle();
        android.app.Dialog details = dialogWith(R.id.btnPutOnTarget);
        assertEquals("Night Raiders", text(details, R.id.tvAttackerName));
        assertEquals("UNITS DESTROYED", text(details, R.id.unitsTitleTv));
        // The 6 infantry lost in the attack appear in the destroyed units list.
        assertTrue(Host.texts(details.findViewById(R.id.destroyedListView)).toString().contains("6"));
        Host.tap(details.findViewById(R.id.btnPutOnTarget));
        assertEquals("We got him on our target!!", ShadowToast.getTextOfLatestToast());
        // The attacker becomes the first army on the target list.
        assertEquals(foe.getId(), OnTargetManager.armyItems.get(0).getId());

        ((ViewPager) log.findViewById(R.id.pager)).setCurrentItem(1);
        Host.idle();
        androidx.fragment.app.Fragment news = log.getSupportFragmentManager().getFragments().get(1);
        assertTrue(Host.waitFor(() -> news.getView() != null && ((android.widget.ListView) news.getView().findViewById(R.id.warLogListView)).getCount() > 0));
        assertTrue(Host.texts(news.getView()).toString(), Host.texts(news.getView()).toString().contains("Russia raises its military budget"));
    }

    @Test
    public void job26_putArmyOnTargetFromWorldMap() throws Exception {
        Player.startGame("Hunters");
        ArmyManager.saveArmyOnLocal(RuntimeEnvironment.getApplication());
        Army foe = enemy("Marked Army");
        // Restarted after the foe exists, so its marker can appear on the world map.
        Activity home = restart();
        ((ViewPager) home.findViewById(R.id.informationViewPager)).setCurrentItem(4);
        // Markers appear asynchronously; this waits for the foe's, found by its ArmyItem tag.
        assertTrue(Host.waitFor(() -> markerOf(foe.getId()) != null));
        Object foeTag = markerOf(foe.getId()).getTag();
        Player.tapMarker(t -> t == foeTag);
        android.app.Dialog options = ShadowDialog.getLatestDialog();
        assertEquals("PUT ON TARGET", text(options, R.id.btnOk));
        Host.tap(options.findViewById(R.id.btnOk));
        assertEquals("We got him on our target!!", ShadowToast.getTextOfLatestToast());
        assertEquals(foe.getId(), OnTargetManager.armyItems.get(0).getId());

        // the attack centre's ON TARGET with no attack chosen since the start: the first attack
        ArmyManager.selectedAttack = null;
        giveUnits(attack(10), 10);
        BattleActivity battle = finish(toBattle(home, null), true, "MINOR_SUCCESS");
        assertEquals("Steal gold", ArmyManager.selectedAttack.getTitle());
        assertEquals("ON TARGET picks the marked army", foe.getId(), ArmyManager.selectedArmyToAttack.getId());
        assertTrue(Host.waitFor(() -> "MINOR SUCCESS".equals(text(battle, R.id.tvBattleResult))));
    }

    /** A home base closed before the countries reach its world map, then the home base opened again: the new map shows the markers. */
    @Test
    public void job26_worldMapOfAHomeBaseOpenedAgain() throws Exception {
        Activity first = Player.startGame("Mappers");
        // the countries are fetched once per start of the program
        com.brivofen.gota.storage.CountriesManager.countryItems = null;
        // The home base closes before the countries arrive, so their reply lands after its map is
        // gone.
        Host.openAndCloseBeforeReplies(HomeBaseActivity.class);
        assertTrue(Host.waitFor(() -> com.brivofen.gota.storage.CountriesManager.countryItems != null));
        HomeBaseActivity home = Host.open(new Intent(first, HomeBaseActivity.class));
        ((ViewPager) home.findViewById(R.id.informationViewPager)).setCurrentItem(4);
        Host.idle();
        WorldMapFragment map = null;
        for (androidx.fragment.app.Fragment page : home.getSupportFragmentManager().getFragments()) {
            // Keeps the last WorldMapFragment among the pages; if none, map stays null and the
            // lines below throw.
            map = page instanceof WorldMapFragment ? (WorldMapFragment) page : map;
        }
        // SupportMapFragment keeps its map in a private field, read by reflection to get the map
        // on screen.
        Field own = com.google.android.gms.maps.SupportMapFragment.class.getDeclaredField("map");
        own.setAccessible(true);
        Object shown = own.get(map.getChildFragmentManager().findFragmentById(R.id.map));
        // Passes only when the manager's map is the new home base's map, not the closed one's, and
        // markers exist.
        assertTrue(Host.waitFor(() -> WorldMapManager.mMap == shown && !Player.markers().isEmpty()));
    }

    private static Marker markerOf(String armyId) {
        for (Marker m : Player.markers()) {
            // Only markers tagged with an ArmyItem are checked; the first with the id is returned,
            // else null.
            if (m.getTag() instanceof ArmyItem && armyId.equals(((ArmyItem) m.getTag()).getId())) {
                return m;
            }
        }
        return null;
    }
}
