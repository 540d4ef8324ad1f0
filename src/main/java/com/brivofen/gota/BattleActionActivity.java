/*
 * Shows the army's missions as a full-screen list. onCreate strips the title bar, status bar,
 * system UI and action bar, then fills the ListView with ArmyManager.initMissions() through
 * MissionsItemsAdapter and attaches a tap handler. Tapping a mission whose progress is 100 does
 * nothing. Any other mission opens a dialog with its title and description.
 */
package com.brivofen.gota;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.adapters.ClanMissionsItemsAdapter;
import com.brivofen.gota.adapters.MissionsItemsAdapter;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.dialogs.GeneralDialogCallBack;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.ScreenManager;
import com.brivofen.gota.vo.client.Mission;

import java.util.Collection;

public class BattleActionActivity extends AppCompatActivity {
    public static final String INTENT_EXTRA_MAP_NAME = "mapName";
    public static final String INTENT_EXTRA_MAP_SIZE = "mapSize";
    private ClanMissionsItemsAdapter clanMissionsItemsAdapter;
    private MissionsItemsAdapter missionsItemsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ScreenManager.hideSystemUI(this);

        setContentView(R.layout.activity_battle_missions);

        //hide actionbar
        getSupportActionBar().hide();
        // The list is built first, then the mission title and the title typeface are set.
        initMissionsList();
        initMissionTitle();
        initUI();
    }

    private void initUI() {
        Typeface tf = Typeface.createFromAsset(getAssets(), "GothamBlack.otf");
        TextView tvTitle = ((TextView) findViewById(R.id.tvTitle));
        tvTitle.setTypeface(tf);
    }

    private void initMissionTitle() {
        TextView missionTitle = (TextView) findViewById(R.id.missionsTitleText);
        int totalXP = 0;
        Collection<Integer> progress = ArmyManager.army.getMissionsProgress().values();
        for (Integer givenProgress : progress) {
            totalXP += givenProgress.intValue();
        }
    }

    private void initMissionsList() {
        ListView missionsListView = (ListView) findViewById(R.id.missionsView);
        // The adapter shows the list returned by ArmyManager.initMissions(), while the tap handler
        // indexes ArmyManager.missions by list position, so both must hold the missions in the
        // same order.
        this.missionsItemsAdapter = new MissionsItemsAdapter(this, ArmyManager.initMissions());
        missionsListView.setAdapter(this.missionsItemsAdapter);
        this.missionsItemsAdapter.notifyDataSetChanged();
        onMissionItemClick(missionsListView);
    }

    /**
     * Does nothing when the list view is null, so no tap handler is installed.
     */
    private void onMissionItemClick(ListView listView) {
        if (listView == null)
            return;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                Mission selectedMission = (Mission) ArmyManager.missions.get(pos);

                // Check if mission completed
                if (((Integer) ArmyManager.army.getMissionsProgress().get(
                        selectedMission.getId())).intValue() == 100) {
                    return;
                } else {
                    // Mission not completed
                    GeneralDialogCallBack callback = new GeneralDialogCallBack() {

                        // Both callbacks are empty, so the dialog only shows the mission and
                        // changes nothing when closed.
                        @Override
                        public void onOk() {

                        }

                        @Override
                        public void onCancel() {

                        }
                    };
                    // The dialog gets an empty header, with the mission title and description as
                    // its two text lines.
                    DialogManager.showGeneralDialog(
                            BattleActionActivity.this,
                            getLayoutInflater(),
                            "",
                            selectedMission.getTitle(),
                            selectedMission.getDescription(),
                            true, true, null, null, callback, false);
                }
            }
        });
    }
}
