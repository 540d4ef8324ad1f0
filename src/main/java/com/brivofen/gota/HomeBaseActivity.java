/*
 * Runs the game's home screen, where most per-session checks happen and where the first tutorials
 * are shown. onCreate sets up a fullscreen layout, runs a chain of checks (live updates, pending
 * attacks, active war, war results, medals, login rewards, relationships) and starts two repeating
 * Handler loops. Most checks read and update the static army held by ArmyManager and persist it.
 * onResume repeats the rank and reward checks and bumps a stored resume counter, and that
 * counter's value decides when the periodic prompts appear. The production, defense and attack
 * tutorials share one step counter and one Next button, whose click listener each tutorial
 * replaces with its own step logic.
 */
package com.brivofen.gota;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.action.engine.model.MapObjectContainer;
import com.brivofen.gota.action.engine.popup.TextPopup;
import com.brivofen.gota.adapters.HomeBaseInformationPagerAdapter;
import com.brivofen.gota.ads.AdmobManager;
import com.brivofen.gota.dialogs.ColonyProfileDialog;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.dialogs.GeneralDialogCallBack;
import com.brivofen.gota.dialogs.LoginRewardCallBack;
import com.brivofen.gota.dialogs.NameYourArmyDialog;
import com.brivofen.gota.dialogs.RewardDialogCallBack;
import com.brivofen.gota.dialogs.WarDialog;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.ActionsLogManager;
import com.brivofen.gota.storage.AdvisorManager;
import com.brivofen.gota.storage.AnalyticsManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.CountriesManager;
import com.brivofen.gota.storage.DailyRewardManager;
import com.brivofen.gota.storage.DiplomacyManager;
import com.brivofen.gota.storage.EventsManager;
import com.brivofen.gota.storage.InAppManager;
import com.brivofen.gota.storage.LiveUpdateManager;
import com.brivofen.gota.storage.LocalStorageManager;
import com.brivofen.gota.storage.LoginRewardsManager;
import com.brivofen.gota.storage.MediaManager;
import com.brivofen.gota.storage.NaturalResourcesManager;
import com.brivofen.gota.storage.RewardManager;
import com.brivofen.gota.storage.ScreenManager;
import com.brivofen.gota.storage.TutorialManager;
import com.brivofen.gota.storage.WarLogManager;
import com.brivofen.gota.utils.AnimationTool;
import com.brivofen.gota.utils.DateUtils;
import com.brivofen.gota.utils.ImageUtils;
import com.brivofen.gota.vo.client.ActionLog;
import com.brivofen.gota.vo.client.CountryDescriptor;
import com.brivofen.gota.vo.client.LogItem;
import com.brivofen.gota.vo.client.LoginRewardDescriptor;
import com.brivofen.gota.vo.server.ArmyUpdate;
import com.brivofen.gota.vo.server.Attack;
import com.brivofen.gota.vo.server.Event;
import com.brivofen.gota.vo.server.LiveUpdate;
import com.brivofen.gota.vo.server.NaturalResourceTrend;
import com.brivofen.gota.vo.server.Reward;
import com.brivofen.gota.vo.server.ServerInfo;
import com.brivofen.gota.vo.server.War;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Holds view references, the two main-loop handlers and the shared tutorial step counter. Several
 * static fields are written here and read from other screens.
 */
public class HomeBaseActivity extends AppCompatActivity {

    /**
     * Pager page to show. It is reapplied by updateInformationViewPager in onResume, after the
     * pager is rebuilt. It starts on MAIN_FRAGMENT, page 3.
     */
    private int currentViewPagerIndex=MAIN_FRAGMENT;
    /**
     * checkForActiveRelationship uses this as the minimum army level before it asks
     * DiplomacyManager to show relationships.
     */
    public static final int MIN_LEVEL_PATRIOTISM = 6;
    public static final int MIN_LEVEL_EVENTS = 6;

    private Button btnDeploy;
    private ImageView hqIcon;

    private View containerLayout;
    private View lyActionContainer;

    private TextView tvUnitLabel;
    /**
     * Written only by the getServerTime callback. It stays 0 until the first successful reply, and
     * since it is static every screen reads the same value.
     */
    public static long serverTime;
    private TextView tvUnitInfo;
    private TextView tvRightCost;
    private TextView tvAttackCenter;
    private FrameLayout tvAttackCenterContainer;
    private TextView tvPowerMaxLabel;
    private ImageView ivArrowLeft;
    private ImageView ivArrowRight;
    private TextView tvLevelLabel;

    private Animation arroLeftAnimation;
    private Animation arrowRightAnimation;

    private Drawable mapIcon;

    private LinearLayout actionBarContainer;
    private View barsContainer;
    private ImageView actionIv;

    private LinearLayout helpBtn;


    private Button btnYoutube;
    private Button btnFBGroup;

    public static final boolean IS_DEBUG = false;
    /**
     * Compared with the version number in an UPDATE_VERSION live update. The upgrade dialog
     * appears only when the server number is larger, for example 144 against 143, and not for 143
     * or less.
     */
    public static final int CURRENT_VERSION = 143;

    public static final String FB_GROUP = "https://www.social.example/groups/community-group/";
    public static final String YOUTUBE_CHANNEL = "https://www.video.example/channel/community-channel";
    public static final String COMMUNITY_DISCORD_PAGE = "https://chat.example/community-invite";

    /**
     * Page indices of the information pager. onPageSelected reacts only to MAIN_FRAGMENT, and the
     * swipe demo in the production tutorial moves between pages 4, 3 and 2.
     */
    public static final int ACTIONS_FRAGMENT=2;
    public static final int MAIN_FRAGMENT=3;


    private FrameLayout btnRightContainer;

    //intro
    FrameLayout tutorialContainer;
    /**
     * One counter shared by all three tutorials. Each Next click increments it before the step
     * checks run. The defense and attack tutorials reset it to 0 when they start; the production
     * tutorial relies on its initial 0.
     */
    int tutorialStep =0;
    private TextView tutorialText;
    private FrameLayout enabledContainer;
    private FrameLayout touchPassActionContainer;
    private Button nextTutorial;



    private TextPopup mapObjectInfoPopup;
    /**
     * Created once in triggerMainLoop, so its null check also serves as the "loop already running"
     * guard. onDestroy removes refreshRunner from it.
     */
    private Handler handler;
    /**
     * Base tutorial delay in milliseconds. Longer pauses are multiples of it: 2x, 5x and 10x give
     * 2, 5 and 10 seconds.
     */
    private static final long DELAY_IN_TUTORIAL_SHOW = 1000;
    /**
     * Period, in milliseconds, of refreshRunner's rank and ad-counter tick.
     */
    private static final int CHECK_RANKS_REFRESH_MILISECONDS = 1000;


    private boolean isWarsIn = false;
    private LinearLayout btnProduction;
    private LinearLayout btnDefense;


    private Handler countDownHandler;
    private boolean isFirstHomeBaseLoad=true;

    public static String SCREEN_NAME = "Home Base";


    /**
     * Grows by ArmyManager.SECOND on every countDownRunner tick and is reset to 0 by
     * startCountDown.
     */
    public int timePassedInScreen=0;



    private HomeBaseInformationPagerAdapter homeBaseInformationPagerAdapter;

    private ViewPager informationViewPager;

    private DotsIndicator dot1;

    private String inAppPurchaseId;


    private LayoutInflater inflater;


