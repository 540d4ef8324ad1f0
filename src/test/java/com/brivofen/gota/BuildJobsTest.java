/*
 * Covers the home-base production cycle, building and upgrading, finishing builds with crystals,
 * selling, and the finance screen. It also holds the helpers the attack tests import. start, own
 * and action put a game into a known state and open a screen. row, text, dialog, inDialog and
 * tapInDialog read and tap views. elapse advances build timers by rewriting BuildCounter start
 * times, because those timers read the wall clock. All tests share ArmyManager, CountersManager
 * and LocalStorageManager state, so each test sets levels, amounts and balances before acting and
 * reads them afterwards.
 */
package com.brivofen.gota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.CountersManager;
import com.brivofen.gota.storage.LocalStorageManager;
import com.brivofen.gota.storage.TutorialManager;
import com.brivofen.gota.vo.client.BuildCounter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import main.java.createix.com.battleactionlib.AttackType;

/** Jobs 11-18: the production cycle, building, finishing builds, selling and the finance view. */
@RunWith(RobolectricTestRunner.class)
public class BuildJobsTest {

    /** Starts a fresh game; later = a returning player, whose builds run on their timers (the first session builds at once). */
    static HomeBaseActivity start(String name, boolean later) {
        // isFirstTime is set only after the game has started, so it governs the builds made
        // afterwards.
        HomeBaseActivity home = (HomeBaseActivity) Player.startGame(name);
        TutorialManager.isFirstTime = !later;
        return home;
    }

    /** Sets owned amounts / building levels the way the game keeps them, then saves the army. */
    static void own(Activity screen, String unit, int amount) {
        // The owned amount is set, not added to. own(home, "Power Plant", 5) followed by own(home,
        // "Power Plant", 150) leaves 150. Barracks and Research Labs are looked up the same way,
        // as production units, so their amount is their building level.
        ArmyManager.getProductionUnitByName(unit).setAmount(amount);
        ArmyManager.saveArmyOnLocal(screen);
    }

    /** Swipes the home base to the actions page, taps a button and opens the screen it started. */
    static Activity action(HomeBaseActivity home, int button) {
        ((ViewPager) home.findViewById(R.id.informationViewPager)).setCurrentItem(2);
        Host.idle();
        Host.tap(home.findViewById(button));
        Activity screen = Host.next(home);
        // Callers read views as soon as this returns, so the one-second advance comes before the
        // return.
        Host.advance(1000);
        return screen;
    }

    /** Lets build time pass: the build timers read the wall clock, so the running builds' start is moved back, then the screens refresh. */
    static void elapse(long millis) {
        // Iterates over a copy of the counters, so replacing them cannot disturb the iteration.
        // Each counter is rebuilt with its start time moved back by millis. For example, nine
        // plants at 10 s each need elapse(90_000).
        for (BuildCounter counter : new ArrayList<>(CountersManager.buildCounters.values())) {
            CountersManager.putBuildCounter(new BuildCounter(counter.getUnit(), counter.getStartTime() - millis,
                    counter.getBuildAmount(), counter.getType()));
        }
        // The shifted times are saved first and the clock is moved afterwards, so the screens
        // refresh from the new start times.
        CountersManager.saveCountersOnLocal(RuntimeEnvironment.getApplication());
        Host.advance(3000);
    }

