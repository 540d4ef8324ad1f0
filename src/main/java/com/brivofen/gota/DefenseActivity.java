/*
 * Shows the defense screen: a list of premium defense items and a list of buildable defense units,
 * plus the power, gold and crystal bars. onCreate picks one of two tutorial flows, builds both
 * lists from ArmyManager, and starts a one-second timer. Each tick, refreshData reads
 * CountersManager.buildCounters to draw each unit's build progress and calls finishBuilding when a
 * build is due. Tapping a unit either opens the build dialog or, while a build runs, offers to
 * finish it for crystals. All game state lives in static manager fields that are shared with other
 * screens and saved through their saveOnLocal-style calls.
 */
package com.brivofen.gota;

import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.dialogs.DialogCallBack;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.dialogs.GeneralDialogCallBack;
import com.brivofen.gota.dialogs.Shop2Dialog;
import com.brivofen.gota.managers.ScreenManager;
import com.brivofen.gota.storage.AnalyticsManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.CountersManager;
import com.brivofen.gota.storage.DirtyManager;
import com.brivofen.gota.storage.InGamePurchasesManager;
import com.brivofen.gota.storage.TutorialManager;
import com.brivofen.gota.storage.WarLogManager;
import com.brivofen.gota.utils.AnimationTool;
import com.brivofen.gota.utils.DateUtils;
import com.brivofen.gota.utils.ImageUtils;
import com.brivofen.gota.utils.MathUtils;
import com.brivofen.gota.vo.client.ActionResult;
import com.brivofen.gota.vo.client.BuildCounter;
import com.brivofen.gota.vo.client.LogItem;
import com.brivofen.gota.vo.client.PremiumDefenceUnit;
import com.brivofen.gota.vo.server.DefenceUnit;

public class DefenseActivity extends AppCompatActivity {

    /**
     * Milliseconds that delayNextVisibility waits before it shows the Next button again in the
     * first-buy tutorial.
     */
    public static final int DELAY_IN_TUTORIAL_SHOW = 1000;
    /**
     * Key of the tutorial flag for this screen. It is also passed as the unit-type string when a
     * build dialog is opened.
     */
    public static final String DEFENCE = "DEFENCE";
    private static final String SCREEN_NAME = "Defence";
    /**
     * Boolean intent extra. When it is true, onCreate runs the guided first-build flow instead of
     * the normal info tutorial.
     */
    public static final String FIRST_BUY_SEQUENCE = "FIRST_BUY_SEQUENCE";
    /**
     * These four progress views are reassigned for each row inside refreshData. After a refresh
     * they point at the last row that was processed.
     */
    private FrameLayout progressContainer;
    private TextView building;
    private ProgressBar progressBar;
    private TextView progressValue;

    /**
     * Interval of the refresh loop. The first tick also waits this long after startRefreshTimer.
     */
    private long REFRESH_MILISECONDS = 1000;

    private LinearLayout itemsContainer;
    private LinearLayout premiumItemsContainer;
    private LayoutInflater inflater;
    /**
     * Number of regular unit rows. Each row's view id is its index 0..unitsCounter-1, and
     * refreshData looks rows up by these ids.
     */
    private int unitsCounter = 0;

    /**
     * Current page of whichever tutorial is showing. Each Next click raises it by one, and the
     * help button resets it to 0.
     */
    int tutorialStep = 0;
    FrameLayout tutorialContainer;
    private Button nextTutorial;
    private FrameLayout onboardingEnabledContainer;
    private LinearLayout helpBtn;
    private boolean isFirstTimeBuySequences;
    private View ivItem1Container;
    private DialogCallBack dialogCallBack;
    private Animation step1Animation;
    /**
     * Handler of the refresh loop. It is null until startRefreshTimer runs, which keeps the loop
     * from being scheduled twice.
     */
    private Handler handler;
    /**
     * Row count of the premium list. Its ids also start at 0, but lookups by id only search inside
     * itemsContainer, so they never reach premium rows.
     */
    private int premiumUnitsCounter;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen window flags together with hideSystemUI remove the status and navigation bars
        // before the layout is set.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ScreenManager.hideSystemUI(this);

        setContentView(R.layout.activity_defense);
        getSupportActionBar().hide();

        inflater = LayoutInflater.from(this);

