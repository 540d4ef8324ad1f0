/*
 * Shows a full-screen chief commander screen for the player's country. On creation it hides the
 * title, status and action bars, then asks the remote service for the country, leaving only the
 * loading panel visible while the request is pending. On success it wires the back button and the
 * title font, then builds a two-tab pager fed with the fetched country. On failure it still wires
 * the back button, shows a toast and closes. A handler-driven counter adds one ArmyManager.SECOND
 * to timePassedInScreen on each tick once startCountDown has been called.
 */
package com.brivofen.gota;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.adapters.ChiefCommanderPagerAdapter;
import com.brivofen.gota.adapters.WarLogItemsAdapter;
import com.brivofen.gota.managers.ScreenManager;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.AnalyticsManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.CountriesManager;
import com.brivofen.gota.vo.server.CountryV2;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChiefCommanderActivity extends AppCompatActivity {
    private ViewFlipper viewFlipper;
    public ListView warLogListView = null;
    private WarLogItemsAdapter warLogItemsAdapter = null;
    private String showFragments = null;
    private Activity visualHomeBaseActivity;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Key under which a caller can pass the tab to open as an Intent extra.
     */
    public static final String INTENT_SHOW_TAB_INDEX = "showTabIndex";
    public long serverTime;
    /**
     * Ten seconds expressed in milliseconds.
     */
    public static final int REFRESH_MILISECONDS = 10000;
    private Handler handler;
    /**
     * Counts up in the same unit as ArmyManager.SECOND while the countdown runner is active.
     */
    public int timePassedInScreen = 0;
    private Handler countDownHandler;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    public static String COUNTRY_CODE = "COUNTRY_CODE";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before any content is set, so this must
        // precede setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chief_commander);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ScreenManager.hideSystemUI(this);
        getSupportActionBar().hide();
        mFirebaseAnalytics = AnalyticsManager.getFirebaseAnalytics(ChiefCommanderActivity.this);
        // Starts the fetch only after setContentView, because getCountryFromServer looks up the
        // layout's panels by id.
        getCountryFromServer();
    }

    private void getCountryFromServer() {

        FrameLayout infoContainer = (FrameLayout) findViewById(R.id.infoContainer);
        FrameLayout loadingContainer = (FrameLayout) findViewById(R.id.loadingContainer);
        FrameLayout flNameAndFlagContainer = (FrameLayout) findViewById(R.id.flNameAndFlagContainer);
        infoContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
        flNameAndFlagContainer.setVisibility(View.GONE);

        // With no army loaded, no request is sent and nothing closes the screen, so it stays on
        // the loading panel.
        if (ArmyManager.army == null) return;

        String accessToken = "FIRST_LOGIN";
        if(ArmyManager.army.getAccessToken() != null)
            accessToken = ArmyManager.army.getAccessToken();

        // Retrofit 1 delivers these callbacks on the Android main thread, which lets them change
        // view visibility directly.
        RemoteService.getInstance().getCountryServiceV2Api().getCountry(ArmyManager.army.getAccessToken(), ArmyManager.army.getCountryCode(), new Callback<CountryV2>() {
            @Override
            public void success(CountryV2 countryV2, Response response) {
                CountriesManager.getCountryByISO(countryV2.getCountryCode());

                // The loading panel is swapped for the info panels only on success. On failure
                // the screen says so and closes.
                infoContainer.setVisibility(View.VISIBLE);
                loadingContainer.setVisibility(View.GONE);
                flNameAndFlagContainer.setVisibility(View.VISIBLE);
                initUI();
                initTabs(countryV2);

            }

            @Override
            public void failure(RetrofitError error) {
                initUI();
                Toast.makeText(ChiefCommanderActivity.this, "Error getting country details!", Toast.LENGTH_LONG).show();
                onBackPressed();
            }


        });
    }

    /**
     * Runs once per successful fetch; each call appends two more tabs to the same TabLayout, so
     * calling it again would duplicate the labels.
     */
    private void initTabs(CountryV2 countryV2) {
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("Country"));
        tabLayout.addTab(tabLayout.newTab().setText("Military Projects"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);


        viewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter receives the fetched country, so the pages can only be built after the
        // request succeeds.
        ChiefCommanderPagerAdapter pagerAdapter = new ChiefCommanderPagerAdapter(getSupportFragmentManager(), countryV2);
        viewPager.setAdapter(pagerAdapter);


        // Keeps the two widgets in step in both directions: swiping the pager selects the matching
        // tab, and tapping a tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void initUI() {
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        Button btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        // The font is loaded from the app's assets folder on every call and is applied only to the
        // title.
        Typeface tf = Typeface.createFromAsset(getAssets(), "GothamBlack.otf");
        tvTitle.setTypeface(tf);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen to analytics under the WAR_LOG screen constant on every resume.
        AnalyticsManager.setCurrentScreen(this, mFirebaseAnalytics,AnalyticsManager.SCREEN.WAR_LOG);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hides the action bar again each time window focus changes, not just once in onCreate.
        getSupportActionBar().hide();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Every call resets the counter to zero, but only the first call creates the handler and
     * schedules the runner. Later calls restart the count while the same loop keeps running.
     */
    private void startCountDown() {
        timePassedInScreen = 0;
        if (countDownHandler != null) return;

        countDownHandler = new Handler();
        countDownHandler.postDelayed(countDownRunner, ArmyManager.SECOND);
    }

    /**
     * Reschedules itself on each run, so after three ticks timePassedInScreen equals three times
     * ArmyManager.SECOND.
     */
    private Runnable countDownRunner = new Runnable() {
        @Override
        public void run() {
            timePassedInScreen = timePassedInScreen + (int) ArmyManager.SECOND;
            countDownHandler.postDelayed(countDownRunner, ArmyManager.SECOND);
        }
    };


}
