/*
 * Shows a full-screen page for the player's country. On creation it hides the title, the system UI
 * and the action bar. It then shows only a loading container and asks the remote country service
 * for the country of ArmyManager.army. A successful reply swaps the loading container for the info
 * and name/flag containers, styles the title and wires the back button, then builds two tabs
 * backed by a pager adapter that holds the returned country. A failed reply wires the same title
 * and button, then shows a toast.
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
import com.brivofen.gota.adapters.PresidentPagerAdapter;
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

public class PresidentActivity extends AppCompatActivity {

    private FirebaseAnalytics mFirebaseAnalytics;

    public ListView warLogListView = null;
    private WarLogItemsAdapter warLogItemsAdapter = null;
    private String showFragments = null;

    public static String COUNTRY_CODE = "COUNTRY_CODE";
    private ViewFlipper viewFlipper;
    private Activity visualHomeBaseActivity;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    public static final String INTENT_SHOW_TAB_INDEX = "showTabIndex";

    /**
     * Ten seconds in milliseconds (1000 × 10).
     */
    public static final int REFRESH_MILISECONDS = 1000 * 10;
    private Handler handler;
    public long serverTime;

    private Handler countDownHandler;
    /**
     * Grows by ArmyManager.SECOND on each tick of countDownRunner and is reset to 0 by
     * startCountDown.
     */
    public int timePassedInScreen = 0;


    public PresidentActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature is requested before super.onCreate and setContentView, because
        // window features must be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_president);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ScreenManager.hideSystemUI(this);

        getSupportActionBar().hide();

        mFirebaseAnalytics = AnalyticsManager.getFirebaseAnalytics(this);

        // The load starts only after the layout is set, since getCountryFromServer looks up its
        // containers by id.
        getCountryFromServer();
    }

    private void getCountryFromServer() {
        final FrameLayout infoContainer = (FrameLayout) findViewById(R.id.infoContainer);
        final FrameLayout loadingContainer = (FrameLayout) findViewById(R.id.loadingContainer);
        final FrameLayout flNameAndFlagContainer = (FrameLayout) findViewById(R.id.flNameAndFlagContainer);
        // Until the server answers, the loading container is the only one of the three left
        // visible.
        infoContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
        flNameAndFlagContainer.setVisibility(View.GONE);

        // Without a loaded army the method returns here, so the loading container stays on screen
        // and no title, back button or tabs are set up.
        if (ArmyManager.army == null) return;
        String accessToken = (ArmyManager.army.getAccessToken() != null ? ArmyManager.army.getAccessToken() : "FIRST_LOGIN");
        // After a failed request the screen says so and closes.
        RemoteService.getInstance().getCountryServiceV2Api().getCountry(ArmyManager.army.getAccessToken(), ArmyManager.army.getCountryCode(), new Callback<CountryV2>() {
            @Override
            public void success(final CountryV2 country, Response response) {
                CountriesManager.getCountryByISO(country.getCountryCode());

                infoContainer.setVisibility(View.VISIBLE);
                loadingContainer.setVisibility(View.GONE);
                flNameAndFlagContainer.setVisibility(View.VISIBLE);

                // The title and back button are set up after the load, and the tabs only on success.
                initUI();
                initTabs(country);
            }

            @Override
            public void failure(RetrofitError error) {
                initUI();
                Toast.makeText(PresidentActivity.this, "Error getting country details!", Toast.LENGTH_LONG).show();
                onBackPressed();
            }
        });
    }

    /**
     * Keeps the tabs and the pager in step both ways: swiping the pager moves the tab indicator
     * through TabLayoutOnPageChangeListener, and picking a tab moves the pager to the same
     * position. Each call adds two more tabs, and it is reached only from the success callback.
     */
    private void initTabs(CountryV2 country) {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("Country"));
        tabLayout.addTab(tabLayout.newTab().setText("Military Projects"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = (ViewPager) findViewById(R.id.pager);
        // Tab 0 is labelled Country and tab 1 Military Projects, and the adapter is given the
        // fetched country.
        PresidentPagerAdapter adapter = new PresidentPagerAdapter(getSupportFragmentManager(), country);

        viewPager.setAdapter(adapter);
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
        // The font is loaded from the app assets on each call, and createFromAsset throws if the
        // asset is missing.
        Typeface face = Typeface.createFromAsset(getAssets(), "GothamBlack.otf");
        tvTitle.setTypeface(face);

        Button btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Adds ArmyManager.SECOND to timePassedInScreen and reposts itself with the same delay, so
     * after three ticks the counter holds 3 × SECOND. The chain keeps rescheduling itself on
     * countDownHandler.
     */
    private Runnable countDownRunner = new Runnable() {
        @Override
        public void run() {
            timePassedInScreen += ArmyManager.SECOND;
            countDownHandler.postDelayed(countDownRunner, ArmyManager.SECOND);
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The screen is reported to analytics under the WAR_LOG name each time the activity
        // resumes.
        AnalyticsManager.setCurrentScreen(this, mFirebaseAnalytics, AnalyticsManager.SCREEN.WAR_LOG);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The action bar is hidden again whenever window focus changes, in addition to the hide in
        // onCreate.
        getSupportActionBar().hide();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Zeroes the counter on every call but creates the handler and posts the first tick only once.
     * A second call while the handler exists just resets timePassedInScreen and does not start a
     * second chain of ticks.
     */
    private void startCountDown() {
        this.timePassedInScreen = 0;
        if (countDownHandler != null) return;
        countDownHandler = new Handler();
        countDownHandler.postDelayed(countDownRunner, ArmyManager.SECOND);
    }
}
