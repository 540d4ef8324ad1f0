/*
 * Lists the production units held by ArmyManager as one inflated row each and keeps their build
 * progress and the top resource bars current while the screen is open. onCreate builds the rows,
 * runs either the guided first-build sequence or the regular screen tutorial depending on an
 * intent extra, and then starts a one-second Handler loop that calls refreshData. refreshData
 * reads each row's ProductionUnit tag and the shared CountersManager.buildCounters map, which is
 * keyed by unit name, to draw a countdown, and calls finishBuilding once a counter completes.
 * Tapping a row either offers to finish an active build for crystals or opens the production
 * dialog. Static state in ArmyManager, CountersManager, TutorialManager and DirtyManager is read
 * and written throughout.
 */
package com.brivofen.gota;

import android.content.Intent;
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

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.dialogs.DialogCallBack;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.dialogs.GeneralDialogCallBack;
import com.brivofen.gota.dialogs.Shop2Dialog;
import com.brivofen.gota.managers.ScreenManager;
import com.brivofen.gota.storage.ActionsLogManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.CountersManager;
import com.brivofen.gota.storage.DirtyManager;
import com.brivofen.gota.storage.TutorialManager;
import com.brivofen.gota.storage.WarLogManager;
import com.brivofen.gota.utils.AnimationTool;
import com.brivofen.gota.utils.DateUtils;
import com.brivofen.gota.utils.ImageUtils;
import com.brivofen.gota.utils.MathUtils;
import com.brivofen.gota.vo.client.ActionLog;
import com.brivofen.gota.vo.client.ActionResult;
import com.brivofen.gota.vo.client.BuildCounter;
import com.brivofen.gota.vo.client.LogItem;
import com.brivofen.gota.vo.server.ProductionUnit;

import java.util.Date;

public class ProductionActivity extends AppCompatActivity {

    /**
     * Reassigned to the matching views of each row on every refreshData pass, so between passes
     * these point at the last row visited.
     */
    private TextView building;
    private ProgressBar progressBar;
    private TextView progressValue;
    private FrameLayout progressContainer;

    private HomeBaseActivity parentActivity = null;
    private LinearLayout itemsContainer;
    /**
     * Number of rows built; rows get view ids 0 to unitsCounter - 1 so refreshData can find them
     * by id.
     */
    private int unitsCounter = 0;
    private LayoutInflater inflater;
    private Handler handler;
    /**
     * Period of the refresh loop in milliseconds.
     */
    private long REFRESH_MILISECONDS = 1000;
    /**
     * Created on the first tap and then reused for every production dialog this screen opens.
     */
    private DialogCallBack dialogCallBack;

    /**
     * Milliseconds to wait after a guided dialog reports back before the Next button reappears.
     */
    public static final int DELAY_IN_TUTORIAL_SHOW = 1000;
    /**
     * Intent extra key; when true, onCreate runs the guided first-build sequence instead of the
     * regular tutorial.
     */
    public static final String FIRST_BUY_SEQUENCE = "FIRST_BUY_SEQUENCE";
    /**
     * Tutorial key that marks this screen's explanation as already seen.
     */
    public static final String PRODUCTION = "PRODUCTION";

    private Animation step1Animation;
    private Animation step2Animation;
    private LinearLayout helpBtn;
    private View ivItem1Container;
    private View ivItem2Container;

