package com.brivofen.gota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.LocalStorageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Jobs 11-18: production cycle, building, selling and the finance view. */
@RunWith(RobolectricTestRunner.class)
public class BuildJobsTest {

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static List<String> dialogTexts() {
        return Host.texts(dialog().getWindow().getDecorView());
    }

    private static void tapInDialog(int id) {
        Host.tap(dialog().findViewById(id));
    }

    @Test
    public void job11_finishProductionCycleNow() {
        Activity home = Player.startGame("Cycle Army");
        System.out.println("T2 home " + home);
        long gold = ArmyManager.army.getResources();
        long perCycle = ArmyManager.getGoldBalanceOnAction();
        System.out.println("T2 gold " + gold + " per " + perCycle + " crystals " + ArmyManager.army.getBlackCoins());
        Host.tap(home.findViewById(R.id.actionIv));
        System.out.println("T2 dlg " + dialogTexts());
        tapInDialog(R.id.btnOk);
        System.out.println("T2 gold " + ArmyManager.army.getResources() + " free " + LocalStorageManager.getValue(LocalStorageManager.COMPLETE_NOW));
    }
}
