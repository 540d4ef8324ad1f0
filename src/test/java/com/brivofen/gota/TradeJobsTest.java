/*
 * Plays the trade and reward features through their screens and checks the army's gold, crystals,
 * units and the server's records after each step. Most tests start a game as "Trader", change
 * ArmyManager.army's level, gold or units in place, then open a screen through the helpers action,
 * tradeCenter, auctions or casino. Moves by other armies are made straight on the server through
 * send, with those armies' access tokens. Where a result depends on a server reply, assertions use
 * Host.waitFor. The drain step after each test lets late replies land before the next test starts.
 */
package com.brivofen.gota;

import static com.brivofen.gota.Host.toast;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.storage.ArmyManager;

import com.brivofen.gota.storage.LocalStorageManager;
import com.brivofen.gota.storage.NaturalResourcesManager;
import com.brivofen.gota.vo.server.NaturalResource;
import com.brivofen.gota.vo.server.Reward;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 36-49: missions, challenges, advisor, natural resources, markets, auctions, casino. */
@RunWith(RobolectricTestRunner.class)
public class TradeJobsTest {

    /**
     * JUnit makes a new instance for each test method, so this field starts null in every test.
     * action sets it lazily, and some tests assign it themselves before calling helpers that use
     * it.
     */
    private HomeBaseActivity home;

    /** Lets the replies still on their way reach the screens of this test before the next one starts. */
    @After
    public void drain() throws InterruptedException {
        // Real time passes here, not only the test clock, so replies that arrive on wall-clock
        // time can be queued and then run by idle. Otherwise they could reach the screens of the
        // next test.
        Thread.sleep(500);
        Host.idle();
    }

    /** Starts the game at the level with the gold, then taps the action's button on the actions page. */
    private Activity action(int button, int level, long gold) {
        // The game starts only on the first call in a test. A second action or tradeCenter call in
        // the same test reuses the same home base and army.
        if (home == null) {
            home = (HomeBaseActivity) Player.startGame("Trader");
        }
        ArmyManager.army.setLevel(level);
        ArmyManager.army.setResources(gold);
        // The level and gold are saved before the page is rebuilt, so the actions page and the
        // screen opened from it see the values just set.
        ArmyManager.saveArmyOnLocal(home);
        // Index 2 is the actions page: advisorAndFeatureUnlock checks that the ACTIONS button
        // moves the pager to this index.
        home.updateInformationViewPager(2);
        Host.advance(500);
        Host.tap(home.findViewById(button));
        return Host.next(home);
    }

    static void row(ListView list, int position) {
        // The row's view is built from the adapter with no view to recycle. Position is passed as
        // both position and id, so the list's item click listener sees the same click a tap would
        // give.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Host.idle();
    }