    private Button nextTutorial;
    FrameLayout tutorialContainer;
    private FrameLayout onboardingEnabledContainer;
    /**
     * Copied from the intent; while true, refreshData completes every running build on its next
     * tick.
     */
    private boolean isFirstTimeBuySequences;
    private static final String SCREEN_NAME = "Production";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ScreenManager.hideSystemUI(this);
        setContentView(R.layout.activity_production);
        getSupportActionBar().hide();
        inflater = LayoutInflater.from(ProductionActivity.this);
        try {
            Intent intent = getIntent();
            // The flag is read before populateItems because populateItems ends with refreshData,
            // which already uses it to decide whether running builds finish at once.
            isFirstTimeBuySequences = intent.getBooleanExtra(FIRST_BUY_SEQUENCE, false);

            populateItems();
            // Both branches reset tutorialStep to 0. Only the regular branch wires the help button
            // and can skip the overlay when the tutorial was already seen.
            if (isFirstTimeBuySequences) {
                tutorialStep = 0;
                handleFirstTimeBuy();
            } else {
                tutorialStep = 0;
                handleFirstTimeTutorial();
            }
            initUI();
            initListeners();
            startRefreshTimer();
            // Raises the shared DirtyManager production flag.
            DirtyManager.updateProduction = true;
            refreshTutorial();
        } catch (Exception e) {

        }

    }

    /**
     * Applies the GothamBlack font from the assets folder to the screen title.
     */
    private void initUI() {
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);

        Typeface type = Typeface.createFromAsset(getAssets(), "GothamBlack.otf");
        tvTitle.setTypeface(type);
    }

    /**
     * Each shop button records its category in ArmyManager.lastInAppCategory before opening
     * Shop2Dialog, passing 1 for gold and 0 for dark resources.
     */
    private void initListeners() {
        ImageView inAppGoldBtn = findViewById(R.id.inAppGoldBtn);
        inAppGoldBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArmyManager.lastInAppCategory = "GOLD";
                Shop2Dialog.getInstance().show(ProductionActivity.this, 1, null);
            }
        });

        ImageView inAppDarkResourceBtn = findViewById(R.id.inAppDarkResourceBtn);
        inAppDarkResourceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArmyManager.lastInAppCategory = "DARK";
                Shop2Dialog.getInstance().show(ProductionActivity.this, 0, null);
            }
        });

        FrameLayout showFinance = findViewById(R.id.showFinance);
        showFinance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent finance = new Intent(ProductionActivity.this, FinanceActivity.class);
                startActivity(finance);
            }
        });
        // Brought to the front so the finance area sits above overlapping sibling views and
        // receives the tap.
        showFinance.bringToFront();
        showFinance.invalidate();

        Button btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    /**
     * Inflates one row per unit from ArmyManager.getProductionUnits. Each row is filled with the
     * unit's image, name, power use and cost, an overlay when the unit is disabled, and a hint
     * blink at army levels 1 and 2. The ProductionUnit is stored as the row's tag so click
     * handling and refreshData can get it back. Ending with refreshData fills in progress at once
     * instead of waiting one timer period.
     */
    private void populateItems() {
        itemsContainer = (LinearLayout) findViewById(R.id.attackUnitsItemsContainer);
        unitsCounter = 0;
        for (ProductionUnit item : ArmyManager.getProductionUnits()) {
            View myView = inflater.inflate(R.layout.production_item_content, null);
            // Ids restart at 0 on each population, and refreshData relies on them matching 0 to
            // unitsCounter - 1.
            myView.setId(unitsCounter);
            unitsCounter++;
            ImageView imageView = (ImageView) myView.findViewById(R.id.imageView);
            int imageID = ImageUtils.getImageByName(item.getName());
            imageView.setImageResource(imageID);
            String isEnabled = ArmyManager.isProductionUnitEnabled(item);
            View enabledContainer = myView.findViewById(R.id.enabledContainer);
            TextView disabledMessage = (TextView) myView.findViewById(R.id.disabledMessage);
            // isProductionUnitEnabled returns "TRUE" for a usable unit; any other string is the
            // reason text shown on the disabled overlay.
            if (isEnabled.equals("TRUE")) {
                enabledContainer.setVisibility(View.INVISIBLE);
                disabledMessage.setVisibility(View.INVISIBLE);
            } else {
                enabledContainer.setVisibility(View.VISIBLE);
                disabledMessage.setVisibility(View.VISIBLE);
                disabledMessage.setText(isEnabled);
            }
            String productionUnitName = String.valueOf(item.getName());

            TextView name = (TextView) myView.findViewById(R.id.productionName);
            name.setText(productionUnitName);
            TextView owned = (TextView) myView.findViewById(R.id.ownedValue);
            Button actionButton = (Button) myView.findViewById(R.id.btnAction);
            TextView consumesValue = (TextView) myView.findViewById(R.id.consumesValue);
            // Power consumption is shown with a kw suffix, for example a power of 20 shows as
            // 20kw.
            consumesValue.setText(String.valueOf(item.getPower()) + "kw");
            setOwned(item, productionUnitName, owned, actionButton);
            TextView cost = (TextView) myView.findViewById(R.id.costValue);
            cost.setText(DateUtils.getCommaSeperatedNumber(ArmyManager.getProductionUnitCost(item)));

            // Draws attention to the Power Plant at army level 1 and to the Barracks at level 2
            // with five 500 ms blinks.
            if (ArmyManager.army.getLevel() == 1 && productionUnitName.equals("Power Plant")) {
                AnimationTool.blink(myView, 500, 5);
            } else if (ArmyManager.army.getLevel() == 2 && productionUnitName.equals("Barracks")) {
                AnimationTool.blink(myView, 500, 5);
            }
            // The button passes the row, not itself, because the ProductionUnit tag is set only on
            // the row.
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doClickLogic(myView);
                }
            });
            setClickListener(myView);
            myView.setTag(item);
            itemsContainer.addView(myView);
        }
        refreshData();
    }

    /**
     * Sets the owned label and the action caption by unit name. Gold Mine shows amount over the
     * mine limit, such as 3/10, with BUILD. Power Plant shows the plain count with BUILD. Every
     * other unit gets UPGRADE, and army buildings show "Level n", or an empty label at level 0.
     * Other units keep their current owned text.
     */
    private void setOwned(ProductionUnit item, String productionUnitName, TextView owned, Button actionButton) {
        if (productionUnitName.equals("Gold Mine")) {
            owned.setText(String.format("%s/%s", item.getAmount(), ArmyManager.getMaxResourcesMines()));
            actionButton.setText("BUILD");
        } else if (productionUnitName.equals("Power Plant")) {
            owned.setText(String.valueOf(item.getAmount()));
            actionButton.setText("BUILD");
        } else {
            actionButton.setText("UPGRADE");
            if (ArmyManager.isProductionUnitIsArmyBuilding(productionUnitName)) {
                int level = item.getAmount();
                owned.setText(level > 0 ? String.format("Level %s", level) : "");
            }
        }
    }

    /**
     * Runs once a second from refreshRunner and also after each finished build. Per row it redraws
     * the enabled state, owned label and cost, then looks for a build counter under the unit's
     * name. For a running build, the bar shows elapsed over total time and the label shows the
     * remaining time. For example, a counter started 15000 ms ago with a 60000 ms total gives
     * getPercentage(15000, 60000) and a countdown of 45000 ms.
     */
    public void refreshData() {
        for (int child = 0; child < unitsCounter; child++) {
            View productionView = itemsContainer.findViewById(child);
            progressBar = (ProgressBar) productionView.findViewById(R.id.buildProgress);
            progressValue = (TextView) productionView.findViewById(R.id.progressValue);
            building = (TextView) productionView.findViewById(R.id.building);
            progressContainer = (FrameLayout) productionView.findViewById(R.id.progressContainer);
            ProductionUnit item = (ProductionUnit) productionView.getTag();
            String isEnabled = ArmyManager.isProductionUnitEnabled(item);
            View enabledContainer = productionView.findViewById(R.id.enabledContainer);
            TextView disabledMessage = (TextView) productionView.findViewById(R.id.disabledMessage);
            if (isEnabled.equals("TRUE")) {
                enabledContainer.setVisibility(View.INVISIBLE);
                disabledMessage.setVisibility(View.INVISIBLE);
            } else {
                enabledContainer.setVisibility(View.VISIBLE);
                disabledMessage.setVisibility(View.VISIBLE);
                disabledMessage.setText(isEnabled);
            }
            TextView owned = (TextView) productionView.findViewById(R.id.ownedValue);
            Button actionButton = (Button) productionView.findViewById(R.id.btnAction);
            setOwned(item, item.getName(), owned, actionButton);
            TextView cost = (TextView) productionView.findViewById(R.id.costValue);

            cost.setText(DateUtils.getCommaSeperatedNumber(ArmyManager.getProductionUnitCost(item)));

            // Counters are keyed by unit name, so each unit has at most one active build.
            if (CountersManager.buildCounters != null && CountersManager.buildCounters.containsKey(item.getName())) {
                BuildCounter counter = CountersManager.buildCounters.get(item.getName());
                // The total comes from getTotalBuildTime and uses the unit's current amount, so
                // later upgrades of the same unit take longer.
                long endTime = counter.getStartTime() +
                        getTotalBuildTime(item, counter);

                int buildProgress = MathUtils.getPercentage(
                        System.currentTimeMillis() -
                                counter.getStartTime(),
                        endTime -
                                counter.getStartTime());
                progressContainer.setVisibility(View.VISIBLE);
                progressValue
                        .setText(DateUtils.getCountDownString((endTime - counter
                                .getStartTime())
                                -
                                (System.currentTimeMillis() - counter
                                        .getStartTime())));
                progressBar.setProgress(buildProgress);
                // Power Plant and Gold Mine builds add units, so they show the batch size; other
                // units are upgraded in place.
                if (item.getName().equals("Power Plant") || item.getName().equals("Gold Mine"))
                    building.setText("Building (" + counter.getBuildAmount() + ")");
                else
                    building.setText("Upgrading");
                // The action button is hidden while a build runs, so a tap on the row is the only
                // way to reach the finish-now dialog.
                actionButton.setVisibility(View.INVISIBLE);
                // A build also completes when the counter is flagged to finish now, or while
                // TutorialManager.isFirstTime or the guided sequence is active, which makes
                // tutorial builds complete on the next tick.
                if (buildProgress >= 100 || counter.isFinishNow() || TutorialManager.isFirstTime || isFirstTimeBuySequences) {
                    finishBuilding(progressContainer, item, counter);
                }
            } else {
                progressContainer.setVisibility(View.INVISIBLE);
                actionButton.setVisibility(View.VISIBLE);
            }
        }

        updateBars();
    }

    /**
     * Adds the counter's build amount to the unit, for example 2 owned plus a batch of 3 gives 5.
     * It measures the change in army worth around that step and shows the difference as a toast.
     * It then saves the army and counters, logs the completed batch to the war log, and refreshes
     * the screen.
     */
    private void finishBuilding(FrameLayout progress, ProductionUnit item, BuildCounter counterToDel) {
        long worth = ArmyManager.calculateWorth();
        item.setAmount(item.getAmount() + counterToDel.getBuildAmount());
        long worth2 = ArmyManager.calculateWorth();
        ActionResult result = new ActionResult(null, null, null, null, worth2 - worth, false);
        ArmyManager.showActionResultsToast(this, result);
        ArmyManager.saveArmyOnLocal(this);
        progress.setVisibility(View.INVISIBLE);
        // The counter is removed before the refreshData call below, so that nested pass finds no
        // counter for this unit and does not finish it a second time.
        CountersManager.deleteBuildCounter(counterToDel);
        CountersManager.saveCountersOnLocal(this);
        LogItem logItem = new LogItem(counterToDel.getBuildAmount() + " " +
                counterToDel.getUnit().getName(),
                this.getResources().getString(R.string.attack_force_ready),
                System.currentTimeMillis(),
                item.getImage());
        // The entry text is the batch size and the unit name, for example "3 Power Plant".
        WarLogManager.addLog(logItem, ProductionActivity.this);
        updateBars();
        refreshData();
    }

    private void setClickListener(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doClickLogic(view);
            }
        });
    }

    /**
     * For a unit with a running build, asks whether to finish it for crystals. For any other unit,
     * opens the production dialog with the shared callback.
     */
    private void doClickLogic(View view) {
        final ProductionUnit productionUnit = (ProductionUnit) view.getTag();
        if (ArmyManager.isProductionUnitEnabled(productionUnit) != "TRUE") {
            return;
        }
        // refresh flags production as changed and redraws the bars. redirect advances onboarding
        // from step 5 to 6 or from step 9 to 10 and logs the step as an action, so the onboarding
        // flow moves on after the user acts in the dialog.
        if (dialogCallBack == null) {
            dialogCallBack = new DialogCallBack() {
                @Override
                public void refresh() {
                    DirtyManager.updateProduction = true;
                    updateBars();
                }

                @Override
                public void redirect() {
                    if (TutorialManager.onBoardingStep == 5) {
                        ActionsLogManager.addActionLog(new ActionLog(new Date().getTime(), "Production", "tutorial", "5"), ProductionActivity.this);
                        TutorialManager.onBoardingStep = 6;
                    }
                    if (TutorialManager.onBoardingStep == 9) {
                        ActionsLogManager.addActionLog(new ActionLog(new Date().getTime(), "Production", "tutorial", "9"), ProductionActivity.this);
                        TutorialManager.onBoardingStep = 10;
                    }

                    updateBars();
                }
            };
        }

        if (CountersManager.buildCounters != null && CountersManager.buildCounters.containsKey(productionUnit.getName())) {
            final BuildCounter counter = CountersManager.buildCounters.get(productionUnit.getName());
            // The same time as refreshData shows.
            long endTime = counter.getStartTime() + getTotalBuildTime(productionUnit, counter);
            // Remaining minutes, one crystal per minute
            int wait = (int) Math.round((((endTime) - counter.getStartTime()) -
                    (System.currentTimeMillis() - counter.getStartTime())) /
                    ArmyManager.MINUTE);
            // A build past its end time that has not finished yet still costs one crystal.
            if (wait <= 0) {
                wait = 1;
            }
            final int crystalsToFinish = wait;
            DialogManager.showSimpleDialog(this, getLayoutInflater(), "", "Finish now?", String.format("Finish building for %s crystals?", crystalsToFinish), false, true, "Finish now", "", new GeneralDialogCallBack() {
                @Override
                public void onOk() {
                    // The one-second loop may finish and delete the counter while the dialog is
                    // open. Checking that the map still holds this exact counter prevents charging
                    // for a build that has already completed.
                    if (CountersManager.buildCounters == null || CountersManager.buildCounters.get(productionUnit.getName()) != counter) {
                        return;
                    }
                    // When the player has fewer crystals than the price, nothing is deducted and
                    // the no-crystals dialog is shown instead.
                    if (ArmyManager.army.getBlackCoins() < crystalsToFinish) {
                        DialogManager.showNoCrystalsDialog(ProductionActivity.this);
                        return;
                    }
                    //Finish Now
                    ArmyManager.army.setBlackCoins(ArmyManager.army.getBlackCoins() - crystalsToFinish);
                    ArmyManager.saveArmyOnLocal(ProductionActivity.this);
                    // Passes the shared progressContainer field, which refreshData last set to the
                    // last row's container.
                    finishBuilding(progressContainer, productionUnit, counter);
                    updateBars();
                }

                @Override
                public void onCancel() {
                }
            }, false);
        } else {
            // Opens the production dialog for this unit with the lazily built callback, so its
            // refresh and redirect update this screen.
            DialogManager.openDialog(inflater, this, productionUnit.getName(), productionUnit, "PRODUCTION", 5, null, dialogCallBack, null, 0, false, false);
        }
    }

    /**
     * While the HOME_BASE tutorial is unfinished, onboarding step 5 blinks the first item
     * container and step 8 blinks the second one. Step 8 also moves on to step 9, which the dialog
     * callback's redirect later turns into step 10.
     */
    private void refreshTutorial() {
        if (!TutorialManager.getTutorialValue("HOME_BASE") && TutorialManager.onBoardingStep == 5) {
            ivItem1Container.setVisibility(View.VISIBLE);
            step1Animation = AnimationTool.blink(ivItem1Container, 500, 100);
        }
        if (!TutorialManager.getTutorialValue("HOME_BASE") && TutorialManager.onBoardingStep == 8) {
            ivItem2Container.setVisibility(View.VISIBLE);
            step2Animation = AnimationTool.blink(ivItem2Container, 500, 100);
            TutorialManager.onBoardingStep = 9;
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // Redraws the bars when the screen returns, for example after the shop or finance screen
        // changed resources.
        updateBars();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Most units take their build time multiplied by the current amount, with an amount of 0
     * counted as 1: a 30000 ms unit at amount 0 takes 30000 ms, at amount 3 takes 90000 ms. Power
     * Plant and Gold Mine instead take ten seconds per unit in the batch, so a batch of 4 takes
     * SECOND * 40. Either result is capped by ArmyManager.capBuildingsBuildTime.
     */
    private static long getTotalBuildTime(ProductionUnit item, BuildCounter counter) {
        long amount = item.getAmount() == 0 ? 1 : item.getAmount();
        long totalBuildTime = item.getBuildTime() * amount;
        if (item.getName().equals("Power Plant") || item.getName().equals("Gold Mine")) {
            totalBuildTime = (ArmyManager.SECOND * 10 * counter.getBuildAmount());
        }
        return ArmyManager.capBuildingsBuildTime(totalBuildTime);
    }

    @Override
    protected void onDestroy() {
        // Removes the pending refreshRunner so the loop stops touching views once the activity is
        // destroyed.
        if (handler != null) {
            handler.removeCallbacks(refreshRunner);
        }
        super.onDestroy();
    }

    private void handleFirstTimeBuy() {
        showFirstBuildTutorial();
    }

    /**
     * The help button restarts the tutorial from step 0 and relabels the Next button. On entry,
     * the tutorial shows only when the PRODUCTION flag is still unset.
     */
    private void handleFirstTimeTutorial() {
        nextTutorial = (Button) findViewById(R.id.nextTutorial);
        helpBtn = (LinearLayout) findViewById(R.id.helpBtn);
        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextTutorial.setText("NEXT");
                tutorialStep = 0;
                showTutorial();
            }
        });
        tutorialContainer = (FrameLayout) findViewById(R.id.tutorialContainer);
        if (!TutorialManager.getTutorialValue(PRODUCTION)) {
            showTutorial();
        } else {
            tutorialContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by the regular tutorial and the guided sequence; each Next tap increments it and
     * picks the text to show.
     */
    int tutorialStep = 0;

    /**
     * Steps 1 to 6 replace the text, step 6 relabels the button FINISH, and step 7 closes the
     * tutorial. Skip closes it at any step. setOnClickListener replaces the previous listener, so
     * restarting from help does not stack handlers.
     */
    private void showTutorial() {
        tutorialContainer = (FrameLayout) findViewById(R.id.tutorialContainer);
        tutorialContainer.setVisibility(View.VISIBLE);
        final TextView tutorialText = (TextView) findViewById(R.id.tutorialText);
        tutorialText.setText("Production units are the core building blocks of your army.");
        nextTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tutorialStep++;
                if (tutorialStep == 1) {
                    tutorialText.setText("Power plants are essential to run your army.\n  Gold mines, civilian buildings and attack buildings consumes power on each action.");
                }
                if (tutorialStep == 2) {
                    tutorialText.setText("Gold mines generates gold which is required to build different units.\n Each gold mine produce 50 gold on each action.");
                }
                if (tutorialStep == 3) {
                    tutorialText.setText("Workers are essential and required by all production units.\n  Each worker gets a salary (1 gold) on each action");
                }
                if (tutorialStep == 4) {
                    tutorialText.setText("soldiers are required to man defense and attack units.\n  Each soldier gets a salary (1 gold) on each action");
                }
                if (tutorialStep == 5) {
                    tutorialText.setText("Other production units like: barracks, heavy factory, airport and more, are facilities required to build attack and defense units.");
                }
                if (tutorialStep == 6) {
                    tutorialText.setText("You can build more attack units from the same type to get more build capacity at the 'ATTACK UNITS' screen");
                    nextTutorial.setText("FINISH");
                }

                if (tutorialStep == 7) {
                    finishTutorial();
                }

            }
        });
        TextView skipTutorial = (TextView) findViewById(R.id.skipTutorial);
        skipTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishTutorial();
            }
        });
    }

    /**
     * Marks both the PRODUCTION and HOME_BASE_PRODUCTION tutorials as seen and saves them, so
     * neither shows again.
     */
    private void finishTutorial() {
        tutorialContainer.setVisibility(View.GONE);
        TutorialManager.setTutorialValue(PRODUCTION, true);
        TutorialManager.setTutorialValue("HOME_BASE_PRODUCTION", true);
        TutorialManager.saveOnLocal(this);
    }

    /**
     * Guided flow. Step 1 opens the Power Plant dialog, step 2 the Gold Mine dialog, and step 3
     * hides the onboarding overlay, marks the tutorial done and closes the screen. After steps 1
     * and 2 the Next button stays hidden until the dialog calls back, so the user must act in each
     * dialog before moving on.
     */
    private void showFirstBuildTutorial() {
        nextTutorial = (Button) findViewById(R.id.nextTutorial);
        tutorialContainer = (FrameLayout) findViewById(R.id.tutorialContainer);
        onboardingEnabledContainer = (FrameLayout) findViewById(R.id.onboardingEnabledContainer);
        tutorialContainer.setVisibility(View.VISIBLE);
        onboardingEnabledContainer.setVisibility(View.VISIBLE);
        final TextView tutorialText = (TextView) findViewById(R.id.tutorialText);
        tutorialText.setText("Let's build some power plants to power up our army");
        nextTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tutorialStep++;
                if (tutorialStep == 1) {
                    tutorialText.setText("Let's build some gold mines to generate gold for us.");
                    DialogManager.openDialog(inflater, ProductionActivity.this, "Power Plant", ArmyManager.getProductionUnitByName("Power Plant"), "PRODUCTION", 5, null, new DialogCallBack() {
                        @Override
                        public void refresh() {
                            delayNextVisibility();
                        }

                        @Override
                        public void redirect() {
                            delayNextVisibility();
                        }
                    }, null, 4, true, true);
                    nextTutorial.setVisibility(View.INVISIBLE);
                }

                if (tutorialStep == 2) {
                    tutorialText.setText("Great job! Your gold mines will generate gold on each action. We have just build the basic production units to run our army.");
                    DialogManager.openDialog(inflater, ProductionActivity.this, "Gold Mine", ArmyManager.getProductionUnitByName("Gold Mine"), "PRODUCTION", 5, null, new DialogCallBack() {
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

                if (tutorialStep == 3) {
                    onboardingEnabledContainer.setVisibility(View.GONE);
                    finishTutorial();
                    finish();
                }

            }
        });
        TextView skipTutorial = (TextView) findViewById(R.id.skipTutorial);
        // Skip is hidden here, so the guided sequence can only end through its steps.
        skipTutorial.setVisibility(View.INVISIBLE);
    }


    /**
     * Shows the Next button again DELAY_IN_TUTORIAL_SHOW ms after a guided dialog reports back,
     * using a fresh Handler for each call.
     */
    private void delayNextVisibility() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                nextTutorial.setVisibility(View.VISIBLE);
            }
        }, DELAY_IN_TUTORIAL_SHOW);
    }


    /**
     * Redraws power, resources and crystals. Nothing is drawn while ArmyManager.army is null.
     */
    private void updateBars() {
        try {
            if (ArmyManager.army != null) {
                updatePower();
                updateResources();
                updateCrystals();
            }
        } catch (Exception x) {

        }
    }

    /**
     * The crystal bar is fixed at 0 of 100, so only the text shows the crystal count.
     */
    private void updateCrystals() {
        ProgressBar blackCoins = (ProgressBar) findViewById(R.id.blackCoinsProgress);
        blackCoins.setMax(100);
        blackCoins.setProgress(0);
        TextView blackCoinsValue = (TextView) findViewById(R.id.blackCoinsValue);
        blackCoinsValue.setText(String.valueOf(ArmyManager.army.getBlackCoins()));

    }

    private void updatePower() {
        // Recalculates power first, so the text and bar below read the updated value.
        ArmyManager.updatePower(this);
        TextView powerValue = (TextView) findViewById(R.id.powerValue);
        powerValue.setText(ArmyManager.getPowerCalculationString());
        ProgressBar powerProgress = (ProgressBar) findViewById(R.id.powerProgress);
        powerProgress.setMax(100);
        // The bar uses a 0 to 100 scale with the army's power value cast to int.
        powerProgress.setProgress((int) ArmyManager.army.getPower());

    }

    private void updateResources() {
        TextView resourcesValue = (TextView) findViewById(R.id.resourcesValue);
        resourcesValue.setText(DateUtils.getCommaSeperatedNumber(ArmyManager.army.getResources()));
        // As with crystals, this bar stays at 0 and the comma-separated text carries the value.
        ProgressBar resourcesProgress = (ProgressBar) findViewById(R.id.resorcesProgress);
        resourcesProgress.setMax(100);
        resourcesProgress.setProgress(0);
    }


    public void startRefreshTimer() {
        // The handler check keeps a second call from starting a parallel loop.
        if (handler != null) {
            return;
        }
        handler = new Handler();
        // The first tick comes one period after start, because populateItems has already refreshed
        // once.
        handler.postDelayed(refreshRunner, REFRESH_MILISECONDS);
    }

    /**
     * Each run refreshes and then reposts itself, so the loop continues until onDestroy removes
     * it.
     */
    private Runnable refreshRunner = new Runnable() {
        @Override
        public void run() {
            refreshData();
            handler.postDelayed(this, REFRESH_MILISECONDS);
        }
    };

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
