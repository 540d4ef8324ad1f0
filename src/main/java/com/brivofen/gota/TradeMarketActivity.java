/*
 * Hosts the trade center as a full-screen activity: it hides the window chrome, sets the title
 * font, wires the back and help buttons, and fills a ViewPager with TradeMarketPagerAdapter's
 * pages. On the first visit, and whenever help is tapped, it overlays a tutorial whose step
 * counter chooses the text shown. Finishing or skipping hides the overlay and stores a flag, so
 * later visits skip it. Each resume reports the trade center screen to analytics.
 */
package com.brivofen.gota;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.LineChart;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.adapters.TradeMarketPagerAdapter;
import com.brivofen.gota.dialogs.DialogCallBack;
import com.brivofen.gota.managers.ScreenManager;
import com.brivofen.gota.storage.AnalyticsManager;
import com.brivofen.gota.storage.TutorialManager;

public class TradeMarketActivity extends AppCompatActivity {
    private ViewPager tabsViewPager;
    public static final String DEFENCE = "DEFENCE";
    private DialogCallBack dialogCallBack;
    private Typeface mTf;
    private LineChart chart;
    private LinearLayout itemsContainer, progressContainer, helpBtn;
    private View ivItem1Container;
    private TextView progressValue, building;
    private Handler handler;
    private long REFRESH_MILISECONDS = 1 * 1000;
    private ProgressBar progressBar;
    private LayoutInflater inflater;
    private int unitsCounter;
    private TradeMarketPagerAdapter tradeMarketPagerAdapter;
    private int currentScreenPosition;
    /**
     * 60 × 60 × 1000 = 3,600,000 ms.
     */
    public static final int HOUR = 60 * 60 * 1000;
    private FirebaseAnalytics mFirebaseAnalytics;
    private static final String SCREEN_NAME = "Defence";
    private Animation step1Animation;
    private Button nextTutorial;
    FrameLayout tutorialContainer;
    /**
     * Index of the tutorial message shown. 0 is the welcome text, each NEXT click adds one, and 7
     * closes the tutorial.
     */
    int tutorialStep = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set on the window before setContentView inflates the layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ScreenManager.hideSystemUI(this);
        setContentView(R.layout.activity_trade_market);
        this.getSupportActionBar().hide();
        unitsCounter = 0;
        inflater = LayoutInflater.from(this);
        // initUI's help listener reads nextTutorial, which handleFirstTimeTutorial assigns. This
        // works because no click can arrive before onCreate returns.
        initUI();
        initTabs();
        initListeners();
        handleFirstTimeTutorial();
        // Assigned in onCreate, which always finishes before onResume uses it.
        mFirebaseAnalytics = AnalyticsManager.getFirebaseAnalytics(this);
    }

    private void initTabs() {
        tabsViewPager = (ViewPager) findViewById(R.id.tabsViewPager);
        // The pager's pages are managed through this activity's support fragment manager.
        tradeMarketPagerAdapter = new TradeMarketPagerAdapter(getSupportFragmentManager());
        tabsViewPager.setAdapter(tradeMarketPagerAdapter);
        tabsViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentScreenPosition = position;
                toggleSideButtons(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initUI() {
        Typeface tf = Typeface.createFromAsset(getAssets(), "GothamBlack.otf");
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setTypeface(tf);
        Button btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        helpBtn = findViewById(R.id.helpBtn);
        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the label and the step, so a replay starts from the welcome text even
                // after an earlier FINISH.
                nextTutorial.setText("NEXT");
                tutorialStep = 0;
                showTutorial();
            }
        });
        // bringToFront moves the button to the end of its parent's child order, so it draws above
        // overlapping siblings; invalidate requests a redraw.
        helpBtn.bringToFront();
        helpBtn.invalidate();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen on every resume, not only when the activity is created.
        AnalyticsManager.setCurrentScreen(this, mFirebaseAnalytics, AnalyticsManager.SCREEN.TRADE_CENTER);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void initListeners() {

    }

    private void handleFirstTimeTutorial() {
        nextTutorial = findViewById(R.id.nextTutorial);
        tutorialContainer = findViewById(R.id.tutorialContainer);
        // finishTutorial stores true, so a true value means the tutorial was already completed or
        // skipped; only false shows it.
        boolean showTutorials = TutorialManager.getTutorialValue("TRADE_MARKET");
        if (showTutorials) {
            tutorialContainer.setVisibility(View.GONE);
            return;
        } else {
            showTutorial();
        }
    }

    private void showTutorial() {
        tutorialContainer.setVisibility(View.VISIBLE);
        TextView tutorialText = findViewById(R.id.tutorialText);

        // Every call restarts at the welcome text. setOnClickListener replaces any earlier
        // listener, so replays do not stack handlers.
        tutorialText.setText("Welcome to the trade center! This is the place to keep track on your natural resources worth and trade resource with other armies.");

        nextTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The step is incremented before matching, so the first click shows step 1's text;
                // only one branch matches per click.
                tutorialStep++;

                if (tutorialStep == 1) {
                    tutorialText.setText("The trade center includes 2 parts: Natural resources trend and the market.");
                }

                if (tutorialStep == 2) {
                    tutorialText.setText("The natural resources trend allows you to know what is the current worth of the different natural resources types and what was the trend for the last few days.");
                }

                if (tutorialStep == 3) {
                    tutorialText.setText("Swipe left to check out the trade market.");
                }

                if (tutorialStep == 4) {
                    tutorialText.setText("The market offers the option to trade with your armies for gold and natural resources.\n Once you will add a market item, it will be deposit in the market until the deal is done.");
                }

                if (tutorialStep == 5) {
                    tutorialText.setText("Each market item has an expiration period. If it will pass and no deal will be made the goods will be returned to you.");
                }

                if (tutorialStep == 6) {
                    tutorialText.setText("Use the market wisely to share goods with your clans or country armies. Good luck!");
                    // Relabels the button on the last message, so the next click reaches step 7
                    // and closes the overlay.
                    nextTutorial.setText("FINISH");
                }

                if (tutorialStep == 7) {
                    finishTutorial();
                }
            }
        });

        // Skip closes the overlay at any step through the same path that step 7 uses.
        TextView end = findViewById(R.id.skipTutorial);
        end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishTutorial();
            }
        });
    }

    private void finishTutorial() {
        tutorialContainer.setVisibility(View.GONE);
        // Saving this flag is what makes handleFirstTimeTutorial hide the overlay on later visits.
        TutorialManager.setTutorialValue("TRADE_MARKET", true);
        TutorialManager.saveOnLocal(this);
    }

    private void toggleSideButtons(int position) {
    }
}
