/*
 * Shows a two-tab military technology screen in a full-screen activity, with a tutorial overlay on
 * the first visit. onCreate sets up the window and the title font, then asks the remote service
 * for the server time. A successful reply stores that time, builds the tab bar and pager, and
 * opens the tab index passed in the launching intent. A failed reply wires only the back button.
 * Meanwhile a Handler-driven runnable adds ArmyManager.SECOND to timePassedInScreen about once a
 * second until onDestroy removes it, and the tutorial steps through fixed texts and records its
 * completion through TutorialManager.
 */
package com.brivofen.gota;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.adapters.MilitaryTechPagerAdapter;
import com.brivofen.gota.adapters.WarLogItemsAdapter;
import com.brivofen.gota.managers.ScreenManager;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.AnalyticsManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.TutorialManager;
import com.brivofen.gota.vo.server.ServerInfo;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MilitaryTechActivity  extends AppCompatActivity {

    private Activity visualHomeBaseActivity;
    private Handler handler;
    private Handler countDownHandler;
    private TabLayout tabLayout;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * 10 * 1000 milliseconds, that is ten seconds.
     */
    public static final int REFRESH_MILISECONDS = 10 * 1000;

    /**
     * Intent extra key read once the server time arrives; a missing extra yields 0, which opens
     * the first tab, "Technology Level".
     */
    public static final String INTENT_SHOW_TAB_INDEX = "showTabIndex";
    public ListView warLogListView = null;
    private WarLogItemsAdapter warLogItemsAdapter = null;
    private ViewPager viewPager;
    private ViewFlipper viewFlipper;
    private boolean isFirstVisitSequences;
    /**
     * Static, so the last fetched server time stays readable through the class itself; each
     * successful fetch from any instance overwrites it.
     */
    public static long serverTime;
    private String showFragments = null;
    /**
     * Time spent on this screen: it grows by ArmyManager.SECOND on each runnable tick and is set
     * back to 0 by startCountDown.
     */
    public int timePassedInScreen = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is set, so it comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_military_tech);

        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
                LayoutParams.FLAG_FULLSCREEN);
        ScreenManager.hideSystemUI(this);
        getSupportActionBar().hide();

        this.mFirebaseAnalytics = AnalyticsManager.getFirebaseAnalytics(this);


        // initUI must run before handleFirstTimeTutorial, because it assigns tutorialText, which
        // showTutorial writes to at once on a first visit.
        initUI();


        // Tabs and the starting page are wired only in the success callback, so serverTime is
        // always assigned before the pager and its adapter exist.
        this.getServerTime();
        this.startCountDown();
        handleFirstTimeTutorial();
    }

    private void initUI(){
        TextView titleTV = (TextView) findViewById(R.id.tvTitle);
        Typeface font = Typeface.createFromAsset(getAssets(), "GothamBlack.otf");
        titleTV.setTypeface(font);

        tutorialText = (TextView) findViewById(R.id.tutorialText);

    }

    private void getServerTime(){
        RemoteService.getInstance().getGeneralServiceApi().getServerTime(new Callback<ServerInfo>() {
            @Override
            public void success(ServerInfo o, Response response) {
                serverTime = o.getServerTime();
                initListeners();
                initTabs();
                // The pager exists only after initTabs above, so selecting the intent's tab must
                // come after it; for example, an extra of 1 opens "Capabilities".
                int tabIndexToShow = getIntent().getIntExtra(INTENT_SHOW_TAB_INDEX, 0);
                viewPager.setCurrentItem(tabIndexToShow);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Without a server time the tabs and pager are never built, but the back button
                // still works.
                initListeners();
            }
        });
    }

    private void initTabs(){
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("Technology Level"));
        tabLayout.addTab(tabLayout.newTab().setText("Capabilities"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = (ViewPager) findViewById(R.id.pager);

        final MilitaryTechPagerAdapter pagerAdapter = new MilitaryTechPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // These two listeners keep the tab bar and the pager in step: a swipe updates the selected
        // tab, and selecting a tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                viewPager.setCurrentItem(tab.getPosition());
                if(tab.getPosition()== 0 || tab.getPosition() == 1){

                }
                else if(tab.getPosition() == 2){

                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {

            }
        });
    }

    private void initListeners(){
        Button backBtn = (Button) findViewById(R.id.btnBack);
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });


    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removing the pending runnable ends its self-rescheduling chain; otherwise it would keep
        // posting after the activity is gone. countDownHandler is set because onCreate calls
        // startCountDown.
        countDownHandler.removeCallbacks(countDownRunner);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        AnalyticsManager.setCurrentScreen(this,mFirebaseAnalytics, AnalyticsManager.SCREEN.WAR_LOG);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        getSupportActionBar().hide();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Each run adds one ArmyManager.SECOND and reposts itself with the same delay, so after three
     * ticks timePassedInScreen holds 3 * ArmyManager.SECOND.
     */
    private Runnable countDownRunner = new Runnable()
    {
        public void run()
        {
            timePassedInScreen += ArmyManager.SECOND;
            countDownHandler.postDelayed(countDownRunner, ArmyManager.SECOND);
        }
    };
    private void startCountDown(){
        this.timePassedInScreen = 0;

        // The counter is reset on every call. An existing handler means a runnable chain is
        // already posted, so returning here avoids a second chain that would double the count.
        if(this.countDownHandler != null) {
            return;
        }

        this.countDownHandler = new Handler();
        this.countDownHandler.postDelayed(countDownRunner, ArmyManager.SECOND);
    }


    //FIRST TIME TUTORIAL
    FrameLayout tutorialContainer;
    /**
     * Counts NEXT clicks since the tutorial was last opened: steps 1 to 5 show texts, and step 6
     * closes it.
     */
    int tutorialStep=0;
    private TextView tutorialText;
    private Button nextTutorial;

    private LinearLayout helpBtn;
    private void handleFirstTimeTutorial(){


        nextTutorial = (Button) findViewById(R.id.nextTutorial);
        helpBtn = (LinearLayout) findViewById(R.id.helpBtn);
        helpBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resetting both the label and the step lets the tutorial replay from its first
                // text after an earlier run left the button reading FINISH.
                nextTutorial.setText("NEXT");
                tutorialStep = 0;
                showTutorial();
            }
        });

        tutorialContainer = (FrameLayout) findViewById(R.id.tutorialContainer);
        // A true flag means the tutorial was finished or skipped before, so the overlay starts
        // hidden; otherwise it opens at once.
        if(TutorialManager.getTutorialValue("MILITARY_CAPABILITIES_UNLOCKED")){
            tutorialContainer.setVisibility(View.GONE);

        }
        else {
            showTutorial();
        }
    }

    private void showTutorial(){
        tutorialContainer.setVisibility(View.VISIBLE);

        tutorialText.setText("Military technologies allows your army to gain attack points upgrades and unique capabilities.");
        // setOnClickListener replaces the earlier listener, so reopening the tutorial through the
        // help button does not stack handlers.
        nextTutorial.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The step is advanced before the checks, so the first click after opening shows
                // the step 1 text.
                tutorialStep++;

                if (tutorialStep == 1) {
                    tutorialText.setText("Each army has it's own technology level. Each upgrade takes 24 hours and cost the specified amount of gold.");
                }

                if (tutorialStep == 2) {
                    tutorialText.setText("As you upgrade your technology level you can gain attack points bonus and attack capabilities.");
                }

                if (tutorialStep == 3) {
                    tutorialText.setText("The attack points bonus will be given automatically while the capabilities should be activated from the 'CAPABILITIES' tab.");
                }

                if (tutorialStep == 4) {
                    tutorialText.setText("Once you activate the capability, all attacks on non-pirates armies will use the capability.");

                }

                if (tutorialStep == 5) {
                    tutorialText.setText("When the capability activation time is passed, there is a cool down period of 10 hours before using it again.");
                    nextTutorial.setText("FINISH");
                }

                // Step 6 is the click on the FINISH label set at step 5.
                if (tutorialStep == 6) {
                    finishTutorial();
                }
            }
        });

        TextView btnSkipTutorial = (TextView) findViewById(R.id.skipTutorial);
        btnSkipTutorial.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finishTutorial();
            }
        });


        tutorialText.invalidate();
        tutorialText.bringToFront();

    }


    /**
     * Hides the overlay and saves the flag locally, so handleFirstTimeTutorial keeps the overlay
     * hidden on later visits.
     */
    private void finishTutorial(){
        tutorialContainer.setVisibility(View.GONE);
        TutorialManager.setTutorialValue("MILITARY_CAPABILITIES_UNLOCKED", true);
        TutorialManager.saveOnLocal(MilitaryTechActivity.this);
    }
}
