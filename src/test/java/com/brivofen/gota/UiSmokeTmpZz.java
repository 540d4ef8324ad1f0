package com.brivofen.gota;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.dialogs.NameYourArmyDialog;
import com.brivofen.gota.storage.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UiSmokeTmpZz {
    @Test
    public void screens() throws Exception {
        Activity screen = Player.launch();
        System.out.println("UI launch " + screen.getClass().getSimpleName());
        for (int i = 0; i < 6; i++) Host.tap(screen.findViewById(R.id.btnNext));
        System.out.println("UI intro " + Host.texts(screen.getWindow().getDecorView()));
        Host.tap(screen.findViewById(R.id.btnNext));
        Activity w = Host.next(screen);
        System.out.println("UI after intro " + (w == null ? null : w.getClass().getSimpleName()) + " finishing=" + screen.isFinishing());

        android.content.Context app = RuntimeEnvironment.getApplication();
        if (ArmyManager.army == null) { ArmyManager.initArmy("Tester"); ArmyManager.army.setCountryCode("US"); }
        ArmyManager.army.setLevel(6);
        for (String name : new String[]{"com.brivofen.gota.DiplomacyActivity", "com.brivofen.gota.RouletteActivity", "com.brivofen.gota.InAppActivity"}) {
            try {
                ArmyManager.lastInAppCategory = "GOLD";
                Activity a = Host.open(new Intent(app, Class.forName(name)));
                Host.advance(3000);
                System.out.println("UI " + name + " " + Host.texts(a.getWindow().getDecorView()));
                if (a instanceof DiplomacyActivity) System.out.println("UI tick " + ((DiplomacyActivity) a).timePassedInScreen + " serverTime " + DiplomacyActivity.serverTime);
                if (a instanceof RouletteActivity) {
                    long before = ArmyManager.army.getResources();
                    Host.tap(a.findViewById(R.id.btnSpin));
                    Host.advance(20000);
                    System.out.println("UI roulette gold " + before + " -> " + ArmyManager.army.getResources() + " spins " + LocalStorageManager.getValue(LocalStorageManager.DAILY_SPINS_REMAINING) + " " + ((TextView) a.findViewById(R.id.tvResult)).getText());
                }
                if (a instanceof InAppActivity) {
                    ListView lv = a.findViewById(R.id.inAppListView);
                    System.out.println("UI inapp rows " + lv.getAdapter().getCount());
                    NameYourArmyDialog.show(a, null);
                    Host.idle();
                    System.out.println("UI dialog shown " + (org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null));
                }
            } catch (Throwable t) {
                System.out.println("UI FAIL " + name + " " + t);
                t.printStackTrace(System.out);
            }
        }
    }
}
