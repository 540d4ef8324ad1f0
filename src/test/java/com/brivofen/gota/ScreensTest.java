/*
 * Opens every screen the game can reach and checks that each one shows at least some text. The
 * first test starts a game, walks the five home base pages, then taps each action button in turn
 * and checks the screen it opens. The second test lists every activity the package declares and
 * opens each one directly, skipping those in OPENED_WITH_EXTRAS. It collects all failures into one
 * message, so a single run reports every broken screen.
 */
package com.brivofen.gota;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import androidx.viewpager.widget.ViewPager;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.storage.ArmyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Every screen opens from its start and shows its views: the home base pages, the actions page's screens, the manifest's screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void homeBasePagesAndEachScreenOfTheActionsPageOpen() {
        Activity home = Player.startGame("Screens");
        assertTrue(home instanceof HomeBaseActivity);
        ViewPager pager = home.findViewById(R.id.informationViewPager);
        // Page indexes 0 to 4 are the five home base pages. After each page change the clock moves
        // 500 ms, so the page can fill in before its text is read.
        for (int page = 0; page < 5; page++) {
            pager.setCurrentItem(page);
            Host.advance(500);
            assertFalse("page " + page, Host.texts(pager).isEmpty());
        }
        // The army is raised to level 10 before the actions page (index 2) is shown, so the button
        // loop below runs on a page built for a level-10 army.
        ArmyManager.army.setLevel(10);
        pager.setCurrentItem(2);
        Host.idle();
        int[] buttons = {R.id.btnProduction, R.id.btnDefense, R.id.btnAttackCenter, R.id.btnAttackForces, R.id.btnMissions,
                R.id.btnNaturalResources, R.id.btnResearch, R.id.btnMilitaryTech, R.id.btnCaptains, R.id.btnClans,
                R.id.btnDiplomacy, R.id.btnChatRoom, R.id.btnMilitaryProjects, R.id.btnWarLog};
        for (int id : buttons) {
            Host.tap(home.findViewById(id));
            Activity screen = Host.next(home);
            // The failure message is the button's resource entry name, which tells which of the
            // fourteen buttons opened nothing or an empty screen.
            assertTrue(home.getResources().getResourceEntryName(id), screen != null
                    && !Host.texts(screen.getWindow().getDecorView()).isEmpty());
            // The screen is finished and the queue idled before the next tap, so Host.next(home)
            // finds the screen started by that tap and not an earlier one.
            screen.finish();
            Host.idle();
        }
    }

    /**
     * Screens the game opens only with what they show in the intent's extras (an attack, a clan, a market item type):
     * the job tests reach them from their start.
     */
    private static final List<String> OPENED_WITH_EXTRAS = java.util.Arrays.asList("AttackPowerPointsActivity",
            "BattleActivity", "BattleActionRunner", "CreateMarketItemActivity", "ClanHQActivity");

    @Test
    public void everyScreenOfTheManifestOpens() throws Exception {
        Activity home = Player.startGame("Screens");
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        List<String> failed = new ArrayList<>();
        for (ActivityInfo info : pm.getPackageInfo(home.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            // The check uses the simple class name: for "com.x.BattleActivity", lastIndexOf('.') +
            // 1 starts the substring at "BattleActivity". A name with no dot gives -1 + 1 = 0,
            // which keeps the whole name.
            if (OPENED_WITH_EXTRAS.contains(info.name.substring(info.name.lastIndexOf('.') + 1))) {
                continue;
            }
            try {
                Activity screen = Host.open(new Intent().setClassName(home, info.name));
                Host.advance(1000);
                // A screen that finishes itself on start, for example for lack of input, passes
                // even when it shows nothing. Only a screen that stays open with no text counts as
                // a failure.
                if (!screen.isFinishing() && Host.texts(screen.getWindow().getDecorView()).isEmpty()) {
                    failed.add(info.name + ": shows nothing");
                }
            } catch (Throwable e) {
                failed.add(info.name + ": " + e);
            }
        }
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }
}