        // Defaults to false when the caller sends no extra, which leads to the normal tutorial
        // path.
        isFirstTimeBuySequences = this.getIntent().getBooleanExtra(FIRST_BUY_SEQUENCE, false);

        if (isFirstTimeBuySequences) {
            tutorialStep = 0;
            handleFirstTimeBuy();
        } else {
            tutorialStep = 0;
            handleFirstTimeTutorial();
        }

        // The lists must exist before startRefreshTimer runs, because each tick walks the rows by
        // id.
        this.populateItems();
        this.initUI();
        this.initListeners();
        this.startRefreshTimer();
        // Sets the shared DirtyManager.updateProduction flag each time this screen is created.
        DirtyManager.updateProduction = true;
        mFirebaseAnalytics = AnalyticsManager.getFirebaseAnalytics(this);

    }

    private void initUI() {
        TextView tvTitle = findViewById(R.id.tvTitle);
        // Loads the font from the app's assets folder on every call to initUI.
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "GothamBlack.otf");
        tvTitle.setTypeface(custom_font);
    }

    private void initListeners() {
        // add in-app gold purchase listener
        ImageView goldInAppPurchase = (ImageView) findViewById(R.id.inAppGoldBtn);
        goldInAppPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The category string is stored on ArmyManager before the shop opens. The shop is
                // shown with argument 1 for gold, while the dark-resource button below passes 0.
                ArmyManager.lastInAppCategory = "GOLD";
                Shop2Dialog.getInstance().show(DefenseActivity.this, 1, null);
            }
        });

        // add in-app dark resource purchase listener
        ImageView pointsInAppPurchase = (ImageView) findViewById(R.id.inAppDarkResourceBtn);
        pointsInAppPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArmyManager.lastInAppCategory = "DARK";
                Shop2Dialog.getInstance().show(DefenseActivity.this, 0, null);
            }
        });

        FrameLayout showPoints = (FrameLayout) findViewById(R.id.showDefensePoints);
        showPoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogManager.openPointsDialog(DefenseActivity.this, false);
            }
        });
        // Raising the points frame to the top of its parent's child order draws it above
        // overlapping siblings. invalidate asks for a redraw.
        showPoints.bringToFront();
        showPoints.invalidate();

        Button btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void populateItems() {
        // Premium items are built first. An exception from either method is swallowed, so the
        // regular list is not built if the premium step throws.
        try {
            populatePremuimDefenseUnits();
            populateDefenseUnits();
        } catch (Exception e) {
        }
    }

    private void populatePremuimDefenseUnits() {
        premiumItemsContainer = (LinearLayout) findViewById(R.id.llPremiumDefense);
        premiumUnitsCounter = 0;
        // Builds one row per premium unit. The row's tag holds the PremiumDefenceUnit that
        // doPremiumClickLogic later reads back.
        for (PremiumDefenceUnit item : ArmyManager.getPremiumDefenceUnits()) {

            final View item4 = inflater.inflate(R.layout.defense_item_premium_content, null);
            item4.setId(premiumUnitsCounter);
            premiumUnitsCounter++;

            ImageView imageView4 = (ImageView) item4.findViewById(R.id.imageView);
            imageView4.setImageResource(ImageUtils.getImageByName(item.getName()));

            TextView isItemActive = item4.findViewById(R.id.tvActive);
            // The ACTIVE label only reflects purchase state at build time. Nothing in this class
            // updates it after a purchase.
            if (InGamePurchasesManager.isInGamePurchased(item.getId()))
                isItemActive.setText("ACTIVE!");
            else
                isItemActive.setText("NOT ACTIVE!");

            final String defenseUnitName = String.valueOf(item.getName());
            TextView textViewName = (TextView) item4.findViewById(R.id.defenseName);
            textViewName.setShadowLayer(7, 0, 0, Color.BLACK);
            textViewName.setText(defenseUnitName);

            final Button btnAction = (Button) item4.findViewById(R.id.btnAction);
            btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doPremiumClickLogic(item4);
                }
            });

            // Both the row and its button open the same premium dialog, through the view tag.
            setPremiumClickListener(item4);
            item4.setTag(item);

            premiumItemsContainer.addView(item4);
        }
    }

    private void setPremiumClickListener(View item) {
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doPremiumClickLogic(view);
            }
        });
    }

    private void doPremiumClickLogic(View view) {
        // Both dialog callbacks are empty, so closing the dialog does not rebuild the list or the
        // labels.
        DialogManager.openDefensePremiumItem(this, (PremiumDefenceUnit) view.getTag(), new GeneralDialogCallBack() {
            @Override
            public void onOk() {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void populateDefenseUnits() {
        itemsContainer = (LinearLayout) findViewById(R.id.attackUnitsItemsContainer);
        unitsCounter = 0;
        // Builds one row per unit in ArmyManager.army. Each row is tagged with its DefenceUnit so
        // that click handlers and refreshData can get the unit back from the view.
        for (DefenceUnit item : ArmyManager.army.getDefenceUnits()) {

            final View item3 = inflater.inflate(R.layout.defense_item_content, null);
            item3.setId(unitsCounter);
            unitsCounter++;

            ImageView imageView3 = (ImageView) item3.findViewById(R.id.imageView);
            imageView3.setImageResource(item.getImage());

            // isDefenceUnitEnabled returns the string "TRUE" when the unit can be built. Any other
            // value is the reason shown in disabledMessage over the row.
            String isDefenseReady = ArmyManager.isDefenceUnitEnabled(item);

            View enabledContainer = item3.findViewById(R.id.enabledContainer);

            TextView disabledMessage = (TextView) item3.findViewById(R.id.disabledMessage);
            if (isDefenseReady.equals("TRUE")) {
                //not disabled
                enabledContainer.setVisibility(View.INVISIBLE);
                disabledMessage.setVisibility(View.INVISIBLE);
            } else {
                enabledContainer.setVisibility(View.VISIBLE);
                disabledMessage.setVisibility(View.VISIBLE);
                disabledMessage.setText(isDefenseReady);
            }

            final String defenseUnitName = String.valueOf(item.getName());
            TextView textViewName = (TextView) item3.findViewById(R.id.defenseName);
            textViewName.setShadowLayer(7, 0, 0, Color.BLACK);
            textViewName.setText(defenseUnitName);

            TextView textViewOwner = (TextView) item3.findViewById(R.id.ownedValue);

            final Button btnAction = (Button) item3.findViewById(R.id.btnAction);

            //set the consume value
            TextView consumeValue = (TextView) item3.findViewById(R.id.consumesValue);
            consumeValue.setText(item.getPower() + "kw");
            // Writes the owned amount with comma separators and sets the button label to BUILD.
            // refreshData later rewrites the owned text with plain String.valueOf.
            setOwned(item, defenseUnitName, textViewOwner, btnAction);

            //set the cost value
            TextView costValue = (TextView) item3.findViewById(R.id.costValue);
            costValue.setText(DateUtils.getCommaSeperatedNumber(ArmyManager.getDefenseUnitCost(item)));

            ImageView unitCategoryIv = (ImageView) item3.findViewById(R.id.unitCategoryIv);
            unitCategoryIv.setImageDrawable(ImageUtils.getThumbDrawableByUnitCategory(this, item.getUnitCategory()));

            // At army level 2 only the Bunker row blinks, to point the player at it.
            if (ArmyManager.army.getLevel() == 2 && defenseUnitName.equals("Bunker")) {
                AnimationTool.blink(item3, 500, 5);
            }
            btnAction.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    doClickLogic(item3);
                }
            });

            setClickListener(item3);
            item3.setTag(item);

            itemsContainer.addView(item3);
        }
    }

    private void setOwned(DefenceUnit item, String defenseUnitName, TextView textViewOwner, Button btnAction) {
        textViewOwner.setText(DateUtils.getCommaSeperatedNumber(item.getAmount()));
        btnAction.setText("BUILD");
    }

    // refresh building progress
    public void refreshData() {

        // Runs on every timer tick over rows 0..unitsCounter-1, using the ids set in
        // populateDefenseUnits.
        for (int i = 0; i < unitsCounter; i++) {
            View item = itemsContainer.findViewById(i);

            progressBar = (ProgressBar) item.findViewById(R.id.buildProgress);
            progressValue = (TextView) item.findViewById(R.id.progressValue);
            building = (TextView) item.findViewById(R.id.building);
            progressContainer = (FrameLayout) item.findViewById(R.id.progressContainer);

            DefenceUnit unit = (DefenceUnit) item.getTag();

            TextView textViewOwner = (TextView) item.findViewById(R.id.ownedValue);
            textViewOwner.setText(String.valueOf(unit.getAmount()));

            Button btnAction = (Button) item.findViewById(R.id.btnAction);

            // A unit is building while buildCounters holds an entry under its name. With no entry,
            // or a null map, the row shows its button and hides the progress.
            if (CountersManager.buildCounters != null && CountersManager.buildCounters.containsKey(unit.getName())) {
                BuildCounter counter = CountersManager.buildCounters.get(unit.getName());

                // get time
                long millisInFuture;
                long startTime;
                long currentTime = System.currentTimeMillis();
                long elapsedTimeMilis;
                // Total build time is ten SECOND units per unit ordered, capped by
                // capUnitsBuildTime. For example, 3 units give 30 * SECOND before the cap.
                millisInFuture = (counter.getBuildAmount() * ArmyManager.SECOND * 10);
                millisInFuture = ArmyManager.capUnitsBuildTime(millisInFuture);
                startTime = counter.getStartTime();
                // startTime now holds the end time, so startTime - counter.getStartTime() is the
                // total duration.
                startTime += millisInFuture;
                elapsedTimeMilis = currentTime - counter.getStartTime();
                // Percentage is elapsed time over total duration. With 12 of 30 seconds passed,
                // the bar shows 40.
                int percentage = MathUtils.getPercentage(elapsedTimeMilis, startTime - counter.getStartTime());

                progressContainer.setVisibility(View.VISIBLE);
                // The text is the end time minus now. It is negative once the build is overdue,
                // which is the point where the check below finishes it.
                String counterMsg = DateUtils.getCountDownString(startTime - counter.getStartTime() - (currentTime - counter.getStartTime()));
                progressValue.setText(counterMsg);
                progressBar.setProgress(percentage);
                building.setText("Building (" + counter.getBuildAmount() + ")");

                // The button is hidden while building. Taps on the row still go to doClickLogic,
                // which offers to finish early.
                btnAction.setVisibility(View.INVISIBLE);

                // A build completes when time is up, when the counter has its finishNow flag set,
                // or while TutorialManager.isFirstTime is true, so builds end at the next tick
                // during the first-time flow.
                if (percentage >= 100 || counter.isFinishNow() || TutorialManager.isFirstTime) {
                    finishBuilding(this.progressContainer, unit, counter);
                }
            } else {
                btnAction.setVisibility(View.VISIBLE);
                progressContainer.setVisibility(View.INVISIBLE);
            }
        }

        // The bars are refreshed once per tick after all rows, because finishing builds changes
        // power and worth.
        updateBars();
    }

    private void finishBuilding(FrameLayout progressContainer, DefenceUnit item, BuildCounter counter) {

        // Worth and this category's defense points are read before and after the amount is added,
        // so the toast can show the gain. Example: 40 points before and 55 after shows +15.
        long beforeWorth = ArmyManager.calculateWorth();
        // The defense-points map is keyed by the attack type that matches the unit's category, and
        // the value is cast to Integer.
        long beforeDefencePoints = (Integer) ArmyManager.getDefensePoints().get(ArmyManager.getAttackTypeByUnitCategory(item.getUnitCategory()));

        // Adding the ordered amount to the unit must happen between the two reads above, or the
        // shown gain is zero.
        item.setAmount(item.getAmount() + counter.getBuildAmount());

        long afterWorth = ArmyManager.calculateWorth();
        long afterDefencePoints = (Integer) ArmyManager.getDefensePoints().get(ArmyManager.getAttackTypeByUnitCategory(item.getUnitCategory()));

        ArmyManager.showActionResultsToast(this, new ActionResult(false, afterDefencePoints - beforeDefencePoints, item.getUnitCategory(), afterWorth - beforeWorth, false));

        // The army is saved before the counter is deleted. If the app stops between the two saves,
        // the units are kept, and a reload still finds the counter.
        ArmyManager.saveArmyOnLocal(this);

        progressContainer.setVisibility(View.INVISIBLE);

        // Removing the counter makes the next refreshData show the row's button again and stops
        // the build from being finished twice.
        CountersManager.deleteBuildCounter(counter);
        CountersManager.saveCountersOnLocal(this);

        // Adds a war-log entry that names the amount and the unit from the counter, with the
        // attack_force_ready string.
        WarLogManager.addLog(new LogItem(counter.getBuildAmount() + " " + counter.getUnit().getName(), getResources().getString(R.string.attack_force_ready), System.currentTimeMillis(), item.getImage()), this);

        updateBars();
    }

    private void setClickListener(View item) {
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doClickLogic(view);
            }
        });
    }

    private void doClickLogic(View view) {
        // Reads the DefenceUnit from the tag of the tapped row or button. The row was tagged in
        // populateDefenseUnits.
        DefenceUnit unit = (DefenceUnit) view.getTag();

        if (ArmyManager.isDefenceUnitEnabled(unit) != "TRUE")
            return;

        // With a build running, the tap offers to finish it early. Otherwise it opens the build
        // dialog for this unit.
        if (CountersManager.buildCounters != null && CountersManager.buildCounters.containsKey(unit.getName())) {
            BuildCounter counter = CountersManager.buildCounters.get(unit.getName());

            long millisInFuture;
            long startTime;
            long currentTime = System.currentTimeMillis();
            millisInFuture = (counter.getBuildAmount() * ArmyManager.SECOND * 10);
            millisInFuture = ArmyManager.capUnitsBuildTime(millisInFuture);
            startTime = counter.getStartTime();
            startTime += millisInFuture;
            // one crystal per remaining minute, at least one
            int finishPaymentCrystals = Math.round((startTime - counter.getStartTime() - (currentTime - counter.getStartTime())) / ArmyManager.MINUTE);
            finishPaymentCrystals = finishPaymentCrystals > 0 ? finishPaymentCrystals : 1;

            final int finalCompletePaymentCrystals = finishPaymentCrystals;

            // The price is fixed when the dialog opens. It is not updated while the dialog stays
            // on screen.
            DialogManager.showSimpleDialog(DefenseActivity.this, getLayoutInflater(), "", "Finish now?", String.format("Finish building for %s crystals?", finishPaymentCrystals), false, true, "Finish now", "", new GeneralDialogCallBack() {
                @Override
                public void onOk() {
                    // The timer may have finished or replaced this build while the dialog was
                    // open. Going on only when the same counter object is still in the map keeps
                    // the player from paying for a build that is already done.
                    if (CountersManager.buildCounters == null || CountersManager.buildCounters.get(unit.getName()) != counter) {
                        return;
                    }
                    // The player needs at least the quoted number of crystals (blackCoins).
                    // Otherwise the no-crystals dialog opens and nothing is charged.
                    if (ArmyManager.army.getBlackCoins() < (finalCompletePaymentCrystals)) {
                        DialogManager.showNoCrystalsDialog(DefenseActivity.this);
                        return;
                    }

                    // Crystals are taken and saved first, and then finishBuilding adds the units
                    // and removes the counter.
                    ArmyManager.army.setBlackCoins(ArmyManager.army.getBlackCoins() - finalCompletePaymentCrystals);
                    ArmyManager.saveArmyOnLocal(DefenseActivity.this);

                    finishBuilding(progressContainer, unit, counter);
                }

                @Override
                public void onCancel() {

                }
            }, false);
        } else {
            // Opens the standard build dialog with the shared dialogCallBack field for this unit.
            DialogManager.openDialog(inflater, this, unit.getName(), unit, DEFENCE, 5, null, dialogCallBack, null, 0, false, false);
        }

        updateBars();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsManager.setCurrentScreen(this, mFirebaseAnalytics, AnalyticsManager.SCREEN.DEFENSE);
        // The bars are refreshed on each resume, so changes made on other screens or in the shop
        // show up here.
        updateBars();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Removes any pending tick so the self-rescheduling refreshRunner stops once the
            // activity is destroyed.
            handler.removeCallbacks(refreshRunner);
        }
        super.onDestroy();
    }

    /**
     * FIRST TIME HANDLE
     */

    private void handleFirstTimeBuy() {
        // The guided first-build flow replaces the normal tutorial. Only the normal path wires up
        // the help button.
        showFirstBuildTutorial();

    }

    private void handleFirstTimeTutorial() {
        nextTutorial = (Button) findViewById(R.id.nextTutorial);

        helpBtn = (LinearLayout) findViewById(R.id.helpBtn);
        // The help button restarts the info tutorial from page 0 and relabels the button, because
        // the last page changes it to FINISH.
        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextTutorial.setText("NEXT");
                tutorialStep = 0;
                showTutorial();
            }
        });

        tutorialContainer = (FrameLayout) findViewById(R.id.tutorialContainer);
        // The info tutorial shows automatically only until the DEFENCE flag has been stored by
        // finishTutorial.
        if (TutorialManager.getTutorialValue(DEFENCE)) {
            tutorialContainer.setVisibility(View.GONE);
        } else
            showTutorial();
    }

    /**
     * TUTORIAL SHOW LOGIC
     */
    private void showTutorial() {
        // Each call installs a new Next listener. Pages 1-4 change the text, and the fifth click
        // closes the tutorial through finishTutorial.
        tutorialContainer.setVisibility(View.VISIBLE);
        final TextView tutorialText = (TextView) findViewById(R.id.tutorialText);
        tutorialText.setText("Defense units helps you to avoid enemy attacks.");

        nextTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tutorialStep++;

                if (tutorialStep == 1) {
                    tutorialText.setText("Each defense unit defends against different attack category.");
                }

                if (tutorialStep == 2) {
                    tutorialText.setText("The amount of units will determine the defense level for each category.\n HIGH for maximum defense, MEDIUM/LOW or NONE for no defense.");
                }
                if (tutorialStep == 3) {
                    tutorialText.setText("Check out the 'ATTACK CENTER' to understand which levels will stop which attack types.");
                }
                if (tutorialStep == 4) {
                    tutorialText.setText("As your army will grow bigger you will have to build more defense units to keep your defense levels high");
                    // The last page relabels the button, so the next click (step 5) ends the
                    // tutorial.
                    nextTutorial.setText("FINISH");
                }
                if (tutorialStep == 5) {
                    finishTutorial();
                }
            }
        });

        final TextView skipTutorial = (TextView) findViewById(R.id.skipTutorial);
        // Skipping at any page stores the same flags as finishing normally.
        skipTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishTutorial();
            }
        });
    }

    private void finishTutorial() {
        tutorialContainer.setVisibility(View.GONE);
        // Marks both this screen's tutorial and the HOME_BASE_DEFENSE tutorial as seen, then saves
        // the flags.
        TutorialManager.setTutorialValue(DEFENCE, true);
        TutorialManager.setTutorialValue("HOME_BASE_DEFENSE", true);
        TutorialManager.saveOnLocal(this);
    }

    private void showFirstBuildTutorial() {
        nextTutorial = (Button) findViewById(R.id.nextTutorial);
        tutorialContainer = (FrameLayout) findViewById(R.id.tutorialContainer);
        onboardingEnabledContainer = (FrameLayout) findViewById(R.id.onboardingEnabledContainer);
        // Shows the onboarding overlay together with the tutorial panel during the guided build.
        tutorialContainer.setVisibility(View.VISIBLE);
        onboardingEnabledContainer.setVisibility(View.VISIBLE);

        final TextView tutorialText = (TextView) findViewById(R.id.tutorialText);
        tutorialText.setText("Let's build some bunkers to defend your army from infantry corps.");

        nextTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Step 1 opens a Bunker build dialog and step 2 a Counter RAM dialog. Next stays
                // hidden until that dialog calls refresh or redirect, and then shows again after
                // the delay.
                tutorialStep++;
                if (tutorialStep == 1) {
                    tutorialText.setText("Good! We also need some counter RAM to defend from artillery corps.");
                    // Opens the Bunker build dialog with the value 5 and the two true flags used
                    // by this guided flow, together with a callback that brings back Next.
                    DialogManager.openDialog(inflater, DefenseActivity.this, "Bunker", ArmyManager.getDefenceUnitByName("Bunker"), "DEFENCE", 5, null, new DialogCallBack() {
                        @Override
                        public void refresh() {
                            delayNextVisibility();
                        }

                        @Override
                        public void redirect() {
                            delayNextVisibility();
                        }
                    }, null, 5, true, true);
                    nextTutorial.setVisibility(View.INVISIBLE);
                }
                if (tutorialStep == 2) {
                    tutorialText.setText("Your defense units will be used to defend our army.");
                    DialogManager.openDialog(inflater, DefenseActivity.this, "Counter RAM", ArmyManager.getDefenceUnitByName("Counter RAM"), "DEFENCE", 5, null, new DialogCallBack() {
                        @Override
                        public void refresh() {
                            delayNextVisibility();
                        }

                        @Override
                        public void redirect() {
                            delayNextVisibility();
                        }
                    }, null, 5, true, true);
                    nextTutorial.setText("FINISH");
                    nextTutorial.setVisibility(View.INVISIBLE);
                }
                // The third click removes the overlay, stores the tutorial flags and closes this
                // activity.
                if (tutorialStep == 3) {
                    onboardingEnabledContainer.setVisibility(View.GONE);
                    finishTutorial();
                    finish();
                }
            }
        });

        final TextView skipTutorial = (TextView) findViewById(R.id.skipTutorial);
        // The skip option is hidden here, so the guided build can only be left by going through
        // all steps.
        skipTutorial.setVisibility(View.INVISIBLE);
    }

    private void delayNextVisibility() {
        // Uses its own local Handler, so onDestroy does not cancel this delayed post.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                nextTutorial.setVisibility(View.VISIBLE);
            }
        }, DELAY_IN_TUTORIAL_SHOW);
    }

    /**
     * UPDATE POWER, RESOURCES AND CRYSTALS BARS
     */
    private void updateBars() {
        // Does nothing while ArmyManager.army is null. Exceptions from any of the three updates
        // are swallowed, so later bars may stay stale.
        try {
            if (ArmyManager.army != null) {
                updatePower();
                updateResources();
                updateCrystals();
            }
        } catch (Exception e) {

        }
    }

    private void updateCrystals() {
        ProgressBar blackCoinsProgress = (ProgressBar) findViewById(R.id.blackCoinsProgress);
        blackCoinsProgress.setMax(100);
        // The crystal bar is always reset to 0, and only the number shows the count.
        blackCoinsProgress.setProgress(0);
        TextView blackCoinsValue = (TextView) findViewById(R.id.blackCoinsValue);
        blackCoinsValue.setText(String.valueOf(ArmyManager.army.getBlackCoins()));
    }

    private void updatePower() {

        // Recalculates power in ArmyManager before the string and the bar below are read from it.
        ArmyManager.updatePower(this);
        TextView powerValue = (TextView) findViewById(R.id.powerValue);

        ArmyManager.getPowerMessage();

        powerValue.setText(ArmyManager.getPowerCalculationString());

        ProgressBar powerProgress = (ProgressBar) findViewById(R.id.powerProgress);
        powerProgress.setMax(100);
        // The bar has a maximum of 100, so the army's power value is drawn as a percentage and cut
        // to an int.
        powerProgress.setProgress((int) (ArmyManager.army.getPower()));
    }

    private void updateResources() {
        TextView resourcesMaxValue = (TextView) findViewById(R.id.maxResources);
        resourcesMaxValue.setText("GOLD MAX: " + ArmyManager.getMaxResourcesAllowed());
        // The gold-max label is filled in but then hidden, and the resource bar below is always
        // reset to 0.
        resourcesMaxValue.setVisibility(View.INVISIBLE);
        TextView resourcesValue = (TextView) findViewById(R.id.resourcesValue);
        resourcesValue.setText(DateUtils.getCommaSeperatedNumber(ArmyManager.army.getResources()));
        ProgressBar resorcesProgress = (ProgressBar) findViewById(R.id.resorcesProgress);
        resorcesProgress.setMax(100);
        resorcesProgress.setProgress(0);
    }

    //REFRESH HANDLER
    public void startRefreshTimer() {
        // Returns early once the loop exists, so calling this again does not start a second
        // refresh chain.
        if (handler != null) {
            return;
        }

        handler = new Handler();
        handler.postDelayed(refreshRunner, REFRESH_MILISECONDS);
    }

    /**
     * Each run refreshes the rows and bars, then posts itself again REFRESH_MILISECONDS later,
     * which makes a one-second loop until onDestroy removes it.
     */
    private Runnable refreshRunner = new Runnable() {
        @Override
        public void run() {
            refreshData();
            handler.postDelayed(this, REFRESH_MILISECONDS);
        }
    };
}
