/*
 * Shows an attack's details and one seek bar per required unit, up to three, so the player can
 * pick how many units to send. It then turns those choices into points per attack type and opens
 * the battle screen. onCreate reads the attack descriptor and pirate from the intent, and updateUI
 * fills the header and wires the action button. populateSeekBars and updateUnitContainer fill
 * unitsAttackPoints and unitsAttackAmounts, and the seek bar listeners keep both up to date. On
 * tap the action button charges any crystal cost, groups the points by attack type, and for
 * non-pirate attacks applies military tech bonuses, captain bonuses and active capabilities before
 * showing the versus dialog, whose callback starts BattleActionRunner.
 */
package com.brivofen.gota;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.adapters.AttackCenterItemsAdapter;
import com.brivofen.gota.battle.BattleActionRunner;
import com.brivofen.gota.callbacks.SeekBarChangedCallBack;
import com.brivofen.gota.dialogs.AttackEnemyDialogCallBack;
import com.brivofen.gota.dialogs.CapabilityActiveCallBack;
import com.brivofen.gota.dialogs.DialogCallBack;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.managers.ScreenManager;
import com.brivofen.gota.storage.AnalyticsManager;
import com.brivofen.gota.storage.AppsFlyerManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.CaptainsManager;
import com.brivofen.gota.storage.MediaManager;
import com.brivofen.gota.storage.MilitaryTechManager;
import com.brivofen.gota.utils.ImageUtils;
import com.brivofen.gota.utils.MathUtils;
import com.brivofen.gota.vo.client.AttackDescriptor;
import com.brivofen.gota.vo.client.MilitaryTechCapability;
import com.brivofen.gota.vo.client.Pirate;
import com.brivofen.gota.vo.server.Army;
import com.brivofen.gota.vo.server.AttackUnit;
import com.brivofen.gota.vo.server.Captain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import main.java.createix.com.battleactionlib.AttackType;

/***
 * This activity lets the user choose how many units of each required type join the attack and then starts the battle.
 ***/

public class AttackPowerPointsActivity extends AppCompatActivity {

    private static final String SCREEN_NAME = "Attack Center";

    public static final String ATTACK_CENTER = "ATTACK_CENTER";
    public static final String FIRST_ATTACK_SEQUENCE = "FIRST_ATTACK_SEQUENCE";
    public static String ATTACK_DESCRIPTOR = "ATTACK_DESCRIPTOR";


    private View ivItem1Container;
    private FrameLayout btnOnTarget;
    private TextView tvOnTarget;
    private Button btnToBattle;
    private FirebaseAnalytics mFirebaseAnalytics;
    FrameLayout tutorialContainer;

    public ListView attackCenterListView = null;

    private AttackCenterItemsAdapter attackCenterItemsAdapter = null;
    int tutorialStep = 0;

    private int attackUnitsCounter;
    private int attackDescriptorsCounter;

    private LayoutInflater inflater;

    /**
     * Tutorial steps.
     */
    private Animation step1Animation;
    private ImageView infoIcon;
    private Button nextTutorial;
    private LinearLayout helpBtn;

