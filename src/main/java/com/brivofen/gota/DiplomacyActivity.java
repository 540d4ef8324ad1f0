/*
 * Hosts the two diplomacy tabs in a ViewPager and keeps an elapsed-time clock for them. On
 * creation it asks the server for its time, builds the tabs, and jumps to the tab named by the
 * launching intent. When the reply arrives, the time is stored in a static field and a Runnable
 * starts adding one second per second to timePassedInScreen. The Runnable re-posts itself until
 * onDestroy removes it.
 */
package com.brivofen.gota;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.adapters.DiplomacyPagerAdapter;
import com.brivofen.gota.managers.ScreenManager;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.AnalyticsManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.vo.server.ServerInfo;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Diplomacy screen: the country's relationships and wars, and the country message thread. The
 * war rows (WarItemsAdapter) time their phases from serverTime plus timePassedInScreen, which a
 * one-second tick advances.
 */
public class DiplomacyActivity extends AppCompatActivity {

    /**
     * Intent extra holding the position of the tab to open; when it is absent, the first tab (0)
     * is shown.
     */
    public static final String INTENT_SHOW_TAB_INDEX = "showTabIndex";
    /**
     * Server time fetched when the screen opens; 0 until the reply arrives.
     */
    public static long serverTime;
    /**
     * Milliseconds since serverTime was fetched.
     */
    public int timePassedInScreen = 0;
    private FirebaseAnalytics mFirebaseAnalytics;
    private ViewPager viewPager;
    /**
     * Created lazily by startCountDown, so it stays null if the server time never arrives;
     * onDestroy checks for that.
     */
    private Handler countDownHandler;
    private Runnable countDownRunner = new Runnable() {
        @Override
        public void run() {
            // Each run adds one second and schedules itself again, so the tick never ends on its
            // own; only removeCallbacks in onDestroy stops it. After three runs the field holds
            // three times ArmyManager.SECOND.
            timePassedInScreen += ArmyManager.SECOND;
            countDownHandler.postDelayed(countDownRunner, ArmyManager.SECOND);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ScreenManager.hideSystemUI(this);
        setContentView(R.layout.activity_diplomacy);
        // The layout has its own title and back button, so the theme's action bar is hidden.
        getSupportActionBar().hide();
        mFirebaseAnalytics = AnalyticsManager.getFirebaseAnalytics(this);

        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setTypeface(Typeface.createFromAsset(getAssets(), "GothamBlack.otf"));
        Button btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The request goes out before the tabs are built. Because serverTime is static, the tabs
        // can appear while it still holds 0 or a value from an earlier visit.
        getServerTime();
        initTabs();
        // Moving the pager also moves the tab indicator, through the page-change listener added in
        // initTabs.
        viewPager.setCurrentItem(getIntent().getIntExtra(INTENT_SHOW_TAB_INDEX, 0));
    }

    private void getServerTime() {
        RemoteService.getInstance().getGeneralServiceApi().getServerTime(new Callback<ServerInfo>() {
            @Override
            public void success(ServerInfo serverInfo, Response response) {
                // Stored before the destroyed check, so even a late reply updates the static
                // value.
                serverTime = serverInfo.getServerTime();
                // A reply that comes after the screen closed starts no tick, since onDestroy has
                // already run.
                if (isDestroyed()) return;
                startCountDown();
            }

            // On failure nothing is retried: serverTime keeps its last value and no tick starts.
            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    private void initTabs() {
        final TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.diplomacy_tab_relationships));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.diplomacy_tab_messages));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = findViewById(R.id.pager);
        // The adapter's page order must match the tab order added above, since tab and page
        // positions are used interchangeably.
        viewPager.setAdapter(new DiplomacyPagerAdapter(getSupportFragmentManager()));
        // These two listeners keep tabs and pages in step in both directions: swiping selects the
        // matching tab, and tapping a tab moves the pager.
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

    /**
     * Restarts the elapsed time from the fetched server time; only one tick runs at a time.
     */
    private void startCountDown() {
        // Reset first, so the elapsed time counts from the newly fetched serverTime even if a tick
        // is already running.
        timePassedInScreen = 0;
        // A later call reuses the running tick instead of posting another one, which would add two
        // seconds per real second.
        if (countDownHandler != null) return;
        countDownHandler = new Handler();
        countDownHandler.postDelayed(countDownRunner, ArmyManager.SECOND);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsManager.setCurrentScreen(this, mFirebaseAnalytics, AnalyticsManager.SCREEN.WARS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownHandler != null) {
            // Removes the pending tick so the Runnable stops re-posting itself once the activity
            // is gone.
            countDownHandler.removeCallbacks(countDownRunner);
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, gained or lost, and hides the action bar again each time.
        getSupportActionBar().hide();
    }
}
