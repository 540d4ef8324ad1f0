/*
 * Android screen for the player's country at war. It shows either a no-war panel with won, lost
 * and tie counts and a start button, or an active-war panel with the initiator, the time left,
 * both countries' flags and scores, and a balance bar. onCreate sets up a fullscreen window,
 * inflates the layout, runs the tutorial check, loads fonts and calls initUI. initUI fills the
 * counters from CountriesManager.country, switches panels if that country has an active war, and
 * wires the start button. That button opens a dialog whose OK callback sends createWar to the
 * remote service and, unless the server answers FAILED, swaps in the active-war panel. Shared
 * state lives in static fields of manager classes (CountriesManager, ArmyManager, DirtyManager,
 * TutorialManager) rather than in the activity.
 */
package com.brivofen.gota;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.adapters.WarLogItemsAdapter;
import com.brivofen.gota.callbacks.HQCallBack;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.dialogs.StartWarDialogCallBack;
import com.brivofen.gota.managers.ScreenManager;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.AnalyticsManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.CountriesManager;
import com.brivofen.gota.storage.DirtyManager;
import com.brivofen.gota.storage.FontsManager;
import com.brivofen.gota.storage.MessagesManager;
import com.brivofen.gota.storage.TutorialManager;
import com.brivofen.gota.utils.AnimationTool;
import com.brivofen.gota.utils.DateUtils;
import com.brivofen.gota.utils.GeneralUtils;
import com.brivofen.gota.utils.MathUtils;
import com.brivofen.gota.vo.client.CountryDescriptor;
import com.brivofen.gota.vo.server.ArmyItem;
import com.brivofen.gota.vo.server.CountryItem;
import com.brivofen.gota.vo.server.War;

import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Activity that reads and writes the static manager state; views are looked up by id on demand, so
 * the fields below are only set once the method that finds them has run.
 */
public class WarActivity extends AppCompatActivity {
    /**
     * The three texts below go into warMessage; showActiveWarUI picks one by comparing the two
     * sides' scores.
     */
    public static final String WE_ARE_LOOSING_ATTACK_YOUR_ENEMY_COLONIES_TO_WIN_THIS_WAR = "WE ARE LOOSING!\nAttack your enemy armies to win this war!";
    public static final String WE_ARE_WINING_KEEP_UP_THE_GOOD_JOB_AND_ATTACK_YOUR_ENEMY_COLONIES = "WE ARE WINING!\nKeep up the good job and Attack your enemy armies!";
    public static final String TIE_ATTACK_YOUR_ENEMY_COLONIES_TO_WIN_THIS_WAR = "TIE\nAttack your enemy armies to win this war!";
    private LinearLayout helpBtn;
    private FrameLayout noActiveWarContent;
    private LinearLayout activeWarContent;
    private ImageView ivYourCountry;
    private TextView tvYourCountryName;
    private TextView tvYourCountryScore;
    private ImageView ivEnemy;
    private TextView tvEnemyName;
    private TextView tvLostValue;
    private TextView tvWonValue;
    private TextView tvTieValue;
    private TextView tvEnemyScore;
    private WarLogItemsAdapter warLogItemsAdapter;
    private TextView tvChiefName;
    private ImageView ivChiefAggressiveRank;
    private TextView tvChiefRank;
    private Button btnStartWar;
    private Typeface mediumFont;
    private Typeface boldFont;
    private TextView initiatedBy;
    private TextView remainingTime;
    LinearLayout touchContainer;
    FrameLayout tutorialContainer;
    ImageView welcomeCharacter;
    View enabledContainer;
    private Button nextTutorial;
    /**
     * Counts clicks on the tutorial's next button: 0 is the intro text, 1 to 4 are the following
     * texts, and 5 closes the tutorial; the help button sets it back to 0.
     */
    int tutorialStep = 0;
    /**
     * Stays null until startRefreshTimer creates it; that null check is what keeps a second timer
     * from starting.
     */
    private Handler handler;
    /**
     * Delay in milliseconds between two runs of refreshRunner, so the refresh repeats about once a
     * second.
     */
    public static final int REFRESH_MILISECONDS = 1000;
    public static final int REFRESH_HQ_MILISECONDS = 1000;
    private static HQCallBack hqCallBack;
    private Button btnSurrender;

