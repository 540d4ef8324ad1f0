/*
 * Shows a ranking list of the armies near the player's own position. It reuses the cached
 * ArmyManager.armyItems when present, or otherwise requests the ranks from the server. The
 * ViewFlipper shows child 0 while loading and child 1 once data or a failure arrives. The list is
 * cut to a window starting up to ten places above the player. The current target from
 * OnTargetManager is added at the top or bottom when it falls outside that window.
 */
package com.brivofen.gota;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.adapters.RanksItemAdapter;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.MediaManager;
import com.brivofen.gota.storage.OnTargetManager;
import com.brivofen.gota.storage.ScreenManager;
import com.brivofen.gota.vo.server.ArmyItem;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SelectArmyActivity extends AppCompatActivity {

    public ListView enemiesListView = null;
    public ListView onTargetListView = null;
    private ViewFlipper viewFlipper;
    private RanksItemAdapter enemiesItemsAdapter = null;
    private RanksItemAdapter onTargetItemsAdapter = null;
    private FrameLayout attackingContainer;
    private TextView attackingTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_army);
        ScreenManager.hideSystemUI(this);
        updateUI();

        // Only a null cache triggers a request, so an empty cached list is shown as an empty list.
        if(ArmyManager.armyItems == null) {
            getRanksFromServer();
        }else{
            populateListView(ArmyManager.armyItems);
        }
        // Stops the current track before starting the calm background one.
        MediaManager.getInstance().stop();
        MediaManager.getInstance().play(this, MediaManager.FX_VERY_CALM_BACKGROUND, true);
    }

    private void updateUI() {
        viewFlipper = (ViewFlipper)findViewById(R.id.viewFlipper);
        attackingContainer  = (FrameLayout)findViewById(R.id.attackingContainer);
        attackingTextView  = (TextView)findViewById(R.id.attackingTextView);

        Typeface tf = Typeface.createFromAsset(getAssets(), "WeekendWarrior.ttf");
        attackingTextView.setTypeface(tf);
        attackingContainer.setVisibility(View.GONE);
    }

    private void getRanksFromServer() {
        viewFlipper.setDisplayedChild(0);

        // Sends the current target's id, or null when there is no target.
        String afterChar = null;

        //id of the current target, if any
        if(OnTargetManager.armyItems != null && OnTargetManager.armyItems.size() > 0) {
            afterChar = OnTargetManager.armyItems.get(0).getId();
        }

        // On success the list is cached in ArmyManager before populating, so later screens skip
        // the request. On failure the call only logs and switches to the list page, with no
        // adapter set.
        RemoteService.getInstance().getRanksServiceApi().getRanks(ArmyManager.army.getAccessToken(), ArmyManager.army.getRank(), afterChar, new Callback<List<ArmyItem>>() {
            @Override
            public void success(List<ArmyItem> enemiesItems, Response response) {
                viewFlipper.setDisplayedChild(1);
                ArmyManager.armyItems = enemiesItems;
                populateListView(enemiesItems);
            }

            @Override
            public void failure(RetrofitError error) {
                viewFlipper.setDisplayedChild(1);
                Log.i("RANKS","get ranks failed! "+error.getMessage());
            }
        });
    }


    /**
     * The adapter gets the window computed from ArmyManager.armyItems rather than the list passed
     * in; both callers have already set that field.
     */
    private void populateListView(List<ArmyItem> enemiesItems) {
        viewFlipper.setDisplayedChild(1);
        enemiesListView = (ListView)findViewById(R.id.enemiesListView);
        enemiesItemsAdapter = new RanksItemAdapter(this,getArmyItemsAroundMe());
        enemiesListView.setAdapter(enemiesItemsAdapter);
        enemiesItemsAdapter.notifyDataSetChanged();

        onItemClick(enemiesListView);

        enemiesListView = (ListView)findViewById(R.id.enemiesListView);
    }

    private void onItemClick(ListView listView) {

    }

    /**
     * Scans the full list by id and returns the first match's index, or -1 when the player is
     * absent.
     */
    private int findPositionOfMe() {
        int index = 0;
        String myId = ArmyManager.army.getId();
        for(ArmyItem item : ArmyManager.armyItems) {
            if(item.getId().equals(myId)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * A window that starts ten places before the player, or at 0, and holds at most 22 entries.
     * With the player at index 25 it takes indexes 15 to 36; at index 3 or absent it takes 0 to
     * 21. It is shorter when the list ends first.
     */
    private List<ArmyItem> getArmyItemsAroundMe() {
        List<ArmyItem> scopedArmy = new ArrayList<>();
        // Reset on each call so that a previous result is not appended to.
        ArmyManager.armyItemsAroundMe = new ArrayList<>();
        int indexOfMe = findPositionOfMe();
        int positionToGet = indexOfMe - 10;
        if(positionToGet < 0){
            positionToGet = 0;
        }
        for(int i=positionToGet;i<ArmyManager.armyItems.size();i++) {
            scopedArmy.add(ArmyManager.armyItems.get(i));
            // The check comes after the add, so the entry that passes the limit is still included.
            if(i>positionToGet+20){
                break;
            }
        }

        //current target
        String onTargetId = null;
        if(OnTargetManager.armyItems != null && OnTargetManager.armyItems.size() > 0) {
            onTargetId = OnTargetManager.armyItems.get(0).getId();
        }

        // Looked up in the full list; with no target the id is null, no item matches, and the
        // result is null.
        ArmyItem onTargetItem = isContainsArmy(onTargetId,ArmyManager.armyItems);

        boolean isOnScopedList = false;
        if(onTargetItem != null) {
            isOnScopedList = isContainsArmy(onTargetItem.getId(),scopedArmy) != null;
        }

        // Reached only when the target is in the full list but outside the window. Its rank is
        // compared with the first and last window entries: with window ranks 15 to 36, a target of
        // rank 3 goes first and one of rank 50 goes last. Otherwise it is left out.
        if(!isOnScopedList && onTargetItem != null) {
            long minRank = scopedArmy.get(0).getRank();
            long maxRank = scopedArmy.get(scopedArmy.size()-1).getRank();

            if(onTargetItem.getRank() < minRank) {
                //add onTargetId first
                ArmyManager.armyItemsAroundMe.add(onTargetItem);
                ArmyManager.armyItemsAroundMe.addAll(scopedArmy);
            } else
            if(onTargetItem.getRank() > maxRank) {
                //add onTargetId last
                ArmyManager.armyItemsAroundMe.addAll(scopedArmy);
                ArmyManager.armyItemsAroundMe.add(onTargetItem);
            } else {
                //not at an edge, just add
                ArmyManager.armyItemsAroundMe.addAll(scopedArmy);
            }
        } else {
            ArmyManager.armyItemsAroundMe.addAll(scopedArmy);
        }

        return ArmyManager.armyItemsAroundMe;
    }



    /**
     * Returns the first item whose id equals the given id, or null.
     */
    private ArmyItem isContainsArmy(String onTargetId, List<ArmyItem> items) {
        for(ArmyItem item:items) {
            if(item.getId().equals(onTargetId)) {
               return item;
            }
        }
        return null;
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
