/*
 * Runs a paid wheel-of-fortune screen: holding the power button makes a background thread count
 * up, and releasing it charges the spin cost, picks a random stop angle and spins the wheel image
 * for longer the higher the count was. The stop angle fixes the prize before the animation starts,
 * and onAnimationEnd (or onDestroy, if the screen closes first) adds it to the shared ArmyManager
 * army and saves it. Gold and crystal bars are redrawn after each charge or payout through
 * updateBars, which also credits gold mine production earned since the last saved counter.
 */
package com.brivofen.gota;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.managers.ScreenManager;
import com.brivofen.gota.storage.AnalyticsManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.CountersManager;
import com.brivofen.gota.storage.FontsManager;
import com.brivofen.gota.storage.MediaManager;
import com.brivofen.gota.utils.MathUtils;

public class SpinnerActivity extends AppCompatActivity implements Animation.AnimationListener {

    private LayoutInflater inflater;
    private Button powerButton, btnBack;
    private Handler handler;
    public static int SPIN_COST = 100;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Written by the counting thread while the button is held and read by StartSpinner on release
     * to pick the spin tier.
     */
    private int count = 0;
    /**
     * Keeps the counting thread looping; ACTION_UP and ACTION_CANCEL clear it.
     */
    private boolean flag;

    private Typeface mediumFont;

    ImageView pointerImageView;
    TextView infoText;
    private long mSpinDuration;
    private float mSpinRevolutions;
    /**
     * Non-zero only between a paid spin starting and its payout, which lets onDestroy pay a spin
     * whose animation never finished.
     */
    private int currentPrize;
    /**
     * Twelve sectors of 30 degrees each, indexed by the stop angle; the value 3 is paid as
     * crystals, every other value as gold.
     */
    final int [] prizes = {50,150,25,250,3,100,125,400,50,175,65,350};
    String prizeText = "N/A";
    private int wheelSpinSound;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen with hidden system UI; the action bar is hidden after the layout is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ScreenManager.hideSystemUI(this);
        setContentView(R.layout.spinner_content_main);
        getSupportActionBar().hide();

        inflater = LayoutInflater.from(this);
        mediumFont = FontsManager.getMediumFont(this);