    static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null while no dialog has been shown, and otherwise the whole window. Tests call
        // dialog() again after a tap because a new dialog may have replaced the one they held.
        return d == null ? null : d.getWindow().getDecorView();
    }

    /** Sends a JSON body to the stand-in server's HTTP API, as another player's game would, and returns its answer. */
    static JsonObject send(String method, String path, String token, String json) {
        JsonElement out = JsonParser.parseString(Host.http(method, path, token, json));
        // Returns null when the answer is a JSON array, a primitive or JSON null, and the parsed
        // object otherwise.
        return out.isJsonObject() ? out.getAsJsonObject() : null;
    }

    @Test
    public void doMission() {
        // Level 4 with 10,000 gold: the first mission row opens a GOLD REQUEST dialog that this
        // much gold does not meet.
        Activity missions = action(R.id.btnMissions, 4, 10_000);
        assertTrue(missions instanceof MissionsActivity);
        ListView list = missions.findViewById(R.id.missionsView);
        row(list, 0);
        View d = dialog();
        assertTrue(Host.texts(d).contains("GOLD REQUEST"));
        Host.tap(d.findViewById(R.id.btnOk));
        assertEquals("too little gold", "Mission requirements are not met!", toast());
        // The refused attempt leaves the gold untouched.
        assertEquals(10_000, ArmyManager.army.getResources());

        ArmyManager.army.setResources(20_000);
        Host.tap(d.findViewById(R.id.btnOk));
        assertTrue(toast(), toast().startsWith("Mission completed!"));
        // OK is tapped again on the same dialog. Going from 20,000 to 5,000 shows the mission
        // takes 15,000 gold, and its progress entry 1 reaches 100.
        assertEquals(5_000, ArmyManager.army.getResources());
        assertEquals(100, (int) ArmyManager.army.getMissionsProgress().get(1));
        // With OK hidden, the completed mission cannot be paid for twice from this dialog.
        assertEquals(View.INVISIBLE, d.findViewById(R.id.btnOk).getVisibility());
    }

    @Test
    public void claimClanDailyChallenge() {
        home = (HomeBaseActivity) Player.startGame("Trader");
        // The army founds the clan itself, so the missions screen loads this clan as the army's
        // own.
        String clanId = send("POST", "/clans", null, "{\"name\":\"Raiders\",\"founderId\":\"" + ArmyManager.army.getId() + "\"}").get("id").getAsString();
        ArmyManager.army.setClanId(clanId);
        // the member's attacks as the game records them: 50 successes and a failure, which doesn't count
        String foe = send("POST", "/armies", null, "{\"name\":\"Target\",\"countryCode\":\"US\"}").get("id").getAsString();
        // The loop runs i = 0 to 50 inclusive, 51 attacks in all. The first 50 are MINOR_SUCCESS
        // and the last is MAJOR_FAILURE, so a correct count is 50, not 51.
        for (int i = 0; i <= 50; i++) {
            send("POST", "/attacks?defenderId=" + foe + "&attackerId=" + ArmyManager.army.getId() + "&type=10&attackResult="
                    + (i < 50 ? "MINOR_SUCCESS" : "MAJOR_FAILURE"), null, null);
        }
        Activity missions = action(R.id.btnMissions, 4, 0);
        // Both the clan and the clan missions list arrive through the server, so the test waits
        // for both before reading either.
        assertTrue(Host.waitFor(() -> ArmyManager.clan != null && ((ListView) missions.findViewById(R.id.clanMissionsView)).getAdapter() != null));
        assertEquals(50, ArmyManager.clan.getSuccessfullAttacks24Hours());
        assertEquals(50, ArmyManager.clan.getSuccessfullAttacks7Days());
        ListView list = missions.findViewById(R.id.clanMissionsView);
        row(list, 0);
        View d = dialog();
        assertEquals("Claim Reward", ((TextView) d.findViewById(R.id.btnOk)).getText().toString());
        Host.tap(d.findViewById(R.id.btnOk));
        // The newest reward is the crate the daily challenge gives. The claim is stored locally as
        // DAILY_MISSION_CLAIMED = 1.
        Reward crate = ArmyManager.army.getRewards().get(ArmyManager.army.getRewards().size() - 1);
        assertEquals(1, crate.getAmount());
        assertEquals(1, (int) LocalStorageManager.getValue(LocalStorageManager.DAILY_MISSION_CLAIMED));

        row(list, 0);
        // Reopening the daily row hides the OK container, so the same day cannot be claimed twice.
        assertEquals("already claimed", View.GONE, dialog().findViewById(R.id.btnOkContainer).getVisibility());
        row(list, 1);
        // The weekly row at index 1 offers no claim with only 50 successes in 7 days.
        assertEquals("weekly not reached", View.GONE, dialog().findViewById(R.id.btnOkContainer).getVisibility());
    }

    @Test
    public void claimChallenge() {
        home = (HomeBaseActivity) Player.startGame("Trader");
        ArmyManager.army.setLevel(3);
        ArmyManager.saveArmyOnLocal(home);
        // After the level is saved the home base is reopened, so the challenges badge is computed
        // for a level-3 army.
        home = Host.open(new android.content.Intent(home, HomeBaseActivity.class));
        Host.advance(1_000);
        long crystals = ArmyManager.army.getBlackCoins();
        TextView badge = home.findViewById(R.id.tvClaimableChallenges);
        // A hidden badge counts as 0 claimable challenges. The same rule is used for the count
        // after the claim.
        int claimable = badge.getVisibility() == View.VISIBLE ? Integer.parseInt(badge.getText().toString()) : 0;
        assertTrue(claimable > 0);
        assertEquals(View.VISIBLE, home.findViewById(R.id.flChallenges).getVisibility());
        Host.tap(home.findViewById(R.id.flChallenges));
        View d = dialog();
        View named = null;
        // When several rows share the title, the last one found is kept.
        for (View row : rows(d.findViewById(R.id.challengesItemsContainer))) {
            if (((TextView) row.findViewById(R.id.title)).getText().toString().equals("Name your army")) {
                named = row;
            }
        }
        assertEquals(View.VISIBLE, named.findViewById(R.id.btnClaim).getVisibility());
        Host.tap(named.findViewById(R.id.btnClaim));
        // Claiming "Name your army" pays 3 crystals, removes its row and lowers the badge by
        // exactly one.
        assertEquals(crystals + 3, ArmyManager.army.getBlackCoins());
        assertFalse(Host.texts(d).contains("Name your army"));
        assertEquals(claimable - 1, badge.getVisibility() == View.VISIBLE ? Integer.parseInt(badge.getText().toString()) : 0);
    }

    @Test
    public void claimLastChallenge() {
        home = (HomeBaseActivity) Player.startGame("Trader");
        ArmyManager.army.setLevel(3);
        // A new army may have no challenge progress map yet, so one is created before entries are
        // put into it.
        if (ArmyManager.army.getChallengesProgress() == null) {
            ArmyManager.army.setChallengesProgress(new java.util.HashMap<>());
        }
        // every challenge but "Name your army" was claimed before
        for (com.brivofen.gota.vo.client.ChallengeDescriptor c : com.brivofen.gota.storage.ChallengesManager.getInstance().getAvailableChallenges()) {
            if (c.getId() != 0) {
                // Each available challenge except the one with id 0 is marked CLAIMED, which
                // leaves exactly one row in the dialog.
                ArmyManager.army.getChallengesProgress().put(c.getId(), com.brivofen.gota.storage.ChallengesManager.CLAIMED);
            }
        }
        ArmyManager.saveArmyOnLocal(home);
        home = Host.open(new android.content.Intent(home, HomeBaseActivity.class));
        Host.advance(1_000);
        long crystals = ArmyManager.army.getBlackCoins();
        Host.tap(home.findViewById(R.id.flChallenges));
        android.view.ViewGroup container = dialog().findViewById(R.id.challengesItemsContainer);
        assertEquals(1, container.getChildCount());
        // The single row is claimed. If that row were still shown, the loop below would tap it
        // again, and the crystal check would still require a gain of only 3.
        Host.tap(container.getChildAt(0).findViewById(R.id.btnClaim));
        for (View row : rows(container)) {
            Host.tap(row.findViewById(R.id.btnClaim));   // the player taps any claim button still shown
        }
        assertEquals("claimed once", crystals + 3, ArmyManager.army.getBlackCoins());
        assertEquals("the claimed row is gone", 0, container.getChildCount());
    }

    /** The infantry corps power challenge is reached by infantry attack points, with no air force at all. */
    @Test
    public void infantryPowerChallenge() {
        home = (HomeBaseActivity) Player.startGame("Trader");
        ArmyManager.army.setLevel(9);
        // All attack units are set to zero, then 5,000 Infantry platoons are set, so any power the
        // challenge counts comes from infantry alone.
        ArmyManager.army.getAttackUnits().forEach(unit -> unit.setAmount(0));
        ArmyManager.getAttackUnitByName("Infantry platoon").setAmount(5_000);
        ArmyManager.saveArmyOnLocal(home);
        home = Host.open(new android.content.Intent(home, HomeBaseActivity.class));
        Host.advance(1_000);
        Host.tap(home.findViewById(R.id.flChallenges));
        View infantry = null;
        for (View row : rows(dialog().findViewById(R.id.challengesItemsContainer))) {
            if (((TextView) row.findViewById(R.id.title)).getText().toString().equals("Reach infantry corps attack power to 1000 points")) {
                infantry = row;
            }
        }
        // A visible claim button means 5,000 platoons meet the 1000-point infantry goal.
        assertEquals(View.VISIBLE, infantry.findViewById(R.id.btnClaim).getVisibility());
    }

    private static java.util.List<View> rows(android.view.ViewGroup group) {
        java.util.List<View> out = new java.util.ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            out.add(group.getChildAt(i));
        }
        return out;
    }

    @Test
    public void advisorAndFeatureUnlock() {
        home = (HomeBaseActivity) Player.startGame("Trader");
        View advisor = home.findViewById(R.id.advisorContainer);
        String hint = ((TextView) advisor.findViewById(R.id.tvText)).getText().toString();
        // A newly started army gets the advisor hint that asks for more army power, with an
        // ACTIONS button that jumps to pager page 2.
        assertTrue(hint, hint.startsWith("To reach the next level, you need more army power!"));
        assertEquals("ACTIONS", ((TextView) advisor.findViewById(R.id.btnAction)).getText().toString());
        Host.tap(advisor.findViewById(R.id.btnAction));
        assertEquals(2, ((androidx.viewpager.widget.ViewPager) home.findViewById(R.id.informationViewPager)).getCurrentItem());

        ArmyManager.army.setLevel(3);
        com.brivofen.gota.storage.TutorialManager.setTutorialValue("ENEMY", true);
        ArmyManager.saveArmyOnLocal(home);
        // The home base is reopened at level 3 with the "ENEMY" tutorial value set, and shows the
        // CLANS UNLOCKED! dialog. Its OK button leads to ClansActivity.
        HomeBaseActivity again = Host.open(new android.content.Intent(home, HomeBaseActivity.class));
        Host.advance(1000);
        assertTrue(Host.texts(dialog()).contains("CLANS UNLOCKED!"));
        Host.tap(dialog().findViewById(R.id.btnOk));
        assertTrue(Host.next(again) instanceof ClansActivity);
    }

    @Test
    public void mineAndSellResources() {
        Activity res = action(R.id.btnNaturalResources, 5, 10_000);
        // Prices come from the server, so the test waits for the trends before reading any row.
        assertTrue(Host.waitFor(() -> NaturalResourcesManager.naturalResourceTrends != null));
        android.view.ViewGroup items = res.findViewById(R.id.attackUnitsItemsContainer);
        View timber = items.getChildAt(0);
        // Each row's tag holds its NaturalResource. The first row is Timber, and its amount is
        // read from this same object later.
        NaturalResource resource = (NaturalResource) timber.getTag();
        assertEquals("Timber", resource.getName());
        Host.tap(timber.findViewById(R.id.btnAction));
        View d = dialog();
        // Buying 50 units at 50 gold each costs 50 x 50 = 2,500.
        assertEquals("50 x 50 gold", "2,500", ((TextView) d.findViewById(R.id.tvBuyCost)).getText().toString());
        Host.tap(d.findViewById(R.id.btnBuyOk));
        // With no power plants, mining is refused even though the gold covers the cost.
        assertEquals("no power plants", "Insufficient power! Build more power plants", toast());
        ArmyManager.getProductionUnitByName("Power Plant").setAmount(10);
        // After the plant count changes, updatePower is called before the retry, so the buy is
        // checked against power that includes the 10 new plants.
        ArmyManager.updatePower(res);
        Host.tap(d.findViewById(R.id.btnBuyOk));
        // The buy now succeeds and takes 2,500 gold: 10,000 - 2,500 = 7,500.
        assertEquals(7_500, ArmyManager.army.getResources());
        Host.advance(1_500);
        assertEquals("Mining (50)", ((TextView) timber.findViewById(R.id.building)).getText().toString());
        // Ten minutes on the test clock finish the mining, so the resource object holds all 50
        // units.
        Host.advance(600_000);
        assertEquals(50, (int) resource.getAmount());

        Host.tap(timber.findViewById(R.id.btnAction));
        // The sell button of the action dialog opens a separate sell dialog, so dialog() is read
        // again.
        Host.tap(dialog().findViewById(R.id.btnSellOk));
        d = dialog();
        // Fifty taps of the plus button set the amount to sell to 50. The asserted cost of 2,500
        // matches 50 units at 50 gold, and the gold returns to 7,500 + 2,500 = 10,000.
        for (int i = 0; i < 50; i++) {
            Host.tap(d.findViewById(R.id.btnPickerPlus));
        }
        assertEquals("2,500", ((TextView) d.findViewById(R.id.tvSellCost)).getText().toString());
        Host.tap(d.findViewById(R.id.btnSellOk));
        assertEquals(0, (int) resource.getAmount());
        assertEquals(10_000, ArmyManager.army.getResources());

        ArmyManager.army.setResources(20_000);
        Host.tap(items.getChildAt(2).findViewById(R.id.btnAction));
        Host.tap(dialog().findViewById(R.id.btnBuyOk));
        // Row index 2 is the one whose 50-unit buy costs 15,400 per the message. That is over the
        // per-action gold limit, so nothing is charged.
        assertTrue("50 oil cost 15,400", Host.texts(dialog()).contains("Gold action exceeds the maximum"));
        assertEquals(20_000, ArmyManager.army.getResources());

        // With the trends cleared, the next tap on the row shows the offline dialog.
        NaturalResourcesManager.naturalResourceTrends = null;
        Host.tap(timber.findViewById(R.id.btnAction));
        assertTrue(Host.texts(dialog()).contains("You are offline!"));
    }

    /** The trade center as the player opens it: natural resources, then the trend icon. */
    private Activity tradeCenter(int level, long gold) {
        // The trade center opens from the trend icon on the natural resources screen, so it
        // depends on action and shares its game start.
        Activity res = action(R.id.btnNaturalResources, level, gold);
        Host.tap(res.findViewById(R.id.showTrend));
        return Host.next(res);
    }

    @Test
    public void viewPriceTrends() {
        Activity trade = tradeCenter(5, 0);
        assertTrue(trade instanceof TradeMarketActivity);
        TextView current = trade.findViewById(R.id.tvCurrentValue);
        // The first resource's values load from the server, so the test waits for its current
        // price. Its max and min are then already set.
        assertTrue(Host.waitFor(() -> "50.0".equals(current.getText().toString())));
        assertEquals("53.0", ((TextView) trade.findViewById(R.id.tvMaxValue)).getText().toString());
        assertEquals("48.0", ((TextView) trade.findViewById(R.id.tvMinValue)).getText().toString());
        android.widget.Spinner spinner = trade.findViewById(R.id.resourcesSpinner);
        spinner.setSelection(1);
        Host.advance(100);
        // Spinner item 1 switches all values to Iron.
        assertEquals("Iron", "124.0", current.getText().toString());
    }

    @Test
    public void tradeOnPublicMarket() {
        JsonObject merchant = send("POST", "/armies", null, "{\"name\":\"Merchant\",\"countryCode\":\"US\",\"level\":7}");
        send("POST", "/market", null, "{\"date\":1000,\"initiator\":{\"id\":\"" + merchant.get("id").getAsString()
                + "\",\"name\":\"Merchant\",\"countryCode\":\"US\"},\"givesAmount\":1000,\"givestUnit\":\"GOLD\",\"needsAmount\":10,\"needsUnit\":\"Timber\"}");
        // A newer offer that a third army has already taken is listed above Merchant's but not shown.
        JsonObject fox = send("POST", "/armies", null, "{\"name\":\"Fast Fox\",\"countryCode\":\"US\",\"level\":7}");
        String taken = "{\"date\":2000,\"initiator\":{\"id\":\"" + fox.get("id").getAsString()
                + "\",\"name\":\"Fast Fox\",\"countryCode\":\"US\"},\"givesAmount\":20,\"givestUnit\":\"Timber\",\"needsAmount\":500,\"needsUnit\":\"GOLD\"}";
        send("POST", "/market", null, taken);
        // The Merchant's token marks Fast Fox's offer IN_PROGRESS on the server, so that offer
        // exists but is already taken when the list loads.
        send("PUT", "/market/IN_PROGRESS", merchant.get("accessToken").getAsString(), taken);
        Activity trade = tradeCenter(6, 5_000);
        ((androidx.viewpager.widget.ViewPager) trade.findViewById(R.id.tabsViewPager)).setCurrentItem(1);
        Host.idle();
        // At level 6 the market tab shows only the level-7 notice.
        assertEquals("Trade market is available at level 7", ((TextView) trade.findViewById(R.id.tvEnabledText)).getText().toString());

        trade = tradeCenter(7, 5_000);
        ((androidx.viewpager.widget.ViewPager) trade.findViewById(R.id.tabsViewPager)).setCurrentItem(1);
        ListView list = trade.findViewById(R.id.itemsView);
        assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        // rowOf skips rows whose status is COMPLETED, so this finds Merchant's open offer.
        int offer = rowOf(list, "Merchant");
        row(list, offer);
        Host.tap(dialog().findViewById(R.id.btnOk));
        // Merchant's offer asks for 10 Timber and the army has none, so the trade is refused
        // before any server call.
        assertEquals("Units requirements are not met! Mine the required natural resources", toast());
        NaturalResource timber = ArmyManager.getNaturalResourceByName("Timber");
        timber.setAmount(10);
        Host.tap(dialog().findViewById(R.id.btnOk));
        // With 10 Timber, accepting gives the offer's 1,000 gold: 5,000 + 1,000 = 6,000. All 10
        // Timber leave the army.
        assertTrue(Host.waitFor(() -> ArmyManager.army.getResources() == 6_000));
        assertEquals(0, (int) timber.getAmount());
        assertTrue(Host.waitFor(() -> Host.server.data("marketItems").toString().contains("COMPLETED")));

        timber.setAmount(20);
        // An offer of 30 Timber with only 20 owned is refused. The offer of 20 then goes through
        // and appears as a "Trader" row.
        offer(trade, 30);
        assertEquals("Units requirements are not met! Mine the required natural resources", toast());
        offer(trade, 20);
        assertTrue(Host.waitFor(() -> rowOf(list, "Trader") >= 0));
        JsonObject mine = null;
        for (java.util.Map.Entry<String, JsonElement> e : Host.server.data("marketItems").getAsJsonObject().entrySet()) {
            // The army's own offer is found by an exact substring of its stored JSON text, so this
            // match depends on the field order in that text.
            if (e.getValue().toString().contains("\"needsUnit\":\"GOLD\",\"needsAmount\":900,\"givestUnit\":\"Timber\",\"givesAmount\":20")) {
                mine = e.getValue().getAsJsonObject();
            }
        }
        // Merchant takes the army's offer on the server, as another player's game would.
        send("PUT", "/market/IN_PROGRESS", merchant.get("accessToken").getAsString(), mine.toString());
        Activity again = tradeCenter(7, 5_000);
        ((androidx.viewpager.widget.ViewPager) again.findViewById(R.id.tabsViewPager)).setCurrentItem(1);
        // Reopening the trade center, the army is shown a dialog with the completed mark for its
        // taken offer. The server record then turns DELETED.
        assertTrue("completed trade shown", Host.waitFor(() -> dialog().findViewById(R.id.completedIv) != null
                && dialog().findViewById(R.id.completedIv).getVisibility() == View.VISIBLE));
        assertTrue(Host.waitFor(() -> Host.server.data("marketItems").toString().contains("DELETED")));

        ListView list2 = again.findViewById(R.id.itemsView);
        Host.waitFor(() -> list2.getAdapter() != null);
        offer(again, 20);
        assertTrue(Host.waitFor(() -> rowOf(list2, "Trader") >= 0));
        row(list2, rowOf(list2, "Trader"));
        // A third offer is opened from its own row and cancelled, and the server marks it
        // CANCELED.
        Host.tap(dialog().findViewById(R.id.btnCancel));
        assertTrue(Host.waitFor(() -> Host.server.data("marketItems").toString().contains("CANCELED")));
    }

    /** An offer another army takes after the list has loaded: the server refuses the trade, and nothing is credited. */
    @Test
    public void tradeTakenByAnotherArmy() {
        JsonObject seller = send("POST", "/armies", null, "{\"name\":\"Seller\",\"countryCode\":\"US\",\"level\":7}");
        String offer = "{\"date\":3000,\"initiator\":{\"id\":\"" + seller.get("id").getAsString()
                + "\",\"name\":\"Seller\",\"countryCode\":\"US\"},\"givesAmount\":1000,\"givestUnit\":\"GOLD\",\"needsAmount\":10,\"needsUnit\":\"Timber\"}";
        send("POST", "/market", null, offer);
        Activity trade = tradeCenter(7, 5_000);
        ((androidx.viewpager.widget.ViewPager) trade.findViewById(R.id.tabsViewPager)).setCurrentItem(1);
        ListView list = trade.findViewById(R.id.itemsView);
        // The list must already show Seller's offer before Slow Fox takes it, so the client acts
        // on a row that is stale on the server.
        assertTrue(Host.waitFor(() -> rowOf(list, "Seller") >= 0));
        JsonObject fox = send("POST", "/armies", null, "{\"name\":\"Slow Fox\",\"countryCode\":\"US\",\"level\":7}");
        send("PUT", "/market/IN_PROGRESS", fox.get("accessToken").getAsString(), offer);
        NaturalResource timber = ArmyManager.getNaturalResourceByName("Timber");
        timber.setAmount(10);
        row(list, rowOf(list, "Seller"));
        Host.tap(dialog().findViewById(R.id.btnOk));
        assertTrue(Host.waitFor(() -> "Error completing trade.".equals(toast())));
        // The server's refusal leaves both the gold (5,000) and the Timber (10) exactly as they
        // were.
        assertEquals(5_000, ArmyManager.army.getResources());
        assertEquals(10, (int) timber.getAmount());
    }

    /** Adds an offer from the market tab: that much timber for 900 gold. */
    private static void offer(Activity trade, int timber) {
        // The add button opens the offer dialog. Its pickers are set directly rather than
        // scrolled.
        Host.tap(trade.findViewById(R.id.addItemContainer));
        View d = dialog();
        ((android.widget.NumberPicker) d.findViewById(R.id.giveNumberPicker)).setValue(timber);
        ((android.widget.Spinner) d.findViewById(R.id.needsOptionsSpinner)).setSelection(5);
        ((android.widget.NumberPicker) d.findViewById(R.id.needsNumberPicker)).setValue(900);
        Host.idle();
        Host.tap(d.findViewById(R.id.btnOk));
    }

    private static int rowOf(ListView list, String initiator) {
        // The adapter is checked on every pass. The result is the first open row from that
        // initiator, or -1 when no adapter is set or no row matches.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            com.brivofen.gota.vo.server.MarketItem item = (com.brivofen.gota.vo.server.MarketItem) list.getAdapter().getItem(i);
            if (initiator.equals(item.getInitiator().getName()) && !"COMPLETED".equals(item.getStatus())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void tradeWithWorldMapTrader() throws Exception {
        home = (HomeBaseActivity) Player.startGame("Trader");
        ArmyManager.army.setLevel(2);
        // Page 4 shows the world map. The trader's deal also needs the resource prices, so the
        // test waits for both.
        home.updateInformationViewPager(4);
        assertTrue(Host.waitFor(() -> com.brivofen.gota.storage.WorldMapManager.mMap != null && NaturalResourcesManager.naturalResourceTrends != null));
        java.util.function.Predicate<Object> teerapat = t -> t instanceof com.brivofen.gota.vo.client.Trader
                && ((com.brivofen.gota.vo.client.Trader) t).getName().equals("Teerapat");
        Player.tapMarker(teerapat);
        // At level 2, Teerapat's dialog only states the level-3 requirement.
        assertTrue(Host.texts(dialog()).contains("Level 3 is required"));

        ArmyManager.army.setLevel(3);
        ArmyManager.army.setResources(1_000);
        ArmyManager.getNaturalResourceByName("Timber").setAmount(200);
        Player.tapMarker(teerapat);
        View d = dialog();
        assertEquals("I have a special deal for you...", ((TextView) d.findViewById(R.id.tvLevelSubTitle)).getText().toString());
        int offer = Integer.parseInt(((TextView) d.findViewById(R.id.tvGivesUnitAmount)).getText().toString());
        Host.tap(d.findViewById(R.id.btnOk));
        // The gold given is read from the dialog itself, so the check holds whatever price is
        // offered. All 200 Timber are taken, and TRADING_RELATIONS becomes 1.
        assertEquals(1_000 + offer, ArmyManager.army.getResources());
        assertEquals(0, (int) ArmyManager.getNaturalResourceByName("Timber").getAmount());
        assertEquals(1, (int) LocalStorageManager.getValue(ArmyManager.TRADING_RELATIONS));

        Player.tapMarker(teerapat);
        // A second visit after the deal gets the nothing-to-offer line.
        assertEquals("Sorry, I have nothing to offer....", ((TextView) dialog().findViewById(R.id.tvLevelSubTitle)).getText().toString());
    }

    /** An auction of 100 timber in the army's country, from now (or the given start) for the given time, as the operator schedules it. */
    private static String auction(long start, long duration) {
        // The properties values are sent as JSON strings, amount "100" and minBid "50". The
        // auction is placed in the army's own country, and its id is returned.
        return send("POST", "/events", null, "{\"name\":\"Timber auction\",\"eventType\":\"AUCTION\",\"startTime\":" + start
                + ",\"duration\":" + duration + ",\"properties\":{\"unit_name\":\"Timber\",\"unit_type\":\"NATURAL_RESOURCE\",\"amount\":\"100\",\"country_code\":\""
                + ArmyManager.army.getCountryCode() + "\",\"minBid\":\"50\"}}").get("id").getAsString();
    }

    /** The home base opened afresh at the level, on the public auctions page, once the auction's row is shown. */
    private HomeBaseActivity auctions(String id) {
        ArmyManager.army.setLevel(5);
        ArmyManager.saveArmyOnLocal(home);
        // The stored auction list is cleared before the home base is reopened.
        com.brivofen.gota.storage.AuctionsManager.auctions = null;
        long now = serverTime();
        HomeBaseActivity base = Host.open(new android.content.Intent(home, HomeBaseActivity.class));
        // The server time is taken before opening, and the wait holds until the home base's
        // serverTime reaches it. This way the base judges whether the auction has started or ended
        // by a clock no earlier than the server's.
        assertTrue("the home base knows the server's time", Host.waitFor(() -> HomeBaseActivity.serverTime >= now));
        // Page 1 of the reopened home base lists the public auctions.
        base.updateInformationViewPager(1);
        return base;
    }

    private static View auctionRow(Activity base, String id) {
        android.view.ViewGroup rows = base.findViewById(R.id.auctionsItemsContainer);
        for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
            // Each row's tag is its Event, matched by id. Without the container or a match, the
            // result is null.
            if (id.equals(((com.brivofen.gota.vo.server.Event) rows.getChildAt(i).getTag()).getId())) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void bidAtPublicAuction() {
        home = (HomeBaseActivity) Player.startGame("Trader");
        // A start of 0 and 600,000 ms (ten minutes) make an auction that is open during the test.
        String id = auction(0, 600_000);
        HomeBaseActivity base = auctions(id);
        assertTrue(Host.waitFor(() -> auctionRow(base, id) != null));
        ArmyManager.army.setResources(10_000);
        ArmyManager.army.setBlackCoins(0);
        Host.tap(auctionRow(base, id));
        View d = dialog();
        Host.tap(d.findViewById(R.id.btnPlaceBid));
        // With no crystals, placing a bid opens a different dialog instead.
        assertNotSame("no crystals: the offer opens", d, dialog());
        ArmyManager.army.setBlackCoins(5);
        assertEquals("2,500", ((TextView) d.findViewById(R.id.tvMinBid)).getText().toString());
        android.widget.EditText amount = d.findViewById(R.id.etBidAmount);
        amount.setText("2000");
        // A bid of 2,000 is below the shown minimum of 2,500, so the button is disabled.
        assertFalse("below the minimum bid", d.findViewById(R.id.btnPlaceBid).isEnabled());
        amount.setText("3000");
        Host.tap(d.findViewById(R.id.btnPlaceBid));
        assertTrue(Host.waitFor(() -> "Bid placed successfully!".equals(toast())));
        assertEquals(4, ArmyManager.army.getBlackCoins());
        // The accepted bid of 3,000 costs one crystal (5 to 4) and no gold. The server records a
        // score of 3000.
        assertEquals(10_000, ArmyManager.army.getResources());
        assertTrue(Host.server.data("scores").toString().contains("\"score\":3000"));

        Host.tap(auctionRow(base, id));
        View again = dialog();
        assertTrue(Host.waitFor(() -> "3,000".equals(((TextView) again.findViewById(R.id.tvYourBid)).getText().toString())));
        ((android.widget.EditText) again.findViewById(R.id.etBidAmount)).setText("3000");
        Host.tap(again.findViewById(R.id.btnPlaceBid));
        // Reopening shows the last bid of 3,000, and the same amount is refused.
        assertEquals("Your bid should be higher than your last bid", toast());
        Host.tap(again.findViewById(R.id.btnCheckRank));
        assertTrue(Host.waitFor(() -> "1".equals(((TextView) again.findViewById(R.id.tvLastCheckedRank)).getText().toString())));
        // One rank check shows rank 1 and leaves 2 checks.
        assertEquals("CHECK RANK (2 left)", ((TextView) again.findViewById(R.id.btnCheckRank)).getText().toString());
    }

    @Test
    public void claimWonAuction() throws Exception {
        home = (HomeBaseActivity) Player.startGame("Trader");
        long now = serverTime();
        // The auction starts 60,000 ms before now and lasts 63,000 ms, so it ends at now + 3,000.
        String id = auction(now - 60_000, 63_000);
        // The bid is posted with the army's own token, so the 3,000 score is the army's.
        send("POST", "/events/" + id + "/scores?score=3000", ArmyManager.army.getAccessToken(), null);
        // Polling the server clock until it passes now + 3,500 makes sure the auction has ended
        // there before the home base opens.
        while (serverTime() < now + 3_500) {
            Thread.sleep(100);
        }
        ArmyManager.army.setResources(1_000);
        String country = ArmyManager.army.getCountryCode();
        // The country's auction tax is set to 10, and its bank gold is read before the claim so
        // the rise can be measured.
        send("PUT", "/v2/countries", null, "{\"countryCode\":\"" + country + "\",\"taxAuctionsResidence\":10}");
        long bank = Host.server.data("countries").getAsJsonObject().getAsJsonObject(country).get("bankGold").getAsLong();
        HomeBaseActivity base = auctions(id);
        View[] claim = new View[1];
        // The one-element array lets the lambda store the dialog it found, since a lambda can only
        // use effectively final locals.
        assertTrue(Host.waitFor(() -> (claim[0] = dialog()) != null && claim[0].findViewById(R.id.tvTotal) != null
                && ((TextView) claim[0].findViewById(R.id.tvTotal)).getText().length() > 0));
        // The total is the bid plus 10% tax: 3,000 + 300 = 3,300.
        assertEquals("bid + 10% tax", "3,300", ((TextView) claim[0].findViewById(R.id.tvTotal)).getText().toString());
        Host.tap(claim[0].findViewById(R.id.btnOk));
        assertTrue("no-gold offer", Host.texts(dialog()).contains("SPECIAL OFFER"));
        // With only 1,000 gold the claim opens the special offer and charges nothing.
        assertEquals(1_000, ArmyManager.army.getResources());
        ArmyManager.army.setResources(10_000);
        Host.tap(claim[0].findViewById(R.id.btnOk));
        assertEquals(10_000 - 3_300, ArmyManager.army.getResources());
        // With 10,000 gold the claim takes 3,300, leaving 6,700. The country's bank gains the 300
        // of tax, and the army receives the auction's 100 Timber.
        assertTrue(Host.waitFor(() -> Host.server.data("countries").getAsJsonObject().getAsJsonObject(country).get("bankGold").getAsLong() == bank + 300));
        assertEquals(100, (int) ArmyManager.getNaturalResourceByName("Timber").getAmount());
    }

    private static long serverTime() {
        // Reads the server's current time in milliseconds, the clock that auction start times and
        // durations are measured against.
        return send("GET", "/time", null, null).get("serverTime").getAsLong();
    }

    /** The casino site of the world map, tapped, and the screen it opens. */
    private Activity casino(String site) throws Exception {
        home = (HomeBaseActivity) Player.startGame("Trader");
        home.updateInformationViewPager(4);
        assertTrue(Host.waitFor(() -> com.brivofen.gota.storage.WorldMapManager.mMap != null));
        // Taps the world map marker of the MapInterest with that name. The screen it opens is the
        // next activity started from home.
        Player.tapMarker(t -> t instanceof com.brivofen.gota.vo.client.MapInterest && ((com.brivofen.gota.vo.client.MapInterest) t).getName().equals(site));
        return Host.next(home);
    }

    @Test
    public void spinWheelOfFortune() throws Exception {
        // The world map gives the wheel of fortune site no marker (WorldMapFragment.addMapInterestsMarkers),
        // so no screen reaches it: it is opened as its site's tap would open it.
        home = (HomeBaseActivity) Player.startGame("Trader");
        Activity wheel = Host.open(new android.content.Intent(home, SpinnerActivity.class));
        assertTrue(wheel instanceof SpinnerActivity);
        ArmyManager.army.setResources(50);
        View power = wheel.findViewById(R.id.powerButton);
        Player.touch(power, 5, 5);
        // With only 50 gold, touching the power button opens the special offer and the gold stays
        // at 50.
        assertTrue("no gold", Host.texts(dialog()).contains("SPECIAL OFFER"));
        assertEquals(50, ArmyManager.army.getResources());

        ArmyManager.army.setResources(1_000);
        long crystals = ArmyManager.army.getBlackCoins();
        Player.touch(power, 5, 5);
        Host.advance(20_000);
        String prize = ((TextView) wheel.findViewById(R.id.info)).getText().toString();
        assertTrue(prize, prize.startsWith("Prize is: "));
        if (prize.endsWith("CRYSTALS")) {
            assertEquals(crystals + 3, ArmyManager.army.getBlackCoins());
        } else {
            // A gold prize must equal the final gold minus 900, so the spin costs 100. For
            // example, a 500 gold prize leaves 1,000 - 100 + 500 = 1,400, and the text reads 500.
            assertEquals("Prize is: " + (ArmyManager.army.getResources() - 900) + " GOLD", prize);
        }
    }

    @Test
    public void playRoulette() throws Exception {
        Activity roulette = casino(com.brivofen.gota.storage.ArmyConstants.ROULLETE);
        assertTrue(roulette instanceof RouletteActivity);
        // One daily spin is set directly in local storage, so the single spin below uses up the
        // daily allowance.
        LocalStorageManager.setValue(LocalStorageManager.DAILY_SPINS_REMAINING, 1);
        ArmyManager.army.setResources(1_000);
        Host.tap(roulette.findViewById(R.id.btnSpin));
        Host.advance(30_000);
        String result = ((TextView) roulette.findViewById(R.id.tvResult)).getText().toString();
        // The win is the net change in gold from 1,000, so the text must match it exactly.
        assertEquals("You won " + (ArmyManager.army.getResources() - 1_000) + " gold!", result);
        assertEquals("No daily spins remaining!", ((TextView) roulette.findViewById(R.id.tvSpinsRemaining)).getText().toString());
        assertEquals(View.VISIBLE, roulette.findViewById(R.id.btnWatchToRefill).getVisibility());
        Host.tap(roulette.findViewById(R.id.btnWatchToRefill));
        Host.advance(5_000);
        assertEquals("No available ads! Applying reward...", toast());
        // When no ad is available the refill is still applied, bringing the daily spins to 5.
        assertEquals("Daily spins remaining: 5", ((TextView) roulette.findViewById(R.id.tvSpinsRemaining)).getText().toString());
    }

    /** The row of the clan market whose name reads so, or null. */
    private static View marketRow(Activity market, String name) {
        // Rows are matched by the exact text of their name view, such as "120 Iron".
        android.view.ViewGroup rows = market.findViewById(R.id.itemsListContainer);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i).findViewById(R.id.tvName)).getText().toString().equals(name)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void clanContractsMarket() {
        home = (HomeBaseActivity) Player.startGame("Trader");
        JsonObject merchant = send("POST", "/armies", null, "{\"name\":\"Merchant\",\"countryCode\":\"US\",\"level\":7}");
        String clanId = send("POST", "/clans", null, "{\"name\":\"Dealers\",\"founderId\":\"" + ArmyManager.army.getId() + "\"}").get("id").getAsString();
        ArmyManager.army.setClanId(clanId);
        ArmyManager.clan = null;
        // The clan is cleared and fetched again from the server, so ArmyManager.clan is the newly
        // founded one before any screen opens.
        ArmyManager.persistClanFromServer();
        assertTrue(Host.waitFor(() -> ArmyManager.clan != null));
        // Merchant posts a SELL offer of 120 Iron for 4,000 gold and a BUY contract for 50 Bunkers
        // at 3,000 gold, both in the army's clan.
        send("POST", "/v2/market", merchant.get("accessToken").getAsString(), "{\"type\":\"SELL\",\"category\":\"NATURAL RESOURCES\",\"unit\":\"Iron\",\"amount\":120,"
                + "\"listPrice\":4000,\"resource\":\"GOLD\",\"clanId\":\"" + clanId + "\",\"sellerId\":\"" + merchant.get("id").getAsString() + "\",\"sellerName\":\"Merchant\"}");
        send("POST", "/v2/market", merchant.get("accessToken").getAsString(), "{\"type\":\"BUY\",\"category\":\"DEFENSE UNITS\",\"unit\":\"Bunker\",\"amount\":50,"
                + "\"listPrice\":3000,\"resource\":\"GOLD\",\"clanId\":\"" + clanId + "\",\"buyerId\":\"" + merchant.get("id").getAsString() + "\",\"buyerName\":\"Merchant\"}");
        Activity clans = action(R.id.btnClans, 3, 1_000);
        // Since the army already belongs to a clan, this button opens ClanHQActivity, which the
        // next assertion checks.
        Host.tap(clans.findViewById(R.id.btnCreateClan));
        Activity hq = Host.next(clans);
        assertTrue(hq instanceof ClanHQActivity);
        assertTrue(Host.waitFor(() -> ArmyManager.clan != null && clanId.equals(ArmyManager.clan.getId())));
        Host.tap(hq.findViewById(R.id.btnMarket));
        Activity market = Host.next(hq);
        ((com.google.android.material.tabs.TabLayout) market.findViewById(R.id.tab_layout)).getTabAt(1).select();
        assertTrue(Host.waitFor(() -> marketRow(market, "120 Iron") != null));
        Button buy = marketRow(market, "120 Iron").findViewById(R.id.btnAction);
        assertEquals("BUY", buy.getText().toString());
        Host.tap(buy);
        // With 1,000 gold, buying the 4,000-gold Iron is refused.
        assertEquals("Not enough gold", toast());
        ArmyManager.army.setResources(10_000);
        Host.tap(buy);
        Host.tap(dialog().findViewById(R.id.btnOk));
        // At 10,000 gold the purchase leaves 10,000 - 4,000 = 6,000 and adds the 120 Iron. The
        // server item becomes BOUGHT.
        assertTrue(Host.waitFor(() -> ArmyManager.army.getResources() == 6_000));
        assertEquals(120, (int) ArmyManager.getNaturalResourceByName("Iron").getAmount());
        assertTrue(Host.server.data("marketItemsV2").toString().contains("\"status\":\"BOUGHT\""));

        ((com.google.android.material.tabs.TabLayout) market.findViewById(R.id.tab_layout)).getTabAt(0).select();
        Button accept = marketRow(market, "50 Bunker").findViewById(R.id.btnAction);
        assertEquals("ACCEPT CONTRACT", accept.getText().toString());
        ArmyManager.army.setResources(1_000);   // less than the price: the acceptor is paid it and pays nothing
        Host.tap(accept);
        assertEquals("Not enough units", toast());
        ArmyManager.getDefenceUnitByName("Bunker").setAmount(50);
        Host.tap(accept);
        Host.tap(dialog().findViewById(R.id.btnOk));
        // Supplying the 50 Bunkers pays the contract's 3,000: 1,000 + 3,000 = 4,000. The server
        // item becomes SOLD.
        assertTrue(Host.waitFor(() -> ArmyManager.army.getResources() == 4_000));
        assertEquals("the defence units are supplied", 0, ArmyManager.getDefenceUnitByName("Bunker").getAmount());
        assertTrue(Host.server.data("marketItemsV2").toString().contains("\"status\":\"SOLD\""));

        ((com.google.android.material.tabs.TabLayout) market.findViewById(R.id.tab_layout)).getTabAt(1).select();
        ArmyManager.army.getAttackUnits().forEach(unit -> unit.setAmount(0));
        Host.tap(market.findViewById(R.id.btnNewItem));
        Activity create = Host.next(market);
        assertEquals("CREATE\nSELL OFFER", ((TextView) create.findViewById(R.id.tvTitle)).getText().toString());
        int items = Host.server.data("marketItemsV2").getAsJsonObject().size();
        Host.tap(create.findViewById(R.id.btnCreate));
        // With every attack unit at zero, the create screen stays open and the server's item count
        // does not change.
        assertFalse("no attack units to sell: nothing is offered", create.isFinishing());
        assertEquals(items, Host.server.data("marketItemsV2").getAsJsonObject().size());
        ArmyManager.getNaturalResourceByName("Iron").setAmount(80);
        Host.tap(create.findViewById(R.id.llOption3));
        // 80 Iron is not more than the 100 a sell offer needs, so the error shows.
        assertEquals("a sell offer needs more than 100 owned", View.VISIBLE, create.findViewById(R.id.offerDetailsError).getVisibility());

        ArmyManager.army.setResources(20_000);
        long infantry = ArmyManager.getAttackUnitByName("Infantry platoon").getAmount();
        String contract = createBuyContract(market);
        // Merchant marks the army's new buy contract SOLD, so the army has units to claim.
        send("PUT", "/v2/market/" + contract + "?status=SOLD", merchant.get("accessToken").getAsString(), null);
        Host.tap(hq.findViewById(R.id.btnMarket));
        Activity again = Host.next(hq);
        assertTrue(Host.waitFor(() -> marketRow(again, "200 Infantry platoon") != null));
        Button claim = marketRow(again, "200 Infantry platoon").findViewById(R.id.btnAction);
        assertEquals("CLAIM", claim.getText().toString());
        Host.tap(claim);
        // Reopening the market shows CLAIM. Afterwards the army has gone from 20,000 to 10,000
        // gold and has 200 more Infantry platoons.
        assertTrue(Host.waitFor(() -> ArmyManager.army.getResources() == 10_000));
        assertEquals(infantry + 200, ArmyManager.getAttackUnitByName("Infantry platoon").getAmount());

        ArmyManager.army.setResources(20_000);
        String second = createBuyContract(again);
        Host.tap(hq.findViewById(R.id.btnMarket));
        Activity third = Host.next(hq);
        assertTrue(Host.waitFor(() -> marketRow(third, "200 Infantry platoon") != null));
        Button cancel = marketRow(third, "200 Infantry platoon").findViewById(R.id.btnAction);
        assertEquals("CANCEL", cancel.getText().toString());
        Host.tap(cancel);
        // A contract nobody has filled offers CANCEL, and cancelling turns its server status to
        // CANCELED.
        assertTrue(Host.waitFor(() -> Host.server.data("marketItemsV2").getAsJsonObject().getAsJsonObject(second).get("status").getAsString().equals("CANCELED")));

        // a sell offer another army bought: its claim pays the seller, who needs no gold for it
        ((com.google.android.material.tabs.TabLayout) third.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // All resources are reset, then 150 Iron is set. With more than 100 owned, the Iron sell
        // offer can be created.
        ArmyManager.army.getNaturalResources().forEach(resource -> resource.setAmount(0));
        ArmyManager.getNaturalResourceByName("Iron").setAmount(150);
        Host.tap(third.findViewById(R.id.btnNewItem));
        Activity sell = Host.next(third);
        Host.tap(sell.findViewById(R.id.llOption3));
        Host.tap(sell.findViewById(R.id.btnCreate));
        assertTrue(Host.waitFor(sell::isFinishing));
        String sold = createdItem("SELL");
        JsonObject offer = Host.server.data("marketItemsV2").getAsJsonObject().getAsJsonObject(sold);
        send("PUT", "/v2/market/" + sold + "?status=BOUGHT", merchant.get("accessToken").getAsString(), null);
        ArmyManager.army.setResources(0);
        Host.tap(hq.findViewById(R.id.btnMarket));
        Activity fourth = Host.next(hq);
        ((com.google.android.material.tabs.TabLayout) fourth.findViewById(R.id.tab_layout)).getTabAt(1).select();
        String name = offer.get("amount").getAsInt() + " " + offer.get("unit").getAsString();
        assertTrue(Host.waitFor(() -> marketRow(fourth, name) != null));
        Button claimSold = marketRow(fourth, name).findViewById(R.id.btnAction);
        assertEquals("CLAIM", claimSold.getText().toString());
        Host.tap(claimSold);
        // The gold was set to 0 before the claim, so a final amount equal to listPrice shows the
        // seller is paid the full price and pays nothing.
        assertTrue(Host.waitFor(() -> ArmyManager.army.getResources() == offer.get("listPrice").getAsLong()));
    }

    /** A buy contract for the first attack unit at the least amount and the plain value, created from the market's buy tab; its id. */
    private static String createBuyContract(Activity market) {
        ((com.google.android.material.tabs.TabLayout) market.findViewById(R.id.tab_layout)).getTabAt(0).select();
        // The create screen opens from the buy tab with defaults that already enable its button.
        // The screen must finish after the success toast.
        Host.tap(market.findViewById(R.id.btnNewItem));
        Activity create = Host.next(market);
        assertTrue(create.findViewById(R.id.btnCreate).isEnabled());
        Host.tap(create.findViewById(R.id.btnCreate));
        assertTrue(Host.waitFor(() -> "Market item created successfully!".equals(toast())));
        assertTrue(create.isFinishing());
        // The id is looked up among the server's items, since the screen returns none.
        return createdItem("BUY");
    }

    /** The id of the clan market's newest item of the type (BUY or SELL) that is still CREATED. */
    private static String createdItem(String type) {
        String id = null;
        // Every item whose JSON text contains both the type and CREATED status matches. The last
        // match in iteration order is kept, and the result is null when none matches.
        for (java.util.Map.Entry<String, JsonElement> e : Host.server.data("marketItemsV2").getAsJsonObject().entrySet()) {
            if (e.getValue().toString().contains("\"type\":\"" + type + "\"") && e.getValue().toString().contains("\"status\":\"CREATED\"")) {
                id = e.getKey();
            }
        }
        return id;
    }
}
