/*
 * Shows one country's details, fetched from the server using the country code passed in the
 * launching intent. onCreate sets up a full-screen window and the back button, then starts three
 * things: the country request, a server-time request and a one-second tick counter. It also bumps
 * a locally stored visit count. The loading container stays visible until the country arrives. The
 * success callback then fills in the name and flag, builds the tabs and pager around the fetched
 * country, and opens the tab named by INTENT_SHOW_TAB_INDEX. A failed request shows a toast and
 * leaves the screen.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.adapters.CountryPagerAdapter;
import com.brivofen.gota.adapters.WarLogItemsAdapter;
import com.brivofen.gota.managers.ScreenManager;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.AnalyticsManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.CountriesManager;
import com.brivofen.gota.storage.LocalStorageManager;
import com.brivofen.gota.storage.TutorialManager;
import com.brivofen.gota.vo.client.CountryDescriptor;
import com.brivofen.gota.vo.server.CountryV2;
import com.brivofen.gota.vo.server.ServerInfo;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CountryActivity extends AppCompatActivity {

    /**
     * Intent extra key for the tab to open once the country has loaded; when absent, the first tab
     * (index 0) is used.
     */
    public static final String INTENT_SHOW_TAB_INDEX = "showTabIndex";
    public static final int REFRESH_MILISECONDS = 10000;
    /**
     * Intent extra key carrying the code of the country to show; it is read once in onCreate into
     * countryCode.
     */
    public static String COUNTRY_CODE = "COUNTRY_CODE";
    public ListView warLogListView = null;
    /**
     * Filled asynchronously by getServerTime. It stays 0 until that call succeeds, and a failed
     * call leaves it unchanged.
     */
    public long serverTime;
    private FirebaseAnalytics mFirebaseAnalytics;
    private Handler handler;
    private WarLogItemsAdapter warLogItemsAdapter = null;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ViewFlipper viewFlipper;
    private CountryV2 country;
    private String showFragments = null;
    private String countryCode;
    private Activity visualHomeBaseActivity;
    /**
     * Grows by ArmyManager.SECOND on each tick of countDownRunner and is reset to 0 by
     * startCountDown.
     */
    public int timePassedInScreen = 0;
    private Handler countDownHandler;
    /**
     * Reposts itself every time it runs, so once started it keeps ticking until onDestroy removes
     * its callbacks.
     */
    private Runnable countDownRunner = new Runnable() {
        @Override
        public void run() {
            timePassedInScreen += ArmyManager.SECOND;
            countDownHandler.postDelayed(countDownRunner, ArmyManager.SECOND);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country);
        countryCode = getIntent().getStringExtra(COUNTRY_CODE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ScreenManager.hideSystemUI(this);
        getSupportActionBar().hide();
        mFirebaseAnalytics = AnalyticsManager.getFirebaseAnalytics(this);
        initUI();
        // The request is asynchronous; the tabs and pager are only built in its success callback,
        // so viewPager stays null until then.
        getCountryFromServer();
        getServerTime();
        startCountDown();
        updateChallenge();
        TutorialManager.setTutorialValue("COUNTRY_HOME", true);
        TutorialManager.saveOnLocal(this);
    }

    private void updateChallenge(){
        // Counts how often this screen has been opened; the incremented value is stored and
        // persisted right away. For example, a stored 4 becomes 5.
        int yourCountryScreenCount = LocalStorageManager.getValueOrDefault(LocalStorageManager.YOUR_COUNTRY_SCREEN, 0) + 1;
        LocalStorageManager.setValue(LocalStorageManager.YOUR_COUNTRY_SCREEN, yourCountryScreenCount);
        LocalStorageManager.saveNumbersStorageOnLocal(this);
    }
    private void getServerTime(){
        RemoteService.getInstance().getGeneralServiceApi().getServerTime(new Callback<ServerInfo>() {
            @Override
            public void success(ServerInfo serverInfo, Response response) {
                serverTime = serverInfo.getServerTime();
            }

            @Override
            public void failure(RetrofitError error) {}
        });
    }
    private void getCountryFromServer(){
        FrameLayout infoContainer = findViewById(R.id.infoContainer);
        FrameLayout loadingContainer = findViewById(R.id.loadingContainer);
        FrameLayout flNameAndFlagContainer = findViewById(R.id.flNameAndFlagContainer);

        infoContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
        flNameAndFlagContainer.setVisibility(View.GONE);

        // Without a loaded army no request is sent, so the loading container stays visible and the
        // screen can only be left with the back button.
        if (ArmyManager.army == null) {
            return;
        }

        String accessToken = null;
        if (ArmyManager.army.getAccessToken() != null) {
            accessToken = ArmyManager.army.getAccessToken();
        }

        RemoteService.getInstance().getCountryServiceV2Api().getCountry(ArmyManager.army.getAccessToken(), countryCode, new Callback<CountryV2>() {
            @Override
            public void success(CountryV2 country, Response response) {
                CountryActivity.this.country = country;
                // The name and flag are looked up from the code the server returned, not from the
                // code in the intent.
                CountryDescriptor countryDescriptor = CountriesManager.getCountryByISO(CountryActivity.this.country.getCountryCode());
                CountriesManager.setName(countryDescriptor, (TextView) findViewById(R.id.tvCountryName));
                CountriesManager.setImage(countryDescriptor, (ImageView) findViewById(R.id.countryImage));

                infoContainer.setVisibility(View.VISIBLE);
                loadingContainer.setVisibility(View.GONE);
                flNameAndFlagContainer.setVisibility(View.VISIBLE);

                // ViewPager clamps the index to the pages the adapter has. For example, index 3
                // for a foreign country with two tabs lands on the last page.
                int tabIndex = getIntent().getIntExtra(INTENT_SHOW_TAB_INDEX, 0);
                initTabs(tabIndex);
                viewPager.setCurrentItem(tabIndex);
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(CountryActivity.this, "Error getting country details!", Toast.LENGTH_LONG).show();
                // Leaves the screen on failure, so the user never sees an empty detail view.
                onBackPressed();
            }
        });
    }
    private void initUI(){
        TextView tvCountryName = findViewById(R.id.tvCountryName);
        Typeface gothamBlack = Typeface.createFromAsset(getAssets(),  "GothamBlack.otf");
        tvCountryName.setTypeface(gothamBlack);

        Button btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CountryActivity.this.onBackPressed();
            }
        });
    }
    private void initTabs(int tabIndex){
        // Any country gets two tabs; the count becomes 4 only for the player's own country, and it
        // must match the tabs added so pages and tabs line up.
        int tabsCount = 2;
        TabLayout tabLayout = findViewById(R.id.tab_layout);

        tabLayout.addTab(tabLayout.newTab().setText("Country"));
        tabLayout.addTab(tabLayout.newTab().setText("Leadership"));
        // Projects and messages tabs are only shown for the player's own country
        if (countryCode.equals(ArmyManager.army.getCountryCode())) {
            tabLayout.addTab(tabLayout.newTab().setText("Military Projects"));
            tabLayout.addTab(tabLayout.newTab().setText("Country Messages"));
            tabsCount = 4;
        }
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = findViewById(R.id.pager);
        // The adapter receives the fetched country and the tab count, so the pager has exactly as
        // many pages as the tab strip has tabs.
        CountryPagerAdapter adapter = new CountryPagerAdapter(getSupportFragmentManager(), country,tabsCount);
        viewPager.setAdapter(adapter);
        // Listeners run in both directions: swiping a page selects its tab, and tapping a tab
        // moves the pager.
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
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        // Stops the self-reposting tick so no further runs are queued on the handler after the
        // activity is gone.
        if (countDownHandler != null) countDownHandler.removeCallbacks(countDownRunner);
        super.onDestroy();
    }
    @Override
    protected void onResume() {
        super.onResume();

        // Reported to analytics each time the screen comes back to the foreground, not only on
        // first creation.
        AnalyticsManager.setCurrentScreen(this, mFirebaseAnalytics, AnalyticsManager.SCREEN.WAR_LOG);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hides the action bar again whenever the window regains focus.
        getSupportActionBar().hide();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void startCountDown() {
        timePassedInScreen = 0;
        // The guard prevents a second chain of ticks; calling this again only resets the counter
        // to 0.
        if (countDownHandler != null) return;
        countDownHandler = new Handler();
        countDownHandler.postDelayed(countDownRunner, ArmyManager.SECOND);
    }
}