        // Receives one message per counting tick; the callback returns false and Handler's default
        // handleMessage does nothing, so the messages do not change the screen.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                return false;
            }
        });

        powerButton = (Button) findViewById(R.id.powerButton);
        powerButton.setOnTouchListener(new PowerTouchListener());

        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sound is stopped before leaving so it does not keep playing after the screen
                // closes.
                MediaManager.getInstance().stop();
                finish();
            }
        });

        ImageView inAppGoldBtn = (ImageView) findViewById(R.id.inAppGoldBtn);
        inAppGoldBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tapped category goes into the shared ArmyManager field before InAppActivity
                // starts.
                ArmyManager.lastInAppCategory = "GOLD";
                Intent intent = new Intent(SpinnerActivity.this, InAppActivity.class);
                startActivity(intent);
            }
        });

        ImageView inAppDarkResourceBtn= (ImageView) findViewById(R.id.inAppDarkResourceBtn);
        inAppDarkResourceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArmyManager.lastInAppCategory = "DARK";
                Intent intent = new Intent(SpinnerActivity.this, InAppActivity.class);
                startActivity(intent);
            }
        });

        initSpinner();
        // updateBars posts its work, so the bars are drawn after onCreate returns; the analytics
        // object is set here before onResume needs it.
        updateBars();
        mFirebaseAnalytics = AnalyticsManager.getFirebaseAnalytics(this);
    }

    private class PowerTouchListener implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent)
        {
            switch (motionEvent.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    // Each press resets the count and starts a new counting thread.
                    flag = true;
                    count = 0;

                    // Counts while the button is held; the count decides the spin strength
                    new Thread(new Runnable() {
                        public void run() {
                            while (flag)
                            {
                                count++;

                                // At 100 the thread pauses about 100 ms and starts again from 0,
                                // so the count cycles through 1 to 99 rather than growing with
                                // hold time.
                                if (count == 100)
                                {
                                    try
                                    {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e)
                                    {
                                        e.printStackTrace();
                                    }
                                    count = 0;
                                }

                                Message msg = new Message();
                                msg.arg1 = count;
                                handler.sendMessage(msg);

                                try
                                {
                                    // About 10 ms per tick, so within one cycle the count is
                                    // roughly the hold time in hundredths of a second; a hold of
                                    // about 0.45 s gives about 45.
                                    Thread.sleep(10);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).start();

                    return true;

                case MotionEvent.ACTION_UP:
                    // The loop ends after its current tick, and StartSpinner reads whatever count
                    // was reached at this moment.
                    flag = false;
                    // The button stays hidden until onAnimationEnd shows it again, so a second
                    // spin cannot start over a running one. A refused spin shows it again.
                    powerButton.setVisibility(View.INVISIBLE);
                    StartSpinner();
                    return true;

                case MotionEvent.ACTION_CANCEL:
                    // A cancelled touch stops counting without spinning or charging, and the
                    // button stays visible.
                    flag = false;
                    return true;

                default:
                    break;
            }
            return false;
        }
    }

    private void initSpinner() {
        pointerImageView = (ImageView)findViewById(R.id.imageWheel);
        infoText = findViewById(R.id.info);
        infoText.setTypeface(mediumFont);
    }

    /**
     * Charges the spin, picks the prize from a random angle, and starts the rotation whose end
     * callback pays it; the button must already be hidden by the caller.
     */
    public void StartSpinner() {

        if (!checkSpin()) {
            powerButton.setVisibility(View.VISIBLE);
            return;
        }

        // The looping sound's id is kept so onAnimationEnd can stop it.
        wheelSpinSound = MediaManager.getInstance().playFx(this, MediaManager.FX_WHEEL_SPIN, true);

        // Three tiers by count: below 30 gives 5 s and 3600 degrees, 30 to 59 gives 10 s and 7200,
        // 60 or more gives 15 s and 10800; a count of 45 matches only the first test and spins 10
        // s.
        mSpinRevolutions = 3600;
        mSpinDuration = 5000;

        if (count >= 30) {
            mSpinDuration = 10000;
            mSpinRevolutions = 7200;
        }

        if (count >= 60) {
            mSpinDuration = 15000;
            mSpinRevolutions = 10800;
        }

        // 1) Step: Determine Target Angle Rotations
        int targetAngle = (int) Math.floor(Math.random() * 360);

        // 2) Step: Find the prize depending on targetAngle
        int normalizedAngle = 360 / prizes.length;
        int prizeNumber = (targetAngle / normalizedAngle + 0);
        // The largest angle, 359, gives 11, so the index stays in range.
        prizeNumber %= prizes.length;

        // 3) Step: Set prize text

        if (prizes[prizeNumber] != 3) {
            prizeText = "Prize is: " + prizes[prizeNumber] +  " GOLD";
        } else {
            prizeText = "Prize is: " + prizes[prizeNumber] +  " CRYSTALS";
        }

        // Kept for onAnimationEnd or onDestroy to pay out.
        currentPrize = prizes[prizeNumber];

        // 4) Step: Animate Wheel
        RotateAnimation rotateAnimation = new RotateAnimation(0, (mSpinRevolutions + targetAngle), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new DecelerateInterpolator());
        rotateAnimation.setRepeatCount(0);
        rotateAnimation.setDuration(mSpinDuration);
        rotateAnimation.setAnimationListener(this);
        // Keeps the wheel at its final angle after the animation instead of returning it to zero.
        rotateAnimation.setFillAfter(true);
        pointerImageView.startAnimation(rotateAnimation);
    }

    /**
     * Returns false with a dialog when gold is below SPIN_COST; otherwise deducts the cost, saves
     * and redraws the bars before any prize is known.
     */
    private Boolean checkSpin() {
        if (ArmyManager.army.getResources() < SPIN_COST) {
            DialogManager.showNoGoldDialog(this);
            return false;
        }

        ArmyManager.army.setResources(ArmyManager.army.getResources() - SPIN_COST);
        ArmyManager.saveArmyOnLocal(this);
        updateBars();
        return true;
    }

    /**
     * Uses the same value-3 test as the prize text, adding to black coins or to gold, then saves
     * and redraws.
     */
    private void applyPrize(final int prize) {
        if (prize == 3) {
            ArmyManager.army.setBlackCoins(ArmyManager.army.getBlackCoins() + prize);
        } else {
            ArmyManager.army.setResources(ArmyManager.army.getResources() + prize);
        }

        ArmyManager.saveArmyOnLocal(this);
        updateBars();
    }

    @Override
    public void onAnimationStart(Animation animation) {
        infoText.setText("Spinning...");
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Stops the looping spin sound before the win sound plays.
        MediaManager.getInstance().stopFx(wheelSpinSound);
        MediaManager.getInstance().playFx(this, MediaManager.FX_WIN_PRIZE);

        infoText.setText(prizeText);
        powerButton.setVisibility(View.VISIBLE);
        applyPrize(currentPrize);
        // Zeroed so onDestroy does not pay the same prize a second time.
        currentPrize = 0;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    private void updateBars() {
        // The new Handler posts to the calling thread's looper, so the redraw runs after the
        // current work; any exception while posting is ignored, and a null army skips the redraw.
        try {
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (ArmyManager.army != null) {
                        updateResources();
                        updateCrystals();
                    }
                }
            });
        } catch (Exception e){
        }
    }

    private void updateCrystals() {
        progressBar = (ProgressBar)findViewById(R.id.blackCoinsProgress);
        int unitMaxCoins = 100;
        int progress = 0;
        // The crystal bar is always reset to 0 of 100; only the number beside it shows the count.
        progressBar.setMax(unitMaxCoins);
        progressBar.setProgress(progress);

        TextView blackCoinsValue = (TextView) findViewById(R.id.blackCoinsValue);
        blackCoinsValue.setText(String.valueOf(ArmyManager.army.getBlackCoins()));
    }

    private void updateResources()
    {
        TextView maxValue = (TextView) findViewById(R.id.maxResources);
        maxValue.setText("Gold Max: " + String.valueOf(ArmyManager.getMaxResourcesAllowed()));
        // The label is filled with the maximum and then hidden.
        maxValue.setVisibility(View.INVISIBLE);

        long currentTime = System.currentTimeMillis();
        long timePassed = currentTime - CountersManager.resourcesCounter;

        // Full production cycles since the saved resourcesCounter time; with no full cycle nothing
        // is added and the counter is left unchanged.
        long totalPassedSinceLastTime = Math.round(timePassed / ArmyManager.PRODUCTION_CYCLE_MS);

        if (totalPassedSinceLastTime > 0) {
            long resourcesToAdd = totalPassedSinceLastTime * ArmyManager.RESOURCES_PER_CYCLE * ArmyManager.getUnitAmount("Gold Mine", true);

            // Gold is capped: with 900 held, 300 to add and a maximum of 1000, it is set to 1000.
            if ((ArmyManager.army.getResources() + resourcesToAdd) > ArmyManager.getMaxResourcesAllowed()) {
                ArmyManager.army.setResources(ArmyManager.getMaxResourcesAllowed());
            } else {
                ArmyManager.army.setResources(ArmyManager.army.getResources() + resourcesToAdd);
            }
            ArmyManager.saveArmyOnLocal(this);

            // Production is counted from the present time onward, so the same cycles are not
            // credited again.
            CountersManager.saveResourcesCounterOnLocal(this, System.currentTimeMillis());
        }

        TextView currentValue = (TextView) findViewById(R.id.resourcesValue);
        currentValue.setText(String.valueOf(ArmyManager.army.getResources()));

        // Percentage of the maximum held, drawn on a 0 to 100 bar.
        int progress = MathUtils.getPercentage(ArmyManager.army.getResources(), ArmyManager.getMaxResourcesAllowed());
        progressBar = (ProgressBar)findViewById(R.id.resorcesProgress);
        progressBar.setMax(100);
        progressBar.setProgress(progress);
    }

    @Override
    protected void onDestroy() {
        // A spin still running when the screen closes is paid out here.
        if (currentPrize != 0) {
            applyPrize(currentPrize);
            currentPrize = 0;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the analytics object set in onCreate to record this screen as the wheel of fortune.
        AnalyticsManager.setCurrentScreen(this, mFirebaseAnalytics, AnalyticsManager.SCREEN.WHEEL_OF_FORTUNE);
    }

}
