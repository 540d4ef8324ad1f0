/*
 * Lists military tech capabilities as inflated rows and refreshes their timers once a second while
 * the view exists. populateItems gives each row its list index as view id and its capability as
 * tag; refreshData looks rows up by that id and uses the tag and the capability's counter to show
 * an active or cooling-down time. Tapping a row or its action button opens the activation dialog
 * only when the capability has no counter. The speed-up button shows a rewarded ad that cuts the
 * cooldown by two hours, and it is shown only while some row is cooling down.
 */
package com.brivofen.gota;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.ads.AdmobManager;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.dialogs.GeneralDialogCallBack;
import com.brivofen.gota.dialogs.RewardCallBack;
import com.brivofen.gota.storage.AnalyticsManager;
import com.brivofen.gota.storage.AppsFlyerManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.MilitaryTechManager;
import com.brivofen.gota.storage.TutorialManager;
import com.brivofen.gota.utils.DateUtils;
import com.brivofen.gota.utils.ImageUtils;
import com.brivofen.gota.vo.client.MilitaryTechCapability;
import com.brivofen.gota.vo.client.MilitaryTechCapabilityCounter;

public class TechCapabilitiesFragment extends Fragment {

    private View view;
    private LayoutInflater inflater;
    /**
     * Refresh interval in milliseconds, used both for the first delay and between refreshes.
     */
    private long REFRESH_MILISECONDS = 1000;

