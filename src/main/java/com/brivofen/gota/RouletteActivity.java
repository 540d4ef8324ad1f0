/*
 * Runs a prize wheel backed by a daily spin counter kept in LocalStorageManager. spin takes one
 * spin off the stored count, disables its button, and starts the wheel toward a randomly chosen
 * segment. When the wheel reports the selected item, applyPrize stops the spin sound, adds that
 * segment's amount to the army's resources, saves, and re-enables the button. updateSpins swaps
 * the spin button for the refill button whenever the count is zero, and the rewarded-video
 * callback raises the count again.
 */
package com.brivofen.gota;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.ads.AdmobManager;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.dialogs.RewardCallBack;
import com.brivofen.gota.luckywheel.LuckyWheelView;
import com.brivofen.gota.luckywheel.model.LuckyItem;
import com.brivofen.gota.managers.ScreenManager;
import com.brivofen.gota.storage.AnalyticsManager;
import com.brivofen.gota.storage.AppsFlyerManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.LocalStorageManager;
import com.brivofen.gota.storage.MediaManager;
import com.brivofen.gota.storage.TutorialManager;
import com.brivofen.gota.utils.MathUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The casino: a roulette wheel of gold prizes. Spins are free but limited to the daily spins
 * (LocalStorageManager.DAILY_SPINS_REMAINING, refilled each day by DailyRewardManager); when they
 * run out, a rewarded video gives SPINS_REFILL more. The prize is credited when the wheel stops.
 */
public class RouletteActivity extends AppCompatActivity {

    /**
     * Spins given by one rewarded video.
     */
    public static final int SPINS_REFILL = 5;
    /**
     * Gold won on each of the eight segments, in wheel order.
     */
    private static final int[] PRIZES = {100, 250, 50, 500, 150, 1000, 75, 300};
    /**
     * Segment colours, used in rotation: segment i takes COLORS[i % 4], so the eight segments
     * cycle through the four colours twice.
     */
    private static final String[] COLORS = {"#8574F1", "#8E84FF", "#752BEF", "#EBBEBDFC"};

