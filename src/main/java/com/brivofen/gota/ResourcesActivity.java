/*
 * Shows one row per natural resource the army holds, with its owned amount, latest market worth on
 * a min-to-max bar and its mining progress, plus header bars for power, gold and crystals.
 * onCreate builds the rows once from ArmyManager.army, tagging each with its NaturalResource and
 * giving it a sequential view id. A Handler then runs refreshData every second; it finds rows by
 * those ids, advances or completes any build counter held in CountersManager, and saves the
 * results locally. Tapping a row either opens the manage-resource dialog or, while mining runs,
 * offers to finish at once for crystals. The timer starts in onCreate and onResume and stops in
 * onStop, and a first-visit tutorial steps through fixed texts.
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
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.CountersManager;
import com.brivofen.gota.storage.NaturalResourcesManager;
import com.brivofen.gota.storage.TutorialManager;
import com.brivofen.gota.utils.DateUtils;
import com.brivofen.gota.utils.ImageUtils;
import com.brivofen.gota.utils.MathUtils;
import com.brivofen.gota.vo.client.BuildCounter;
import com.brivofen.gota.vo.server.NaturalResource;
import com.brivofen.gota.vo.server.NaturalResourceTrend;
import com.warkiz.widget.ColorCollector;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ResourcesActivity extends AppCompatActivity {


    public static final String RESOURCES = "RESOURCES";
    private static final String SCREEN_NAME = "Resources";

    /**
     * This field and the widget fields after it are scratch references, overwritten for each row
     * in populateItems and refreshData; after a loop they point at the last row handled.
     */
    private IndicatorSeekBar seekBarUnitWorth;

    private ProgressBar progressBar;
    private TextView progressValue;
    private TextView costValue;
    private LinearLayout helpBtn;
    private TextView building;
    private TextView tvUnitWorth;
    private LinearLayout progressContainer;
    private Animation step1Animation;

    /**
     * Index of the tutorial text shown; the next-button listener raises it, and the help button
     * resets it to 0.
     */
    int tutorialStep = 0;

    private Button nextTutorial;

    FrameLayout tutorialContainer;

    /**
     * Null whenever the refresh timer is stopped; startRefreshTimer and onStop use that to avoid
     * posting twice and to restart after a stop.
     */
    private Handler handler;
    private long REFRESH_MILISECONDS = 1000;

    /**
     * Number of rows built; rows carry view ids 0 to unitsCounter - 1, which refreshData relies on
     * to find them.
     */
    private int unitsCounter = 0;
    /**
     * Created lazily on the first row tap and reused, so dialogs that refresh the screen all call
     * back into refreshData.
     */
    private DialogCallBack dialogCallBack;
    private LinearLayout itemsContainer;
    private View ivItem1Container;
    private LayoutInflater inflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ScreenManager.hideSystemUI(this);
        setContentView(R.layout.activity_resources);
        getSupportActionBar().hide();
        inflater = LayoutInflater.from(this);
        // The tutorial is wired before the try block, so an exception while building rows does not
        // stop the first-visit tutorial from showing.
        handleFirstTimeTutorial();

        // An exception in any step silently skips the steps after it; startRefreshTimer also runs
        // from onResume, so the timer still starts in that case.
        try {
            // Rows are built before the trend request is sent, so on a first visit with no cached
            // trends the worth shows N/A until the activity is created again.
            populateItems();
            initUI();
            initListeners();
            refreshTutorial();
            getTrendsFromServer();
            startRefreshTimer();
        } catch (Exception e) {
        }

    }

    private void initUI() {
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        Typeface type = Typeface.createFromAsset(getAssets(), "GothamBlack.otf");
        tvTitle.setTypeface(type);
    }

    private void initListeners() {
        ImageView inAppGoldBtn = (ImageView) findViewById(R.id.inAppGoldBtn);
        inAppGoldBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArmyManager.lastInAppCategory = "GOLD";
                Shop2Dialog.getInstance().show(ResourcesActivity.this, 1,null);
            }
        });

        ImageView inAppDarkResourceBtn = (ImageView) findViewById(R.id.inAppDarkResourceBtn);
        inAppDarkResourceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArmyManager.lastInAppCategory = "DARK";
                Shop2Dialog.getInstance().show(ResourcesActivity.this, 0,null);
            }
        });

        FrameLayout showTrend = (FrameLayout) findViewById(R.id.showTrend);
        showTrend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ResourcesActivity.this, TradeMarketActivity.class);
                startActivity(intent);
            }
        });
        // Raised above sibling views so its taps are not taken by overlapping layouts.
        showTrend.bringToFront();
        showTrend.invalidate();

        Button btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResourcesActivity.this.onBackPressed();
            }
        });
    }

    private void getTrendsFromServer() {

        // The request is made only while no trends are cached, so the shared list is fetched at
        // most once per process unless something clears it.
        if (NaturalResourcesManager.naturalResourceTrends == null) {
            Date end = new Date();
            // trends of the last seven days
            Date start = new Date(end.getTime() - 604800000L);
            RemoteService.getInstance().getNaturalResourcesServiceApi().getTrends("", start.getTime(), end.getTime(), new Callback<List<NaturalResourceTrend>>() {
                @Override
                public void success(List<NaturalResourceTrend> naturalResourceTrends, Response response) {
                    // Stored statically for NaturalResourcesManager.getLatestDate, getMaxValue and
                    // getMinValue, which populateItems reads.
                    NaturalResourcesManager.naturalResourceTrends = naturalResourceTrends;
                }

                @Override
                public void failure(RetrofitError error) {
                    System.out.println(error);
                }
            });
        }
    }

    private void populateItems() {
        // With no army or no resource list nothing is built and unitsCounter stays 0, so
        // refreshData loops over no rows.
        if (ArmyManager.army != null && ArmyManager.army.getNaturalResources() != null) {
            unitsCounter = 0;
            for (final NaturalResource naturalResource : ArmyManager.army.getNaturalResources()) {

                View item = inflater.inflate(R.layout.natural_resource_item_content, null);

                itemsContainer = (LinearLayout) findViewById(R.id.attackUnitsItemsContainer);

                progressBar = (ProgressBar) item.findViewById(R.id.buildProgress);
                progressValue = (TextView) item.findViewById(R.id.progressValue);

                tvUnitWorth = (TextView) item.findViewById(R.id.tvUnitWorth);
                seekBarUnitWorth = (IndicatorSeekBar) item.findViewById(R.id.seekBarUnitWorth);

                building = (TextView) item.findViewById(R.id.building);
                progressContainer = (LinearLayout) item.findViewById(R.id.progressContainer);

                // Sequential ids let refreshData look each row up with
                // itemsContainer.findViewById(i) instead of holding a list of views.
                item.setId(unitsCounter);

                unitsCounter++;

                ImageView imageView = (ImageView) item.findViewById(R.id.imageView);
                imageView.setImageResource(ImageUtils.getImageByName(naturalResource.getName()));

                String name = String.valueOf(naturalResource.getName());
                ((TextView) item.findViewById(R.id.productionName)).setText(name);

                NaturalResourceTrend latestNaturalResourceTrend = NaturalResourcesManager.getLatestDate(naturalResource.getName());
                NaturalResourceTrend maxNaturalResourceTrend = NaturalResourcesManager.getMaxValue(naturalResource.getName());
                NaturalResourceTrend minNaturalResourceTrend = NaturalResourcesManager.getMinValue(naturalResource.getName());

                // The min and max trends are used only when a latest trend exists; the bar then
                // spans the week's lowest to highest worth with the thumb at the latest value.
                if (latestNaturalResourceTrend != null) {
                    tvUnitWorth.setText(DateUtils.getCommaSeperatedNumber((long) latestNaturalResourceTrend.getValue()));
                    initSeekBar(seekBarUnitWorth, (float) minNaturalResourceTrend.getValue(), (float) maxNaturalResourceTrend.getValue(), (float) latestNaturalResourceTrend.getValue());
                } else {
                    tvUnitWorth.setText("N/A");
                }

                TextView ownedValue = (TextView) item.findViewById(R.id.ownedValue);
                Button button = (Button) item.findViewById(R.id.btnAction);

                setOwned(naturalResource, name, ownedValue, button);

                // Any worker count above zero shows a full bar labelled "Mining..."; refreshData
                // later replaces this with real counter progress or hides it.
                if(naturalResource.getWorkers()>0){
                    progressContainer.setVisibility(View.VISIBLE);
                    progressBar.setProgress(100);
                    building.setText("Mining...");
                }else {
                    progressContainer.setVisibility(View.INVISIBLE);
                }

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        doClickLogic(item);
                    }
                });

                setClickListener(item);

                // The tag is how refreshData, doClickLogic and the button listener get back to the
                // resource a row shows.
                item.setTag(naturalResource);

                itemsContainer.addView(item);
            }
        }
    }

    /**
     * Shows the owned amount with comma grouping and sets the action label; the name argument is
     * not read.
     */
    private void setOwned(NaturalResource nr, String name, TextView ownedValue, Button button) {
        String owned = DateUtils.getCommaSeperatedNumber((long) nr.getAmount());
        ownedValue.setText(owned);
        button.setText("MINE");
    }

    /**
     * Called every second by refreshRunner and by the dialog callback. A row with a build counter
     * keyed by its resource name shows progress and hides its button; a row without one shows the
     * button and hides progress. Owned amounts here are shown without comma grouping, unlike
     * setOwned.
     */
    public void refreshData() {

        for (int i = 0; i < unitsCounter; i++) {

            View item = itemsContainer.findViewById(i);

            progressBar = (ProgressBar) item.findViewById(R.id.buildProgress);
            progressValue = (TextView) item.findViewById(R.id.progressValue);
            building = (TextView) item.findViewById(R.id.building);
            progressContainer = (LinearLayout) item.findViewById(R.id.progressContainer);


            NaturalResource naturalResource = (NaturalResource) item.getTag();

            TextView ownedValue = (TextView) item.findViewById(R.id.ownedValue);
            ownedValue.setText(String.valueOf(naturalResource.getAmount()));

            Button button = (Button) item.findViewById(R.id.btnAction);

            if (CountersManager.buildCounters != null && CountersManager.buildCounters.containsKey(naturalResource.getName())) {
                BuildCounter buildCounter = CountersManager.buildCounters.get(naturalResource.getName());
                // Build time is ten ArmyManager.SECOND units per unit ordered, passed through
                // capResourcesBuildTime; for 3 units the uncapped value is 30 ×
                // ArmyManager.SECOND.
                long totalBuildTime = ArmyManager.capResourcesBuildTime(ArmyManager.SECOND * 10 * buildCounter.getBuildAmount());
                long finishTime = buildCounter.getStartTime() + totalBuildTime;

                // Elapsed time since start, as a percentage of the total build time; finishTime -
                // startTime is simply totalBuildTime.
                int percentage = MathUtils.getPercentage(System.currentTimeMillis() - buildCounter.getStartTime(), finishTime - buildCounter.getStartTime());
                progressContainer.setVisibility(View.VISIBLE);
                // Remaining time is total build time minus elapsed time; once the build is past
                // its finish it goes negative, but the row is completed on this same pass.
                progressValue.setText(DateUtils.getCountDownString(finishTime - buildCounter.getStartTime() - (System.currentTimeMillis() - buildCounter.getStartTime())));
                progressBar.setProgress(percentage);
                building.setText("Mining (" + buildCounter.getBuildAmount() + ")");
                button.setVisibility(View.INVISIBLE);

                // The build is applied when time is up, when the counter is marked finish-now, or
                // at once on a first run, so first-run mining never waits.
                if (percentage >= 100 || buildCounter.isFinishNow() || TutorialManager.isFirstTime) {
                    progressContainer.setVisibility(View.INVISIBLE);
                    finishBuilding(naturalResource, buildCounter);
                }
            } else {
                button.setVisibility(View.VISIBLE);
                progressContainer.setVisibility(View.INVISIBLE);
            }
        }

        updateBars();
    }

    /**
     * Adds the built amount to the resource, then removes the counter, saving both locally.
     * Removing the counter is what stops refreshData and doClickLogic from treating the resource
     * as still mining.
     */
    private void finishBuilding(NaturalResource naturalResource, BuildCounter buildCounter) {
        naturalResource.setAmount(naturalResource.getAmount() + buildCounter.getBuildAmount());
        ArmyManager.saveArmyOnLocal(this);
        CountersManager.deleteBuildCounter(buildCounter);
        CountersManager.saveCountersOnLocal(this);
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

    /**
     * Called for a tap on a row or on its action button; the view must be a row tagged with a
     * NaturalResource.
     */
    private void doClickLogic(View view) {
        final NaturalResource naturalResource = (NaturalResource) view.getTag();
        if (dialogCallBack == null) {
            dialogCallBack = new DialogCallBack() {
                @Override
                public void refresh() {
                    refreshData();
                }

                @Override
                public void redirect() {

                }
            };
        }

        if (CountersManager.buildCounters != null && CountersManager.buildCounters.containsKey(naturalResource.getName())) {
            final BuildCounter buildCounter2 = CountersManager.buildCounters.get(naturalResource.getName());
            long totalBuildTime = ArmyManager.capResourcesBuildTime(ArmyManager.SECOND * 10 * buildCounter2.getBuildAmount());
            long finishTime = buildCounter2.getStartTime() + totalBuildTime;
            long remainningTime = finishTime - buildCounter2.getStartTime() - (System.currentTimeMillis() - buildCounter2.getStartTime());

            // Price is the remaining time in ArmyManager.MINUTE units; a build already at or past
            // its finish gives zero or less and is clamped to 1 crystal.
            int crystals = Math.round(remainningTime / ArmyManager.MINUTE);

            if (crystals <= 0) {
                crystals = 1;
            }


            final int crystalsToFinish = crystals;
            DialogManager.showSimpleDialog(this, getLayoutInflater(), "", "Finish now?", String.format("Finish building for %s crystals?", crystalsToFinish), false, true,
                    "Finish now", "", new GeneralDialogCallBack() {
                        @Override
                        public void onOk() {
                            // The timer may finish and delete this counter while the dialog is
                            // open; checking that the same counter object is still stored stops
                            // the player from paying for a build that has already been applied.
                            if (CountersManager.buildCounters == null || CountersManager.buildCounters.get(naturalResource.getName()) != buildCounter2) {
                                return;
                            }
                            // Crystals are taken and saved before finishBuilding adds the
                            // resources, and nothing is charged when the balance is short.
                            if (ArmyManager.army.getBlackCoins() < crystalsToFinish) {
                                DialogManager.showNoCrystalsDialog(ResourcesActivity.this);
                            } else {
                                // get charged
                                ArmyManager.army.setBlackCoins(ArmyManager.army.getBlackCoins() - crystalsToFinish);
                                ArmyManager.saveArmyOnLocal(ResourcesActivity.this);
                                finishBuilding(naturalResource, buildCounter2);
                            }
                        }

                        @Override
                        public void onCancel() {
                            // do nothing
                        }
                    }, false);

        } else {
            // With no build running, the tap opens the resource management dialog, whose refresh
            // callback redraws the rows.
            DialogManager.openManageResource(naturalResource, this, dialogCallBack);
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Header bars are redrawn on every return to the screen, since other screens may have
        // changed the army.
        updateBars();
        startRefreshTimer();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing the pending runnable stops the refresh loop; clearing the handler lets the next
        // onResume start a fresh one.
        if (handler != null) {
            handler.removeCallbacks(refreshRunner);
            handler = null;
        }
    }

    private void refreshTutorial() {
    }

    /**
     * The tutorial appears unless the NATURAL_RESOURCES flag has been saved, and the help button
     * replays it from the first text.
     */
    private void handleFirstTimeTutorial() {
        nextTutorial = (Button) findViewById(R.id.nextTutorial);

        helpBtn = (LinearLayout) findViewById(R.id.helpBtn);
        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextTutorial.setText("NEXT");
                tutorialStep = 0;
                showTutorial();
            }
        });

        tutorialContainer = (FrameLayout) findViewById(R.id.tutorialContainer);
        if (TutorialManager.getTutorialValue("NATURAL_RESOURCES")) {
            tutorialContainer.setVisibility(View.GONE);
        } else {

            showTutorial();
        }

    }

    /**
     * Each call resets the first text and installs a new next-button listener. Steps 1 to 6
     * replace the text, step 6 relabels the button FINISH, and step 7 closes the tutorial.
     */
    private void showTutorial() {


        tutorialContainer.setVisibility(View.VISIBLE);


        final TextView tutorialText = (TextView) findViewById(R.id.tutorialText);
        tutorialText.setText("Natural resources are essential for your army economic growth.");

        nextTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                tutorialStep += 1;

                if (tutorialStep == 1) {

                    tutorialText.setText("You can mine 5 types of natural resources: timber, iron, oil, diamonds and uranium.");
                }

                if (tutorialStep == 2) {
                    tutorialText.setText("Each natural resource requires a different amount of workers to produce 1 unit per action.");
                }

                if (tutorialStep == 3) {
                    tutorialText.setText("The worth of each natural resources changes daily and can be tracked from the 'TRADE CENTER'");
                }
                if (tutorialStep == 4) {
                    tutorialText.setText("You can sell your natural resources for gold, or try the different traders in the 'WORLD MAP'.\n Traders can offer great deals or can deceive you.");
                }
                if (tutorialStep == 5) {
                    tutorialText.setText("Natural resources can be used for research and development. Use it wisely to upgrade your army technology.");
                }
                if (tutorialStep == 6) {
                    tutorialText.setText("Natural resources are a great source for money in times you will need it.");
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
            public void onClick(View v) {
                finishTutorial();
            }
        });
    }

    /**
     * Saving the flag locally keeps the tutorial from opening on later visits; the help button can
     * still show it.
     */
    private void finishTutorial() {
        tutorialContainer.setVisibility(View.GONE);

        TutorialManager.setTutorialValue("NATURAL_RESOURCES", true);
        TutorialManager.saveOnLocal(this);

    }

    /**
     * Seven tick labels give six track sections; only the end ticks show the rounded min and max.
     * The first three sections use the high colour and the last three the low colour.
     */
    private void initSeekBar(final IndicatorSeekBar seekBar, float min, float max, final float currentValue) {
        seekBar.customTickTexts(new String[]{String.format("%s", Math.round(min)), "", "", "", "", "", String.format("%s", Math.round(max))});
        seekBar.customSectionTrackColor(new ColorCollector() {
            @Override
            public boolean collectSectionTrackColor(int[] sectionTrackColor) {
                sectionTrackColor[0] = getResources().getColor(R.color.high, null);
                sectionTrackColor[1] = getResources().getColor(R.color.high, null);
                sectionTrackColor[2] = getResources().getColor(R.color.high, null);
                sectionTrackColor[3] = getResources().getColor(R.color.low, null);
                sectionTrackColor[4] = getResources().getColor(R.color.low, null);
                sectionTrackColor[5] = getResources().getColor(R.color.low, null);
                return true;
            }
        });
        // All bounds and the thumb position are rounded to whole numbers; for example, worths of
        // 12.4 to 57.6 with latest 30.5 give a 12 to 58 bar with the thumb at 31.
        seekBar.setMin(Math.round(min));
        seekBar.setMax(Math.round(max));
        seekBar.setProgress(Math.round(currentValue));
        // the bar is display-only: any drag snaps back to the current value
        seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                seekBar.setProgress(Math.round(currentValue));
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });
    }

    /**
     * Does nothing until an army is loaded; an exception from any of the three updates skips the
     * ones after it and is dropped.
     */
    private void updateBars() {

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
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.blackCoinsProgress);
        progressBar.setMax(100);
        // The crystal bar is always shown empty; only the number beside it carries the balance.
        progressBar.setProgress(0);

        ((TextView) findViewById(R.id.blackCoinsValue)).setText(String.valueOf(ArmyManager.army.getBlackCoins()));

    }

    private void updatePower() {
        ArmyManager.updatePower(this);

        TextView powerValue = (TextView) findViewById(R.id.powerValue);
        ArmyManager.getPowerMessage();
        powerValue.setText(ArmyManager.getPowerCalculationString());

        ProgressBar powerProgress = (ProgressBar) findViewById(R.id.powerProgress);
        powerProgress.setMax(100);
        // The bar has a fixed max of 100, and power is truncated to an int, so values above 100
        // show a full bar.
        powerProgress.setProgress((int) ArmyManager.army.getPower());
    }

    private void updateResources() {
        TextView maxResources = (TextView) findViewById(R.id.maxResources);
        maxResources.setText("GOLD MAX: " + ArmyManager.getMaxResourcesAllowed());
        // The gold cap text is filled in but kept invisible; the bar below is always left at 0.
        maxResources.setVisibility(View.INVISIBLE);

        TextView resourcesValue = (TextView) findViewById(R.id.resourcesValue);
        resourcesValue.setText(DateUtils.getCommaSeperatedNumber(ArmyManager.army.getResources()));

        ProgressBar powerProgress = (ProgressBar) findViewById(R.id.resorcesProgress);
        powerProgress.setMax(100);
        powerProgress.setProgress(0);
    }

    public void startRefreshTimer() {
        // A non-null handler means a loop is already scheduled; posting again would run
        // refreshData twice per second.
        if (handler != null) {
            return;
        }
        handler = new Handler();
        handler.postDelayed(refreshRunner, REFRESH_MILISECONDS);
    }

    /**
     * Each run redraws the rows and posts itself again one second later; the loop runs only until
     * onStop removes the pending callback.
     */
    private Runnable refreshRunner = new Runnable() {
        @Override
        public void run() {
            //here the code to refresh
            refreshData();

            handler.postDelayed(this, REFRESH_MILISECONDS);
        }
    };

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
