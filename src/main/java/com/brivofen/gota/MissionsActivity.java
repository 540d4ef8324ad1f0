/*
 * Lists general and clan missions in a full-screen activity and lets the player open a mission or
 * claim a clan challenge reward. General missions of five types come from ArmyManager and fill
 * both the first list and the completed-count title; clicking an unfinished one opens a mission
 * dialog, and cancelling that dialog rebuilds the list. The clan list waits for a clan fetch from
 * the remote service: if the reply no longer lists the player, the stored clan is cleared, and the
 * clan mission list is built either way. Claiming a daily or weekly clan reward adds a research
 * crate to the army's rewards and records the claim in local storage. A first-visit tutorial
 * overlay steps through fixed texts and saves its completion through TutorialManager.
 */
package com.brivofen.gota;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.adapters.ClanMissionsItemsAdapter;
import com.brivofen.gota.adapters.MissionsItemsAdapter;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.dialogs.GeneralDialogCallBack;
import com.brivofen.gota.managers.ScreenManager;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.AnalyticsManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.LocalStorageManager;
import com.brivofen.gota.storage.RewardManager;
import com.brivofen.gota.storage.TutorialManager;
import com.brivofen.gota.vo.client.Mission;
import com.brivofen.gota.vo.server.ArmyItem;
import com.brivofen.gota.vo.server.Clan;
import com.brivofen.gota.vo.server.Reward;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MissionsActivity extends AppCompatActivity {
    private MissionsItemsAdapter missionsItemsAdapter;
    private ClanMissionsItemsAdapter clanMissionsItemsAdapter;
    private ListView clanMissionsView;
    private TextView tvNoClanMissions;

    private FirebaseAnalytics mFirebaseAnalytics;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
                LayoutParams.FLAG_FULLSCREEN);
        ScreenManager.hideSystemUI(this);
        setContentView(R.layout.missions);

        getSupportActionBar().hide();

        clanMissionsView = (ListView) findViewById(R.id.clanMissionsView);
        tvNoClanMissions = (TextView) findViewById(R.id.tvNoClanMissions);

        handleFirstTimeTutorial();

        initMissionsList();
        initMissionTitle();
        initListeners();
        initUI();

        // Clan missions are filled in only when the server reply arrives; until then
        // clanMissionsView is visible but has no adapter.
        getClanFromServer();

        // Assigned before onResume, which runs after onCreate and passes this instance to
        // AnalyticsManager.
        this.mFirebaseAnalytics = AnalyticsManager.getFirebaseAnalytics(this);
    }

    private void initUI(){
        TextView tv = (TextView) findViewById(R.id.tvTitle);
        Typeface font = Typeface.createFromAsset(getAssets(), "GothamBlack.otf");
        tv.setTypeface(font);
    }

    private void initMissionTitle(){
        TextView titleText = (TextView) findViewById(R.id.missionsTitleText);

        // Counts every entry in the army's progress map whose value is 100, the value that marks a
        // finished mission; for example, progress values 100, 40 and 100 give 2.
        int completed = 0;
        for(Integer p : ArmyManager.army.getMissionsProgress().values()){
            if(p == 100)
                completed++;
        }
        // The total covers only the five general types listed, the same set initMissionsList
        // shows; with seven such missions and 2 finished, the title reads "MISSIONS (2/7
        // COMPLETED)".
        Integer totalMissions = ArmyManager.getMissionsByTypes(new ArrayList<>(Arrays.asList(
                Mission.MISSION_TYPE.GOLD_REQUEST,
                Mission.MISSION_TYPE.SUPPLY_REQUEST,
                Mission.MISSION_TYPE.SPECIAL_FORCES_OPERATION,
                Mission.MISSION_TYPE.RESOURCES_REQUEST,
                Mission.MISSION_TYPE.REACH_LEVEL))).size();

        titleText.setText("MISSIONS (" + completed + "/" + totalMissions + " COMPLETED)");
    }

    private void initMissionsList() {
        ListView missionsListView = (ListView) findViewById(R.id.missionsView);
        List<Mission> missions = ArmyManager.getMissionsByTypes(new ArrayList<>(Arrays.asList(
                Mission.MISSION_TYPE.GOLD_REQUEST,
                Mission.MISSION_TYPE.SUPPLY_REQUEST,
                Mission.MISSION_TYPE.SPECIAL_FORCES_OPERATION,
                Mission.MISSION_TYPE.RESOURCES_REQUEST,
                Mission.MISSION_TYPE.REACH_LEVEL)));
        missionsItemsAdapter = new MissionsItemsAdapter(MissionsActivity.this, missions);
        missionsListView.setAdapter(missionsItemsAdapter);
        missionsItemsAdapter.notifyDataSetChanged();
        // The click handler is registered after the adapter, so each rebuild of the list also
        // renews it.
        onMissionItemClick(missionsListView);
    }

    private void onMissionItemClick(ListView missionsListView){
        if(missionsListView == null)
            return;

        missionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The clicked row's position is used directly as an index into
                // ArmyManager.missions.
                Mission mission = ArmyManager.missions.get(position);

                // A mission whose progress entry is 100 is finished, so clicking it opens nothing;
                // a mission with no progress entry is treated as open.
                if(ArmyManager.army.getMissionsProgress().containsKey(mission.getId()) && ArmyManager.army.getMissionsProgress().get(mission.getId()) == 100){
                    return;
                }



                GeneralDialogCallBack callBack = new GeneralDialogCallBack()
                {
                    @Override
                    public void onOk()
                    {
                    }

                    @Override
                    public void onCancel()
                    {
                        // Cancelling the dialog rebuilds the list with a new adapter, so the rows
                        // are reloaded from ArmyManager.
                        initMissionsList();
                    }
                };
                DialogManager.openMissionDialog(getLayoutInflater(), MissionsActivity.this, mission, callBack);


            }
        });
    }

    private void getClanFromServer(){
        // Starts with the list shown and the empty message hidden; only a player without a clan id
        // switches this around.
        tvNoClanMissions.setVisibility(View.GONE);
        clanMissionsView.setVisibility(View.VISIBLE);
        // A null access token is replaced by the literal "FIRST_LOGIN" before the request.
        String accessToken = ArmyManager.army.getAccessToken() == null ? "FIRST_LOGIN" : ArmyManager.army.getAccessToken();
        if(ArmyManager.army.getClanId() != null){
            RemoteService.getInstance().getClansServiceApi().getClan(accessToken, ArmyManager.army.getClanId(), new Callback<Clan>() {
                @Override
                public void success(Clan clan, Response response) {
                    // Stored globally before the membership check, which reads the clan back from
                    // ArmyManager.clan.
                    ArmyManager.clan = clan;

                    if(checkIfUserLeftClan()){
                        Toast.makeText(MissionsActivity.this, "You have been kicked off the clan or your clan doesn't exits anymore...",Toast.LENGTH_LONG).show();
                        // Clearing the clan id and the cached clan, then saving locally, means the
                        // next visit skips the fetch and shows the no-clan message.
                        ArmyManager.army.setClanId(null);
                        ArmyManager.clan=null;
                        ArmyManager.saveArmyOnLocal(MissionsActivity.this);

                    }

                    // Runs even when the player was dropped from the clan, so the clan mission
                    // rows are still listed this time.
                    initClanMissionsList();
                }

                private Boolean checkIfUserLeftClan(){
                    //The user is out of the clan if it has no members or doesn't list the user
                    if(ArmyManager.clan.getMembers().size() == 0){
                        return true;
                    }
                    else {
                        // Ids are compared with equals, so a member entry matches on an equal id
                        // value even when it is a different object.
                        for(ArmyItem itemI : ArmyManager.clan.getMembers()){
                            if(itemI.getId().equals(ArmyManager.army.getId())){
                                return false;
                            }
                        }
                    }

                    return true;
                }

                @Override
                public void failure(RetrofitError error) {
                    // On failure the clan list stays visible with no adapter set.
                    Toast.makeText(MissionsActivity.this, "Error getting clan details!",Toast.LENGTH_LONG).show();
                }
            });

        }
        else {
            tvNoClanMissions.setVisibility(View.VISIBLE);
            clanMissionsView.setVisibility(View.GONE);

        }
    }
    private void initClanMissionsList() {
        // Only CLAN_MISSION missions fill this list.
        List<Mission> missions = ArmyManager.getMissionsByTypes(new ArrayList<>(Arrays.asList(
                Mission.MISSION_TYPE.CLAN_MISSION)));
        clanMissionsItemsAdapter = new ClanMissionsItemsAdapter(MissionsActivity.this, missions);
        clanMissionsView.setAdapter(clanMissionsItemsAdapter);
        clanMissionsItemsAdapter.notifyDataSetChanged();
        onClanMissionItemClick(clanMissionsView);
    }

    private void onClanMissionItemClick(ListView missionsListView){
        if(missionsListView == null)
            return;

        missionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Clan missions are looked up by id as the row position plus 100, so the first row
                // maps to mission 100 and the second to 101.
                final Mission mission = ArmyManager.getMissionById(position+100);

                // A title that contains "daily" in any letter case marks the daily challenge;
                // every other clan mission counts as weekly.
                final boolean isDaily = mission.getTitle().toLowerCase().contains("daily") ? true : false;

                boolean claimReward = false;
                boolean isRewardGiven = false;
                // isRewardGiven is read from local storage only when the matching threshold is
                // met; below the threshold it stays false, and the check after this block refuses
                // the claim anyway.
                if(ArmyManager.clan != null){
                    if(isDaily && ArmyManager.clan.getSuccessfullAttacks24Hours() >= 50){
                        isRewardGiven = LocalStorageManager.getValue(LocalStorageManager.DAILY_MISSION_CLAIMED) == 1 ? true : false;
                    }
                    else if(!isDaily && ArmyManager.clan.getSuccessfullAttacks7Days() >= 300){
                        isRewardGiven = LocalStorageManager.getValue(LocalStorageManager.WEEKLY_MISSION_CLAIMED) == 1 ? true : false;
                    }

                }

                // Claiming needs a cached clan, a met threshold (50 successful attacks in 24 hours
                // for daily, 300 in 7 days for weekly) and no stored claim. For example, a daily
                // mission with 60 attacks and DAILY_MISSION_CLAIMED not equal to 1 makes
                // claimReward true.
                if(ArmyManager.clan != null && ((isDaily && !isRewardGiven && ArmyManager.clan.getSuccessfullAttacks24Hours() >= 50) || (!isDaily && !isRewardGiven && ArmyManager.clan.getSuccessfullAttacks7Days() >= 300))){
                    claimReward = true;
                }
                else {
                    claimReward = false;
                }

                GeneralDialogCallBack callBack = new GeneralDialogCallBack()
                {
                    @Override
                    public void onOk()
                    {
                        //Give reward to user
                        List<Reward> rewards = ArmyManager.army.getRewards();
                        // A missing rewards list is replaced by a new one so the crate can be
                        // added and stored back on the army.
                        if(rewards == null)
                            rewards = new ArrayList<>();

                        // The crate is created with 1 for the daily challenge and 2 for the weekly
                        // one.
                        rewards.add(new Reward(RewardManager.REWARD_TYPE.RESEARCH_CRATE, isDaily ? 1 : 2));

                        ArmyManager.army.setRewards(rewards);
                        ArmyManager.saveArmyOnLocal(MissionsActivity.this);

                        if(isDaily){
                            // Setting the claim flag to 1 makes isRewardGiven true on the next
                            // click, so the same daily reward cannot be claimed again here while
                            // the flag holds; the counter below tallies every daily claim.
                            LocalStorageManager.setValue(LocalStorageManager.DAILY_MISSION_CLAIMED,1);
                            // The default of 0 makes the first claim store a count of 1.
                            int clanChallenges = LocalStorageManager.getValueOrDefault(LocalStorageManager.DAILY_CLAN_CHALLENGE_REWARD, 0) + 1;
                            LocalStorageManager.setValue(LocalStorageManager.DAILY_CLAN_CHALLENGE_REWARD,clanChallenges);

                        }
                        else
                            {
                            LocalStorageManager.setValue(LocalStorageManager.WEEKLY_MISSION_CLAIMED,1);
                            // The weekly side keeps the same pattern: a claim flag plus a running
                            // count of weekly claims, starting at 1.
                            int clanChallenges = LocalStorageManager.getValueOrDefault(LocalStorageManager.WEEKLY_CLAN_CHALLENGE_REWARD, 0) + 1;
                            LocalStorageManager.setValue(LocalStorageManager.WEEKLY_CLAN_CHALLENGE_REWARD,clanChallenges);
                        }

                        // The number values are written to local storage only after both the flag
                        // and the counter have been set.
                        LocalStorageManager.saveNumbersStorageOnLocal(MissionsActivity.this);
                    }

                    @Override
                    public void onCancel()
                    {

                    }
                };
                // The same claimReward flag goes to the dialog along with the button label, "Claim
                // Reward" when claiming is allowed and "OK" otherwise.
                DialogManager.showGeneralDialog(MissionsActivity.this, getLayoutInflater(), "", mission.getTitle(),
                        mission.getDescription(), false, claimReward, claimReward ? "Claim Reward" : "OK", null, callBack, false);

            }
        });
    }

    private void initListeners() {

        Button backBtn = (Button) findViewById(R.id.btnBack);
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    //FIRST TIME TUTORIAL
    FrameLayout tutorialContainer;
    int tutorialStep=0;
    private Button nextTutorial;

    private LinearLayout helpBtn;
    private void handleFirstTimeTutorial(){

        nextTutorial = (Button) findViewById(R.id.nextTutorial);
        helpBtn = (LinearLayout) findViewById(R.id.helpBtn);
        helpBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resetting the label and the step lets the tutorial replay from its first text
                // after an earlier run left the button reading FINISH.
                nextTutorial.setText("NEXT");
                tutorialStep = 0;
                showTutorial();
            }
        });

        tutorialContainer = (FrameLayout) findViewById(R.id.tutorialContainer);
        // A saved "MISSIONS" flag means the tutorial was finished or skipped before, so the
        // overlay starts hidden; otherwise it opens at once.
        if(TutorialManager.getTutorialValue("MISSIONS")){
            tutorialContainer.setVisibility(View.GONE);

        }
        else {
            showTutorial();
        }
    }

    private void showTutorial(){
        tutorialContainer.setVisibility(View.VISIBLE);

        final TextView tutorialText = (TextView) findViewById(R.id.tutorialText);
        tutorialText.setText("Welcome to the missions screen. Missions are a great way to earn crates and valuable crystals.");
        // setOnClickListener replaces the earlier listener, so reopening the tutorial through help
        // does not stack handlers.
        nextTutorial.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps 1 to 4 change the text, step 4 relabels the button FINISH, and the click
                // after that, step 5, closes the tutorial.
                tutorialStep++;

                if(tutorialStep==1){
                    tutorialText.setText("There are 2 types of missions: General missions and clan missions");
                }

                if(tutorialStep==2){
                    tutorialText.setText("General missions are usually supply requests from your country. It can be gold or attack units which is required for the survival of your country.");
                }

                if(tutorialStep==3){
                    tutorialText.setText("Clan missions requires you to be part of a clan. Daily clan challenge requires your clan to carry out 50 successful attacks in 24 hours.\n Weekly clan challenge requires 300 successful attacks in 7 days.");

                }

                if(tutorialStep==4){
                    tutorialText.setText("Completing missions are part of level requirements.");
                    nextTutorial.setText("FINISH");
                }

                if(tutorialStep==5){
                    finishTutorial();
                }
            }
        });

        TextView btnSkipTutorial = (TextView) findViewById(R.id.skipTutorial);
        btnSkipTutorial.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping closes the tutorial from any step and saves it as done.
                finishTutorial();
            }
        });
    }


    /**
     * Saving the flag locally makes handleFirstTimeTutorial hide the overlay on later visits.
     */
    private void finishTutorial(){
        tutorialContainer.setVisibility(View.GONE);
        TutorialManager.setTutorialValue("MISSIONS", true);
        TutorialManager.saveOnLocal(MissionsActivity.this);
    }



    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen to analytics each time the activity returns to the foreground.
        AnalyticsManager.setCurrentScreen(this,mFirebaseAnalytics, AnalyticsManager.SCREEN.MISSIONS);
    }



}
