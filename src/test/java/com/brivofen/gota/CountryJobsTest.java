/*
 * Drives the game's country, election, military project, diplomacy, war and event screens end to
 * end under Robolectric, checking what screens and toasts show and what the server behind Host
 * stores. Each test starts a player's game through Player, taps views through Host and compares
 * the result with `Host.server.data(...)`. Static helpers create other players' armies and events
 * over the server's HTTP API, find list rows and dialogs by their text, and move the army by
 * saving it locally and restarting. Most replies arrive asynchronously, so tests poll with
 * `Host.waitFor` and run `Host.idle` or `Host.advance` before asserting. Static state in
 * ArmyManager, DiplomacyActivity and RemoteService is shared across tests, so tests that change it
 * reset or restore it themselves.
 */
package com.brivofen.gota;

import static com.brivofen.gota.Host.toast;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.LocalStorageManager;
import com.brivofen.gota.storage.MilitaryProjectsManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/**
 * Robolectric supplies Activities, Dialogs, toasts and the main looper without a device, which
 * every `Host.tap` and `ShadowDialog` lookup below relies on.
 */
@RunWith(RobolectricTestRunner.class)
public class CountryJobsTest {

    /** Lets the replies still on their way reach the screens of this test before the next one starts. */
    @After
    public void drain() throws InterruptedException {
        // The wall-clock sleep gives background requests time to finish; the idle that follows
        // runs the callbacks they posted. Without both, a late reply could change ArmyManager or a
        // screen during the next test.
        Thread.sleep(500);
        Host.idle();
    }

    /** Calls the stand-in server's HTTP API as another player's game would. */
    static String http(String method, String path, String json) {
        // Passes a null token, so the request goes out as an anonymous caller rather than as any
        // army.
        return http(method, path, json, null);
    }

    static String http(String method, String path, String json, String token) {
        // Host.http takes the token before the body, so the last two arguments swap places here.
        return Host.http(method, path, token, json);
    }

    /** Another player's army, created through the server as its game would; answers the stored army. */
    static JsonObject otherArmy(String name, String country, long worth) {
        // The body is built by concatenation, so the name and country must not contain quotes or
        // backslashes. For example ("Rival One", "FR", 90_000_000) sends {"name":"Rival
        // One","countryCode":"FR","worth":90000000,"level":9}. The reply must be a JSON object or
        // the parse throws.
        return JsonParser.parseString(http("POST", "/armies", "{\"name\":\"" + name + "\",\"countryCode\":\"" + country
                + "\",\"worth\":" + worth + ",\"level\":9}")).getAsJsonObject();
    }

    static String texts(View v) {
        // Joins the hierarchy's texts with "|" in the order Host.texts lists them, so
        // `startsWith("Alpha|")` checks that "Alpha" is the first text shown.
        return String.join("|", Host.texts(v));
    }

    static String texts(Dialog d) {
        // Uses the decor view so the whole dialog window, not just its content area, is searched.
        return texts(d.getWindow().getDecorView());
    }

    /** Opens the own country from the HQ page's country panel and waits for it to load. */
    static CountryActivity openCountry(Activity hb) {
        // The cast throws if the tap opened any screen other than CountryActivity. The wait ends
        // only once the info container becomes visible, which marks the country data as loaded.
        Host.tap(hb.findViewById(R.id.countryContainer));
        CountryActivity c = (CountryActivity) Host.next(hb);
        assertTrue(Host.waitFor(() -> c.findViewById(R.id.infoContainer).getVisibility() == View.VISIBLE));
        return c;
    }

    static void page(Activity a, int index) {
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(index);
        // `setCurrentItem` only queues the page change; idling runs it so the page's views exist
        // before the caller looks them up.
        Host.idle();
    }

    @Test
    public void job56_viewArmyProfile() {
        Activity hb = Player.startGame("Alpha");
        Host.tap(hb.findViewById(R.id.flProfile));
        // The profile tap shows a dialog directly, so the latest shown dialog is the profile.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(Host.waitFor(() -> d.findViewById(R.id.infoContainer).getVisibility() == View.VISIBLE));
        // The first argument makes a failure print the dialog's full text.
        assertTrue(texts(d), texts(d).startsWith("Alpha|"));
        assertTrue(texts(d).contains("Medal Of Honor"));
    }

