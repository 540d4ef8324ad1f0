package com.brivofen.gota;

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
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class CountryJobsTest {

    /** Calls the stand-in server's HTTP API as another player's game would. */
    static String http(String method, String path, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(Host.server.address() + path).openConnection();
            c.setRequestMethod(method);
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Another player's army, created through the server as its game would; answers the stored army. */
    static JsonObject otherArmy(String name, String country, long worth) {
        return JsonParser.parseString(http("POST", "/armies", "{\"name\":\"" + name + "\",\"countryCode\":\"" + country
                + "\",\"worth\":" + worth + ",\"level\":9}")).getAsJsonObject();
    }

    static String texts(View v) {
        return String.join("|", Host.texts(v));
    }

    static String texts(Dialog d) {
        return texts(d.getWindow().getDecorView());
    }

    static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Opens the own country from the HQ page's country panel and waits for it to load. */
    static CountryActivity openCountry(Activity hb) {
        Host.tap(hb.findViewById(R.id.countryContainer));
        CountryActivity c = (CountryActivity) Host.next(hb);
        assertTrue(Host.waitFor(() -> c.findViewById(R.id.infoContainer).getVisibility() == View.VISIBLE));
        return c;
    }

    static void page(Activity a, int index) {
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(index);
        Host.idle();
    }

    @Test
    public void job56_viewArmyProfile() {
        Activity hb = Player.startGame("Alpha");
        Host.tap(hb.findViewById(R.id.flProfile));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(Host.waitFor(() -> d.findViewById(R.id.infoContainer).getVisibility() == View.VISIBLE));
        assertTrue(texts(d), texts(d).startsWith("Alpha|"));
        assertTrue(texts(d).contains("Medal Of Honor"));
    }

    @Test
    public void job57_viewRanks() {
        otherArmy("Rival One", "FR", 90_000_000L);
        Activity hb = Player.startGame("Beta");
        ((ViewPager) hb.findViewById(R.id.informationViewPager)).setCurrentItem(0);
        Host.idle();
        ListView list = hb.findViewById(R.id.ranksListView);
        assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2));
        System.out.println("T5 ranks " + texts(list));
        assertTrue(texts(list).contains("Rival One"));
        assertTrue(texts(list).contains("Beta"));
    }

    @Test
    public void job58to60_countryDonateAndMove() {
        Activity hb = Player.startGame("Gamma");
        String code = ArmyManager.army.getCountryCode();
        CountryActivity country = openCountry(hb);
        View general = country.findViewById(R.id.flBankContainer);
        System.out.println("T5 country " + code + " " + texts(country.getWindow().getDecorView()));
        // 59: donate gold and crystals
        ArmyManager.army.setResources(15_000);
        ArmyManager.army.setBlackCoins(5);
        long bank = Host.server.data("countries").getAsJsonObject().getAsJsonObject(code).get("bankGold").getAsLong();
        int left = LocalStorageManager.getValue(LocalStorageManager.DAILY_BANK_DONATIONS_REMAINING);
        Host.tap(country.findViewById(R.id.btnDonateGold));
        assertTrue(Host.waitFor(() -> ArmyManager.army.getResources() == 5_000));
        assertEquals(bank + 10_000, Host.server.data("countries").getAsJsonObject().getAsJsonObject(code).get("bankGold").getAsLong());
        assertEquals(left - 1, (int) LocalStorageManager.getValue(LocalStorageManager.DAILY_BANK_DONATIONS_REMAINING));
        Host.tap(country.findViewById(R.id.btnDonateGold));
        assertEquals("Not enough gold", toast());
        Host.tap(country.findViewById(R.id.btnDonateCrystals));
        assertEquals("Not enough crystals", toast());
        // 60: move the army
        Host.tap(country.findViewById(R.id.btnLeaveCountry));
        Dialog move = ShadowDialog.getLatestDialog();
        Spinner spinner = move.findViewById(R.id.countriesSpinner);
        Host.tap(move.findViewById(R.id.btnMove));
        assertEquals("Not enough crystals", toast());
        ArmyManager.army.setBlackCoins(150);
        String target = null;
        for (int i = 0; i < spinner.getCount() && target == null; i++) {
            spinner.setSelection(i);
            Host.idle();
            target = "FR".equals(((com.brivofen.gota.vo.client.CountryDescriptor) spinner.getItemAtPosition(i)).getCode()) ? "FR" : null;
        }
        Host.tap(move.findViewById(R.id.btnMove));
        assertEquals("Army moved successfully!", toast());
        assertEquals("FR", ArmyManager.army.getCountryCode());
        assertEquals(50, ArmyManager.army.getBlackCoins());
    }
}
