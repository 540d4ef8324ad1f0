package com.brivofen.gota;

import static com.brivofen.gota.CountryJobsTest.dialogWith;
import static com.brivofen.gota.CountryJobsTest.restartIn;
import static com.brivofen.gota.CountryJobsTest.texts;
import static com.brivofen.gota.CountryJobsTest.toast;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.LoginRewardsManager;
import com.brivofen.gota.storage.TutorialManager;
import com.brivofen.gota.vo.client.LoginStreak;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class RewardsJobsTest {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A later session: the home base tutorial done, the game started again. */
    static Activity laterSession() {
        TutorialManager.setTutorialValue("HOME_BASE", true);
        TutorialManager.saveOnLocal(app());
        return restartIn(ArmyManager.army.getCountryCode());
    }

    /** The last shown dialog holding a view with the id, or null. */
    static Dialog dialogOf(int id) {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                found = d;
            }
        }
        return found;
    }

    static String day(long daysAgo) {
        return new SimpleDateFormat("MM/dd/yyyy").format(System.currentTimeMillis() - daysAgo * 86_400_000L);
    }

    @Test
    public void job69_dailyCrystalsWheel() {
        Player.startGame("Wheel");
        assertNull(dialogOf(R.id.luckyWheel));
        laterSession();
        assertTrue(Host.waitFor(() -> dialogOf(R.id.luckyWheel) != null));
        Dialog wheel = dialogOf(R.id.luckyWheel);
        long crystals = ArmyManager.army.getBlackCoins();
        Host.tap(wheel.findViewById(R.id.play));
        Host.advance(30_000);
        String won = ((TextView) wheel.findViewById(R.id.tvTrophies)).getText().toString();
        System.out.println("T5 wheel " + won);
        long n = won.equals("No reward") ? 0 : Long.parseLong(won.replaceAll("\\D", ""));
        assertTrue(won, n == 0 || won.equals("+" + n + " crystals bonus won!"));
        assertEquals(crystals + n, ArmyManager.army.getBlackCoins());
        // once a day: the next start of the same day shows no wheel
        wheel.dismiss();
        laterSession();
        Host.advance(1000);
        assertNull(dialogOf(R.id.luckyWheel));
    }

    @Test
    public void job70_loginStreakReward() {
        Player.startGame("Streak");
        laterSession();
        assertTrue(Host.waitFor(() -> dialogOf(R.id.itemsContainer) != null));
        GridView cells = dialogOf(R.id.itemsContainer).findViewById(R.id.itemsContainer);
        View today = cells.getAdapter().getView(0, null, cells);
        assertEquals(View.VISIBLE, today.findViewById(R.id.btnClaim).getVisibility());
        assertEquals(View.INVISIBLE, cells.getAdapter().getView(1, null, cells).findViewById(R.id.btnClaim).getVisibility());
        long crystals = ArmyManager.army.getBlackCoins();
        Host.tap(today.findViewById(R.id.btnClaim));
        assertEquals("+1 crystals rewarded", toast());
        assertEquals(crystals + 1, ArmyManager.army.getBlackCoins());
        // claimed today: no dialog on the next start of the day
        laterSession();
        Host.advance(1000);
        assertNull(dialogOf(R.id.itemsContainer));
        // logged in yesterday: day 2 (a special crate)
        LoginStreak streak = new LoginStreak();
        streak.setStreak(new HashMap<>(java.util.Map.of(1, day(1))));
        LoginRewardsManager.saveOnLocal(app(), streak);
        laterSession();
        assertTrue(Host.waitFor(() -> dialogOf(R.id.itemsContainer) != null));
        GridView cells2 = dialogOf(R.id.itemsContainer).findViewById(R.id.itemsContainer);
        Host.tap(cells2.getAdapter().getView(1, null, cells2).findViewById(R.id.btnClaim));
        assertEquals("+1 special crates rewarded", toast());
        // a missed day breaks the streak: back to day 1
        streak.setStreak(new HashMap<>(java.util.Map.of(1, day(3), 2, day(2))));
        LoginRewardsManager.saveOnLocal(app(), streak);
        laterSession();
        assertTrue(Host.waitFor(() -> dialogOf(R.id.itemsContainer) != null));
        assertEquals(1, LoginRewardsManager.loadFromLocal(app()).getStreak().size());
    }

    @Test
    public void job75_tutorialAndExit() {
        Activity hb = Player.startGame("Tutor");
        TextView tutorial = hb.findViewById(R.id.tutorialText);
        assertEquals(View.VISIBLE, hb.findViewById(R.id.tutorialContainer).getVisibility());
        assertTrue(tutorial.getText().toString().startsWith("Hi, my name is Sergeant Williams"));
        Host.tap(hb.findViewById(R.id.nextTutorial));
        assertEquals("Let's start building some essential production units from the 'PRODUCTION' screen.", tutorial.getText().toString());
        Host.advance(5_000);
        Host.tap(hb.findViewById(R.id.nextTutorial));
        Activity production = Host.next(hb);
        assertTrue(production instanceof ProductionActivity);
        assertTrue(production.getIntent().getBooleanExtra("FIRST_BUY_SEQUENCE", false));
        // Back on the home base asks before leaving
        hb.onBackPressed();
        Host.idle();
        Dialog exit = dialogWith("REALLY EXIT?");
        assertTrue(texts(exit).contains("Are you sure you want to exit?"));
        Host.tap(exit.findViewById(R.id.btnOk));
        assertTrue(hb.isFinishing());
    }
}
