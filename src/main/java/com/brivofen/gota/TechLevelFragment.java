/*
 * Shows the army's military technology level screen: after fetching the server time it displays
 * either a running upgrade countdown, an offer to buy the next level for gold, or a max-level
 * panel, with a timeline list of all levels below. Buying deducts gold locally, then asks the
 * server for the time that is passed to addUpgradeCounter; if that request fails, the gold is
 * refunded. While an upgrade runs, a Handler ticks refreshRunner, which estimates the current
 * server time as serverTime plus timePassedInScreen. Once LEVEL_UPGRADE_TIME has elapsed it raises
 * the level and redraws. A rewarded video calls reduceUpgradeBy2Hours on the running upgrade.
 */
package com.brivofen.gota;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.reward.RewardItem;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.adapters.TechLevelsTimelineAdapter;
import com.brivofen.gota.ads.AdmobManager;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.dialogs.RewardCallBack;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.AppsFlyerManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.LocalStorageManager;
import com.brivofen.gota.storage.MediaManager;
import com.brivofen.gota.storage.MilitaryTechManager;
import com.brivofen.gota.storage.RndManager;
import com.brivofen.gota.utils.DateUtils;
import com.brivofen.gota.vo.client.MilitaryTechLevel;
import com.brivofen.gota.vo.client.MilitaryTechLevelCounter;
import com.brivofen.gota.vo.server.ServerInfo;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TechLevelFragment extends Fragment {
    private View view;
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms; an upgrade ends this long after its counter's start
     * time.
     */
    public static final int LEVEL_UPGRADE_TIME = 24 * 60 * 60 * 1000;
    private MilitaryTechLevel currentMilitaryTech = null;
    private MilitaryTechLevel nextMilitaryTech = null;
    /**
     * Reloaded from local storage on every refreshUI, and a non-null value selects the countdown
     * panel. refreshRunner reads this field on each tick, so replacing it changes the countdown
     * without reposting the runnable.
     */
    private MilitaryTechLevelCounter militaryTechLevelCounter = null;
    private TextView tvUpgradeTimeLeft, tvUpgrading;
    /**
     * Server time in ms from the last getServerTime reply; adding timePassedInScreen gives the
     * estimated current server time without polling the server again.
     */
    private long serverTime;
    /**
     * Null whenever no tick is scheduled; startRefreshTimer checks this so that it never posts a
     * second runnable.
     */
    private Handler refreshHandler;
    /**
     * Set when a purchase starts and cleared in both server callbacks, so repeated taps cannot
     * deduct gold twice while the request is pending.
     */
    private boolean upgradeInFlight = false;
    /**
     * Milliseconds counted by ticks since serverTime was last set or had this value folded into
     * it.
     */
    public int timePassedInScreen = 0;
    private Runnable refreshRunner = new Runnable() {
        @Override
        public void run() {
            // Each tick adds the same ArmyManager.SECOND that it is posted with, so elapsed time
            // is counted by ticks rather than read from a clock.
            timePassedInScreen += ArmyManager.SECOND;
            tvUpgrading.setText(String.format("Upgrading to level %s", MilitaryTechManager.getCurrentMilitaryTechLevel().getLevel()));
            tvUpgradeTimeLeft.setText(DateUtils.getBuildTimeString((militaryTechLevelCounter.getStartTime() + LEVEL_UPGRADE_TIME) - (serverTime + timePassedInScreen)));
            // Example: a start of 0, a serverTime of 86,390,000 and 10,000 ms counted give
            // 86,400,000 − 86,400,000 = 0, which still reposts. The next tick gives a negative
            // remainder and completes the upgrade.
            if ((militaryTechLevelCounter.getStartTime() + LEVEL_UPGRADE_TIME) - (serverTime + timePassedInScreen) >= 0) {
                refreshHandler.postDelayed(refreshRunner, ArmyManager.SECOND);
            } else {
                //UPGRADE OVER!
                ArmyManager.army.setTechnologyLevel(ArmyManager.army.getTechnologyLevel() + 1);
                ArmyManager.saveArmyOnLocal(getActivity());
                MilitaryTechManager.deleteMilitaryTechLevelUpgrade(getActivity());
                // This tick does not repost. Clearing the handler before refreshUI lets
                // startRefreshTimer post a fresh runnable if a counter is found again.
                refreshHandler = null;
                refreshUI();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_tech_level, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The view exists at this point, so doLogic can call getView() without a null check.
        doLogic();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing pending callbacks stops refreshRunner from writing to text views of a destroyed
        // view. Nulling the handler lets a recreated view start a new timer.
        if (refreshHandler != null) {
            refreshHandler.removeCallbacks(refreshRunner);
            refreshHandler = null;
        }
    }

    private void doLogic() {
        // The first refreshUI waits for this reply, because the countdown needs the server time as
        // its reference.
        RemoteService.getInstance().getGeneralServiceApi().getServerTime(new Callback<ServerInfo>() {
            @Override
            public void success(ServerInfo serverInfo, Response response) {
                serverTime = serverInfo.getServerTime();
                timePassedInScreen = 0;
                refreshUI();
            }

            @Override
            public void failure(RetrofitError error) {
                // The reply can arrive after the fragment has detached, when getActivity() returns
                // null.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Error loading technology levels...", Toast.LENGTH_LONG).show();
            }
        });

        Button btnSpeedUpgrade = getView().findViewById(R.id.btnSpeedUpgrade);
        btnSpeedUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdmobManager.showRewardedVideoAd(getActivity(), new RewardCallBack() {
                    @Override
                    public void rewarded(RewardItem reward) {
                        // refreshUI then reloads the counter from storage, so the shortened
                        // upgrade reaches the already running ticker through the replaced field.
                        MilitaryTechManager.reduceUpgradeBy2Hours(getActivity());
                        AppsFlyerManager.logEvent(getContext(), "rv_speed_up_military_tech");
                        refreshUI();
                    }

                    @Override
                    public void adClosed() {

                    }

                    @Override
                    public void adFailedToLoad() {

                    }

                    @Override
                    public void adNotLoaded() {

                    }

                    @Override
                    public void adLoaded() {

                    }
                });
            }
        });
    }


    private void refreshUI() {
        // Server callbacks and ticks can reach here after the view has been destroyed.
        if (getView() == null) {
            return;
        }

        LinearLayout llUpgrading = getView().findViewById(R.id.llUpgrading);
        // All three panels are hidden and loading is shown first, so exactly one panel ends up
        // visible, whichever branch runs below.
        llUpgrading.setVisibility(View.GONE);
        LinearLayout llMaxLevelReached = getView().findViewById(R.id.llMaxLevelReached);
        llMaxLevelReached.setVisibility(View.GONE);

        LinearLayout llUpgradeContainer = getView().findViewById(R.id.llUpgradeContainer);
        llUpgradeContainer.setVisibility(View.GONE);

        LinearLayout llLoading = getView().findViewById(R.id.llLoading);
        llLoading.setVisibility(View.VISIBLE);

        militaryTechLevelCounter = MilitaryTechManager.loadMilitaryTechLevelCounterFromLocal(getActivity());
        if (militaryTechLevelCounter != null) {
            tvUpgradeTimeLeft = getView().findViewById(R.id.tvUpgradeTimeLeft);
            tvUpgrading = getView().findViewById(R.id.tvUpgrading);
            // This folds timePassedInScreen into serverTime, so the time already counted on this
            // screen is kept.
            startRefreshTimer();
            llUpgrading.setVisibility(View.VISIBLE);
            llLoading.setVisibility(View.GONE);
        } else {
            // No upgrade is running: offer the next level if there is one, otherwise show the
            // max-level panel.
            currentMilitaryTech = MilitaryTechManager.getCurrentMilitaryTechLevel();
            nextMilitaryTech = MilitaryTechManager.getNextMilitaryTechLevel();

            TextView tvUpgradeCost = getView().findViewById(R.id.tvUpgradeCost);
            if (nextMilitaryTech != null) {
                llLoading.setVisibility(View.GONE);
                llUpgradeContainer.setVisibility(View.VISIBLE);
                tvUpgradeCost.setText(DateUtils.getCommaSeperatedNumber(nextMilitaryTech.getGoldCost()));
            } else {
                llLoading.setVisibility(View.GONE);
                llMaxLevelReached.setVisibility(View.VISIBLE);
            }

            // Looked up in the activity's whole view hierarchy rather than this fragment's view.
            // The listener is replaced on every refresh.
            Button btnUpgrade = (Button) getActivity().findViewById(R.id.btnUpgrade);
            btnUpgrade.setText(String.format("Upgrade to level %s", MilitaryTechManager.getCurrentMilitaryTechLevel().getLevel()));
            btnUpgrade.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in this order: enough gold, then RndManager's limit for the
                    // amount, then the in-flight guard. Gold is taken only when all three pass.
                    if (ArmyManager.army.getResources() < nextMilitaryTech.getGoldCost()) {
                        DialogManager.showNoGoldDialog(getActivity());
                        return;
                    }

                    if (!RndManager.validateMaxGoldInAction(getActivity(), nextMilitaryTech.getGoldCost())) {
                        return;
                    }
                    if (upgradeInFlight) {
                        return;
                    }
                    upgradeInFlight = true;
                    MediaManager.
                            getInstance().
                            playFx(getActivity(), MediaManager.FX_BUY);
                    // Gold is deducted and saved before the server call, and applyUpgrade's
                    // failure path adds the same cost back. Example: 5,000 gold and a cost of
                    // 1,200 leave 3,800, which returns to 5,000 if the request fails.
                    ArmyManager.army.setResources(ArmyManager.army.getResources() - nextMilitaryTech.getGoldCost());
                    ArmyManager.saveArmyOnLocal(getActivity());
                    applyUpgrade(nextMilitaryTech);
                }
            });
        }
        populateLevels();
    }

    /**
     * The parameter shadows the field of the same name; the caller passes the level being bought.
     */
    private void applyUpgrade(MilitaryTechLevel currentMilitaryTech) {
        RemoteService.getInstance().getGeneralServiceApi().getServerTime(new Callback<ServerInfo>() {
            @Override
            public void success(ServerInfo serverInfo, Response response) {
                // The fresh server time becomes the countdown's new reference and is also passed
                // to addUpgradeCounter. timePassedInScreen is reset so that earlier ticks are not
                // counted twice.
                serverTime = serverInfo.getServerTime();
                timePassedInScreen = 0;
                upgradeInFlight = false;
                MilitaryTechManager.addUpgradeCounter(getActivity(), serverTime, currentMilitaryTech);
                refreshUI();
            }

            @Override
            public void failure(RetrofitError error) {
                upgradeInFlight = false;
                // Refunds exactly the cost taken in the click handler and saves, so the stored
                // army matches the state before the purchase.
                ArmyManager.army.setResources(ArmyManager.army.getResources() + currentMilitaryTech.getGoldCost());
                ArmyManager.saveArmyOnLocal(getActivity());
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Error upgrading technology level...", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void populateLevels() {
        // A new adapter is built on every refresh from the current level number, the full level
        // list and the counter, which is null when no upgrade is running.
        TechLevelsTimelineAdapter adapter = new TechLevelsTimelineAdapter(getActivity(), MilitaryTechManager.getCurrentMilitaryTechLevelNumber(), MilitaryTechManager.militaryTechLevels, militaryTechLevelCounter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // Uses the view field stored by onCreateView.
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Elapsed time is always folded into serverTime and reset. The null check keeps a second
     * runnable from being posted while one is already scheduled.
     */
    private void startRefreshTimer() {
        serverTime += timePassedInScreen;
        timePassedInScreen = 0;
        if (refreshHandler != null) {
            return;
        }
        // new Handler() binds to the calling thread's Looper, so ticks run on the thread that
        // called refreshUI.
        refreshHandler = new Handler();
        refreshHandler.postDelayed(refreshRunner, ArmyManager.SECOND);
    }
}
