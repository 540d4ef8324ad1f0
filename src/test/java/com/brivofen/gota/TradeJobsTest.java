package com.brivofen.gota;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.storage.ArmyManager;

import com.brivofen.gota.storage.LocalStorageManager;
import com.brivofen.gota.storage.NaturalResourcesManager;
import com.brivofen.gota.vo.server.NaturalResource;
import com.brivofen.gota.vo.server.Reward;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 36-49: missions, challenges, advisor, natural resources, markets, auctions, casino. */
@RunWith(RobolectricTestRunner.class)
public class TradeJobsTest {

    private HomeBaseActivity home;

    /** Starts the game at the level with the gold, then taps the action's button on the actions page. */
    private Activity action(int button, int level, long gold) {
        home = (HomeBaseActivity) Player.startGame("Trader");
        ArmyManager.army.setLevel(level);
        ArmyManager.army.setResources(gold);
        ArmyManager.saveArmyOnLocal(home);
        home.updateInformationViewPager(2);
        Host.advance(500);
        Host.tap(home.findViewById(button));
        return Host.next(home);
    }

    private static void row(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Host.idle();
    }

    private static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? null : d.getWindow().getDecorView();
    }

    private static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Sends a JSON body to the stand-in server's HTTP API, as another player's game would, and returns its answer. */
    static JsonObject send(String method, String path, String token, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(Host.server.address() + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Content-Type", "application/json");
            if (token != null) {
                c.setRequestProperty("Access-Token", token);
            }
            if (json != null) {
                c.setDoOutput(true);
                c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
            }
            String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            return JsonParser.parseString(body).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void doMission() {
        Activity missions = action(R.id.btnMissions, 4, 10_000);
        assertTrue(missions instanceof MissionsActivity);
        ListView list = missions.findViewById(R.id.missionsView);
        row(list, 0);
        View d = dialog();
        assertTrue(Host.texts(d).contains("GOLD REQUEST"));
        Host.tap(d.findViewById(R.id.btnOk));
        assertEquals("too little gold", "Mission requirements are not met!", toast());
        assertEquals(10_000, ArmyManager.army.getResources());

        ArmyManager.army.setResources(20_000);
        Host.tap(d.findViewById(R.id.btnOk));
        assertTrue(toast(), toast().startsWith("Mission completed!"));
        assertEquals(5_000, ArmyManager.army.getResources());
        assertEquals(100, (int) ArmyManager.army.getMissionsProgress().get(1));
        assertEquals(View.INVISIBLE, d.findViewById(R.id.btnOk).getVisibility());
    }

    @Test
    public void claimClanDailyChallenge() {
        home = (HomeBaseActivity) Player.startGame("Trader");
        String clanId = send("POST", "/clans", null, "{\"name\":\"Raiders\",\"founderId\":\"" + ArmyManager.army.getId()
                + "\",\"successfullAttacks24Hours\":60,\"successfullAttacks7Days\":120}").get("id").getAsString();
        ArmyManager.army.setClanId(clanId);
        Activity missions = action(R.id.btnMissions, 4, 0);
        assertTrue(Host.waitFor(() -> ArmyManager.clan != null && ((ListView) missions.findViewById(R.id.clanMissionsView)).getAdapter() != null));
        ListView list = missions.findViewById(R.id.clanMissionsView);
        row(list, 0);
        View d = dialog();
        assertEquals("Claim Reward", ((TextView) d.findViewById(R.id.btnOk)).getText().toString());
        Host.tap(d.findViewById(R.id.btnOk));
        Reward crate = ArmyManager.army.getRewards().get(ArmyManager.army.getRewards().size() - 1);
        assertEquals(1, crate.getAmount());
        assertEquals(1, (int) LocalStorageManager.getValue(LocalStorageManager.DAILY_MISSION_CLAIMED));

        row(list, 0);
        assertEquals("already claimed", View.GONE, dialog().findViewById(R.id.btnOkContainer).getVisibility());
        row(list, 1);
        assertEquals("weekly not reached", View.GONE, dialog().findViewById(R.id.btnOkContainer).getVisibility());
    }

    @Test
    public void claimChallenge() {
        home = (HomeBaseActivity) Player.startGame("Trader");
        long crystals = ArmyManager.army.getBlackCoins();
        Host.tap(home.findViewById(R.id.flChallenges));
        View d = dialog();
        View named = null;
        for (View row : rows(d.findViewById(R.id.challengesItemsContainer))) {
            if (((TextView) row.findViewById(R.id.title)).getText().toString().equals("Name your army")) {
                named = row;
            }
        }
        assertEquals(View.VISIBLE, named.findViewById(R.id.btnClaim).getVisibility());
        Host.tap(named.findViewById(R.id.btnClaim));
        assertEquals(crystals + 3, ArmyManager.army.getBlackCoins());
        assertFalse(Host.texts(d).contains("Name your army"));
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
        assertTrue(hint, hint.startsWith("To reach the next level, you need more army power!"));
        assertEquals("ACTIONS", ((TextView) advisor.findViewById(R.id.btnAction)).getText().toString());
        Host.tap(advisor.findViewById(R.id.btnAction));
        assertEquals(2, ((androidx.viewpager.widget.ViewPager) home.findViewById(R.id.informationViewPager)).getCurrentItem());

        ArmyManager.army.setLevel(3);
        com.brivofen.gota.storage.TutorialManager.setTutorialValue("ENEMY", true);
        ArmyManager.saveArmyOnLocal(home);
        HomeBaseActivity again = Host.open(new android.content.Intent(home, HomeBaseActivity.class));
        Host.advance(1000);
        System.out.println("UNLOCK " + Host.texts(dialog()));
        Host.tap(dialog().findViewById(R.id.btnOk));
        assertTrue(Host.next(again) instanceof ClansActivity);
    }

    @Test
    public void mineAndSellResources() {
        Activity res = action(R.id.btnNaturalResources, 5, 10_000);
        assertTrue(Host.waitFor(() -> NaturalResourcesManager.naturalResourceTrends != null));
        android.view.ViewGroup items = res.findViewById(R.id.attackUnitsItemsContainer);
        View timber = items.getChildAt(0);
        NaturalResource resource = (NaturalResource) timber.getTag();
        assertEquals("Timber", resource.getName());
        Host.tap(timber.findViewById(R.id.btnAction));
        View d = dialog();
        System.out.println("MINE " + Host.texts(d));
        Host.tap(d.findViewById(R.id.btnBuyOk));
        assertEquals(7_500, ArmyManager.army.getResources());
        Host.advance(1_500);
        assertEquals("Mining (50)", ((TextView) timber.findViewById(R.id.building)).getText().toString());
        Host.advance(600_000);
        assertEquals(50, (int) resource.getAmount());

        Host.tap(timber.findViewById(R.id.btnAction));
        Host.tap(dialog().findViewById(R.id.btnSellOk));
        d = dialog();
        System.out.println("SELL " + Host.texts(d));
        Host.tap(d.findViewById(R.id.btnSellOk));
        assertEquals(0, (int) resource.getAmount());
        assertEquals(10_000, ArmyManager.army.getResources());

        NaturalResourcesManager.naturalResourceTrends = null;
        Host.tap(timber.findViewById(R.id.btnAction));
        assertTrue(Host.texts(dialog()).contains("You are offline!"));
    }
}
