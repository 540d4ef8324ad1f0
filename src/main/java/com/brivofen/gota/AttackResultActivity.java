/*
 * Defines the attack result screen: it sets its layout on create, and its helper flags ranks for
 * refresh after every third successful attack before going back.
 */
package com.brivofen.gota;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.adapters.DestroyedItemsAdapter;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.DirtyManager;

public class AttackResultActivity extends AppCompatActivity {

    private FirebaseAnalytics mFirebaseAnalytics;
    private ListView destroyedListView;
    private DestroyedItemsAdapter destroyedItemsAdapter;
    /**
     * Ranks are flagged when the successful-attack count is a multiple of this, e.g. after 3, 6 or
     * 9 attacks; a count of 0 also matches.
     */
    public static final int NUMBER_OF_ATTACKS_TO_UPDATE_RANKS = 3;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attack_power_points);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The flag is set before onBackPressed so it is already in place when this screen closes.
     */
    private void gotoAttackCenter(){
        //Ranks are refreshed every few successful attacks
        if (ArmyManager.army.getTotalSuccessfullAttacks() % NUMBER_OF_ATTACKS_TO_UPDATE_RANKS == 0)
            DirtyManager.updateRanks = true;
        onBackPressed();
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

}