    private FirebaseAnalytics mFirebaseAnalytics;
    private LuckyWheelView luckyWheelView;
    private Button btnSpin;
    private Button btnWatchToRefill;
    private TextView tvSpinsRemaining;
    private TextView tvResult;
    /**
     * Handle returned by playFx in spin, kept so applyPrize can stop that same sound.
     */
    private int wheelSpinSound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ScreenManager.hideSystemUI(this);
        setContentView(R.layout.activity_roulette);
        getSupportActionBar().hide();
        mFirebaseAnalytics = AnalyticsManager.getFirebaseAnalytics(this);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.inAppGoldBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both shop buttons open the same screen and pass the category through a static
                // field that InAppActivity reads in onCreate, so the field must be set before
                // startActivity.
                ArmyManager.lastInAppCategory = "GOLD";
                startActivity(new Intent(RouletteActivity.this, InAppActivity.class));
            }
        });
        findViewById(R.id.inAppDarkResourceBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "DARK" is not "GOLD", so InAppActivity shows its crystal packs for this button.
                ArmyManager.lastInAppCategory = "DARK";
                startActivity(new Intent(RouletteActivity.this, InAppActivity.class));
            }
        });

        tvSpinsRemaining = findViewById(R.id.tvSpinsRemaining);
        tvResult = findViewById(R.id.tvResult);
        btnSpin = findViewById(R.id.btnSpin);
        btnSpin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spin();
            }
        });
        btnWatchToRefill = findViewById(R.id.btnWatchToRefill);
        btnWatchToRefill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                watchToRefill();
            }
        });

        // The wheel is built before updateSpins, and the first-visit dialog comes last, over the
        // finished screen.
        initWheel();
        updateSpins();
        showFirstVisitDialog();
    }

    private void initWheel() {
        luckyWheelView = findViewById(R.id.luckyWheel);
        List<LuckyItem> data = new ArrayList<>();
        for (int i = 0; i < PRIZES.length; i++) {
            LuckyItem luckyItem = new LuckyItem();
            // Each segment is labelled with its prize, so the label shown and the amount credited
            // come from the same PRIZES entry.
            luckyItem.text = String.valueOf(PRIZES[i]);
            luckyItem.color = Color.parseColor(COLORS[i % COLORS.length]);
            data.add(luckyItem);
        }
        luckyWheelView.setData(data);
        luckyWheelView.setLuckyRoundItemSelectedListener(new LuckyWheelView.LuckyRoundItemSelectedListener() {
            @Override
            public void LuckyRoundItemSelected(int index) {
                // The wheel reports a 1-based index, hence the minus one: index 4 credits
                // PRIZES[3], which is 500.
                applyPrize(PRIZES[index - 1]);
            }
        });
    }

    /**
     * Uses up one daily spin before the wheel turns; the target segment (1-based) is fixed here.
     */
    private void spin() {
        // Read fresh from storage each time; a missing value counts as 0.
        int spins = LocalStorageManager.getValueOrDefault(LocalStorageManager.DAILY_SPINS_REMAINING, 0);
        if (spins <= 0) {
            // With no spin left, only the buttons are refreshed, which shows the refill option.
            updateSpins();
            return;
        }
        // The spin is taken and saved before the wheel turns, so the stored count drops even if
        // the screen closes before the wheel stops.
        LocalStorageManager.setValue(LocalStorageManager.DAILY_SPINS_REMAINING, spins - 1);
        LocalStorageManager.saveNumbersStorageOnLocal(this);

        // Stays disabled until applyPrize, so a second tap cannot start another spin while one is
        // running.
        btnSpin.setEnabled(false);
        tvResult.setText(R.string.roulette_spinning);
        wheelSpinSound = MediaManager.getInstance().playFx(this, MediaManager.FX_WHEEL_SPIN, true);
        Random random = new Random();
        // A random value from 15 to 24 is passed as the round count; the landing segment is chosen
        // separately on the next line.
        luckyWheelView.setRound(15 + random.nextInt(10));
        // The target runs from 1 to 8 inclusive, each equally likely, so every prize has the same
        // chance whatever its size.
        luckyWheelView.startLuckyWheelWithTargetIndex(1 + random.nextInt(PRIZES.length));
    }

    private void applyPrize(int prize) {
        MediaManager.getInstance().stopFx(wheelSpinSound);
        MediaManager.getInstance().playFx(this, MediaManager.FX_WIN_PRIZE);

        // The prize is added to the army's resources and saved right away.
        ArmyManager.army.setResources(ArmyManager.army.getResources() + prize);
        ArmyManager.saveArmyOnLocal(this);

        tvResult.setText(getString(R.string.roulette_prize, prize));
        // Re-enabled before updateSpins, which then hides the button if that was the last spin.
        btnSpin.setEnabled(true);
        updateSpins();
        updateBars();
    }

    private void watchToRefill() {
        AdmobManager.showRewardedVideoAd(this, new RewardCallBack() {
            @Override
            public void rewarded(RewardItem rewardItem) {
                // Sets the count to SPINS_REFILL rather than adding to it; since the refill button
                // only shows at zero, the count goes from 0 to 5.
                LocalStorageManager.setValue(LocalStorageManager.DAILY_SPINS_REMAINING, SPINS_REFILL);
                LocalStorageManager.saveNumbersStorageOnLocal(RouletteActivity.this);
                AppsFlyerManager.logEvent(RouletteActivity.this, AppsFlyerManager.RV_REFILL_ROULETTE);
                updateSpins();
            }

            // The remaining ad callbacks need no action: without the reward the count stays at
            // zero and the refill button stays visible.
            @Override
            public void adClosed() {
            }

            @Override
            public void adFailedToLoad() {
            }

            @Override
            public void adNotLoaded() {
            }

            @Override
            public void adLoaded() {
            }
        });
    }

    /**
     * With no spins left the spin button gives way to the rewarded-video refill.
     */
    private void updateSpins() {
        // Called after every change to the count: on create, after a spin ends, after a refill,
        // and when a spin is tried with none left.
        int spins = LocalStorageManager.getValueOrDefault(LocalStorageManager.DAILY_SPINS_REMAINING, 0);
        if (spins <= 0) {
            tvSpinsRemaining.setText(R.string.roulette_no_spins);
            btnSpin.setVisibility(View.GONE);
            btnWatchToRefill.setVisibility(View.VISIBLE);
        } else {
            tvSpinsRemaining.setText(getString(R.string.roulette_spins_remaining, spins));
            btnSpin.setVisibility(View.VISIBLE);
            btnWatchToRefill.setVisibility(View.GONE);
        }
    }

    private void updateBars() {
        ((TextView) findViewById(R.id.resourcesValue)).setText(String.valueOf(ArmyManager.army.getResources()));
        ProgressBar resourcesProgress = findViewById(R.id.resorcesProgress);
        // With the max fixed at 100, the progress is whatever MathUtils.getPercentage returns for
        // the resources against ArmyManager's cap.
        resourcesProgress.setMax(100);
        resourcesProgress.setProgress(MathUtils.getPercentage(ArmyManager.army.getResources(), ArmyManager.getMaxResourcesAllowed()));
        ((TextView) findViewById(R.id.blackCoinsValue)).setText(String.valueOf(ArmyManager.army.getBlackCoins()));
    }

    /**
     * Explains the casino once, on the first visit.
     */
    private void showFirstVisitDialog() {
        if (TutorialManager.getTutorialValue(TutorialManager.ROULLETE_UNLOCKED)) {
            return;
        }
        // The flag is set and saved before the dialog shows, so the dialog appears only once,
        // however it is dismissed.
        TutorialManager.setTutorialValue(TutorialManager.ROULLETE_UNLOCKED, true);
        TutorialManager.saveOnLocal(this);
        DialogManager.showGeneralDialog(this, getLayoutInflater(), getString(R.string.roulette_title),
                getString(R.string.roulette_welcome), getString(R.string.roulette_welcome_text, SPINS_REFILL),
                false, true, null, null, null, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redrawn on resume, so resources bought in the shop screen show on return.
        updateBars();
        AnalyticsManager.setCurrentScreen(this, mFirebaseAnalytics, AnalyticsManager.SCREEN.ROULETTE);
    }
}
