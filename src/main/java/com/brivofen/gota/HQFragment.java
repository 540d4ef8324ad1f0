/*
 * Draws the game's headquarters screen from the shared static army state in ArmyManager.army and
 * wires its buttons to pages of the host HomeBaseActivity and to other activities. onViewCreated
 * runs a fixed chain of setup steps, and updateUI is the central redraw that later code calls
 * again after any state change. triggerActionBarLoop starts refreshRunner, which runs once per
 * second and advances the production-cycle bar, the event countdown and the special-sale
 * countdown. A production cycle is applied through ArmyManager.applyProductionCycle in three
 * cases: when the loop finds one elapsed cycle, when it finds several (through a "Production while
 * away" dialog), or when the player pays to finish now. State is shared through static managers
 * such as CountersManager.actionsCounter, the EventsManager fields and LocalStorageManager values.
 */
package com.brivofen.gota;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.adapters.WarLogItemsAdapter;
import com.brivofen.gota.ads.AdmobManager;
import com.brivofen.gota.callbacks.HQCallBack;
import com.brivofen.gota.dialogs.ChallengeCallBack;
import com.brivofen.gota.dialogs.ColonyProfileDialog;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.dialogs.GeneralDialogCallBack;
import com.brivofen.gota.dialogs.RewardCallBack;
import com.brivofen.gota.dialogs.Shop2Dialog;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.ActionsLogManager;
import com.brivofen.gota.storage.AdvisorManager;
import com.brivofen.gota.storage.AppsFlyerManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.ChallengesManager;
import com.brivofen.gota.storage.CountersManager;
import com.brivofen.gota.storage.CountriesManager;
import com.brivofen.gota.storage.DirtyManager;
import com.brivofen.gota.storage.EventsManager;
import com.brivofen.gota.storage.FeaturesUnlockedManager;
import com.brivofen.gota.storage.FireBaseRemoteConfigManager;
import com.brivofen.gota.storage.InAppManager;
import com.brivofen.gota.storage.LevelsManager;
import com.brivofen.gota.storage.LocalStorageManager;
import com.brivofen.gota.storage.MediaManager;
import com.brivofen.gota.storage.TutorialManager;
import com.brivofen.gota.utils.AnimationTool;
import com.brivofen.gota.utils.DateUtils;
import com.brivofen.gota.utils.GeneralUtils;
import com.brivofen.gota.utils.MathUtils;
import com.brivofen.gota.vo.client.ActionLog;
import com.brivofen.gota.vo.client.ChallengeDescriptor;
import com.brivofen.gota.vo.server.Army;
import com.brivofen.gota.vo.server.Event;
import com.yy.mobile.rollingtextview.RollingTextView;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HQFragment extends Fragment {

    /**
     * Text shown in the ranking field when the army's rank is one of the sentinel values -1 or
     * 99999.
     */
    public static final String NOT_AVAILABLE = "Updating...";
    /**
     * Delay before the first run of refreshRunner; REFRESH_MILISECONDS below is the delay between
     * later runs. Both are one second.
     */
    public static final int REFRESH_HQ_MILISECONDS = 1000;
    public static final int REFRESH_MILISECONDS = 1000;
    private static final String SCREEN_NAME = "Head quarters";
    private static HQCallBack hqCallBack;

    private LayoutInflater inflater;
    View enabledContainer;
    /**
     * Created once by triggerActionBarLoop, whose null check keeps a second loop from starting.
     * onDestroy removes the pending runner through it.
     */
    private Handler handler;
    private WarLogItemsAdapter warLogItemsAdapter;
    /**
     * Set by a cast in onViewCreated. Most navigation clicks call updateInformationViewPager on it
     * before they act.
     */
    private HomeBaseActivity parentActivity;
    LinearLayout touchContainer;
    ImageView welcomeCharacter;
    /**
     * Assigned in checkForEvents and read on every tick by updateEventCounter. checkForEvents runs
     * in onViewCreated before the first delayed tick.
     */
    private TextView eventsUnreadIndication;
    /**
     * Found in updateUI and hidden again by both callbacks of the level-requirements dialog.
     */
    private View touchLevelContainer;
    /**
     * This container and tvSpecialSaleCounter are assigned in updateUI and read on every tick by
     * updateSpecialSaleCounter.
     */
    private FrameLayout flSpecialSaleCounterContainer;
    private TextView tvSpecialSaleCounter;
    private FragmentActivity myContext;
    /**
     * Assigned in initSpecialSale. updateSpecialSaleCounter shows or hides it on every tick while
     * a sale has a start time.
     */
    private View specialSaleContainer;
    private ImageView actionIv;
    private FirebaseAnalytics mFirebaseAnalytics;

    public HQFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_hq_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The steps run in this order inside one try block, so if a step throws, none of the later
        // steps run. updateUI must run before the loop's first tick because it assigns the
        // special-sale views that the tick reads.
        try {
            // This requires the host to be a HomeBaseActivity. Any other host throws
            // ClassCastException here, the catch below takes it, and nothing else is set up.
            parentActivity = (HomeBaseActivity) getActivity();

            updateRemoteConfig();
            showStartAnimation();
            updateUI();
            setClicks();
            updateBalance();
            // The first tick comes REFRESH_HQ_MILISECONDS later. By then the synchronous
            // checkForEvents call below has already assigned eventsUnreadIndication.
            triggerActionBarLoop();
            // The flag is set here and cleared again by refreshData.
            DirtyManager.updateHq = true;
            initAdvisor();
            initCountry();
            correctLevels();
            checkForEvents();
            checkIfVotingActive();
            FeaturesUnlockedManager.checkForNewFeaturedUnlocked(getActivity());

        } catch (Exception e) {
        }
    }

    /**
     * Asks the server for ELECTIONS events in the player's country and invites the player to vote
     * once for each running election. A local marker keyed by the event id stops the invitation
     * from coming back after the player accepts. It returns at once when
     * CountriesManager.countryV2 has not been loaded.
     */
    private void checkIfVotingActive() {
        if(CountriesManager.countryV2 ==null){
            return;
        }
        // The double-brace initializer builds an anonymous ArrayList subclass that holds the
        // single requested event type.
        RemoteService.getInstance().getEventsServiceApi().getEvents(ArmyManager.army.getAccessToken(), new ArrayList<EventsManager.EventType>() {
            {
                add(EventsManager.EventType.ELECTIONS);
            }
        }, CountriesManager.countryV2.getCountryCode(), new Callback<List<Event>>() {
            @Override
            public void success(List<Event> events, Response response) {

                // Only the first event in the list is considered. An empty list shows nothing.
                if (events.size() > 0 ) {

                    final Event finalEvent = events.get(0);
                    if (finalEvent == null) {
                        return;
                    }
                    // LocalStorageManager returns -1 for an id it has no value for. Any other
                    // value means the player already pressed Vote for this election.
                    if(LocalStorageManager.getValue(finalEvent.getId()) != -1){
                        return;
                    }

                    if (finalEvent.getEventStatus().equals(EventsManager.EventStatus.RUNNING)){

                        // Only the Vote button stores the marker. Dismissing the dialog leaves the
                        // marker unset, so the invitation appears again the next time the view is
                        // created.
                        DialogManager.showGeneralDialog(getActivity(), getLayoutInflater(), "Presidential Election",  "Your country is currently running a democratic presidential election. Go ahead and vote for your nominee." , "",false, true, "Vote", null, new GeneralDialogCallBack() {
                            @Override
                            public void onOk() {

                                // The marker is written and persisted before navigation, so later
                                // launches skip this election even if the activity start fails.
                                LocalStorageManager.setValue(finalEvent.getId(),1);
                                LocalStorageManager.saveNumbersStorageOnLocal(getActivity());
                                parentActivity.updateInformationViewPager(3);
                                Intent intent = new Intent(getActivity(), CountryActivity.class);
                                intent.putExtra(CountryActivity.COUNTRY_CODE,ArmyManager.army.getCountryCode());
                                // Unlike the country clicks in initCountry, this launch also
                                // passes showTabIndex 1 to CountryActivity.
                                intent.putExtra("showTabIndex",1);
                                startActivity(intent);
                            }

                            @Override
                            public void onCancel() {

                            }
                        }, false);
                    }

                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });


    }

    /**
     * Two separate views, the country container and flYourCountry, open CountryActivity for the
     * player's own country code in the same way.
     */
    private void initCountry(){
        RelativeLayout countryContainer = (RelativeLayout)getView().findViewById(R.id.countryContainer);
        countryContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentActivity.updateInformationViewPager(3);

                Intent intent = new Intent(getActivity(), CountryActivity.class);
                intent.putExtra(CountryActivity.COUNTRY_CODE,ArmyManager.army.getCountryCode());
                startActivity(intent);
            }
        });

        FrameLayout flYourCountry = (FrameLayout) getView().findViewById(R.id.flYourCountry);
        flYourCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentActivity.updateInformationViewPager(3);

                Intent intent = new Intent(getActivity(), CountryActivity.class);
                intent.putExtra(CountryActivity.COUNTRY_CODE,ArmyManager.army.getCountryCode());
                startActivity(intent);
            }
        });
    }

    /**
     * Fetches the player's active clan, colony or country event and drives the unread badge from
     * it. It also sets the shared EventsManager fields that updateEventCounter counts down once
     * per second.
     */
    private void checkForEvents(){
        eventsUnreadIndication = (TextView) getView().findViewById(R.id.eventsUnreadIndication);
        RemoteService.getInstance().getEventsServiceApi().getActiveEvent(ArmyManager.army.getAccessToken(), new ArrayList<EventsManager.EventType>() {
            {
                add(EventsManager.EventType.EVENT_CLAN);
                add(EventsManager.EventType.EVENT_COLONY);
                add(EventsManager.EventType.EVENT_COUNTRY);
            }
        }, new Callback<Event>() {
            @Override
            public void success(Event event, Response response) {
                // The badge is hidden first, so a null or non-running event leaves it hidden.
                eventsUnreadIndication.setVisibility(View.GONE);

                if (event == null ){
                    return;
                }

                // Stored for the loop: updateEventCounter only counts down while this value is
                // RUNNING.
                EventsManager.activeEventIndication = event.getEventStatus();
                if (event.getEventStatus() == EventsManager.EventStatus.RUNNING ){
                    eventsUnreadIndication.setVisibility(View.VISIBLE);
                    // Time left is measured against the server's own clock, not the device clock.
                    // For example, start 1000, duration 600 and server time 1300 leave 300 in the
                    // same units as the server timestamps.
                    EventsManager.eventTimeleft = event.getStartTime() + event.getDuration() - event.getServerTime();
                    updateEventsCountDownIndication();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                eventsUnreadIndication.setVisibility(View.GONE);
                Log.i("EVENTS","get events failed! " + error.getMessage());
            }
        });
    }

    /**
     * Sets the badge text from the shared eventTimeleft. The final setVisibility call replaces
     * both earlier ones, so visibility depends only on level. At level 6 or above the badge stays
     * visible and may read "EVENT ENDED". Below level 6 it is always hidden.
     */
    private void updateEventsCountDownIndication(){
        if (EventsManager.eventTimeleft < 0){
            eventsUnreadIndication.setVisibility(View.GONE);
            eventsUnreadIndication.setText("EVENT ENDED");
        } else {
            eventsUnreadIndication.setVisibility(View.VISIBLE);
            eventsUnreadIndication.setText(String.format("EVENT ENDS IN\n%s", DateUtils.getBuildTimeString(EventsManager.eventTimeleft)));
        }

        eventsUnreadIndication.setVisibility(ArmyManager.army != null && ArmyManager.army.getLevel() >= 6 ? View.VISIBLE : View.GONE);
    }

    /**
     * Once per second
     */
    private void updateEventCounter(){
        if(EventsManager.activeEventIndication == EventsManager.EventStatus.RUNNING){
            EventsManager.eventTimeleft-=ArmyManager.SECOND;
            updateEventsCountDownIndication();
        } else{
            eventsUnreadIndication.setVisibility(View.GONE);
        }

    }

    /**
     * Once per second
     */
    private void updateSpecialSaleCounter(){
        if(InAppManager.specialSaleStartTime == null){
            // Without a started sale, the counter frame is hidden and the method returns before it
            // reads the start time. specialSaleContainer keeps whatever visibility initSpecialSale
            // gave it.
            flSpecialSaleCounterContainer.setVisibility(View.GONE);
            return;
        }

        // The counter frame is shown whenever a sale has started, even when the text and the sale
        // container below end up hidden.
        flSpecialSaleCounterContainer.setVisibility(View.VISIBLE);
        long today = System.currentTimeMillis();
        long totalTimeInSale = today - InAppManager.specialSaleStartTime.getStartTime();
        int purchasesLeft = InAppManager.getSalesLeft(getActivity(), InAppManager.specialSaleStartTime.getSpecialSale());

        // 24 * 60 * 60 * 1000 is 86,400,000 ms, one day. The result goes negative once the sale is
        // older than a day.
        long timeLeft = (24 * 60 * 60 * 1000 - totalTimeInSale);
        // This check also holds for a negative timeLeft, so the blink call repeats on every tick
        // after expiry as well.
        if(timeLeft <= 4*  60 * 60 * 1000){
            AnimationTool.blink(tvSpecialSaleCounter, 500, 1);

        }
        // Either an expired window or no purchases left (from InAppManager.getSalesLeft) hides
        // both the countdown and the sale entry.
        if(timeLeft > 0 && purchasesLeft > 0) {
            tvSpecialSaleCounter.setVisibility(View.VISIBLE);
            tvSpecialSaleCounter.setText(String.format("SALE EXPIRES IN\n%s", DateUtils.getBuildTimeString(timeLeft)));
            specialSaleContainer.setVisibility(View.VISIBLE);
        } else{
            tvSpecialSaleCounter.setVisibility(View.GONE);
            specialSaleContainer.setVisibility(View.GONE);
        }

    }

    /**
     * initView must run before show, because it gives the shared AdvisorManager the container,
     * text, image and buttons it draws into.
     */
    private void initAdvisor(){
        FrameLayout advisorContainer = (FrameLayout)getView().findViewById(R.id.advisorContainer);
        TextView tvText = (TextView) getView().findViewById(R.id.tvText);
        Button btnClose = (Button) getView().findViewById(R.id.btnClose);
        ImageView ivImage = (ImageView) getView().findViewById(R.id.ivImage);
        Button btnAction = (Button) getView().findViewById(R.id.btnAction);

        AdvisorManager.getInstance().initView((HomeBaseActivity)getActivity(),advisorContainer, tvText, ivImage, btnAction, btnClose);
        AdvisorManager.getInstance().show((HomeBaseActivity)getActivity());
    }

    /**
     * Attaches the navigation listeners. The left and right buttons switch the host's information
     * pager to pages 2 and 4. Most other entries call updateInformationViewPager(3) and then start
     * an activity.
     */
    private void setClicks() {
        // Shop
        FrameLayout btnShop = (FrameLayout) getView().findViewById(R.id.flShop);
        btnShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click is logged with the current time and screen name before the shop dialog
                // opens.
                ActionsLogManager.addActionLog(new ActionLog(new Date().getTime(), SCREEN_NAME, "click_boost"), getActivity());
                Shop2Dialog.getInstance().show(getActivity(),0,null);
            }
        });

        // right
        Button btnMisisons = (Button) getView().findViewById(R.id.btnRight);
        btnMisisons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parentActivity.updateInformationViewPager(4);
            }
        });


        // left
        Button btnResearch = (Button) getView().findViewById(R.id.btnLeft);
        btnResearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parentActivity.updateInformationViewPager(2);
            }
        });


        // Settings
        ImageView ivSettings = (ImageView) getView().findViewById(R.id.ivSettings);
        ivSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parentActivity.updateInformationViewPager(3);

                Intent intent = new Intent(getActivity(), AccountActivity.class);
                startActivity(intent);
            }
        });

        FrameLayout flProfile = (FrameLayout) getView().findViewById(R.id.flProfile);
        // The listener below is still attached, but a view with GONE visibility receives no
        // clicks, so the null army id is never used from here.
        if(ArmyManager.army == null || ArmyManager.army.getId() == null)
        {
            flProfile.setVisibility(View.GONE);
        }
        flProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ColonyProfileDialog.show(getActivity(), ArmyManager.army.getId(), null);
            }
        });

        FrameLayout flChiefCommander = (FrameLayout)getView().findViewById(R.id.flChiefCommander);
        flChiefCommander.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentActivity.updateInformationViewPager(3);

                Intent intent = new Intent(getActivity(), ChiefCommanderActivity.class);
                startActivity(intent);
            }
        });
        // bringToFront moves the view to the top of its parent's drawing order, and invalidate
        // redraws it. Visibility follows CountriesManager.isChiefCommander.
        flChiefCommander.bringToFront();
        flChiefCommander.invalidate();
        flChiefCommander.setVisibility(CountriesManager.isChiefCommander(ArmyManager.army)? View.VISIBLE : View.GONE);


        FrameLayout flPresident = (FrameLayout) getView().findViewById(R.id.flPresident);
        flPresident.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentActivity.updateInformationViewPager(3);

                Intent intent = new Intent(getActivity(), PresidentActivity.class);
                startActivity(intent);
            }
        });
        // Same layering as the chief-commander entry. Here visibility follows
        // CountriesManager.isPresident.
        flPresident.bringToFront();
        flPresident.invalidate();
        flPresident.setVisibility(CountriesManager.isPresident(ArmyManager.army)? View.VISIBLE : View.GONE);
    }


    /**
     * Briefly blinks the level image when the view is created.
     */
    private void showStartAnimation() {
        ImageView ivImage = (ImageView) getView().findViewById(R.id.levelImage);
        AnimationTool.blink(ivImage, 100, 2);
    }

    /**
     * Central redraw, called from onViewCreated, refreshData, the tick after a cycle is applied,
     * and the finish-now and away-dialog callbacks. Each call finds the views again and calls
     * setOnClickListener again, so each listener is replaced, not added to. If there is no view,
     * it finishes the host activity instead.
     */
    private void updateUI() {
        if(getView() == null){
            getActivity().finish();
            return;
        }
        if (ArmyManager.army != null) {
            updateNameAndCountry();
            updateResources();
            updateLevel();
            updateWorth();
            updatePower();
            updateCrystals();
            updatePatritoismPoints();
            updateClaimableChallenges();
        }


        // Must run before the loop's first tick, because it assigns specialSaleContainer.
        initSpecialSale();
        RollingTextView rtvRanking = (RollingTextView)getView().findViewById(R.id.rankValue);
        GeneralUtils.setRollingTextBehviour(rtvRanking);
        TextView tvThreePlusSymbol = (TextView) getView().findViewById(R.id.rankValueChange);
        if (ArmyManager.army != null) {
            String rankStr = String.valueOf(ArmyManager.army.getRank());
            // The rank is compared as a string against the two sentinel values. Either one hides
            // the change indicator and shows NOT_AVAILABLE.
            if(rankStr.equals("-1") || rankStr.equals("99999")){
                rtvRanking.setText(NOT_AVAILABLE);
                tvThreePlusSymbol.setVisibility(View.GONE);
            } else {
                rtvRanking.setText(rankStr);
                tvThreePlusSymbol.setVisibility(View.VISIBLE);

                // The rank is compared with the beforeArmy snapshot when there is one. Otherwise
                // it is compared with the current army, so both values passed to updateChange are
                // equal.
                Army updateChangeArmy = ArmyManager.beforeArmy != null ? ArmyManager.beforeArmy : ArmyManager.army;
                GeneralUtils.updateChange(ArmyManager.army.getRank(), updateChangeArmy.getRank(), tvThreePlusSymbol,true, false);
            }
        }


        ImageView  ivImage = (ImageView) getView().findViewById(R.id.levelImage);
        ivImage.setImageResource(ArmyManager.getImageForLevel());

        ((TextView) getView().findViewById(R.id.armyTitleValue)).setText(ArmyManager.army.getName());
        ImageView ivRankNow = (ImageView) getView().findViewById(R.id.armyRankNow);
        ivRankNow.setImageResource(ArmyManager.getImageForArmyRank(null));
        TextView tvRankNow = (TextView) getView().findViewById(R.id.currentRankTv);
        String rankNowStr = ArmyManager.getNameForArmyRank(Integer.valueOf(ArmyManager.army.getAggressiveRank()));

        tvRankNow.setText(rankNowStr);

        TextView tvGold = (TextView) getView().findViewById(R.id.goldLabel);

        // Above level 3 the gold label is cleared. At level 3 or below it keeps its existing text.
        if (ArmyManager.army.getLevel() > 3) {
            tvGold.setText("");
        }


        Button btnBack = (Button) getView().findViewById(R.id.btnBack);
        btnBack.setVisibility(View.GONE);


        actionIv = (ImageView) getView().findViewById(R.id.actionIv);
        actionIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Above level 3 the cycle length is actionCycleMs. At level 3 it is two minutes,
                // and below it a flat minute.
                long waitTime = ArmyManager.army != null  && ArmyManager.army.getLevel() > 3 ? ArmyManager.actionCycleMs : ArmyManager.army != null && ArmyManager.army.getLevel() == 3 ? ArmyManager.ACTIONS_CYCLE_MS_STARTER_2 : ArmyManager.ACTIONS_CYCLE_MS_STARTER;
                // CountersManager.actionsCounter holds the time the last cycle was applied, in
                // epoch milliseconds, and is reset whenever a cycle is applied.
                long timePassedFromLastAction = System.currentTimeMillis() - CountersManager.actionsCounter;
                long actionDiffTime = waitTime - timePassedFromLastAction;
                // actionDiffTime / 1000 is integer division on a long, so seconds are truncated
                // before Math.round ever sees them.
                actionDiffTime = Math.round(actionDiffTime / 1000);
                // One crystal for every full 10 seconds left, with a minimum of 1. For example, a
                // 120,000 ms cycle with 45,000 ms passed leaves 75,000 ms, which is 75 seconds and
                // costs 7 crystals. A cycle that is already overdue costs 1.
                int crystalForSkip = (int) (actionDiffTime / 10);
                if(crystalForSkip <= 0) {
                    crystalForSkip = 1;
                }
                final int finalCrystalForSkip = crystalForSkip;
                String message = crystalForSkip > 0 ? String.format("Complete now for %s crystals?", crystalForSkip) : String.format("Complete now for 1 crystal?", crystalForSkip);
                // Number of free completions stored locally. Any count above zero makes this
                // finish free and changes the message.
                final Integer finalCompleteNowCount = LocalStorageManager.getValue(LocalStorageManager.COMPLETE_NOW);

                if(ArmyManager.army != null && finalCompleteNowCount > 0 ){
                    message = String.format("Complete now for free (%s left)",finalCompleteNowCount);
                }
                final boolean isCompleteNowFree = ArmyManager.army != null && finalCompleteNowCount  > 0;
                // Both the loop and the OK handler save a new counter time whenever they apply a
                // cycle. An unchanged value at OK time therefore means no cycle was applied since
                // the dialog opened.
                final long actionsCounterAtOpen = CountersManager.actionsCounter;
                DialogManager.showSimpleDialog(getActivity(), getActivity().getLayoutInflater(), "", "Complete production cycle?", message,false ,true, "Finish now", "", new GeneralDialogCallBack() {
                    @Override
                    public void onOk() {
                        // The 1 s loop may have applied this cycle while the dialog was open.
                        if (CountersManager.actionsCounter != actionsCounterAtOpen) return;

                        // A paid finish needs at least finalCrystalForSkip crystals. Otherwise
                        // only the no-crystals dialog is shown and no state changes.
                        if (!isCompleteNowFree && ArmyManager.army.getBlackCoins() < finalCrystalForSkip) {
                            DialogManager.showNoCrystalsDialog( getActivity());
                        } else {
                            if(!isCompleteNowFree) {
                                // Crystals are deducted and saved before the cycle is applied.
                                ArmyManager.army.setBlackCoins(ArmyManager.army.getBlackCoins() - finalCrystalForSkip);
                                ArmyManager.saveArmyOnLocal(getActivity());
                            }

                            MediaManager.getInstance().playFx(getActivity(), MediaManager.FX_BUY);
                            // Applies one cycle worth getGoldBalanceOnAction. Then the army is
                            // saved and the counter is reset to now, so the bar starts a fresh
                            // full cycle.
                            ArmyManager.applyProductionCycle(getActivity(), true, 0, ArmyManager.getGoldBalanceOnAction());
                            ArmyManager.saveArmyOnLocal(getActivity());
                            CountersManager.saveActionsCounterOnLocal(getActivity(), System.currentTimeMillis());
                            updateUI();


                            // The decision uses the count captured when the dialog opened, not a
                            // fresh read. A free finish lowers it by one.
                            if (finalCompleteNowCount > 0) {
                                LocalStorageManager.setValue(LocalStorageManager.COMPLETE_NOW, finalCompleteNowCount - 1);
                                LocalStorageManager.saveNumbersStorageOnLocal(getActivity());
                            }

                            // Counts every finish-now, paid or free. A missing key starts at 0.
                            LocalStorageManager.setValue(LocalStorageManager.FINISH_NOW_ACTIONS_10, LocalStorageManager.getValueOrDefault(LocalStorageManager.FINISH_NOW_ACTIONS_10, 0) + 1);
                            LocalStorageManager.saveNumbersStorageOnLocal(getActivity());
                        }

                    }

                    @Override
                    public void onCancel() {

                    }
                }, false);
            }
        });

        TextView tvLevelMainTitle = (TextView)getView(). findViewById(R.id.levelMainTitle);
        // Setting a listener makes the title clickable, so taps on it are consumed here.
        tvLevelMainTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing
            }
        });

        FrameLayout flWarlog = (FrameLayout)getView(). findViewById(R.id.flWarlog);
        flWarlog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                parentActivity.updateInformationViewPager(3);
                Intent intent = new Intent(getActivity(), WarLogActivity.class);
                startActivity(intent);

            }
        });

        FrameLayout flEvents = (FrameLayout)getView(). findViewById(R.id.flEvents);
        flEvents.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                parentActivity.updateInformationViewPager(3);
                Intent intent = new Intent(getActivity(), EventsActivity.class);
                startActivity(intent);

            }
        });
        // Events entry, event badge and patriotism points all use the same level 6 gate.
        flEvents.setVisibility(ArmyManager.army != null && ArmyManager.army.getLevel() >= 6 ? View.VISIBLE : View.GONE);

        FrameLayout flChallenges = (FrameLayout)getView(). findViewById(R.id.flChallenges);
        flChallenges.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // After a challenge is claimed, the claimable badge and the crystal balance are
                // redrawn.
                ChallengesManager.getInstance().showDialog(getActivity(), new ChallengeCallBack() {
                    @Override
                    public void claim(ChallengeDescriptor cd) {
                        updateClaimableChallenges();
                        updateCrystals();
                    }

                    @Override
                    public void info(ChallengeDescriptor cd) {

                    }
                });

            }
        });

        // Hidden unless the remote-config switch and minimum-level check in showChallenges both
        // pass.
        if(!showChallenges()) {
            flChallenges.setVisibility(View.GONE);
        }

        touchLevelContainer = getView().findViewById(R.id.touchLevelContainer);
        touchLevelContainer.bringToFront();
        touchLevelContainer.invalidate();
        // The blinking level hint appears only when both the HOME_BASE_PRODUCTION and HOME_BASE
        // tutorial flags are set, the level is 3 or below, and LEVEL_TOUCH_CLICKED is not yet set.
        if(!TutorialManager.getTutorialValue("HOME_BASE_PRODUCTION")
                || !TutorialManager.getTutorialValue("HOME_BASE") || ArmyManager.army.getLevel() > 3  || TutorialManager.getTutorialValue("LEVEL_TOUCH_CLICKED")) {

            touchLevelContainer.setVisibility(View.GONE);
        } else{

            touchLevelContainer.setVisibility(View.VISIBLE);
            AnimationTool.blink(touchLevelContainer, 500, 30);
        }

        // Assigned here on every redraw and read on every tick by updateSpecialSaleCounter.
        flSpecialSaleCounterContainer = (FrameLayout) getView().findViewById(R.id.flSpecialSaleCounterContainer);
        tvSpecialSaleCounter = (TextView) getView().findViewById(R.id.tvSpecialSaleCounter);

        final RelativeLayout armyPowerContainer = (RelativeLayout)getView().findViewById(R.id.armyPowerContainer);
        armyPowerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds a new tooltip anchored below the tapped container. The
                // crystals and ranking containers do the same with their own text.
                SimpleTooltip tooltip = new SimpleTooltip.Builder(getActivity())
                        .anchorView(armyPowerContainer)
                        .text("The strength of your military is calculated based on the quantity of production, attack, and defense units in your possession, and your accumulated battle experience contributes to this as well. If you want to rapidly increase your military strength, focus on constructing power plants, as they offer the highest increase in army power and can assist you in advancing through the ranks more quickly.")
                        .gravity(Gravity.BOTTOM)
                        .animated(false)
                        .transparentOverlay(false)
                        .build();
                tooltip.show();
            }
        });

        final RelativeLayout crystalsContainer = (RelativeLayout)getView().findViewById(R.id.crystalsContainer);
        crystalsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleTooltip tooltip = new SimpleTooltip.Builder(getActivity())
                        .anchorView(crystalsContainer)
                        .text("Crystals enabling you to accelerate processes, acquire special units, hire captains, and participate in auctions. There are multiple avenues for obtaining crystals: 1) You can acquire them by purchasing starter packages, which offer excellent value.\n" +
                                "1) Visit the shop to explore various packages available.\n" +
                                "2) Completing missions and challenges is another means of obtaining crystals.\n" +
                                "3) Additionally, you have the option to watch video ads in the shop to earn crystals.")
                        .gravity(Gravity.BOTTOM)
                        .animated(false)
                        .transparentOverlay(false)
                        .build();
                tooltip.show();
            }
        });

        final RelativeLayout rankingContainer = (RelativeLayout)getView().findViewById(R.id.rankingContainer);
        rankingContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleTooltip tooltip = new SimpleTooltip.Builder(getActivity())
                        .anchorView(rankingContainer)
                        .text("Rankings are determined by your army's power, and they are updated every 20 minutes.")
                        .gravity(Gravity.BOTTOM)
                        .animated(false)
                        .transparentOverlay(false)
                        .build();
                tooltip.show();
            }
        });

        ((Button)getView().findViewById(R.id.btnNextLevelRequirements)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK and cancel do the same thing: both set LEVEL_TOUCH_CLICKED and hide the hint.
                // Any close of the level dialog therefore stops the hint for good.
                DialogManager.openLevelDialog(getActivity().getLayoutInflater(), getActivity(), new GeneralDialogCallBack() {
                    @Override
                    public void onOk() {
                        TutorialManager.setTutorialValue("LEVEL_TOUCH_CLICKED", true);
                        TutorialManager.saveOnLocal(getActivity());

                        touchLevelContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCancel() {
                        TutorialManager.setTutorialValue("LEVEL_TOUCH_CLICKED", true);
                        TutorialManager.saveOnLocal(getActivity());

                        touchLevelContainer.setVisibility(View.GONE);
                    }
                }, true);
            }
        });

    }

    /**
     * True only when the SHOW_CHALLENGES remote flag is on and the army level is at least the
     * remote MIN_LEVEL_TO_SHOW_CHALLENGES.
     */
    private boolean showChallenges(){
        return FireBaseRemoteConfigManager.getInstance().getBoolean(FireBaseRemoteConfigManager.SHOW_CHALLENGES) &&
                ArmyManager.army.getLevel() >= FireBaseRemoteConfigManager.getInstance().getNumber(FireBaseRemoteConfigManager.MIN_LEVEL_TO_SHOW_CHALLENGES);

    }

    /**
     * Counts available challenges whose result is completed and shows that count on the badge. For
     * example, 3 available with 2 completed shows "2". A count of zero, or challenges being
     * switched off, hides the badge.
     */
    private void updateClaimableChallenges(){
        TextView tvClaimableChallenges = (TextView) getView().findViewById(R.id.tvClaimableChallenges);
        int claimable = 0;
        for(ChallengeDescriptor cd : ChallengesManager.getInstance().getAvailableChallenges()){
            if(ChallengesManager.getInstance().getChallengeResult(cd).isCompleted()){
                claimable++;
            }
        }

        if(claimable > 0){
            tvClaimableChallenges.setVisibility(View.VISIBLE);
            tvClaimableChallenges.setText(String.valueOf(claimable));
        } else{
            tvClaimableChallenges.setVisibility(View.GONE);
        }

        if(!showChallenges()){
            tvClaimableChallenges.setVisibility(View.GONE);
        }
    }

    private void updateNameAndCountry() {
        TextView tvArmyName = (TextView) getView().findViewById(R.id.armyName);
        tvArmyName.setText(ArmyManager.army.getName());

        ImageView ivUnitCountry = (ImageView) getView().findViewById(R.id.tvUnitCountry);
        // The flag comes from the country looked up by the army's country code.
        ivUnitCountry.setImageResource(CountriesManager.getCountryByCode(ArmyManager.army.getCountryCode()).getFlag());
    }


    private void updateLevel() {
        TextView tvLevelMainTitle = (TextView)getView(). findViewById(R.id.levelMainTitle);
        // The font file GothamBlack.otf is loaded from assets on every updateUI call.
        Typeface montserrat_regular = Typeface.createFromAsset(getActivity().getAssets(), "GothamBlack.otf");
        tvLevelMainTitle.setTypeface(montserrat_regular);
        tvLevelMainTitle.setText(String.valueOf( "LEVEL " + ArmyManager.army.getLevel()));
        TextView tvLevelValue = (TextView)getView(). findViewById(R.id.levelSubTitle);
        tvLevelValue.setText(String.valueOf(LevelsManager.getLevelDescription()));
    }

    private void updateResources() {
        RollingTextView levelSubTitle = (RollingTextView)getView(). findViewById(R.id.resourcesValue);
        GeneralUtils.setRollingTextBehviour(levelSubTitle);

        levelSubTitle.setText(DateUtils.getCommaSeperatedNumber(ArmyManager.army.getResources()));
    }

    private void updateCrystals() {
        RollingTextView crystalValue = (RollingTextView)getView(). findViewById(R.id.blackCoinsValue);
        GeneralUtils.setRollingTextBehviour(crystalValue);
        crystalValue.setText(DateUtils.getCommaSeperatedNumber(ArmyManager.army.getBlackCoins()));
    }

    private void updatePatritoismPoints() {
        RollingTextView ppValue = (RollingTextView)getView(). findViewById(R.id.patriotismPointsValue);
        GeneralUtils.setRollingTextBehviour(ppValue);
        ppValue.setText(DateUtils.getCommaSeperatedNumber(ArmyManager.army.getPatriotismPoints()));

        RelativeLayout rlPatriotismPointsContainer = (RelativeLayout)getView(). findViewById(R.id.rlPatriotismPointsContainer);
        rlPatriotismPointsContainer.setVisibility(ArmyManager.army != null && ArmyManager.army.getLevel() >= 6 ? View.VISIBLE : View.GONE);
    }

    /**
     * ArmyManager.updatePower recalculates power before it is read, so the display never shows a
     * value older than this call. It is formatted with a percent sign, for example "45%", and
     * colored by getPowerMessageColor.
     */
    private void updatePower() {
        ArmyManager.updatePower(getActivity());
        RollingTextView powerValue = (RollingTextView)getView(). findViewById(R.id.powerValue);
        GeneralUtils.setRollingTextBehviour(powerValue);
        powerValue.setText(String.format("%s%%", ArmyManager.army.getPower()));
        powerValue.setTextColor(getResources().getColor(ArmyManager.getPowerMessageColor()));
    }

    /**
     * Recalculates worth, shows it with its change against the beforeArmy snapshot, and fills the
     * level progress bar with worth as a percentage of the next level's worth.
     */
    public void updateWorth()  {
        ArmyManager.updateWorth(getActivity());

        RollingTextView worthValue = (RollingTextView)getView().findViewById(R.id.worthValue);
        GeneralUtils.setRollingTextBehviour(worthValue);

        TextView tvThreePlusSymbol = (TextView) getView().findViewById(R.id.worthValueChange);
        worthValue.setText(DateUtils.getCommaSeperatedNumber(ArmyManager.army.getWorth()));
        Army updateChangeArmy = ArmyManager.beforeArmy != null ? ArmyManager.beforeArmy : ArmyManager.army;
        GeneralUtils.updateChange(ArmyManager.army.getWorth(), updateChangeArmy.getWorth(), tvThreePlusSymbol,false, true);


        //progress
        int percentage = MathUtils.getPercentage(ArmyManager.army.getWorth(), ArmyManager.getNextLevelWorth());
        // (int)level + 1 - 1 passes the current level. When its requirements are not met, a result
        // of 100 or more is held at 95, so the bar does not look complete.
        if(!LevelsManager.doesMeetLevelRequirements((int)ArmyManager.army.getLevel()+1 - 1, ArmyManager.army)){
            if (percentage >= 100) {
                percentage = 95;
            }
        }
        final ProgressBar rankProgress = (ProgressBar) getView().findViewById(R.id.rankProgress);

        rankProgress.setMax(100);
        final TextView tvRankProgressValue = (TextView) getView().findViewById(R.id.rankProgressValue);



        final int finalPrecentage = percentage;
        // new Handler() binds to the calling thread's looper, so the bar and label are set in a
        // later message on that thread, not during this redraw.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                rankProgress.setProgress(finalPrecentage);
                tvRankProgressValue.setText(String.format("%s%%", finalPrecentage));
            }
        });
    }


    /**
     * Public entry for the host. It redraws only when an army is loaded, and it clears
     * DirtyManager.updateHq either way.
     */
    public void refreshData() {
        if (ArmyManager.army != null) {
            updateUI();
        }

        DirtyManager.updateHq = false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * handler stays null if onViewCreated threw before triggerActionBarLoop, hence the null check.
     * Removing refreshRunner ends the loop, since nothing else reposts it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacks(refreshRunner);
        }
    }


    /**
     * Dereferences handler directly, so callers must only use it after the loop has started.
     */
    public void stopHandlers() {
        handler.removeCallbacks(refreshRunner);
    }


    /**
     * Shows the gold one production cycle yields, prefixed with "+". It runs only from
     * onViewCreated, not from updateUI.
     */
    private void updateBalance() {
        TextView goldBalanceOnAction = (TextView) getView().findViewById(R.id.goldBalanceOnAction);
        goldBalanceOnAction.setText(String.format("+%s", DateUtils.getCommaSeperatedNumber(ArmyManager.getGoldBalanceOnAction())));
    }

    /**
     * Runs every REFRESH_MILISECONDS milliseconds
     */
    private Runnable refreshRunner = new Runnable() {
        @Override
        public void run() {
            updateActionsBar();
            updateEventCounter();
            updateSpecialSaleCounter();

            handler.postDelayed(this, REFRESH_MILISECONDS);
        }
    };

    /**
     * Draws the current production cycle and applies any cycles that have completed. It uses the
     * same cycle lengths as the finish-now click: the starter length up to level 2, STARTER_2 at
     * level 3 and actionCycleMs above level 3.
     */
    private void updateActionsBar() {
        if(getView() == null){
            return;
        }
        int actionTime = ArmyManager.ACTIONS_CYCLE_MS_STARTER;
        if (ArmyManager.army != null && ArmyManager.army.getLevel() > 2) {
            if (ArmyManager.army.getLevel()== 3) {
                actionTime = ArmyManager.ACTIONS_CYCLE_MS_STARTER_2;
            }  else if (ArmyManager.army.getLevel() >= 3) {
                actionTime = (int) ArmyManager.actionCycleMs;
            }

        }
        TextView remainingTimeForAction = (TextView) getView().findViewById(R.id.remainingTimeForAction);
        long timePassedFromLastAction = System.currentTimeMillis() - CountersManager.actionsCounter;
        // Long divided by int truncates, so Math.round has no effect. For example, a 60,000 ms
        // cycle with 61,000 ms passed gives 1, and 190,000 ms passed gives 3.
        long numberOfActions = Math.round(timePassedFromLastAction / actionTime);
        ProgressBar actionProgress = (ProgressBar) getView().findViewById(R.id.actionProgress);

        actionProgress.setProgress((int)timePassedFromLastAction);
        actionProgress.setMax(actionTime);


        remainingTimeForAction.setText(DateUtils.getBuildTimeString(actionTime - timePassedFromLastAction));


        // Exactly one finished cycle is applied silently, and the counter is reset to now.
        if (numberOfActions == 1) {
            ArmyManager.applyProductionCycle(getActivity(), true, 0, ArmyManager.getGoldBalanceOnAction());
            ArmyManager.saveArmyOnLocal(getActivity());
            CountersManager.saveActionsCounterOnLocal(getActivity(), System.currentTimeMillis());
            updateUI();
        } else {



            // Two or more finished cycles are offered through a dialog. The gold comes from
            // getGoldProducedWhileAway, and a bonus from MathUtils.getValue is added if the player
            // watches a rewarded ad.
            if(numberOfActions > 0) {
                long goldProduced = ArmyManager.getGoldProducedWhileAway(numberOfActions, ArmyManager.getGoldBalanceOnAction());
                if (goldProduced > 0) {
                    int watchAdGold = MathUtils.getValue(15, goldProduced);
                    DialogManager.showSimpleDialog(getActivity(), getActivity().getLayoutInflater(), "", "Production while away", String.format("Your gold mines generated %s gold", DateUtils.getCommaSeperatedNumber(goldProduced)),true, true, String.format("Watch video ad\n+%s gold", watchAdGold), "OK", new GeneralDialogCallBack() {
                        @Override
                        public void onOk() {
                            // Only the rewarded callback credits gold plus bonus. A closed, failed
                            // or unloaded ad credits the base gold alone, and adLoaded credits
                            // nothing.
                            AdmobManager.showRewardedVideoAd(getActivity(), new RewardCallBack() {
                                @Override
                                public void rewarded(RewardItem reward) {
                                    ArmyManager.applyProductionCycle(getActivity(), true, 0, goldProduced  + watchAdGold);
                                    ArmyManager.saveArmyOnLocal(getActivity());
                                    AppsFlyerManager.logEvent(getContext(),"rv_while_away_addition");
                                    updateUI();
                                }

                                @Override
                                public void adClosed() {
                                    ArmyManager.applyProductionCycle(getActivity(), true, 0, goldProduced);
                                    updateUI();
                                }

                                @Override
                                public void adFailedToLoad() {
                                    ArmyManager.applyProductionCycle(getActivity(), true, 0, goldProduced);
                                    updateUI();
                                }

                                @Override
                                public void adLoaded() {

                                }

                                @Override
                                public void adNotLoaded() {
                                    ArmyManager.applyProductionCycle(getActivity(), true, 0, goldProduced);
                                    updateUI();
                                }
                            });
                        }

                        @Override
                        public void onCancel() {
                            // Dismissing with OK credits the base gold and saves.
                            ArmyManager.applyProductionCycle(getActivity(), true, 0, goldProduced);
                            ArmyManager.saveArmyOnLocal(getActivity());
                            updateUI();
                        }
                    },true);
                }
            }
        }

        // The counter is reset as soon as cycles are detected, before any dialog callback credits
        // gold. The next tick therefore counts zero cycles and does not open the away dialog
        // again.
        if(numberOfActions > 0) {
            ArmyManager.saveArmyOnLocal(getActivity());
            CountersManager.saveActionsCounterOnLocal(getActivity(), System.currentTimeMillis());
        }


    }

    /**
     * Calling it again does nothing once a handler exists. The handler is bound to the looper of
     * the thread that calls onViewCreated.
     */
    private void triggerActionBarLoop() {
        if (handler != null) {
            return;
        }
        handler = new Handler();
        handler.postDelayed(refreshRunner, REFRESH_HQ_MILISECONDS);
    }

    /**
     * Hides the sale entry when InAppManager has no sale for the current level, and opens the sale
     * dialog on click. Any exception while it does this is caught and dropped.
     */
    private void initSpecialSale(){
        try {
            specialSaleContainer = (View) getView().findViewById(R.id.specialSaleContainer);

            // This path only hides the entry. When a sale has a start time,
            // updateSpecialSaleCounter sets this container's visibility on every tick.
            if (InAppManager.getSpecialSaleByLevel(ArmyManager.army.getLevel()) == null) {
                specialSaleContainer.setVisibility(View.GONE);
            }


            specialSaleContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InAppManager.showSpecialSaleDialog(getActivity());
                }
            });
        } catch (Exception e){

        }
    }
    private void correctLevels() {
    }

    private void updateRemoteConfig() {
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
