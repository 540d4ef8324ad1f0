package com.brivofen.gota;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.storage.ArmyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class T2ProbeTmp {
    @Test
    public void probe() {
        HomeBaseActivity home = (HomeBaseActivity) Player.startGame("Probe Army");
        System.out.println("T2 level " + ArmyManager.army.getLevel() + " gold " + ArmyManager.army.getResources() + " power " + ArmyManager.army.getPower());
        home.updateInformationViewPager(2);
        Host.advance(500);
        for (int id : new int[]{R.id.btnProduction, R.id.btnDefense, R.id.btnAttackForces, R.id.btnAttackCenter}) {
            try {
                Host.tap(home.findViewById(id));
                Activity a = Host.next(home);
                Host.advance(1500);
                System.out.println("T2 SCREEN " + a.getClass().getSimpleName());
                ViewGroup c = a.findViewById(R.id.attackUnitsItemsContainer);
                if (c != null) for (int i = 0; i < c.getChildCount(); i++) System.out.println("T2   row " + i + " " + Host.texts(c.getChildAt(i)));
                else System.out.println("T2   " + Host.texts(a.getWindow().getDecorView()));
                if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) System.out.println("T2   dlg " + Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
            } catch (Throwable t) { System.out.println("T2 FAIL " + t); t.printStackTrace(System.out); }
        }
    }
}