    @Test
    public void job57_viewRanks() {
        // a new start of the program holds no ranks yet (earlier tests here left theirs in the cache)
        ArmyManager.armyItems = null;
        // Created before the game starts so the ranks the new start fetches already include this
        // army.
        otherArmy("Rival One", "FR", 90_000_000L);
        Activity hb = Player.startGame("Beta");
        ((ViewPager) hb.findViewById(R.id.informationViewPager)).setCurrentItem(0);
        Host.idle();
        ListView list = hb.findViewById(R.id.ranksListView);
        // At least two rows are awaited: the rival and the player's own army.
        assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2));
        assertNotNull(rowWith(list, "Rival One"));
        assertNotNull(rowWith(list, "Beta (you)"));
    }

    @Test
    public void job58to60_countryDonateAndMove() {
        Activity hb = Player.startGame("Gamma");
        // Captured before any move so the bank lookups below keep using the original country.
        String code = ArmyManager.army.getCountryCode();
        CountryActivity country = openCountry(hb);
        String shown = texts(country.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Country|Leadership|Military Projects|Country Messages") && shown.contains("LEAVE COUNTRY"));
        assertEquals(View.VISIBLE, country.findViewById(R.id.flBankContainer).getVisibility());
        // 59: donate gold and crystals
        ArmyManager.army.setResources(15_000);
        // Five crystals are fewer than a crystal donation needs, which the "Not enough crystals"
        // toast below confirms.
        ArmyManager.army.setBlackCoins(5);
        // The bank is read from the server before the donation, so the check below measures
        // exactly the donated amount.
        long bank = Host.server.data("countries").getAsJsonObject().getAsJsonObject(code).get("bankGold").getAsLong();
        int left = LocalStorageManager.getValue(LocalStorageManager.DAILY_BANK_DONATIONS_REMAINING);
        Host.tap(country.findViewById(R.id.btnDonateGold));
        assertTrue(Host.waitFor(() -> ArmyManager.army.getResources() == 5_000));
        assertEquals(bank + 10_000, Host.server.data("countries").getAsJsonObject().getAsJsonObject(code).get("bankGold").getAsLong());
        assertEquals(left - 1, (int) LocalStorageManager.getValue(LocalStorageManager.DAILY_BANK_DONATIONS_REMAINING));
        Host.tap(country.findViewById(R.id.btnDonateGold));
        // The refusal is read with no wait, so the gold check must happen on the device before any
        // request is sent.
        assertEquals("Not enough gold", toast());
        Host.tap(country.findViewById(R.id.btnDonateCrystals));
        assertEquals("Not enough crystals", toast());
        // 60: move the army
        Host.tap(country.findViewById(R.id.btnLeaveCountry));
        Dialog move = ShadowDialog.getLatestDialog();
        Spinner spinner = move.findViewById(R.id.countriesSpinner);
        // A move attempted with only 5 crystals is refused.
        Host.tap(move.findViewById(R.id.btnMove));
        assertEquals("Not enough crystals", toast());
        // 150 crystals cover the move. The 50 left afterwards show the move costs 100 (150 − 100 =
        // 50).
        ArmyManager.army.setBlackCoins(150);
        String target = null;
        // Selects each spinner entry in turn and stops at France. If France is absent the last
        // entry stays selected and the assertions below fail.
        for (int i = 0; i < spinner.getCount() && target == null; i++) {
            spinner.setSelection(i);
            // Idling lets the spinner's selection listener record the choice before the move
            // button reads it.
            Host.idle();
            target = "FR".equals(((com.brivofen.gota.vo.client.CountryDescriptor) spinner.getItemAtPosition(i)).getCode()) ? "FR" : null;
        }
        Host.tap(move.findViewById(R.id.btnMove));
        assertEquals("Army moved successfully!", toast());
        assertEquals("FR", ArmyManager.army.getCountryCode());
        assertEquals(50, ArmyManager.army.getBlackCoins());
    }

    /** Starts an event through the server's events interface, as the game's operators would. */
    static JsonObject event(String type, String properties, long startOffset, long duration) {
        // startTime is the current time plus the offset, so a negative offset gives an event that
        // is already running. For example (-1000, 3_600_000) began a second ago and runs for an
        // hour. The award type is fixed, and `properties` is inserted as raw JSON.
        return JsonParser.parseString(http("POST", "/events", "{\"name\":\"" + type + "\",\"eventType\":\"" + type
                + "\",\"startTime\":" + (System.currentTimeMillis() + startOffset) + ",\"duration\":" + duration
                + ",\"awardType\":\"COMBAT_AWARD\",\"properties\":" + properties + "}")).getAsJsonObject();
    }

    /** Moves the army to a country of its own (as the move screen does) and runs a later start, which syncs it. */
    static Activity restartIn(String code) {
        // Only the local copy changes here; the restart that follows pushes it to the server and
        // returns the new HQ screen.
        ArmyManager.army.setCountryCode(code);
        ArmyManager.saveArmyOnLocal(org.robolectric.RuntimeEnvironment.getApplication());
        return Player.restart();
    }

    static View row(ListView list, int i) {
        // Asks the adapter for a row with no view to reuse, so the result reflects the adapter's
        // current data even when the list hasn't laid out on screen.
        return list.getAdapter().getView(i, null, list);
    }

    /** The list's row showing the text, or null. */
    static View rowWith(ListView list, String text) {
        // A missing adapter counts as no rows, so the helper returns null instead of throwing
        // while a list is still loading.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (texts(row(list, i)).contains(text)) {
                // Builds the row again instead of returning the one just checked. Only the first
                // matching row is returned.
                return row(list, i);
            }
        }
        return null;
    }

    /** The last shown dialog showing the text, or null. */
    static Dialog dialogWith(String text) {
        Dialog found = null;
        // Keeps overwriting `found`, so the most recently shown matching dialog wins. Dialogs
        // already dismissed are skipped by the `isShowing` check.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && texts(d).contains(text)) {
                found = d;
            }
        }
        return found;
    }

    @Test
    public void job61_voteForPresident() {
        Activity hb = Player.startGame("Delta");
        String code = ArmyManager.army.getCountryCode();
        // The nominee joins the player's own country so it appears among the members who can
        // receive a vote.
        otherArmy("Nominee", code, 5_000_000L);
        // Starts an hour-long election that began a second ago. Its id keys the vote scores read
        // below.
        String id = event("ELECTIONS", "{\"country_code\":\"" + code + "\"}", -1000, 3_600_000).get("id").getAsString();
        CountryActivity country = openCountry(hb);
        // Page 1 is the Leadership tab, which holds the vote status and the member list.
        page(country, 1);
        assertTrue(Host.waitFor(() -> "VOTE NOW!".equals(((android.widget.TextView) country.findViewById(R.id.tvVoteStatus)).getText().toString())));
        ListView members = country.findViewById(R.id.membersListView);
        Host.tap(rowWith(members, "Nominee").findViewById(R.id.btnAction));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm).contains("Are you sure you want to vote for"));
        Host.tap(confirm.findViewById(R.id.btnOk));
        // Polled because the toast appears only after the server replies to the vote.
        assertTrue(Host.waitFor(() -> "Voting successful!".equals(toast())));
        assertTrue(country.isFinishing());
        // The first score entry stored for the election must hold exactly one vote.
        assertEquals(1, Host.server.data("scores").getAsJsonObject().getAsJsonObject(id).entrySet().iterator().next()
                .getValue().getAsJsonObject().get("score").getAsInt());
        // one vote only: the screen shows the vote as cast
        CountryActivity again = openCountry(hb);
        page(again, 1);
        assertTrue(Host.waitFor(() -> "VOTED!".equals(((android.widget.TextView) again.findViewById(R.id.tvVoteStatus)).getText().toString())));
    }

    @Test
    public void job61_noVoteInCountryWithoutElection() {
        Activity hb = Player.startGame("Omicron");
        String code = ArmyManager.army.getCountryCode();
        // The election in the player's own country makes its screen show "VOTE NOW!". This proves
        // an election is running before France is checked.
        event("ELECTIONS", "{\"country_code\":\"" + code + "\"}", -1000, 3_600_000);
        CountryActivity own = openCountry(hb);
        page(own, 1);
        assertTrue(Host.waitFor(() -> "VOTE NOW!".equals(((android.widget.TextView) own.findViewById(R.id.tvVoteStatus)).getText().toString())));
        // then the player looks at France, which holds no election: no VOTE on its members
        otherArmy("Foreigner", "FR", 900_000_000L);
        // Opens France directly through the country-code extra, the way a screen for any country
        // other than the player's own is reached.
        CountryActivity fr = Host.open(new Intent(hb, CountryActivity.class).putExtra(CountryActivity.COUNTRY_CODE, "FR"));
        assertTrue(Host.waitFor(() -> fr.findViewById(R.id.infoContainer).getVisibility() == View.VISIBLE));
        page(fr, 1);
        ListView members = fr.findViewById(R.id.membersListView);
        assertTrue(Host.waitFor(() -> rowWith(members, "Foreigner") != null));
        // The vote button must not be visible on a member of a country with no election, even
        // while the player's own country holds one.
        assertNotEquals("VOTE shown", View.VISIBLE, rowWith(members, "Foreigner").findViewById(R.id.btnAction).getVisibility());
    }

    @Test
    public void job62_administerCountry() {
        Player.startGame("Epsilon");
        // Starts normally, then moves to New Zealand, where the test expects the army to be chief
        // commander and so to see the badge checked next.
        Activity hb = restartIn("NZ");
        View badge = hb.findViewById(R.id.flChiefCommander);
        assertEquals(View.VISIBLE, badge.getVisibility());
        Host.tap(badge);
        Activity cc = Host.next(hb);
        assertTrue(cc instanceof ChiefCommanderActivity);
        assertTrue(Host.waitFor(() -> cc.findViewById(R.id.infoContainer).getVisibility() == View.VISIBLE));
        // Picks communism as the political system; the save then sends it, and the server's stored
        // country must hold "Communism".
        Host.tap(cc.findViewById(R.id.llCommunismContainer));
        Host.tap(cc.findViewById(R.id.btnSave));
        assertTrue(Host.waitFor(() -> "Update successful!".equals(toast())));
        assertEquals("Communism", Host.server.data("countries").getAsJsonObject().getAsJsonObject("NZ").get("politicalSystem").getAsString());
    }

    static long bankGold(String code) {
        // Read from the server's stored data, not from any screen.
        return Host.server.data("countries").getAsJsonObject().getAsJsonObject(code).get("bankGold").getAsLong();
    }

    static JsonObject projectInfo(String code, String name) {
        // Projects are keyed by name with only the first word capitalised, e.g. "Intercontinental
        // radar", unlike the upper-case title the screen shows.
        return Host.server.data("countries").getAsJsonObject().getAsJsonObject(code).getAsJsonObject("militaryProjectsInfo").getAsJsonObject(name);
    }

    @Test
    public void job63_unlockAndUpgradeMilitaryProject() {
        Player.startGame("Zeta");
        // Deposits 12,000,000 gold into Norway's bank directly through the API, before the army
        // moves there.
        http("POST", "/v2/countries/NO/bank?resource=gold&amount=12000000", null);
        Activity hb = restartIn("NO");
        Host.tap(hb.findViewById(R.id.flChiefCommander));
        Activity cc = Host.next(hb);
        assertTrue(Host.waitFor(() -> cc.findViewById(R.id.infoContainer).getVisibility() == View.VISIBLE));
        page(cc, 1);
        android.view.ViewGroup items = cc.findViewById(R.id.militaryProjectsItemsContainer);
        assertEquals("INTERCONTINENTAL RADAR", ((android.widget.TextView) items.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
        // The second project costs more than the bank holds, so unlocking it is refused on the
        // device.
        Host.tap(items.getChildAt(1).findViewById(R.id.btnUnlock));
        assertEquals("Not enough gold", toast());
        Host.tap(items.getChildAt(0).findViewById(R.id.btnUnlock));
        assertTrue(Host.waitFor(() -> items.getChildAt(0).findViewById(R.id.upgradeContainer).getVisibility() == View.VISIBLE));
        // The bank drops from 12,000,000 to 2,000,000, so unlocking the radar costs 10,000,000.
        assertEquals(2_000_000, bankGold("NO"));
        assertEquals(10, projectInfo("NO", "Intercontinental radar").get("capacity").getAsInt());
        View radar = items.getChildAt(0);
        // The upgrade cost of 2,500,000 exceeds the 2,000,000 left, which is why the upgrade below
        // is refused.
        assertEquals("2,500,000", ((android.widget.TextView) radar.findViewById(R.id.tvUpgradeCost)).getText().toString());
        Host.tap(radar.findViewById(R.id.btnUpgrade));
        assertEquals("Not enough gold", toast());
    }

    @Test
    public void job64_buildAndClaimMilitaryProject() throws InterruptedException {
        Activity hb = Player.startGame("Eta");
        String code = ArmyManager.army.getCountryCode();
        // Upgrades the radar in the player's country at no cost through the API, so the first
        // project below can be built there.
        http("POST", "/v2/countries/" + code + "/projects/upgrade?project=Intercontinental%20radar&gold=0&crystals=0", null);
        ((ViewPager) hb.findViewById(R.id.informationViewPager)).setCurrentItem(2);
        Host.idle();
        Host.tap(hb.findViewById(R.id.btnMilitaryProjects));
        // No screen opens below level 6; a dialog explains the requirement instead.
        assertNull(Host.next(hb));
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("Level 6 is required"));
        ArmyManager.army.setLevel(6);
        for (String r : new String[]{"Timber", "Iron", "Oil", "Diamonds", "Uranium"}) {
            // 700 of each resource is below what the first project needs, so its BUILD
            // confirmation stays disabled.
            ArmyManager.getNaturalResourceByName(r).setAmount(700);
        }
        Host.tap(hb.findViewById(R.id.btnMilitaryProjects));
        MilitaryProjectsActivity mp = (MilitaryProjectsActivity) Host.next(hb);
        android.view.ViewGroup items = mp.findViewById(R.id.militaryProjectsItemsContainer);
        // Waits for all ten project rows to be built from the loaded data.
        assertTrue(Host.waitFor(() -> items.getChildCount() == 10));
        // resources short of the project's needs: BUILD is disabled
        Host.tap(items.getChildAt(0).findViewById(R.id.btnAction));
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).isEnabled());
        ShadowDialog.getLatestDialog().dismiss();
        for (String r : new String[]{"Timber", "Iron", "Oil", "Diamonds", "Uranium"}) {
            ArmyManager.getNaturalResourceByName(r).setAmount(5_000);
        }
        assertEquals("Military project is not available in this country", ((android.widget.TextView) items.getChildAt(1).findViewById(R.id.disabledMessage)).getText().toString());
        Host.tap(items.getChildAt(0).findViewById(R.id.btnAction));
        Dialog build = ShadowDialog.getLatestDialog();
        Host.tap(build.findViewById(R.id.btnOk));
        // The build takes 960 timber from the 5,000 set above. That is 120% of 800 (800 × 1.2 =
        // 960).
        assertEquals("the 120% of timber the dialog asks for", 5_000 - 960, ArmyManager.getNaturalResourceByName("Timber").getAmount());
        // Advancing the clock lets the row's timed refresh show the running build.
        Host.advance(1000);
        assertEquals("Building", ((android.widget.TextView) items.getChildAt(0).findViewById(R.id.building)).getText().toString());
        // a day later (the build's start moved back by the build time) the project can be claimed
        com.brivofen.gota.vo.client.MilitaryProjectCounter counter = MilitaryProjectsManager.getMilitaryProjectCounter(mp, code, "Intercontinental radar");
        // Moving the stored start back by one build time makes the build look finished at the next
        // refresh.
        counter.setStartTime(counter.getStartTime() - MilitaryProjectsActivity.BUILD_TIME);
        Host.advance(1000);
        android.widget.Button action = items.getChildAt(0).findViewById(R.id.btnAction);
        assertEquals("CLAIM", action.getText().toString());
        long gold = ArmyManager.army.getResources();
        Host.tap(action);
        Dialog claim = ShadowDialog.getLatestDialog();
        View option = claim.findViewById(R.id.btnOption3);
        // The player's net reward is the option's gold minus the country's tax, both read from
        // tags on the button.
        int reward = (Integer) option.getTag(R.string.military_project_gold) - (Integer) option.getTag(R.string.military_project_country_tax);
        Host.tap(option);
        // A second tap before the reply arrives must not claim anything more.
        Host.tap(option); // a second tap before the reply claims nothing more
        assertTrue(Host.waitFor(() -> ArmyManager.army.getResources() != gold));
        // After the first change is seen, a further wait and idle let any reply to the second tap
        // land. The gold must then have grown by exactly one reward.
        Thread.sleep(500);
        Host.idle();
        assertEquals(gold + reward, ArmyManager.army.getResources());
        assertEquals(1, projectInfo(code, "Intercontinental radar").get("completed").getAsInt());
    }

    /** Opens the diplomacy screen from the actions page (level 6) and waits for its relationships list. */
    static DiplomacyActivity openDiplomacy(Activity hb) {
        // Sets level 6 because below it the diplomacy button shows a requirement dialog instead of
        // opening the screen.
        ArmyManager.army.setLevel(6);
        ((ViewPager) hb.findViewById(R.id.informationViewPager)).setCurrentItem(2);
        Host.idle();
        Host.tap(hb.findViewById(R.id.btnDiplomacy));
        DiplomacyActivity d = (DiplomacyActivity) Host.next(hb);
        // Also waits for the static server time, because the screen's clocks count from it.
        assertTrue(Host.waitFor(() -> d.findViewById(R.id.infoContainer).getVisibility() == View.VISIBLE && DiplomacyActivity.serverTime > 0));
        // Advances Host's clock by a second so the screen's timed work runs before callers read
        // its list.
        Host.advance(1000);
        return d;
    }

    static JsonObject war(String code, String enemy, long startOffset, long duration) {
        // The player's side is always the attacker here; the enemy is given by code.
        return event("WAR", "{\"attackerCountryCode\":\"" + code + "\",\"enemyCountryCode\":\"" + enemy + "\"}", startOffset, duration);
    }

    static JsonObject stored(String id) {
        // Returns null when no event with that id is stored.
        return Host.server.data("events").getAsJsonObject().getAsJsonObject(id);
    }

    @Test
    public void job65_startRelationship() {
        Activity hb = Player.startGame("Theta");
        String code = ArmyManager.army.getCountryCode();
        DiplomacyActivity d = openDiplomacy(hb);
        // Four crystals are too few to start a relationship.
        ArmyManager.army.setBlackCoins(4);
        Host.tap(d.findViewById(R.id.btnNewRelationship));
        Dialog start = ShadowDialog.getLatestDialog();
        Host.tap(start.findViewById(R.id.btnStartWar));
        assertEquals("Not enough crystals!", toast());
        // With 10 crystals, the failed attempt below leaves 5 and the successful one leaves 0, so
        // each attempt spends 5.
        ArmyManager.army.setBlackCoins(10);
        Spinner spinner = start.findViewById(R.id.countriesSpinner);
        // another player's game started one with the listed country meanwhile: it fails, the crystals stay spent
        war(code, ((com.brivofen.gota.vo.client.CountryDescriptor) spinner.getSelectedItem()).getCode(), 3_600_000L, 86_400_000L);
        Host.tap(start.findViewById(R.id.btnStartWar));
        assertTrue(Host.waitFor(() -> "Add relationship failed! Try again later...".equals(toast())));
        assertEquals(5, ArmyManager.army.getBlackCoins());
        // Index 1 selects a different country, one with no relationship in progress.
        spinner.setSelection(1);
        Host.idle();
        String enemy = ((com.brivofen.gota.vo.client.CountryDescriptor) spinner.getSelectedItem()).getCode();
        Host.tap(start.findViewById(R.id.btnStartWar));
        assertTrue(Host.waitFor(() -> "Relationship started successfully!".equals(toast())));
        assertEquals(0, ArmyManager.army.getBlackCoins());
        boolean found = false;
        // Scans every stored event for one naming the player's country as attacker, the chosen
        // enemy and this army as initiator.
        for (java.util.Map.Entry<String, com.google.gson.JsonElement> e : Host.server.data("events").getAsJsonObject().entrySet()) {
            JsonObject p = e.getValue().getAsJsonObject().getAsJsonObject("properties");
            // `String.valueOf` turns a missing attacker into the text "null" instead of throwing,
            // and `replace` strips the quotes of a JSON string.
            found |= p != null && code.equals(String.valueOf(p.get("attackerCountryCode")).replace("\"", ""))
                    && enemy.equals(p.get("enemyCountryCode").getAsString()) && ArmyManager.army.getId().equals(p.get("initiatorId").getAsString());
        }
        assertTrue(found);
        String name = ((com.brivofen.gota.vo.client.CountryDescriptor) spinner.getSelectedItem()).getName();
        ListView list = d.findViewById(R.id.listView);
        // The row title is built from the country name shown in the spinner, not from its code.
        assertTrue(Host.waitFor(() -> rowWith(list, "Relationship with " + name) != null));
        assertTrue(texts(rowWith(list, "Relationship with " + name)).contains("Voting started..."));
    }

    /** The diplomacy screen closed before the server's time reaches it starts no clock. */
    @Test
    public void job65_diplomacyClosedBeforeTheServerTime() {
        Player.startGame("Mu");
        // Zeroed so the wait below can tell when the screen has fetched the server time again.
        DiplomacyActivity.serverTime = 0;
        // The screen is opened and closed before its requests are answered.
        DiplomacyActivity diplomacy = Host.openAndCloseBeforeReplies(DiplomacyActivity.class);
        assertTrue(Host.waitFor(() -> DiplomacyActivity.serverTime != 0));
        Host.advance(3_000);
        // Three seconds of scheduler time pass with no count in the closed screen.
        assertEquals(0, diplomacy.timePassedInScreen);
    }

    /** The country screens say so and close when the country can't be fetched, as with no network. */
    @Test
    public void job58_countryScreensWithoutTheCountry() throws Exception {
        Activity hb = Player.startGame("Lambda");
        // Port 1 on the loopback address has no listener, so every country request fails.
        serverAt("http://127.0.0.1:1");
        try {
            // Each of the three screens must show the error toast and finish when the country
            // can't be loaded.
            for (Class<?> screen : java.util.Arrays.asList(CountryActivity.class, PresidentActivity.class, ChiefCommanderActivity.class)) {
                Activity shown = Host.open(new Intent(hb, screen).putExtra(CountryActivity.COUNTRY_CODE, ArmyManager.army.getCountryCode()));
                assertTrue(screen.getSimpleName(), Host.waitFor(shown::isFinishing));
                assertTrue(org.robolectric.shadows.ShadowToast.showedToast("Error getting country details!"));
            }
        } finally {
            // Restores the real address in `finally` so later tests reach the server even if an
            // assertion above failed.
            serverAt(Host.server.address());
        }
    }

    /** Points the game's services at the address, as a start of the program does with its setting. */
    private static void serverAt(String address) throws ReflectiveOperationException {
        // The address alone isn't enough. The cached service object is also cleared through
        // reflection, so the next request builds a new one that uses this address.
        com.brivofen.gota.services.RemoteService.SERVER_ADDRESS = address;
        java.lang.reflect.Field services = com.brivofen.gota.services.RemoteService.class.getDeclaredField("remoteService");
        services.setAccessible(true);
        services.set(null, null);
    }

    @Test
    public void job66_votePeaceOrWar() {
        Activity hb = Player.startGame("Iota");
        // A day-long war with Germany, begun a second ago, so the diplomacy list shows it at once.
        String id = war(ArmyManager.army.getCountryCode(), "DE", -1000, 86_400_000L).get("id").getAsString();
        DiplomacyActivity d = openDiplomacy(hb);
        ListView list = d.findViewById(R.id.listView);
        assertTrue(Host.waitFor(() -> rowWith(list, "Germany") != null));
        Host.tap(rowWith(list, "Germany").findViewById(R.id.btnView));
        Dialog vote = ShadowDialog.getLatestDialog();
        assertTrue(texts(vote), texts(vote).contains("Which relationship Would you like to have with Germany?"));
        // As the trailing comment notes, the cancel button here casts the war vote.
        Host.tap(vote.findViewById(R.id.btnCancel)); // WAR
        assertTrue(Host.waitFor(() -> stored(id).getAsJsonObject("eventVote") != null));
        // A war vote is stored as one of the event's "yes" votes.
        assertEquals(1, stored(id).getAsJsonObject("eventVote").get("yesVotes").getAsInt());
        assertTrue(Host.waitFor(() -> rowWith(list, "WAR: 1") != null));
        // Once the player has voted, the view button on that row is hidden.
        assertEquals(View.GONE, rowWith(list, "Germany").findViewById(R.id.btnView).getVisibility());
    }

    @Test
    public void job67_supportWarAndItsEnd() throws Exception {
        Activity hb = Player.startGame("Kappa");
        // The war below starts 1,000 ms ago and lasts 13,000 ms, so it ends at now + 12,000, which
        // is this value.
        long end = System.currentTimeMillis() + 12_000;
        String id = war(ArmyManager.army.getCountryCode(), "IT", -1000, 13_000).get("id").getAsString();
        DiplomacyActivity d = openDiplomacy(hb);
        ListView list = d.findViewById(R.id.listView);
        assertTrue(Host.waitFor(() -> rowWith(list, "Italy") != null));
        assertTrue(texts(rowWith(list, "Italy")).contains("War started!"));
        Host.tap(rowWith(list, "Italy").findViewById(R.id.btnView));
        Dialog war = ShadowDialog.getLatestDialog();
        assertTrue(Host.waitFor(() -> war.findViewById(R.id.infoContainer).getVisibility() == View.VISIBLE));
        // 50,000 gold is too little for a war donation.
        ArmyManager.army.setResources(50_000);
        Host.tap(war.findViewById(R.id.btnDonateGold));
        assertEquals("Not enough gold", toast());
        ArmyManager.army.setResources(150_000);
        Host.tap(war.findViewById(R.id.btnDonateGold));
        // Gold falling from 150,000 to 50,000 shows the donation takes 100,000.
        assertTrue(Host.waitFor(() -> ArmyManager.army.getResources() == 50_000));
        long score = Host.server.data("scores").getAsJsonObject().getAsJsonObject(id).entrySet().iterator().next().getValue().getAsJsonObject().get("score").getAsLong();
        assertTrue(score > 0);
        assertTrue(texts(war).contains("We are winning!"));
        // the war ends: the next start shows the result and pays the score lead
        Thread.sleep(Math.max(0, end - System.currentTimeMillis() + 1500));
        Activity next = restartIn(ArmyManager.army.getCountryCode());
        assertTrue(Host.waitFor(() -> dialogWith("WAR FINISHED") != null));
        assertTrue(texts(dialogWith("WAR FINISHED")).contains("Congratulations! You won the war with Italy"));
        // Winning pays out the player's score, so the expected gold is the 50,000 left plus that
        // score.
        assertEquals(50_000 + score, ArmyManager.army.getResources());
    }

    @Test
    public void job67_countryDonationToEndedWarIsRefunded() throws Exception {
        Player.startGame("Pi");
        http("POST", "/v2/countries/PL/bank?resource=gold&amount=1000000", null);
        Activity hb = restartIn("PL");
        // Starting 1,000 ms ago and lasting 8,000 ms, the war ends at now + 7,000.
        long end = System.currentTimeMillis() + 7_000;
        war("PL", "IT", -1000, 8_000);
        DiplomacyActivity d = openDiplomacy(hb);
        ListView list = d.findViewById(R.id.listView);
        assertTrue(Host.waitFor(() -> rowWith(list, "Italy") != null));
        Host.tap(rowWith(list, "Italy").findViewById(R.id.btnView));
        Dialog war = ShadowDialog.getLatestDialog();
        // Waits for the dialog to show Norway's—rather, Poland's—deposited bank gold, formatted as
        // "1,000,000".
        assertTrue(Host.waitFor(() -> war.findViewById(R.id.infoContainer).getVisibility() == View.VISIBLE
                && "1,000,000".equals(((android.widget.TextView) war.findViewById(R.id.tvBankGold)).getText().toString())));
        // The country-donation controls are visible because this player commands Poland after the
        // restart.
        assertEquals(View.VISIBLE, war.findViewById(R.id.countryContributorContainer).getVisibility());
        // the war is over when the chief commander donates from the bank: the score is refused, the gold comes back
        Thread.sleep(Math.max(0, end - System.currentTimeMillis() + 1500));
        Host.tap(war.findViewById(R.id.btnDonateGoldCountry));
        assertTrue(Host.waitFor(() -> "Donation error. Please try again!".equals(toast())));
        // The result of this wait is ignored; the assertion that follows reports any mismatch.
        Host.waitFor(() -> bankGold("PL") == 1_000_000);
        assertEquals(1_000_000, bankGold("PL"));
    }

    @Test
    public void job68_followEvents() throws Exception {
        Activity hb = Player.startGame("Lambda");
        String colony = null;
        // Finds the id of the "Colony challenge" event already stored on the server. If several
        // match, the last one found is kept.
        for (java.util.Map.Entry<String, com.google.gson.JsonElement> e : Host.server.data("events").getAsJsonObject().entrySet()) {
            colony = "Colony challenge".equals(e.getValue().getAsJsonObject().get("name").getAsString()) ? e.getKey() : colony;
        }
        String rival = otherArmy("Rival Two", "FR", 1000).get("accessToken").getAsString();
        // The rival posts a score of 70 in that challenge with its own token, so it should top the
        // leaders list.
        http("POST", "/events/" + colony + "/scores?score=70", null, rival);
        // a short colony event the player leads: its medal arrives once it is over
        long end = System.currentTimeMillis() + 4_000;
        String shortId = event("EVENT_COLONY", "{}", -1000, 5_000).get("id").getAsString();
        // The player posts the only score in the short event, so the player leads it when it ends.
        http("POST", "/events/" + shortId + "/scores?score=5", null, ArmyManager.army.getAccessToken());
        ArmyManager.army.setLevel(6);
        Host.tap(hb.findViewById(R.id.flEvents));
        EventsActivity events = (EventsActivity) Host.next(hb);
        // Waits for the screen's current event and its name view, then idles so the name is filled
        // in.
        assertTrue(Host.waitFor(() -> events.currentEvent != null && events.findViewById(R.id.tvEventName) != null));
        Host.idle();
        assertEquals("Colony challenge", ((android.widget.TextView) events.findViewById(R.id.tvEventName)).getText().toString());
        page(events, 1);
        ListView leaders = events.findViewById(R.id.leadersListView);
        assertTrue(Host.waitFor(() -> leaders.getAdapter() != null));
        // Row 0 of the leaders list must be the rival with 70.
        assertTrue(texts(row(leaders, 0)), texts(row(leaders, 0)).contains("Rival Two"));
        Thread.sleep(Math.max(0, end - System.currentTimeMillis() + 1500));
        restartIn(ArmyManager.army.getCountryCode());
        assertTrue(Host.waitFor(() -> dialogWith("EVENT MEDAL") != null));
        assertTrue(texts(dialogWith("EVENT MEDAL")).contains("Congratulations! You have earned a medal."));
        // The medal is recorded as an army property named after the event's award type, with the
        // value "1".
        assertEquals("1", ArmyManager.army.getProperties().get("COMBAT_AWARD_1"));
    }

    @Test
    public void job59_dailyDonationsLimitAndRefill() {
        Activity hb = Player.startGame("Mu");
        // Zero remaining donations hides the donate buttons and shows the refill prompt.
        LocalStorageManager.setValue(LocalStorageManager.DAILY_BANK_DONATIONS_REMAINING, 0);
        CountryActivity country = openCountry(hb);
        assertTrue(texts(country.findViewById(R.id.flBankContainer)).contains("No daily donations remaining!"));
        assertEquals(View.GONE, country.findViewById(R.id.actionsButtonsContainer).getVisibility());
        // watching a video refills them (no ad loads here: the game applies the reward after its retries)
        for (int i = 0; i < 3 && LocalStorageManager.getValue(LocalStorageManager.DAILY_BANK_DONATIONS_REMAINING) == 0; i++) {
            Host.tap(country.findViewById(R.id.btnWatchToRefill));
            Host.advance(3_000);
        }
        // A refill restores the daily count to 30, and the donate buttons come back.
        assertEquals(30, (int) LocalStorageManager.getValue(LocalStorageManager.DAILY_BANK_DONATIONS_REMAINING));
        assertEquals(View.VISIBLE, country.findViewById(R.id.actionsButtonsContainer).getVisibility());
    }

    @Test
    public void job57_countryRanksAndCountryDialog() {
        Activity hb = Player.startGame("Nu");
        Activity world = Host.open(new Intent(hb, WorldCountriesActivity.class));
        Host.tap(world.findViewById(R.id.flCountryRanks));
        Activity ranks = Host.next(world);
        ListView list = ranks.findViewById(R.id.ranksListView);
        assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1));
        // Takes the first text of the top row, which the next check treats as the country's name.
        String first = Host.texts(row(list, 0)).get(0);
        // The row must read the name, then "#1", then its other texts.
        assertTrue(texts(row(list, 0)), texts(row(list, 0)).startsWith(first + "|#1|"));
        // Clicks through the list itself, so the list's item-click listener opens the country
        // dialog.
        list.performItemClick(row(list, 0), 0, 0);
        Host.idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(Host.waitFor(() -> d.findViewById(R.id.infoContainer).getVisibility() == View.VISIBLE));
        assertTrue(texts(d), texts(d).contains(first));
    }

    @Test
    public void job61_electionPromptOnHQ() {
        Player.startGame("Xi");
        // The election in Sweden is created before the restart so the start can find it and prompt
        // for it.
        event("ELECTIONS", "{\"country_code\":\"SE\"}", -1000, 3_600_000);
        Activity hb = restartIn("SE");
        assertTrue(Host.waitFor(() -> dialogWith("Presidential Election") != null));
        Host.tap(dialogWith("Presidential Election").findViewById(R.id.btnOk));
        Activity country = Host.next(hb);
        assertTrue(country instanceof CountryActivity);
        // The prompt opens the country screen on tab 1, the Leadership tab, for Sweden.
        assertEquals(1, country.getIntent().getIntExtra(CountryActivity.INTENT_SHOW_TAB_INDEX, 0));
        assertEquals("SE", country.getIntent().getStringExtra(CountryActivity.COUNTRY_CODE));
    }
}