    private Handler handler;
    private LinearLayout itemsContainer;
    private int unitsCounter;
    private ProgressBar progressBar;
    private TextView progressValue;
    private TextView building;
    private LinearLayout progressContainer;
    private View llSpeedUp;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Reposts itself after each refresh, so it keeps running until onDestroyView removes it.
     */
    private Runnable refreshRunner = new Runnable()
    {
        @Override
        public void run()
        {
            refreshData();
            handler.postDelayed(this, REFRESH_MILISECONDS);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view =  inflater.inflate(R.layout.fragment_tech_capabilities, container, false);
        // Kept for populateItems, which inflates the rows.
        this.inflater = inflater;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        doLogic();
    }

    @Override
    public void onDestroyView() {
        // Removing the callbacks stops the refresh loop; nulling the handler lets
        // startRefreshTimer start a new loop for a recreated view.
        if (handler != null) {
            handler.removeCallbacks(refreshRunner);
            handler = null;
        }
        super.onDestroyView();
    }

    private void doLogic() {
        // populateItems must assign itemsContainer and unitsCounter, and initUI must assign
        // llSpeedUp, before the first refresh, which comes one interval after the timer starts.
        initUI();
        populateItems();
        startRefreshTimer();
        mFirebaseAnalytics = AnalyticsManager.getFirebaseAnalytics(getActivity());
    }

    private void initUI() {
        TextView tvTechLevel = (TextView) getView().findViewById(R.id.tvTechLevel);
        llSpeedUp = (View) getView().findViewById(R.id.llSpeedUp);
        // Hidden until refreshData finds a row that is cooling down.
        llSpeedUp.setVisibility(View.GONE);

        int level = MilitaryTechManager.getCurrentMilitaryTechLevelNumber();
        tvTechLevel.setText(String.valueOf(level));

        // Marks the level-5 tutorial entry done and saves it, but only when tech level is at least
        // 5, army level at least 9, and the entry is not already set.
        if (level >=5) {
            if (!TutorialManager.getTutorialValue("MILITARY_TECH_LEVEL_5")) {
                if (ArmyManager.army.getLevel() >= 9) {
                    TutorialManager.setTutorialValue("MILITARY_TECH_LEVEL_5", true);
                    TutorialManager.saveOnLocal(getActivity());
                }
            }
        }

        Button btnSpeedCooldown = getView().findViewById(R.id.btnSpeedCooldown);
        btnSpeedCooldown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AdmobManager.showRewardedVideoAd(getActivity(), new RewardCallBack() {
                    @Override
                    public void rewarded(RewardItem rewardItem) {
                        // Only the rewarded callback acts; loading, closing and failure do
                        // nothing.
                        MilitaryTechManager.reduceCooldownBy2Hours(getActivity());
                        AppsFlyerManager.logEvent(getContext(), "rv_speed_up_cooldown_capabilities");
                    }

                    @Override
                    public void adLoaded() {

                    }

                    @Override
                    public void adNotLoaded() {

                    }

                    @Override
                    public void adClosed() {

                    }

                    @Override
                    public void adFailedToLoad() {
                    }
                });
            }
        });
    }

    private void populateItems() {
        itemsContainer = (LinearLayout) getView().findViewById(R.id.llItemsContainer);
        // Reset so row ids restart at 0 and refreshData loops over exactly the rows added here.
        unitsCounter = 0;

        if (MilitaryTechManager.militaryTechCapabilities == null) {
            // With no capability list, no rows are added and refreshData loops zero times.
            return;
        }

        for (final MilitaryTechCapability militaryTechCapability : MilitaryTechManager.militaryTechCapabilities) {
            View itemView = inflater.inflate(R.layout.capability_item_content, null);
            // The index doubles as the view id so refreshData can find the item again
            itemView.setId(unitsCounter);

            unitsCounter++;

            ImageView imageView = itemView.findViewById(R.id.imageView);
            imageView.setImageResource(ImageUtils.getImageByName(militaryTechCapability.getName()));

            // Either "TRUE" or a message, which is shown as the reason the row is disabled.
            String enabled = MilitaryTechManager.isMilitaryCapabilityEnabled(militaryTechCapability);

            View enabledContainer = itemView.findViewById(R.id.enabledContainer);
            TextView disabledMessage = itemView.findViewById(R.id.disabledMessage);

            if (enabled.equals("TRUE")) {
                enabledContainer.setVisibility(View.INVISIBLE);
                disabledMessage.setVisibility(View.INVISIBLE);
            } else {
                enabledContainer.setVisibility(View.VISIBLE);
                disabledMessage.setVisibility(View.VISIBLE);
                disabledMessage.setText(enabled);
            }

            String name = String.valueOf(militaryTechCapability.getName());

            TextView tvName = itemView.findViewById(R.id.tvName);
            tvName.setText(name);

            setClickListener(itemView);
            // refreshData and onClickLogic read the capability back from this tag.
            itemView.setTag(militaryTechCapability);
            itemsContainer.addView(itemView);
        }
    }

    /**
     * Recomputes each row's timer from the capability duration, a 10 hour cooldown, the counter's
     * start time and the current server time.
     */
    public void refreshData() {
        long buildTime = 0;

        int unitsNotBuildingCounter = 0;

        for (int i = 0; i < unitsCounter; i++) {

            // Row ids are the indexes set in populateItems.
            final View item = itemsContainer.findViewById(i);
            progressBar = (ProgressBar) item.findViewById(R.id.buildProgress);
            progressValue = (TextView) item.findViewById(R.id.progressValue);
            building = (TextView) item.findViewById(R.id.building);
            progressContainer = (LinearLayout) item.findViewById(R.id.progressContainer);
            progressContainer.setVisibility(View.GONE);

            final MilitaryTechCapability militaryTechCapability = (MilitaryTechCapability) item.getTag();

            Button action = (Button)item.findViewById(R.id.btnAction);
            // The action button's listener is replaced on every refresh and does the same as
            // tapping the row.
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                onClickLogic(item);
                }
            });

            MilitaryTechCapabilityCounter militaryTechCapabilityCounter =
                    MilitaryTechManager.getMilitaryTechCapabilityCounter(getActivity(), militaryTechCapability.getName());

            if (militaryTechCapabilityCounter != null) {
                long timePassedInScreen = 0;

                // The host activity is cast to MilitaryTechActivity; if there is none, the loop
                // stops and the remaining rows are not refreshed this tick.
                MilitaryTechActivity mActivity = (MilitaryTechActivity) getActivity();

                if (mActivity != null) {
                    timePassedInScreen = mActivity.timePassedInScreen;
                } else {
                    break;
                }
                // Current time is the activity's server time plus the time spent on the screen.
                long nowTime = MilitaryTechActivity.serverTime + timePassedInScreen;

                // active duration + cooldown time + start time - now
                buildTime = militaryTechCapability.getDuration() + (10 * 3600000l) + militaryTechCapabilityCounter.getStartTime();
                // With a 2 hour duration started at S: at S+1h 11 hours are left, shown as Active
                // with 1 hour; at S+5h 7 hours are left, shown as cooling down.
                long leftToBuild = buildTime - nowTime;
                progressContainer.setVisibility(View.VISIBLE);

                if (leftToBuild > (10 * 3600000l)) {
                    leftToBuild = leftToBuild - (10 * 3600000l);
                    progressValue.setText(DateUtils.getBuildTimeString(leftToBuild));
                    building.setText("Active");
                } else {
                    building.setText("Cooling down");
                    if (leftToBuild < 0) {
                        // Once the cooldown has run out the counter is removed, so the next
                        // refresh finds none and hides the row's timer.
                        MilitaryTechManager.removeCapabilityActivationCounter(getActivity(), militaryTechCapability);
                        progressValue.setText(DateUtils.getBuildTimeString(leftToBuild));
                    } else {
                        progressValue.setText(DateUtils.getBuildTimeString(leftToBuild));
                    }
                    // Shown as soon as any row is cooling down.
                    llSpeedUp.setVisibility(View.VISIBLE);
                }

                progressContainer.setVisibility(View.VISIBLE);

            } else {
                progressContainer.setVisibility(View.GONE);
                unitsNotBuildingCounter++;
            }
        }
        // Hidden again only when no row has a counter.
        if (unitsNotBuildingCounter == unitsCounter) {
            llSpeedUp.setVisibility(View.GONE);
        }
    }

    /**
     * Row taps go through the same logic as the action button.
     */
    private void setClickListener(final View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickLogic(view);
            }
        });
    }

    private void onClickLogic(View view) {
        MilitaryTechCapability militaryTechCapability = (MilitaryTechCapability) view.getTag();

        MilitaryTechCapabilityCounter militaryTechCapabilityCounter =
                MilitaryTechManager.getMilitaryTechCapabilityCounter(getActivity(), militaryTechCapability.getName());

        // A capability that is active or cooling down cannot be activated again; the tap is
        // ignored.
        if (militaryTechCapabilityCounter != null) {
            return;
        }

        // Both dialog callbacks are empty; the row's new state appears at the next refresh.
        DialogManager.openActivateCapability(getActivity().getLayoutInflater(), getActivity(), militaryTechCapability, new GeneralDialogCallBack() {
            @Override
            public void onOk() {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    public void startRefreshTimer()
    {
        // The handler is cleared only when the view is destroyed, so the timer starts only once per
        // view. The first refresh comes after one interval.
        if(handler != null){
            return;
        }
        handler = new Handler();
        handler.postDelayed(refreshRunner, REFRESH_MILISECONDS);
    }

}
