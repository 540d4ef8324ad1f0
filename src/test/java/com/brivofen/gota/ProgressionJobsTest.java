/*
 * Drives the progression screens under Robolectric and checks their rules against the army held in
 * the static ArmyManager.army, which every step reads and writes. Each test starts a new army with
 * Player.startGame, edits the army's fields directly, and then lets Host.advance run the app's
 * timed checks so the screens react. Results are read back through Host.tap, Host.next,
 * ShadowDialog and ShadowToast. restart goes through Player.restart so that locally saved state is
 * loaded again. row, openAction and holdings find list rows by the model objects in their tags,
 * open a screen from the actions page, and total the player's crystals and units.
 */
package com.brivofen.gota;

import static com.brivofen.gota.Host.dialogWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.RewardManager;
import com.brivofen.gota.storage.RndManager;
import com.brivofen.gota.vo.client.CaptainInformation;
import com.brivofen.gota.vo.client.MilitaryTechCapability;
import com.brivofen.gota.vo.server.RndItem;
import com.brivofen.gota.vo.server.Captain;
import com.brivofen.gota.vo.server.AttackUnit;
import com.brivofen.gota.vo.server.Reward;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Jobs 29-35: levels, army rank, reward crates, R&D, military technology, capabilities and captains. */
@RunWith(RobolectricTestRunner.class)
public class ProgressionJobsTest {

    /**
     * Reads a text view in a dialog as a plain string; a wrong id fails the test through the cast
     * or a null view rather than returning a value.
     */
    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The player starts the game again: the intro passes on to the welcome screen, which syncs and opens the home base. */
    private static Activity restart() {
        // Passing the activity's string as the message means a failure names the screen actually
        // reached instead of the home base.
        Activity home = Player.restart();
        assertTrue(String.valueOf(home), home instanceof HomeBaseActivity);
        return home;
    }

    /**
     * Battle experience is set high enough that the limit of one level per check, not the worth,
     * decides the result. Advancing just over a second lets one check run and moves the level from
     * 1 to exactly 2. Each further 5 s allows another check; the third leaves the level at 3
     * because level 4 also needs army rank 2 and a clan.
     */
    @Test
    public void job29_levelUpAndNextLevelRequirements() {
        Activity home = Player.startGame("Climbers");
        assertEquals(1, ArmyManager.army.getLevel());
        ArmyManager.army.setBattleExperience(100_000);
        ArmyManager.updateWorth(home);
        Host.advance(1100);
        assertEquals("one level per check", 2, ArmyManager.army.getLevel());
        assertEquals("LEVEL 2", text(dialogWith(R.id.tvLevelSubTitle), R.id.tvLevelSubTitle));
        Host.advance(5000);
        assertEquals(3, ArmyManager.army.getLevel());
        Host.advance(5000);
        assertEquals("level 4 needs army rank 2 and a clan", 3, ArmyManager.army.getLevel());

        // After the restart the saved worth is beyond level 3's need, yet the rank bar is held at
        // 95 rather than 100. The requirements dialog lists the clan condition that blocks the
        // next level.
        home = restart();
        Host.advance(100);
        assertEquals("worth is past the next level, but the bar stops at 95%", 95,
                ((ProgressBar) home.findViewById(R.id.rankProgress)).getProgress());
        Host.tap(home.findViewById(R.id.btnNextLevelRequirements));
        Dialog requirements = ShadowDialog.getLatestDialog();
        assertEquals("LEVEL 3", text(requirements, R.id.tvLevelSubTitle));
        assertTrue(Host.texts(requirements.getWindow().getDecorView()).contains("Create a clan or request to join"));
    }