    private boolean isFirstTimeBuySequences;
    private LinearLayout attackUnitsItemsContainer;
    private LinearLayout attackDescriptorsItemsContainer;
    /**
     * Attack points per required unit, stored at that unit's position in the descriptor's
     * required-units iteration order; each value is the chosen amount times the unit's attack
     * power.
     */
    private List<Integer> unitsAttackPoints = new ArrayList<>();
    /**
     * Chosen amount per unit name, sent to the battle as the attackAmounts extra.
     */
    private Map<String,Integer> unitsAttackAmounts = new HashMap<>();
    /**
     * Sum of unitsAttackPoints while the seek bars move; for non-pirate attacks the action button
     * raises it to include bonuses, and multiplies it by ten when Attack booster is active.
     */
    private Integer totalAttackPoints = 0;
    private FrameLayout onboardingEnabledContainer;
    private AttackDescriptor attackDescriptor;
    private Pirate pirate;
    private DialogCallBack dialogCallBack;
    /**
     * Running totals of bonus points from captains and from military tech, shown in the versus
     * dialog; they are added to only in the non-pirate branch, so pirate attacks show zero.
     */
    private int totalAdditionFromCaptains = 0;
    private int totalAdditionFromMilitaryTech = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ScreenManager.hideSystemUI(this);
        setContentView(R.layout.activity_attack_power_points);
        getSupportActionBar().hide();
        inflater = LayoutInflater.from(this);
        // Both extras are cast from Serializable; pirate is used only when the attack type is
        // 1000.
        attackDescriptor = (AttackDescriptor)getIntent().getSerializableExtra(ATTACK_DESCRIPTOR);
        pirate = (Pirate)getIntent().getSerializableExtra(BattleActivity.PIRATE);
        // updateUI must run after attackDescriptor is read, since it and populateSeekBars read the
        // descriptor straight away.
        updateUI();
        initListeners();
        mFirebaseAnalytics = AnalyticsManager.getFirebaseAnalytics(this);
        MediaManager.getInstance().play(this,MediaManager.FX_BATTLE_NEW,true);
    }

    private void updateUI(){
        ImageView thumbAttack = (ImageView)findViewById(R.id.thumbnailImageView);
        thumbAttack.setImageResource(attackDescriptor.getImage());
        TextView title = (TextView)findViewById(R.id.tvAttackName);
        title.setText(attackDescriptor.getTitle().toUpperCase());
        TextView description = (TextView)findViewById(R.id.tvAttackDescription);
        description.setText(attackDescriptor.getDescription().toUpperCase());
        LinearLayout costContainer = (LinearLayout)findViewById(R.id.costContainer);
        TextView tvCrystals = (TextView)findViewById(R.id.tvCrystals);
        Button btnPremium = (Button)findViewById(R.id.btnPremium);
        //Determine if we need crystals for this attack
        if(attackDescriptor.getBlackCoinsCost() > 0 && ArmyManager.army.getLevel() > 3){
            costContainer.setVisibility(View.VISIBLE);
            btnPremium.setVisibility(View.VISIBLE);
            tvCrystals.setText(String.valueOf(attackDescriptor.getBlackCoinsCost()));
        }
        else{
            costContainer.setVisibility(View.GONE);
            btnPremium.setVisibility(View.GONE);
        }
        Button btnAction = (Button)findViewById(R.id.btnAction);
        ProgressBar loadingBar = (ProgressBar)findViewById(R.id.pbLoading);
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Charging uses the same level gate as the display, so a player at level 3 or
                // below pays nothing and logs no event.
                if(ArmyManager.army.getLevel() > 3){
                    // The attack is refused only when the balance is short; an equal balance is
                    // enough, e.g. 10 crystals for a cost of 10 leaves 0.
                    if(ArmyManager.army.getBlackCoins() < attackDescriptor.getBlackCoinsCost()){
                        DialogManager.showNoCrystalsDialog(AttackPowerPointsActivity.this);
                        return;
                    }
                    // The cost is taken and saved locally before the enemy lookup and battle
                    // start.
                    ArmyManager.army.setBlackCoins(ArmyManager.army.getBlackCoins() - attackDescriptor.getBlackCoinsCost());
                    ArmyManager.saveArmyOnLocal(AttackPowerPointsActivity.this);
                    // The event name is the title lowercased with each whitespace character
                    // replaced by an underscore, e.g. "Air Strike" becomes "air_strike", or
                    // "premium_air_strike" when the cost is above zero.
                    String appsFlyerEventName = attackDescriptor.getTitle().toLowerCase().replaceAll("\\s","_");
                    //If this attack is specail premium - log premium event
                    if(attackDescriptor.getBlackCoinsCost() > 0){
                        AppsFlyerManager.logEvent(AttackPowerPointsActivity.this,String.format("premium_%s",appsFlyerEventName));
                    }
                    else{
                        AppsFlyerManager.logEvent(AttackPowerPointsActivity.this,appsFlyerEventName);
                    }
                }
                // Hiding the button keeps a second tap from charging the cost again and opening
                // another dialog.
                btnAction.setVisibility(View.GONE);
                // Final so the callbacks below can read it; keyed by attack type, so several units
                // of one category are summed into one entry.
                final Map<AttackType,Integer> attackPoints = new HashMap<>();
                //Calculate attacks
                int index = 0;
                // Walks the required units in the same order populateSeekBars used, so index lines
                // up with unitsAttackPoints; e.g. two infantry units with 60 and 40 points give
                // INFANTRY 100.
                for(Map.Entry<String,Integer> unit : attackDescriptor.getRequiredAttackUnits().entrySet()){
                    AttackType type = ArmyManager.getAttackTypeByUnitCategory(ArmyManager.getAttackUnitByName(unit.getKey()).getUnitCategory());
                    if(attackPoints.containsKey(type)){
                        int curr = attackPoints.get(type);
                        curr+=unitsAttackPoints.get(index);
                        attackPoints.put(type,curr);
                    }
                    else{
                        attackPoints.put(type,unitsAttackPoints.get(index));
                    }
                    index++;
                }
                //Attack captains/military affect (type 1000 is a pirate attack, which gets none)
                if(attackDescriptor.getType() != 1000){
                    int currentMilitaryTechLevel = MilitaryTechManager.getCurrentMilitaryTechLevelNumber();
                    List<Captain> captains = ArmyManager.army.getCaptains();
                    // Each type's bonuses are applied in place on its entry. The military tech
                    // bonus comes first, so a captain's bonus is computed from the already raised
                    // value. Required tech levels are 2 for infantry, 10 for artillery, 18 for
                    // armoured, 26 for air and 34 for naval.
                    for (Map.Entry<AttackType, Integer> at : attackPoints.entrySet()) {
                        if(at.getKey().equals(AttackType.INFANTRY)){
                            if(currentMilitaryTechLevel >= 2){
                                //Add extra 5 precentage
                                int addition = MathUtils.getValue(5, at.getValue());
                                totalAdditionFromMilitaryTech+=addition;
                                at.setValue(at.getValue() + addition);
                            }
                            //Check if user has the infantry captain
                            Captain infantryCaptain = CaptainsManager.getCaptainByName("Infantry Corps Captain",captains);
                            //Add the additional precentage
                            if(infantryCaptain != null){
                                // Captains are looked up by exact display name in the army's list;
                                // a captain the army doesn't have gives null and no bonus.
                                int addition = MathUtils.getValue(infantryCaptain.getPrecentage(), at.getValue());
                                totalAdditionFromCaptains +=addition;
                                at.setValue(at.getValue() + addition);
                            }
                        }
                        // Artillery and armoured units get only the tech bonus; no captain is
                        // looked up for them.
                        if(at.getKey().equals(AttackType.ARTILLERY)){
                            if(currentMilitaryTechLevel >= 10){
                                //Add extra 5 precentage
                                int addition = MathUtils.getValue(5, at.getValue());
                                totalAdditionFromMilitaryTech+=addition;
                                at.setValue(at.getValue() + addition);
                            }
                        }
                        if(at.getKey().equals(AttackType.ARMOURED)){
                            if(currentMilitaryTechLevel >= 18){
                                //Add extra 5 precentage
                                int addition = MathUtils.getValue(5, at.getValue());
                                totalAdditionFromMilitaryTech+=addition;
                                at.setValue(at.getValue() + addition);
                            }
                        }
                        if(at.getKey().equals(AttackType.AIR)){
                            if(currentMilitaryTechLevel >= 26){
                                //Add extra 5 precentage
                                int addition = MathUtils.getValue(5, at.getValue());
                                totalAdditionFromMilitaryTech+=addition;
                                at.setValue(at.getValue() + addition);
                            }
                            //Check if user has the air force captain
                            Captain airCaptain = CaptainsManager.getCaptainByName("Air Force Captain",captains);
                            //Add the additional precentage
                            if(airCaptain != null){
                                int addition = MathUtils.getValue(airCaptain.getPrecentage(), at.getValue());
                                totalAdditionFromCaptains +=addition;
                                at.setValue(at.getValue() + addition);
                            }
                        }
                        if(at.getKey().equals(AttackType.NAVAL)){
                            if(currentMilitaryTechLevel >= 34){
                                //Add extra 5 precentage
                                int addition = MathUtils.getValue(5, at.getValue());
                                totalAdditionFromMilitaryTech+=addition;
                                at.setValue(at.getValue() + addition);
                            }
                            //Check if user has the naval force captain
                            Captain navalCaptain = CaptainsManager.getCaptainByName("Naval Force Captain",captains);
                            if(navalCaptain != null){
                                int addition = MathUtils.getValue(navalCaptain.getPrecentage(), at.getValue());
                                totalAdditionFromCaptains +=addition;
                                at.setValue(at.getValue() + addition);
                            }
                        }
                        // The total is recomputed after each type is adjusted and is only ever
                        // raised, so totalAttackPoints ends at the largest sum seen; types not yet
                        // visited still hold their raw points when a sum is taken.
                        int sum = 0;
                        for(Map.Entry<AttackType,Integer> checksum : attackPoints.entrySet()){
                            sum += checksum.getValue();
                        }
                        if(sum > totalAttackPoints){
                            totalAttackPoints = sum;
                        }
                    }
                    //Check for capabilities
                    MilitaryTechManager.isCapabilitiesActive(AttackPowerPointsActivity.this, new ArrayList<String>(){{
                        add("Attack booster");
                        add("In battle instant help");
                        add("Impersonation attack");
                    }}, new CapabilityActiveCallBack() {
                        @Override
                        public void onActive(List<MilitaryTechCapability> capabilities) {
                            boolean isInBattleAvailable = false;
                            boolean isImpersonateActive = false;
                            for(MilitaryTechCapability capability : capabilities){
                                //If it is Attack booster add x10 for each unit
                                if(capability.getName().equals("Attack booster")){
                                    for (Map.Entry<AttackType, Integer> at : attackPoints.entrySet()) {
                                        // Both each type's points and the total shown in the
                                        // dialog are multiplied, e.g. INFANTRY 120 becomes 1200
                                        // and a total of 150 becomes 1500.
                                        at.setValue(at.getValue() * 10);
                                    }
                                    totalAttackPoints = totalAttackPoints * 10;
                                }
                                if(capability.getName().equals("In battle instant help")){
                                    isInBattleAvailable = true;
                                }
                                if(capability.getName().equals("Impersonation attack")){
                                    isImpersonateActive = true;
                                }
                            }
                            // Called only after every reported capability is checked, so the flags
                            // and any boosted points are final here.
                            showAttackVsEnemy(attackPoints,isInBattleAvailable,isImpersonateActive);
                        }
                    });
                }
                else{
                    // Pirate attacks pass the pirate and the seek bar total as it stands, with no
                    // bonuses, and never offer in-battle help or impersonation.
                    DialogManager.showAttackVsDialog(AttackPowerPointsActivity.this, attackDescriptor, totalAttackPoints, pirate, false, totalAdditionFromCaptains, totalAdditionFromMilitaryTech, new AttackEnemyDialogCallBack() {
                        @Override
                        public void onEnemyDataRecieved(int defesnsePoints) {
                            // Takes the first key of a HashMap for the battle background, so with
                            // several attack types the one chosen isn't set by the descriptor's
                            // order; an empty map throws here.
                            AttackType attackType = attackPoints.keySet().iterator().next();
                            Intent intent = new Intent(AttackPowerPointsActivity.this, BattleActionRunner.class);
                            intent.putExtra(ATTACK_DESCRIPTOR,attackDescriptor);
                            // The maps travel as Serializable extras, so the receiving activity
                            // must read them under these exact keys.
                            intent.putExtra("attackPoints", (Serializable) attackPoints);
                            intent.putExtra("attackAmounts", (Serializable) unitsAttackAmounts);
                            intent.putExtra(BattleActivity.IS_PIRATE,true);
                            intent.putExtra(BattleActivity.PIRATE,pirate);
                            intent.putExtra("defesnsePoints",defesnsePoints);
                            intent.putExtra("attackTypeForBackground",attackType.name());
                            intent.putExtra("inBattleSupportAvailable",false);
                            startActivity(intent);
                            // finish removes this screen from the back stack once the battle
                            // screen is started.
                            finish();
                        }

                        @Override
                        public void onFail(String reason) {
                            Toast.makeText(AttackPowerPointsActivity.this,"Error attacking pirate. Please try again...",Toast.LENGTH_LONG).show();
                            finish();
                        }
                    });
                }
            }
        });
        populateSeekBars();
    }

    /**
     * Opens the versus dialog for a normal attack with no pirate. When the enemy's defence points
     * arrive, it starts BattleActionRunner with the adjusted points, the chosen amounts and both
     * capability flags.
     */
    private void showAttackVsEnemy(final Map<AttackType,Integer> attackPoints,final boolean isInBattleAvailable,final boolean isImpersonateAsActive){
        DialogManager.showAttackVsDialog(AttackPowerPointsActivity.this, attackDescriptor, totalAttackPoints, null, isImpersonateAsActive, totalAdditionFromCaptains, totalAdditionFromMilitaryTech, new AttackEnemyDialogCallBack() {
            @Override
            public void onEnemyDataRecieved(int defesnsePoints) {
                AttackType attackType = attackPoints.keySet().iterator().next();
                Intent intent = new Intent(AttackPowerPointsActivity.this, BattleActionRunner.class);
                intent.putExtra(ATTACK_DESCRIPTOR,attackDescriptor);
                intent.putExtra("attackPoints", (Serializable) attackPoints);
                intent.putExtra("attackAmounts", (Serializable) unitsAttackAmounts);
                intent.putExtra("defesnsePoints",defesnsePoints);
                intent.putExtra("attackTypeForBackground",attackType.name());
                intent.putExtra("inBattleSupportAvailable",isInBattleAvailable);
                intent.putExtra("impersonateActive",isImpersonateAsActive);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFail(String reason) {
                // Any failure to get enemy data shows a toast and closes the screen without
                // starting a battle.
                Toast.makeText(AttackPowerPointsActivity.this,"Error locating enemy. Please try again...",Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    /**
     * Hides the second and third unit rows when fewer units are required, then fills one row per
     * required unit, at most three; the shared callback recomputes and shows the total whenever
     * any row changes.
     */
    private void populateSeekBars(){
        TextView totalAttackPointsTv = (TextView)findViewById(R.id.totalAttackPointsTv);
        LinearLayout unit2Container = (LinearLayout)findViewById(R.id.unit2Container);
        LinearLayout unit3Container = (LinearLayout)findViewById(R.id.unit3Container);
        Set<Map.Entry<String,Integer>> attackUnits = attackDescriptor.getRequiredAttackUnits().entrySet();
        // With four or more required units all three rows stay visible and only the first three
        // are filled.
        if(attackUnits.size() == 1){
            unit2Container.setVisibility(View.GONE);
            unit3Container.setVisibility(View.GONE);
        }
        if(attackUnits.size() == 2){
            unit3Container.setVisibility(View.GONE);
        }
        //Paint seek bars
        SeekBarChangedCallBack seekBarChangedCallBack = new SeekBarChangedCallBack() {
            @Override
            public void changed() {
                // Resets and re-sums on each change instead of adjusting by a delta, so it always
                // holds the plain sum of unitsAttackPoints, e.g. 60 + 40 = 100.
                totalAttackPoints = 0;
                for(Integer attackNum : unitsAttackPoints){
                    totalAttackPoints+=attackNum;
                }
                totalAttackPointsTv.setText(String.valueOf(totalAttackPoints));
            }
        };
        int index=0;
        for(Map.Entry<String,Integer> unit : attackUnits){
            AttackUnit attackUnit = ArmyManager.getAttackUnitByName(unit.getKey());
            // A name with no matching unit fills no row, but index still advances, so later units
            // keep their row position.
            if(attackUnit != null){
                if(index == 0) {
                    ImageView unit1Iv = (ImageView) findViewById(R.id.unit1Iv);
                    TextView unit1Tv = (TextView) findViewById(R.id.unit1Tv);
                    TextView unit1PointsTv = (TextView) findViewById(R.id.unit1PointsTv);
                    SeekBar unit1Sb = (SeekBar) findViewById(R.id.unit1Sb);
                    TextView unit1AmountTv = (TextView)findViewById(R.id.unit1AmountTv);
                    Army.UnitCategory category = attackUnit.getUnitCategory();
                    updateUnitContainer(unit.getKey(), index, unit1Iv, unit1Tv, unit1PointsTv, unit1Sb,unit1AmountTv, category,seekBarChangedCallBack);
                }
                else if(index == 1){
                    ImageView unit2Iv = (ImageView)findViewById(R.id.unit2Iv);
                    TextView unit2Tv = (TextView) findViewById(R.id.unit2Tv);
                    TextView unit2PointsTv = (TextView) findViewById(R.id.unit2PointsTv);
                    SeekBar unit2Sb = (SeekBar) findViewById(R.id.unit2Sb);
                    TextView unit2AmountTv = (TextView)findViewById(R.id.unit2AmountTv);
                    Army.UnitCategory category = attackUnit.getUnitCategory();
                    updateUnitContainer(unit.getKey(), index, unit2Iv, unit2Tv, unit2PointsTv, unit2Sb,unit2AmountTv, category,seekBarChangedCallBack);
                }
                else if(index == 2){
                    ImageView unit3Iv = (ImageView)findViewById(R.id.unit3Iv);
                    TextView unit3Tv = (TextView) findViewById(R.id.unit3Tv);
                    TextView unit3PointsTv = (TextView) findViewById(R.id.unit3PointsTv);
                    SeekBar unit3Sb = (SeekBar) findViewById(R.id.unit3Sb);
                    TextView unit3AmountTv = (TextView)findViewById(R.id.unit3AmountTv);
                    Army.UnitCategory category = attackUnit.getUnitCategory();
                    updateUnitContainer(unit.getKey(), index, unit3Iv, unit3Tv, unit3PointsTv, unit3Sb,unit3AmountTv, category,seekBarChangedCallBack);
                }
            }
            index++;
        }
    }

    /**
     * Fills one row and starts it at the full amount owned: the bar's max and progress are set to
     * the unit's amount, and its initial points are amount times attack power, e.g. 20 units of
     * power 3 give 60. The listener then keeps the shared list and map in step with the bar.
     */
    private void updateUnitContainer(final String unitName,final int index, ImageView unitIv, TextView unitTv, final TextView unitPointsTv, final SeekBar unitSb, final TextView unitAmountTv , Army.UnitCategory unitCategory, final SeekBarChangedCallBack seekBarChangedCallBack){
        final AttackUnit attackUnit = ArmyManager.getAttackUnitByName(unitName);
        unitIv.setImageResource(ImageUtils.getImageByName(unitName));
        unitTv.setText(attackUnit.getName());
        unitSb.setMax(attackUnit.getAmount());
        unitSb.setProgress(attackUnit.getAmount());
        unitSb.setThumb(ImageUtils.getThumbDrawableByUnitCategory(this, unitCategory));
        unitSb.setProgressDrawable(ImageUtils.getProgressDrawableByUnitCategory(this, unitCategory));
        // The listener is attached after setProgress, so the initial progress does not fire it;
        // this matters because set(index) in the listener needs the element that the add after
        // this block creates.
        unitSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            int pval = 0;

            @Override
            public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
                pval = value;
                // Shows the chosen amount against the maximum, e.g. "5/20".
                unitAmountTv.setText(pval+"/"+seek.getMax());
                AttackPowerPointsActivity.this.unitsAttackAmounts.put(attackUnit.getName(),pval);
                // Replaces this row's entry, e.g. moving the bar to 5 for a unit of power 3 stores
                // 15.
                AttackPowerPointsActivity.this.unitsAttackPoints.set(index,(pval * attackUnit.getAttackPower()));
                unitPointsTv.setText(String.valueOf(AttackPowerPointsActivity.this.unitsAttackPoints.get(index)));
                seekBarChangedCallBack.changed();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seek) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seek) {

            }
        });
        // add at index inserts, so rows must be filled in index order 0, 1, 2 for each value to
        // land at its own position.
        unitsAttackPoints.add(index,(unitSb.getMax() * attackUnit.getAttackPower()));
        unitPointsTv.setText(String.valueOf(unitSb.getMax() * attackUnit.getAttackPower()));
        unitAmountTv.setText(attackUnit.getAmount()+"/"+attackUnit.getAmount());
        this.unitsAttackAmounts.put(attackUnit.getName(),attackUnit.getAmount());
        // Refreshes the total after each row, so it is correct once all rows are filled.
        seekBarChangedCallBack.changed();
    }



    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen to analytics each time it comes to the front.
        AnalyticsManager.setCurrentScreen(this,mFirebaseAnalytics,AnalyticsManager.SCREEN.ATTACK_POWER_POINTS);
    }

    public static final int DELAY_IN_TUTORIAL_SHOW = 1000;

    private void initListeners() {
        Button btnBack = (Button) findViewById(R.id.btnBack);
        // The back button behaves like the system back key.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