    private FirebaseAnalytics mFirebaseAnalytics;
    private Button btnBack;
    private Spinner countriesSpinner;
    /**
     * Kept in a field so the createWar success callback can dismiss the dialog that started the
     * request; it is overwritten on each click of the start button.
     */
    private AlertDialog startWarDialog;
    private LayoutInflater inflater;
    private FragmentActivity myContext;

    /**
     * Self-rescheduling task: each run calls hqCallBack.refresh and then posts itself again. It
     * keeps repeating until stopHandlers removes this same Runnable instance.
     */
    private Runnable refreshRunner = new Runnable() {
        @Override
        public void run() {
            hqCallBack.refresh();
            // Reposting from inside run is what turns a one-shot delayed post into a periodic
            // timer.
            handler.postDelayed(this, REFRESH_MILISECONDS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        // Fullscreen flag plus hideSystemUI together remove the status bar and system navigation
        // for this screen.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ScreenManager.hideSystemUI(this);

        mFirebaseAnalytics =AnalyticsManager.getFirebaseAnalytics(this);


        setContentView(R.layout.activity_war);
        // The title feature is already off, but AppCompat supplies its own action bar, which has
        // to be hidden separately.
        getSupportActionBar().hide();


        inflater = LayoutInflater.from(this);


        // Runs after setContentView because it looks up views in the inflated layout, and before
        // initUI so the tutorial overlay is decided first.
        handleFirstTimeTutorial();


        mediumFont = FontsManager.getMediumFont(this);
        boldFont = FontsManager.getBoldFont(this);

        initUI();

    }

    /**
     * Always starts with the no-war panel visible and the active panel gone. It only swaps them
     * when the shared country reports an active war, so a null country leaves the no-war panel and
     * the layout's default counter texts.
     */
    private void initUI() {
        noActiveWarContent = (FrameLayout) findViewById(R.id.noActiveWarContent);
        noActiveWarContent.setVisibility(View.VISIBLE);
        activeWarContent = (LinearLayout) findViewById(R.id.activeWarContent);
        activeWarContent.setVisibility(View.GONE);

        tvWonValue = (TextView) findViewById(R.id.tvWonValue);
        tvLostValue= (TextView) findViewById(R.id.tvLostValue);
        tvTieValue= (TextView) findViewById(R.id.tvTieValue);

        // Each counter asks CountriesManager for that country's number of wars with the given
        // result: WON, LOST or TIE.
        if(CountriesManager.country != null) {
            tvWonValue.setText(String.valueOf(CountriesManager.getCountForWarResult(CountriesManager.country, War.WarResult.WON)));
            tvLostValue.setText(String.valueOf(CountriesManager.getCountForWarResult(CountriesManager.country, War.WarResult.LOST)));
            tvTieValue.setText(String.valueOf(CountriesManager.getCountForWarResult(CountriesManager.country, War.WarResult.TIE)));
        }
        // The active war is taken from CountriesManager rather than fetched here, so the panel
        // shows whatever scores were cached with the country.
        if(CountriesManager.country != null && CountriesManager.country.isHasActiveWar())
            showActiveWarUI(CountriesManager.getActiveWar(CountriesManager.country));

        // Listeners are wired after the panels are set, whether or not a war is active.
        initListeners();
    }

    /**
     * Wires the back button and the start-war button; the start button opens a dialog that reports
     * the chosen country back through the callback.
     */
    private void initListeners() {
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WarActivity.this.onBackPressed();
            }
        });
        // Built once and reused for every opening of the dialog; its onOk forwards the chosen
        // country to onStartWarOk.
        StartWarDialogCallBack callBackOkBtnClicked = new StartWarDialogCallBack() {

            @Override
            public void onOk(CountryDescriptor country) {
                WarActivity.this.onStartWarOk(country);
            }

        };
        btnStartWar = (Button) findViewById(R.id.btnStartWar);
        btnStartWar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The returned dialog is stored so onStartWarOk's success handler can close it.
                startWarDialog = DialogManager.openStartWarDialog(inflater,WarActivity.this ,callBackOkBtnClicked);
            }
        });
    }

    /**
     * Sends the player's own country code, the chosen enemy's code and the player's army id. The
     * reply arrives through the Retrofit callback, so the UI only changes inside success.
     */
    private void onStartWarOk(CountryDescriptor selectedCountry) {
        RemoteService.getInstance().getWarServiceApi().createWar(CountriesManager.country.getCountryCode(), selectedCountry.getCode(), ArmyManager.army.getId(), new Callback<War>() {
            @Override
            public void success(War war, Response response) {
                // A FAILED status still arrives as a successful response. The server's error text
                // is toasted and the dialog is left open so another country can be chosen.
                if(war.getStatus().equals(War.WarStatus.FAILED)) {
                    Toast.makeText(WarActivity.this,war.getError(),Toast.LENGTH_LONG).show();
                } else {
                    // On any other status the dialog closes and the panel is drawn straight from
                    // the returned war, without waiting for the country reload on the next line.
                    startWarDialog.dismiss();
                    showActiveWarUI(war);
                    CountriesManager.getCountryFromServer();
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });

    }

    /**
     * Hides the no-war panel and fills the active one from the war object. It dereferences
     * war.getInitiator(), CountriesManager.country and both looked-up descriptors without checks,
     * so each must be present when this runs.
     */
    private void showActiveWarUI(War war) {

        noActiveWarContent.setVisibility(View.GONE);
        activeWarContent.setVisibility(View.VISIBLE);
        initiatedBy = (TextView) findViewById(R.id.line1Value);
        ArmyItem chief = war.getInitiator();

        tvChiefRank = (TextView) findViewById(R.id.tvChiefRank);
        // Rank is shown with a leading hash, so a rank of 12 reads "#12".
        tvChiefRank.setText(String.valueOf("#"+chief.getRank()));

        ivChiefAggressiveRank = (ImageView) findViewById(R.id.ivChiefAggressiveRank);
        // The initiator's aggressive rank is cast to int so it can select the rank badge image.
        ivChiefAggressiveRank.setImageResource(ArmyManager.getImageForArmyRank((int)chief.getAggressiveRank()));

        tvChiefName = (TextView) findViewById(R.id.tvChiefName);
        tvChiefName.setText(String.valueOf(chief.getName()));

        remainingTime = (TextView) findViewById(R.id.line2Value);
        // A war lasts 24*60*60*1000 = 86,400,000 ms from its start. Time left is start +
        // 86,400,000 − now: a war started one hour ago gives 82,800,000 ms, about 23 hours. This
        // is computed once here and not ticked down, and it goes negative once the day has passed.
        remainingTime.setText(DateUtils.getBuildTimeString(war.getStartDate() + (24*60*60*1000) - new Date().getTime()));


        // The descriptor supplies the flag resource and display name for a country code; the same
        // local is reused for the enemy further down.
        CountryDescriptor country = CountriesManager.getCountryByCode(CountriesManager.country.getCountryCode());
        ivYourCountry = (ImageView) findViewById(R.id.ivYourCountry);
        ivYourCountry.setImageResource(country.getFlag());

        tvYourCountryName = (TextView) findViewById(R.id.tvYourCountryName);
        tvYourCountryName.setText(String.valueOf(country.getName()));

        tvYourCountryScore = (TextView) findViewById(R.id.tvYourCountryScore);
        tvYourCountryScore.setText(String.valueOf(war.getYourScore()));

        country = CountriesManager.getCountryByCode(war.getEnemyCountryCode());
        ivEnemy = (ImageView) findViewById(R.id.ivEnemy);
        ivEnemy.setImageResource(country.getFlag());

        tvEnemyName = (TextView) findViewById(R.id.tvEnemyName);
        tvEnemyName.setText(String.valueOf(country.getName()));

        tvEnemyScore = (TextView) findViewById(R.id.tvEnemyScore);
        tvEnemyScore.setText(String.valueOf(war.getEnemyScore()));

        TextView warMessage = (TextView) findViewById(R.id.warMessage);

        SeekBar warSeekBar = (SeekBar) findViewById(R.id.warSb);

        // the seek bar only displays the score balance, so user touches are swallowed
        warSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes every touch, so the thumb cannot be dragged.
                return true;
            }
        });

        // Equal scores, including 0 to 0, take this branch and centre the bar at 50. As a result
        // the percentage split below only runs when the scores differ.
        if(war.getEnemyScore() == war.getYourScore())
        {warMessage.setText(TIE_ATTACK_YOUR_ENEMY_COLONIES_TO_WIN_THIS_WAR);
            warSeekBar.setProgress(50);} else
        {
            // Sum of both scores, used as the base that each side's share is measured against.
            long totalScore = war.getEnemyScore() + war.getYourScore();
            float enemyPercent = MathUtils.getPercentage(war.getEnemyScore(),totalScore);
            float yourPercent = MathUtils.getPercentage(war.getYourScore(),totalScore);

            // If the two shares come out equal even though the scores differ, neither branch runs,
            // and the message and bar keep whatever they showed before.
            if(enemyPercent > yourPercent) {
                warMessage.setText(WE_ARE_LOOSING_ATTACK_YOUR_ENEMY_COLONIES_TO_WIN_THIS_WAR);
                // The bar moves by half the gap, so it stands at the enemy's share: shares of 70
                // and 30 give 50 + 20 = 70; the float is truncated to int.
                warSeekBar.setProgress((int) ((enemyPercent - yourPercent) / 2 + 50));
            } else if (enemyPercent < yourPercent) {
                warMessage.setText(WE_ARE_WINING_KEEP_UP_THE_GOOD_JOB_AND_ATTACK_YOUR_ENEMY_COLONIES);
                // Mirror of the enemy-lead case: shares of 30 (enemy) and 70 (yours) give 50 - 20
                // = 30.
                warSeekBar.setProgress((int) (50 - (yourPercent - enemyPercent) / 2));
            }
        }
    }

    /**
     * Runs on every return to the screen, not just the first, so the analytics screen name and the
     * dirty flag are set again each time.
     */
    @Override
    public void onResume() {
        super.onResume();
        AnalyticsManager.setCurrentScreen(this,mFirebaseAnalytics, AnalyticsManager.SCREEN.WARS);
        // Marks the HQ data as needing a refresh; refreshData sets the flag back to false.
        DirtyManager.updateHq = true;

        getAvailableCountriesForSelection();
    }

    /**
     * Fetches the ranked country list once: after a success, the static
     * CountriesManager.countryItems is non-null and later calls return early. After a failure
     * nothing is stored, so the next onResume tries again. The call passes the army's access token
     * and the literal 30.
     */
    private void getAvailableCountriesForSelection() {
        if(CountriesManager.countryItems!=null) return;

        RemoteService.getInstance().getCountryServiceApi().getCountriesRanks(ArmyManager.army.getAccessToken(), 30, new Callback<List<CountryItem>>() {
            @Override
            public void success(List<CountryItem> appLogItems, Response response) {
                // Stored in a static field, so the list survives this activity and the guard above
                // stays satisfied for the rest of the process.
                CountriesManager.countryItems = appLogItems;
            }

            @Override
            public void failure(RetrofitError error) {
                Log.i("Wars", "get countries failed! " + error.getMessage());

            }
        });
    }

    /**
     * Wires the help button to replay the tutorial and shows the tutorial automatically unless
     * TutorialManager already holds true for the "WAR" key.
     */
    private void handleFirstTimeTutorial() {

        nextTutorial = (Button) findViewById(R.id.nextTutorial);
        helpBtn = (LinearLayout) findViewById(R.id.helpBtn);
        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Step 4 renames the button to FINISH, so a replay has to restore "NEXT" and
                // restart from step 0.
                nextTutorial.setText("NEXT");
                tutorialStep=0;
                showTutorial();
            }
        });


        tutorialContainer = (FrameLayout) findViewById(R.id.tutorialContainer);

        // A true value means the tutorial was finished or skipped before, which finishTutorial
        // records.
        if(TutorialManager.getTutorialValue("WAR")) {
            tutorialContainer.setVisibility(View.GONE);
        } else {
            showTutorial();
        }
    }

    /**
     * Shows the overlay with the intro text and installs fresh click listeners; each call replaces
     * the previous next-button listener rather than adding one.
     */
    private void showTutorial() {
        tutorialContainer.setVisibility(View.VISIBLE);

        final TextView tutorialText = (TextView) findViewById(R.id.tutorialText);
        tutorialText.setText("World wars are the way to make a global impact on multiple armies.");

        // The listener reads the tutorialStep field rather than a captured copy, so the help
        // button's reset to 0 takes effect on the next click.
        nextTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The increment comes before the checks, so the first click shows step 1's text
                // and the fifth click closes the tutorial.
                tutorialStep++;

                if(tutorialStep == 1) {
                    tutorialText.setText("Once you will start a war with another country, all the country armies will have 24 hours to attack the rival country armies.\n " +
                            "On each successful attack each country will earn 1 point.");
                }

                if(tutorialStep == 2) {
                    tutorialText.setText("All your armies will be informed on the war in progress but only higher level armies can initiate a war.");
                }

                if(tutorialStep == 3) {
                    tutorialText.setText("When the time is over, the winner country will get a tax reduction while the loosing country tax will increase.");
                }
                if(tutorialStep == 4) {
                    tutorialText.setText("Use the messages from the 'Head Quarters' screen to chat with your country armies and encourage them to help in the war.\n Show your leadership skills!");
                    nextTutorial.setText("FINISH");
                }

                // tutorialStep is not reset here; only the help button sets it back to 0 before a
                // replay.
                if(tutorialStep == 5) {
                    finishTutorial();
                }

            }
        });
        // Skip can be pressed at any step and has the same effect as finishing.
        TextView skipTutorial = (TextView) findViewById(R.id.skipTutorial);
        skipTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishTutorial();
            }
        });



    }

    /**
     * Hides the overlay and saves the "WAR" flag locally, so handleFirstTimeTutorial keeps the
     * tutorial hidden on later visits.
     */
    private void finishTutorial() {
        tutorialContainer.setVisibility(View.GONE);

        TutorialManager.setTutorialValue("WAR",true);
        TutorialManager.saveOnLocal(this);
    }

    /**
     * Attaches navigation clicks: each panel starts a separate activity for the war log, messages,
     * account, clans or ranks.
     */
    private void setClicks() {
        LinearLayout showWarLog = (LinearLayout) findViewById(R.id.showWarLog);
        showWarLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WarActivity.this,
                        WarLogActivity.class);
                startActivity(intent);
            }
        });
        LinearLayout showMessages = (LinearLayout) findViewById(R.id.showMessages);
        showMessages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The static MessagesManager fields are cleared before MessagesActivity starts, so
                // it opens with isClan false and no recipient id.
                MessagesManager.isClan=false;
                MessagesManager.toId=null;
                Intent intent = new Intent(WarActivity.this,
                        MessagesActivity.class);
                startActivity(intent);
            }
        });
        LinearLayout showAccount = (LinearLayout) findViewById(R.id.showAccount);
        showAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WarActivity.this,
                        AccountActivity.class);
                startActivity(intent);
            }
        });
        LinearLayout showClans = (LinearLayout) findViewById(R.id.showClans);
        showClans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WarActivity.this,
                        ClansActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout showRanks = (LinearLayout) findViewById(R.id.showRanks);
        showRanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WarActivity.this,
                        RanksActivity.class);
                startActivity(intent);
            }
        });
    }


    /**
     * Blinks the level image through AnimationTool using the arguments 100 and 2.
     */
    private void showStartAnimation() {

        ImageView levelImage = (ImageView) findViewById(R.id.levelImage);
        AnimationTool.blink(levelImage, 100, 2);
    }

    /**
     * Refreshes the army stats panel. The whole body is wrapped in a try with an empty catch, so
     * any exception, such as a view id missing from this layout, silently stops the rest of the
     * update.
     */
    private void updateUI() {
        try {
            if(ArmyManager.army != null)
                updateWorth();

            TextView rankText = (TextView) findViewById(R.id.rankText);
            rankText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            rankText.setTypeface(boldFont);


            TextView clanText = (TextView) findViewById(R.id.clanText);
            clanText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            clanText.setTypeface(boldFont);

            TextView warLogText = (TextView) findViewById(R.id.warLog);
            warLogText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            warLogText.setTypeface(mediumFont);

            TextView messageText = (TextView) findViewById(com.facebook.R.id.message);
            messageText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            messageText.setTypeface(mediumFont);

            TextView accountText = (TextView) findViewById(R.id.account);
            accountText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            accountText.setTypeface(mediumFont);


            TextView productionUnitsText = (TextView) findViewById(R.id.tvProductionUnits);
            productionUnitsText.setTypeface(mediumFont);
            TextView defenseForcesText = (TextView) findViewById(R.id.tvDefenseForces);
            defenseForcesText.setTypeface(mediumFont);
            TextView attackForcesText = (TextView) findViewById(R.id.tvAttackForces);
            attackForcesText.setTypeface(mediumFont);


            // Unread count is the army's total message count minus the locally counted messages: a
            // total of 12 with 9 counted gives 3, shown in green as "Messages(+3)". Zero or less
            // shows plain "Messages" in orange.
            long count =  (ArmyManager.totalMessagesCount-MessagesManager.getMessagesCount().getCount());

            if(count > 0) {
                messageText.setText("Messages(+"+count+")");
                messageText.setTextColor(Color.rgb(42, 226, 17));
            } else {
                messageText.setText("Messages");
                messageText.setTextColor(Color.rgb(239, 150, 84));
            }

            TextView rankValue = (TextView) findViewById(R.id.rankValue);
            rankValue.setTypeface(mediumFont);
            TextView rankValueChange = (TextView) findViewById(R.id.rankValueChange);
            rankValueChange.setTypeface(mediumFont);
            String rank = String.valueOf(ArmyManager.army.getRank());
            // A rank of -1 is shown as "Not Available" instead of the number.
            if(rank.equals("-1"))
                rank = "Not Available";
            rankValue.setText(rank);
            // When there is no earlier snapshot, beforeArmy falls back to the current army, so
            // both values passed to updateChange are the same. The production, defence and attack
            // rows below use the same fallback.
            GeneralUtils.updateChange(ArmyManager.army.getRank(), (ArmyManager.beforeArmy != null ? ArmyManager.beforeArmy : ArmyManager.army).getRank(), rankValueChange,true,false);

            TextView clanRankValue = (TextView) findViewById(R.id.clanRankValue);
            clanRankValue.setTypeface(mediumFont);
            // A clan rank of 0 shows "Not Available"; with no clan at all the text is left
            // unchanged.
            if(ArmyManager.clan != null)
                clanRankValue.setText((ArmyManager.clan.getRank() == 0 ? "Not Available" : String.valueOf(ArmyManager.clan.getRank())));
            ImageView levelImage = (ImageView) findViewById(R.id.levelImage);
            levelImage.setImageResource(ArmyManager.getImageForLevel());

            ImageView armyRankImage = (ImageView) findViewById(R.id.armyRankImage);
            armyRankImage.setImageResource(ArmyManager.getImageForArmyRank(null));

            TextView armyRankNameValue = (TextView) findViewById(R.id.armyRankNameValue);
            armyRankNameValue.setTypeface(boldFont);
            armyRankNameValue.setText(String.valueOf(ArmyManager.getNameForArmyRank(null).toUpperCase()));

            TextView title = (TextView) findViewById(R.id.armyTitleValue);
            title.setTypeface(mediumFont);
            title.setText(ArmyManager.army.getName());

            TextView levelValue = (TextView) findViewById(R.id.levelValue);
            levelValue.setTypeface(mediumFont);
            levelValue.setText(String.valueOf(ArmyManager.army.getLevel()));

            TextView productionUnitsValue = (TextView) findViewById(R.id.productionUnitsValue);
            productionUnitsValue.setTypeface(mediumFont);
            TextView productionUnitsValueChange = (TextView) findViewById(R.id.productionUnitsValueChange);
            productionUnitsValueChange.setTypeface(mediumFont);
            productionUnitsValue.setText(String.valueOf(ArmyManager.getTotalProductionUnits(ArmyManager.army)));
            GeneralUtils.updateChange(ArmyManager.getTotalProductionUnits(ArmyManager.army), ArmyManager.getTotalProductionUnits((ArmyManager.beforeArmy != null ? ArmyManager.beforeArmy : ArmyManager.army)),productionUnitsValueChange,false,false);

            TextView defenceForcesValue = (TextView) findViewById(R.id.defenceForcesValue);
            defenceForcesValue.setTypeface(mediumFont);
            TextView defenceForcesValueChange = (TextView) findViewById(R.id.defenceForcesValueChange);
            defenceForcesValueChange.setTypeface(mediumFont);
            defenceForcesValue.setText(String.valueOf(ArmyManager.getTotalDefenceUnits(ArmyManager.army)));
            GeneralUtils.updateChange(ArmyManager.getTotalDefenceUnits(ArmyManager.army), ArmyManager.getTotalDefenceUnits((ArmyManager.beforeArmy != null ? ArmyManager.beforeArmy : ArmyManager.army)),defenceForcesValueChange,false,false);

            TextView attackForcesValue = (TextView) findViewById(R.id.attackForcesValue);
            attackForcesValue.setTypeface(mediumFont);
            TextView attackForcesValueChange = (TextView) findViewById(R.id.attackForcesValueChange);
            attackForcesValueChange.setTypeface(mediumFont);


            attackForcesValue.setText(String.valueOf(ArmyManager.getTotalAttackUnits(ArmyManager.army)));
            GeneralUtils.updateChange(ArmyManager.getTotalAttackUnits(ArmyManager.army),ArmyManager.getTotalAttackUnits((ArmyManager.beforeArmy != null ? ArmyManager.beforeArmy : ArmyManager.army)),attackForcesValueChange,false,false);

            Button btnBack = (Button) findViewById(R.id.btnBack);

            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WarActivity.this.onBackPressed();
                }
            });
        } catch (Exception exc) {
        }
    }

    /**
     * Calls ArmyManager.updateWorth first and then reads the army's worth. It shows that worth
     * with an " xp" suffix, its change against beforeArmy, and progress toward the next level's
     * worth.
     */
    public void updateWorth() {

        ArmyManager.updateWorth(this);

        TextView worthValue = (TextView) findViewById(R.id.worthValue);
        worthValue.setTypeface(mediumFont);
        TextView worthValueChange = (TextView) findViewById(R.id.worthValueChange);
        worthValueChange.setTypeface(mediumFont);


        worthValue.setText(String.valueOf(ArmyManager.army.getWorth())+" xp");
        GeneralUtils.updateChange(ArmyManager.army.getWorth(), (ArmyManager.beforeArmy != null ? ArmyManager.beforeArmy : ArmyManager.army).getWorth(), worthValueChange, false, true);
        // The bar's maximum is set to 100 below, so this value is read as the percentage of the
        // next level's worth already reached.
        int progress = MathUtils.getPercentage(ArmyManager.army.getWorth(), ArmyManager.getNextLevelWorth());
        ProgressBar rankProgress = (ProgressBar) findViewById(R.id.rankProgress);
        rankProgress.setMax(100);
        rankProgress.setProgress(progress);
    }

    /**
     * Only redraws when an army is loaded, but always clears the dirty flag that onResume sets.
     */
    public void refreshData() {
        if(ArmyManager.army != null) {
            updateUI();

        }
        DirtyManager.updateHq = false;
    }

    /**
     * Only the first call creates a handler; later calls return at once, so at most one refresh
     * chain runs. The Handler binds to the calling thread's Looper, and the first refresh fires
     * REFRESH_MILISECONDS after this call.
     */
    public void startRefreshTimer() {
        if(handler!=null) return;
        // first you pass the runnable to the handler with a delay that will wait that much to execute it
        handler = new Handler();
        handler.postDelayed(refreshRunner, REFRESH_MILISECONDS);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Requires startRefreshTimer to have run first, since the handler field is null until then. It
     * removes any pending post of refreshRunner, which stops the self-rescheduling chain.
     */
    public void stopHandlers() {
        // you must use the very same object you used to start the handler to remove it
        handler.removeCallbacks(refreshRunner);

    }

    private void handleMessages() {
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
}
