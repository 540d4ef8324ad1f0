/*
 * Full-screen finance screen with a ViewPager of finance pages and a three-step tutorial overlay.
 * onCreate sets the fullscreen flags, sets the layout and hides the action bar. It then wires the
 * tutorial and the back button and attaches the pager adapter. The tutorial opens by itself until
 * finishTutorial stores the FINANCE flag, and the help button replays it from the start at any
 * time. tutorialStep is shared between the help button, which resets it, and the next button,
 * which advances it.
 */
package com.brivofen.gota;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.adapters.FinanceInformationPagerAdapter;
import com.brivofen.gota.managers.ScreenManager;
import com.brivofen.gota.storage.AnalyticsManager;
import com.brivofen.gota.storage.TutorialManager;

public class FinanceActivity extends AppCompatActivity {
    private LayoutInflater inflater;
    private ViewPager informationViewPager;
    private FinanceInformationPagerAdapter financeInformationPagerAdapter;
    private FirebaseAnalytics mFirebaseAnalytics;
    FrameLayout tutorialContainer;
    /**
     * Key under which TutorialManager keeps this screen's tutorial-done flag.
     */
    public static final String FINANCE = "FINANCE";
    /**
     * Delay in milliseconds passed to postDelayed by delayNextVisibility.
     */
    public static final int DELAY_IN_TUTORIAL_SHOW = 1000;
    private Button nextTutorial;
    private LinearLayout helpBtn;
    /**
     * Counts presses of the next button: 1 shows the second text, 2 shows the third text and
     * relabels the button FINISH, and 3 finishes.
     */
    int tutorialStep = 0;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fullscreen flags and hidden system UI are applied before the layout is set, so the
        // content is laid out without system bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ScreenManager.hideSystemUI(this);

        setContentView(R.layout.activity_finance);
        getSupportActionBar().hide();

        inflater = LayoutInflater.from(this);
        // Runs right after setContentView, since it looks up the tutorial views and may show the
        // overlay at once.
        handleFirstTimeTutorial();
        initUI();
        initListeners();
        updateInformationUI();
        // Assigned here in onCreate, which always runs before onResume reads it.
        mFirebaseAnalytics = AnalyticsManager.getFirebaseAnalytics(this);
    }

    private void initUI() {
        final TextView title = (TextView) findViewById(R.id.tvTitle);
        // The typeface is loaded from the bundled asset each time the activity is created.
        title.setTypeface(Typeface.createFromAsset(getAssets(), "GothamBlack.otf"));
    }

    private void initListeners() {
        final Button btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void updateInformationUI() {
        informationViewPager = (ViewPager) findViewById(R.id.informationViewPager);
        financeInformationPagerAdapter = new FinanceInformationPagerAdapter(getSupportFragmentManager());
        informationViewPager.setAdapter(financeInformationPagerAdapter);
        informationViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reports the finance screen to analytics on every resume, not only on first creation.
        AnalyticsManager.setCurrentScreen(this, mFirebaseAnalytics, AnalyticsManager.SCREEN.FINANCE);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void handleFirstTimeTutorial() {
        nextTutorial = findViewById(R.id.nextTutorial);
        helpBtn = findViewById(R.id.helpBtn);
        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the NEXT label, because step 2 changed it to FINISH. Resetting the step
                // lets the sequence start again from the first text.
                nextTutorial.setText("NEXT");
                tutorialStep = 0;
                showTutorial();
            }
        });
        tutorialContainer = findViewById(R.id.tutorialContainer);

        // The tutorial is skipped once the flag under the FINANCE key is true.
        // finishTutorial is what sets it here.
        if (TutorialManager.getTutorialValue(FINANCE)) {
            tutorialContainer.setVisibility(View.GONE);
        } else {
            showTutorial();
        }
    }

    /**
     * Each call resets the text to the first message and installs fresh listeners;
     * setOnClickListener replaces the previous ones, so repeated help presses do not stack
     * handlers.
     */
    private void showTutorial() {
        tutorialContainer.setVisibility(View.VISIBLE);
        final TextView tutorialText = (TextView) findViewById(R.id.tutorialText);
        tutorialText.setText("The finance screen can help you manage a positive gold balance.");
        nextTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Incremented before the checks, so from 0 one press gives 1 (second text),
                // another gives 2 (third text, FINISH), and a third gives 3 (finish). Presses
                // after that match no case until help resets the step.
                tutorialStep++;
                if (tutorialStep == 1) {
                    tutorialText.setText("Grow your army gradually based on your gold production capabilities.");
                }
                if (tutorialStep == 2) {
                    tutorialText.setText("Swipe right or left to navigate between clans and country.");
                    nextTutorial.setText("FINISH");
                }
                if (tutorialStep == 3) {
                    finishTutorial();
                }
            }
        });
        // Skip ends the tutorial from any step, the same way the final FINISH press does.
        final TextView skipTutorial = findViewById(R.id.skipTutorial);
        skipTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishTutorial();
            }
        });

    }
    /**
     * The flag under the FINANCE key is set to true before saving through
     * TutorialManager, so one finish or skip marks it.
     */
    private void finishTutorial(){
        tutorialContainer.setVisibility(View.GONE);
        TutorialManager.setTutorialValue(FINANCE, true);
        TutorialManager.saveOnLocal(FinanceActivity.this);
    }

    private void delayNextVisibility() {
        // The Handler is bound to the calling thread's looper, so the Runnable runs on that thread
        // after DELAY_IN_TUTORIAL_SHOW ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                nextTutorial.setVisibility(View.VISIBLE);
            }
        }, DELAY_IN_TUTORIAL_SHOW);
    }
}
