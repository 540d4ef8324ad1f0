/*
 * Shows the list of clans on a full-screen screen and sends the player to clan creation, the clan
 * headquarters or a join request. onCreate wires the views and the create/HQ button. Below army
 * level 3 it also shows a notice whose OK leaves the screen. Each onResume calls refreshScreen,
 * which fills the list from the shared ArmyManager.clanItems cache or from the clans service. A
 * fetched list is stored there and DirtyManager.updateClans is cleared, so later resumes reuse it
 * until that flag is set again. Row taps index into that same shared list.
 */
package com.brivofen.gota;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.adapters.ClanItemsAdapter;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.dialogs.GeneralDialogCallBack;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.ActionsLogManager;
import com.brivofen.gota.storage.AnalyticsManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.ClanManager;
import com.brivofen.gota.storage.DirtyManager;
import com.brivofen.gota.storage.ScreenManager;
import com.brivofen.gota.vo.client.ActionLog;
import com.brivofen.gota.vo.server.ClanItem;

import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ClansActivity extends AppCompatActivity {

    public static final int REFRESH_MILISECONDS = 5 * 1000;
    private Handler handler;

    public static String SCREEN_NAME = "Clans";
    private FirebaseAnalytics mFirebaseAnalytics;

    public ListView clansListView = null;
    private ClanItemsAdapter clansItemsAdapter = null;

    private ViewFlipper viewFlipper;
    private LinearLayout viewFlipperContainer;

    private LinearLayout btnCreateClan;
    TextView clanRankValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ScreenManager.hideSystemUI(this);
        setContentView(R.layout.activity_clans);
        getSupportActionBar().hide();
        mFirebaseAnalytics = AnalyticsManager.getFirebaseAnalytics(ClansActivity.this);
        // updateUI must run here, before the first onResume, because getClansFromServer (reached
        // through refreshScreen) uses the viewFlipper field that updateUI assigns.
        updateUI();
        setClicks();
        checkIfUserCanSeeClans();
    }

    private void checkIfUserCanSeeClans() {
        // The level is compared as a long, so a level-2 army gets the notice. Its OK calls
        // onBackPressed to leave the screen, while onCancel does nothing.
        if (ArmyManager.army.getLevel() < 3L) {
            GeneralDialogCallBack callback = new GeneralDialogCallBack() {
                @Override
                public void onOk() {
                    onBackPressed();
                }

                @Override
                public void onCancel() {
                }
            };
            DialogManager.showGeneralDialog(ClansActivity.this, getLayoutInflater(),
                    "Level 3 is Required",
                    "Clans are available at level 3",
                    "Make your army bigger and stronger to join or create clan.",
                    false, false, null, null, callback, false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        AnalyticsManager.setCurrentScreen(ClansActivity.this, mFirebaseAnalytics, AnalyticsManager.SCREEN.CLAN_RANKS);
        refreshScreen();
    }

    private void refreshScreen() {
        getClansFromServer();
        updateUI();
        checkIfArmyInClan();
    }

    private void checkIfArmyInClan() {
    }

    /**
     * Runs in onCreate and again on every refresh, looking up the same views each time and
     * replacing the back button's listener.
     */
    private void updateUI() {
        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        viewFlipperContainer = (LinearLayout) findViewById(R.id.viewFlipperContainer);

        Button btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void setClicks() {
        btnCreateClan = (LinearLayout) findViewById(R.id.btnCreateClan);
        TextView clanTv = (TextView) findViewById(R.id.clanTv);
        // The label is picked once in onCreate from the clan id at that moment. The click handler
        // checks isInClan again at tap time, so the destination follows the current state even
        // when the label does not.
        clanTv.setText(isInClan() ? "MY CLAN" : "CREATE CLAN");

        btnCreateClan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                long time = new Date().getTime();
                // The tap is logged with the current time before the level check, so taps blocked
                // below level 3 are logged as well.
                ActionsLogManager.addActionLog(new ActionLog(time, SCREEN_NAME, "click_clan_create_or_clan_hq"), ClansActivity.this);

                // Below level 3 the same notice appears with no callback. Otherwise an army with a
                // clan id goes to ClanHQActivity and one without goes to CreateClanActivity.
                if (ArmyManager.army.getLevel() < 3L) {
                    DialogManager.showGeneralDialog(ClansActivity.this, getLayoutInflater(),
                            "Level 3 is Required",
                            "Clans are available at level 3",
                            "Make your army bigger and stronger to join or create clan.",
                            false, false, null, null, null, false);

                } else {
                    if (isInClan()) {
                        Intent intent = new Intent(ClansActivity.this, ClanHQActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(ClansActivity.this, CreateClanActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    private boolean isInClan() {
        // Membership is judged only by a non-null clan id on the cached army.
        return ArmyManager.army.getClanId() != null;
    }

    private void getClansFromServer() {
        // Child 0 stays displayed until a result selects child 1 or child 2.
        viewFlipper.setDisplayedChild(0);

        // No request is made when the dirty flag is false and a list is already stored. For
        // example, after a successful fetch clears the flag, the next onResume shows the stored
        // list at once. A stored empty list also counts as cached, but it goes to child 1 and
        // populateListView rather than child 2.
        if (!DirtyManager.updateClans && ArmyManager.clanItems != null) {
            viewFlipper.setDisplayedChild(1);
            populateListView(ArmyManager.clanItems);
            return;
        }

        // When the army has no access token, the literal FIRST_LOGIN is sent in the token's place.
        String accToken = ArmyManager.army.getAccessToken() == null ? "FIRST_LOGIN" : ArmyManager.army.getAccessToken();
        RemoteService.getInstance().getClansServiceApi().getClans(accToken, new Callback<List<ClanItem>>() {
            @Override
            public void success(List<ClanItem> clanItems, Response response) {
                // An empty response is still stored, and child 2 is shown instead of building an
                // adapter. In both branches the dirty flag is cleared afterwards.
                if (clanItems.size() == 0) {
                    ArmyManager.clanItems = clanItems;
                    viewFlipper.setDisplayedChild(2);
                } else {
                    viewFlipper.setDisplayedChild(1);
                    ArmyManager.clanItems = clanItems;
                    populateListView(clanItems);
                }
                DirtyManager.updateClans = false;
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Failure leaves the cache and the dirty flag as they were, so the next refresh
                // requests again. Child 1 is shown with whatever adapter the list already had.
                viewFlipper.setDisplayedChild(1);
                Log.i("CLANS", "get clans failed! " + retrofitError.getMessage());
            }
        });
    }

    /**
     * This method will populate given List<ClanItem> to this list view
     *
     * @param clanItems
     */
    private void populateListView(List<ClanItem> clanItems) {
        ListView listViewRanks = (ListView) findViewById(R.id.clansListView);
        // A new adapter is built on each call, and the row click listener is attached again after
        // it.
        clansItemsAdapter = new ClanItemsAdapter(ClansActivity.this, clanItems);
        listViewRanks.setAdapter(clansItemsAdapter);
        clansItemsAdapter.notifyDataSetChanged();
        onItemClick(listViewRanks);
    }

    private void onItemClick(ListView listViewRanks) {
        if (listViewRanks == null) {
            return;
        }
        listViewRanks.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long arg) {
                // position indexes ArmyManager.clanItems, which is the list given to the adapter
                // by both the cache path and the success path.
                ClanItem clanItem = ArmyManager.clanItems.get(position);

                // Tapping the army's own clan opens the headquarters. An army with no clan sees
                // the full notice at 50 or more members (e.g. 50) or the join dialog below that
                // (e.g. 49). A member of another clan gets no response.
                if (isInClan() && clanItem.getId().equals(ArmyManager.army.getClanId())) {
                    Intent intent = new Intent(ClansActivity.this, ClanHQActivity.class);
                    startActivity(intent);
                } else if (ArmyManager.army.getClanId() == null) {
                    if (clanItem.getMembersCount() >= 50) {
                        DialogManager.showGeneralDialog(ClansActivity.this, getLayoutInflater(),
                                "JOIN CLAN", "This clan is full!",
                                "Please select a different clan",
                                false, false, "OK", "", null, false);
                    } else {
                        GeneralDialogCallBack callback = new GeneralDialogCallBack() {
                            @Override
                            public void onOk() {
                                // Sends the join request with the army's id and the tapped clan's
                                // id.
                                ClanManager.getInstance().createJoinRequest(ClansActivity.this, ArmyManager.army.getId(), clanItem.getId());
                            }

                            @Override
                            public void onCancel() {
                                // do nothing
                            }
                        };
                        ClanManager.getInstance().showJoinClanDialog(ClansActivity.this, clanItem.getId(), callback);
                    }
                }
            }
        });
    }
}