    static View row(Activity screen, String name) {
        ViewGroup rows = screen.findViewById(R.id.attackUnitsItemsContainer);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Each row is matched on its first text, the unit name. The production, defense and
            // forces screens all list their rows in attackUnitsItemsContainer.
            if (Host.texts(rows.getChildAt(i)).get(0).equals(name)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    static String text(View root, int id) {
        // The cast means the id must name a TextView or a subclass; for example, btnBuyNow is read
        // this way.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static Dialog dialog() {
        // If a tap showed nothing, this still returns the earlier dialog, which is why tests
        // compare with assertSame. It can also be null, which is why the waits check for null
        // first.
        return ShadowDialog.getLatestDialog();
    }

    static String inDialog(int id) {
        return text(dialog().getWindow().getDecorView(), id);
    }

    static void tapInDialog(int id) {
        Host.tap(dialog().findViewById(id));
    }

    static String dialogTexts() {
        // All texts in the dialog are joined into one string, which serves both contains checks
        // and assertion messages.
        return Host.texts(dialog().getWindow().getDecorView()).toString();
    }

    /** The No-gold / No-crystals dialog: the starter-pack offer with its "learn more" link. */
    static boolean starterPackOffer() {
        // The dialog must still be showing and contain the learn-more button; a leftover dialog
        // without it does not count.
        return dialog().isShowing() && dialog().findViewById(R.id.btnLearnMore) != null;
    }

    static long gold() {
        // Gold is the army's resources; crystals are its blackCoins.
        return ArmyManager.army.getResources();
    }

    @Test
    public void job11_finishProductionCycleNow() {
        HomeBaseActivity home = start("Cycle Army", false);
        own(home, "Power Plant", 2);
        own(home, "Gold Mine", 5);
        long gold = gold();
        long crystals = ArmyManager.army.getBlackCoins();
        // While free completions remain, the dialog offers one free. The count stored under
        // COMPLETE_NOW goes from 5 to 4.
        Host.tap(home.findViewById(R.id.actionIv));
        assertTrue(dialogTexts(), dialogTexts().contains("Complete now for free (5 left)"));
        tapInDialog(R.id.btnOk);
        assertEquals("five mines x 50 gold credited at once", gold + 250, gold());
        assertEquals("+250", text(ShadowToast.getLatestToast().getView(), R.id.balanceValueTv));
        assertEquals(4, (int) LocalStorageManager.getValue(LocalStorageManager.COMPLETE_NOW));
        assertEquals("a free completion costs no crystals", crystals, ArmyManager.army.getBlackCoins());

        // no free completions left: 1 crystal per 10 s left of the 1-minute cycle (15 s of it passed)
        LocalStorageManager.setValue(LocalStorageManager.COMPLETE_NOW, 0);
        // Saving a cycle start 15 s in the past leaves 45 s, which costs 4 crystals. Partial tens
        // are dropped, as 95 s costing 9 below confirms.
        CountersManager.saveActionsCounterOnLocal(home, System.currentTimeMillis() - 15_000);
        Host.tap(home.findViewById(R.id.actionIv));
        assertTrue(dialogTexts(), dialogTexts().contains("Complete now for 4 crystals?"));
        gold = gold();
        tapInDialog(R.id.btnOk);
        assertEquals(crystals - 4, ArmyManager.army.getBlackCoins());
        assertEquals(gold + 250, gold());

        // too few crystals: the starter-pack offer, nothing applied
        ArmyManager.army.setBlackCoins(0);
        gold = gold();
        Host.tap(home.findViewById(R.id.actionIv));
        tapInDialog(R.id.btnOk);
        assertTrue(starterPackOffer());
        assertEquals(gold, gold());

        // level 3: the cycle is 2 minutes, so 95 s are left after 25 s
        ArmyManager.army.setLevel(3);
        ArmyManager.army.setBlackCoins(20);
        CountersManager.saveActionsCounterOnLocal(home, System.currentTimeMillis() - 25_000);
        Host.tap(home.findViewById(R.id.actionIv));
        assertTrue(dialogTexts(), dialogTexts().contains("Complete now for 9 crystals?"));
        tapInDialog(R.id.btnOk);
        // The completion cost 9 crystals, so 20 − 9 = 11 remain.
        assertEquals(11, ArmyManager.army.getBlackCoins());
    }

    @Test
    public void job12_buildPowerPlantsAndGoldMines() {
        HomeBaseActivity home = start("Builder Army", true);
        Activity production = action(home, R.id.btnProduction);
        assertTrue(production instanceof ProductionActivity);
        View plants = row(production, "Power Plant");
        View mines = row(production, "Gold Mine");
        assertEquals("Requires Power Plant", text(mines, R.id.disabledMessage));

        Host.tap(plants);
        assertEquals("POWER PLANT", inDialog(R.id.tvUnitDescription));
        assertEquals("picker starts at the level-1 maximum of 10 x 50 gold", "500", inDialog(R.id.tvBuyCost));
        // One step down in the picker leaves 9 plants: 9 × 50 = 450.
        tapInDialog(R.id.btnPickerMinus);
        assertEquals("450", inDialog(R.id.tvBuyCost));
        tapInDialog(R.id.btnBuyOk);
        // Starting from 10,000 gold, the cost is taken when the build is ordered, not when it
        // finishes.
        assertEquals(10000 - 450, gold());
        Host.advance(1000);
        assertEquals("Building (9)", text(plants, R.id.building));
        elapse(90_000); // 10 s per unit
        assertEquals("9", text(plants, R.id.ownedValue));
        // Nine plants show 900 power, which is 100 each.
        assertEquals("900", text(production, R.id.powerValue));

        Host.tap(mines);
        assertEquals("capped at the 11 mine slots of level 1", "1,100", inDialog(R.id.tvBuyCost));
        tapInDialog(R.id.btnBuyOk);
        // Eleven mines at 10 s each take 110 s.
        elapse(110_000);
        assertEquals("11/11", text(mines, R.id.ownedValue));
        // 900 − 790 = 110 means each mine uses 10 power. The gold per action is 11 × 50 = 550, the
        // same 50 per mine as in job11.
        assertEquals("790", text(production, R.id.powerValue));
        assertEquals(550, ArmyManager.getGoldBalanceOnAction());

        Host.tap(mines);
        // With all 11 slots filled, tapping the row shows the cap message instead of a picker.
        assertTrue(dialogTexts(), dialogTexts().contains("Maximum amount reached"));
    }

    @Test
    public void buildChecks() {
        HomeBaseActivity home = start("Checked Army", true);
        // Level 5 raises the plant price and the picker maximum, to 50 plants at 250 gold each.
        ArmyManager.army.setLevel(5);
        own(home, "Power Plant", 1);
        own(home, "Gold Mine", 10);
        Activity production = action(home, R.id.btnProduction);
        View plants = row(production, "Power Plant");

        ArmyManager.army.setResources(10);
        // With 10 gold the buy dialog does not open; the starter-pack offer shows instead.
        Host.tap(plants);
        assertTrue("no gold: starter-pack offer", starterPackOffer());

        ArmyManager.army.setResources(1000);
        Host.tap(plants);
        tapInDialog(R.id.btnBuyOk); // 50 plants x 250 gold at level 5
        // 1,000 gold / 250 per plant = 4 affordable plants.
        assertEquals("Not enough gold! Max amount to build is: 4", ShadowToast.getTextOfLatestToast());

        ArmyManager.army.setResources(100_000);
        Host.tap(plants);
        tapInDialog(R.id.btnBuyOk);
        // 50 × 250 = 12,500 gold is affordable but over the 10,000 cap per action, so nothing is
        // charged.
        assertTrue(dialogTexts(), dialogTexts().contains("Gold action exceeds the maximum"));
        assertTrue(dialogTexts().contains("Max gold in action is: 10,000. Upgrade max gold in action from 'RESEARCH'"));
        assertEquals(100_000, gold());

        // 10 mines use all the power of one plant
        Host.tap(row(production, "Gold Mine"));
        tapInDialog(R.id.btnBuyOk);
        assertEquals("Insufficient power! Build more power plants", ShadowToast.getTextOfLatestToast());
        assertEquals(100_000, gold());
        // Neither refused build created a counter. Null is accepted because no counter may have
        // existed yet.
        assertTrue(CountersManager.buildCounters == null || CountersManager.buildCounters.isEmpty());
    }

    @Test
    public void job13_upgradeAndDowngradeArmyBuilding() {
        HomeBaseActivity home = start("Barracks Army", true);
        ArmyManager.army.setLevel(2);
        own(home, "Power Plant", 5);
        own(home, "Gold Mine", 5);
        Activity production = action(home, R.id.btnProduction);
        View barracks = row(production, "Barracks");

        // The unbuilt barracks offers an upgrade to level 1 for 400 gold.
        Host.tap(barracks);
        assertEquals("Upgrade to level 1", inDialog(R.id.tvDetails));
        assertEquals("400", inDialog(R.id.tvBuyCost));
        long gold = gold();
        tapInDialog(R.id.btnUpgrade);
        assertEquals(gold - 400, gold());
        Host.advance(1000);
        assertEquals("Upgrading", text(barracks, R.id.building));
        // The barracks upgrade takes 20 s, the same duration job16 finishes for 1 crystal.
        elapse(20_000);
        assertEquals("Level 1", text(barracks, R.id.ownedValue));
        assertEquals("infantry capacity of barracks level 1", 10, ArmyManager.getMaxUnitsToBuild("Infantry platoon", 1));

        Host.tap(barracks);
        assertEquals("Upgrade to level 2", inDialog(R.id.tvDetails));
        assertEquals("10", inDialog(R.id.tvMaxUnitsToBuild));
        assertEquals("(+10)", inDialog(R.id.tvMaxUnitsToBuildFromPreviousLevel));
        gold = gold();
        // Downgrading from level 1 drops the barracks to 0 without a refund, and its owned text
        // goes blank.
        tapInDialog(R.id.btnDowngrade);
        assertEquals(0, ArmyManager.getProductionUnitByName("Barracks").getAmount());
        assertEquals("no refund", gold, gold());
        Host.advance(1000);
        assertEquals("", text(barracks, R.id.ownedValue));

        Host.tap(barracks);
        // A second downgrade at level 0 is refused with a toast.
        tapInDialog(R.id.btnDowngrade);
        assertEquals("Unit is at the minimum level!", ShadowToast.getTextOfLatestToast());

        ArmyManager.army.setResources(300); // opens the dialog, short of the 400 upgrade
        Host.tap(barracks);
        tapInDialog(R.id.btnUpgrade);
        assertTrue(starterPackOffer());
        assertEquals(300, gold());

        ArmyManager.army.setResources(10_000);
        // 50 mines use 50 × 10 = 500 power, all that the 5 plants make at 100 each.
        own(production, "Gold Mine", 50); // mines take all the power
        Host.advance(1000);
        Host.tap(barracks);
        tapInDialog(R.id.btnUpgrade);
        assertEquals("Insufficient power! Build more power plants", ShadowToast.getTextOfLatestToast());
        assertEquals(10_000, gold());
    }

    @Test
    public void job14_buildDefenseUnitsAndSeeDefensePoints() {
        HomeBaseActivity home = start("Defender Army", true);
        own(home, "Power Plant", 5);
        own(home, "Gold Mine", 5);
        Activity defense = action(home, R.id.btnDefense);
        View bunkers = row(defense, "Bunker");

        Dialog before = dialog();
        Host.tap(row(defense, "Anti tanks weapon"));
        assertSame("a unit that needs level 2 opens nothing", before, dialog());

        Host.tap(bunkers);
        assertEquals("BUNKER", inDialog(R.id.tvUnitDescription));
        // Ten bunkers (capacity 10 × level 1) at 100 gold each cost 1,000.
        assertEquals("capacity 10 x level 1 at 100 gold", "1,000", inDialog(R.id.tvBuyCost));
        long gold = gold();
        tapInDialog(R.id.btnBuyOk);
        assertEquals(gold - 1000, gold());
        // Ten bunkers at 10 s each take 100 s.
        elapse(100_000);

        assertEquals("10", text(bunkers, R.id.ownedValue));

        Host.tap(defense.findViewById(R.id.showDefensePoints));
        assertEquals("DEFENSE POINTS", inDialog(R.id.tvTitle));
        // Defense points are keyed by attack type, found from the bunker's unit category. The
        // dialog must show that number somewhere in its texts.
        AttackType type = ArmyManager.getAttackTypeByUnitCategory(ArmyManager.getDefenceUnitByName("Bunker").getUnitCategory());
        int points = ArmyManager.getDefensePoints().get(type);
        assertTrue(points > 0);
        assertTrue(dialogTexts(), dialogTexts().contains(String.valueOf(points)));

        // a premium unit's dialog opens though the store has given no price
        Host.tap(((ViewGroup) defense.findViewById(R.id.llPremiumDefense)).getChildAt(0));
        assertEquals("DRONES DEFENSE SYSTEM", inDialog(R.id.tvTitle));
        assertEquals("BUY NOW", inDialog(R.id.btnBuyNow));
    }

    @Test
    public void job15_buildAttackUnits() {
        HomeBaseActivity home = start("Attacker Army", true);
        own(home, "Power Plant", 5);
        own(home, "Gold Mine", 5);
        own(home, "Power Plant", 150); // the research labs use 10000 kW
        own(home, "Barracks", 1);
        own(home, "Research Labs", 1);
        Activity forces = action(home, R.id.btnAttackForces);
        View infantry = row(forces, "Infantry platoon");

        Dialog before = dialog();
        Host.tap(row(forces, "Heavy artillery battery"));
        assertSame("a unit without its factory opens nothing", before, dialog());

        Host.tap(infantry);
        // The cap of 10 comes from Barracks level 1, as maxBuildValue shows.
        assertEquals("0 (max 10)", inDialog(R.id.youOwnValue));
        assertEquals("Barracks level 1", inDialog(R.id.maxBuildValue));
        long gold = gold();
        tapInDialog(R.id.btnBuyOk);
        // Ten platoons at 50 gold each cost 500.
        assertEquals(gold - 500, gold());
        elapse(100_000);
        assertEquals("10", text(infantry, R.id.ownedValue));
        Host.tap(infantry);
        assertEquals("10 (max 10)", inDialog(R.id.youOwnValue));

        // a special unit: one at a time, for gold and crystals
        View sabotage = row(forces, "Sabotage platoon");
        long crystals = ArmyManager.army.getBlackCoins();
        Host.tap(sabotage);
        assertEquals("1,000", inDialog(R.id.tvBuyCost));
        tapInDialog(R.id.btnBuyOk);
        // The special unit costs 3 crystals on top of its 1,000 gold.
        assertEquals(crystals - 3, ArmyManager.army.getBlackCoins());
        Host.advance(1000);
        assertEquals("Building (1)", text(sabotage, R.id.building));

        // Two crystals are under the 3 needed, so the offer shows before any buy dialog.
        ArmyManager.army.setBlackCoins(2);
        Host.tap(row(forces, "Nuclear bomber"));
        assertTrue("3 crystals needed", starterPackOffer());

        // Clearing the owned infantry leaves room under the cap, so the gold check is the one that
        // fails: 60 / 50 = 1.
        ArmyManager.getAttackUnitByName("Infantry platoon").setAmount(0);
        ArmyManager.army.setResources(60);
        Host.tap(infantry);
        tapInDialog(R.id.btnBuyOk);
        assertEquals("Not enough gold! Max amount to build is: 1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void job16_finishRunningBuildNow() {
        HomeBaseActivity home = start("Hurry Army", true);
        ArmyManager.army.setLevel(3);
        own(home, "Power Plant", 5);
        own(home, "Gold Mine", 5);
        Activity defense = action(home, R.id.btnDefense);
        View bunkers = row(defense, "Bunker");
        Host.tap(bunkers);
        tapInDialog(R.id.btnBuyOk); // 30 bunkers, 10 s each
        Host.advance(1000);

        ArmyManager.army.setBlackCoins(0);
        Host.tap(bunkers);
        assertEquals("Finish now?", inDialog(R.id.tvMessage));
        // Thirty bunkers at 10 s each take 300 s. About 299 s remain after the one-second advance,
        // which is 4 whole minutes and so 4 crystals.
        assertEquals("1 crystal per whole minute left", "Finish building for 4 crystals?", inDialog(R.id.tvDescription));
        tapInDialog(R.id.btnOk);
        assertTrue(starterPackOffer());
        // The refused finish leaves the build running, so none are owned yet.
        assertEquals("0", text(bunkers, R.id.ownedValue));

        ArmyManager.army.setBlackCoins(5);
        Host.tap(bunkers);
        tapInDialog(R.id.btnOk);
        // 5 − 4 = 1 crystal remains, all 30 bunkers are credited, and the build counter is
        // removed.
        assertEquals(1, ArmyManager.army.getBlackCoins());
        assertEquals(30, ArmyManager.getDefenceUnitByName("Bunker").getAmount());
        Host.advance(1000);
        assertEquals("30", text(bunkers, R.id.ownedValue));
        assertTrue(CountersManager.buildCounters.isEmpty());

        // the production screen: a 20 s barracks upgrade costs the minimum of 1 crystal
        Activity production = action(home, R.id.btnProduction);
        View barracks = row(production, "Barracks");
        Host.tap(barracks);
        tapInDialog(R.id.btnUpgrade);
        Host.advance(1000);
        Host.tap(barracks);
        // 20 s left is no whole minute, yet the price is still 1 crystal. Paying it leaves 1 − 1 =
        // 0.
        assertEquals("Finish building for 1 crystals?", inDialog(R.id.tvDescription));
        tapInDialog(R.id.btnOk);
        assertEquals(0, ArmyManager.army.getBlackCoins());
        assertEquals("Level 1", text(barracks, R.id.ownedValue));
    }

    @Test
    public void finishNowAfterBuildCompleted() {
        HomeBaseActivity home = start("Late Hurry Army", true);
        ArmyManager.army.setLevel(3);
        own(home, "Power Plant", 5);
        own(home, "Gold Mine", 5);
        Activity defense = action(home, R.id.btnDefense);
        View bunkers = row(defense, "Bunker");
        Host.tap(bunkers);
        tapInDialog(R.id.btnBuyOk); // 30 bunkers, 10 s each
        Host.advance(1000);

        // "Finish now?" stays open while the build completes on its timer
        ArmyManager.army.setBlackCoins(5);
        Host.tap(bunkers);
        assertEquals("Finish now?", inDialog(R.id.tvMessage));
        // 400 s is more than the 300 s the build needs, so the build completes on its timer while
        // the dialog is still open.
        elapse(400_000);
        tapInDialog(R.id.btnOk);
        assertEquals("a finished build costs nothing", 5, ArmyManager.army.getBlackCoins());
        assertEquals("the units are credited once", 30, ArmyManager.getDefenceUnitByName("Bunker").getAmount());
        Host.advance(1000);
        assertEquals("30", text(bunkers, R.id.ownedValue));
    }

    @Test
    public void job17_sellUnits() {
        HomeBaseActivity home = start("Seller Army", true);
        own(home, "Power Plant", 10);
        Activity production = action(home, R.id.btnProduction);
        View plants = row(production, "Power Plant");
        Host.tap(plants);
        // On the unit dialog, btnSellOk opens the sell dialog.
        tapInDialog(R.id.btnSellOk);
        assertEquals("SELL POWER PLANT", inDialog(R.id.tvUnitDescription));
        assertEquals("10", inDialog(R.id.youOwnValue));
        assertEquals("half of the 50 gold price", "25", inDialog(R.id.worthValue));
        // Four plus taps from zero make 4 × 25 = 100 gold, which leaves 10 − 4 = 6 plants.
        for (int i = 0; i < 4; i++) {
            tapInDialog(R.id.btnPickerPlus);
        }
        assertEquals("100", inDialog(R.id.tvSellCost));
        long gold = gold();
        tapInDialog(R.id.btnSellOk);
        assertEquals(gold + 100, gold());
        Host.advance(1000);
        assertEquals("6", text(plants, R.id.ownedValue));
    }

    @Test
    public void job18_financeView() {
        HomeBaseActivity home = start("Finance Army", false);
        Activity production = action(home, R.id.btnProduction);
        Host.tap(production.findViewById(R.id.showFinance));
        Activity finance = Host.next(production);
        assertTrue(finance instanceof FinanceActivity);
        assertEquals("The finance screen can help you manage a positive gold balance.", text(finance, R.id.tutorialText));
        ViewPager pages = finance.findViewById(R.id.informationViewPager);
        // At level 1 the pager has two pages.
        assertEquals(2, pages.getAdapter().getCount());
        // Three taps step through the tutorial. Afterwards it is hidden, and FINANCE is marked as
        // seen.
        for (int i = 0; i < 3; i++) {
            Host.tap(finance.findViewById(R.id.nextTutorial));
        }
        assertEquals(View.GONE, finance.findViewById(R.id.tutorialContainer).getVisibility());
        assertTrue(TutorialManager.getTutorialValue("FINANCE"));
        assertFalse("the defence tutorial is still to come", TutorialManager.getTutorialValue("DEFENCE"));
        // level 1: the clan and country pages tell when they open
        assertEquals("[Clans are available at level 3, Countries are available at level 5]", Host.texts(pages).toString());
    }
}
