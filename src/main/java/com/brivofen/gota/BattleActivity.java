/*
 * Shows the outcome of a battle whose result arrives already decided in the launching intent, and
 * applies that outcome to the locally stored army. onCreate reads the intent extras, builds the
 * result screen and calls attack(). That method branches to a pirate path, which only updates
 * local counters, or to an enemy path, which first reports the attack to the remote attack
 * service. Both paths go through showBattleResult, which stores the result and lets showResults
 * work out stars, gold and casualties into the shared fields goldEarned, finalStarsScore and
 * attackResult. saveBattleExperiences must run after showResults, because it reads the star score
 * that showResults sets.
 */
package com.brivofen.gota;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.action.engine.BoardCell;
import com.brivofen.gota.action.engine.popup.AnimationPopup;
import com.brivofen.gota.action.engine.popup.TextPopup;
import com.brivofen.gota.adapters.DestroyedItemsAdapter;
import com.brivofen.gota.ads.AdmobManager;
import com.brivofen.gota.dialogs.CloseDialogCallBack;
import com.brivofen.gota.dialogs.RewardCallBack;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.ActionsLogManager;
import com.brivofen.gota.storage.AnalyticsManager;
import com.brivofen.gota.storage.AppsFlyerManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.FireBaseRemoteConfigManager;
import com.brivofen.gota.storage.FontsManager;
import com.brivofen.gota.storage.LocalStorageManager;
import com.brivofen.gota.storage.LuckyWheelManager;
import com.brivofen.gota.storage.MediaManager;
import com.brivofen.gota.storage.MilitaryTechManager;
import com.brivofen.gota.storage.MissionsManager;
import com.brivofen.gota.storage.ScreenManager;
import com.brivofen.gota.utils.AnimationTool;
import com.brivofen.gota.utils.DateUtils;
import com.brivofen.gota.utils.ImageUtils;
import com.brivofen.gota.utils.MathUtils;
import com.brivofen.gota.vo.client.ActionLog;
import com.brivofen.gota.vo.client.ActionResult;
import com.brivofen.gota.vo.client.Pirate;
import com.brivofen.gota.vo.server.Army;
import com.brivofen.gota.vo.server.ArmyItem;
import com.brivofen.gota.vo.server.Attack;
import com.brivofen.gota.vo.server.AttackUnit;
import com.brivofen.gota.vo.server.NaturalResource;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import main.java.createix.com.battleactionlib.AttackType;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BattleActivity extends AppCompatActivity {

    /**
     * Intent extra keys. ENEMY_ATTACK_RESULT must hold the name of an Attack.AttackResult
     * constant, because both attack paths pass it to valueOf.
     */
    public static String ENEMY_ATTACK_RESULT = "ENEMY_ATTACK_RESULT";
    public static String ENEMY_ATTACK_MY_TOTAL_UNITS = "ENEMY_ATTACK_MY_TOTAL_UNITS";
    public static String ENEMY_ATTACK_IS_SUCCESS = "ENEMY_ATTACK_IS_SUCCESS";

    public static int myUnitObjectId = 60;
    public static int targetObjectId = 9001;

    public static String PIRATE = "PIRATE";
    public static String IS_PIRATE = "IS_PIRATE";

    public static final String VICTORY = "Victory";
    public static final String DEFEAT = "Defeat";

    public static final String SURRENDER_TEXT = "SURRENDER";

    private static final String SCREEN_NAME = "Battle";

    /**
     * goldEarned is summed once in capStealGold and then reset and summed again in showResults.
     * applyVictory adds the final value to the army's resources.
     */
    private Map<String, ArmyItem> enemiesMap = new HashMap<String, ArmyItem>();

    private Handler handler;
    private boolean isRoundRunning = true;
    private CountDownTimer countDownTimer;

    private boolean runAnimation = true;

    private Thread animationThread;
    private ArrayList<AnimationPopup> animationsPopups;
    private View containerLayout;
    private View llFooter;
    private View inBattleContainer;
    private View countDownTimerContainer;
    private View starsContainer;
    private FrameLayout resultContainer;
    private TextView tvResultRank;
    private Button btnReturnHome;
    private Button btnDoubleYourTrophies;
    private ProgressBar rankProgress;
    private Army mockEnemy = new Army();

    private TextView tvBattleResult;
    private ListView destroyedListView;
    private boolean isNoUnits = false;

    private ImageView rankImage;

    private Drawable targetIcon;
    private Drawable mapIcon;

    private ImageView selectedImageView;

    private boolean isLeft;
    private TextView resourcesValue;
    private ProgressBar resorcesProgress;

    private TextView tvBattleAction;
    private FrameLayout tvBattleActionContainer;

    private Map<Object, Object> mapObjectsUnderAttack = new HashMap<>();

    private Animation step1Animation;

    private Button btnAttack;
    private boolean isAttackPirate;

    private AttackUnit selectedAttackUnit;

    private TextPopup mapObjectInfoPopup;

    private LayoutInflater inflater;

    private LinearLayout attackUnitsContainer;

    private BoardCell selectedBoardCell;

    private BoardCell hqBoardCell;

    private Button btnStartPause;

    private int maxScore = 0;

    private int goldEarned = 0;

    private Pirate pirate;

    private View ivItem1Container;
    private View ivItem2Container;
    private View ivItem3Container;

    private Boolean isImpersonateActive;
    private TextView tvInstruction;

    FrameLayout tutorialContainer;

    private boolean isStealNaturalResources = false;
    Map<String, Integer> destroyedAttackUnits = new HashMap<>();

    private boolean isRoundFinished = false;

    private Typeface boldFont;

    private int finalStarsScore;
    private Attack.AttackResult attackResult;
    private boolean pirateAttackResult;
    private View.OnClickListener oclAttackUnitClick;
    private View.OnClickListener oclBtnReturnHome;
    private View.OnClickListener oclBtnDoubleYourTrophies;
    private View.OnClickListener oclBtnStartPause;
    private View.OnClickListener oclTvBattleAction;

    private String enemyAttackResult;
    private boolean enemyAttackIsSuccess;
    private Map<String, Integer> attackAmounts;
    private String attackTypeForBackground;

    private FirebaseAnalytics mFirebaseAnalytics;

    private InterstitialAd mInterstitialAd;

    private int maxGoldOnAttackCap;
    private int maxGoldOnAttackUpToLevel;

    private List<AttackUnit> armyAttackUnitsBeforeStart;

    /**
     * Sound id from playBattleSound. It stays -1 until a war sound is played, and showResults
     * passes it to stopFx.
     */
    private int warSounds = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before any content is added, which is why this call
        // comes ahead of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        ScreenManager.hideSystemUI(this);
        setContentView(R.layout.activity_battle);
        getSupportActionBar().hide();

        // The extras are read before initUI because initUI picks the background from
        // attackTypeForBackground. They are read before attack() because both attack paths use
        // isAttackPirate and enemyAttackResult.
        isAttackPirate = getIntent().getBooleanExtra(IS_PIRATE, false);
        pirate = (Pirate) getIntent().getSerializableExtra(PIRATE);
        enemyAttackResult = getIntent().getStringExtra(ENEMY_ATTACK_RESULT);
        attackAmounts = (Map<String, Integer>) getIntent().getSerializableExtra("attackAmounts");
        enemyAttackIsSuccess = getIntent().getBooleanExtra(ENEMY_ATTACK_IS_SUCCESS, false);
        attackTypeForBackground = getIntent().getStringExtra("attackTypeForBackground");
        isImpersonateActive = getIntent().getBooleanExtra("impersonateActive", false);

        inflater = LayoutInflater.from(this);

        boldFont = FontsManager.getBoldFont(this);

        initUI();

        initAdmob();

        mFirebaseAnalytics = AnalyticsManager.getFirebaseAnalytics(this);

        // The two remote-config limits are loaded before attack(), so capStealGold sees them when
        // the server reply arrives.
        maxGoldOnAttackCap = (int) FireBaseRemoteConfigManager.getInstance().getNumber(FireBaseRemoteConfigManager.MAX_GOLD_ON_ATTACK_CAP);
        maxGoldOnAttackUpToLevel = (int) FireBaseRemoteConfigManager.getInstance().getNumber(FireBaseRemoteConfigManager.MAX_GOLD_ON_ATTACK_UP_TO_LEVEL);

        attack();

        // Any music that is playing is stopped once the battle flow has been started.
        if (MediaManager.getInstance() != null) {
            MediaManager.getInstance().stop();
        }
    }

    private void attack() {
        if (isAttackPirate) {
            attackPirate();
        }
        else {
            attackEnemy();
        }
    }

    private void playBattleSound() {
        warSounds = MediaManager.getInstance().playFx(this, MediaManager.FX_WAR_SOUNDS);
    }

    /**
     * The pirate battle is settled on the device with no server call. On success, military
     * deterrence goes up by one but is clamped to 10, so 9 becomes 10 and 10 stays 10. Each
     * success at a deterrence of 3 or more also raises the level-3 counter by one. The star-based
     * experience is saved after showBattleResult, so the star score is already set.
     */
    private void attackPirate() {
        showBattleResult(Attack.AttackResult.valueOf(enemyAttackResult));
        saveBattleExperiences();

        if (enemyAttackIsSuccess) {
            // The deterrence is written both to the numbers store and to the army object, and each
            // store is saved on its own.
            int currentMilitaryDeterrence = LocalStorageManager.getValue(ArmyManager.MILITARY_DETERRENCE);
            currentMilitaryDeterrence = currentMilitaryDeterrence + 1;
            if (currentMilitaryDeterrence > 10)
                currentMilitaryDeterrence = 10;

            MissionsManager.markPirateAsDefeated(pirate);

            LocalStorageManager.setValue(ArmyManager.MILITARY_DETERRENCE, currentMilitaryDeterrence);
            LocalStorageManager.saveNumbersStorageOnLocal(this);

            if (currentMilitaryDeterrence>=3){
                int level = LocalStorageManager.getValueOrDefault(LocalStorageManager.MILITARY_DETERRANCE_LEVEL_3, 0);
                LocalStorageManager.setValue(LocalStorageManager.MILITARY_DETERRANCE_LEVEL_3, level + 1);
                LocalStorageManager.saveNumbersStorageOnLocal(this);
            }


            ArmyManager.army.setMilitaryDeterrence(currentMilitaryDeterrence);
            ArmyManager.saveArmyOnLocal(this);

            LocalStorageManager.setValue(LocalStorageManager.ATTACK_AT_LEAST_1_PIRATE, LocalStorageManager.getValueOrDefault(LocalStorageManager.ATTACK_AT_LEAST_1_PIRATE, 0) + 1);
            LocalStorageManager.saveNumbersStorageOnLocal(this);


            // The toast reports a value of 1 in the fourth ActionResult slot. The other values are
            // null or false.
            ArmyManager.showActionResultsToast(this, new ActionResult(null, null, null, 1L, null, false));
        }
    }

    /**
     * The attack is reported to the remote service under either the player's own id or, when the
     * impersonate extra is true and MilitaryTechManager.impersonateAs is set, that army's id. The
     * selected target and attack type come from static ArmyManager fields, so those must be set
     * before this screen opens.
     */
    private void attackEnemy() {
        try {
            String myId = ArmyManager.army.getId();

            String attackingArmy = myId;
            if (isImpersonateActive && MilitaryTechManager.impersonateAs != null) {
                attackingArmy = MilitaryTechManager.impersonateAs.getId();
            }

            RemoteService.getInstance().getAttackServiceApi().attackArmyV3(ArmyManager.selectedArmyToAttack.getId(), attackingArmy, ArmyManager.selectedAttack.getType(), enemyAttackResult, new Callback<Attack>() {

                @Override
                public void success(Attack result, Response response) {

                    // Capping happens before the reply is stored as lastAttack, so showResults
                    // later reads the capped gold rather than the raw amount.
                    capStealGold(result);
                    ArmyManager.lastAttack = result;
                    // The server reply is given the result passed in by the intent, so the screen
                    // and the stored attack agree on the outcome.
                    ArmyManager.lastAttack.setAttackResult(Attack.AttackResult.valueOf(enemyAttackResult));

                    showBattleResult(Attack.AttackResult.valueOf(enemyAttackResult));
                    saveBattleExperiences();
                    updateDailyRemainingAttacks();
                    updateChallenge(ArmyManager.selectedAttack.getType(), enemyAttackResult);
                }

                // On failure the screen closes with no result shown. saveBattleExperiences adds
                // nothing here, because finalStarsScore is still 0 when showResults has not run.
                @Override
                public void failure(RetrofitError error) {
                    Log.i("BattleMap", "attack failed! " + error.getMessage());
                    saveBattleExperiences();
                    Toast.makeText(BattleActivity.this, "Attack failed! Please try again...", Toast.LENGTH_LONG).show();
                    finish();
                }
            });
        }
        catch (Exception ex) {
            Toast.makeText(BattleActivity.this, "Attack failed! Please try again...", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Gold is capped only while the army's level is at most maxGoldOnAttackUpToLevel, and only on
     * the "Resources" entry of the reply. For example, with 500 gold in the reply and a cap of
     * 300, the entry is rewritten to 300. goldEarned keeps 500, but showResults later resets it
     * and re-reads the capped 300.
     */
    private void capStealGold(Attack result) {
        if (result.getUnits() != null && ArmyManager.army.getLevel() <= maxGoldOnAttackUpToLevel)
        for (Map.Entry<String, Long> entry : result.getUnits().entrySet()) {
            if (entry.getKey().equals("Resources")) {
                goldEarned = (int) (goldEarned + entry.getValue());

                // cap the gold according to the remote config value
                if (goldEarned > maxGoldOnAttackCap) {
                    entry.setValue((long) maxGoldOnAttackCap); // set the gold as cap value
                }
                else {
                    entry.setValue((long) goldEarned);
                }
            }
        }
    }

    /**
     * Challenge counters are raised only on a success, chosen by the attack type code: 10, 12 and
     * 1 each have their own counter. Any other code changes no counter, but the store is still
     * saved.
     */
    private void updateChallenge(int type, String enemyAttackResult) {
        if (enemyAttackIsSuccess) {
            if (type == 10) {
                LocalStorageManager.setValue(LocalStorageManager.STEAL_GOLD_ATTACK, LocalStorageManager.getValueOrDefault(LocalStorageManager.STEAL_GOLD_ATTACK, 0)+1);
            }
            else if (type == 12) {
                LocalStorageManager.setValue(LocalStorageManager.TOTAL_WAR_ATTACK, LocalStorageManager.getValueOrDefault(LocalStorageManager.TOTAL_WAR_ATTACK, 0)+1);
            }
            else if (type == 1) {
                LocalStorageManager.setValue(LocalStorageManager.DESTROY_INFANTRY_ATTACK, LocalStorageManager.getValueOrDefault(LocalStorageManager.DESTROY_INFANTRY_ATTACK, 0)+1);
            }

            LocalStorageManager.saveNumbersStorageOnLocal(this);
        }
    }

    /**
     * The daily attack count goes down by one but never below zero. A stored 0 is left as it is
     * and nothing is saved.
     */
    private void updateDailyRemainingAttacks() {
        int dailyAttacksRemaining = LocalStorageManager.getValue(LocalStorageManager.DAILY_ATTACKS_REMAINING);
        if (dailyAttacksRemaining > 0) {
            LocalStorageManager.setValue(LocalStorageManager.DAILY_ATTACKS_REMAINING, dailyAttacksRemaining-1);
            LocalStorageManager.saveNumbersStorageOnLocal(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The interstitial ad is created and loaded only when a unit id is configured. Otherwise
     * mInterstitialAd stays null.
     */
    private void initAdmob() {
        if (AdmobManager.interestrialUnitId != null) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(AdmobManager.interestrialUnitId);
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    private void initUI() {
        // The listeners have to exist before the buttons below take them, so initListeners runs
        // first.
        initListeners();

        llFooter = findViewById(R.id.llFooter);
        inBattleContainer = findViewById(R.id.inBattleContainer);
        starsContainer = findViewById(R.id.starsContainer);


        btnReturnHome = (Button) findViewById(R.id.btnReturnHome);
        btnReturnHome.setOnClickListener(oclBtnReturnHome);
        btnDoubleYourTrophies = (Button) findViewById(R.id.btnDoubleYourTrophies);
        btnDoubleYourTrophies.setOnClickListener(oclBtnDoubleYourTrophies);
        tvBattleResult = (TextView) findViewById(R.id.tvBattleResult);
        destroyedListView = (ListView) findViewById(R.id.destroyedListView);

        resultContainer = (FrameLayout) findViewById(R.id.resultContainer);
        tvResultRank = (TextView) findViewById(R.id.tvResultRank);
        Typeface bold = Typeface.createFromAsset(getAssets(), "GothamBlack.otf");
        tvBattleResult.setTypeface(bold);
        Typeface medium = Typeface.createFromAsset(getAssets(), "Gotham-Medium.otf");
        tvResultRank.setTypeface(medium);

        containerLayout = findViewById(R.id.containerLayout);
        // The background depends on the attack type extra; see getResourceBaseOnAttackType.
        containerLayout.setBackgroundResource(getResourceBaseOnAttackType(attackTypeForBackground));

        // The result panel starts invisible, and showResults makes it visible and fades it in.
        resultContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * AttackType.valueOf throws when the name is null or is not an AttackType constant, so the
     * extra must hold a valid constant name. Any constant without its own case, such as infantry,
     * falls back to the infantry background.
     */
    private int getResourceBaseOnAttackType(String attackTypeForBackground) {
        AttackType attackType = AttackType.valueOf(attackTypeForBackground);
        switch (attackType) {
            case ARTILLERY:
                return R.drawable.artillery_background;
            case ARMOURED:
                return R.drawable.armoured_background;
            case AIR:
                return R.drawable.air_background;
            case NAVAL:
                return R.drawable.naval_background;
            default:
                return R.drawable.infantry_background;
        }
    }

    private void initListeners() {
        // Saves the army, then leaves the screen. After a successful enemy attack, the trophy
        // lucky wheel is shown first and the screen closes only when that dialog is closed. Pirate
        // battles, failures and a missing lastAttack close the screen at once.
        oclBtnReturnHome = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ArmyManager.saveArmyOnLocal(BattleActivity.this);
                if (ArmyManager.lastAttack != null && !isAttackPirate) {
                    if (ArmyManager.lastAttack.getAttackResult().equals(Attack.AttackResult.MAJOR_SUCCESS)
                            || ArmyManager.lastAttack.getAttackResult().equals(Attack.AttackResult.MEDIUM_SUCCESS)
                            || ArmyManager.lastAttack.getAttackResult().equals(Attack.AttackResult.MINOR_SUCCESS)) {
                        LuckyWheelManager.getInstance().showAttackTrophoiesLuckyWheel(BattleActivity.this, new CloseDialogCallBack() {
                            @Override
                            public void onClosed() {
                                finish();
                            }
                        });
                    }
                    else {
                        finish();
                    }
                }
                else {
                    finish();
                }
            }
        };

        // Only a completed rewarded video grants the extra trophy and closes the screen. The other
        // ad callbacks do nothing, so the result screen stays open if the ad is not shown.
        oclBtnDoubleYourTrophies = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              AdmobManager.showRewardedVideoAd(BattleActivity.this, new RewardCallBack() {
                  @Override
                  public void rewarded(RewardItem rewardItem) {
                      // increment the successful trophies by 1
                      ArmyManager.army.setTotalSuccessfullAttacks(ArmyManager.army.getTotalSuccessfullAttacks() + 1);
                      ArmyManager.saveArmyOnLocal(BattleActivity.this);

                      Toast.makeText(BattleActivity.this, "+1 Trophy", Toast.LENGTH_LONG).show();

                      AppsFlyerManager.logEvent(BattleActivity.this, "rv_double_trophies");

                      finish();
                  }

                  @Override
                  public void adNotLoaded() {
                  }

                  @Override
                  public void adFailedToLoad() {
                  }

                  @Override
                  public void adClosed() {
                  }

                  @Override
                  public void adLoaded() {
                  }
              });
            }
        };

        rankProgress = (ProgressBar) findViewById(R.id.rankProgress);
    }

    /**
     * Turns attackResult into stars, bonus gold, a casualty percentage, the displayed texts and
     * changes to the local army. It depends on attackResult being set first, which
     * showBattleResult does. For a pirate battle, lastAttack is used only if one is left over in
     * ArmyManager.
     */
    private void showResults() {

        MediaManager.getInstance().stopFx(warSounds);

        // showing results layout
        resultContainer.setVisibility(View.VISIBLE);
        AnimationTool.fadeIn(resultContainer, 1000, 1f);

        Map<String, Long> attackUnitsLosts = null;
        if (ArmyManager.lastAttack != null) {
            attackUnitsLosts = ArmyManager.lastAttack.getUnits();
            // The stealing flag has to be set before the switch, because applyVictory reads it to
            // decide whether natural resources are taken.
            isStealNaturalResources = ArmyManager.lastAttack.getType() == 101;
        }

        TextView tvEnemyUnitsDestroyed = (TextView) findViewById(R.id.tvEnemyUnitsDestroyed);


            // goldEarned is recomputed from the stored attack's "Resources" entries, so any raw
            // sum left by capStealGold is replaced by the capped value.
            goldEarned = 0;
            if (attackUnitsLosts != null)
            for (Map.Entry<String, Long> entry : attackUnitsLosts.entrySet()) {
                if (entry.getKey().equals("Resources")) {
                    goldEarned = (int) (goldEarned + entry.getValue());
                }
            }

        if (ArmyManager.lastAttack != null && ArmyManager.lastAttack.getType() == 10) {
            tvEnemyUnitsDestroyed.setText("GOLD STOLEN");
        }

        if (isStealNaturalResources) {
            tvEnemyUnitsDestroyed.setText("NATURAL RESOURCES STOLEN");
        }

        // Each result picks a casualty percentage range. Failures get 7–10, 3–7 or 1–3 from major
        // to minor, and successes get 1–3, 3–7 or 7–10 from major to minor. The successes also add
        // a gold bonus of 100, 75 or 50. MAJOR_FAILURE and FAILURE share one case.
        int percentage = 0; // how much percentage of your units dies
        String result = null;
        btnDoubleYourTrophies.setVisibility(View.GONE);

        switch (attackResult) {
            case MAJOR_FAILURE:
            case FAILURE:
                finalStarsScore = 0;
                result = getString(R.string.defeat);
                percentage = MathUtils.getRandom(7, 10);

                tvBattleResult.setText("MAJOR FAILURE");
                MediaManager.getInstance().playFx(this, MediaManager.FX_FAILURE);
                break;
            case MEDIUM_FAILURE:
                finalStarsScore = 0;
                result = getString(R.string.defeat);
                percentage = MathUtils.getRandom(3, 7);

                tvBattleResult.setText("MEDIUM FAILURE");
                MediaManager.getInstance().playFx(this, MediaManager.FX_FAILURE);
                break;
            case MINOR_FAILURE:
                finalStarsScore = 0;
                result = getString(R.string.defeat);
                percentage = MathUtils.getRandom(1, 3);

                tvBattleResult.setText("MINOR FAILURE");
                MediaManager.getInstance().playFx(this, MediaManager.FX_FAILURE);
                break;
            case MAJOR_SUCCESS:
                finalStarsScore = 3;
                result = getString(R.string.victory);
                percentage = MathUtils.getRandom(1, 3);

                // The bonus is added before applyVictory, because applyVictory credits goldEarned
                // to the army's resources. A capped 300 plus this bonus credits 400.
                goldEarned = goldEarned + 100;
                tvBattleResult.setText("MAJOR SUCCESS");
                MediaManager.getInstance().playFx(this, MediaManager.FX_SUCCESS_2);
                applyVictory();
                break;
            case MEDIUM_SUCCESS:
                finalStarsScore = 2;
                result = getString(R.string.victory);
                percentage = MathUtils.getRandom(3, 7);

                goldEarned = goldEarned + 75;
                tvBattleResult.setText("MEDIUM SUCCESS");
                MediaManager.getInstance().playFx(this, MediaManager.FX_SUCCESS_2);
                applyVictory();
                break;
            case MINOR_SUCCESS:
                finalStarsScore = 1;
                result = getString(R.string.victory);
                percentage = MathUtils.getRandom(7, 10);

                goldEarned = goldEarned + 50;
                tvBattleResult.setText("MINOR SUCCESS");
                MediaManager.getInstance().playFx(this, MediaManager.FX_SUCCESS_2);
                applyVictory();
                break;
        }

        setBattleResultStars(finalStarsScore);

        // The log line records the result, the number of destroyed attack-unit entries and the
        // gold against maxScore.
        ActionsLogManager.addActionLog(new ActionLog(new Date().getTime(), SCREEN_NAME, "battle_result", attackResult + ". units destroyed:  " + destroyedAttackUnits.size() + ", score: " + goldEarned + "/" + maxScore), this);

        ListView list = (ListView) findViewById(R.id.destroyedListView);
        list.setVisibility(isAttackPirate ? View.GONE : View.VISIBLE);

        if (ArmyManager.lastAttack != null) {
            // The adapter receives a new LinkedHashMap built from the stored attack's units, so
            // the list follows that map's iteration order.
            LinkedHashMap<String, Long> defenderResults = new LinkedHashMap<String, Long>(ArmyManager.lastAttack.getUnits());
            DestroyedItemsAdapter adapter = new DestroyedItemsAdapter(this, defenderResults);
            list.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            LinearLayout attackUnitsDestroyedContainer = (LinearLayout) findViewById(R.id.attackUnitsDestroyedContainer);
            View destroyedAttackUnitLayout;
            TextView tvAmount;

            // For each entry in destroyedAttackUnits, a row is inflated with the unit's image and
            // comma-separated count, and that count is also taken out of the army through
            // destroyUnitsFromArmy.
            for (String unitName : destroyedAttackUnits.keySet()) {
                destroyedAttackUnitLayout = inflater.inflate(R.layout.battle_attack_unit, null);
                ImageView ivImage = (ImageView) destroyedAttackUnitLayout.findViewById(R.id.imageView);
                int resource = ImageUtils.getImageByName(unitName);
                ivImage.setImageResource(resource);

                tvAmount = (TextView) destroyedAttackUnitLayout.findViewById(R.id.amountValue);
                tvAmount.setText(DateUtils.getCommaSeperatedNumber(destroyedAttackUnits.get(unitName)));

                ImageView infoIcon = (ImageView) destroyedAttackUnitLayout.findViewById(R.id.infoIcon);
                infoIcon.setVisibility(View.GONE);
                attackUnitsDestroyedContainer.addView(destroyedAttackUnitLayout);

                destroyUnitsFromArmy(unitName, destroyedAttackUnits.get(unitName));
            }
        }

        // decrease army units (casualties)
        long totalUnitsLost = 0;
        // For each unit type sent into battle, the loss is worked out from the amount sent and the
        // chosen percentage as a fraction; for example, a percentage of 5 is passed as 0.05. A
        // special unit loses exactly one and sets the running total to 1 rather than adding to it.
        // Other units lose the computed amount.
        for (Map.Entry<String, Integer> entry : attackAmounts.entrySet()) {
            AttackUnit targetUnit = ArmyManager.getAttackUnitByName(entry.getKey());
            long decrease = MathUtils.substractPrecentage(entry.getValue(), percentage / 100f);
            totalUnitsLost = totalUnitsLost + decrease;
            if (ArmyManager.isSpecialAttackUnit(targetUnit)) {
                targetUnit.setAmount(targetUnit.getAmount() - 1); // if there a special unit, we can decrease unly one unit
                totalUnitsLost = 1;
            }
            else {
                targetUnit.setAmount((int) (targetUnit.getAmount() - decrease));
            }
        }
        // Casualties are saved before the display helpers run. updateXpBar also calls
        // ArmyManager.updateWorth on the army that has just been reduced.
        ArmyManager.saveArmyOnLocal(this);


        updateEarnedGold();
        int experiencesGained = updateXpBar();
        updateArmyRank(result);
        updateMyUnitsLost(totalUnitsLost);

        // show toast of gold stolen and experiences gained only if gold or experiences were gained
        if (goldEarned > 0 || experiencesGained > 0) {
            ArmyManager.showActionResultsToast(this, new ActionResult(
                    (long) goldEarned, 0L, null, null, (long) experiencesGained, true
            ));
        }

    }

    /**
     * Stores the result in the field that showResults switches on; the order matters because
     * showResults reads that field.
     */
    private void showBattleResult(Attack.AttackResult attackResult) {
        this.attackResult = attackResult;
        showResults();
    }


    /**
     * Shows "+N" for positive gold and "0" otherwise. The view is also kept in the tvGoldEarned
     * field.
     */
    private void updateEarnedGold() {
        TextView tvGoldEarned = (TextView) findViewById(R.id.tvGoldEarned);
        this.tvGoldEarned = tvGoldEarned;
        tvGoldEarned.setText(goldEarned > 0 ?"+" + goldEarned : "0");
    }

    private TextView tvGoldEarned;
    /**
     * Writes into the view with id tvResultRank. The three branches only change the wording for 0,
     * 1 and more lost units.
     */
    private void updateMyUnitsLost(long totalUnitsLost) {
        TextView tvEnemyUnitsDestroyed = (TextView) findViewById(R.id.tvResultRank);
        if (totalUnitsLost == 0) {
            tvEnemyUnitsDestroyed.setText("None of your units lost in battle!");
        }
        else if (totalUnitsLost == 1) {
            tvEnemyUnitsDestroyed.setText( "1 of your units lost in battle!");
        }
        else {
            tvEnemyUnitsDestroyed.setText(totalUnitsLost + " of your units lost in battle!");
        }
    }

    /**
     * Runs only for successes. It adds one trophy and the full goldEarned to the army's resources
     * and shows the double-trophies button. For a natural-resource steal, it adds to each resource
     * whose name appears in the stored attack's units under the "natural-resource_" prefix.
     */
    private void applyVictory() {
        // increment the successful trophies by 1
        ArmyManager.army.setTotalSuccessfullAttacks(ArmyManager.army.getTotalSuccessfullAttacks() + 1);

        // increment the game gold
        ArmyManager.army.setResources(ArmyManager.army.getResources() + goldEarned);

        btnDoubleYourTrophies.setVisibility(View.VISIBLE);

        Map<String, Long> lastAttackUnits = null;
        if (ArmyManager.lastAttack != null) {
            lastAttackUnits = ArmyManager.lastAttack.getUnits();
        }

        if (isStealNaturalResources) {
            // Steal all the natural resources
            for (NaturalResource naturalResource : ArmyManager.army.getNaturalResources()) {
                if (lastAttackUnits.containsKey("natural-resource_" + naturalResource.getName())) {
                    naturalResource.setAmount(naturalResource.getAmount()
                            + lastAttackUnits.get("natural-resource_" + naturalResource.getName()));
                }
            }
        }

        // SAVE MY ARMY IN THE LOCAL STORAGE
        ArmyManager.saveArmyOnLocal(this);
    }

    /**
     * Adds 15 experience per star, so 3 stars add 45 and a failure adds 0. The star score has to
     * be set by showResults before this runs.
     */
    private void saveBattleExperiences() {
        //update army battle experiences
        ArmyManager.army.setBattleExperience(ArmyManager.army.getBattleExperience() + finalStarsScore * 15);
        ArmyManager.saveArmyOnLocal(this);
    }


    /**
     * Shows "+1" only when the result text equals VICTORY, and "0" for any other text.
     */
    private void updateArmyRank(String result) {
        TextView tvEnemyUnitsDestroyed = (TextView) findViewById(R.id.tvArmyRank);

        if (result.equals(VICTORY)) {
            tvEnemyUnitsDestroyed.setText("+1");
        }
        else {
            tvEnemyUnitsDestroyed.setText("0");
        }
    }

    /**
     * The level text written first is replaced straight away by the experience gained: 15 per
     * star, so 2 stars show "+30" and 0 stars show "+0". The returned value lets showResults
     * decide whether to show the toast.
     */
    private int updateXpBar() {
        TextView xpGained = (TextView) findViewById(R.id.tvXpGained);
        xpGained.setText(String.valueOf(ArmyManager.army.getLevel()));

        ArmyManager.updateWorth(this);

        ArmyManager.army.getWorth();

        // experience gained from the stars score
        int xpGainedValue = finalStarsScore * 15;

        xpGained.setText(xpGainedValue > 0 ? "+" + xpGainedValue : "+0");
        return xpGainedValue;
    }

    /**
     * Only the first unit with a matching name is reduced, and its amount never drops below zero:
     * 5 minus 8 is stored as 0. An unknown name changes nothing.
     */
    private void destroyUnitsFromArmy(String unitName, int value) {

        for (final AttackUnit unit : ArmyManager.army.getAttackUnits()) {
            if (unit.getName().equals(unitName)) {
                unit.setAmount(unit.getAmount() - value);
                if (unit.getAmount() < 0) {
                    unit.setAmount(0);
                }
                break;
            }
        }
    }

    /**
     * The null check on handler stops a second call from starting another refresh loop. The first
     * run comes one second after the call.
     */
    public void doRefreshTimer() {
        if (handler != null) return;

        handler = new Handler();
        handler.postDelayed(refreshRunner, 1000);
    }

    // reschedules itself every second
    private Runnable refreshRunner = new Runnable() {

        public void run() {
            // The runnable posts itself again each time it runs, so it keeps running about once a
            // second until its callbacks are removed from the handler.
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Each bringToFront call lifts a view above its siblings. When the views share a parent, the
     * later calls end up on top, which leaves the battle action text topmost.
     */
    private void moveUIToFront() {
        llFooter.bringToFront();
        llFooter.invalidate();
        inBattleContainer.bringToFront();
        inBattleContainer.invalidate();
        starsContainer.bringToFront();
        starsContainer.invalidate();
        countDownTimerContainer.bringToFront();
        countDownTimerContainer.invalidate();
        resultContainer.bringToFront();
        resultContainer.invalidate();

        tutorialContainer.bringToFront();
        tutorialContainer.invalidate();

        tvBattleActionContainer.bringToFront();
        tvBattleActionContainer.invalidate();
    }

    /**
     * Set the result stars based on the given score
     */
    private void setBattleResultStars(int number) {
        // Stars are only ever switched on and never hidden here. A score of 2 lights the first two
        // and leaves the third as it was. Only a score of exactly 0 sets all three to the dark
        // image.
        ImageView ivStar1 = (ImageView) findViewById(R.id.ivStarResult1);
        ImageView ivStar2 = (ImageView) findViewById(R.id.ivStarResult2);
        ImageView ivStar3 = (ImageView) findViewById(R.id.ivStarResult3);

        if (number >= 1) { // set the first star
            ivStar1.setImageResource(R.drawable.star);
            ivStar1.setVisibility(View.VISIBLE);
        }

        if (number >= 2) { // set the second star
            ivStar2.setImageResource(R.drawable.star);
            ivStar2.setVisibility(View.VISIBLE);
        }

        if (number >= 3) { // set the third star
            ivStar3.setImageResource(R.drawable.star);
            ivStar3.setVisibility(View.VISIBLE);
        }

        if (number == 0) { // if no stars, set all stars to dark
            ivStar1.setImageResource(R.drawable.star_dark);
            ivStar2.setImageResource(R.drawable.star_dark);
            ivStar3.setImageResource(R.drawable.star_dark);
        }
    }

    @Override
    public void onBackPressed() {
        // Saves the army before closing, so leaving with the back button keeps the changes made by
        // the result screen.
        ArmyManager.saveArmyOnLocal(this);
        finish();
    }

    private void playBattleMusic() {
    }
}