    /**
     * The threshold comes from ArmyManager rather than being hard-coded. needed − 1 attacks must
     * not promote, and exactly needed must, so an equal count is enough.
     */
    @Test
    public void job30_armyRankPromotion() {
        Player.startGame("Brawlers");
        int rank = ArmyManager.army.getAggressiveRank();
        int needed = ArmyManager.getNextAggressiveRankAttacks();
        ArmyManager.army.setTotalSuccessfullAttacks(needed - 1);
        Host.advance(1100);
        assertEquals("one trophy short", rank, ArmyManager.army.getAggressiveRank());
        ArmyManager.army.setTotalSuccessfullAttacks(needed);
        Host.advance(1100);
        assertEquals(rank + 1, ArmyManager.army.getAggressiveRank());
        // The promotion dialog is found by its line1Value view. It shows the new rank's name in
        // upper case and the threshold read again after promotion, which is now the one for the
        // rank after it.
        Dialog promotion = dialogWith(R.id.line1Value);
        assertEquals(ArmyManager.getNameForArmyRank(rank + 1).toUpperCase(), text(promotion, R.id.tvLevelSubTitle));
        assertEquals(String.valueOf(ArmyManager.getNextAggressiveRankAttacks()), text(promotion, R.id.line1Value));
    }

    /**
     * One supply crate is saved locally so that the next start finds it and opens the crate
     * dialog. holdings is taken before the restart so that any rise shows the crate's content was
     * credited, whatever it holds.
     */
    @Test
    public void job31_openRewardCrate() {
        Player.startGame("Collectors");
        List<Reward> rewards = new ArrayList<>();
        rewards.add(new Reward(RewardManager.REWARD_TYPE.SUPPLY_CRATE, 1));
        ArmyManager.army.setRewards(rewards);
        ArmyManager.saveArmyOnLocal(RuntimeEnvironment.getApplication());
        long before = holdings();

        restart();
        Dialog crate = dialogWith(R.id.unitsRewardedContainer);
        assertTrue(text(crate, R.id.messageAction).endsWith("supply crate"));
        assertTrue("the crate's content is credited", holdings() > before);
        // CLAIM is tapped until the dialog closes, at most 20 times, so a dialog that never closes
        // fails the assertion instead of looping forever.
        for (int taps = 0; taps < 20 && crate.isShowing(); taps++) {
            Host.tap(crate.findViewById(R.id.btnClaim));
        }
        assertFalse("CLOSE closes the crate", crate.isShowing());
        assertTrue("the crate is used up", ArmyManager.army.getRewards().isEmpty());
    }

    /** Opens the screen behind a button of the home base's actions page. */
    private static Activity openAction(Activity home, int button) {
        ((ViewPager) home.findViewById(R.id.informationViewPager)).setCurrentItem(2);
        // Page 2 of the information pager holds the action buttons. Idling lets the pager lay out
        // that page before its button is tapped, and Host.next returns the activity that the tap
        // started.
        Host.idle();
        Host.tap(home.findViewById(button));
        return Host.next(home);
    }

