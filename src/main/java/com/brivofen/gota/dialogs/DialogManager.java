package com.brivofen.gota.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.AccountActivity;
import com.brivofen.gota.AttackForcesActivity;
import com.brivofen.gota.AttackPowerPointsActivity;
import com.brivofen.gota.BattleActivity;
import com.brivofen.gota.EventsActivity;
import com.brivofen.gota.MissionsActivity;
import com.brivofen.gota.ResourcesActivity;
import com.brivofen.gota.RouletteActivity;
import com.brivofen.gota.WarLogActivity;
import com.brivofen.gota.WorldMapAttackActivity;
import com.brivofen.gota.adapters.ArmyItemAdapter;
import com.brivofen.gota.adapters.CountryItemWithNameAdapter;
import com.brivofen.gota.adapters.DestroyedItemsAdapter;
import com.brivofen.gota.adapters.RequiredItemsAdapter;
import com.brivofen.gota.adapters.StopAttackItemsAdapter;
import com.brivofen.gota.ads.AdmobManager;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.AnalyticsManager;
import com.brivofen.gota.storage.AppsFlyerManager;
import com.brivofen.gota.storage.ArmyConstants;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.CountersManager;
import com.brivofen.gota.storage.CountriesManager;
import com.brivofen.gota.storage.FontsManager;
import com.brivofen.gota.storage.InAppManager;
import com.brivofen.gota.storage.InGamePurchasesManager;
import com.brivofen.gota.storage.LevelsManager;
import com.brivofen.gota.storage.LocalStorageManager;
import com.brivofen.gota.storage.MarketManager;
import com.brivofen.gota.storage.MediaManager;
import com.brivofen.gota.storage.MilitaryTechManager;
import com.brivofen.gota.storage.MissionsManager;
import com.brivofen.gota.storage.NaturalResourcesManager;
import com.brivofen.gota.storage.RewardManager;
import com.brivofen.gota.storage.RndManager;
import com.brivofen.gota.storage.SmartPicker;
import com.brivofen.gota.storage.TutorialManager;
import com.brivofen.gota.storage.WorldMapManager;
import com.brivofen.gota.utils.AnimationTool;
import com.brivofen.gota.utils.DateUtils;
import com.brivofen.gota.utils.ImageUtils;
import com.brivofen.gota.utils.MathUtils;
import com.brivofen.gota.vo.client.ActionResult;
import com.brivofen.gota.vo.client.AttackDescriptor;
import com.brivofen.gota.vo.client.BuildCounter;
import com.brivofen.gota.vo.client.CountryDescriptor;
import com.brivofen.gota.vo.client.MilitaryTechCapability;
import com.brivofen.gota.vo.client.Mission;
import com.brivofen.gota.vo.client.Pirate;
import com.brivofen.gota.vo.client.PremiumDefenceUnit;
import com.brivofen.gota.vo.client.Trader;
import com.brivofen.gota.vo.server.Army;
import com.brivofen.gota.vo.server.ArmyItem;
import com.brivofen.gota.vo.server.Attack;
import com.brivofen.gota.vo.server.AttackUnit;
import com.brivofen.gota.vo.server.DefenceUnit;
import com.brivofen.gota.vo.server.Event;
import com.brivofen.gota.vo.server.LiveUpdate;
import com.brivofen.gota.vo.server.MarketItem;
import com.brivofen.gota.vo.server.NaturalResource;
import com.brivofen.gota.vo.server.NaturalResourceTrend;
import com.brivofen.gota.vo.server.ProductionUnit;
import com.brivofen.gota.vo.server.RndItem;
import com.brivofen.gota.vo.server.ServerInfo;
import com.brivofen.gota.vo.server.Unit;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import main.java.createix.com.battleactionlib.AttackType;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * All members that open dialogs are static, so no instance is needed, and results reach callers
 * through the callback interfaces passed to each method. The static fields below are overwritten
 * whenever a method assigns them, so each one holds the value from the most recent call that set
 * it.
 */
public class DialogManager {
    /**
     * Screen fraction for large dialogs; the two alternatives dialogs pass the same 0.85 as a
     * literal to setDialogSize.
     */
    public static final float DIALOG_SIZE_BIG = 0.85f;

    /**
     * Unit of the most recent openDialog call. showBuySell, its buy listener, showSellUnits' sell
     * listener and openArmyBuildingsDialog read it at run or click time instead of taking it as a
     * parameter, so a later openDialog call changes what they act on.
     */
    public static Unit currentUnit;
    /**
     * Flipper of the last inflated build or info layout; showMessage switches it to its message
     * page, so it must belong to the same content view that showMessage fills.
     */
    public static ViewFlipper viewFlipper;
    public static Button finishNow;
    private static TextView tvUnitsName;
    private static TextView tvUnitDescription;
    /**
     * Shared analytics instance, set by openDialog, showPromotionDialog and the two buy-crystals
     * dialogs. openLevelDialog skips its level_up event while it is still null, and the other
     * handlers log through whichever instance was set last.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;

    public static LinearLayout upgradeContainer;
    public static final int UNIT_SELL_COST = 5;
    public static final int RESOURCE_WORTH_PLACEHOLDER = 2;

    /**
     * Label text that replaces the power label for Power Plant, whose power figure is shown as
     * output rather than consumption.
     */
    public static final String PRODUCE = "Produce:";

    /**
     * Callback from the latest openDialog call; the buy handler in showBuySell and the finish-now
     * handlers in showBuildInProgress call refresh on it, each after a null check.
     */
    public static DialogCallBack dialogCallBack;
    public static NumberPicker buildAmountNumberPicker;
    /**
     * Held statically so the reward listener, which is built before the dialog exists, can cancel
     * it on the CLOSE step.
     */
    public static AlertDialog rewardDialog;
    /**
     * Shared dialog slot: openDialog's locked path assigns it and its close button cancels it;
     * showPromotionDialog also assigns it.
     */
    public static AlertDialog dialog;
    /**
     * Read by the war log button's listener, which is created before this field is assigned, to
     * dismiss the dialog.
     */
    public static AlertDialog attackedDialog;
    public static AlertDialog fbAndBonusDialog;
    /**
     * References to the last how-to-play, info and start-war dialogs; the start-war one is also
     * returned to callers so they can close it.
     */
    private static AlertDialog howToPlayHQDialog;
    private static AlertDialog howToPlayBattleDialog;
    private static AlertDialog infoDialog;
    private static AlertDialog startWarDialog;
    /**
     * Application context stored by openDialog. openArmyBuildingsDialog saves counters and the
     * army through it, and showAttackVsDialog uses it for its error toast, so both need openDialog
     * to have run earlier in the process.
     */
    public static Context context;

    private static Button finishNowWithMovie;