    private TextView tvMissions;
    private FrameLayout tvMissionsContainer;

    private MapObjectContainer model;
    private FrameLayout militaryDeterrenceContainer;
    private FrameLayout tradingRelationsContainer;

    private Typeface lightFont;
    private Typeface mediumFont;
    private FrameLayout btnBoost;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Main loop. Each tick checks ranks and levels and advances the ad interval counter.
     * Exceptions are swallowed so that a failing check cannot stop the loop.
     */
    private Runnable refreshRunner = new Runnable() {
        @Override
        public void run() {
            try {
                checkRanks();
                updateAdIntervalCounter();
            } catch (Exception ex) {

            }
            // Rescheduling sits outside the try, so the next tick is always posted even when a
            // check throws. Only removeCallbacks in onDestroy stops the chain.
            handler.postDelayed(refreshRunner, CHECK_RANKS_REFRESH_MILISECONDS);
        }
    };

    /**
     * Second loop. It only counts elapsed time on this screen, rescheduling itself every
     * ArmyManager.SECOND.
     */
    private Runnable countDownRunner = new Runnable() {
        @Override
        public void run() {

            timePassedInScreen += ArmyManager.SECOND;
            countDownHandler.postDelayed(countDownRunner, ArmyManager.SECOND);
        }
    };

