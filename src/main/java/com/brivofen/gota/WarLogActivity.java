/*
 * Hosts the war log screen as a full-screen activity with two tabs, an attacks log and global
 * news, whose pages come from a WarlogPagerAdapter in a ViewPager. onCreate sets up the window,
 * the back button and the tabs, then opens the tab whose index the launching intent passed under
 * INTENT_SHOW_TAB_INDEX. Tabs and pager are kept in step in both directions, and reaching the
 * second tab shows a one-time explanation of global news.
 */
package com.brivofen.gota;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.adapters.WarLogItemsAdapter;
import com.brivofen.gota.adapters.WarlogPagerAdapter;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.dialogs.GeneralDialogCallBack;
import com.brivofen.gota.storage.AnalyticsManager;
import com.brivofen.gota.storage.ScreenManager;
import com.brivofen.gota.storage.TutorialManager;

public class WarLogActivity extends AppCompatActivity {

    public static final int REFRESH_MILISECONDS = 10000;
    public static final String INTENT_SHOW_TAB_INDEX = "showTabIndex";

    private ViewFlipper viewFlipper;
    public ListView warLogListView = null;
    private WarLogItemsAdapter warLogItemsAdapter = null;
    private String showFragments = null;

    private Handler handler;

    private FirebaseAnalytics mFirebaseAnalytics;
    private TabLayout tabLayout;
    private ViewPager viewPager;


    // lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this call has to stay ahead
        // of setContentView or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_war_log);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ScreenManager.hideSystemUI(this);
        getSupportActionBar().hide();

        mFirebaseAnalytics = AnalyticsManager.getFirebaseAnalytics(this);

        // initTabs assigns viewPager, so it must run before the setCurrentItem call below;
        // swapping the order would throw a NullPointerException.
        initListeners();
        initTabs();

        // Defaults to 0, the Attacks Log tab, when the extra is missing; passing 1 opens Global
        // News.
        int showTabIndex = getIntent().getIntExtra(INTENT_SHOW_TAB_INDEX, 0);
        viewPager.setCurrentItem(showTabIndex);
    }

    /**
     * Tab positions are used directly as pager page indexes, so the order of the tabs added here
     * must match the page order of WarlogPagerAdapter.
     */
    private void initTabs() {
        // Tab Layout
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("Attacks Log"));
        tabLayout.addTab(tabLayout.newTab().setText("Global News"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // View Pager
        this.viewPager = (ViewPager) findViewById(R.id.pager);
        final WarlogPagerAdapter warlogPagerAdapter = new WarlogPagerAdapter(getSupportFragmentManager());
        this.viewPager.setAdapter(warlogPagerAdapter);
        // View Pager Change event
        this.viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // Position 1 is the Global News tab; its first-time dialog is checked on every
                // selection but is only shown until it has been acknowledged.
                if (tab.getPosition() == 1) {
                    checkFirstTimeNews();
                }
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
     * Shows the global news explanation while the WAR_LOG_GLOBAL_NEWS tutorial flag is unset. Only
     * onOk sets the flag and saves it, so a dialog closed any other way appears again on the next
     * selection of the tab.
     */
    private void checkFirstTimeNews() {
        if (!TutorialManager.getTutorialValue("WAR_LOG_GLOBAL_NEWS")) {
            DialogManager.showGeneralDialog(this, this.getLayoutInflater(),
                    "GLOBAL NEWS",
                    "This is your global news.",
                    "On this tab you will see global wars, outposts take overs and different events happening in the world",
                    false, true, "OK", null, new GeneralDialogCallBack() {
                        @Override
                        public void onOk() {
                            TutorialManager.setTutorialValue("WAR_LOG_GLOBAL_NEWS", true);
                            TutorialManager.saveOnLocal(WarLogActivity.this);
                        }

                        @Override
                        public void onCancel() {

                        }
                    }, false);
        }
    }

    private void initListeners() {
        Button btnBack = ((Button) findViewById(R.id.btnBack));
        btnBack.setOnClickListener(new View.OnClickListener() {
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
    protected void onResume() {
        super.onResume();
        AnalyticsManager.setCurrentScreen(this, mFirebaseAnalytics, AnalyticsManager.SCREEN.WAR_LOG);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus change, such as after a dialog closes, so the action bar is hidden
        // again each time.
        super.onWindowFocusChanged(hasFocus);
        // hide title bar
        getSupportActionBar().hide();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
