/*
 * Drives the app end to end under Robolectric. Each test starts through Player, taps views and
 * moves between screens with Host, then checks where the army lives: ArmyManager.army in memory,
 * the device copy from loadArmyFromLocal, and the server copy read as JSON from Host.server. Tests
 * set static state directly before opening a screen so the app reads it: the army,
 * LocalStorageManager counters, HomeBaseActivity.serverTime and
 * InAppManager.userClickOnRateStartTime. Results that depend on a server reply are awaited through
 * awaitToast or Host.waitFor rather than read at once.
 */
package com.brivofen.gota;

import static com.brivofen.gota.Host.dialogWith;
import static com.brivofen.gota.Host.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.CountersManager;
import com.brivofen.gota.storage.CountriesManager;
import com.brivofen.gota.storage.FireBaseRemoteConfigManager;
import com.brivofen.gota.storage.InAppManager;
import com.brivofen.gota.storage.LocalStorageManager;
import com.brivofen.gota.storage.NaturalResourcesManager;
import com.brivofen.gota.storage.TutorialManager;
import com.brivofen.gota.vo.client.CountryDescriptor;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1-10 and the start-up sync: the army's account, its copy on the game server and the production cycle. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    // ------------------------------------------------------------------ helpers

    /** Waits for the server's reply to show the toast. */
    private static void awaitToast(String text) {
        // Host.waitFor's boolean decides the assertion. The message carries the last toast seen,
        // so a timeout shows what appeared instead.
        assertTrue("toast '" + text + "', last: " + toast(), Host.waitFor(() -> text.equals(toast())));
    }

    private static Dialog dialog() {
        // Returns the most recent dialog, so read it right after the step that opens it; a later
        // dialog hides an earlier one from this helper.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Casting to TextView also covers EditText inputs, as the etToken check uses; any other view
     * type throws ClassCastException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly; the app only sees it when the following button tap reads the field.
     */
    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static JsonObject stored() {
        // Looks up the server copy by the in-memory army's current id. After setId or a
        // re-creation, it follows the new id.
        return Host.server.army(ArmyManager.army.getId());
    }

    /** Launches the program again with the army stored on the device: the launcher passes straight on to Welcome. */
    private static WelcomeActivity relaunch() {
        // The cast throws if the launcher routes anywhere other than the welcome screen.
        return (WelcomeActivity) Player.relaunch();
    }

    /** HQ settings -> the account screen. */
    private static AccountActivity account(Activity home) {
        Host.tap(home.findViewById(R.id.ivSettings));
        return (AccountActivity) Host.next(home);
    }

    /** First start: past the intro, the army created by name on the welcome screen, on to the map. */
    private static Activity createOnWelcome(String name) {
        Activity intro = Player.launch();
        Host.tap(intro.findViewById(R.id.btnSkip));
        Activity welcome = Host.next(intro);
        type(welcome, R.id.armyName, name);
        Host.tap(welcome.findViewById(R.id.createBtn));
        // Uses the same 20_000 limit as the other tests that wait on a server round trip.
        return Host.follow(welcome, 20_000);
    }

    // ------------------------------------------------------------------ A. account and onboarding

    @Test
    public void job1_createArmyOnWelcome() {
        Activity intro = Player.launch();
        Host.tap(intro.findViewById(R.id.btnSkip));
        Activity welcome = Host.next(intro);
        assertTrue(welcome instanceof WelcomeActivity);
        // With no SIM country in the test environment, the welcome screen shows this toast before
        // anything is typed.
        assertEquals("no SIM country", welcome.getString(R.string.cant_determine_country), toast());
        Spinner countries = welcome.findViewById(R.id.countriesSpinner);
        // Scans without break. If FR is missing, nothing is selected and the countryCode assertion
        // below fails instead.
        for (int i = 0; i < countries.getCount(); i++) {
            if ("FR".equals(((CountryDescriptor) countries.getItemAtPosition(i)).getCode())) {
                countries.setSelection(i);
            }
        }
        type(welcome, R.id.armyName, "Iron Wolves");
        Host.tap(welcome.findViewById(R.id.createBtn));
        // The button is hidden at once on tap, before the server has answered.
        assertEquals(View.GONE, welcome.findViewById(R.id.createBtn).getVisibility());

        Activity map = Host.follow(welcome, 20_000);
        // A newly created army has no LatLng, so the flow goes to the map screen rather than the
        // home base.
        assertTrue("an army without a place goes to the map: " + map, map instanceof LocateArmyMapActivity);
        JsonObject onServer = stored();
        assertEquals("Iron Wolves", onServer.get("name").getAsString());
        assertEquals("FR", onServer.get("countryCode").getAsString());
        // The server's token must equal the in-memory one; restoring by token in job4 depends on
        // that match.
        assertEquals(onServer.get("accessToken").getAsString(), ArmyManager.army.getAccessToken());
        assertTrue(TutorialManager.getTutorialValue("ARMY_NAME_GIVEN"));

        Activity home = Player.placeHq(map);
        assertTrue(home instanceof HomeBaseActivity);
        // Lets the home base's scheduled UI work run before the title is read.
        Host.advance(1000);
        assertEquals("Iron Wolves", text(home, R.id.armyTitleValue));
    }

    @Test
    public void job1_6_anonymousArmyIsAskedForAName() {
        // The SIM code is lowercase "de" while the server holds "DE", so this also checks the
        // upper-casing.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.telephony.TelephonyManager.class)).setSimCountryIso("de");
        Activity home = Player.startGame("");
        assertEquals("the SIM's country is preset", "DE", stored().get("countryCode").getAsString());
        assertEquals(WelcomeActivity.ANONYMOUS_ARMY, ArmyManager.army.getName());
        assertEquals(WelcomeActivity.ANONYMOUS_ARMY, stored().get("name").getAsString());
        assertFalse(TutorialManager.getTutorialValue("ARMY_NAME_GIVEN"));

        // job 6's prompt: every 10th home base visit from level 2 while still anonymous
        ArmyManager.army.setLevel(2);
        ArmyManager.saveArmyOnLocal(home);
        // The counter is 9, and the visit below makes it 10. The army was saved at level 2 first
        // so the reopened screen reads that level.
        LocalStorageManager.setValue(LocalStorageManager.HOME_PAGE_RESUME_COUNTER, 9);
        Host.open(new Intent(home, HomeBaseActivity.class));
        Dialog prompt = dialogWith(R.id.btnSave);
        assertNotNull("name prompt", prompt);
        EditText name = prompt.findViewById(R.id.etArmyName);
        Host.tap(prompt.findViewById(R.id.btnSave));
        // An empty field leaves the dialog open and the stored name unchanged.
        assertTrue("an empty name is not saved", prompt.isShowing());
        assertEquals(WelcomeActivity.ANONYMOUS_ARMY, ArmyManager.army.getName());
        name.setText("Night Hawks");
        Host.tap(prompt.findViewById(R.id.btnSave));
        assertFalse(prompt.isShowing());
        // The save confirmation is read at once, without waiting for the server.
        assertEquals("Army name saved successfully!", toast());
        assertEquals("Night Hawks", ArmyManager.army.getName());
        assertTrue(TutorialManager.getTutorialValue("ARMY_NAME_GIVEN"));
    }

    @Test
    public void job2_resumeSyncsArmyWithServer() {
        Activity home = Player.startGame("Sync Army");
        ArmyManager.army.setResources(12345);
        // The value must reach the server through the sync on the next launch, which is checked
        // below.
        ArmyManager.saveArmyOnLocal(home);

        WelcomeActivity welcome = relaunch();
        // Welcome treats a stored army as existing: the create button is hidden and only the sync
        // spinner shows.
        assertEquals("an existing army is not created again", View.GONE, welcome.findViewById(R.id.createBtn).getVisibility());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.loadingProgress).getVisibility());
        Activity next = Host.follow(welcome, 20_000);
        assertTrue("placed army goes home: " + next, next instanceof HomeBaseActivity);
        assertEquals(12345, stored().get("resources").getAsLong());

        // a failed sync (the server has no such army) still goes on with the army on the device
        ArmyManager.army.setId("lost-army");
        // Saved on the device so the relaunch syncs with an id the server does not know.
        ArmyManager.saveArmyOnLocal(home);
        welcome = relaunch();
        next = Host.follow(welcome, 20_000);
        assertEquals("Network error! some functions may not work when offline.", toast());
        assertTrue(next instanceof HomeBaseActivity);
        // The device copy is kept untouched when the sync fails.
        assertEquals(12345, ArmyManager.army.getResources());

        // stored on the device but never on the server (last update 0): the next start creates it there
        ArmyManager.army.setLastUpdate(0);
        ArmyManager.saveArmyOnLocal(home);
        Host.follow(relaunch(), 20_000);
        assertNotNull(ArmyManager.army.getId());
        // A non-null id and a positive lastUpdate show that the army now exists on the server;
        // stored() then reads it under the new id.
        assertTrue(ArmyManager.army.getLastUpdate() > 0);
        assertEquals(12345, stored().get("resources").getAsLong());
    }

    @Test
    public void startupSync_welcomeAndHomeBaseCalls() {
        Activity home = Player.startGame("Startup Army");
        ArmyManager.saveArmyOnLocal(home);
        ArmyManager.totalMessagesCount = -1;
        // Sentinel values -1 and 0 let the waits below pass only once the app writes values it
        // fetched.
        HomeBaseActivity.serverTime = 0;
        // a technology level kept apart from the army by an older version moves into the army once
        LocalStorageManager.setValue(LocalStorageManager.MILITARY_TECHNOLOGIES_LEVEL, 5);
        // Must be saved to the device, or the relaunch would not see the level 5.
        LocalStorageManager.saveNumbersStorageOnLocal(home);
        Host.follow(relaunch(), 20_000);
        assertEquals(5, stored().get("technologyLevel").getAsInt());
        // After the move the device value reads -1 while the server copy holds 5.
        assertEquals(-1, (int) LocalStorageManager.getValue(LocalStorageManager.MILITARY_TECHNOLOGIES_LEVEL));
        assertTrue("message count fetched", Host.waitFor(() -> ArmyManager.totalMessagesCount == 0));
        assertTrue("server time fetched", Host.waitFor(() -> HomeBaseActivity.serverTime > 0));
        assertTrue("trends fetched", Host.waitFor(() -> NaturalResourcesManager.naturalResourceTrends != null));
        // Non-null alone would pass for an empty reply, so the trends must also be non-empty.
        assertFalse(NaturalResourcesManager.naturalResourceTrends.isEmpty());
    }

    @Test
    public void job3_placeHqOnWorldMap() {
        Activity map = createOnWelcome("Map Army");
        // Gives the map screen time to show its first instruction.
        Host.advance(100);
        assertEquals(map.getString(R.string.tap_on_map_to_set_location), text(map, R.id.tvInstruction));
        Host.tap(map.findViewById(R.id.btnNext));
        // No activity is started and no LatLng is set until a point is chosen.
        assertNull("NEXT does nothing before a point is chosen", shadowOf(map).getNextStartedActivity());
        assertNull(ArmyManager.army.getLatLng());

        View view = map.findViewById(R.id.map);
        // Touches the centre of the map view.
        Player.touch(view, view.getWidth() / 2f, view.getHeight() / 2f);
        assertEquals(map.getString(R.string.deploy_your_hq), text(map, R.id.tvInstruction));
        assertEquals(View.VISIBLE, map.findViewById(R.id.btnNext).getVisibility());
        Host.tap(map.findViewById(R.id.btnNext));
        assertTrue(Host.next(map) instanceof HomeBaseActivity);
        // In this setup the centre tap lands on the country's own point, so the HQ matches the
        // coordinates CountriesManager keeps for the army's country, within 0.01 degrees.
        com.brivofen.gota.vo.server.LatLng country = CountriesManager.countryCodeToLatLong.get(ArmyManager.army.getCountryCode());
        assertEquals(country.getLatitude(), ArmyManager.army.getLatLng().getLatitude(), 0.01);
        assertEquals(country.getLongitude(), ArmyManager.army.getLatLng().getLongitude(), 0.01);
    }

    @Test
    public void job4_restoreAccountByTokenAndMailIt() {
        assertTrue(createOnWelcome("Old Guard") instanceof LocateArmyMapActivity);
        String id = ArmyManager.army.getId();
        String token = ArmyManager.army.getAccessToken();

        // a new device: nothing stored, the welcome screen offers to restore
        Context app = RuntimeEnvironment.getApplication();
        // Clearing the "appLocal" preferences, with a synchronous commit, stands for a new device:
        // the relaunch finds no army.
        app.getSharedPreferences("appLocal", Context.MODE_PRIVATE).edit().clear().commit();
        WelcomeActivity welcome = relaunch();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.createBtn).getVisibility());
        Host.tap(welcome.findViewById(R.id.restoreYourAccount));
        AccountActivity account = (AccountActivity) Host.next(welcome);
        // With no stored army, the section showing one's own token is hidden.
        assertEquals(View.GONE, account.findViewById(R.id.myTokenContainer).getVisibility());

        View restore = account.findViewById(R.id.btnRestore);
        // Reset first so that a null toast() proves the empty token sent nothing.
        ShadowToast.reset();
        Host.tap(restore);
        assertNull("an empty token is not sent", toast());
        type(account, R.id.etToken, "not-a-token");
        Host.tap(restore);
        awaitToast("Failed to restore account!");
        // A failed restore clears the field and leaves the restore button available.
        assertEquals("", text(account, R.id.etToken));
        assertEquals(View.VISIBLE, restore.getVisibility());

        type(account, R.id.etToken, token);
        Host.tap(restore);
        awaitToast("Account restored successfully!");
        assertEquals(id, ArmyManager.army.getId());
        assertEquals("Old Guard", ArmyManager.army.getName());
        // The restored army is written to the device as well as kept in memory.
        assertEquals("Old Guard", ArmyManager.loadArmyFromLocal(app).getName());
        Host.advance(3000);
        // After a successful restore the screen finishes once 3000 of Host time has passed.
        assertTrue("the app closes", account.isFinishing());

        // mail one's own token
        account = Host.open(new Intent(app, AccountActivity.class));
        assertEquals(token, text(account, R.id.tokenId));
        Host.tap(account.findViewById(R.id.sendMail));
        Intent chooser = shadowOf(account).getNextStartedActivity();
        // The chooser wraps the real mail intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body, body.contains(token) && body.contains("Old Guard"));
        // With strict checking, starting an intent that nothing resolves throws
        // ActivityNotFoundException, which drives the no-client toast on the second tap.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Host.tap(account.findViewById(R.id.sendMail));
        assertEquals("There are no email clients installed.", toast());
    }

    @Test
    public void job5_redeemBonusCode() {
        Activity home = Player.startGame("Bonus Army");
        AccountActivity account = account(home);
        // Baseline for the crystal checks below.
        long crystals = ArmyManager.army.getBlackCoins();
        View claim = account.findViewById(R.id.btnBonus);

        ShadowToast.reset();
        Host.tap(claim);
        assertNull("an empty code is not sent", toast());
        type(account, R.id.etBonus, "WELCOME100");
        Host.tap(claim);
        awaitToast("Bonus applied successfully!");
        // The +100 must show both in memory and in the device copy.
        assertEquals(crystals + 100, ArmyManager.army.getBlackCoins());
        assertEquals(crystals + 100, ArmyManager.loadArmyFromLocal(account).getBlackCoins());
        assertEquals("", text(account, R.id.etBonus));

        // Reset before each expected failure. awaitToast matches on equal text, so a leftover
        // identical toast would pass without waiting.
        ShadowToast.reset();
        type(account, R.id.etBonus, "WELCOME100");
        Host.tap(claim);
        awaitToast("Bonus activation failed!");
        type(account, R.id.etBonus, "NO-SUCH-CODE");
        ShadowToast.reset();
        Host.tap(claim);
        awaitToast("Bonus activation failed!");
        // Neither the repeated code nor the unknown one changed the balance.
        assertEquals("a code counts once", crystals + 100, ArmyManager.army.getBlackCoins());
        assertEquals(View.VISIBLE, claim.getVisibility());
    }

    @Test
    public void job6_renameArmy() {
        Activity home = Player.startGame("First Name");
        AccountActivity account = account(home);
        ShadowToast.reset();
        Host.tap(account.findViewById(R.id.btnSaveName));
        assertNull("an empty name is not saved", toast());
        assertEquals("First Name", ArmyManager.army.getName());

        type(account, R.id.etArmyName, "Steel Lions");
        Host.tap(account.findViewById(R.id.btnSaveName));
        // The rename is confirmed locally at once, without a server round trip.
        assertEquals("Army name saved successfully!", toast());
        assertEquals("Steel Lions", ArmyManager.loadArmyFromLocal(account).getName());
        assertEquals("the server learns the name on the next sync", "First Name", stored().get("name").getAsString());

        // The relaunch sync is what carries the new name to the server.
        Activity next = Host.follow(relaunch(), 20_000);
        assertEquals("Steel Lions", stored().get("name").getAsString());
        Host.advance(1000);
        assertEquals("Steel Lions", text(next, R.id.armyTitleValue));
    }

    @Test
    public void job7_fetchArmyUpdate() {
        // the operator left two updates for this army (stubs/gameserver-seed.json)
        long start = FireBaseRemoteConfigManager.getInstance().getNumber(FireBaseRemoteConfigManager.INITIAL_CRYSTALS);
        Activity home = Player.startGame("Supply Drop Army");
        // The first seeded update (+50 crystals) is applied on the home base's own start, and its
        // message shows in a dialog.
        assertTrue("the home base applies the first by itself", Host.waitFor(() -> ArmyManager.army.getBlackCoins() == start + 50));
        assertEquals("Supplies from headquarters", ((TextView) dialog().findViewById(R.id.tvMessage)).getText().toString());

        long gold = ArmyManager.army.getResources();
        AccountActivity account = account(home);
        Host.tap(account.findViewById(R.id.btnUpdateArmy));
        awaitToast("Update found and applied successfully!.");
        // The second update adds 5000 gold and sets crystals to exactly 200, instead of adding to
        // them.
        assertEquals(gold + 5000, ArmyManager.army.getResources());
        assertEquals("a set value replaces", 200, ArmyManager.army.getBlackCoins());
        assertEquals(200, ArmyManager.loadArmyFromLocal(account).getBlackCoins());

        Host.tap(account.findViewById(R.id.btnUpdateArmy));
        // Both updates are used up, so a further check finds nothing and the crystals stay at 200.
        awaitToast("No update found!.");
        assertEquals(200, ArmyManager.army.getBlackCoins());
    }

    @Test
    public void job8_rateGameForCrystals() {
        Activity home = Player.startGame("Rating Army");
        ArmyManager.army.setLevel(2);
        // Saved so the screen built below reads level 2.
        ArmyManager.saveArmyOnLocal(home);
        long crystals = ArmyManager.army.getBlackCoins();

        // every 15th visit of the home base asks; coming back within 10 s does not count
        LocalStorageManager.setValue(LocalStorageManager.HOME_PAGE_RESUME_COUNTER, 14);
        // The counter at 14 becomes 15 on this visit, which brings up the rating prompt.
        ActivityController<HomeBaseActivity> base = Robolectric.buildActivity(HomeBaseActivity.class).setup();
        Host.idle();
        assertEquals("RATE US", ((TextView) dialog().findViewById(R.id.tvTitle)).getText().toString());
        Host.tap(dialog().findViewById(R.id.btnOk));
        Intent store = shadowOf(base.get()).getNextStartedActivity();
        // OK opens the store page built from the app's own package name.
        assertEquals("market://details?id=" + home.getPackageName(), store.getDataString());
        base.pause();
        // Pause and resume with no clock change count as 0 s in the store, which is under the 10 s
        // limit, so nothing is paid.
        base.resume();
        Host.idle();
        assertEquals("Please try rating again...", toast());
        assertEquals(crystals, ArmyManager.army.getBlackCoins());

        // 29 becomes 30 on the next resume, again a multiple of 15.
        LocalStorageManager.setValue(LocalStorageManager.HOME_PAGE_RESUME_COUNTER, 29);
        base.pause();
        base.resume();
        Host.idle();
        Host.tap(dialog().findViewById(R.id.btnOk));
        base.pause();
        InAppManager.userClickOnRateStartTime -= 11_000; // the player spends 11 s (wall clock) in the store
        base.resume();
        awaitToast("+25 crystals! Thanks for rating us!");
        // Exactly one payout of 25 crystals.
        assertEquals(crystals + 25, ArmyManager.army.getBlackCoins());
        assertTrue(TutorialManager.getTutorialValue("RATE_COMPLETED"));

        // asked again (the flag is kept on the device only): the server pays a rating once
        TutorialManager.setTutorialValue("RATE_COMPLETED", false);
        // 44 becomes 45, a multiple of 15, so the prompt returns.
        LocalStorageManager.setValue(LocalStorageManager.HOME_PAGE_RESUME_COUNTER, 44);
        base.pause();
        base.resume();
        Host.idle();
        Host.tap(dialog().findViewById(R.id.btnOk));
        base.pause();
        InAppManager.userClickOnRateStartTime -= 11_000;
        base.resume();
        awaitToast("You have already rated us! Thanks anyway...");
        // The server refuses a second payout, so crystals stay at +25.
        assertEquals(crystals + 25, ArmyManager.army.getBlackCoins());
    }

    // ------------------------------------------------------------------ B. production cycle

    /** Gold mines as the game stores them after building. */
    private static long mines(Activity home, int amount) {
        // Sets the gold mine count in memory and on the device, then returns the gold one
        // production action yields with that count.
        ArmyManager.getProductionUnitByName("Gold Mine").setAmount(amount);
        ArmyManager.saveArmyOnLocal(home);
        return ArmyManager.getGoldBalanceOnAction();
    }

    @Test
    public void job9_collectProductionCycle() {
        Activity home = Player.startGame("Mining Army");
        long perCycle = mines(home, 4);
        assertTrue(perCycle > 0);
        long gold = ArmyManager.army.getResources();
        // the game's cycle runs on the wall clock: the last cycle ended 58 s ago, then a minute ago
        CountersManager.saveActionsCounterOnLocal(home, System.currentTimeMillis() - 58_000);
        Host.advance(1000);
        // 58 s is under the 60 s level-1 cycle, so no gold is added.
        assertEquals(gold, ArmyManager.army.getResources());
        CountersManager.saveActionsCounterOnLocal(home, System.currentTimeMillis() - 60_500);
        Host.advance(1000);
        // 60.5 s passes exactly one cycle, so exactly one perCycle is added and saved.
        assertEquals("one cycle of a minute at level 1", gold + perCycle, ArmyManager.army.getResources());
        assertEquals(gold + perCycle, ArmyManager.loadArmyFromLocal(home).getResources());
        Host.advance(2000);
        // Commas are stripped because the label shows the number with grouping separators.
        assertEquals(String.valueOf(gold + perCycle), text(home, R.id.resourcesValue).replace(",", ""));

        // level 3: a cycle takes two minutes
        ArmyManager.army.setLevel(3);
        gold = ArmyManager.army.getResources();
        CountersManager.saveActionsCounterOnLocal(home, System.currentTimeMillis() - 61_000);
        Host.advance(1000);
        // 61 s is under the two-minute level-3 cycle.
        assertEquals(gold, ArmyManager.army.getResources());
        CountersManager.saveActionsCounterOnLocal(home, System.currentTimeMillis() - 120_500);
        Host.advance(1000);
        // 120.5 s passes one level-3 cycle: one perCycle.
        assertEquals(gold + perCycle, ArmyManager.army.getResources());
    }

    @Test
    public void job10_collectOfflineProduction() {
        Activity home = Player.startGame("Away Army");
        long perCycle = mines(home, 5);
        long gold = ArmyManager.army.getResources();
        // away for 3 cycles
        CountersManager.saveActionsCounterOnLocal(home, System.currentTimeMillis() - 3 * 60_000 - 500);
        Host.advance(1000);
        Dialog away = dialog();
        assertEquals("Production while away", ((TextView) away.findViewById(R.id.tvMessage)).getText().toString());
        assertEquals("Your gold mines generated " + (3 * perCycle) + " gold",
                ((TextView) away.findViewById(R.id.tvDescription)).getText().toString().replace(",", ""));
        Host.tap(away.findViewById(R.id.btnCancel));
        // Cancel still credits the three cycles; it only declines the video bonus.
        assertEquals(gold + 3 * perCycle, ArmyManager.army.getResources());

        // a long absence counts at most level + 3 cycles; the video offer adds the 15% it shows (no ad loads here)
        gold = ArmyManager.army.getResources();
        // Thirty minutes would be 30 cycles, but at level 1 the cap is 1 + 3 = 4, so 4 × perCycle
        // is expected.
        CountersManager.saveActionsCounterOnLocal(home, System.currentTimeMillis() - 30 * 60_000);
        Host.advance(1000);
        away = dialog();
        assertEquals("Your gold mines generated " + (4 * perCycle) + " gold",
                ((TextView) away.findViewById(R.id.tvDescription)).getText().toString().replace(",", ""));
        // The bonus uses integer maths, multiplying before dividing. If perCycle were 250, it
        // would be 1000 × 15 / 100 = 150 gold.
        assertEquals("Watch video ad\n+" + (4 * perCycle * 15 / 100) + " gold", ((TextView) away.findViewById(R.id.btnOk)).getText().toString().replace(",", ""));
        Host.tap(away.findViewById(R.id.btnOk));
        Host.advance(3000);
        assertEquals("No available ads! Applying reward...", toast());
        // With no ad loaded, the reward is still applied: the capped gold plus the 15% bonus.
        assertEquals("away gold + the 15% offered", gold + 4 * perCycle + 4 * perCycle * 15 / 100, ArmyManager.army.getResources());
    }
}