    /**
     * Everything runs inside one try. Any exception during setup stops the music and removes the
     * whole task rather than leaving a half-built screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {

            // The no-title feature must be requested before any content view is set; Android
            // throws if it is requested afterwards.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ScreenManager.hideSystemUI(this);
            setContentView(R.layout.activity_home_base);
            getSupportActionBar().hide();

            model = new MapObjectContainer();

            inflater = LayoutInflater.from(HomeBaseActivity.this);

            mFirebaseAnalytics = AnalyticsManager.getFirebaseAnalytics(this);

            // initUI must run first, because the tutorial helpers below use enabledContainer,
            // touchPassActionContainer and tutorialContainer, which it looks up.
            initUI();
            InAppManager.init(this, mFirebaseAnalytics);
            refreshBuildingInProgress();

            // Only players who have already finished the home-base tutorial get the daily reward
            // and live update checks, so new players see no popups over the tutorial.
            if (TutorialManager.getTutorialValue("HOME_BASE")) {

                DailyRewardManager.checkDailyReward(this);
                checkForLiveUpdate();
            }

            // From the second session onward the production tutorial is marked finished. This sets
            // HOME_BASE before handleFirstTimeTutorial reads it, so that method then hides the
            // tutorial overlay.
            if (LocalStorageManager.getValue(LocalStorageManager.SESSIONS_COUNTER) > 1) {

                finishProductionTutorial();
            }

            getNaturalResourcesTrendsFromServer();


            checkForAttacks();

            // Active war, finished wars and new medals are checked right after the attacks. Each
            // check can open its own dialog.
            checkForWar();
            checkForWarsResults();
            checkForMedalsRecieved();
            toggleMissions();
            handleFirstTimeTutorial();


            // Starts the one-second refresh loop only if it is not already running.
            triggerMainLoop();

            ArmyManager.persistClanFromServer();

            InAppManager.checkIfToShowSpecialSale(this);

            checkForActiveRelationship(this);

            getServerTime();

            // startCountDown resets timePassedInScreen, and the army update is then fetched from
            // the server.
            startCountDown();
            getArmyUpdate();

            showLoginReward();


        } catch (Exception ex) {
            MediaManager.getInstance().stop();
            finishAndRemoveTask();
        }
    }

    /**
     * Applies server-side corrections to the local army. In each field, -1 means "no change". The
     * add value is applied before the set value, so the set value wins when both are present:
     * resources 100 with add 50 and set 30 ends at 30.
     */
    private void getArmyUpdate() {

        if (ArmyManager.army == null) {
            return;
        }
        // Does nothing when no army is loaded, because the request needs the army's access token
        // and id.
        RemoteService.getInstance().getArmyServiceApi().getArmyUpdate(ArmyManager.army.getAccessToken(), ArmyManager.army.getId(), new Callback<ArmyUpdate>() {
            @Override
            public void success(ArmyUpdate armyUpdate, Response response) {

                if (armyUpdate == null) {
                    return;
                }

                if (armyUpdate.getAddResources() != -1) {
                    ArmyManager.army.setResources(ArmyManager.army.getResources() + armyUpdate.getAddResources());
                }
                if (armyUpdate.getSetResources() != -1) {
                    ArmyManager.army.setResources(armyUpdate.getSetResources());
                }
                if (armyUpdate.getAddCrystals() != -1) {
                    ArmyManager.army.setBlackCoins(ArmyManager.army.getBlackCoins() + armyUpdate.getAddCrystals());
                }
                if (armyUpdate.getSetCrystals() != -1) {
                    ArmyManager.army.setBlackCoins(armyUpdate.getSetCrystals());
                }
                // The technology level lives in the numbers storage rather than on the army
                // object, so it is saved right away with its own store.
                if (armyUpdate.getSetTechLevel() != -1) {
                    LocalStorageManager.setValue(LocalStorageManager.MILITARY_TECHNOLOGIES_LEVEL, armyUpdate.getSetTechLevel());
                    LocalStorageManager.saveNumbersStorageOnLocal(HomeBaseActivity.this);
                }
                // A non-empty message from the server is shown in a general dialog with no extra
                // buttons or callback.
                if (armyUpdate.getMessage() != null && !armyUpdate.getMessage().equals("")) {
                    DialogManager.showGeneralDialog(HomeBaseActivity.this, getLayoutInflater(), "Message",armyUpdate.getMessage(), "", false, true, null, null, null, false);
                }

                // The army is saved once, after all adjustments, so resource and crystal changes
                // are persisted together.
                ArmyManager.saveArmyOnLocal(HomeBaseActivity.this);
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Skipped on a player's first run. The streak check is done by LoginRewardsManager; the claim
     * callback adds nothing here.
     */
    private void showLoginReward() {

        if (TutorialManager.isFirstTime) {
            return;
        }
        LoginRewardsManager.getInstance().checkDaysStreak(this, new LoginRewardCallBack() {
            @Override
            public void claim(LoginRewardDescriptor reward) {

            }
        });
    }

    /**
     * Can be called many times, but it creates the handler only once. The first tick fires after
     * 1000 ms.
     */
    private void triggerMainLoop() {

        if (handler != null) {
            return;
        }
        handler = new Handler();
        handler.postDelayed(refreshRunner, 1000);
    }

    /**
     * Fetches the admin live updates and shows at most one dialog per call, because every shown
     * case ends with break. Updates already recorded by LiveUpdateManager are skipped.
     */
    private void checkForLiveUpdate() {

        RemoteService.getInstance().getLiveUpdateServiceApi().getLiveUpdates("ADMIN", new Callback<List<LiveUpdate>>() {
            @Override
            public void success(List<LiveUpdate> liveUpdates, Response response) {

                if (liveUpdates == null || liveUpdates.size() == 0) {
                    return;
                }

                for (LiveUpdate update : liveUpdates) {

                    if (LiveUpdateManager.isContainsLiveUpdate(HomeBaseActivity.this, update)) {
                        continue;
                    }

                    // Message and promotion updates are recorded as seen right after they are
                    // shown, so each appears only once per device.
                    if (update.getType() == LiveUpdate.Type.MESSAGE) {
                        DialogManager.showLiveUpdatesMessageDialog(HomeBaseActivity.this, update);
                        LiveUpdateManager.addLiveUpdate(update, HomeBaseActivity.this);
                        break;
                    }
                    if (update.getType() == LiveUpdate.Type.PROMOTION) {
                        DialogManager.showPromotionDialog(HomeBaseActivity.this, getLayoutInflater(), update);
                        LiveUpdateManager.addLiveUpdate(update, HomeBaseActivity.this);
                        break;
                    }
                    // A version update is not recorded as seen, so it shows again on every check
                    // while the installed build is older. Both buttons end the process, which
                    // leaves no way to keep playing an outdated build.
                    if (update.getType() == LiveUpdate.Type.UPDATE_VERSION && CURRENT_VERSION < update.getCurrentVersionNumber()) {

                        DialogManager.showUpgradeVersionDialog(HomeBaseActivity.this, getLayoutInflater(), "", update.getTitle(), update.getDescription(), false, new GeneralDialogCallBack() {
                            @Override
                            public void onOk() {

                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.strategygame"));
                                startActivity(i);
                                // The process is killed right after the store page is launched, so
                                // the app does not keep running on the old version.
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }

                            @Override
                            public void onCancel() {
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        });
                        break;
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });

    }

    /**
     * Restores the z-order after the level dialog. Each bringToFront places a view above the
     * earlier ones, so touchPassActionContainer ends on top, above the tutorial, action and main
     * containers.
     */
    private void moveUIToFront() {

        containerLayout.bringToFront();
        containerLayout.invalidate();

        lyActionContainer.bringToFront();
        lyActionContainer.invalidate();

        tutorialContainer.bringToFront();
        tutorialContainer.invalidate();

        touchPassActionContainer.bringToFront();
        touchPassActionContainer.invalidate();

    }

    /**
     * View.animate().cancel() is only called when the device reports at least Ice Cream Sandwich.
     */
    public static boolean canCancelAnimation() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Stops both kinds of animation on the view: the legacy Animation via clearAnimation and,
     * where allowed, the ViewPropertyAnimator via cancel.
     */
    public void stopAnimation(View view) {
        view.clearAnimation();
        if (canCancelAnimation())
            view.animate().cancel();
    }

    /**
     * Every check runs inside one try, so an exception in any of them silently skips the rest for
     * this resume. checkForLowResources must come before the rate and name checks, because it
     * increments the resume counter that they read.
     */
    @Override
    protected void onResume() {

        super.onResume();
        AnalyticsManager.setCurrentScreen(this, mFirebaseAnalytics, AnalyticsManager.SCREEN.HOME_BASE);

        try {
            checkRanks();
            checkForRewards(null);

            checkForLowResources();
            checkForRateUs();
            checkForNameYourArmy();
            updateInformationUI();
            updateInformationViewPager(currentViewPagerIndex);
            // Written here but not read anywhere in this class.
            isFirstHomeBaseLoad=false;

            handleUserClickOnRate();

        } catch (Exception ex) {
        }

    }

    /**
     * Prompts only while the army still has the default name "Anonymous Army". The prompt appears
     * when the already-incremented resume counter is a multiple of 10, the army is level 2 or
     * higher, and no name has been given. Cancelling leaves the flag unset, so the prompt can
     * return ten resumes later.
     */
    private void checkForNameYourArmy() {

        if (!ArmyManager.army.getName().equals("Anonymous Army")) {
            return;
        }
        int counter = LocalStorageManager.getValue(LocalStorageManager.HOME_PAGE_RESUME_COUNTER);
        if (counter % 10 == 0 && ArmyManager.army != null && ArmyManager.army.getLevel() >= 2 && !TutorialManager.getTutorialValue("ARMY_NAME_GIVEN")) {

            NameYourArmyDialog.show(this, new GeneralDialogCallBack() {
                @Override
                public void onOk() {

                    TutorialManager.setTutorialValue("ARMY_NAME_GIVEN", true);
                    TutorialManager.saveOnLocal(HomeBaseActivity.this);
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * Reads the resume counter, wraps it to 0 once it reaches 1000, and stores counter + 1. The
     * offer check uses the value read before the increment. A stored 10 becomes 11 and tests 10,
     * so the gold starter offer can show. A stored 1000 tests 0 and stores 1.
     */
    private void checkForLowResources() {

        int counter = LocalStorageManager.getValue(LocalStorageManager.HOME_PAGE_RESUME_COUNTER);
        counter = counter >= 1000 ? 0 : counter;
        LocalStorageManager.setValue(LocalStorageManager.HOME_PAGE_RESUME_COUNTER, counter + 1);
        LocalStorageManager.saveNumbersStorageOnLocal(this);

        // The gold offer needs the test value to be a multiple of 5, an army of level 3 or higher,
        // and fewer than 500 resources.
        if (counter % 5 == 0 && (ArmyManager.army.getLevel() >= 3) && ArmyManager.army.getResources() < 500) {

            InAppManager.showBuyStarterPackages(this, "gold");
        }
    }

    /**
     * Runs after checkForLowResources, so it sees the incremented counter. A stored 14 tests 14 in
     * the low-resources check, becomes 15, and then triggers this prompt if the level is 2 or
     * higher and rating is not completed.
     */
    private void checkForRateUs() {
        int counter = LocalStorageManager.getValue(LocalStorageManager.HOME_PAGE_RESUME_COUNTER);
        if (counter % 15 == 0 && ArmyManager.army != null && ArmyManager.army.getLevel() >= 2 && !TutorialManager.getTutorialValue("RATE_COMPLETED")) {

            DialogManager.showGeneralDialog(this, getLayoutInflater(), "RATE US", "Thanks for playing!", "If you like the game so far, would you like to give us a 5 star review on Google Play? (10 crystals reward)", true, true,
                    "YES", "Not Now", new GeneralDialogCallBack() {
                        @Override
                        public void onOk() {

                            Uri uri = Uri.parse("market://details?id=" + getPackageName());
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                // The flag and start time are set before the store opens.
                                // handleUserClickOnRate reads them back in the next onResume to
                                // decide whether a reward is due.
                                InAppManager.userClickOnRate = true;
                                InAppManager.userClickOnRateStartTime = System.currentTimeMillis();
                                startActivity(goToMarket);

                            } catch (ActivityNotFoundException e) {
                                // Devices with no app for market links land here. The flag is
                                // already set, so the next resume handles it as a quick return.
                                Toast.makeText(HomeBaseActivity.this, "Unable to find market app", Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    }, false);
        }
    }

    /**
     * Looks up the main containers and the tutorial overlays that later methods use, and wires the
     * boost button, which opens the in-app store and logs the click.
     */
    private void initUI() {
        containerLayout = findViewById(R.id.containerLayout);
        barsContainer = findViewById(R.id.barsContainer);

        lyActionContainer = findViewById(R.id.lyActionContainer);
        actionBarContainer = (LinearLayout) findViewById(R.id.actionBarContainer);

        tutorialContainer = (FrameLayout) findViewById(R.id.tutorialContainer);

        btnBoost = (FrameLayout) findViewById(R.id.btnBoost);
        btnBoost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ActionsLogManager.addActionLog(new ActionLog(new Date().getTime(), SCREEN_NAME, "click_boost"), HomeBaseActivity.this);
                Intent intent = new Intent(HomeBaseActivity.this, InAppActivity.class);
                startActivity(intent);
            }
        });

        // The boost button is wired and then hidden, so its listener only matters if other code
        // makes it visible again.
        btnBoost.setVisibility(View.GONE);

        tvUnitLabel = (TextView) findViewById(R.id.tvUnitLabel);

        tvUnitLabel.setTypeface(mediumFont);


        tvUnitInfo = (TextView) findViewById(R.id.tvUnitInfo);

        tvRightCost = (TextView) findViewById(R.id.tvRightCost);
        tvRightCost.setTypeface(lightFont);

        tutorialContainer = (FrameLayout) findViewById(R.id.tutorialContainer);

        enabledContainer = (FrameLayout) findViewById(R.id.enabledContainer);

        touchPassActionContainer = (FrameLayout) findViewById(R.id.touchPassActionContainer);

        updateLevelAnimation();

        initPopup();

    }


    /**
     * Stores the index even when the pager is not built yet, so the next
     * updateInformationUI/onResume pass can apply it.
     */
    public void updateInformationViewPager(int pageIndex) {

        currentViewPagerIndex=pageIndex;
        if(informationViewPager!=null) {
            informationViewPager.setCurrentItem(pageIndex);
            Log.i("Pager: ", "index: " + pageIndex);
        }

    }


    /**
     * Builds a new adapter on each resume. Old page listeners are cleared before a new one is
     * added, so listeners do not pile up across resumes and the ad is not triggered several times.
     */
    private void updateInformationUI() {

        informationViewPager = (ViewPager) findViewById(R.id.informationViewPager);

        dot1 = (DotsIndicator) findViewById(R.id.dot1);
        homeBaseInformationPagerAdapter = new HomeBaseInformationPagerAdapter(getSupportFragmentManager());
        informationViewPager.clearOnPageChangeListeners();
        informationViewPager.setAdapter(homeBaseInformationPagerAdapter);
        dot1.setViewPager(informationViewPager);

        informationViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int index) {
                // Landing on the main page may show an interstitial ad, subject to AdmobManager's
                // interval, and then the advisor.
                if (index == MAIN_FRAGMENT) {
                    AdmobManager.showInterestrialAdOnInterval(HomeBaseActivity.this);
                    AdvisorManager.getInstance().show(HomeBaseActivity.this);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void updateLevelAnimation() {
    }

    /**
     * Runs every second from the main loop and on each resume. When a rank-up dialog is dismissed,
     * the reward list is replaced with a single supply crate, the reward dialog opens, and actions
     * are set to 150.
     */
    private void checkRanks() {

        ArmyManager.checkArmyRank(this, inflater, null, new GeneralDialogCallBack() {
            @Override
            public void onCancel() {

                List<Reward> rewards = new ArrayList<>();
                rewards.add(new Reward(RewardManager.REWARD_TYPE.SUPPLY_CRATE, 1));

                // setRewards replaces the whole list rather than adding to it, so only the crate
                // is offered by checkForRewards right after.
                ArmyManager.army.setRewards(rewards);
                ArmyManager.saveArmyOnLocal(HomeBaseActivity.this);

                checkForRewards(null);

                ArmyManager.army.setActions(150);
                ArmyManager.saveArmyOnLocal(HomeBaseActivity.this);
                Toast.makeText(HomeBaseActivity.this, "Action bar full!", Toast.LENGTH_LONG).show();

            }

            @Override
            public void onOk() {

            }
        });

        // After a level-up dialog is dismissed, level 2 starts the defense tutorial and level 3
        // the attack tutorial. The same check runs again after each reward claim, and the "already
        // done" flags keep each tutorial from opening twice.
        ArmyManager.checkLevel(this, inflater, null, false, new GeneralDialogCallBack() {
            @Override
            public void onCancel() {

                if (ArmyManager.army.getLevel() == 2) {
                    shouldShowDefenseTutorial();
                } else if (ArmyManager.army.getLevel() == 3) {
                    shouldShowAttackTutorial();
                }

                checkForRewards(new GeneralDialogCallBack() {
                    @Override
                    public void onOk() {

                        if (ArmyManager.army.getLevel() == 2) {
                            shouldShowDefenseTutorial();
                        } else if (ArmyManager.army.getLevel() == 3) {
                            shouldShowAttackTutorial();
                        }
                    }

                    @Override
                    public void onCancel() {

                        onOk();
                    }
                });
                updateLevelAnimation();
            }

            @Override
            public void onOk() {


            }
        });

    }

    /**
     * Shows the defense tutorial only if its persisted completion flag is still false.
     */
    private void shouldShowDefenseTutorial() {

        if (!TutorialManager.getTutorialValue("HOME_BASE_DEFENSE")) {
            showDefenseTutorial();
        }
    }

    /**
     * Same guard as the defense check, using the attack tutorial flag.
     */
    private void shouldShowAttackTutorial() {

        if (!TutorialManager.getTutorialValue("HOME_BASE_ATTACK")) {
            showAttackTutorial();
        }
    }

    /**
     * The popup is anchored to the main container layout.
     */
    private void initPopup() {

        mapObjectInfoPopup = new TextPopup(this, (FrameLayout) findViewById(R.id.containerLayout));
    }


    /**
     * Back asks for confirmation instead of closing. Only the EXIT button stops the music and
     * removes the task; cancelling stays on the screen.
     */
    @Override
    public void onBackPressed() {
        DialogManager.showGeneralDialog(this, getLayoutInflater(), "REALLY EXIT?", "Are you sure you want to exit?", "", true, true, "EXIT", null, new GeneralDialogCallBack() {
            @Override
            public void onOk() {

                MediaManager.getInstance().stop();
                finishAndRemoveTask();
            }

            @Override
            public void onCancel() {
            }
        }, false);
    }

    /**
     * Both handler chains reschedule themselves forever, so their callbacks must be removed here
     * or they keep posting after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacks(refreshRunner);
        }
        if (countDownHandler != null) {
            countDownHandler.removeCallbacks(countDownRunner);
        }
        if (MediaManager.getInstance() != null) {
            MediaManager.getInstance().stop();
        }
        finishAndRemoveTask();
    }


    public void updateWorth() {
        ArmyManager.updateWorth(this);
    }

    /**
     * Turns attacks reported by the server into log entries and one alarm dialog. Attacks already
     * marked updated are skipped, so each attack is handled once. An army with no attack list, or
     * an empty one, returns early.
     */
    private void checkForAttacks() {

        if (ArmyManager.army == null || ArmyManager.army.getAttacks() == null || ArmyManager.army.getAttacks() != null && ArmyManager.army.getAttacks().size() <= 0) {
            return;
        }

        boolean runOnce = false;
        int numOfAttacks = 0;
        int totalUnits = 0;

        try {

            for (Attack attack : ArmyManager.army.getAttacks()) {

                if (attack.getUpdated()) {
                    continue;
                }

                // The attack is counted before the risky processing, so an attack that throws is
                // still included in the alarm's count.
                numOfAttacks += 1;

                try {
                    // The three success results apply the attack's unit losses to the army, one
                    // map entry at a time. Any other result is logged as a failed attempt.
                    if (attack.getAttackResult().equals(Attack.AttackResult.MINOR_SUCCESS) ||
                            attack.getAttackResult().equals(Attack.AttackResult.MEDIUM_SUCCESS)
                            || attack.getAttackResult().equals(Attack.AttackResult.MAJOR_SUCCESS)) {

                        if (attack.getUnits() != null) {
                            // totalUnits counts map entries, one per affected unit type, not
                            // quantities. Two successful attacks with maps of 2 and 1 entries give
                            // 3.
                            totalUnits += attack.getUnits().size();

                            for (Map.Entry<String, Long> entry : attack.getUnits().entrySet()) {

                                ArmyManager.updateAttackOnUnit(entry, ArmyManager.army);
                            }
                        }


                        WarLogManager.addAttackLog(new LogItem(attack.getAttackerName() + " successfully initiated '" + ArmyManager.getAttackDescriptorByType(attack.getType()).getTitle() + "' attack on us!", "", attack.getTime(),
                                ImageUtils.getImageByName("DESTROY_PRODUCTION"), attack.getAttackerId(), attack.getAttackerName(), true, attack), this);

                    } else {


                        WarLogManager.addAttackLog(new LogItem(attack.getAttackerName() + " failed to initiate '" + ArmyManager.getAttackDescriptorByType(attack.getType()).getTitle() + "' attack on us!", "", attack.getTime(),
                                ImageUtils.getImageByName("FIND_AND_RESCUE"), attack.getAttackerId(), attack.getAttackerName(), false, attack), this);
                    }

                    // Marking the attack updated before the army is saved keeps it from being
                    // reported again next session.
                    attack.setUpdated(true);
                    runOnce = true;

                } catch (Exception ex) {
                    // a failing attack stops the scan, but the alarm is still shown
                    runOnce = true;
                    break;
                }

            }
        } catch (Exception ex) {

        }


        // The dialog and the save happen only if at least one attack was handled or failed during
        // this call.
        if (runOnce) {

            DialogManager.openAttackedDialog(inflater, this, null, this.getString(R.string.attack_alarm_dialog_title), numOfAttacks, totalUnits);

            ArmyManager.saveArmyOnLocal(this);
        }

    }

    /**
     * Opens the active war dialog only when the current country is flagged with an active war and
     * CountriesManager returns one for it.
     */
    private void checkForWar() {

        War w = null;
        if (CountriesManager.country != null && CountriesManager.country.isHasActiveWar()) {
            w = CountriesManager.getActiveWar(CountriesManager.country);
        }
        if (w != null) {
            CountriesManager.showActiveWarDialog(this, w);
        }
    }


    /**
     * Compares army properties with the beforeArmy snapshot. Keys containing _1, _2 or _3 are
     * medals. A medal that is new, or whose value changed, gets its own congratulation dialog and
     * adds one to the stored event participation counter.
     */
    private void checkForMedalsRecieved() {


        if (ArmyManager.army == null || ArmyManager.army.getProperties() == null || ArmyManager.beforeArmy == null) {
            return;
        }

        for (Map.Entry<String, String> entry : ArmyManager.army.getProperties().entrySet()) {

            boolean isMedal = entry.getKey().contains("_1")
                    || entry.getKey().contains("_2")
                    || entry.getKey().contains("_3");

            if (isMedal) {
                if (ArmyManager.beforeArmy == null || ArmyManager.beforeArmy.getProperties() == null || !ArmyManager.beforeArmy.getProperties().containsKey(entry.getKey()) || !ArmyManager.beforeArmy.getProperties().get(entry.getKey()).equals(entry.getValue())) {

                    DialogManager.showGeneralDialogWithImage(HomeBaseActivity.this, getLayoutInflater(), "EVENT MEDAL", "Congratulations! You have earned a medal.", "Medals give you XP which can be used to upgrade your army power.", EventsManager.getMedalDrawableByString(entry.getKey()), false, true,
                            "SHOW PROFILE", "COMMANDERS", new GeneralDialogCallBack() {
                                @Override
                                public void onOk() {

                                    ColonyProfileDialog.show(HomeBaseActivity.this, ArmyManager.army.getId(), null);
                                }

                                @Override
                                public void onCancel() {

                                }
                            }, false);


                    // The counter defaults to 0 when it has never been stored, so the first medal
                    // stores 1.
                    int participationInEvents = LocalStorageManager.getValueOrDefault(LocalStorageManager.PARTICIPATE_IN_EVENT, 0);

                    LocalStorageManager.setValue(LocalStorageManager.PARTICIPATE_IN_EVENT, (participationInEvents + 1));
                    LocalStorageManager.saveNumbersStorageOnLocal(HomeBaseActivity.this);

                }

            }
        }
    }

    /**
     * Property keys that are neither medals nor deterrence or trading entries are treated as event
     * ids. A key that is new or changed since beforeArmy triggers a fetch of that event to report
     * a finished war.
     */
    private void checkForWarsResults() {

        try {

            if (ArmyManager.army.getProperties() != null && ArmyManager.beforeArmy != null) {
                for (final Map.Entry<String, String> entry : ArmyManager.army.getProperties().entrySet()) {

                    boolean isContainsEvent = entry.getKey().contains("_1")
                            || entry.getKey().contains("_2")
                            || entry.getKey().contains("_3")
                            || entry.getKey().contains(ArmyManager.MILITARY_DETERRENCE)
                            || entry.getKey().contains(ArmyManager.TRADING_RELATIONS);

                    if (!isContainsEvent && (ArmyManager.beforeArmy == null || ArmyManager.beforeArmy.getProperties() == null || !ArmyManager.beforeArmy.getProperties().containsKey(entry.getKey()) ||
                            !ArmyManager.beforeArmy.getProperties().get(entry.getKey()).equals(entry.getValue()))) {

                        RemoteService.getInstance().getEventsServiceApi().getEvent(ArmyManager.army.getAccessToken(), entry.getKey(), new Callback<Event>() {
                            @Override
                            public void success(final Event event, Response response) {

                                // The property value is the signed gold result of the war:
                                // positive means a win, 0 a tie and negative a loss.
                                long profitOrLoss = Long.valueOf(entry.getValue());
                                String myCountryCode = ArmyManager.army.getCountryCode();
                                String attackerCountry = event.getProperties().get("attackerCountryCode");
                                String enemyCountryCode = event.getProperties().get("enemyCountryCode");
                                String initiator = event.getProperties().get("initiatorId");

                                // The enemy is the other side of the war. If our country was the
                                // attacker, the enemy is the event's enemyCountryCode; otherwise
                                // it is the attackerCountryCode.
                                CountryDescriptor enemy = (myCountryCode.equals(attackerCountry)) ? CountriesManager.getCountryByISO(enemyCountryCode) : CountriesManager.getCountryByISO(attackerCountry);


                                String msg = "";
                                if (profitOrLoss > 0) {

                                    msg = String.format("Congratulations! You won the war with %s", enemy.getName());
                                } else if (profitOrLoss == 0) {

                                    msg = String.format("Your war with %s finished with a tie!", enemy.getName());
                                } else if (profitOrLoss < 0) {
                                    msg = String.format("Unfortunately You lost the war with %s!", enemy.getName());
                                }


                                if (profitOrLoss > 0) {

                                    try {

                                        // Unlocks the flag for initiating and winning a war only
                                        // when we were the attacker, our army started the war, and
                                        // the army is level 10 or higher.
                                        if (myCountryCode.equals(attackerCountry) && initiator.equals(ArmyManager.army.getId()) && ArmyManager.army.getLevel() >= 10) {
                                            TutorialManager.setTutorialValue("INITIATE_WAR_AND_WIN_IT", true);
                                            TutorialManager.saveOnLocal(HomeBaseActivity.this);
                                        }

                                    } catch (Exception ex) {

                                    }
                                }

                                // OK simply closes the dialog, while the RESULTS button opens the
                                // full war dialog for this event.
                                DialogManager.showGeneralDialogWithImage(HomeBaseActivity.this, getLayoutInflater(), "WAR FINISHED", msg, String.format("Gold: %s", DateUtils.getCommaSeperatedNumber(profitOrLoss)), enemy.getFlag(), true, true,
                                        "OK", "RESULTS", new GeneralDialogCallBack() {
                                            @Override
                                            public void onOk() {

                                            }

                                            @Override
                                            public void onCancel() {

                                                WarDialog.show(HomeBaseActivity.this, event, false, null);
                                            }
                                        }, false);

                                // Resources never go below zero. With 300 gold, a loss of 500
                                // leaves 0 and a gain of 200 gives 500.
                                if (ArmyManager.army.getResources() + profitOrLoss < 0) {
                                    ArmyManager.army.setResources(0);
                                } else {
                                    ArmyManager.army.setResources(ArmyManager.army.getResources() + profitOrLoss);
                                }

                                ArmyManager.saveArmyOnLocal(HomeBaseActivity.this);
                            }

                            @Override
                            public void failure(RetrofitError error) {

                            }
                        });
                    }

                }
            }

        } catch (Exception ex) {

        }
    }

    /**
     * Opens the first pending reward and then chains dialogs until the list is empty. Each OK uses
     * up one unit of the reward at that index. It returns at once when there are no rewards.
     */
    private void checkForRewards(final GeneralDialogCallBack okCallBack) {

        if (ArmyManager.army == null || ArmyManager.army.getRewards() == null || ArmyManager.army.getRewards() != null && ArmyManager.army.getRewards().size() <= 0) {
            return;
        }


        RewardDialogCallBack rewardDialogCallBack = new RewardDialogCallBack() {
            @Override
            public void onOk(int index) {

                // An index outside the list is ignored, but okCallBack is still called below.
                if (index < ArmyManager.army.getRewards().size() && index >= 0) {

                    Reward reward = ArmyManager.army.getRewards().get(index);
                    // One unit is taken per claim. Rewards [crate x2, chest x1]: the first OK
                    // leaves crate x1 and reopens it; the next removes the crate and opens the
                    // chest at index 0; the last OK removes the chest, and no dialog follows.
                    reward.setAmount(reward.getAmount() - 1);

                    if (reward.getAmount() <= 0) {

                        ArmyManager.army.getRewards().remove(index);
                        // The army is saved only when an entry is removed, not when an amount is
                        // only decreased.
                        ArmyManager.saveArmyOnLocal(HomeBaseActivity.this);

                        if (ArmyManager.army.getRewards().size() > 0) {
                            Reward nextReward = ArmyManager.army.getRewards().get(0);
                            openRewardDialog(nextReward, this, 0);
                        }

                    } else {
                        openRewardDialog(reward, this, index);
                    }
                }

                // The caller's callback runs after every claim, not just after the last one.
                if (okCallBack != null) {
                    okCallBack.onOk();
                }
            }
        };

        Reward reward = ArmyManager.army.getRewards().get(0);
        openRewardDialog(reward, rewardDialogCallBack, 0);

    }

    /**
     * Plays the reward sound and then opens the dialog with the units granted for this reward
     * type. The index is passed through so the callback knows which entry was claimed.
     */
    private void openRewardDialog(final Reward reward, RewardDialogCallBack rewardDialogCallBack, int index) {
        MediaManager.getInstance().playFx(this,MediaManager.FX_REWARD);
        DialogManager.openRewardDialog(inflater, this, null, HomeBaseActivity.this.getString(R.string.reward_title), reward.getRewardType(), RewardManager.getUnitsReward(reward.getRewardType()), rewardDialogCallBack, index);
    }


    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Logs app_open as a returning player, with the current level, or as a new player, with the
     * country name. New players who have not done the production step start the production
     * tutorial.
     */
    private void handleFirstTimeTutorial() {

        nextTutorial = (Button) findViewById(R.id.nextTutorial);
        tutorialContainer = (FrameLayout) findViewById(R.id.tutorialContainer);

        if (TutorialManager.getTutorialValue("HOME_BASE")) {
            tutorialContainer.setVisibility(View.GONE);

            if (ArmyManager.army != null) {
                AnalyticsManager.logEvent(mFirebaseAnalytics, "app_open", AnalyticsManager.ITEM_CATEGORY.RETURNING, AnalyticsManager.ITEM_NAME.CURRENT_LEVEL, String.valueOf(ArmyManager.army.getLevel()));
            }
        } else {
            if (ArmyManager.army != null) {
                // The country name comes from CountriesManager by the army's country code; a
                // missing army skips the event entirely.
                AnalyticsManager.logEvent(mFirebaseAnalytics, "app_open", AnalyticsManager.ITEM_CATEGORY.NEW, AnalyticsManager.ITEM_NAME.COUNTRY_NAME, CountriesManager.getCountryByCode(ArmyManager.army.getCountryCode()).getName());
            }
            if (!TutorialManager.getTutorialValue("HOME_BASE_PRODUCTION")) {

                AnalyticsManager.logEvent(mFirebaseAnalytics, "tutorial_begin");
                showProductionTutorial();
            }
        }
    }

    /**
     * Step machine for the first tutorial, driven by Next clicks on the shared tutorialStep. The
     * blocking overlay stays up from the start until the production screen's hint appears.
     * Money-loss notifications are turned off from step 1 until the final step.
     */
    private void showProductionTutorial() {
        tutorialContainer.setVisibility(View.VISIBLE);
        tutorialText = (TextView) findViewById(R.id.tutorialText);
        tutorialText.setText("Hi, my name is Sergeant Williams and I will help you to get started.\nWelcome to your army main screen. This screen includes a general overview of your army.");

        final FrameLayout touchSwipeContainer = (FrameLayout) findViewById(R.id.touchSwipeContainer);



        enabledContainer.setVisibility(View.VISIBLE);

        showTutorialDisableBack();

        nextTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Because the counter is incremented first, the first click runs step 1.
                tutorialStep++;
                if (tutorialStep == 1) {
                    tutorialText.setText("Let's start building some essential production units from the 'PRODUCTION' screen.");

                    ArmyManager.showLoosingMoneyNotification = false;
                    nextTutorial.setVisibility(View.INVISIBLE);
                    delayNextVisibility();
                    updateInformationViewPager(MAIN_FRAGMENT);
                }
                // Step 2 opens the production screen in its first-buy mode. The hint is set up 5
                // seconds later, which is usually after the player comes back to this screen.
                if (tutorialStep == 2) {

                    Intent intent = new Intent(HomeBaseActivity.this, ProductionActivity.class);
                    intent.putExtra("FIRST_BUY_SEQUENCE", true);
                    startActivity(intent);
                    nextTutorial.setVisibility(View.INVISIBLE);
                    delayNextVisibility();
                    updateInformationViewPager(MAIN_FRAGMENT);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The blocking overlay is removed here so the blinking finish-cycle
                            // button can be tapped.
                            enabledContainer.setVisibility(View.GONE);
                            tutorialText.setText("Good! now you have a fully operative production! You can tap on 'finish Production cycle' to generate more gold!");
                            touchPassActionContainer.setVisibility(View.VISIBLE);
                            touchPassActionContainer.bringToFront();
                            touchPassActionContainer.invalidate();
                            AnimationTool.blink(touchPassActionContainer, 500, 7);
                        }
                    }, DELAY_IN_TUTORIAL_SHOW * 5);
                }
                // Swipe demo. One second apart, the pager moves to page 4, back to 3, to 2 and
                // back to 3, and then the hand overlay hides. The nested posts keep that order.
                if (tutorialStep == 3) {
                    tutorialText.setText("You can navigate through the screens by swiping right or left.");
                    touchSwipeContainer.setVisibility(View.VISIBLE);
                    touchPassActionContainer.setVisibility(View.GONE);
                    AnimationTool.moveRightToLeft(touchSwipeContainer);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateInformationViewPager(4);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    updateInformationViewPager(HomeBaseActivity.MAIN_FRAGMENT);
                                    AnimationTool.moveLeftToRight(touchSwipeContainer);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateInformationViewPager(2);

                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    updateInformationViewPager(HomeBaseActivity.MAIN_FRAGMENT);
                                                    touchSwipeContainer.setVisibility(View.GONE);
                                                    touchPassActionContainer.setVisibility(View.GONE);
                                                }
                                            }, DELAY_IN_TUTORIAL_SHOW);
                                        }
                                    }, DELAY_IN_TUTORIAL_SHOW);
                                }
                            }, DELAY_IN_TUTORIAL_SHOW);
                        }
                    }, DELAY_IN_TUTORIAL_SHOW);

                    // Next comes back after one second, while the swipe demo still has about three
                    // seconds to run.
                    nextTutorial.setVisibility(View.INVISIBLE);
                    delayNextVisibility();
                }
                if (tutorialStep == 4) {
                    touchSwipeContainer.setVisibility(View.GONE);
                    touchPassActionContainer.setVisibility(View.GONE);
                    enabledContainer.setVisibility(View.GONE);
                    tutorialText.setText("Alright! now let's try to reach level 2. Build more production units to gain more army power");
                    nextTutorial.setText("FINISH");
                }
                // The last step turns money-loss notifications back on, restores the z-order and
                // shows the level dialog before the tutorial is marked done.
                if (tutorialStep == 5) {

                    ArmyManager.showLoosingMoneyNotification = true;
                    touchPassActionContainer.setVisibility(View.GONE);
                    moveUIToFront();
                    DialogManager.openLevelDialog(getLayoutInflater(), HomeBaseActivity.this, null, true);
                    finishProductionTutorial();
                }

            }
        });


        // The skip control is hidden, so the tutorial can only be finished by clicking through it.
        TextView skipTutorial = (TextView) findViewById(R.id.skipTutorial);
        skipTutorial.setVisibility(View.INVISIBLE);


    }

    /**
     * Sets both flags and saves them. HOME_BASE true keeps the tutorial from starting again and
     * enables the daily reward and live update checks in later onCreate calls.
     */
    private void finishProductionTutorial() {

        tutorialContainer.setVisibility(View.GONE);
        TutorialManager.setTutorialValue("HOME_BASE_PRODUCTION", true);

        TutorialManager.setTutorialValue("HOME_BASE", true);
        TutorialManager.saveOnLocal(this);
    }


    /**
     * The counter is reset to 0 because the production tutorial may have left it at 5. The new
     * click listener replaces the production tutorial's listener on the same button.
     */
    private void showDefenseTutorial() {

        tutorialStep = 0;
        tutorialContainer.setVisibility(View.VISIBLE);
        touchPassActionContainer.setVisibility(View.GONE);

        nextTutorial.setText("NEXT");

        // tutorialText is looked up only by the production tutorial, so it may still be null when
        // this tutorial runs first in a later session.
        if (tutorialText == null) {
            tutorialText = (TextView) findViewById(R.id.tutorialText);
        }

        tutorialText.setText("Super! Now let's build some defenses to keep our army safe from other armies attacks!");


        enabledContainer.setVisibility(View.VISIBLE);

        showTutorialDisableBack();


        nextTutorial.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                tutorialStep++;
                if (tutorialStep == 1) {
                    tutorialText.setText("Let's go to the 'DEFENSE' screen.");
                    ArmyManager.showLoosingMoneyNotification = false;
                    nextTutorial.setVisibility(View.INVISIBLE);
                    delayNextVisibility();
                }
                // Step 2 opens the defense screen in first-buy mode and changes the text 2 seconds
                // later.
                if (tutorialStep == 2) {

                    Intent intent = new Intent(HomeBaseActivity.this, DefenseActivity.class);
                    intent.putExtra("FIRST_BUY_SEQUENCE", true);
                    startActivity(intent);

                    nextTutorial.setVisibility(View.INVISIBLE);
                    delayNextVisibility();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tutorialText.setText("Good! You can see your defense level by categories in the 'DEFENSE' information panel.");
                        }
                    }, DELAY_IN_TUTORIAL_SHOW * 2);
                }

                if (tutorialStep == 3) {
                    enabledContainer.setVisibility(View.GONE);
                    tutorialText.setText("Alright commander! now let's try to reach level 3. Build some more production and defense units to gain more army power");
                    nextTutorial.setText("FINISH");
                }
                // The final step also schedules the pirate attack tutorial, 10 seconds after the
                // defense tutorial ends.
                if (tutorialStep == 4) {

                    ArmyManager.showLoosingMoneyNotification = true;
                    moveUIToFront();
                    DialogManager.openLevelDialog(getLayoutInflater(), HomeBaseActivity.this, null, true);
                    finishDefenseTutorial();
                    triggerAttackPirateTutorial();
                }
            }
        });


        TextView skipTutorial = (TextView) findViewById(R.id.skipTutorial);
        skipTutorial.setVisibility(View.INVISIBLE);

    }


    /**
     * Posts the pirate tutorial 10 x 1000 ms later on a new Handler. This runnable is not removed
     * in onDestroy.
     */
    private void triggerAttackPirateTutorial() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                showAttackPirateTutorial();
            }
        }, DELAY_IN_TUTORIAL_SHOW * 10);
    }

    /**
     * Persists the defense flag, so shouldShowDefenseTutorial skips it from then on.
     */
    private void finishDefenseTutorial() {

        tutorialContainer.setVisibility(View.GONE);

        TutorialManager.setTutorialValue("HOME_BASE_DEFENSE", true);
        TutorialManager.saveOnLocal(this);
    }

    /**
     * Called once per main-loop tick, so the shared ad counter grows by one SECOND per second
     * spent on this screen.
     */
    private void updateAdIntervalCounter() {

        AdmobManager.timePassedFromLastAd += ArmyManager.SECOND;
    }

    /**
     * Same step layout as the defense tutorial. Step 2 opens the attack center with
     * FIRST_ATTACK_SEQUENCE, and the last step logs tutorial_complete.
     */
    private void showAttackTutorial() {

        tutorialStep = 0;
        tutorialContainer.setVisibility(View.VISIBLE);

        nextTutorial.setText("NEXT");

        if (tutorialText == null) {
            tutorialText = (TextView) findViewById(R.id.tutorialText);
        }

        tutorialText.setText("Well, you are a natural leader! Now let's initiate an attack on other army!");


        enabledContainer.setVisibility(View.VISIBLE);

        showTutorialDisableBack();

        nextTutorial.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                tutorialStep++;
                if (tutorialStep == 1) {
                    tutorialText.setText("Let's go to the 'ATTACK CENTER' screen.");
                    ArmyManager.showLoosingMoneyNotification = false;
                    nextTutorial.setVisibility(View.INVISIBLE);
                    delayNextVisibility();
                }
                if (tutorialStep == 2) {

                    Intent intent = new Intent(HomeBaseActivity.this, AttackCenterActivity.class);
                    intent.putExtra("FIRST_ATTACK_SEQUENCE", true);
                    startActivity(intent);

                    nextTutorial.setVisibility(View.INVISIBLE);
                    delayNextVisibility();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tutorialText.setText("Good! That was very impressing. Check out the different attack types and use them to defeat your rivals.");
                        }
                    }, DELAY_IN_TUTORIAL_SHOW * 2);
                }

                if (tutorialStep == 3) {
                    enabledContainer.setVisibility(View.GONE);
                    tutorialText.setText("Alright commander! now let's try to reach level 4. Continue to build production, defense and attack units and attack other armies.\nGood luck!");
                    nextTutorial.setText("FINISH");
                }
                if (tutorialStep == 4) {

                    ArmyManager.showLoosingMoneyNotification = true;
                    moveUIToFront();
                    DialogManager.openLevelDialog(getLayoutInflater(), HomeBaseActivity.this, null, true);
                    finishAttackTutorial();
                    AnalyticsManager.logEvent(mFirebaseAnalytics, "tutorial_complete");
                }
            }
        });


        TextView skipTutorial = (TextView) findViewById(R.id.skipTutorial);
        skipTutorial.setVisibility(View.INVISIBLE);
    }

    /**
     * The input-blocking layer is brought to the front first and the tutorial panel after it, so
     * the panel with the Next button stays above the blocker.
     */
    private void showTutorialDisableBack() {

        enabledContainer.setVisibility(View.VISIBLE);
        enabledContainer.bringToFront();
        enabledContainer.invalidate();

        tutorialContainer.setVisibility(View.VISIBLE);
        tutorialContainer.bringToFront();
        tutorialContainer.invalidate();
    }

    /**
     * Persists the attack flag, so shouldShowAttackTutorial skips it from then on.
     */
    private void finishAttackTutorial() {

        tutorialContainer.setVisibility(View.GONE);
        TutorialManager.setTutorialValue("HOME_BASE_ATTACK", true);
        TutorialManager.saveOnLocal(this);

    }


    /**
     * Brings Next back one second after a step hides it, so quick double taps cannot run two steps
     * at once.
     */
    private void delayNextVisibility() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                nextTutorial.setVisibility(View.VISIBLE);
            }
        }, DELAY_IN_TUTORIAL_SHOW);
    }

    private void showAttackPirateTutorial() {
    }


    /**
     * Runs on each resume after the rate button has sent the player to the store. Reaching it more
     * than 10 seconds after the click claims the crystal bonus; returning sooner resets the state
     * so the rate prompt can appear again.
     */
    private void handleUserClickOnRate() {

        if (!InAppManager.userClickOnRate || TutorialManager.getTutorialValue("RATE_COMPLETED")) {
            return;
        }

        // Whole seconds, by integer division. A return after 12.9 s gives 12 and claims the bonus;
        // 8 s gives 8 and shows the retry toast.
        long timePassed = (System.currentTimeMillis() - InAppManager.userClickOnRateStartTime) / 1000;
        if (timePassed > 10) {

            RemoteService.getInstance().getBonusServiceApi().claimBonus(ArmyManager.army.getAccessToken(), "RATE_US_KEEP", new Callback<String>() {
                @Override
                public void success(String bonus, Response response) {

                    Toast.makeText(HomeBaseActivity.this, String.format("+%s crystals! Thanks for rating us!", bonus), Toast.LENGTH_LONG).show();
                    // The server sends the bonus as text, which is parsed as an int and added to
                    // the crystals.
                    ArmyManager.army.setBlackCoins(ArmyManager.army.getBlackCoins() + Integer.valueOf(bonus));
                    ArmyManager.saveArmyOnLocal(HomeBaseActivity.this);
                    InAppManager.userClickOnRate = false;

                    TutorialManager.setTutorialValue("RATE_COMPLETED", true);
                    TutorialManager.saveOnLocal(HomeBaseActivity.this);
                }

                // A failed claim is treated as a past rating, so the flag is still set and the
                // prompt stops.
                @Override
                public void failure(RetrofitError error) {

                    Toast.makeText(HomeBaseActivity.this, "You have already rated us! Thanks anyway...", Toast.LENGTH_LONG).show();
                    InAppManager.userClickOnRate = false;

                    TutorialManager.setTutorialValue("RATE_COMPLETED", true);
                    TutorialManager.saveOnLocal(HomeBaseActivity.this);

                }
            });

        } else {
            Toast.makeText(this, "Please try rating again...", Toast.LENGTH_LONG).show();
            InAppManager.userClickOnRate = false;

            TutorialManager.setTutorialValue("RATE_COMPLETED", false);
            TutorialManager.saveOnLocal(this);


        }
    }


    /**
     * Each call resets the elapsed time, but the runnable chain is started only once.
     */
    private void startCountDown() {

        timePassedInScreen = 0;
        if (countDownHandler != null) {
            return;
        }

        countDownHandler = new Handler();
        countDownHandler.postDelayed(countDownRunner, ArmyManager.SECOND);

    }


    private void refreshBuildingInProgress() {

    }

    private void refreshTutorial() {


    }

    private void toggleMissions() {

    }


    /**
     * The trends are kept in a static field and fetched only while it is null. A failure leaves it
     * null, so the next onCreate tries again.
     */
    private void getNaturalResourcesTrendsFromServer() {

        if (NaturalResourcesManager.naturalResourceTrends != null) {
            return;
        }

        Date endTime = new Date();
        // trends of the last seven days
        Date startTime = new Date(endTime.getTime() - 604800000L);

        // The first argument is an empty string, and the time window is given as epoch
        // milliseconds.
        RemoteService.getInstance().getNaturalResourcesServiceApi().getTrends("", startTime.getTime(), endTime.getTime(), new Callback<List<NaturalResourceTrend>>() {
            @Override
            public void success(List<NaturalResourceTrend> naturalResourceTrends, Response response) {

                NaturalResourcesManager.naturalResourceTrends = naturalResourceTrends;
            }

            @Override
            public void failure(RetrofitError error) {

                System.out.println(error);
            }
        });
    }


    /**
     * Updates the static serverTime when the reply arrives. A failure keeps the previous value.
     */
    private void getServerTime() {
        RemoteService.getInstance().getGeneralServiceApi().getServerTime(new Callback<ServerInfo>() {
            @Override
            public void success(ServerInfo serverInfo, Response response) {

                serverTime = serverInfo.getServerTime();
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }


    /**
     * Does nothing without an army. From level 6 upward (MIN_LEVEL_PATRIOTISM) it asks
     * DiplomacyManager to show active relationships for this screen.
     */
    private void checkForActiveRelationship(Activity activity) {

        if (ArmyManager.army == null) {
            return;
        }

        if (ArmyManager.army.getLevel() >= MIN_LEVEL_PATRIOTISM) {
            DiplomacyManager.getInstance().showActiveRelationships(this, null);
        }
    }
}