    /**
     * Extra trade range for each trading relations point in openTraderDialog: a trader range of 10
     * with 3 points becomes 10 + 3 * 5 = 25 before MathUtils.getValue applies it.
     */
    public static final int PRECENT_RANGE_FOR_EACH_TRADING_RELATIONS_POINT = 5;
    /**
     * Entry point for tapping a unit. It computes how many units the gold and black coins allow,
     * checks for a running build and for per-unit caps, then routes to exactly one dialog: the
     * locked message, build progress, the max-amount notice, the gold or crystal store, or the
     * buy/sell dialog. type selects PRODUCTION, DEFENCE or ENEMY handling; offers and lockDialog
     * are passed on to the buy/sell dialog.
     */
    public static void openDialog(LayoutInflater layoutInflater, Activity activity, final String name, Unit unit, final String type, int total,
                                  final String countryCode, final DialogCallBack dialogCallBackImp, AdDialogCallBack adDialogCallBack, int defaultAmount,
                                  boolean offers,
                                  boolean lockDialog){

        // Stored first because the rest of this path, and the listeners in showBuySell,
        // showSellUnits and showBuildInProgress, read these static fields rather than parameters.
        currentUnit = unit;
        // Stores the application context, not the activity, for the later saves in
        // openArmyBuildingsDialog and the toast in showAttackVsDialog.
        context = activity.getApplicationContext();
        dialogCallBack = dialogCallBackImp;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        //units worth
        final int resourceWorth = Math.round(ArmyManager.army.getResources() / currentUnit.getResourcesCost());
        // Defaults to 1 so a unit without a black coin cost never routes to the crystal store;
        // otherwise it is coins over cost, e.g. 6 coins at 2 each gives 3 and 1 coin at 3 each
        // gives 0.
        int blackCoinsWorth = 1;
        if(currentUnit.getBlackCoinsCost() != 0){
            blackCoinsWorth = Math.round(ArmyManager.army.getBlackCoins() / currentUnit.getBlackCoinsCost());
        }
        //view flipper layouts
        View content = layoutInflater.inflate(R.layout.fragment_build_dialog, null);
        final LinearLayout capacityReachedContainer = (LinearLayout) content.findViewById(R.id.capacityReachedContainer);
        final TextView progressValue = (TextView) content.findViewById(R.id.progressValue);
        final TextView tv_building = (TextView) content.findViewById(R.id.building);
        final LinearLayout pickerContainer = (LinearLayout) content.findViewById(R.id.pickerContainer);

        final LinearLayout buildInProgressContainer = (LinearLayout) content.findViewById(R.id.buildInProgressContainer);
        //info bar layouts
        final TextView powerValue = (TextView) content.findViewById(R.id.powerValue);
        final TextView timeValue = (TextView) content.findViewById(R.id.timeValue);
        final TextView defAttPower = (TextView) content.findViewById(R.id.defAttPower);
        final TextView defAttPowerValue = (TextView) content.findViewById(R.id.defAttPowerValue);
        upgradeContainer = (LinearLayout) content.findViewById(R.id.upgradeContainer);
        final LinearLayout dataContainer = (LinearLayout) content.findViewById(R.id.dataContainer);

        //layout data
        Typeface boldTypeFace = FontsManager.getBoldFont(activity);

        tvUnitsName = (TextView) content.findViewById(R.id.tvUnitsName);
        tvUnitsName.setText("units");

        tvUnitDescription = (TextView) content.findViewById(R.id.tvUnitDescription);
        tvUnitDescription.setTypeface(boldTypeFace);
        tvUnitDescription.setText(activity.getString(R.string.build_unit));
        Typeface typeface1 = Typeface.createFromAsset(activity.getAssets(), "GothamBlack.otf");
        tvUnitDescription.setTypeface(typeface1);
        //setting data on info bar
        setInfoBar(currentUnit, type, powerValue, timeValue, defAttPower);

        // Assigned before showMessage can run, since showMessage flips this static flipper to the
        // message page of this same layout.
        viewFlipper = (ViewFlipper) content.findViewById(R.id.viewFlipper);
        BuildCounter buildCounter = null;
        Boolean buildInProgress = false;
        // A counter stored under the unit's name means a build of that unit is still running; when
        // no counters are loaded yet, no build is assumed.
        if(CountersManager.buildCounters != null){
            buildCounter = CountersManager.buildCounters.get(currentUnit.getName());
            if(buildCounter != null){
                buildInProgress = true;
            }
        }
        // Each enabled check yields "TRUE" or a text saying why the unit is locked; for types
        // other than PRODUCTION, DEFENCE and ENEMY the value stays null.
        String isUnitEnabled = null;
        if(type.equals("PRODUCTION")){
            isUnitEnabled = ArmyManager.isProductionUnitEnabled(ArmyManager.getProductionUnitByName(name));
        } else if(type.equals("DEFENCE")){
            isUnitEnabled = ArmyManager.isDefenceUnitEnabled(ArmyManager.getDefenceUnitByName(name));
        } else if(type.equals("ENEMY")){
            isUnitEnabled = ArmyManager.isAttackUnitEnabled(ArmyManager.getAttackUnitByName(name));
            long unitInBattle = CountersManager.getCountInProgress(type, countryCode);
        }
        // Hard caps: Gold Mine stops at ArmyManager.getMaxResourcesMines() and Research Labs at
        // one. For example, owning 10 mines against a maximum of 10 opens the max-amount notice
        // instead of the buy dialog.
        Boolean limitReached = false;

        //gold mine
        if(name.equals("Gold Mine")){
            int unitAmount = ArmyManager.getUnitAmount("Gold Mine", false);
            if(unitAmount >= (int) ArmyManager.getMaxResourcesMines()){
                limitReached = true;
            }
        }
        if(name.equals("Research Labs")){
            int unitAmount = ArmyManager.getUnitAmount("Research Labs", false);
            if(unitAmount >= 1){
                limitReached = true;
            }
        }
        // This button belongs to the build layout, which is shown only on the locked path; it
        // gives the caller a redirect, then cancels the static dialog that this path assigns.
        Button close = (Button) content.findViewById(R.id.btnCancel);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialogCallBackImp != null){
                    dialogCallBackImp.redirect();
                }
                dialog.cancel();
            }
        });
        // Handed to showMessage or showBuySell, which set its view; the other branches open their
        // own dialogs, so this builder and the build layout stay unshown on those paths.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Checks run in a fixed order: locked, build running, cap reached, no gold, no crystals,
        // and only then the buy/sell dialog. On the locked path the reason text becomes the
        // message title.
        if(isUnitEnabled != "TRUE"){
            showMessage(content, builder,
                    isUnitEnabled, activity.getString(R.string.not_available_action), false, null);
            // showMessage only configures the builder and flips the page, so the dialog is created
            // and shown here and the method returns early.
            builder.setView(content);
            dialog = builder.create();
            dialog.show();
            return;
        } else if (buildInProgress) {
            // build in progress: allow finish now action
            showBuildInProgress(layoutInflater, activity, unit, progressValue, tv_building, buildInProgressContainer, buildCounter);
        } else if(limitReached){
            // Plain notice with neither an OK nor a cancel button; the user leaves through its
            // close button, back or a tap outside.
            showGeneralDialog(activity, layoutInflater, null,
                    activity.getString(R.string.max_amount_reached_title), activity.getString(R.string.max_amount_reached_action), false, false, null, null, null, false);
        } else if(resourceWorth <= 0){
            // Reached when not even one unit is affordable at the base cost; InAppManager's gold
            // package screen opens instead.
            showNoGoldDialog(activity);
        } else if(blackCoinsWorth <= 0){
            // Reached when the black coin cost cannot be met even once; the crystal packages open
            // instead.
            showNoCrystalsDialog(activity);
        } else {
            // All checks passed, so the combined buy/sell dialog with its amount picker opens.
            showBuySell(type, name, content, pickerContainer, builder, total, countryCode, activity, defaultAmount, offers, lockDialog);
        }
    }

    /**
     * Writes the power figure only for PRODUCTION and DEFENCE units, leaving the field as inflated
     * for other types, and writes the build time as text when the layout has a time field.
     * openDialog and the unit info dialog both use it.
     */
    private static void setInfoBar(Unit unit, String type, TextView powerValue, TextView timeValue, TextView defAttPower) {
        if(type.equals("PRODUCTION")){
            powerValue.setText(String.valueOf(((ProductionUnit)unit).getPower()));
        } else if(type.equals("DEFENCE")){
            powerValue.setText(String.valueOf(((DefenceUnit)unit).getPower()));
        }
        if(timeValue != null) {
            timeValue.setText(DateUtils.getBuildTimeString(unit.getBuildTime()));
        }
    }

    /**
     * Builds the buy/sell dialog for currentUnit. The picker's upper bound is the number of units
     * the player may build now, computed per kind of unit. The buy listener checks power, gold and
     * caps again at click time, records a BuildCounter, deducts the cost and saves, while the sell
     * button hands over to showSellUnits. Production units that are army buildings go to the
     * level-upgrade dialog instead.
     */
    private static void showBuySell(final String type, String name, View content, LinearLayout pickerContainer, AlertDialog.Builder builder, int total, String countryCode, final Activity activity, int defaultAmount, boolean offers, boolean lockDialog) {
        // Army buildings are upgraded level by level rather than bought in amounts, so they get
        // their own dialog and this one is never built.
        if(ArmyManager.isProductionUnitIsArmyBuilding(name)){
            openArmyBuildingsDialog(activity.getLayoutInflater(), activity, name, null);
            return;
        }

        View view =  LayoutInflater.from(activity).inflate(R.layout.dialog_build_sell, null);
        // Defence and production costs come from ArmyManager and can differ from the unit's base
        // cost; attack units keep the base cost. finalUnitCost is the per-unit price that every
        // later total uses.
        long resourcesCost = currentUnit.getResourcesCost();
        if(ArmyManager.getUnitType(currentUnit.getName()).equals("DEFENCE")){
            resourcesCost = ArmyManager.getDefenseUnitCost((DefenceUnit) currentUnit);
        } else if(ArmyManager.getUnitType(currentUnit.getName()).equals("PRODUCTION")){
            resourcesCost = ArmyManager.getProductionUnitCost((ProductionUnit) currentUnit);
        }
        final long finalUnitCost = resourcesCost;
        // Starting bound: the number of units affordable at the actual price, before the per-unit
        // rules below replace or cap it.
        long resourceWorth = Math.round(ArmyManager.army.getResources() / finalUnitCost);
        long unitWorth = Math.round(currentUnit.getAmount());
        ImageView imageView = (ImageView) view.findViewById(R.id.thumbnailImageView);
        imageView.setImageResource(currentUnit.getImage());

        TextView title = (TextView) view.findViewById(R.id.tvUnitDescription);
        title.setText(currentUnit.getName().toUpperCase());

        // Caps the bound by the remaining mine slots, e.g. 8 affordable, a maximum of 10 and 7
        // owned give min(8, 3) = 3.
        if(name.equals("Gold Mine")){
            resourceWorth = Math.min(resourceWorth, ArmyManager.getMaxResourcesMines() - ArmyManager.getUnitAmount("Gold Mine", false));
        } else if(name.equals("Sabotage platoon")){
            resourceWorth = Math.min(resourceWorth, 1 - ArmyManager.getAttackUnitByName("Sabotage platoon").getAmount());
        } else if(name.equals("Power Plant")){
            resourceWorth = (int)(10 * Math.min(ArmyManager.army.getLevel(), 25));
        }
        //limit worth to max available units to build
        if(ArmyManager.getUnitType(currentUnit.getName()).equals("ENEMY")){
            // Attack units are bounded by what the linked production building's level allows minus
            // what is already owned, floored at 0. For example, a level allowing 40 with 35 owned
            // leaves 5; affordability does not enter this bound.
            long maxUnitsToBuild = ArmyManager.getMaxUnitsToBuild(currentUnit.getName(), ArmyManager.getProductionByAttackUnit(currentUnit.getName()).getAmount());
            maxUnitsToBuild = maxUnitsToBuild - currentUnit.getAmount();
            if(maxUnitsToBuild < 0){
                maxUnitsToBuild = 0;
            }
            // Special attack units are offered one at a time, whatever the remaining capacity.
            if(ArmyManager.isSpecialAttackUnit((AttackUnit) currentUnit)){
                resourceWorth = 1;
            } else {
                resourceWorth = maxUnitsToBuild;
            }
        }
        // Defence units get a base of 10 per level up to level 25, plus the share
        // MathUtils.getValue derives from 5 per level of the matching upgrade item. For example,
        // level 12 with upgrade level 2 passes 10 and 120. As with Power Plant, gold is checked
        // only at click time.
        if(ArmyManager.getUnitType(currentUnit.getName()).equals("DEFENCE")){
            int globalBonus = (int) (10 * Math.min(ArmyManager.army.getLevel(), 25));
            int rndBonus = 5 * RndManager.getRndItemByName("Upgrade max defense units build capacity").getLevel();
            int rndBonusCapacity = MathUtils.getValue(rndBonus, globalBonus);
            resourceWorth = globalBonus + rndBonusCapacity;
        }

        // The minimum is 1 and wrap-around is off, so the wheel cannot roll from the top value
        // back to 1.
        final NumberPicker buildAmountPicker = (NumberPicker) view.findViewById(R.id.buildAmountNumberPicker);
        buildAmountPicker.setMaxValue((int) resourceWorth);
        final TextView tvBuyCost = (TextView) view.findViewById(R.id.tvBuyCost);
        tvBuyCost.setText(DateUtils.getCommaSeperatedNumber(finalUnitCost));
        buildAmountPicker.setMinValue(1);
        buildAmountPicker.setWrapSelectorWheel(false);
        // Keeps the total cost text in step with wheel scrolls; SmartPicker's callback below does
        // the same for its buttons.
        buildAmountPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
                tvBuyCost.setText(DateUtils.getCommaSeperatedNumber(finalUnitCost * newValue));
            }
        });
        // Preselects the largest allowed amount. A positive defaultAmount replaces it, and
        // NumberPicker clamps that value into the allowed range.
        buildAmountPicker.setValue((int) resourceWorth);
        if(defaultAmount > 0){
            buildAmountPicker.setValue(defaultAmount);
        }

        // Only Gold Mine shows what one mining action yields.
        if(currentUnit.getName().equals("Gold Mine")){
            LinearLayout produceContainer = (LinearLayout) view.findViewById(R.id.produceContainer);
            produceContainer.setVisibility(View.VISIBLE);
            //produce
            TextView produceValue = (TextView) view.findViewById(R.id.produceValue);
            produceValue.setText(String.valueOf(ArmyManager.getResourceMineActionProduce()));
        }
        //power units
        TextView powerValue = (TextView) view.findViewById(R.id.powerValue);
        // Shows what one unit draws from the power budget; for Power Plant the label is switched
        // to output below.
        powerValue.setText(String.valueOf(ArmyManager.getPowerConsumption(currentUnit.getName())));
        //workers units
        TextView workersValue = (TextView) view.findViewById(R.id.workersValue);
        workersValue.setText(String.valueOf(currentUnit.getWorkers()));
        // Power Plant's figure is relabelled and coloured green as production.
        if(currentUnit.getName().equals("Power Plant")){
            //produce
            TextView produceLabel = (TextView) view.findViewById(R.id.powerLabel);
            produceLabel.setText(PRODUCE);
            powerValue.setTextColor(activity.getResources().getColor(R.color.green));
        }
        // Units whose name contains WORKERS add workers, so their figure is shown in green as a
        // gain.
        if(currentUnit.getName().toUpperCase().contains("WORKERS")){
            //workers units
            TextView workersLabel = (TextView) view.findViewById(R.id.workersLabel);
            workersLabel.setText("Workers:");
            workersValue.setTextColor(activity.getResources().getColor(R.color.green));
        }
        // Tents show their worker figure as soldiers, in green, in place of the workers row.
        if(currentUnit.getName().toUpperCase().contains("TENT")){
            LinearLayout soldiersContainer= (LinearLayout) view.findViewById(R.id.soldiersContainer);
            soldiersContainer.setVisibility(View.VISIBLE);
            LinearLayout workersContainer = (LinearLayout) view.findViewById(R.id.workersContainer);
            workersContainer.setVisibility(View.GONE);
            //soldiers
            TextView soldiersLabel = (TextView) view.findViewById(R.id.soldiersLabel);
            soldiersLabel.setText("Soldiers");
            TextView soldiersValue = (TextView) view.findViewById(R.id.soldiersValue);
            soldiersValue.setTextColor(activity.getResources().getColor(R.color.green));
            soldiersValue.setText(String.valueOf(currentUnit.getWorkers()));
        }
        // Combat units hide the production rows and show their category and attack or defence
        // points instead. Defence units are looked up first, and anything not found there is
        // treated as an attack unit.
        if(ArmyManager.getUnitType(currentUnit.getName()).equals("DEFENCE") || ArmyManager.getUnitType(currentUnit.getName()).equals("ENEMY")){
            LinearLayout soldiersContainer= (LinearLayout) view.findViewById(R.id.soldiersContainer);
            soldiersContainer.setVisibility(View.GONE);
            LinearLayout workersContainer = (LinearLayout) view.findViewById(R.id.workersContainer);
            workersContainer.setVisibility(View.GONE);
            LinearLayout powerContainer = (LinearLayout) view.findViewById(R.id.powerContainer);
            powerContainer.setVisibility(View.GONE);

            LinearLayout unitTypeContainer = (LinearLayout) view.findViewById(R.id.unitTypeContainer);
            unitTypeContainer.setVisibility(View.VISIBLE);
            LinearLayout unitPowerContainer = (LinearLayout) view.findViewById(R.id.unitPowerContainer);
            unitPowerContainer.setVisibility(View.VISIBLE);

            TextView unitPowerLabel = (TextView) view.findViewById(R.id.unitPowerLabel);
            TextView unitPowerValue = (TextView) view.findViewById(R.id.unitPowerValue);
            LinearLayout maxBuildContainer = (LinearLayout) view.findViewById(R.id.maxBuildContainer);

            TextView soldiersLabel = (TextView) view.findViewById(R.id.soldiersValue);
            soldiersLabel.setText(String.valueOf(currentUnit.getSoldiers()));
            TextView unitTypeValue = (TextView) view.findViewById(R.id.unitTypeValue);
            TextView unitTypeLabel = (TextView) view.findViewById(R.id.unitTypeLabel);
            // A null result means the unit is an attack unit; its row also shows which production
            // building and level bound how many can be built.
            DefenceUnit defenceUnit = ArmyManager.getDefenceUnitByName(currentUnit.getName());
            if(defenceUnit == null){
                AttackUnit attackUnit = ArmyManager.getAttackUnitByName(currentUnit.getName());
                unitTypeValue.setText(String.valueOf(ArmyConstants.textMapping.get(attackUnit.getUnitCategory().name())));
                maxBuildContainer.setVisibility(View.VISIBLE);
                TextView maxBuildValue = (TextView) view.findViewById(R.id.maxBuildValue);
                ProductionUnit fireBasePU = ArmyManager.getProductionByAttackUnit(currentUnit.getName());
                // Shows the linked building's name and its amount, which serves as its level, e.g.
                // "<building> level 3".
                maxBuildValue.setText(String.format("%s level %s", fireBasePU.getName(), fireBasePU.getAmount()));
                //unit power
                unitPowerLabel.setText("Attack points");
                unitPowerValue.setText(String.valueOf(attackUnit.getAttackPower()));
                ImageUtils.setUnitCategoryTextViewStyle(activity, unitTypeValue, attackUnit.getUnitCategory());
            } else {
                unitTypeLabel.setText("Unit type:");
                unitTypeValue.setText(String.valueOf(ArmyConstants.textMapping.get(defenceUnit.getUnitCategory().name())));
                //unit power
                unitPowerLabel.setText("Defense points");
                unitPowerValue.setText(String.valueOf(defenceUnit.getDefencePower()));
                ImageUtils.setUnitCategoryTextViewStyle(activity, unitTypeValue, defenceUnit.getUnitCategory());
            }

        }

        TextView costValue = (TextView) view.findViewById(R.id.costValue);
        costValue.setText(DateUtils.getCommaSeperatedNumber(finalUnitCost));
        TextView buildTimeValue = (TextView) view.findViewById(R.id.buildTimeValue);
        buildTimeValue.setText(String.valueOf(DateUtils.getBuildTimeString(currentUnit.getBuildTime())));
        TextView youOwnValue = (TextView) view.findViewById(R.id.youOwnValue);
        // Attack units show the owned count and the building-level maximum together, e.g. "35 (max
        // 40)".
        if(ArmyManager.getUnitType(currentUnit.getName()).equals("ENEMY")){
            int maxUnitsToBuild = ArmyManager.getMaxUnitsToBuild(currentUnit.getName(), ArmyManager.getProductionByAttackUnit(currentUnit.getName()).getAmount());
            youOwnValue.setText(String.format("%s (max %s)", currentUnit.getAmount(), maxUnitsToBuild));
        } else {
            youOwnValue.setText(String.valueOf(currentUnit.getAmount()));
        }
        builder.setView(view);
        // Created before the listeners so they can close it; the builder is the one passed in from
        // openDialog.
        final AlertDialog finalDialog = builder.create();
        //buy button
        Button btnBuyOk = (Button) view.findViewById(R.id.btnBuyOk);
        // In offer mode the buy button's container blinks.
        if(offers){
            final FrameLayout btnOkContainer = (FrameLayout) view.findViewById(R.id.btnOkContainer);
            AnimationTool.blink(btnOkContainer, 500, 1000);
        }
        final NumberPicker finalBuildAmountNumberPicker = buildAmountPicker;
        final TextView finalTvBuildCost = tvBuyCost;
        btnBuyOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First check: with power at or below 0, only Power Plant and civil buildings can
                // still be built.
                if(ArmyManager.army.getPower() <= 0 && !currentUnit.getName().equals("Power Plant") && !ArmyManager.isCivilBuilding(currentUnit)){
                    Toast.makeText(activity, "Insufficient power! Build more power plants", Toast.LENGTH_LONG).show();
                    return;
                }
                //validate enough gold
                if(ArmyManager.army.getResources() < finalBuildAmountNumberPicker.getValue() * finalUnitCost) {
                    // Gold is checked for the whole order, e.g. 4 units at 250 need 1,000. With
                    // 900 gold the toast offers 900 / 250 = 3, and never less than 0.
                    int maxBuildAmount = (int) (ArmyManager.army.getResources() / finalUnitCost);
                    Toast.makeText(activity, "Not enough gold! Max amount to build is: " + MathUtils.getZeroOrPositive(maxBuildAmount), Toast.LENGTH_LONG).show();
                    return;
                }
                // RndManager's per-action gold limit receives the activity; when it returns false,
                // this handler simply stops without recording or charging anything.
                if(!RndManager.validateMaxGoldInAction(activity, finalBuildAmountNumberPicker.getValue() * finalUnitCost)){
                    return;
                }
                // Rechecks the mine cap with the chosen amount, e.g. 7 owned plus 4 chosen exceeds
                // a maximum of 10.
                if(currentUnit.getName().equals("Gold Mine") && (ArmyManager.getUnitAmount("Gold Mine", false) + finalBuildAmountNumberPicker.getValue()) > (int)ArmyManager.getMaxResourcesMines()) {
                    Toast.makeText(activity, "Maximum amount from this unit reached! You can build up to " + ArmyManager.getMaxResourcesMines(), Toast.LENGTH_LONG).show();
                    return;
                }
                //actual build
                final BuildCounter buildCounter = new BuildCounter(currentUnit, System.currentTimeMillis(), finalBuildAmountNumberPicker.getValue(), type);
                CountersManager.putBuildCounter(buildCounter);
                CountersManager.saveCountersOnLocal(activity);
                //crystals
                if(currentUnit.getBlackCoinsCost() > 0){
                    // Analytics only; black coins are deducted just below for every unit that has
                    // a black coin cost.
                    AnalyticsManager.logEvent(mFirebaseAnalytics, "spend_virtual_currency", AnalyticsManager.ITEM_CATEGORY.OTHER_CRSYTALS_SPENT, AnalyticsManager.ITEM_NAME.CRYSTALS_SPENT_SOURCE, "special_attack_unit");
                }
                //manage budget
                ArmyManager.army.setResources(ArmyManager.army.getResources()-(finalBuildAmountNumberPicker.getValue() * finalUnitCost));
                // Black coins are charged for the whole amount, e.g. 3 units at 2 each cost 6; a
                // zero cost deducts nothing.
                ArmyManager.army.setBlackCoins(ArmyManager.army.getBlackCoins()-(finalBuildAmountNumberPicker.getValue() * currentUnit.getBlackCoinsCost()));
                // Persists the deducted gold and coins; the counter was saved separately above.
                ArmyManager.saveArmyOnLocal(activity);
                MediaManager.getInstance().playFx(activity, MediaManager.FX_BUY);
                // Lets the calling screen redraw with the new counter and balances.
                if(dialogCallBack != null){
                    dialogCallBack.refresh();
                }
                finalDialog.cancel();
            }
        });

        //sell
        Button btnSellOk = (Button) view.findViewById(R.id.btnSellOk);
        // Closes this dialog before opening the sell dialog for the same unit.
        btnSellOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalDialog.cancel();
                showSellUnits(currentUnit, activity, dialogCallBack);
            }
        });

        // When the bound is 0 or less, the cost row is hidden and the buy listener set above is
        // removed, so only selling and closing remain.
        if(resourceWorth <= 0){
            LinearLayout buyCostContainer = (LinearLayout) view.findViewById(R.id.buyCostContainer);
            buyCostContainer.setVisibility(View.INVISIBLE);
            btnBuyOk.setOnClickListener(null);
            btnBuyOk.setAlpha(0.5f);
        }
        // Lock mode: the dialog ignores back and outside taps, leaving close, buy or sell as the
        // only exits.
        if(lockDialog){
            finalDialog.setCanceledOnTouchOutside(false);
            finalDialog.setCancelable(false);
        }

        Button btnClose = (Button) view.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalDialog.cancel();
            }
        });

        //set picker
        TextView tvUnits = (TextView) view.findViewById(R.id.tvPickerUnits);
        Button btnMinus = (Button) view.findViewById(R.id.btnPickerMinus);
        Button btnPlus = (Button) view.findViewById(R.id.btnPickerPlus);
        Button btnMax = (Button) view.findViewById(R.id.btnPickerMax);
        final NumberPicker pickerClass = buildAmountPicker;
        // SmartPicker adds minus, plus and max buttons around the wheel. The boolean argument
        // passes whether no default amount was given, and its callback repeats the cost-text
        // update.
        SmartPicker picker = new SmartPicker(tvUnits, btnMinus, btnPlus, btnMax, pickerClass, "UNITS", defaultAmount == 0, new PickerOnChangeCallBack() {
            @Override
            public void valueChanged(int value) {
                finalTvBuildCost.setText(DateUtils.getCommaSeperatedNumber(finalUnitCost * value));
            }
        });
        finalDialog.show();
    }


    /**
     * Buy dialog for a natural resource, priced by the latest market trend. With no price
     * available it shows an offline notice. Otherwise the picker bound is the lower of the units
     * affordable at that price and a level-based capacity, and the buy listener records a
     * NATURAL_RESOURCE BuildCounter, deducts the total price and saves. The callback must be
     * non-null, because the buy handler calls refresh without a check.
     */
    public static void openManageResource(final NaturalResource naturalResource, final Activity activity, final DialogCallBack dialogCallBack) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View content = inflater.inflate(R.layout.dialog_resource_manage, null);
        ImageView image = (ImageView) content.findViewById(R.id.thumbnailImageView);
        final int drawableByName = ImageUtils.getImageByName(naturalResource.getName());
        image.setImageResource(drawableByName);
        //title
        TextView title = (TextView) content.findViewById(R.id.tvUnitDescription);
        title.setText(naturalResource.getName().toUpperCase());
        // Latest price for this resource; null is treated as being offline.
        final NaturalResourceTrend currentNaturalResourceTrend = NaturalResourcesManager.getLatestDate(naturalResource.getName());
        if(currentNaturalResourceTrend != null){
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            final NumberPicker buildAmountNumberPicker = (NumberPicker) content.findViewById(R.id.buildAmountNumberPicker);
            buildAmountNumberPicker.setWrapSelectorWheel(false);
            buildAmountNumberPicker.setMinValue(1);
            //calculate max capacity
            int standardCapacity = (int) (10 * Math.min(ArmyManager.army.getLevel(), 25));
            // Capacity is 10 per level up to level 25 plus the share MathUtils.getValue gives for
            // 5 per upgrade level, e.g. level 10 sets the base to 100.
            int upgradeBonusCapacity = 5 * RndManager.getRndItemByName("Upgrade max natural resources mine capacity").getLevel();
            int total = standardCapacity + MathUtils.getValue(upgradeBonusCapacity, standardCapacity);
            // Units affordable at the current price, e.g. 5,000 gold at 40 gives 125, before the
            // capacity cap.
            int resourceWorth = Math.round(ArmyManager.army.getResources() / currentNaturalResourceTrend.getValue());
            resourceWorth = Math.min(resourceWorth, total);
            // Floored at 0, because NumberPicker rejects a negative maximum; a bound of 0 disables
            // the buy button below.
            if(resourceWorth < 0) {
                resourceWorth = 0;
            }
            buildAmountNumberPicker.setMaxValue(resourceWorth);
            buildAmountNumberPicker.setValue(0);
            final TextView tvBuyCost = (TextView) content.findViewById(R.id.tvBuyCost);
            buildAmountNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    tvBuyCost.setText(MathUtils.get3DigitsString(newVal * currentNaturalResourceTrend.getValue()));
                }
            });
            // Preselects the full allowed amount.
            buildAmountNumberPicker.setValue(resourceWorth);
            //produce value
            final LinearLayout produceContainer = (LinearLayout) content.findViewById(R.id.produceContainer);
            // The produce row is filled but kept hidden in this dialog.
            produceContainer.setVisibility(View.GONE);
            TextView produceValue = (TextView) content.findViewById(R.id.produceValue);
            produceValue.setText(MathUtils.get3DigitsString(naturalResource.getProducePerAction()));
            //worth value
            TextView worthValue = (TextView) content.findViewById(R.id.worthValue);
            worthValue.setText(String.valueOf(currentNaturalResourceTrend != null ? currentNaturalResourceTrend.getValue() : "N/A"));
            //owned amount
            TextView youOwnValue = (TextView) content.findViewById(R.id.youOwnValue);
            youOwnValue.setText(String.valueOf(naturalResource.getAmount()));
            builder.setView(content);
            final AlertDialog finalDialog = builder.create();
            //buy button
            Button btnBuyOk = (Button) content.findViewById(R.id.btnBuyOk);
            btnBuyOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any build, including mining, needs power above 0.
                    if(ArmyManager.army.getPower() <= 0){
                        Toast.makeText(activity, "Insufficient power! Build more power plants", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The total price goes through RndManager's per-action gold limit first; on
                    // false nothing is recorded or charged.
                    if(!RndManager.validateMaxGoldInAction(activity, (long) (buildAmountNumberPicker.getValue() * currentNaturalResourceTrend.getValue()))){
                        return;
                    }
                    // Mining is queued like a unit build, with the resource itself as the
                    // counter's unit and NATURAL_RESOURCE as its type.
                    final BuildCounter buildCounter = new BuildCounter(naturalResource, System.currentTimeMillis(), buildAmountNumberPicker.getValue(), "NATURAL_RESOURCE");
                    CountersManager.putBuildCounter(buildCounter);
                    CountersManager.saveCountersOnLocal(activity);
                    // Deducts price times amount, cast to whole gold, e.g. 125 units at 40 cost
                    // 5,000.
                    ArmyManager.army.setResources((long)(ArmyManager.army.getResources()-(buildAmountNumberPicker.getValue() * currentNaturalResourceTrend.getValue())));
                    ArmyManager.saveArmyOnLocal(activity);
                    MediaManager.getInstance().playFx(activity, MediaManager.FX_BUY);
                    dialogCallBack.refresh();
                    finalDialog.cancel();

                }
            });
            //sell button
            Button btnSellOk = (Button) content.findViewById(R.id.btnSellOk);
            btnSellOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finalDialog.cancel();
                    showSellResources(naturalResource, activity, dialogCallBack);
                }
            });

            //validate
            if(resourceWorth <= 0){
                // Nothing is affordable or there is no capacity, so the cost row is hidden and the
                // buy handler detached.
                LinearLayout buyCostContainer = (LinearLayout) content.findViewById(R.id.buyCostContainer);
                buyCostContainer.setVisibility(View.INVISIBLE);
                btnBuyOk.setOnClickListener(null);
                btnBuyOk.setAlpha(0.5f);
            }
            //close
            Button btnClose = (Button) content.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing refreshes the caller too, whereas the sell dialog's close asks for a
                    // redirect.
                    if(dialogCallBack != null){
                        dialogCallBack.refresh();
                    }
                    finalDialog.cancel();
                }
            });
            //setting picker
            TextView tvUnits = (TextView) content.findViewById(R.id.tvPickerUnits);
            Button btnMinus = (Button) content.findViewById(R.id.btnPickerMinus);
            Button btnPlus = (Button) content.findViewById(R.id.btnPickerPlus);
            Button btnMax = (Button) content.findViewById(R.id.btnPickerMax);
            final NumberPicker finalBuildAmountNumberPicker1 = buildAmountNumberPicker;
            SmartPicker picker = new SmartPicker(tvUnits, btnMinus, btnPlus, btnMax, finalBuildAmountNumberPicker1, "UNITS", true, new PickerOnChangeCallBack() {
                @Override
                public void valueChanged(int value) {
                    tvBuyCost.setText(MathUtils.get3DigitsString(value * currentNaturalResourceTrend.getValue()));
                }
            });
            //show
            finalDialog.show();
        } else {
            // Shown without buttons or a callback when no price trend exists.
            showGeneralDialog(activity, activity.getLayoutInflater(),
                    "",
                    "You are offline!", "Natural resources price can't be retrieved", false, false, null, null, null, false);
        }

    }

    /**
     * Sell dialog for a natural resource. The picker runs from 0 to the amount owned. Selling
     * subtracts the chosen amount, pays amount times the latest price in gold and saves. A sale of
     * 100 or more in one go counts toward SELL_100_NATURAL_RESOURCES. Both the price trend and the
     * callback are used without null checks, so callers must pass a priced resource and a non-null
     * callback, as openManageResource does.
     */
    private static void showSellResources(final NaturalResource naturalResource, final Activity activity, final DialogCallBack dialogCallBack) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View content = inflater.inflate(R.layout.dialog_resource_sell, null);
        final float alreadyWorth = naturalResource.getAmount();
        ImageView image = (ImageView) content.findViewById(R.id.thumbnailImageView);
        image.setImageResource(ImageUtils.getImageByName(naturalResource.getName()));
        //title
        TextView title = (TextView) content.findViewById(R.id.tvUnitDescription);
        title.setText("SELL " + naturalResource.getName().toUpperCase());

        final NumberPicker sellAmountNumberPicker = (NumberPicker) content.findViewById(R.id.buildAmountNumberPicker);
        sellAmountNumberPicker.setValue((int) naturalResource.getAmount());
        sellAmountNumberPicker.setMaxValue((int) alreadyWorth);
        final TextView tvSellCost = (TextView) content.findViewById(R.id.tvSellCost);
        tvSellCost.setText(String.valueOf(0));

        // Used without a guard below, so this relies on the price still being available, as it was
        // when openManageResource offered the sell button.
        final NaturalResourceTrend currentNaturalResourceTrend = NaturalResourcesManager.getLatestDate(naturalResource.getName());
        sellAmountNumberPicker.setMinValue(0);
        sellAmountNumberPicker.setWrapSelectorWheel(false);
        sellAmountNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                tvSellCost.setText(MathUtils.get3DigitsString(newVal * currentNaturalResourceTrend.getValue()));
            }
        });
        //produce value
        TextView produceValue = (TextView) content.findViewById(R.id.produceValue);
        produceValue.setText(MathUtils.get3DigitsString(naturalResource.getProducePerAction()));
        //worth value
        TextView worthValue = (TextView) content.findViewById(R.id.worthValue);
        worthValue.setText(String.valueOf(currentNaturalResourceTrend.getValue()));
        //owned amount
        TextView youOwnValue = (TextView) content.findViewById(R.id.youOwnValue);
        youOwnValue.setText(String.valueOf(naturalResource.getAmount()));
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(content);
        final AlertDialog finalDialog = builder.create();
        //sell button
        Button btnSellOk = (Button) content.findViewById(R.id.btnSellOk);
        btnSellOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    naturalResource.setAmount(naturalResource.getAmount()-(sellAmountNumberPicker.getValue()));
                    // Pays at the latest price, e.g. 50 units at 40 add 2,000 gold, truncated to a
                    // whole number.
                    ArmyManager.army.setResources((long) (ArmyManager.army.getResources()+(sellAmountNumberPicker.getValue() * currentNaturalResourceTrend.getValue())));
                ArmyManager.saveArmyOnLocal(activity);
                ArmyManager.saveArmyOnLocal(activity);

                    // One increment per sale of 100 or more, not one per 100 units, e.g. selling
                    // 250 adds 1.
                    if(sellAmountNumberPicker.getValue() >= 100){
                        LocalStorageManager.setValue(LocalStorageManager.SELL_100_NATURAL_RESOURCES, LocalStorageManager.getValueOrDefault(LocalStorageManager.SELL_100_NATURAL_RESOURCES, 0) +1);
                        LocalStorageManager.saveNumbersStorageOnLocal(activity);
                    }
                MediaManager.getInstance().playFx(activity, MediaManager.FX_BUY);
                    dialogCallBack.refresh();
                    finalDialog.cancel();
            }
        });
        //close
        Button btnClose = (Button) content.findViewById(R.id.btnClose);
        // Closing asks the caller to redirect rather than refresh.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialogCallBack != null){
                    dialogCallBack.redirect();
                }
                finalDialog.cancel();
            }
        });
        //setting picker
        TextView tvUnits = (TextView) content.findViewById(R.id.tvPickerUnits);
        Button btnMinus = (Button) content.findViewById(R.id.btnPickerMinus);
        Button btnPlus = (Button) content.findViewById(R.id.btnPickerPlus);
        Button btnMax = (Button) content.findViewById(R.id.btnPickerMax);
        final NumberPicker finalSellAmountNumberPicker = sellAmountNumberPicker;
        SmartPicker picker = new SmartPicker(tvUnits, btnMinus, btnPlus, btnMax, finalSellAmountNumberPicker, "UNITS", true, new PickerOnChangeCallBack() {
            @Override
            public void valueChanged(int value) {
                tvSellCost.setText(MathUtils.get3DigitsString(value * currentNaturalResourceTrend.getValue()));
            }
        });
        //show
        finalDialog.show();
    }

    /**
     * Sell dialog for a built unit at half its current cost each. The picker runs from 0 to the
     * amount owned. The sell listener checks, pays and subtracts using the shared currentUnit,
     * which openDialog set to this same unit on the path through showBuySell's sell button.
     */
    private static void showSellUnits(final Unit unit, final Activity activity, final DialogCallBack dialogCallBack){
        LayoutInflater inflater = activity.getLayoutInflater();
        View content = inflater.inflate(R.layout.dialog_unit_sell, null);
        // Same cost rule as the buy dialog, so the sell price follows the current build price.
        long resourcesCost = unit.getResourcesCost();
        if(ArmyManager.getUnitType(unit.getName()).equals("DEFENCE")){
            resourcesCost = ArmyManager.getDefenseUnitCost((DefenceUnit) unit);
        } else if(ArmyManager.getUnitType(unit.getName()).equals("PRODUCTION")){
            resourcesCost = ArmyManager.getProductionUnitCost((ProductionUnit) unit);
        }
        float alreadyWorth = unit.getAmount();
        ImageView image = (ImageView) content.findViewById(R.id.thumbnailImageView);
        image.setImageResource(ImageUtils.getImageByName(unit.getName()));
        //title
        TextView title = (TextView) content.findViewById(R.id.tvUnitDescription);
        title.setText("SELL " + unit.getName().toUpperCase());

        final NumberPicker alreadyBought = (NumberPicker) content.findViewById(R.id.buildAmountNumberPicker);
        alreadyBought.setValue((int) unit.getAmount());
        alreadyBought.setMaxValue((int) alreadyWorth);
        //sell amount
        final TextView tvSellCost = (TextView) content.findViewById(R.id.tvSellCost);
        tvSellCost.setText(String.valueOf(0));

        alreadyBought.setMinValue(0);
        alreadyBought.setWrapSelectorWheel(false);

        TextView produceValue = (TextView) content.findViewById(R.id.produceValue);
        produceValue.setText(DateUtils.getCommaSeperatedNumber(resourcesCost));
        TextView worthValue = (TextView) content.findViewById(R.id.worthValue);
        // Half the cost per unit, e.g. a cost of 300 sells for 150.
        worthValue.setText(DateUtils.getCommaSeperatedNumber((int) Math.ceil(resourcesCost/2)));
        TextView youOwnValue = (TextView) content.findViewById(R.id.youOwnValue);
        youOwnValue.setText(DateUtils.getCommaSeperatedNumber(unit.getAmount()));
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(content);
        final AlertDialog finalDialog = builder.create();
        //sell
        Button btnSellOk = (Button) content.findViewById(R.id.btnSellOk);
        final long finalResourcesCost2 = resourcesCost;
        btnSellOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prevents selling more than is owned at click time, showing the owned count in
                // the toast.
                if(alreadyBought.getValue() > currentUnit.getAmount()){
                    Toast.makeText(activity, "Max amount to sell is: " + currentUnit.getAmount(), Toast.LENGTH_LONG).show();
                    return;
                }
            // calculateWorth runs both before and after the change; the second call sees the
            // reduced amount.
            ArmyManager.calculateWorth();
            // Pays amount times half the cost, e.g. selling 4 at a cost of 300 adds 600 gold.
            ArmyManager.army.setResources(ArmyManager.army.getResources()+alreadyBought.getValue() * (int) Math.ceil((finalResourcesCost2/2)));
            currentUnit.setAmount(currentUnit.getAmount()-alreadyBought.getValue());
            ArmyManager.calculateWorth();

            ArmyManager.saveArmyOnLocal(activity);
            MediaManager.getInstance().playFx(activity, MediaManager.FX_BUY);
            if(dialogCallBack != null){
                dialogCallBack.refresh();
            }
            finalDialog.cancel();
            }
        });

        //close
        Button btnClose = (Button) content.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialogCallBack != null){
                    dialogCallBack.redirect();
                }
                finalDialog.cancel();
            }
        });
        //setting picker
        TextView tvUnits = (TextView) content.findViewById(R.id.tvPickerUnits);
        Button btnMinus = (Button) content.findViewById(R.id.btnPickerMinus);
        Button btnPlus = (Button) content.findViewById(R.id.btnPickerPlus);
        Button btnMax = (Button) content.findViewById(R.id.btnPickerMax);
        final NumberPicker finalSellAmountNumberPicker = alreadyBought;
        final long finalResourcesCost = resourcesCost;
        SmartPicker picker = new SmartPicker(tvUnits, btnMinus, btnPlus, btnMax, finalSellAmountNumberPicker, "UNITS", true, new PickerOnChangeCallBack() {
            @Override
            public void valueChanged(int value) {
                // Keeps the payout text at amount times half the cost as the SmartPicker buttons
                // change the value.
                tvSellCost.setText(String.valueOf((int)(value * (Math.ceil((finalResourcesCost/2))))));
            }
        });
        //show
        finalDialog.show();
    }

    /**
     * Turns the build layout into a message. It flips the shared viewFlipper to its second page,
     * fills the title and action text, and makes the builder non-cancelable with an Ok button that
     * calls onOk when a callback is given. It only configures the builder, so the caller creates
     * and shows the dialog, and viewFlipper must already point into content.
     */
    public static void showMessage(View content, AlertDialog.Builder builder, String
            title, String action, Boolean ok, final GeneralDialogCallBack generalDialogCallBack) {
        viewFlipper.setDisplayedChild(1);
        TextView messageTitle = (TextView) content.findViewById(R.id.messageTitle);
        messageTitle.setText(title);
        TextView messageAction = (TextView) content.findViewById(R.id.messageAction);
        messageAction.setText(action);
        builder.setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if(generalDialogCallBack != null) {
                            generalDialogCallBack.onOk();
                        }
                        dialog.cancel();
                    }
                });
    }

    /**
     * Shows how far a running build has got and offers two ways to finish it at once: paying one
     * black coin or watching a rewarded video. Neither completes the build here; both set the
     * counter's finishNow flag and ask the caller to refresh.
     */
    private static void showBuildInProgress(LayoutInflater layoutInflater, final Activity activity, final Unit unit, TextView progressValue, TextView tvBuilding, LinearLayout buildInProgressContainer, final BuildCounter buildCounter) {
        // Progress is elapsed time over build time, because end minus start equals the build time,
        // e.g. 15,000 ms elapsed of 60,000 ms are passed to MathUtils.getPercentage.
        long endBuildTime = buildCounter.getUnit().getBuildTime() + buildCounter.getStartTime();
        long currentProgressMs = System.currentTimeMillis() - buildCounter.getStartTime();
        int progress = MathUtils.getPercentage(currentProgressMs, endBuildTime - buildCounter.getStartTime());
        progressValue.setText(String.valueOf(progress+"%"));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = layoutInflater.inflate(R.layout.dialog_build_in_progress, null);
        ImageView thumbnailImageView = (ImageView) view.findViewById(R.id.thumbnailImageView);
        thumbnailImageView.setImageResource(unit.getImage());
        TextView tvUnitDescription = (TextView) view.findViewById(R.id.tvUnitDescription);
        tvUnitDescription.setText(unit.getName().toUpperCase());
        TextView buildAmountValue = (TextView) view.findViewById(R.id.buildAmountValue);
        buildAmountValue.setText(String.valueOf(buildCounter.getBuildAmount()));
        TextView buildProgressValue = (TextView) view.findViewById(R.id.buildProgressValue);
        buildProgressValue.setText(String.valueOf(progress+"%"));
        builder.setView(view);

        // A local dialog, separate from the static dialog field, so the handlers below close only
        // this one.
        final Dialog finalDialog = builder.create();
        Button btnFInishNow = (Button) view.findViewById(R.id.btnFinishNow);
        btnFInishNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finish now costs one black coin; with none, the crystal store opens and this
                // dialog stays open.
                if (ArmyManager.army.getBlackCoins() < 1) {
                    DialogManager.showNoCrystalsDialog(activity);
                    return;
                }
                //crystals
                AnalyticsManager.logEvent(mFirebaseAnalytics, "spend_virtual_currency", AnalyticsManager.ITEM_CATEGORY.OTHER_CRSYTALS_SPENT, AnalyticsManager.ITEM_NAME.CRYSTALS_SPENT_SOURCE, "finish_now");
                // Read again at click time, because the build may have finished and its counter
                // been removed while the dialog was open; in that case the dialog closes without
                // charging.
                BuildCounter actualBuildCounter = CountersManager.buildCounters.get(unit.getName());
                if (actualBuildCounter == null) {
                    finalDialog.cancel();
                    return;
                }
                // Only flags the counter; the build is finished wherever CountersManager's
                // counters are processed.
                actualBuildCounter.setFinishNow(true);
                // Charges the single black coin after the flag is set.
                ArmyManager.army.setBlackCoins(ArmyManager.army.getBlackCoins() - 1);
                MediaManager.getInstance().playFx(activity, MediaManager.FX_BUY);
                if (dialogCallBack != null) {
                    dialogCallBack.refresh();
                }
                finalDialog.cancel();
            }
        });
        Button btnFinishNowMovie = (Button) view.findViewById(R.id.btnWatchMovie);
        btnFinishNowMovie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The video reward sets the same flag at no coin cost; the other ad callbacks do
                // nothing.
                AdmobManager.showRewardedVideoAd(activity, new RewardCallBack() {
                    @Override
                    public void rewarded(RewardItem rewardItem) {
                        // Read again when the reward arrives, which can be well after the tap; a
                        // counter that is already gone means there is nothing to finish.
                        BuildCounter actualBuildCounter = CountersManager.buildCounters.get(unit.getName());
                        if (actualBuildCounter == null) {
                            finalDialog.dismiss();
                            return;
                        }
                        actualBuildCounter.setFinishNow(true);
                        MediaManager.getInstance().playFx(activity, MediaManager.FX_POWER_UP);
                        if (dialogCallBack != null) {
                            dialogCallBack.refresh();
                        }
                        finalDialog.dismiss();
                        Toast.makeText(activity, "Thanks for watching!", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void adNotLoaded() {
                    }

                    @Override
                    public void adClosed() {
                    }

                    @Override
                    public void adFailedToLoad() {

                    }

                    @Override
                    public void adLoaded() {

                    }
                });
                // Cancelled as soon as the ad is requested, so the reward callback's dismiss finds
                // nothing showing.
                finalDialog.cancel();
            }
        });
        finalDialog.show();
    }

    /**
     * Checks whether the army holds the units an attack type requires. If it does and requirements
     * were not asked for, it goes straight to WorldMapAttackActivity without showing a dialog.
     * Otherwise it shows the required units, the defence levels that stop the attack and the cost,
     * with a button to AttackForcesActivity. developerMode skips the unit check.
     */
    public static void openAttackDialog(LayoutInflater inflater, final FragmentActivity activity, String title, AttackDescriptor attackDescriptor, DialogCallBack callBack,
                                        Boolean developerMode, Boolean offer, Boolean showRequirements, boolean firstAttack) {
        Boolean canAttack = true;
        Boolean isEnoughUnits = true;
        // Stops at the first shortfall, e.g. needing 10 of a unit and owning 8; required names
        // with no matching attack unit are not counted as shortfalls.
        for( Map.Entry<String, Integer> entry : ArmyManager.getRequiredUnits(attackDescriptor.getType()).entrySet()) {
            AttackUnit attackUnit = ArmyManager.getAttackUnitByName(entry.getKey());
            if (attackUnit != null && attackUnit.getAmount() < entry.getValue()) {
                isEnoughUnits = false;
                break;
            }
        }
        if(!developerMode){
            canAttack = isEnoughUnits;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = inflater.inflate(R.layout.dialog_attack_requirements, null);
        ImageView image = (ImageView) view.findViewById(R.id.thumbnailImageView);
        image.setImageResource(attackDescriptor.getImage());
        //title
        TextView tvAttackName = (TextView) view.findViewById(R.id.tvAttackName);
        tvAttackName.setText(attackDescriptor.getTitle().toUpperCase());
        TextView tvAttackDescription = (TextView) view.findViewById(R.id.tvAttackDescription);
        tvAttackDescription.setText(attackDescriptor.getDescription().toUpperCase());
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        Button btnBuyOk = (Button) view.findViewById(R.id.btnBuyOk);
        if(offer){
            final FrameLayout attackContainer = (FrameLayout) view.findViewById(R.id.attackContainer);
            AnimationTool.blink(attackContainer, 500, 1000);
        }
        // Direct launch: the FIRST_ATTACK extra carries the string "true", and the descriptor
        // travels as an extra under AttackPowerPointsActivity's key.
        if(canAttack && !showRequirements){
            Intent intent = new Intent(activity, WorldMapAttackActivity.class);
            if (firstAttack) {
                intent.putExtra("FIRST_ATTACK", "true");
            }
            intent.putExtra(AttackPowerPointsActivity.ATTACK_DESCRIPTOR, attackDescriptor);
            activity.startActivity(intent);
        } else {
            // Requirement view, shown when units are missing or when showRequirements asks for it.
            ListView listView = (ListView) view.findViewById(R.id.requiredListView);
            RequiredItemsAdapter adapter = new RequiredItemsAdapter(activity, ArmyManager.getRequiredUnits(attackDescriptor.getType()));
            listView.setAdapter(adapter);

            ListView stopAttackListView = (ListView) view.findViewById(R.id.stopAttackListView);
            StopAttackItemsAdapter stopAttackItemsAdapter = new StopAttackItemsAdapter(activity, ArmyManager.getDefenceLevelsRequired(attackDescriptor.getType()));
            stopAttackListView.setAdapter(stopAttackItemsAdapter);

            TextView tvAttackCost = (TextView) view.findViewById(R.id.tvAttackCost);
            tvAttackCost.setText(String.valueOf(attackDescriptor.getResourcesCost()));
            // The action button leads to building forces, not to the attack itself.
            btnBuyOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, AttackForcesActivity.class);
                    activity.startActivity(intent);
                    dialog.cancel();
                }
            });
            dialog.show();
            //close
            Button btnClose = (Button) view.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
        }
    }

    /**
     * Level dialog. With readonly set it shows the requirements of the current level only;
     * otherwise it is the level-up announcement, with a sound, a level_up analytics event and an
     * AppsFlyer level-up log. Both variants fill the requirements through LevelsManager, ignore
     * back and outside taps, and call onCancel when the close button cancels.
     */
    public static void openLevelDialog( final LayoutInflater inflater, final Activity activity, final GeneralDialogCallBack generalDialogCallBack, boolean readonly) {
        View content = null;
        if(readonly){
            content = inflater.inflate(R.layout.level_dialog_requirements_only, null);

        } else {
            content = inflater.inflate(R.layout.level_dialog, null);
            MediaManager.getInstance().playFx(activity, MediaManager.FX_MILESTONE_ACHIEVED);
            // Analytics needs the static instance, which exists only after another dialog in this
            // class has set it; the event is skipped otherwise.
            if(ArmyManager.army != null && mFirebaseAnalytics != null){
                AnalyticsManager.logEvent(mFirebaseAnalytics, "level_up", AnalyticsManager.ITEM_CATEGORY.LEVEL_UP, AnalyticsManager.ITEM_NAME.CURRENT_LEVEL, String.valueOf(ArmyManager.army.getLevel()));
            }
            AppsFlyerManager.logLevelUp(activity, ArmyManager.army.getLevel());
        }
        ImageView image = (ImageView) content.findViewById(R.id.thumbnailImageView);
        image.setImageResource(ArmyManager.getImageForLevel());
        // The level image is set, then hidden in both layouts.
        image.setVisibility(View.GONE);
        // Without an army there is nothing to show, so no dialog is built.
        if(ArmyManager.army == null){
            return;
        }
        //title
        TextView title = (TextView) content.findViewById(R.id.tvLevelSubTitle);
        title.setText("LEVEL " + ArmyManager.army.getLevel());
        // LevelsManager writes the level's requirements straight into this content view.
        LevelsManager.updateLevelRequirements(ArmyManager.army.getLevel(), content, activity);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(content);
        final AlertDialog dialog = builder.create();

        // The close button is the only way to trigger this listener, because the dialog is made
        // non-cancelable below.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if(generalDialogCallBack != null){
                    generalDialogCallBack.onCancel();
                }
            }
        });
        //close
        Button btnClose = (Button) content.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Rank-up announcement with a sound, the rank image and name, and the attack count the next
     * rank needs. Only the close button dismisses it.
     */
    public static void openArmyRankDialog(final LayoutInflater inflater, final FragmentActivity activity, View anchorView, String name, final GeneralDialogCallBack generalDialogCallBack) {
        MediaManager.getInstance().playFx(activity, MediaManager.FX_MILESTONE_ACHIEVED);
        View content = inflater.inflate(R.layout.army_rank_dialog, null);
        ImageView image = (ImageView) content.findViewById(R.id.thumbnailImageView);
        image.setImageResource(ArmyManager.getImageForArmyRank(null));
        //title
        TextView title = (TextView) content.findViewById(R.id.tvLevelSubTitle);
        title.setText(ArmyManager.getNameForArmyRank(null).toUpperCase());

        LinearLayout line1Container = (LinearLayout) content.findViewById(R.id.line1Container);
        line1Container.setVisibility(View.VISIBLE);

        TextView line1Label = (TextView) content.findViewById(R.id.line1Label);
        line1Label.setText("Army rank required:");
        TextView line1Value = (TextView) content.findViewById(R.id.line1Value);
        // The next rank's required attack count, as ArmyManager reports it.
        line1Value.setText(String.valueOf(ArmyManager.getNextAggressiveRankAttacks()));
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(content);
        final AlertDialog dialog = builder.create();

        Button btnClose = (Button) content.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Mission details, filled by MissionsManager. The OK button runs the mission and, on success,
     * applies its reward; the dialog stays open either way. Cancelling calls onCancel on the
     * callback, which must be non-null.
     */
    public static void openMissionDialog(LayoutInflater inflater, final Activity activity, Mission mission, final GeneralDialogCallBack generalDialogCallBack) {
        View content = inflater.inflate(R.layout.mission_dialog, null);
        MissionsManager.updateMissionDetails(mission, content, activity);

        Button btnOk = (Button) content.findViewById(R.id.btnOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(content);
        final AlertDialog dialog = builder.create();
        final Activity finalActivity = activity;
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // doMission gets the dialog's content view along with the mission; success is
                // applied only on a true result.
                if(MissionsManager.doMission(mission, activity, content)){
                    MissionsManager.applyMissionSuccess(mission, finalActivity);
                }
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                generalDialogCallBack.onCancel();
            }
        });

        dialog.show();
    }

    /**
     * Market item dialog. For the player's own listing only a cancel-listing button shows; for
     * other listings a trade button and a link line show. Trade and cancel go through
     * MarketManager and dismiss only when it reports success. Dismissal does not fire the cancel
     * listener, so onCancel runs only when the user closes or backs out.
     */
    public static void openTradeActionDialog(LayoutInflater inflater, final Activity activity, MarketItem marketItem, final GeneralDialogCallBack generalDialogCallBack) {
        View content = inflater.inflate(R.layout.market_item_action_dialog, null);
        MarketManager.updateTradeActionView(marketItem, content, activity);
        FrameLayout btnOkContainer = (FrameLayout) content.findViewById(R.id.btnOkContainer);
        FrameLayout btnCancelContainer = (FrameLayout) content.findViewById(R.id.btnCancelContainer);

        TextView line1Link = (TextView) content.findViewById(R.id.line1link);
        // Own listing is detected by comparing the initiator's id with the army's id.
        if(marketItem.getInitiator().getId().equals(ArmyManager.army.getId())){
            btnOkContainer.setVisibility(View.GONE);
            btnCancelContainer.setVisibility(View.VISIBLE);
            line1Link.setVisibility(View.GONE);
        } else {
            btnOkContainer.setVisibility(View.VISIBLE);
            btnCancelContainer.setVisibility(View.GONE);
            line1Link.setVisibility(View.VISIBLE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(content);
        final AlertDialog dialog = builder.create();
        //btn OK
        Button btnOk = (Button) content.findViewById(R.id.btnOk);
        //btn cancel
        Button btnCancel = (Button) content.findViewById(R.id.btnCancel);
        //trade button
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only when MarketManager reports that the trade went through; otherwise
                // the dialog stays open for another try.
                if(MarketManager.tradeMarketItem(marketItem, activity, content, generalDialogCallBack)){
                    MediaManager.getInstance().playFx(activity, MediaManager.FX_POWER_UP, false);
                    dialog.dismiss();
                }
            }
        });
        //cancel button
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(MarketManager.cancelMarketItem(marketItem, activity, content, generalDialogCallBack)){
                    dialog.dismiss();
                }
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                generalDialogCallBack.onCancel();
            }
        });
        //close
        Button btnClose = (Button) content.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Form for listing a new market item. MarketManager fills the form and, on OK, reads and adds
     * the item from the same content view, dismissing only on success.
     */
    public static void openAddMarketItemDialog(LayoutInflater inflater, final Activity activity, final GeneralDialogCallBack generalDialogCallBack) {
        View content = inflater.inflate(R.layout.add_market_item_dialog, null);
        MarketManager.updateAddItemView(content, activity);

        Button btnOk = (Button) content.findViewById(R.id.btnOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(content);
        final AlertDialog dialog = builder.create();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(MarketManager.addMarketItem(activity, content, generalDialogCallBack)){
                    dialog.dismiss();
                }
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                generalDialogCallBack.onCancel();
            }
        });
        //close
        Button btnClose = (Button) content.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(generalDialogCallBack != null){
                    generalDialogCallBack.onCancel();
                }
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Research upgrade dialog. RndManager fills the details, and an accepted upgrade calls onOk
     * and dismisses. Dismissal skips the cancel listener, so onOk and onCancel do not both fire
     * for one upgrade; the callback must be non-null.
     */
    public static void openRndialog(LayoutInflater inflater, final Activity activity, final RndItem rndItem, final GeneralDialogCallBack generalDialogCallBack) {
        View content = inflater.inflate(R.layout.rnd_dialog, null);
        RndManager.updateRndDetails(rndItem, content, activity);

        Button btnOk = (Button) content.findViewById(R.id.btnOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(content);
        final AlertDialog dialog = builder.create();
        //upgrade button
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RndManager.upgrade(rndItem, activity, content)) {
                    generalDialogCallBack.onOk();
                    dialog.dismiss();
                }
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                generalDialogCallBack.onCancel();
            }
        });
        dialog.show();
    }

    /**
     * Upgrade and downgrade dialog for army buildings, whose amount is their level. It shows the
     * next level, the units allowed at the current level and the gain at the next, plus power,
     * workers, cost, maintenance and build time. Upgrade records a one-unit PRODUCTION
     * BuildCounter and charges the cost; downgrade lowers the level at once. Saves go through the
     * static context, so openDialog must have set it.
     */
    public static void openArmyBuildingsDialog(LayoutInflater inflater, final Activity activity, final String unitName, final DowngradeUpgradeDialogCallBack downgradeUpgradeDialogCallBack) {
        View content = inflater.inflate(R.layout.army_building_dialog, null);
        final ProductionUnit productionUnit = ArmyManager.getProductionUnitByName(unitName);

        ImageView image = (ImageView) content.findViewById(R.id.thumbnailImageView);
        image.setImageResource(productionUnit.getImage());
        //title
        TextView title = (TextView) content.findViewById(R.id.tvTitle);
        title.setText(unitName);
        //details
        TextView details = (TextView) content.findViewById(R.id.tvDetails);
        // The next level is the current amount plus one, e.g. level 3 shows "Upgrade to level 4".
        details.setText(String.format("Upgrade to level %s", productionUnit.getAmount() + 1));
        //max to build
        TextView tvMaxUnitsToBuild = (TextView) content.findViewById(R.id.tvMaxUnitsToBuild);
        tvMaxUnitsToBuild.setText(String.valueOf(ArmyManager.getMaxUnitsToBuild(unitName, productionUnit.getAmount())));
        //increase over the current level
        TextView tvMaxUnitsToBuildFromPreviousLevel = (TextView) content.findViewById(R.id.tvMaxUnitsToBuildFromPreviousLevel);
        int maxUnitsToBuild = ArmyManager.getMaxUnitsToBuild(unitName, productionUnit.getAmount());
        // Gain from upgrading: the allowance at the next level minus the current one, e.g. 30 and
        // 20 give "(+10)".
        tvMaxUnitsToBuildFromPreviousLevel.setText(String.format("(+%s)", ArmyManager.getMaxUnitsToBuild(unitName, productionUnit.getAmount() + 1) - maxUnitsToBuild));
        //consumes
        TextView tvConsumes = (TextView) content.findViewById(R.id.tvConsumes);
        tvConsumes.setText(String.valueOf(productionUnit.getPower()));
        //workers
        TextView tvWorkers = (TextView) content.findViewById(R.id.tvWorkers);
        tvWorkers.setText(String.valueOf(productionUnit.getWorkers()));
        //cost
        TextView tvCost = (TextView) content.findViewById(R.id.tvCost);
        TextView tvBuyCost = (TextView) content.findViewById(R.id.tvBuyCost);
        tvBuyCost.setText(DateUtils.getCommaSeperatedNumber(ArmyManager.getProductionUnitCost(productionUnit)));
        //maintenance
        TextView tvMaintenance = (TextView) content.findViewById(R.id.tvMaintenance);
        tvMaintenance.setText(String.valueOf(ArmyManager.getMaintenanceCost(unitName, productionUnit.getAmount())));
        //duration
        TextView tvBuildTime = (TextView) content.findViewById(R.id.tvBuildTime);
        // Build time is read from the static currentUnit, which still points at this building when
        // showBuySell diverts here.
        tvBuildTime.setText(DateUtils.getBuildTimeString(currentUnit.getBuildTime()));

        Button btnUpgrade = (Button) content.findViewById(R.id.btnUpgrade);
        Button btnDowngrade = (Button) content.findViewById(R.id.btnDowngrade);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(content);
        final AlertDialog dialog = builder.create();
        //upgrade button
        btnUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ArmyManager.upgradeArmyBuilding decides whether the upgrade may go ahead;
                // nothing is recorded or charged unless it returns true.
                if(ArmyManager.upgradeArmyBuilding(productionUnit, activity, content)){
                    // The level is not raised here; a one-unit build counter is queued for it
                    // instead.
                    final BuildCounter buildCounter = new BuildCounter(productionUnit, System.currentTimeMillis(), 1, "PRODUCTION");
                    CountersManager.putBuildCounter(buildCounter);
                    // Saved through the static application context set by openDialog.
                    CountersManager.saveCountersOnLocal(context);

                    //crystals
                    if(productionUnit.getBlackCoinsCost() > 0){
                        AnalyticsManager.logEvent(mFirebaseAnalytics, "spend_virtual_currency", AnalyticsManager.ITEM_CATEGORY.OTHER_CRSYTALS_SPENT, AnalyticsManager.ITEM_NAME.CRYSTALS_SPENT_SOURCE, "special_attack_unit");
                    }
                    //manage budget
                    ArmyManager.army.setResources(ArmyManager.army.getResources()-(ArmyManager.getProductionUnitCost(productionUnit)));
                    // Saves after the cost, read from getProductionUnitCost, has been taken from
                    // gold.
                    ArmyManager.saveArmyOnLocal(context);
                    MediaManager.getInstance().playFx(context, MediaManager.FX_BUY);
                    if(downgradeUpgradeDialogCallBack != null){
                        downgradeUpgradeDialogCallBack.onUpgrade();
                    }
                    dialog.dismiss();
                }
            }
        });
        btnDowngrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On approval the level drops here at once, with no build counter.
                if(ArmyManager.downgradeArmyBuilding(productionUnit, activity, content)){
                    productionUnit.setAmount(productionUnit.getAmount()-1);
                    ArmyManager.saveArmyOnLocal(context);
                    if(downgradeUpgradeDialogCallBack != null){
                        downgradeUpgradeDialogCallBack.onDowngrade();
                    }
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Start-war picker listing every country except the player's own and those already in a
     * current event. Starting costs 5 black coins, checked at click time. Returns the dialog so
     * the caller can dismiss it after onOk.
     */
    public static AlertDialog openStartWarDialog(LayoutInflater inflater, final FragmentActivity activity, List<Event> events, final StartWarDialogCallBack startWarDialogCallBack) {
        View view = inflater.inflate(R.layout.start_war_dialog, null);
        ArrayList<CountryDescriptor> countryItemArrayList;
        // Uses the server-provided countries when loaded, otherwise the built-in COUNTRIES list.
        if(CountriesManager.countryItems != null){
            countryItemArrayList = CountriesManager.convert(CountriesManager.countryItems);
        } else {
            countryItemArrayList = new ArrayList<CountryDescriptor>(Arrays.asList(CountriesManager.COUNTRIES));
        }
        // Removes the player's own country, then countries already taking part in the given
        // events.
        countryItemArrayList = CountriesManager.filterMyCountry(countryItemArrayList);
        countryItemArrayList = CountriesManager.filterCurrentEvents(countryItemArrayList, events);
        final Spinner countriesSpinner = (Spinner) view.findViewById(R.id.countriesSpinner);
        CountryItemWithNameAdapter countriesAdapter = new CountryItemWithNameAdapter(activity, R.layout.country_item_name_content, countryItemArrayList);
        countriesSpinner.setAdapter(countriesAdapter);

        Button btnStartWar = (Button) view.findViewById(R.id.btnStartWar);
        btnStartWar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs 5 black coins; the dialog stays open when the balance is short.
                if(5 > ArmyManager.army.getBlackCoins()){
                    Toast.makeText(activity, "Not enough crystals!", Toast.LENGTH_LONG).show();
                    return;
                }
                startWar(activity, startWarDialogCallBack, countriesSpinner, false);
            }
        });
        TextView tvCrystals = (TextView) view.findViewById(R.id.tvCrystals);
        // The price colour is set once, when the dialog opens: red below 5 coins, white otherwise.
        tvCrystals.setTextColor((5 > ArmyManager.army.getBlackCoins() ? activity.getResources().getColor(R.color.red) : activity.getResources().getColor(R.color.white)));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        startWarDialog = builder.create();
        // Common dialog behaviour comes from DialogsUtils; the free overload below does not apply
        // it.
        DialogsUtils.setCommonDialogBehaviour(startWarDialog, view, true, null);
        startWarDialog.show();
        // The same dialog is also kept in the static startWarDialog.
        return startWarDialog;
    }

    /**
     * Free country picker: the same country list without the event filter, and OK passes the
     * selection straight to the callback without charging or closing.
     */
    public static AlertDialog openStartWarDialog(LayoutInflater inflater, final FragmentActivity activity, final StartWarDialogCallBack startWarDialogCallBack) {
        View view = inflater.inflate(R.layout.start_war_dialog, null);
        ArrayList<CountryDescriptor> countryItemArrayList;
        if(CountriesManager.countryItems != null){
            countryItemArrayList = CountriesManager.convert(CountriesManager.countryItems);
        } else {
            countryItemArrayList = new ArrayList<CountryDescriptor>(Arrays.asList(CountriesManager.COUNTRIES));
        }
        countryItemArrayList = CountriesManager.filterMyCountry(countryItemArrayList);
        final Spinner countriesSpinner = (Spinner) view.findViewById(R.id.countriesSpinner);
        CountryItemWithNameAdapter countriesAdapter = new CountryItemWithNameAdapter(activity, R.layout.country_item_name_content, countryItemArrayList);
        countriesSpinner.setAdapter(countriesAdapter);

        Button btnStartWar = (Button) view.findViewById(R.id.btnStartWar);
        btnStartWar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the selected CountryDescriptor; closing is left to the caller through the
                // returned dialog.
                startWarDialogCallBack.onOk((CountryDescriptor) countriesSpinner.getSelectedItem());

            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        startWarDialog = builder.create();
        startWarDialog.show();
        return startWarDialog;
    }

    /**
     * Charges 5 black coins and saves unless developerMode is set, then hands the selected country
     * to the callback; the one caller here passes false.
     */
    private static void startWar(final Activity activity, final StartWarDialogCallBack startWarDialogCallBack, final Spinner countriesSpinner, boolean developerMode) {
        if(!developerMode){
            ArmyManager.army.setBlackCoins(ArmyManager.army.getBlackCoins() - 5);
            ArmyManager.saveArmyOnLocal(activity);
        }
        startWarDialogCallBack.onOk((CountryDescriptor) countriesSpinner.getSelectedItem());
    }

    /**
     * Attack report showing how many times the army was attacked and the units destroyed, with a
     * button that opens the war log and dismisses through the static attackedDialog.
     */
    public static void openAttackedDialog(LayoutInflater inflater, final FragmentActivity activity, final View decor, String name, int warLogCount, int totalUnitsDestroyed) {
        View content = inflater.inflate(R.layout.attacked_dialog, null);
        TextView army_name = (TextView) content.findViewById(R.id.messageAction);
        army_name.setText(activity.getString(R.string.we_have_been_attacked) + " " + warLogCount + " " + activity.getString(R.string.times));
        Button showWarLog = (Button) content.findViewById(R.id.showWarLog);
        showWarLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, WarLogActivity.class);
                activity.startActivity(intent);
                // Dismisses through the static field, which is assigned below before the dialog
                // can be tapped.
                attackedDialog.dismiss();
            }
        });
        ImageView image = (ImageView) content.findViewById(R.id.thumbnailImageView);
        image.setImageResource(R.drawable.level_4_hq);
        TextView total_utd = (TextView) content.findViewById(R.id.totalUnitsDestroyed);
        total_utd.setText(activity.getString(R.string.total_units_destroyed) + totalUnitsDestroyed);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(content);
        attackedDialog = builder.create();
        attackedDialog.show();
    }

    /**
     * Reward dialog. Every entry is credited to ArmyManager.army in memory as soon as the dialog
     * is built, before the user claims: GOLD goes to gold, CRYSTALS to black coins, and any other
     * name is added as attack units. Taps then step through the entries one at a time, show them
     * all, and finally close and report rewardIndex through onOk.
     */
    public static void openRewardDialog(LayoutInflater inflater, final Activity activity, final FrameLayout anchorLayout, String name,
                                        RewardManager.REWARD_TYPE rewardType, final LinkedHashMap<String, Integer> unitsRewarded, final RewardDialogCallBack rewardDialogCallBack, final int rewardIndex) {
        View content = inflater.inflate(R.layout.reward_dialog, null);
        final LinearLayout container = (LinearLayout) content.findViewById(R.id.container);
        container.setBackgroundResource(RewardManager.getBackgroundForType(rewardType));
        TextView army_name = (TextView) content.findViewById(R.id.messageAction);
        army_name.setText(activity.getString(R.string.you_have_been_rewarded) + " " + RewardManager.gerRewardNameByType(rewardType).toLowerCase());
        ImageView image = (ImageView) content.findViewById(R.id.thumbnailImageView);
        image.setImageResource(RewardManager.getImageForType(rewardType));
        //data
        final LinearLayout unitsRewardedContainer = (LinearLayout) content.findViewById(R.id.unitsRewardedContainer);
        final LinearLayout rewardPreviewContainer = (LinearLayout) content.findViewById(R.id.rewardPreviewContainer);
        final LinearLayout rewardContainer = (LinearLayout) content.findViewById(R.id.rewardContainer);
        final LinearLayout rewardPreview = (LinearLayout) content.findViewById(R.id.rewardPreview);

        // LinkedHashMap keeps insertion order, so the rows and the step-through below follow the
        // order in which the caller added the rewards.
        for(String unitName : unitsRewarded.keySet()){
            View view = inflater.inflate(R.layout.reward_unit, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            Log.i("unit", "unitName:" + unitName);
            imageView.setImageResource(ImageUtils.getImageByName(unitName));
            TextView tvNumber = (TextView) view.findViewById(R.id.amountValue);
            tvNumber.setText(DateUtils.getCommaSeperatedNumber(unitsRewarded.get(unitName).intValue()));
            ImageView ivInfo = (ImageView) view.findViewById(R.id.infoIcon);
            ivInfo.setVisibility(View.GONE);
            TextView tvText = (TextView) view.findViewById(R.id.unitText);
            tvText.setText(unitName);

            unitsRewardedContainer.addView(view);
            // Crediting happens here, while the rows are built, so closing the dialog early does
            // not undo it.
            if(unitName.equals("GOLD")){
                ArmyManager.army.setResources((long) (ArmyManager.army.getResources() + unitsRewarded.get(unitName)));
            } else if(unitName.equals("CRYSTALS")){
                ArmyManager.army.setBlackCoins((long) (ArmyManager.army.getBlackCoins() + unitsRewarded.get(unitName)));
            } else {
                ArmyManager.addAttackUnitsToArmy(unitName, unitsRewarded.get(unitName));
            }
        }

        // Shared by the claim button and the whole container. A counter stored as text in the
        // rewardIndex view drives the steps. A number shows that entry and advances; running past
        // the last entry reveals the full list and sets the text to CLOSE; a tap on CLOSE cancels
        // and calls onOk.
        View.OnClickListener rewardClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("REWARD", v.toString());
                Log.d("REWARD", container.toString());
                final TextView tvRewardIndex = (TextView) container.findViewById(R.id.rewardIndex);
                if(tvRewardIndex != null) {
                    // Last step: close and report which reward this was.
                    if (tvRewardIndex.getText().equals("CLOSE")) {
                        rewardDialog.cancel();
                        if (rewardDialogCallBack != null) {
                            rewardDialogCallBack.onOk(rewardIndex);
                        }
                        return;
                    }
                }
                rewardPreviewContainer.setVisibility(View.VISIBLE);
                rewardPreview.removeAllViews();
                // Parses the current index text, e.g. "2" shows the third entry; the layout
                // supplies the starting value.
                View view = getRewardViewAtIndex(Integer.parseInt((String) tvRewardIndex.getText()), unitsRewarded);
                if(view == null){
                    //show all
                    showAllRewards();
                    tvRewardIndex.setText("CLOSE");
                    return;
                }
                MediaManager.getInstance().playFx(activity, MediaManager.FX_REWARD_ITEM);
                rewardPreview.addView(view);
                // Advances the index, e.g. "2" becomes "3".
                tvRewardIndex.setText(String.valueOf(Integer.parseInt((String) tvRewardIndex.getText())+1));

            }

            // Builds one reward row for a position in the map's key order. An index past the end
            // throws IndexOutOfBoundsException, which becomes null to signal that every entry has
            // been shown.
            private View getRewardViewAtIndex(Integer index, LinkedHashMap<String, Integer> items) {
                try{
                    ArrayList<String> keysAsArray = new ArrayList<String>(items.keySet());
                    String unitName = keysAsArray.get(index);
                    View view = inflater.inflate(R.layout.reward_unit, null);
                    ImageView ivInfo = (ImageView) view.findViewById(R.id.infoIcon);
                    ivInfo.setVisibility(View.GONE);
                    ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
                    Log.i("unit", "unitName:" + unitName);
                    imageView.setImageResource(ImageUtils.getImageByName(unitName));
                    TextView tvNumber = (TextView) view.findViewById(R.id.amountValue);
                    tvNumber.setText(DateUtils.getCommaSeperatedNumber(items.get(unitName).intValue()));

                    TextView tvText = (TextView) view.findViewById(R.id.unitText);
                    tvText.setText(unitName);
                    return view;
                } catch (IndexOutOfBoundsException e){
                    return null;
                }
            }
            // Swaps the one-at-a-time preview for the full list of rewards.
            private void showAllRewards(){
                rewardContainer.setVisibility(View.VISIBLE);
                rewardPreview.removeAllViews();
                rewardPreviewContainer.removeAllViews();
                rewardPreviewContainer.setVisibility(View.GONE);
            }
        };

        Button btnClaim = (Button) content.findViewById(R.id.btnClaim);
        btnClaim.setOnClickListener(rewardClickListener);
        container.setOnClickListener(rewardClickListener);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(content);
        rewardDialog = builder.create();
        // Full width and 80% of the height, set through DialogsUtils.
        DialogsUtils.setDialogLocationAndSize(rewardDialog, 1.0f, 0.80f, true);
        rewardDialog.show();
    }

    /**
     * Headquarters how-to-play text with an Ok button that calls onOk when a callback is given;
     * back and outside taps also close it, but without the callback.
     */
    public static void openHowToPlayDialog(LayoutInflater inflater, FragmentActivity activity, final GeneralDialogCallBack generalDialogCallBack) {
        View view = inflater.inflate(R.layout.how_to_play_dialog, null);
        TextView army_name = (TextView) view.findViewById(R.id.messageAction);
        army_name.setText(activity.getString(R.string.how_to_play_dialog_text));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if(generalDialogCallBack != null) {
                            generalDialogCallBack.onOk();
                        }
                        dialog.cancel();
                    }
                });
        builder.setView(view);
        howToPlayHQDialog = builder.create();
        howToPlayHQDialog.show();
    }
    /**
     * Battle variant, with the battle text and a plain Ok button.
     */
    public static void openHowToPlayInBattleDialog(LayoutInflater inflater, FragmentActivity activity) {
        View view = inflater.inflate(R.layout.how_to_play_dialog, null);
        TextView army_name = (TextView) view.findViewById(R.id.messageAction);
        army_name.setText(activity.getString(R.string.how_to_battle_dialog_text));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.setView(view);
        howToPlayBattleDialog = builder.create();
        howToPlayBattleDialog.show();
    }

    /**
     * Bonus and community dialog. One button opens the community page in a viewer, another opens
     * AccountActivity, and Ok records the BONUS_AND_FB tutorial step as seen.
     */
    public static void openBonusAndFbDialog(LayoutInflater inflater, final FragmentActivity activity) {
        View view = inflater.inflate(R.layout.bonus_fb_dialog, null);

        Button btnFB = (Button) view.findViewById(R.id.btnFacebook);
        btnFB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting the viewer can fail when no app handles the link; the exception becomes
                // a toast.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://social.example/groups/community/"));
                    activity.startActivity(intent);
                }catch(Exception e){
                    Toast.makeText(activity, activity.getString(R.string.cant_open_fb_group),
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

        Button btnAccount = (Button) view.findViewById(R.id.btnAccount);
        btnAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AccountActivity.class);
                activity.startActivity(intent);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Only Ok marks the step; backing out or tapping outside leaves it unset.
                        TutorialManager.setTutorialValue("BONUS_AND_FB", true);
                        TutorialManager.saveOnLocal(activity);
                        dialog.cancel();
                    }
                });
        builder.setView(view);
        fbAndBonusDialog = builder.create();
        fbAndBonusDialog.show();
    }

    public static void openInfoDialog(LayoutInflater inflater, FragmentActivity activity, int imageResourceId) {
        View view = inflater.inflate(R.layout.info_image_dialog, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        imageView.setImageResource(imageResourceId);

        // Uses the full-screen style for the image.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.FullscreenActionBarStyle);
        builder.setCancelable(true)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.setView(view);
        infoDialog = builder.create();
        infoDialog.show();
    }

    /**
     * General message dialog with optional OK and cancel buttons, custom button texts and a
     * callback. A null activity returns at once, and any exception while building or showing is
     * caught and dropped, so the call never throws. cannotCancel hides the close button and blocks
     * back and outside taps.
     */
    public static void showGeneralDialog(final Activity activity, LayoutInflater inflater, String title, String message, String description, boolean cancelButton, boolean okButton,
                                         String okButtonText, String actionButtonText, final GeneralDialogCallBack generalDialogCallBack, boolean cannotCancel) {
        if(activity == null){
            return;
        }
        // Everything below runs inside try, so a failure leaves no dialog and reports no error.
        try {
            MediaManager.getInstance().playFx(activity, MediaManager.FX_DIALOG_OPEN);
            View content = inflater.inflate(R.layout.general_dialog, null);
            //title
            if (title != null) {
                // A null title keeps whatever title the layout has.
                TextView tv_title = (TextView) content.findViewById(R.id.tvTitle);
                tv_title.setText(title);
            }
            //message
            TextView tv_message = (TextView) content.findViewById(R.id.tvMessage);
            tv_message.setText(message);

            TextView tv_description = (TextView) content.findViewById(R.id.tvDescription);
            tv_description.setText(description);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            FrameLayout btnOkContainer = (FrameLayout) content.findViewById(R.id.btnOkContainer);
            Button btnOk = (Button) content.findViewById(R.id.btnOk);
            // Null texts fall back to OK and CANCEL.
            btnOk.setText(okButtonText == null ? "OK" : okButtonText);
            FrameLayout btnCancelContainer = (FrameLayout) content.findViewById(R.id.btnCancelContainer);
            Button btnCancel = (Button) content.findViewById(R.id.btnCancel);
            btnCancel.setText(actionButtonText == null ? "CANCEL" : actionButtonText);

            // Each button's container shows only when requested; with neither, close, back and
            // outside taps are the exits unless cannotCancel is set.
            btnCancelContainer.setVisibility(cancelButton ? View.VISIBLE : View.GONE);
            btnOkContainer.setVisibility(okButton ? View.VISIBLE : View.GONE);

            builder.setView(content);
            final AlertDialog dialog = builder.create();
            //button ok
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Callback first, then cancel; no cancel listener is registered, so cancelling
                    // does not call onCancel again.
                    if (generalDialogCallBack != null) {
                        generalDialogCallBack.onOk();
                    }
                    dialog.cancel();
                }
            });
            //button cancel
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (generalDialogCallBack != null) {
                        generalDialogCallBack.onCancel();
                    }
                    dialog.cancel();
                }
            });
            //close
            final Button close = (Button) content.findViewById(R.id.btnClose);
            // The close button cancels without any callback.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            // With cannotCancel the close button is hidden and the dialog ignores back and outside
            // taps.
            if (cannotCancel) {
                close.setVisibility(cannotCancel ? View.GONE : View.VISIBLE);
            }
            if (cannotCancel) {
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
            }
            dialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Same dialog with an optional image, an upper-cased title and DialogsUtils' popup behaviour,
     * but without the null-activity guard or the exception catch.
     */
    public static void showGeneralDialogWithImage(final Activity activity, LayoutInflater inflater, String title, String message, String description, int image, boolean cancelButton, boolean okButton,
                                                  String okButtonText, String actionButtonText, final GeneralDialogCallBack generalDialogCallBack, boolean cannotCancel) {
        MediaManager.getInstance().playFx(activity, MediaManager.FX_DIALOG_OPEN);
        View content = inflater.inflate(R.layout.general_dialog, null);
        if(title != null){
            TextView tv_title = (TextView) content.findViewById(R.id.tvTitle);
            tv_title.setText(title.toUpperCase());
        }
        // -1 means no image, so the image view stays as inflated.
        if(image != -1){
            ImageView ivImage = (ImageView) content.findViewById(R.id.ivImage);
            ivImage.setImageResource(image);
            ivImage.setVisibility(View.VISIBLE);
        }
        //message
        TextView tv_message = (TextView) content.findViewById(R.id.tvMessage);
        tv_message.setText(message);

        TextView tv_description = (TextView) content.findViewById(R.id.tvDescription);
        tv_description.setText(description);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        FrameLayout btnOkContainer = (FrameLayout) content.findViewById(R.id.btnOkContainer);
        Button btnOk = (Button) content.findViewById(R.id.btnOk);
        btnOk.setText(okButtonText == null ? "OK" : okButtonText);
        FrameLayout btnCancelContainer = (FrameLayout) content.findViewById(R.id.btnCancelContainer);
        Button btnCancel = (Button) content.findViewById(R.id.btnCancel);
        btnCancel.setText(actionButtonText == null ? "CANCEL" : actionButtonText);

        btnCancelContainer.setVisibility(cancelButton ? View.VISIBLE : View.GONE);
        btnOkContainer.setVisibility(okButton ? View.VISIBLE : View.GONE);

        builder.setView(content);
        final AlertDialog dialog = builder.create();
        //button ok
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(generalDialogCallBack != null) {
                    generalDialogCallBack.onOk();
                }
                dialog.cancel();
            }
        });
        //button cancel
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(generalDialogCallBack != null) {
                    generalDialogCallBack.onCancel();
                }
                dialog.cancel();
            }
        });
        //close
        final Button close = (Button) content.findViewById(R.id.btnClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        if(cannotCancel){
            close.setVisibility(cannotCancel ? View.GONE : View.VISIBLE);
        }
        if(cannotCancel){
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }
        DialogsUtils.setPopupDialogBehaviour(dialog, content, null);
        dialog.show();
    }

    /**
     * Lighter message dialog from a separate layout, anchored to the bottom without dimming the
     * screen behind it; the title goes into the message view.
     */
    public static void showSimpleDialog(Activity activity, LayoutInflater inflater, String imageName, String title, String description, boolean cancelButton, boolean okButton,
                                                  String okButtonText, String actionButtonText, final GeneralDialogCallBack generalDialogCallBack, boolean cannotCancel) {
        MediaManager.getInstance().playFx(activity, MediaManager.FX_DIALOG_OPEN);
        View content = inflater.inflate(R.layout.simple_dialog, null);
        //message
        TextView tv_message = (TextView) content.findViewById(R.id.tvMessage);
        tv_message.setText(title);

        TextView tv_description = (TextView) content.findViewById(R.id.tvDescription);
        tv_description.setText(description);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        FrameLayout btnOkContainer = (FrameLayout) content.findViewById(R.id.btnOkContainer);
        Button btnOk = (Button) content.findViewById(R.id.btnOk);
        btnOk.setText(okButtonText == null ? "OK" : okButtonText);
        FrameLayout btnCancelContainer = (FrameLayout) content.findViewById(R.id.btnCancelContainer);
        Button btnCancel = (Button) content.findViewById(R.id.btnCancel);
        btnCancel.setText(actionButtonText == null ? "CANCEL" : actionButtonText);

        btnCancelContainer.setVisibility(cancelButton ? View.VISIBLE : View.GONE);
        btnOkContainer.setVisibility(okButton ? View.VISIBLE : View.GONE);

        builder.setView(content);
        final AlertDialog dialog = builder.create();
        // Window changes are made after create(), once the window exists, and before show().
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        //button ok
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(generalDialogCallBack != null) {
                    generalDialogCallBack.onOk();
                }
                dialog.cancel();
            }
        });
        //button cancel
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(generalDialogCallBack != null) {
                    generalDialogCallBack.onCancel();
                }
                dialog.cancel();
            }
        });
        //close
        final Button close = (Button) content.findViewById(R.id.btnClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        if(cannotCancel){
            close.setVisibility(cannotCancel ? View.GONE : View.VISIBLE);
        }
        if(cannotCancel){
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }
        dialog.show();

    }

    /**
     * Live-update message. With a redirect link it offers GO, which opens the link and leaves the
     * dialog open, and NOT NOW, which closes it; without a link, a single OK closes it. The dialog
     * ignores back and outside taps in both cases.
     */
    public static void showLiveUpdatesMessageDialog(final Activity activity, final LiveUpdate liveUpdate) {
        MediaManager.getInstance().playFx(activity, MediaManager.FX_DIALOG_OPEN);
        View content = activity.getLayoutInflater().inflate(R.layout.general_live_update_message_dialog, null);
        ImageView image = (ImageView) content.findViewById(R.id.thumbnailImageView);
        image.setImageResource(R.drawable.level_4_hq);
        //title
        TextView tv_description = (TextView) content.findViewById(R.id.tvMessage);
        tv_description.setText(liveUpdate.getTitle());

        TextView tv_teoretical = (TextView) content.findViewById(R.id.tvDescription);
        tv_teoretical.setText(liveUpdate.getDescription());

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        FrameLayout btnOkContainer = (FrameLayout) content.findViewById(R.id.btnOkContainer);
        Button btnOk = (Button) content.findViewById(R.id.btnOk);
        FrameLayout btnCancelContainer = (FrameLayout) content.findViewById(R.id.btnCancelContainer);
        Button btnCancel = (Button) content.findViewById(R.id.btnCancel);

        boolean includesRedirectLink = false;
        // A null or empty link counts as no link.
        if(liveUpdate.getRedirectLink() != null && !liveUpdate.getRedirectLink().isEmpty()){
            includesRedirectLink = true;
        }
        if(!includesRedirectLink){
            btnOk.setText("OK");
            btnOkContainer.setVisibility((View.VISIBLE));
            btnCancelContainer.setVisibility(View.GONE);
        } else {
            btnOk.setText("GO");
            btnCancel.setText("NOT NOW");
            btnCancelContainer.setVisibility(View.VISIBLE);
            btnOkContainer.setVisibility(View.VISIBLE);
        }

        builder.setView(content);
        final AlertDialog dialog = builder.create();
        //button ok
        final boolean finalIncludesRedirectLink = includesRedirectLink;
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a link, GO opens it through ACTION_VIEW and keeps the dialog showing, so
                // NOT NOW remains the way out.
                if(finalIncludesRedirectLink){
                    String url = liveUpdate.getRedirectLink();
                    Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(webIntent);
                } else {
                    dialog.cancel();
                }
            }
        });
        //button cancel
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        dialog.show();

    }

    /**
     * Blocking upgrade notice with no close button that cannot be cancelled. OK calls onOk without
     * closing, so the caller decides what happens next; the callback must be non-null.
     */
    public static void showUpgradeVersionDialog(final Activity activity, LayoutInflater inflater, String imageName, String title, String description, boolean crystals, final GeneralDialogCallBack generalDialogCallBack) {
        View content = inflater.inflate(R.layout.general_dialog, null);
        //message
        TextView tv_description = (TextView) content.findViewById(R.id.tvMessage);
        tv_description.setText(title);

        TextView tv_teoretical = (TextView) content.findViewById(R.id.tvDescription);
        tv_teoretical.setText(description);
        // Hides the close button, so OK is the only control.
        content.findViewById(R.id.btnClose).setVisibility(View.GONE);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setView(content);
        final AlertDialog dialog = builder.create();
        //button ok
        Button btnOk = (Button) content.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generalDialogCallBack.onOk();
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Promotion for one in-app product. The product details are fetched first; only when the store
     * returns at least one SkuDetails is the dialog built, priced and shown, and a failure shows
     * nothing. The dialog ignores back and outside taps and closes when the billing flow launches
     * or when no product is available.
     */
    public  static  void showPromotionDialog(final Activity activity, LayoutInflater inflater, final LiveUpdate liveUpdate){
        final View content = inflater.inflate(R.layout.general_dialog_promotion, null);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        // A single-entry list holding the live update's in-app purchase id.
        List<String> skus = new ArrayList<String>(){{
            add(liveUpdate.getInAppPurchaseId());
        }};
        InAppManager.getSkuDetails(skus, new SkuQueriedCallBack() {
            @Override
            public void success(List<SkuDetails> skuDetailsList) {
                // Missing or empty results end here without a dialog.
                if(skuDetailsList == null || skuDetailsList.size() <= 0){
                    return;
                }
                final SkuDetails skuById = skuDetailsList.get(0);
                BillingFlowParams billingFlowParams = null;
                if(skuById != null){
                    // Price and description come from the store rather than from the live update.
                    billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuById).build();
                    TextView priceValue = (TextView) content.findViewById(R.id.tvPrice);
                    priceValue.setText(String.valueOf(skuById.getPrice()));
                    TextView line1Value = (TextView) content.findViewById(R.id.tvDescription);
                    line1Value.setText(skuById.getDescription());
                }
                //btnOk
                Button btnOk = (Button) content.findViewById(R.id.btnOk);


                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setView(content);
                // Stored in the shared static dialog field, the same one openDialog's locked path
                // assigns.
                dialog = builder.create();
                //title
                TextView title_view = (TextView) content.findViewById(R.id.tvTitle);
                title_view.setText(liveUpdate.getTitle());
                //image load
                ImageView iv = (ImageView) content.findViewById(R.id.promotionImageView);
                // Downloads the banner off the main thread; the image view is filled when the
                // download ends, or cleared when it fails.
                new DownLoadImageTask(iv).execute(liveUpdate.getInAppPurchaseImageUrl());


                final AlertDialog finalDialog = dialog;
                final BillingFlowParams finalBillingFlowParams = billingFlowParams;
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without product details the tap shows a toast and closes instead of
                        // launching.
                        if(skuById == null){
                            Toast.makeText(activity, "Billing failed (dev). Please try again...", Toast.LENGTH_LONG).show();
                            finalDialog.cancel();
                            return;
                        }
                        // Launching only opens the store flow; the purchase result arrives
                        // separately through the billing client. An OK response closes the dialog,
                        // while any other code keeps it open with a toast.
                        BillingResult result = InAppManager.billingClient.launchBillingFlow(activity, finalBillingFlowParams);

                        int err = result.getResponseCode();
                        if(err == BillingClient.BillingResponseCode.OK){
                            finalDialog.cancel();
                        } else {
                            Toast.makeText(activity, "Launching billing flow failed. Please try again...", Toast.LENGTH_LONG).show();
                        }
                    }
                });

                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }
            @Override
            public void failure() {

            }
        });
    }

    /**
     * Not enough gold: shows InAppManager's starter packages for gold.
     */
    public static void showNoGoldDialog(final Activity activity) {
        InAppManager.showBuyStarterPackages(activity, "gold");
    }

    /**
     * Not enough black coins: shows InAppManager's starter packages for crystals.
     */
    public static void showNoCrystalsDialog(final Activity activity) {
        InAppManager.showBuyStarterPackages(activity, "crystals");
    }

    /**
     * Lists ways to earn black coins: missions, videos through Shop2Dialog, events and packages,
     * each of which closes this dialog after starting its target. Missions are hidden below level
     * 4.
     */
    public static void showNoCrystalsAlternatives(final Activity activity) {
        View content = activity.getLayoutInflater().inflate(R.layout.general_dialog_no_crystals, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(content);
        final AlertDialog dialog = builder.create();
        //close
        Button btnClose = (Button) content.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        LinearLayout llCompleteMissions = (LinearLayout) content.findViewById(R.id.llCompleteMissions);
        LinearLayout llWatchVideos = (LinearLayout) content.findViewById(R.id.llWatchVideos);
        LinearLayout llEvents = (LinearLayout) content.findViewById(R.id.llEvents);
        LinearLayout llShowPackages = (LinearLayout) content.findViewById(R.id.llShowPackages);

        llCompleteMissions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, MissionsActivity.class);
                activity.startActivity(intent);
                dialog.cancel();
            }
        });
        llWatchVideos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Shop2Dialog.getInstance().show(activity, Shop2Dialog.EXTRA_POSITION, null);
                dialog.cancel();
            }
        });
        llEvents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, EventsActivity.class);
                activity.startActivity(intent);
                dialog.cancel();
            }
        });
        llShowPackages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InAppManager.showBuyStarterPackages(activity, "crystals");
                dialog.cancel();
            }
        });
        if(ArmyManager.army.getLevel() < 4){
            llCompleteMissions.setVisibility(View.GONE);
        }

        dialog.show();
        // Sized after show(), once the window exists, to 85% of the visible frame in each
        // direction.
        setDialogSize(activity, dialog, 0.85f);
    }


    /**
     * Gold counterpart offering finish-now, selling natural resources, the roulette and gold
     * packages. Selling resources is hidden below level 5, and the finish-now entry only closes
     * the dialog.
     */
    public static void showNoGoldAlternatives(final Activity activity) {
        View content = activity.getLayoutInflater().inflate(R.layout.general_dialog_no_gold, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(content);
        final AlertDialog dialog = builder.create();
        //close
        Button btnClose = (Button) content.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        LinearLayout llFinishNow = (LinearLayout) content.findViewById(R.id.llFinishNow);
        LinearLayout llSellNaturalResources = (LinearLayout) content.findViewById(R.id.llSellNaturalResources);
        LinearLayout llVisitRoulette = (LinearLayout) content.findViewById(R.id.llVisitRoulette);
        LinearLayout llShowPackages = (LinearLayout) content.findViewById(R.id.llShowPackages);

        llFinishNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        llSellNaturalResources.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ResourcesActivity.class);
                activity.startActivity(intent);
                dialog.cancel();
            }
        });
        llVisitRoulette.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, RouletteActivity.class);
                activity.startActivity(intent);
                dialog.cancel();
            }
        });
        llShowPackages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InAppManager.showBuyStarterPackages(activity, "gold");
                dialog.cancel();
            }
        });
        if(ArmyManager.army.getLevel() < 5){
            llSellNaturalResources.setVisibility(View.GONE);
        }

        dialog.show();
        setDialogSize(activity, dialog, 0.85f);
    }

    /**
     * Offer for the first-timer pack. The button shows the price when InAppManager has the store
     * details. Tapping it launches billing and closes on an OK response, and launch exceptions
     * become the failure toast. Learn more opens the gold or crystal alternatives according to
     * type.
     */
    public static void showFirstTimerBuyCrystalsDialog(LayoutInflater inflater, final Activity activity, String type) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        View content = inflater.inflate(R.layout.general_dialog_first_time_buyer_crystals, null);
        //btnOk
        Button btnOk = (Button) content.findViewById(R.id.btnOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(content);
        final AlertDialog finalDialog = builder.create();
        // Looked up from InAppManager's details; null leaves the button with its inflated text.
        final SkuDetails skuById = InAppManager.getSkuById("first_timer_pack");
        BillingFlowParams billingFlowParams = null;
        if(skuById != null){
            billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuById).build();
            btnOk.setText(String.format("%s\nBUY NOW", skuById.getPrice()));
        }
        final BillingFlowParams finalBillingFlowParams = billingFlowParams;
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(skuById == null){
                    Toast.makeText(activity, "Billing failed (dev). Please try again...", Toast.LENGTH_LONG).show();
                    finalDialog.cancel();
                }
                try {
                    // Both a non-OK code and an exception end in the same failure toast, which
                    // leaves the dialog open.
                    int err = InAppManager.billingClient.launchBillingFlow(activity, finalBillingFlowParams).getResponseCode();
                    if(err == BillingClient.BillingResponseCode.OK){
                        finalDialog.cancel();
                    } else {
                        Toast.makeText(activity, "Launching billing flow failed. Please try again...", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(activity, "Launching billing flow failed. Please try again...", Toast.LENGTH_LONG).show();
                }
            }
        });
        TextView tvLearnMore = (TextView) content.findViewById(R.id.btnLearnMore);
        tvLearnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A type of "gold" opens the gold alternatives; any other value opens the crystal
                // ones.
                if(type.equals("gold")){
                    showNoGoldAlternatives(activity);
                } else {
                    showNoCrystalsAlternatives(activity);
                }
                finalDialog.cancel();
            }
        });
        finalDialog.show();
    }

    /**
     * Same offer flow for the ultra pack, without the exception catch around the launch.
     */
    public static void showSecondBuyCrystalsDialog(LayoutInflater inflater, final Activity activity, String type) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        View content = inflater.inflate(R.layout.general_dialog_second_time_buyer_crystals, null);
        //btnOk
        Button btnOk = (Button) content.findViewById(R.id.btnOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(content);
        final AlertDialog finalDialog = builder.create();
        // Product id for this offer; its price appears in the button only when the details are
        // available.
        final SkuDetails skuById = InAppManager.getSkuById("ultra_pack");
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuById).build();
        if(skuById != null){
            btnOk.setText(String.format("%s\nBUY NOW", skuById.getPrice()));
        }
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(skuById == null){
                    Toast.makeText(activity, "Billing failed (dev). Please try again...", Toast.LENGTH_LONG).show();
                    finalDialog.cancel();
                }
                int err = InAppManager.billingClient.launchBillingFlow(activity, billingFlowParams).getResponseCode();
                if(err == BillingClient.BillingResponseCode.OK){
                    finalDialog.cancel();
                } else {
                    Toast.makeText(activity, "Launching billing flow failed. Please try again...", Toast.LENGTH_LONG).show();
                }
            }
        });
        TextView tvLearnMore = (TextView) content.findViewById(R.id.btnLearnMore);
        tvLearnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(type.equals("gold")){
                    showNoGoldAlternatives(activity);
                } else {
                    showNoCrystalsAlternatives(activity);
                }
                finalDialog.cancel();
            }
        });
        finalDialog.show();
    }

    /**
     * Info dialog for a unit, with one flipper page per kind: page 0 for Power Plant, 1 for Gold
     * Mine and 2 for defence units; other units keep the layout's default page. It also replaces
     * the shared viewFlipper and tvUnitDescription with this layout's views.
     */
    public static void openInfoDialog(LayoutInflater inflater, Activity activity, Unit unit, String type) {
        View content = inflater.inflate(R.layout.info_dialog, null);
        viewFlipper = (ViewFlipper) content.findViewById(R.id.viewFlipper);
        //image
        ImageView image = (ImageView) content.findViewById(R.id.thumbnailImageView);
        image.setImageResource(unit.getImage());
        //description
        tvUnitDescription = (TextView) content.findViewById(R.id.tvUnitDescription);
        // The description text is looked up in ArmyConstants.textMapping under the unit name plus
        // _DESCRIPTION.
        tvUnitDescription.setText(ArmyConstants.textMapping.get(unit.getName()+"_DESCRIPTION"));
        //setting data on info bar
        setInfoBar(unit, type, (TextView) content.findViewById(R.id.powerValue), (TextView) content.findViewById(R.id.timeValue), (TextView) content.findViewById(R.id.defAttPower));
        //data
        if(unit.getName().equals("Power Plant")){
            // Power is recomputed first, so the bar and text match the current plants and
            // consumers.
            ArmyManager.updatePower(activity);
            TextView tvOutput = (TextView) content.findViewById(R.id.tvOutput);
            tvOutput.setText(ArmyManager.getPowerCalculationString());
            ProgressBar pbOutput = (ProgressBar) content.findViewById(R.id.powerProgress);
            pbOutput.setMax(100);
            // The bar is out of 100, with the army's power value as the filled part.
            pbOutput.setProgress((int) ArmyManager.army.getPower());
            TextView tvGeneratorsUsage = (TextView) content.findViewById(R.id.tvGeneratorsUsage);
            tvGeneratorsUsage.setText(activity.getString(R.string.power_plant_using_prefix) + " " +  ArmyManager.getUnitAmount("Power Plant", true) + " " + activity.getString(R.string.power_plant_power_plants_postfix));
            viewFlipper.setDisplayedChild(0);
        } else if(unit.getName().equals("Gold Mine")){
            int minersCount = ArmyManager.getUnitAmount("Gold Mine", true);
            TextView tvOutput = (TextView) content.findViewById(R.id.tvOutput);
            tvOutput.setText(ArmyManager.getPowerCalculationString());
            ProgressBar pbOutput = (ProgressBar) content.findViewById(R.id.resorcesProgress);
            pbOutput.setMax(100);
            // Each mine counts 5 toward a bar of 100, e.g. 6 mines show 30 and fill 30%.
            pbOutput.setProgress(5 * minersCount);
            TextView tvGoldProduce = (TextView) content.findViewById(R.id.resourcesValue);
            tvGoldProduce.setText(String.valueOf(5 * minersCount));
            TextView tvMiners = (TextView) content.findViewById(R.id.tvMiners);
            // Shows the mines in use against the maximum, e.g. "6/10".
            tvMiners.setText(activity.getString(R.string.power_plant_using_prefix) + " " +  minersCount + "/" + ArmyManager.getMaxResourcesMines() + " " + activity.getString(R.string.resource_mines_postfix));
            TextView tvGoldMax = (TextView) content.findViewById(R.id.tvGoldMax);
            tvGoldMax.setText(activity.getString(R.string.gold_max_capacity) + ArmyManager.getMaxResourcesAllowed() + " (level " + String.valueOf(ArmyManager.army.getLevel()) + ")");
            viewFlipper.setDisplayedChild(1);
        } else if(type.equals("DEFENCE")){
        viewFlipper.setDisplayedChild(2);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(content);
        final AlertDialog dialog = builder.create();

        final Button btnOk = (Button) content.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        final Button btnCancel = (Button) content.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Sizes a dialog as a fraction of the activity's visible display frame, e.g. 0.85 on a 1080 by
     * 2000 frame gives 918 by 1700. The dialog's window must exist, so callers here run it after
     * show().
     */
    public static void setDialogSize(Activity activity, AlertDialog dialog, float sizePercent) {
        Rect displayRectangle = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        dialog.getWindow().setLayout((int)(displayRectangle.width() * sizePercent), (int)(displayRectangle.height() * sizePercent));
    }

    /**
     * Same sizing with separate width and height fractions, e.g. 1.0 and 0.8.
     */
    private static void setDialogSize(Activity activity, AlertDialog dialog, float sizePercentW, float sizePercentH) {
        Rect displayRectangle = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        dialog.getWindow().setLayout((int)(displayRectangle.width() * sizePercentW), (int)(displayRectangle.height() * sizePercentH));
    }

    /**
     * Completed-trade view: both action buttons are hidden, and a completed stamp fades in over
     * 1,500 ms while two sounds play.
     */
    public static void showCompletedTrade(FragmentActivity activity, MarketItem marketItem) {
        View content = activity.getLayoutInflater().inflate(R.layout.market_item_completed_dialog, null);
        MarketManager.updateTradeActionView(marketItem, content, activity);
        FrameLayout btnOkContainer = (FrameLayout) content.findViewById(R.id.btnOkContainer);
        FrameLayout btnCancelContainer = (FrameLayout) content.findViewById(R.id.btnCancelContainer);
        btnOkContainer.setVisibility(View.GONE);
        btnCancelContainer.setVisibility(View.GONE);
        final ImageView completedIv = (ImageView) content.findViewById(R.id.completedIv);
        completedIv.setVisibility(View.VISIBLE);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(content);
        AlertDialog dialog = builder.create();
        MediaManager.getInstance().playFx(activity, MediaManager.FX_PLACE_ITEM);
        MediaManager.getInstance().playFx(activity, MediaManager.FX_MILESTONE_ACHIEVED);
        AnimationTool.fadeIn(completedIv, 1500, 1);
        dialog.show();
    }

    /**
     * Moves the army to another country for 100 black coins. The spinner listener keeps the chosen
     * country code in a one-element array so the anonymous listeners can write to it. Moving
     * checks the coins, requires a selection, charges, saves and then calls onOk.
     */
    public static void showMoveArmyToDifferentCountry(Activity activity, GeneralDialogCallBack generalDialogCallBack) {
        View content = activity.getLayoutInflater().inflate(R.layout.move_army_to_different_country, null);
        TextView tvCost = (TextView) content.findViewById(R.id.tvBuyCost);
        // Displayed price, matching the 100 coins charged on move.
        tvCost.setText(String.valueOf(100));

        LinearLayout costContainer = (LinearLayout) content.findViewById(R.id.costContainer);
        Button moveButton = (Button) content.findViewById(R.id.btnMove);
        // Starts empty and becomes null when the spinner reports no selection.
        final String[] selectedCountryCode = {""};
        ArrayList<CountryDescriptor> countryItemArrayList;
        if(CountriesManager.countryItems != null){
            countryItemArrayList = CountriesManager.convert(CountriesManager.countryItems);
        } else {
            countryItemArrayList = new ArrayList<CountryDescriptor>(Arrays.asList(CountriesManager.COUNTRIES));
        }
        final Spinner countriesSpinner = (Spinner) content.findViewById(R.id.countriesSpinner);
        CountryItemWithNameAdapter countriesAdapter = new CountryItemWithNameAdapter(activity, R.layout.country_item_name_content, countryItemArrayList);
        countriesSpinner.setAdapter(countriesAdapter);
        final ArrayList<CountryDescriptor> finalCountryItems = countryItemArrayList;
        // Spinner positions index the same list the adapter was built from, so position i maps to
        // that country's code.
        countriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedCountryCode[0] = finalCountryItems.get(i).getCode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                selectedCountryCode[0] = null;
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(content);
        final AlertDialog dialog = builder.create();
        //close
        Button btnClose = (Button) content.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs 100 black coins; the dialog stays open when the balance is short.
                if(ArmyManager.army.getBlackCoins() < 100){
                    Toast.makeText(activity, "Not enough crystals", Toast.LENGTH_SHORT).show();
                    return;
                }
                // With no selection the tap is ignored without a message.
                if(selectedCountryCode[0] == null) {
                    return;
                }
                // Charges, changes the country and saves before onOk, so the caller sees the new
                // country.
                ArmyManager.army.setBlackCoins(ArmyManager.army.getBlackCoins() - 100);
                ArmyManager.army.setCountryCode(selectedCountryCode[0]);
                ArmyManager.saveArmyOnLocal(activity);
                generalDialogCallBack.onOk();
                dialog.cancel();
            }
        });
        dialog.show();

    }

    /**
     * Finds a country by code ignoring case, e.g. "us" matches "US". With no match it returns the
     * first entry, and an empty list throws IndexOutOfBoundsException.
     */
    private CountryDescriptor getCountryDescriptor(ArrayList<CountryDescriptor> countryItems, String countryCode) {
        for (CountryDescriptor countryItem: countryItems) {
            if(countryItem.getCode().equalsIgnoreCase(countryCode)){
                return countryItem;
            }
        }
        return countryItems.get(0);
    }

    /**
     * Reads a per-dialog flag from the appLocal preferences; a key that was never saved reads as
     * true.
     */
    public static Boolean loadFromLocal(Context context, final String key) {
        SharedPreferences prefs = context.getSharedPreferences(
                "appLocal", Context.MODE_PRIVATE);
        boolean activated = prefs.getBoolean(key, true);
        return activated;
    }
    /**
     * Writes the flag with commit(), which blocks until the write finishes; a failure is only
     * logged.
     */
    public static void saveOnLocal(Context context, final String dialogKey, boolean activated) {

        try {
            SharedPreferences sp = context.getSharedPreferences(
                    "appLocal", Context.MODE_PRIVATE);
            SharedPreferences.Editor spe = sp.edit();

            spe.putBoolean(dialogKey, activated);

            spe.commit();
        } catch (Exception e) {
            Log.i("DIALOG_MANAGER", "save dialog states in local failed!" + e.getMessage());
        }
    }

    /**
     * Trader dialog offering the trader's goods for the player's whole stock of the resource the
     * trader wants. The offer grows with trading relations, and a completed trade raises relations
     * by one, up to 10. Without a price or the player's matching resource it returns without
     * showing anything. The callback must be non-null: the sell button calls onCancel and the
     * close button calls onOk.
     */
    public static void openTraderDialog(LayoutInflater inflater, final Activity activity, final Trader trader, final GeneralDialogCallBack generalDialogCallBack) {
        //traders require level 3
        if(ArmyManager.army.getLevel() < 3){
            // Explains the level requirement in a notice and returns without opening the trader.
            showGeneralDialog(activity, inflater, "Level 3 is required", "To visit traders you will need to mine natural resources",
                    "Natural resources are used for research and developments upgrades and can also be sold for gold or traded for other natural resources.",
                    false, false, null, null, null, false);
            return;
        }
        // The player's own stock of the resource the trader wants.
        final NaturalResource tradeWith = ArmyManager.getNaturalResourceByName(trader.getTradeWith());
        View content = inflater.inflate(R.layout.dialog_trader_content, null);
        final FrameLayout tradeContentContainer = (FrameLayout) content.findViewById(R.id.tradeContentContainer);
        final FrameLayout btnOkContainer = (FrameLayout) content.findViewById(R.id.btnOkContainer);
        final Button btnOk = (Button) content.findViewById(R.id.btnOk);
        Button btnSellOk = (Button) content.findViewById(R.id.btnSellOk);
        TextView title = (TextView) content.findViewById(R.id.tvTitle);
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), "GothamBlack.otf");
        title.setTypeface(tf);
        TextView subTitle = (TextView) content.findViewById(R.id.tvLevelSubTitle);
        title.setText(trader.getName().toUpperCase());
        ImageView traderImage = (ImageView) content.findViewById(R.id.traderImageView);
        traderImage.setImageResource(ImageUtils.getImageByName(trader.getImage() + " big"));
        // The price lookup uses the upper-cased name, while the stock lookup above uses the name
        // as given.
        NaturalResourceTrend naturalResourceTrend = NaturalResourcesManager.getLatestDate(trader.getTradeWith().toUpperCase());
        if(naturalResourceTrend == null || tradeWith == null){
            return;
        }
        // Relations points, kept between 0 and 10 by the increment below and shown on a bar of 10.
        int tradingRelations = LocalStorageManager.getValue(ArmyManager.TRADING_RELATIONS);
        // Offer amount: MathUtils.getValue applied to the widened range and the stock's gold
        // value, e.g. 3 points on a range of 10 pass 25 together with 40 * 50 = 2,000.
        final int givesAmount = MathUtils.getValue(trader.getRange() + (tradingRelations*PRECENT_RANGE_FOR_EACH_TRADING_RELATIONS_POINT), (long) (naturalResourceTrend.getValue() * tradeWith.getAmount()));
        // Discount against the stock's gold value: 100 minus the percentage getPercentage reports
        // for that value and the offer.
        final int discoutPercentage = 100 - MathUtils.getPercentage((long) (naturalResourceTrend.getValue() * tradeWith.getAmount()), givesAmount);
        // Positive values get a leading plus sign; zero and negative values print as they are.
        String discountString = discoutPercentage > 0 ? ("+"+discoutPercentage) : String.valueOf(discoutPercentage);
        discountString += "%";
        TextView tvTradingRelations = (TextView) content.findViewById(R.id.tradingRelationsValue);
        Typeface robotoFont = FontsManager.getMediumFont(activity);
        tvTradingRelations.setTypeface(robotoFont);
        tvTradingRelations.setText(String.valueOf(tradingRelations));

        ProgressBar tradingRelationsProgress = (ProgressBar) content.findViewById(R.id.tradingRelationsProgress);
        tradingRelationsProgress.setMax(10);
        tradingRelationsProgress.setProgress(tradingRelations);

        TextView tvDiscount = (TextView) content.findViewById(R.id.tvDiscount);
        tvDiscount.setText(String.format("%s from actual value", discountString));

        //trading needs at least 10 units of the resource
        if (tradeWith.getAmount() < 10) {
            // The dialog still opens with relations and discount, but the deal and its button are
            // hidden.
            subTitle.setText("Sorry, I have nothing to offer....");
            tradeContentContainer.setVisibility(View.INVISIBLE);
            btnOkContainer.setVisibility(View.GONE);
        } else {
            subTitle.setText("I have a special deal for you...");
            tradeContentContainer.setVisibility(View.VISIBLE);
            btnOkContainer.setVisibility(View.VISIBLE);

            TextView tvGivesUnitAmount = (TextView) content.findViewById(R.id.tvGivesUnitAmount);
            tvGivesUnitAmount.setText(String.valueOf(givesAmount));
            TextView tvNeedsUnitAmount = (TextView) content.findViewById(R.id.tvNeedsUnitAmount);
            tvNeedsUnitAmount.setText(MathUtils.get3DigitsString(tradeWith.getAmount()));
            TextView tvNeedsUnitName = (TextView) content.findViewById(R.id.tvNeedsUnitName);
            tvNeedsUnitName.setText(String.valueOf(tradeWith.getName().toUpperCase()));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(content);
        final AlertDialog dialog = builder.create();
        //trade button
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WorldMapManager.completeTrade decides the trade; the stamp, relations change and
                // toast follow only when it returns true.
                if (WorldMapManager.completeTrade(trader, givesAmount, activity)) {
                    final ImageView completedIv = (ImageView) content.findViewById(R.id.completedIv);
                    completedIv.setVisibility(View.VISIBLE);

                    MediaManager.getInstance().playFx(activity, MediaManager.FX_PLACE_ITEM);
                    MediaManager.getInstance().playFx(activity, MediaManager.FX_MILESTONE_ACHIEVED);
                    AnimationTool.fadeIn(completedIv, 1500, 1);

                    // Relations rise by one per trade, capped at 10, so 10 stays at 10.
                    int setValue = LocalStorageManager.getValue(ArmyManager.TRADING_RELATIONS) + 1;
                    if (setValue > 10) {
                        setValue = 10;
                    }
                    LocalStorageManager.setValue(ArmyManager.TRADING_RELATIONS, setValue);
                    LocalStorageManager.saveNumbersStorageOnLocal(activity);
                    ArmyManager.showActionResultsToast(activity, new ActionResult(null,
                            null, (long)1, null, null, false));
                    // Hides the trade button so the deal cannot be repeated from this dialog.
                    btnOkContainer.setVisibility(View.GONE);
                }
            }
        });
        // The sell button closes and reports through onCancel; the caller handles what follows.
        btnSellOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                generalDialogCallBack.onCancel();
            }
        });
        //close
        Button btnClose = (Button) content.findViewById(R.id.btnClose);
        // Close reports through onOk, then cancels.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generalDialogCallBack.onOk();
                dialog.cancel();
            }
        });

        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Pirate attack dialog. The pirate requires one attack unit. When WorldMapManager allows the
     * attack, OK opens AttackPowerPointsActivity with a descriptor set up for that single unit and
     * the pirate; otherwise it opens AttackForcesActivity to build units. It also shows military
     * deterrence on a bar of 10 and notifies a non-null callback after either path.
     */
    public static void openPirateAttackDialog(LayoutInflater inflater, final Activity activity, final Pirate pirate, final GeneralDialogCallBack generalDialogCallBack) {
        View content = inflater.inflate(R.layout.dialog_attack_pirate, null);
        //title
        TextView tvUnitValue = (TextView) content.findViewById(R.id.unitValue);
        tvUnitValue.setText(pirate.getRequiresAttackUnit());
        final AttackUnit requiredUnit = ArmyManager.getAttackUnitByName(pirate.getRequiresAttackUnit());
        ImageView unitCategoryIv = (ImageView) content.findViewById(R.id.unitCategoryIv);
        unitCategoryIv.setImageDrawable(ImageUtils.getThumbDrawableByUnitCategory(activity, requiredUnit.getUnitCategory()));
        ImageView requiredImageView = (ImageView) content.findViewById(R.id.requiredImageView);
        final Button btnOk = (Button) content.findViewById(R.id.btnOk);
        // Checked once to label the button, then again at click time, since the army can change in
        // between.
        boolean canAttackPirate = WorldMapManager.canAttackPirate(pirate, activity, content);
        btnOk.setText(canAttackPirate ? "ATTACK" : "BUILD ATTACK UNITS");
        requiredImageView.setVisibility(canAttackPirate ? View.INVISIBLE : View.VISIBLE);
        //military deterrence
        FrameLayout militaryDeterrenceContainer = (FrameLayout) content.findViewById(R.id.militaryDeterrenceContainer);
        int value = LocalStorageManager.getValue(ArmyManager.MILITARY_DETERRENCE);
        TextView militaryDeterrenceValue = (TextView) content.findViewById(R.id.militaryDeterrenceValue);
        Typeface robotoFont = FontsManager.getMediumFont(activity);
        militaryDeterrenceValue.setTypeface(robotoFont);
        militaryDeterrenceValue.setText(String.valueOf(value));
        ProgressBar militaryDeterrenceProgress = (ProgressBar) content.findViewById(R.id.militaryDeterrenceProgress);
        militaryDeterrenceProgress.setMax(10);
        militaryDeterrenceProgress.setProgress(value);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(content);
        final AlertDialog dialog = builder.create();
        //attack button
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(WorldMapManager.canAttackPirate(pirate, activity, content)){
                    LinkedHashMap<String, Integer> requiredAttackUnits = new LinkedHashMap<>();
                    requiredAttackUnits.put(pirate.getRequiresAttackUnit(), 1);
                    // Reuses the last entry of ArmyManager.attackDescriptors and changes it in
                    // place, so later readers of that descriptor see the pirate settings.
                    AttackDescriptor attackDescriptor = ArmyManager.attackDescriptors.get(ArmyManager.attackDescriptors.size() - 1);
                    // Requires exactly one of the pirate's unit and limits the categories to that
                    // unit's category.
                    attackDescriptor.setRequiredAttackUnits(requiredAttackUnits);
                    attackDescriptor.getCategories().clear();
                    attackDescriptor.getCategories().add(requiredUnit.getUnitCategory());
                    Intent intent = new Intent(activity, AttackPowerPointsActivity.class);
                    intent.putExtra(AttackPowerPointsActivity.ATTACK_DESCRIPTOR, attackDescriptor);
                    intent.putExtra(BattleActivity.PIRATE, pirate);
                    activity.startActivity(intent);
                    dialog.cancel();
                } else {
                    Intent intent = new Intent(activity, AttackForcesActivity.class);
                    activity.startActivity(intent);
                    dialog.cancel();
                }
                if(generalDialogCallBack != null){
                    generalDialogCallBack.onOk();
                }
            }
        });

        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Attack report from the war log, showing the attacker, the time and a list of what was taken
     * or destroyed. The heading comes from the first key of the units map. Put on target calls
     * onOk and closes; it is hidden when the attacker id is null.
     */
    public static void openAttackDetailsDialog(LayoutInflater inflater, final Activity activity, final Attack attack, final GeneralDialogCallBack generalDialogCallBack) {
        View content = inflater.inflate(R.layout.dialog_attack_details, null);
        TextView tvAttackerName = (TextView) content.findViewById(R.id.tvAttackerName);
        tvAttackerName.setText(attack.getAttackerName());
        TextView tvAttackDate = (TextView) content.findViewById(R.id.tvAttackDate);
        tvAttackDate.setText(DateUtils.getMessageDate(attack.getTime()));
        TextView unitsTitleTv = (TextView) content.findViewById(R.id.unitsTitleTv);
        if(attack.getUnits() != null){
            Iterator<String> unitKeys = attack.getUnits().keySet().iterator();
            if(unitKeys.hasNext()) {
                String unitKey = unitKeys.next();
                // Only the first key decides the heading: a key containing "Resources" gives GOLD
                // STOLEN, one containing "natural-resource" gives NATURAL RESOURCES STOLEN, and
                // anything else gives UNITS DESTROYED.
                if(unitKey.contains("Resources")) {
                    unitsTitleTv.setText("GOLD STOLEN");
                } else if(unitKey.contains("natural-resource")){
                    unitsTitleTv.setText("NATURAL RESOURCES STOLEN");
                } else {
                    unitsTitleTv.setText("UNITS DESTROYED");
                }
            }
        }

        ListView destroyedItemsListView = (ListView) content.findViewById(R.id.destroyedListView);
        if(attack.getUnits() != null) {
            Map<String, Long> units = attack.getUnits();
            DestroyedItemsAdapter destroyedItemsAdapterAttacker = new DestroyedItemsAdapter(activity, units);
            destroyedItemsListView.setAdapter(destroyedItemsAdapterAttacker);
            destroyedItemsAdapterAttacker.notifyDataSetChanged();
        }
        Button btnClose = (Button) content.findViewById(R.id.btnOk);
        Button btnPutOnTarget = (Button) content.findViewById(R.id.btnPutOnTarget);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(content);
        final AlertDialog dialog = builder.create();
        //close
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        btnPutOnTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generalDialogCallBack.onOk();
                dialog.cancel();
            }
        });
        // No attacker id means there is nobody to target, so the button is hidden and its handler
        // dropped.
        if(attack.getAttackerId() == null){
            btnPutOnTarget.setVisibility(View.GONE);
            btnPutOnTarget.setOnClickListener(null);
        }

        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Downloads an image from a URL on a background thread and sets it on the given view on the
     * main thread.
     */
    private static class DownLoadImageTask extends AsyncTask<String,Void,Bitmap> {
        ImageView imageView;

        public DownLoadImageTask(ImageView imageView){
            this.imageView = imageView;
        }

        /**
         * Opens and closes the stream with try-with-resources; any failure, including a malformed
         * URL, is printed and yields null.
         */
        @Override
        protected Bitmap doInBackground(String...urls){
            String urlOfImage = urls[0];
            Bitmap logo = null;
            try(InputStream in = new URL(urlOfImage).openStream()){
                logo = BitmapFactory.decodeStream(in);
            }catch(Exception e){
                e.printStackTrace();
            }
            return logo;
        }

        /**
         * Runs on the main thread; a null result clears the image.
         */
        @Override
        protected void onPostExecute(Bitmap result){
            imageView.setImageBitmap(result);
        }
    }

    /**
     * Shows points per unit category, for attack or for defence, from ArmyManager. Category names
     * come from ArmyConstants.textMapping and are styled by ImageUtils.
     */
    public static void openPointsDialog(Activity activity, boolean isAttack) {
        View content = activity.getLayoutInflater().inflate(R.layout.dialog_points, null);
        //title
        TextView tvTitle = (TextView) content.findViewById(R.id.tvTitle);
        tvTitle.setText(isAttack ? "ATTACK POINTS" : "DEFENSE POINTS");
        //subtitle
        TextView tvSubTitle = (TextView) content.findViewById(R.id.tvSubTitle);
        tvSubTitle.setText(isAttack ? "Attack points will be used when attacking other armies" : "Defense points will be used when other armies will attack you");

        //titles
        TextView tvInfantry = (TextView) content.findViewById(R.id.tvInfantry);
        tvInfantry.setText(String.valueOf(ArmyConstants.textMapping.get(Army.UnitCategory.INFANTRY_CORPS.name())));
        ImageUtils.setUnitCategoryTextViewStyle(activity, tvInfantry, Army.UnitCategory.INFANTRY_CORPS);
        TextView tvArtillery = (TextView) content.findViewById(R.id.tvArtillery);
        tvArtillery.setText(String.valueOf(ArmyConstants.textMapping.get(Army.UnitCategory.ARTILLERY_CORPS.name())));
        ImageUtils.setUnitCategoryTextViewStyle(activity, tvArtillery, Army.UnitCategory.ARTILLERY_CORPS);
        TextView tvArmoured = (TextView) content.findViewById(R.id.tvArmoured);
        tvArmoured.setText(String.valueOf(ArmyConstants.textMapping.get(Army.UnitCategory.ARMOURED_CORPS.name())));
        ImageUtils.setUnitCategoryTextViewStyle(activity, tvArmoured, Army.UnitCategory.ARMOURED_CORPS);
        TextView tvAir = (TextView) content.findViewById(R.id.tvAir);
        tvAir.setText(String.valueOf(ArmyConstants.textMapping.get(Army.UnitCategory.AIR_FORCE.name())));
        ImageUtils.setUnitCategoryTextViewStyle(activity, tvAir, Army.UnitCategory.AIR_FORCE);
        TextView tvNaval = (TextView) content.findViewById(R.id.tvNaval);
        tvNaval.setText(String.valueOf(ArmyConstants.textMapping.get(Army.UnitCategory.NAVAL_FORCE.name())));
        ImageUtils.setUnitCategoryTextViewStyle(activity, tvNaval, Army.UnitCategory.NAVAL_FORCE);
        //values
        TextView tvInfantryPoints = (TextView) content.findViewById(R.id.tvInfantryPoints);
        TextView tvArtilleryPoints = (TextView) content.findViewById(R.id.tvArtilleryPoints);
        TextView tvArmouredPoints = (TextView) content.findViewById(R.id.tvArmouredPoints);
        TextView tvAirPoints = (TextView) content.findViewById(R.id.tvAirPoints);
        TextView tvNavalPoints = (TextView) content.findViewById(R.id.tvNavalPoints);
        if(isAttack){
            Map<AttackType, Integer> attackPoints = ArmyManager.getAttackPoints();
            // A category missing from the map prints as "null".
            tvInfantryPoints.setText(String.valueOf(attackPoints.get(AttackType.INFANTRY)));
            tvArtilleryPoints.setText(String.valueOf(attackPoints.get(AttackType.ARTILLERY)));
            tvArmouredPoints.setText(String.valueOf(attackPoints.get(AttackType.ARMOURED)));
            tvAirPoints.setText(String.valueOf(attackPoints.get(AttackType.AIR)));
            tvNavalPoints.setText(String.valueOf(attackPoints.get(AttackType.NAVAL)));
        } else {
            Map<AttackType, Integer> defensePoints = ArmyManager.getDefensePoints();
            tvInfantryPoints.setText(String.valueOf(defensePoints.get(AttackType.INFANTRY)));
            tvArtilleryPoints.setText(String.valueOf(defensePoints.get(AttackType.ARTILLERY)));
            tvArmouredPoints.setText(String.valueOf(defensePoints.get(AttackType.ARMOURED)));
            tvAirPoints.setText(String.valueOf(defensePoints.get(AttackType.AIR)));
            tvNavalPoints.setText(String.valueOf(defensePoints.get(AttackType.NAVAL)));
        }


        Button btnOk = (Button) content.findViewById(R.id.btnOk);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(content);
        final AlertDialog dialog = builder.create();
        //close
        Button btnClose = (Button) content.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Versus screen before an attack. Your side shows the army, or the impersonated army when
     * skipFetchData and MilitaryTechManager.impersonateAs are set; the enemy side shows
     * ArmyManager.selectedArmyToAttack or the pirate. The enemy's defence is fetched or computed,
     * shown, and then reported through onEnemyDataRecieved, while server errors go to onFail. The
     * dialog ignores back and outside taps and is not closed here.
     */
    public static void showAttackVsDialog(Activity activity, final AttackDescriptor selectedAttack, int yourPoints, final Pirate pirate,
                                          boolean skipFetchData, int captainsValue, int militaryTech,
                                          final AttackEnemyDialogCallBack attackEnemyDialogCallBack) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View content = inflater.inflate(R.layout.dialog_vs, null);

        final FrameLayout enemyPointsContainer = (FrameLayout) content.findViewById(R.id.enemyPointsContainer);
        final FrameLayout enemyLoading = (FrameLayout) content.findViewById(R.id.enemyLoading);
        // Loading state until the enemy points arrive.
        enemyLoading.setVisibility(View.VISIBLE);
        enemyPointsContainer.setVisibility(View.INVISIBLE);
        TextView tvYourPoints = (TextView) content.findViewById(R.id.tvYourPoints);
        TextView tvYourUnitLabel = (TextView) content.findViewById(R.id.tvYourUnitLabel);
        TextView tvYourUnitRank = (TextView) content.findViewById(R.id.tvYourUnitRank);
        TextView tvYourUnitLevel = (TextView) content.findViewById(R.id.tvYourUnitLevel);
        ImageView yourRankImage = (ImageView) content.findViewById(R.id.yourRankImage);
        ImageView tvYourUnitCountry = (ImageView) content.findViewById(R.id.tvYourUnitCountry);
        ImageView ivYourlevelImage = (ImageView) content.findViewById(R.id.ivYourlevelImage);

        TextView militaryTechValue = (TextView) content.findViewById(R.id.tvMilitaryTechValue);
        TextView captainsValueTv = (TextView) content.findViewById(R.id.tvCaptainsValue);
        militaryTechValue.setText(DateUtils.getCommaSeperatedNumber(militaryTech));
        captainsValueTv.setText(DateUtils.getCommaSeperatedNumber(captainsValue));

        // Sets your country flag only when the ISO code resolves.
        CountryDescriptor myCountryDescriptor = CountriesManager.getCountryByISO(ArmyManager.army.getCountryCode());
        if(myCountryDescriptor != null){
            tvYourUnitCountry.setImageResource(myCountryDescriptor.getFlag());
        }
        yourRankImage.setImageResource(ArmyManager.getImageForArmyRank(ArmyManager.army.getAggressiveRank()));
        tvYourUnitLabel.setText(ArmyManager.army.getName());
        // A rank of -1 is shown as N/A.
        tvYourUnitRank.setText("#" +(ArmyManager.army.getRank() == -1 ? "N/A" : ArmyManager.army.getRank()));
        tvYourUnitLevel.setText(activity.getString(R.string.level) + " " +ArmyManager.army.getLevel());
        ivYourlevelImage.setImageResource(ArmyManager.getImageForLevel((int) ArmyManager.army.getLevel()));
        tvYourPoints.setText(String.valueOf(yourPoints));

        // Impersonation changes only what your side displays; yourPoints is shown as given.
        if(skipFetchData){
            if(MilitaryTechManager.impersonateAs != null){
                ArmyItem armyItem = MilitaryTechManager.impersonateAs;

                CountryDescriptor myCountryDescriptor2 = CountriesManager.getCountryByISO(armyItem.getCountryCode());
                if(myCountryDescriptor2 != null){
                    tvYourUnitCountry.setImageResource(myCountryDescriptor2.getFlag());
                }
                yourRankImage.setImageResource(ArmyManager.getImageForArmyRank((int) armyItem.getAggressiveRank()));
                tvYourUnitLabel.setText(armyItem.getName());
                tvYourUnitRank.setText("#" +(armyItem.getRank() == -1 ? "N/A" : armyItem.getRank()));
                tvYourUnitLevel.setText(activity.getString(R.string.level) + " " + armyItem.getLevel());
                ivYourlevelImage.setImageResource(ArmyManager.getImageForLevel((int) armyItem.getLevel()));
            }
        }

        final TextView tvEnemyPoints = (TextView) content.findViewById(R.id.tvEnemyPoints);
        TextView tvEnemyUnitLabel = (TextView) content.findViewById(R.id.tvEnemyUnitLabel);
        TextView tvEnemyUnitRank = (TextView) content.findViewById(R.id.tvEnemyUnitRank);
        TextView tvEnemyUnitLevel = (TextView) content.findViewById(R.id.tvEnemyUnitLevel);
        ImageView enemyRankImage = (ImageView) content.findViewById(R.id.enemyRankImage);
        ImageView tvEnemyUnitCountry = (ImageView) content.findViewById(R.id.tvEnemyUnitCountry);
        ImageView ivEnemylevelImage = (ImageView) content.findViewById(R.id.ivEnemylevelImage);
        // Player target: the details come from ArmyManager.selectedArmyToAttack, which must be set
        // whenever no pirate is given.
        if(pirate == null){
            CountryDescriptor enemyCountryDescriptor = CountriesManager.getCountryByISO(ArmyManager.selectedArmyToAttack.getCountryCode());
            if(enemyCountryDescriptor != null){
                tvEnemyUnitCountry.setImageResource(enemyCountryDescriptor.getFlag());
            }
            enemyRankImage.setImageResource(ArmyManager.getImageForArmyRank((int) ArmyManager.selectedArmyToAttack.getAggressiveRank()));
            tvEnemyUnitLabel.setText(ArmyManager.selectedArmyToAttack.getName());
            tvEnemyUnitRank.setText("#" + ArmyManager.selectedArmyToAttack.getRank());
            tvEnemyUnitLevel.setText(activity.getString(R.string.level) + " " + ArmyManager.selectedArmyToAttack.getLevel());
            ivEnemylevelImage.setImageResource(ArmyManager.getImageForLevel((int) ArmyManager.selectedArmyToAttack.getLevel()));

        } else {
            tvEnemyUnitCountry.setImageResource(R.drawable.pirate_big);
            enemyRankImage.setImageResource(ArmyManager.getImageForArmyRank(pirate.getAggressiveRank()));
            tvEnemyUnitLabel.setText(pirate.getName());
            tvEnemyUnitRank.setText("");
            tvEnemyUnitLevel.setText("");
            ivEnemylevelImage.setImageResource(pirate.getImage());
        }
        //units
        final TextView tvDefenseDrones = (TextView) content.findViewById(R.id.tvDefenseDrones);
        final TextView tvAiRobots = (TextView) content.findViewById(R.id.tvAiRobots);
        ImageView unitCategoryIv1 = (ImageView) content.findViewById(R.id.unitCategoryIv1);
        ImageView unitCategoryIv11 = (ImageView) content.findViewById(R.id.unitCategoryIv11);
        ImageView unitCategoryIv2 = (ImageView) content.findViewById(R.id.unitCategoryIv2);
        ImageView unitCategoryIv22 = (ImageView) content.findViewById(R.id.unitCategoryIv22);
        ImageView unitCategoryIv3 = (ImageView) content.findViewById(R.id.unitCategoryIv3);
        ImageView unitCategoryIv33 = (ImageView) content.findViewById(R.id.unitCategoryIv33);
        int i = 0;
        // Up to three categories get an icon, each mirrored on both sides; further categories are
        // skipped.
        for(Army.UnitCategory unitCategory: selectedAttack.getCategories()){
            if(i == 0){
                unitCategoryIv1.setVisibility(View.VISIBLE);
                unitCategoryIv1.setImageDrawable(ImageUtils.getThumbDrawableByUnitCategory(activity, unitCategory));

                unitCategoryIv11.setVisibility(View.VISIBLE);
                unitCategoryIv11.setImageDrawable(ImageUtils.getThumbDrawableByUnitCategory(activity, unitCategory));

            } else if(i == 1){
                unitCategoryIv2.setVisibility(View.VISIBLE);
                unitCategoryIv2.setImageDrawable(ImageUtils.getThumbDrawableByUnitCategory(activity, unitCategory));

                unitCategoryIv22.setVisibility(View.VISIBLE);
                unitCategoryIv22.setImageDrawable(ImageUtils.getThumbDrawableByUnitCategory(activity, unitCategory));
            } else if(i == 2){
                unitCategoryIv3.setVisibility(View.VISIBLE);
                unitCategoryIv3.setImageDrawable(ImageUtils.getThumbDrawableByUnitCategory(activity, unitCategory));

                unitCategoryIv33.setVisibility(View.VISIBLE);
                unitCategoryIv33.setImageDrawable(ImageUtils.getThumbDrawableByUnitCategory(activity, unitCategory));
            }
            i += 1;
        }

        final Activity activityFinal = activity;

        // load enemy defense after a short delay, then report it after another delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 3,000 ms after setup: a player target is fetched from the server, and a
                // pirate is computed locally.
                if(pirate == null){
                    // Fetches the enemy's defence units using the army's access token.
                    RemoteService.getInstance().getArmyServiceApi().getArmyDefense(ArmyManager.army.getAccessToken(), ArmyManager.selectedArmyToAttack.getId(), new Callback<List<DefenceUnit>>() {
                        @Override
                        public void success(List<DefenceUnit> defenceUnits, Response response) {
                            enemyPointsContainer.setVisibility(View.VISIBLE);
                            enemyLoading.setVisibility(View.INVISIBLE);
                            // Points are computed from the fetched units for
                            // ArmyManager.selectedAttack.
                            ArmyManager.calcaulteDefensePoints(activityFinal, ArmyManager.selectedAttack, defenceUnits, new DefensePointsCallBack() {
                                @Override
                                public void defensePoint(final int points, boolean isDroneActive, boolean aiRobotActive) {
                                    tvEnemyPoints.setText(String.valueOf(points));
                                    tvDefenseDrones.setText(isDroneActive ? "Active" : "Inactive");
                                    tvDefenseDrones.setTextColor(isDroneActive ? Color.GREEN : Color.RED);
                                    tvAiRobots.setText(aiRobotActive ? "Active" : "Inactive");
                                    tvAiRobots.setTextColor(aiRobotActive ? Color.GREEN : Color.RED);
                                    // The caller is told 2,000 ms after the numbers appear, so
                                    // they stay on screen for that time.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            attackEnemyDialogCallBack.onEnemyDataRecieved(points);
                                        }
                                    }, 2000);
                                }
                            });
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // Uses the HTTP reason when there is a response, otherwise the error
                            // message.
                            attackEnemyDialogCallBack.onFail(error.getResponse() != null ? error.getResponse().getReason() : error.getMessage());
                        }
                    });

                } else {
                    //defense
                    int expectedPirateDefensePoints = ArmyManager.calcaultePirateDefensePoints(pirate);
                    // Pirates show no drones or robots, and their defence is computed locally.
                    tvDefenseDrones.setText("Inactive");
                    tvDefenseDrones.setTextColor(Color.RED);
                    tvAiRobots.setText("Inactive");
                    tvAiRobots.setTextColor(Color.RED);
                    enemyPointsContainer.setVisibility(View.VISIBLE);
                    enemyLoading.setVisibility(View.INVISIBLE);
                    tvEnemyPoints.setText(String.valueOf(expectedPirateDefensePoints));
                    final int finalExpectedPirateDefensePoints = expectedPirateDefensePoints;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            attackEnemyDialogCallBack.onEnemyDataRecieved(finalExpectedPirateDefensePoints);
                        }
                    }, 2000);
                }

            }
        }, 3000);

        // Created and shown inside try; a failure to show becomes a toast through the static
        // context instead of a crash.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(content);
            final AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            dialog.show();
        } catch (Exception e) {
            Toast.makeText(DialogManager.context, "Something went wrong. Please try again...", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Military tech capability dialog showing the description, duration and gold cost, plus a Buy
     * Now button for the capability's in-app product when MilitaryTechManager says it is not yet
     * enabled. Activation asks the server for the time first; only on success does it start the
     * capability counter from that time, charge gold, save and count the activation. In battle
     * instant help cannot be activated here, and Impersonation attack adds an enemy picker.
     */
    public static void openActivateCapability(LayoutInflater inflater, final Activity activity, final MilitaryTechCapability militaryTechCapability, final GeneralDialogCallBack generalDialogCallBack) {
        View content = inflater.inflate(R.layout.tech_capability_activate, null);
        //title
        TextView tvTitle = (TextView) content.findViewById(R.id.tvTitle);
        tvTitle.setText(militaryTechCapability.getName().toUpperCase());
        TextView tvDescription = (TextView) content.findViewById(R.id.tvDetails);
        tvDescription.setText(militaryTechCapability.getDescription());
        //duration
        TextView tvDuration = (TextView) content.findViewById(R.id.tvDuration);
        tvDuration.setText(DateUtils.getBuildTimeString(militaryTechCapability.getDuration()));

        TextView tvBuyCost = (TextView) content.findViewById(R.id.tvBuyCost);
        tvBuyCost.setText(DateUtils.getCommaSeperatedNumber(militaryTechCapability.getActivationCost()));

        LinearLayout line2Container = (LinearLayout) content.findViewById(R.id.line2Container);
        line2Container.setVisibility(View.GONE);
        LinearLayout line3Container = (LinearLayout) content.findViewById(R.id.line3Container);
        line3Container.setVisibility(View.GONE);

        LinearLayout costContainer = (LinearLayout) content.findViewById(R.id.costContainer);
        Button btnOk = (Button) content.findViewById(R.id.btnActivate);
        // Single-use help has no duration, activate button or cost.
        if(militaryTechCapability.getName().equals("In battle instant help")){
            TextView tvDurationFix = (TextView) content.findViewById(R.id.tvDuration);
            tvDurationFix.setText("Single time");
            btnOk.setVisibility(View.GONE);
            costContainer.setVisibility(View.GONE);
            line3Container.setVisibility(View.VISIBLE);
        }

        if (militaryTechCapability.getName().equals("Impersonation attack")) {
            line2Container.setVisibility(View.VISIBLE);
            Spinner enemiesSpinner = (Spinner) content.findViewById(R.id.enemiesSpinner);

            ArmyItemAdapter armyItemAdapter = new ArmyItemAdapter(activity, R.layout.resource_item_name_content, ArmyManager.armyItems);
            enemiesSpinner.setAdapter(armyItemAdapter);
            enemiesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Picking an army sets impersonation immediately, regardless of whether the
                    // capability is activated.
                    MilitaryTechManager.setImpersonateAs(ArmyManager.armyItems.get(i));
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(content);
        final AlertDialog dialog = builder.create();

        //activate button
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When gold is below the activation cost, the gold store opens instead.
                if(ArmyManager.army.getResources() < militaryTechCapability.getActivationCost()){
                    showNoGoldDialog(activity);
                } else {
                    // Disabled until the reply, so a second tap cannot charge and count twice.
                    v.setEnabled(false);
                    RemoteService.getInstance().getGeneralServiceApi().getServerTime(new Callback<ServerInfo>() {
                        @Override
                        public void success(ServerInfo serverInfo, Response response) {

                            // The start time comes from the server's clock, not the device's.
                            long startTime = serverInfo.getServerTime();
                            MilitaryTechManager.addCapabilityActivationCounter(activity, startTime, militaryTechCapability);
                            //manage budget
                            ArmyManager.army.setResources(ArmyManager.army.getResources() - (militaryTechCapability.getActivationCost()));
                            ArmyManager.saveArmyOnLocal(activity);
                            MediaManager.getInstance().playFx(activity, MediaManager.FX_BUY);
                            // Counts activations in the numbers storage, which is saved right
                            // after.
                            LocalStorageManager.setValue(LocalStorageManager.ACTIVATE_CAPABILITY, LocalStorageManager.getValueOrDefault(LocalStorageManager.ACTIVATE_CAPABILITY, 0) +1);
                            LocalStorageManager.saveNumbersStorageOnLocal(activity);
                            generalDialogCallBack.onOk();
                            dialog.dismiss();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // Re-enables the button so the user can retry.
                            v.setEnabled(true);
                        }
                    });
                }

            }
        });
        //close
        Button btnClose = (Button) content.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        // Returns "TRUE" or the text of what is still required; that text is shown alongside Buy
        // Now.
        String validation = MilitaryTechManager.isMilitaryCapabilityEnabled(militaryTechCapability);
        TextView tvRequires = (TextView) content.findViewById(R.id.tvRequires);
        Button btnBuyNow = (Button) content.findViewById(R.id.btnBuyNow);
        btnOk.setVisibility(validation.equals("TRUE") ? View.VISIBLE : View.GONE);
        costContainer.setVisibility(validation.equals("TRUE") ? View.VISIBLE : View.GONE);
        // Applied after the validation, so instant help stays without an activate button or cost
        // even when enabled.
        if(militaryTechCapability.getName().equals("In battle instant help")){
            btnOk.setVisibility(View.GONE);
            costContainer.setVisibility(View.GONE);
        }
        String inAppId = MilitaryTechManager.getInAppPurchaseIdByCapability(militaryTechCapability);
        // Maps the capability to its in-app product and then to its SkuDetails; null leaves Buy
        // Now with its inflated text and makes tapping it do nothing.
        final SkuDetails skuById = InAppManager.getSkuById(InAppManager.getInAppPurchaseBySku(inAppId).getId());
        if(validation.equals("TRUE")){
            btnBuyNow.setVisibility(View.GONE);
        } else {
            tvRequires.setText(validation);
            btnBuyNow.setVisibility(View.VISIBLE);
            if(skuById != null){
                btnBuyNow.setText(String.format("BUY NOW FOR %s", skuById.getPrice()));
            }
        }
        btnBuyNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(skuById != null){
                    // Logs begin_checkout before launching; an OK response closes the dialog, and
                    // other codes show a toast.
                    AnalyticsManager.logEvent(mFirebaseAnalytics, "begin_checkout", AnalyticsManager.ITEM_CATEGORY.INAPP_CLICKED, AnalyticsManager.ITEM_NAME.INAPP_ID, skuById.getSku());
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuById).build();
                    int err = InAppManager.billingClient.launchBillingFlow(activity, billingFlowParams).getResponseCode();
                    if(err == BillingClient.BillingResponseCode.OK){
                        dialog.cancel();
                    } else {
                        Toast.makeText(activity, "Launching billing flow failed. Please try again...", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        dialog.show();
    }

    /**
     * Premium defence purchase. The buy button shows the price once the store has given the SKU
     * details. The buy button is hidden once the item is owned.
     */
    public static void openDefensePremiumItem(final Activity activity, final PremiumDefenceUnit premiumDefenceUnit, GeneralDialogCallBack generalDialogCallBack){

        View content = activity.getLayoutInflater().inflate(R.layout.premium_item_activate, null);
        //title
        TextView tvTitle = (TextView) content.findViewById(R.id.tvTitle);
        tvTitle.setText(premiumDefenceUnit.getName().toUpperCase());
        TextView tvDescription = (TextView) content.findViewById(R.id.tvDetails);
        tvDescription.setText(premiumDefenceUnit.getDescription());
        //image
        ImageView image = (ImageView) content.findViewById(R.id.imageView);
        image.setImageResource(ImageUtils.getImageByName(premiumDefenceUnit.getName()));
        //line 1
        TextView line1Label = (TextView) content.findViewById(R.id.line1Label);
        TextView line1Value = (TextView) content.findViewById(R.id.tv1Value);
        //line 2
        TextView line2Label = (TextView) content.findViewById(R.id.line2Label);
        TextView line2Value = (TextView) content.findViewById(R.id.tv2Value);
        //defense system
        if(premiumDefenceUnit.getName().equals("Drones defense system")){
            line1Label.setText("Minimum defense points:");
            line1Value.setText("1000 per category");
            line2Label.setText("Bonus points:");
            line2Value.setText("10% bonus beyond 1000 points");
        } else if(premiumDefenceUnit.getName().equals("AI robots defense system")){
            line1Label.setText("Additional defense points:");
            line1Value.setText("1000 per category");
            line2Label.setText("Unique capability:");
            line2Value.setText("Immune to defense hacking");
        } else {
            LinearLayout dataContainer = (LinearLayout) content.findViewById(R.id.dataContainer);
            dataContainer.setVisibility(View.GONE);
        }
        String inAppId = premiumDefenceUnit.getId();
        // Same product mapping as for capabilities: the in-app id leads to a purchase and then to
        // its SkuDetails; null keeps the button's inflated text and makes tapping it do nothing.
        final SkuDetails skuById = InAppManager.getSkuById(InAppManager.getInAppPurchaseBySku(inAppId).getId());
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(content);
        final AlertDialog dialog = builder.create();
        Button btnBuyNow = (Button) content.findViewById(R.id.btnBuyNow);
        if(skuById != null){
            btnBuyNow.setText(String.format("BUY NOW FOR %s", skuById.getPrice()));
        }
        btnBuyNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(skuById != null){
                    // Logs begin_checkout, then launches the flow; only an OK response closes the
                    // dialog.
                    AnalyticsManager.logEvent(mFirebaseAnalytics, "begin_checkout", AnalyticsManager.ITEM_CATEGORY.INAPP_CLICKED, AnalyticsManager.ITEM_NAME.INAPP_ID, skuById.getSku());
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuById).build();
                    int err = InAppManager.billingClient.launchBillingFlow(activity, billingFlowParams).getResponseCode();
                    if(err == BillingClient.BillingResponseCode.OK){
                        dialog.cancel();
                    } else {
                        Toast.makeText(activity, "Launching billing flow failed. Please try again...", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        // Ownership comes from InGamePurchasesManager and is checked once, when the dialog opens.
        if(InGamePurchasesManager.isInGamePurchased(premiumDefenceUnit.getId())){
            btnBuyNow.setVisibility(View.GONE);
        } else {
            btnBuyNow.setVisibility(View.VISIBLE);
        }

        //close
        Button btnClose = (Button) content.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

}