    /** The row of the list whose tag has the name. */
    private static View row(LinearLayout list, String name) {
        // Each row carries its model object as its tag, and the name is compared for the three tag
        // types of the R&D, technology and captain lists. Because && binds tighter than ||, each
        // type test guards its own cast. An absent name fails with AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            Object tag = list.getChildAt(i).getTag();
            if (tag instanceof RndItem && ((RndItem) tag).getName().equals(name)
                    || tag instanceof MilitaryTechCapability && ((MilitaryTechCapability) tag).getName().equals(name)
                    || tag instanceof CaptainInformation && ((CaptainInformation) tag).getName().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void job32_researchAndDevelopment() {
        Activity home = Player.startGame("Scientists");
        ArmyManager.army.setLevel(5);
        Activity rnd = openAction(home, R.id.btnResearch);
        assertTrue(rnd instanceof RnDActivity);
        LinearLayout items = rnd.findViewById(R.id.attackUnitsItemsContainer);
        View plant = row(items, "Power plant efficiency");
        RndItem item = (RndItem) plant.getTag();
        // Each requirement is set one below its amount, so OK must be refused with the toast and
        // the item must stay at level 0.
        Map<String, Integer> needs = RndManager.getRequirements(item);
        for (String name : needs.keySet()) {
            ArmyManager.getNaturalResourceByName(name).setAmount(needs.get(name) - 1);
        }
        Host.tap(plant.findViewById(R.id.btnAction));
        Dialog upgrade = ShadowDialog.getLatestDialog();
        Host.tap(upgrade.findViewById(R.id.btnOk));
        assertEquals("Units requirements are not met! Mine the required units", ShadowToast.getTextOfLatestToast());
        assertEquals(0, item.getLevel());

        // With 3 above each need, a successful upgrade must leave exactly 3 of each. For example,
        // a need of 500 set to 503 ends at 3, which shows that precisely the required amount is
        // spent.
        for (String name : needs.keySet()) {
            ArmyManager.getNaturalResourceByName(name).setAmount(needs.get(name) + 3);
        }
        Host.tap(upgrade.findViewById(R.id.btnOk));
        assertEquals(1, item.getLevel());
        assertFalse(upgrade.isShowing());
        for (String name : needs.keySet()) {
            assertEquals("the resources are spent", 3, ArmyManager.getNaturalResourceByName(name).getAmount());
        }
        assertEquals("Level 1", ((TextView) plant.findViewById(R.id.ownedValue)).getText().toString());

        // At level 10 a tap on the row itself, not on its button, gives only the maximum-level
        // toast.
        item.setLevel(10);
        Host.tap(plant);
        assertEquals("You are at maximum level!", ShadowToast.getTextOfLatestToast());

        // With no crystals, OK on the gold item's upgrade must open a different dialog and leave
        // its level at 0. Comparing the latest dialog's identity is enough to detect that a new
        // one opened.
        ArmyManager.army.setBlackCoins(0);
        View gold = row(items, "Max gold in action");
        Host.tap(gold);
        Dialog goldUpgrade = ShadowDialog.getLatestDialog();
        Host.tap(goldUpgrade.findViewById(R.id.btnOk));
        assertTrue("no crystals: the crystals offer opens", ShadowDialog.getLatestDialog() != goldUpgrade);
        assertEquals(0, ((RndItem) gold.getTag()).getLevel());
    }

    @Test
    public void job33_upgradeMilitaryTechnologyLevel() {
        Activity home = Player.startGame("Engineers");
        // Gold is set to zero so that the first UPGRADE tap opens the gold offer. At technology
        // level 0 the shown cost is 10,000.
        ArmyManager.army.setLevel(7);
        ArmyManager.army.setResources(0);
        Activity tech = openAction(home, R.id.btnMilitaryTech);
        assertTrue(tech instanceof MilitaryTechActivity);
        // waitFor polls until the upgrade panel exists and is visible, because it is not shown at
        // once when the screen opens.
        assertTrue(Host.waitFor(() -> tech.findViewById(R.id.llUpgradeContainer) != null
                && tech.findViewById(R.id.llUpgradeContainer).getVisibility() == View.VISIBLE));
        assertEquals("10,000", ((TextView) tech.findViewById(R.id.tvUpgradeCost)).getText().toString());
        Dialog before = ShadowDialog.getLatestDialog();
        Host.tap(tech.findViewById(R.id.btnUpgrade));
        assertTrue("no gold: the gold offer opens", ShadowDialog.getLatestDialog() != before);

        // With 20,500 gold, two performClick calls run before the looper handles any reply. Only
        // one payment may be taken: 20,500 − 10,000 = 10,500.
        ArmyManager.army.setResources(20_500);
        // a second tap on UPGRADE before the server's reply
        tech.findViewById(R.id.btnUpgrade).performClick();
        tech.findViewById(R.id.btnUpgrade).performClick();
        Host.idle();
        assertEquals("the level is paid once", 10_500, ArmyManager.army.getResources());
        assertTrue(Host.waitFor(() -> tech.findViewById(R.id.llUpgrading).getVisibility() == View.VISIBLE));
        Host.advance(1100);
        assertTrue(((TextView) tech.findViewById(R.id.tvUpgrading)).getText().toString().startsWith("Upgrading to level"));
        // Paying does not raise the level; it stays 0 while the upgrading panel counts down.
        assertEquals(0, ArmyManager.army.getTechnologyLevel());

        // One hour in, the time left starts with "23:", which matches a 24-hour upgrade.
        Host.advance(3600_000L);
        assertTrue(((TextView) tech.findViewById(R.id.tvUpgradeTimeLeft)).getText().toString().startsWith("23:"));
        // the countdown counts its own one-second ticks, which run a little behind the clock
        Host.advance(24 * 3600_000L);
        // Once the day has passed the level is 1, the upgrade panel returns, and the next level
        // costs 15,000.
        assertEquals("the level rises when the day is over", 1, ArmyManager.army.getTechnologyLevel());
        assertEquals(View.VISIBLE, tech.findViewById(R.id.llUpgradeContainer).getVisibility());
        assertEquals("15,000", ((TextView) tech.findViewById(R.id.tvUpgradeCost)).getText().toString());

        // 20,000 would cover 15,000, yet a cap dialog refuses the upgrade and takes no gold. Its
        // OK opens the R&D screen.
        ArmyManager.army.setResources(20_000);
        Host.tap(tech.findViewById(R.id.btnUpgrade));
        Dialog cap = ShadowDialog.getLatestDialog();
        assertEquals("Gold action exceeds the maximum", text(cap, R.id.tvTitle));
        assertEquals(20_000, ArmyManager.army.getResources());
        Host.tap(cap.findViewById(R.id.btnOk));
        assertTrue("GO TO RESEARCH", Host.next(tech) instanceof RnDActivity);
    }

    @Test
    public void job34_activateMilitaryCapability() {
        Activity home = Player.startGame("Hackers");
        // 400,000 gold is less than the activation price; the later drop from 600,000 to 100,000
        // shows that the price is 500,000.
        ArmyManager.army.setLevel(7);
        ArmyManager.army.setResources(400_000);
        Activity tech = openAction(home, R.id.btnMilitaryTech);
        assertTrue(Host.waitFor(() -> tech.findViewById(R.id.pager) != null));
        ((ViewPager) tech.findViewById(R.id.pager)).setCurrentItem(1);
        // The capabilities list is on page 1 of the screen's pager. Idling builds that page's rows
        // before they are looked up.
        Host.idle();
        LinearLayout items = tech.findViewById(R.id.llItemsContainer);
        View hacking = row(items, "Defense hacking");
        // A locked row states the technology level it needs. Impersonation attack needs 22, and
        // its dialog adds a target spinner and a BUY NOW button without a price. Tapping that
        // button leaves the dialog open.
        assertEquals("Requires technology level 6 \n or BUY NOW!", ((TextView) hacking.findViewById(R.id.disabledMessage)).getText().toString());
        Host.tap(row(items, "Impersonation attack"));
        Dialog locked = ShadowDialog.getLatestDialog();
        assertTrue(locked.findViewById(R.id.tvRequires).isShown());
        assertEquals("Requires technology level 22 \n or BUY NOW!", text(locked, R.id.tvRequires));
        assertTrue("the target to impersonate", locked.findViewById(R.id.enemiesSpinner).isShown());
        assertEquals("no price from the store", "BUY NOW", text(locked, R.id.btnBuyNow));
        Host.tap(locked.findViewById(R.id.btnBuyNow));
        assertTrue(locked.isShowing());
        Host.tap(locked.findViewById(R.id.btnClose));
        // Technology level 6 unlocks Defense hacking, whose dialog shows ACTIVATE and no target
        // spinner.
        ArmyManager.army.setTechnologyLevel(6);
        Host.tap(hacking);
        Dialog activate = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, activate.findViewById(R.id.btnActivate).getVisibility());
        assertFalse(activate.findViewById(R.id.enemiesSpinner).isShown());
        Host.tap(activate.findViewById(R.id.btnActivate));
        assertTrue("no gold: the gold offer opens", ShadowDialog.getLatestDialog() != activate);
        assertEquals(400_000, ArmyManager.army.getResources());
        // At 600,000 the activation completes asynchronously, so waitFor polls until gold reads
        // 100,000.
        ArmyManager.army.setResources(600_000);
        Host.tap(activate.findViewById(R.id.btnActivate));
        assertTrue(Host.waitFor(() -> ArmyManager.army.getResources() == 100_000));
        assertFalse(activate.isShowing());
        Host.advance(1100);
        assertEquals("Active", ((TextView) hacking.findViewById(R.id.building)).getText().toString());
        // Three and a half minutes later the row reads Cooling down. A tap then must not open a
        // dialog, which is checked by the latest dialog staying the same object.
        Host.advance(3 * 60_000L + 30_000);
        assertEquals("Cooling down", ((TextView) hacking.findViewById(R.id.building)).getText().toString());
        Dialog last = ShadowDialog.getLatestDialog();
        Host.tap(hacking);
        assertTrue("no new activation while cooling down", ShadowDialog.getLatestDialog() == last);
    }

    @Test
    public void job35_hireCaptainAndGiveXp() {
        // With no crystals HIRE opens the crystals offer. With 15 crystals the hire costs 10 and
        // leaves 5.
        Activity home = Player.startGame("Officers");
        ArmyManager.army.setLevel(7);
        ArmyManager.army.setBlackCoins(0);
        Activity captains = openAction(home, R.id.btnCaptains);
        assertTrue(captains instanceof CaptainsActivity);
        View infantry = row(captains.findViewById(R.id.captainsItemsContainer), "Infantry Corps Captain");
        Dialog before = ShadowDialog.getLatestDialog();
        Host.tap(infantry.findViewById(R.id.btnHire));
        assertTrue("no crystals: the crystals offer opens", ShadowDialog.getLatestDialog() != before);

        ArmyManager.army.setBlackCoins(15);
        Host.tap(infantry.findViewById(R.id.btnHire));
        assertEquals("Captain hired successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals(5, ArmyManager.army.getBlackCoins());
        // hired is the same object that later XP taps update, so its XP can be read directly
        // afterwards.
        Captain hired = ArmyManager.army.getCaptains().get(0);
        assertEquals("Infantry Corps Captain", hired.getName());
        assertEquals("no medals, no XP to use", View.INVISIBLE, infantry.findViewById(R.id.btnUseXp).getVisibility());

        // A medal property is set, and the screen is closed and reopened so that the XP button is
        // built again from the new properties.
        Map<String, String> medals = new HashMap<>();
        medals.put("MEDAL_OF_HONOR_2", "1");
        ArmyManager.army.setProperties(medals);
        captains.finish();
        captains = openAction(home, R.id.btnCaptains);
        infantry = row(captains.findViewById(R.id.captainsItemsContainer), "Infantry Corps Captain");
        assertEquals(View.VISIBLE, infantry.findViewById(R.id.btnUseXp).getVisibility());
        Host.tap(infantry.findViewById(R.id.btnUseXp));
        assertEquals("XP awarded to captain", ShadowToast.getTextOfLatestToast());
        // After a second tap the captain's XP is still 10: the one MEDAL_OF_HONOR_2 yields 10 XP
        // in all, usedXp records them, and the button hides.
        Host.tap(infantry.findViewById(R.id.btnUseXp));
        assertEquals(10, hired.getXp());
        assertEquals("the medal's 10 XP are used up", View.INVISIBLE, infantry.findViewById(R.id.btnUseXp).getVisibility());
        assertEquals(10, ArmyManager.army.getUsedXp());
    }

    /** Crystals plus all attack units. */
    private static long holdings() {
        // Only the rise in this total is used, so adding crystals and unit counts into one long
        // needs no weighting.
        long sum = ArmyManager.army.getBlackCoins();
        for (AttackUnit u : ArmyManager.army.getAttackUnits()) {
            sum += u.getAmount();
        }
        return sum;
    }
}
