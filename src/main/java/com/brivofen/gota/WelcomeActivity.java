/*
 * Runs the app's welcome screen, which brings up the game's managers and then either registers a
 * new army or syncs an existing one before moving on. onCreate loads the army saved on the device
 * and sets up the views, and onResume then picks a path with createOrUpdateArmy based on that
 * army. Without a saved army the player names it and picks a country, and createArmyLocal builds
 * it and re-enters the same path. Each server path is a chain of callbacks that ends in
 * redirectToHQ. That call opens the map or home base screen after a delay, unless onDestroy
 * cancels it first.
 */
package com.brivofen.gota;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.smartlook.sdk.smartlook.Smartlook;
import com.smartlook.sdk.smartlook.analytics.identify.UserProperties;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.action.engine.MapManager;
import com.brivofen.gota.adapters.CountryItemWithNameAdapter;
import com.brivofen.gota.ads.AdmobManager;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.ActionsLogManager;
import com.brivofen.gota.storage.AnalyticsManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.CountersManager;
import com.brivofen.gota.storage.CountriesManager;
import com.brivofen.gota.storage.FBAppSdkManager;
import com.brivofen.gota.storage.FireBaseRemoteConfigManager;
import com.brivofen.gota.storage.FontsManager;
import com.brivofen.gota.storage.GameTipsManager;
import com.brivofen.gota.storage.LiveUpdateManager;
import com.brivofen.gota.storage.LocalStorageManager;
import com.brivofen.gota.storage.MediaManager;
import com.brivofen.gota.storage.MessagesManager;
import com.brivofen.gota.storage.MilitaryProjectsManager;
import com.brivofen.gota.storage.MilitaryTechManager;
import com.brivofen.gota.storage.NotificationsManager;
import com.brivofen.gota.storage.OnTargetManager;
import com.brivofen.gota.storage.RndManager;
import com.brivofen.gota.storage.ScreenManager;
import com.brivofen.gota.storage.SharedPreferencesManager;
import com.brivofen.gota.storage.TutorialManager;
import com.brivofen.gota.storage.WarLogManager;
import com.brivofen.gota.vo.client.ActionLog;
import com.brivofen.gota.vo.client.CountryDescriptor;
import com.brivofen.gota.vo.server.Army;
import com.brivofen.gota.vo.server.Clan;
import com.brivofen.gota.vo.server.MessageCount;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WelcomeActivity extends Activity {

    /**
     * Passed as the second argument to every army create and update request made here.
     */
    public static final String COLONY_COMMANDER_TOKEN = "COLONY_COMMANDER_TOKEN";
    public static final String ANONYMOUS_ARMY = "Anonymous Army";

    /**
     * Used as the screen tag on each action log entry written by createOrUpdateArmy.
     */
    public static String SCREEN_NAME = "Welcome";

    private FirebaseAnalytics mFirebaseAnalytics;
    private Typeface lightFont;
    private Typeface mediumFont;
    private Button createBtn;
    private Typeface boldFont;
    private TextView armyNameInstruction;
    private EditText armyName;
    private Spinner countriesSpinner;
    private LinearLayout helpBtn;
    private FrameLayout loadingContainer;
    public ProgressBar loadingProgress;
    private ImageView ivSideImage;
    private FrameLayout containerOverlayOpacity;
    private ImageView ivTitle;
    private TextView tvVersion;
    /**
     * Created with the activity, so it is bound to the main looper. onDestroy clears every pending
     * redirect from it, so a delayed redirect never opens a screen after the activity is gone.
     */
    private final Handler redirectHandler = new Handler();
    /**
     * Set in onResume when a saved army exists, and in createArmyLocal. Once it is true, later
     * resumes skip createOrUpdateArmy.
     */
    private boolean armySyncStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this comes before the layout
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ScreenManager.hideSystemUI(this);
        mFirebaseAnalytics = AnalyticsManager.getFirebaseAnalytics(this);
        setContentView(R.layout.activity_welcome);

        lightFont = FontsManager.getLightFont(this);
        mediumFont = FontsManager.getMediumFont(this);
        boldFont = FontsManager.getBoldFont(this);
        loadingProgress = ((ProgressBar) findViewById(R.id.loadingProgress));
        loadingProgress.setVisibility(View.GONE);

        // Remote config is set up first because initRemoteConfiguration and the MobileAds app id
        // below read from it.
        FireBaseRemoteConfigManager.getInstance().init(this);
        FBAppSdkManager.init(this);
        CountersManager.init(this);
        // The saved army loaded here is what onResume checks later to choose between create,
        // update or first-time setup.
        ArmyManager.loadArmyFromLocal(this);
        ArmyManager.initAttacksDescriptors();
        ArmyManager.initExploreLocationsDescriptors();
        ArmyManager.initMissions();
        ArmyManager.initArmyProperties();
        ArmyManager.initClanItems();
        ArmyManager.initRemoteConfiguration();
        WarLogManager.init(this, false);
        OnTargetManager.init(this, false);
        MessagesManager.init(this, false);
        MapManager.init(this);
        TutorialManager.init(this);
        // LocalStorageManager must be ready before updateSessionsCounter and
        // handleLocalToServerMigration read numbers from it.
        LocalStorageManager.init(this);
        LiveUpdateManager.init(this, false);
        MilitaryTechManager.init(this);
        MilitaryProjectsManager.init(this);
        RndManager.init(this);


        try {
            // Any exception from background audio is swallowed, so a sound failure cannot stop the
            // screen from starting.
            MediaManager.getInstance().play(this, MediaManager.FX_VERY_CALM_BACKGROUND, false);
        } catch (Exception e) {
        }
        LinearLayout restoreYourAccount = ((LinearLayout) findViewById(R.id.restoreYourAccount));
        restoreYourAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WelcomeActivity.this, AccountActivity.class);
                startActivity(intent);
            }
        });
        // Only INTRO is marked as seen here. WELCOME is set later by finishTutorial.
        TutorialManager.setTutorialValue("INTRO", true);
        TutorialManager.saveOnLocal(this);
        initAndShowTipsManager();
        MobileAds.initialize(this, FireBaseRemoteConfigManager.getInstance().getString(FireBaseRemoteConfigManager.ADMOB_APP_ID));
        AdmobManager.init(this);


        // initUI must run before onResume, because hideCreateUI uses the views it stores.
        // handleFirstTimeTutorial must run before finishTutorial can be called, because it stores
        // tutorialContainer.
        initUI();
        handleFirstTimeTutorial();
        updateSessionsCounter();
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);

    }

    /**
     * Binds the tips panel views to the shared GameTipsManager and shows a tip while the rest of
     * the screen loads.
     */
    private void initAndShowTipsManager() {
        FrameLayout tipsContainer = (FrameLayout) findViewById(R.id.tipsContainer);
        TextView tvText = (TextView) findViewById(R.id.tvText);
        ImageView ivImage = (ImageView) findViewById(R.id.ivImage);
        GameTipsManager.getInstance().initView(this, tipsContainer, tvText, ivImage);
        GameTipsManager.getInstance().show(this);
    }

    /**
     * Stores the name field, create button, instruction text and title image. hideCreateUI and
     * createArmyLocal use these fields later.
     */
    private void initUI() {
        ((TextView) findViewById(R.id.countryInstruction)).setTypeface(mediumFont);
        armyNameInstruction = ((TextView) findViewById(R.id.armyNameInstruction));
        armyNameInstruction.setTypeface(mediumFont);
        createBtn = (Button) findViewById(R.id.createBtn);
        createBtn.setTypeface(mediumFont);
        armyName = ((EditText) findViewById(R.id.armyName));
        armyName.setTypeface(mediumFont);
        ((TextView) findViewById(R.id.tvRestoreYourAccount)).setTypeface(mediumFont);
        ivTitle = (ImageView) findViewById(R.id.ivTitle);
        tvVersion = (TextView) findViewById(R.id.tvVersion);
        tvVersion.setTypeface(boldFont);
        tvVersion.setText("v143");

    }

    /**
     * Shown only when no saved army exists. The country list is copied into an ArrayList for the
     * adapter. The SIM's country is preselected by its adapter position when one is found.
     * Otherwise a toast is shown and the spinner keeps its default selection, which is the first
     * country.
     */
    private void initCountriesForWelcomeScreen() {

        ArrayList<CountryDescriptor> countryDescriptors = new ArrayList<CountryDescriptor>(Arrays.asList(CountriesManager.COUNTRIES));
        countriesSpinner = (Spinner) findViewById(R.id.countriesSpinner);
        CountryItemWithNameAdapter customAdapter = new CountryItemWithNameAdapter(this, R.layout.country_item_name_content, countryDescriptors);
        countriesSpinner.setAdapter(customAdapter);
        CountryDescriptor countryDescriptor = CountriesManager.getCountryFromSIM(this);
        if (countryDescriptor != null) {
            countriesSpinner.setSelection(customAdapter.getPosition(countryDescriptor));
        } else {
            Toast.makeText(this, getString(R.string.cant_determine_country), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A null token removes every callback and message, which includes the pending redirect
        // runnable.
        redirectHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        AnalyticsManager.setCurrentScreen(this, mFirebaseAnalytics, AnalyticsManager.SCREEN.WELCOME_START);
        // This runs on each resume until a server create or update has started, so a return to
        // this screen does not repeat it.
        if (!armySyncStarted) {
            // With no saved army the flag stays false. Each later resume then runs the first-time
            // branch again, which rebuilds the spinner and logs another first-time entry.
            armySyncStarted = ArmyManager.army != null;
            createOrUpdateArmy();
        }

    }

    /**
     * Chooses one of three paths from the army's state. With an army and a lastUpdate of 0, it
     * creates the army on the server. With an army and a nonzero lastUpdate, it updates it. With
     * no army, it shows the country picker for first-time setup. The first two paths hide the
     * create form and end in a redirect.
     */
    private void createOrUpdateArmy() {
        if (ArmyManager.army != null && ArmyManager.army.getLastUpdate() == 0) {
            hideCreateUI();
            //if the army is found locally but not on server - then create it there
            createArmyOnServer();
            ActionsLogManager.addActionLog(new ActionLog(new Date().getTime(), SCREEN_NAME, "login_no_update_server"), this);
        } else if (ArmyManager.army != null && ArmyManager.army.getLastUpdate() != 0) {
            hideCreateUI();
            //if the army is found offline and online - then sync it
            updateArmyOnServer();
            ActionsLogManager.addActionLog(new ActionLog(new Date().getTime(), SCREEN_NAME, "login_update_server"), this);
        } else {
            SharedPreferencesManager.setFirstTime(this, true);
            initCountriesForWelcomeScreen();
            ActionsLogManager.addActionLog(new ActionLog(new Date().getTime(), SCREEN_NAME, "login_first_time_server"), this);
        }

    }


    /**
     * Swaps the create form for the loading view. Fields such as loadingContainer and ivSideImage
     * are only assigned here.
     */
    private void hideCreateUI() {
        armyName.setVisibility(View.GONE);
        createBtn.setVisibility(View.GONE);
        ((ProgressBar) findViewById(R.id.loadingProgress)).setVisibility(View.VISIBLE);
        ((LinearLayout) findViewById(R.id.restoreYourAccount)).setVisibility(View.GONE);
        findViewById(R.id.firstWelcomeOverlay);
        armyNameInstruction.setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.armyDetailsContainer)).setVisibility(View.GONE);
        ((FrameLayout) findViewById(R.id.createContainer)).setVisibility(View.GONE);
        loadingContainer = (FrameLayout) findViewById(R.id.loadingContainer);
        loadingContainer.setVisibility(View.VISIBLE);
        ivSideImage = (ImageView) findViewById(R.id.ivSideImage);
        ivSideImage.setVisibility(View.GONE);
        containerOverlayOpacity = (FrameLayout) findViewById(R.id.containerOverlayOpacity);
        containerOverlayOpacity.setVisibility(View.GONE);
        ivTitle.setVisibility(View.GONE);
    }

    /**
     * Migrates any stored tech level into the army first, so the update request carries it.
     */
    private void updateArmyOnServer() {
        handleLocalToServerMigration();
        RemoteService.getInstance().getArmyServiceApi().updateArmy(ArmyManager.army.getAccessToken(), COLONY_COMMANDER_TOKEN, ArmyManager.army.getId(), ArmyManager.army, new Callback<Army>() {

            @Override
            public void success(Army army, Response response) {
                // The server copy replaces the local army, but actions, worth, in-game purchases
                // and technology level are copied back from a snapshot of the local army. The
                // device's values for these four fields win over the server's.
                ArmyManager.beforeArmy = ArmyManager.army.selectiveClone();
                ArmyManager.army = army;
                ArmyManager.army.setActions(ArmyManager.beforeArmy.getActions());
                ArmyManager.army.setWorth(ArmyManager.beforeArmy.getWorth());
                ArmyManager.army.setInGamePurchases(ArmyManager.beforeArmy.getInGamePurchases());
                ArmyManager.army.setTechnologyLevel(ArmyManager.beforeArmy.getTechnologyLevel());

                ArmyManager.saveArmyOnLocal(WelcomeActivity.this);

                // After the save, success continues through countries, notifications and
                // getClanFromServer. That last call leads to the message count and then the
                // redirect.
                CountriesManager.getCountryFromServer();
                CountriesManager.getCountryV2FromServer();
                NotificationsManager.init(WelcomeActivity.this);
                getClanFromServer();
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(WelcomeActivity.this, "Network error! some functions may not work when offline.", Toast.LENGTH_LONG).show();
                Log.i(getString(R.string.welcome), "Update Failed!" + error.getMessage());
                // On failure the player still goes on, using the army already loaded on the
                // device.
                redirectToHQ();
            }
        });
    }

    /**
     * Treats a stored tech level of -1 or 0 as nothing to migrate. Any other value, for example 3,
     * is copied into the army. The stored value is then set to -1 and saved, so the copy happens
     * only once.
     */
    private void handleLocalToServerMigration() {
        Integer techLevel = LocalStorageManager.getValue(LocalStorageManager.MILITARY_TECHNOLOGIES_LEVEL);
        if (techLevel != -1 && techLevel != 0) {
            ArmyManager.army.setTechnologyLevel(LocalStorageManager.getValue(LocalStorageManager.MILITARY_TECHNOLOGIES_LEVEL));
            LocalStorageManager.setValue(LocalStorageManager.MILITARY_TECHNOLOGIES_LEVEL, -1);
            LocalStorageManager.saveNumbersStorageOnLocal(this);
        }
    }

    /**
     * The access token falls back to FIRST_LOGIN when it is null. Without a clan id no request is
     * sent. Success, failure and the no-clan case each call getMessagesCountFromServer, so the
     * redirect still happens.
     */
    private void getClanFromServer() {
        final String accessToken = ArmyManager.army.getAccessToken() == null ? "FIRST_LOGIN" : ArmyManager.army.getAccessToken();
        if (ArmyManager.army.getClanId() != null) {
            RemoteService.getInstance().getClansServiceApi().getClan(accessToken, ArmyManager.army.getClanId(), new Callback<Clan>() {
                @Override
                public void success(Clan clan, Response response) {
                    ArmyManager.clan = clan;
                    if (checkIfUserLeftClan()) {
                        Toast.makeText(WelcomeActivity.this, getString(R.string.clan_kicked_off), Toast.LENGTH_LONG).show();
                        ArmyManager.army.setClanId(null);
                        ArmyManager.clan = null;
                        ArmyManager.saveArmyOnLocal(WelcomeActivity.this);
                    }
                    getMessagesCountFromServer();
                }

                private Boolean checkIfUserLeftClan() {
                    return false;
                }

                @Override
                public void failure(RetrofitError error) {
                    Toast.makeText(WelcomeActivity.this, getString(R.string.error_clan_details), Toast.LENGTH_LONG).show();
                    getMessagesCountFromServer();
                }
            });
        } else {
            getMessagesCountFromServer();
        }
    }

    /**
     * Asks for new messages in the 24 hours before now: 24 * 60 * 60 * 1000 = 86,400,000 ms. If
     * now is 1,000,000,000 ms, the window runs from 913,600,000 to 1,000,000,000. On success the
     * count is stored in ArmyManager. Both outcomes redirect.
     */
    private void getMessagesCountFromServer() {
        String accessToken = ArmyManager.army.getAccessToken() == null ? "FIRST_LOGIN" : ArmyManager.army.getAccessToken();
        Date toDate = new Date();
        RemoteService.getInstance().getMessagesServiceApi().getNewMessagesCount(accessToken, ArmyManager.army.getId(), ArmyManager.army.getClanId(),
                toDate.getTime(), toDate.getTime() - 24 * 60 * 60 * 1000, new Callback<MessageCount>() {

                    @Override
                    public void success(MessageCount messages, Response response) {
                        ArmyManager.totalMessagesCount = messages.getCount();
                        redirectToHQ();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        redirectToHQ();
                        Toast.makeText(WelcomeActivity.this, getString(R.string.failed_message_count), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Unlike the update path, success replaces the local army entirely with the server's copy
     * before saving. On failure it still redirects. The saved army keeps its old lastUpdate, so a
     * later start picks its branch from that saved value.
     */
    public void createArmyOnServer() {
        RemoteService.getInstance().getArmyServiceApi().createArmy(ArmyManager.army, COLONY_COMMANDER_TOKEN, new Callback<Army>() {

            @Override
            public void success(Army army, Response response) {
                ArmyManager.army = army;
                ArmyManager.saveArmyOnLocal(WelcomeActivity.this);
                NotificationsManager.init(WelcomeActivity.this);
                redirectToHQ();
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e("WELCOME", "create army on server failed!" + error.getMessage());
                redirectToHQ();
            }
        });
    }

    /**
     * An empty name, checked by matching "", becomes ANONYMOUS_ARMY. A name of only spaces does
     * not match "" and is kept as typed. ARMY_NAME_GIVEN is recorded only for a typed name. The
     * resources counter starts at the current time, and the war log is re-initialised with true
     * before the selected country code is saved into the new army.
     */
    public void createArmyLocal(View v) {
        hideKeyboard((Button) v);
        EditText armyTextName = (EditText) findViewById(R.id.armyName);
        Button createBtn = (Button) findViewById(R.id.createBtn);
        if (armyTextName.getText().toString().matches("")) {
            armyTextName.setText(ANONYMOUS_ARMY);
        } else {
            TutorialManager.setTutorialValue("ARMY_NAME_GIVEN", true);
            TutorialManager.saveOnLocal(this);
        }
        UserProperties properties = new UserProperties();
        properties.putName(armyTextName.getText().toString(), false);
        Smartlook.setUserProperties(properties);
        createBtn.setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.restoreYourAccount)).setVisibility(View.GONE);
        ArmyManager.initArmy(armyTextName.getText().toString());

        CountersManager.saveResourcesCounterOnLocal(this, System.currentTimeMillis());
        WarLogManager.init(this, true);
        // countriesSpinner is only set by initCountriesForWelcomeScreen, which runs in the no-army
        // branch of createOrUpdateArmy.
        CountryDescriptor countryDescriptor = (CountryDescriptor) countriesSpinner.getSelectedItem();
        ArmyManager.army.setCountryCode(countryDescriptor.getCode());
        ArmyManager.saveArmyOnLocal(this);

        // The flag is set before the sync starts so that a resume during the delayed redirect does
        // not sync again. createOrUpdateArmy now sees a non-null army and picks create or update
        // from the lastUpdate that initArmy gave it.
        armySyncStarted = true;
        createOrUpdateArmy();
        finishTutorial();

    }

    /**
     * Any exception from the input method service is swallowed, so a failure to hide the keyboard
     * does not interrupt creation.
     */
    public void hideKeyboard(View view) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * Waits 6 * 1000 = 6000 ms before leaving, which gives the loading view and tips time to show.
     */
    private void redirectToHQ() {
        // The Handler is bound to the main thread's looper, where the activity is created, so the
        // Runnable starts activities from there.
        Handler handler = redirectHandler;
        handler.postDelayed(new Runnable() {
            public void run() {
                Intent intent;
                // An army without a location goes to the map screen so one can be set. Any other
                // case, including a null army, goes to the home base. This activity then finishes
                // so Back does not return here.
                if (ArmyManager.army != null && ArmyManager.army.getLatLng() == null) {
                    intent = new Intent(WelcomeActivity.this, LocateArmyMapActivity.class);
                } else {
                    intent = new Intent(WelcomeActivity.this, HomeBaseActivity.class);
                }
                startActivity(intent);
                finish();
            }
        }, 6 * 1000);
    }

    private Button nextTutorial;
    FrameLayout tutorialContainer;
    /**
     * Counts Next clicks. Steps 1 to 3 change the text, step 4 finishes the tutorial, and later
     * clicks do nothing.
     */
    int tutorialStep = 0;

    /**
     * Only binds the tutorial views and hides the container. finishTutorial relies on
     * tutorialContainer having been set here.
     */
    private void handleFirstTimeTutorial() {
        nextTutorial = (Button) findViewById(R.id.nextTutorial);
        tutorialContainer = (FrameLayout) findViewById(R.id.tutorialContainer);
        tutorialContainer.setVisibility(View.GONE);

    }

    /**
     * Shows the first message and wires Next to step through tutorialStep. On the third click the
     * button label changes to FINISH. Skip ends the tutorial at once.
     */
    private void showTutorial() {
        tutorialContainer.setVisibility(View.VISIBLE);
        final TextView tutorialText = (TextView) findViewById(R.id.tutorialText);
        tutorialText.setText("Welcome commander!\n My name is Sergeant Williams and I will help you to get started.");
        nextTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tutorialStep = tutorialStep + 1;
                if (tutorialStep == 1) {
                    tutorialText.setText("The first step will be to give your army a name. Your name will be visible to other armies. Go ahead and type the army name");
                }
                if (tutorialStep == 2) {
                    tutorialText.setText("The second step will be to select your country. Your country is a major factor in the game so choose it wisely.");
                }
                if (tutorialStep == 3) {
                    tutorialText.setText("Click on 'START' to position your army in the world map");
                    nextTutorial.setText("FINISH");
                }
                if (tutorialStep == 4) {
                    finishTutorial();
                }
            }
        });
        TextView skipTutorial = (TextView) findViewById(R.id.skipTutorial);
        skipTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishTutorial();
            }
        });

    }

    /**
     * Hides the overlay and saves WELCOME as seen. It runs whether or not the overlay was ever
     * shown, as when createArmyLocal calls it.
     */
    private void finishTutorial() {
        tutorialContainer.setVisibility(View.GONE);
        TutorialManager.setTutorialValue("WELCOME", true);
        TutorialManager.saveOnLocal(this);
    }

    /**
     * Reads the stored count, increments it and writes it back, so a stored 4 becomes 5. This runs
     * once per onCreate.
     */
    private void updateSessionsCounter() {
        Integer sessions = LocalStorageManager.getValue(LocalStorageManager.SESSIONS_COUNTER);
        LocalStorageManager.setValue(LocalStorageManager.SESSIONS_COUNTER, ++sessions);
        LocalStorageManager.saveNumbersStorageOnLocal(this);
    }

}
