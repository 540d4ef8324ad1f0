/*
 * Manages the game's in-app purchases through the Play Billing client. init loads the usage flags
 * from SharedPreferences, builds the fixed product and special-sale catalogs, then connects
 * billing; each successful setup caches SKU details that the sale dialog and getSkuById read.
 * Purchases reported to the shared listener are consumed, and only after a successful consume are
 * rewards granted: catalog items through handleInAppSuccess, special sales through
 * handleSpecialSaleSuccess, and any other SKU through handleSkuSuccess, each changing
 * ArmyManager.army and saving it locally. Crystal spending on internal items and the queue of
 * pending rewards are handled here too, with reward dialogs chained one after another. All state
 * is static and shared, so init must run before any lookup, because the catalog searches iterate
 * lists that init builds.
 */
package com.brivofen.gota.storage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.dialogs.GeneralDialogCallBack;
import com.brivofen.gota.dialogs.RewardDialogCallBack;
import com.brivofen.gota.dialogs.SkuQueriedCallBack;
import com.brivofen.gota.utils.DateUtils;
import com.brivofen.gota.vo.client.InAppPurchase;
import com.brivofen.gota.vo.client.SpecialSale;
import com.brivofen.gota.vo.client.SpecialSaleStartTime;
import com.brivofen.gota.vo.server.Reward;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InAppManager {

    /**
     * Single client shared by every purchase, query and consume call; it is created in
     * initBillingClient, so any call made before init dereferences a null static field.
     */
    public static BillingClient billingClient;
    /**
     * Black-coin balance that handleInternalPurchase requires before a paid research crate; the
     * amount actually deducted comes from the purchase entry, which the catalog sets to 5.
     */
    public static final int INTERNAL_COST_5 = 5;
    public static final int QUERY_SKU_TIMEOUT = 2000;
    /**
     * Delay in milliseconds between reconnect attempts in keepConnectedTimer.
     */
    public static final int BILLING_CONNECTION_TIMEOUT = 10000;

    /**
     * Set by the connection listener and read by the reconnect loop, so retrying stops once a
     * setup succeeds.
     */
    private static boolean isBillingConnected = false;

    public static final String CAPABILITY_DEFENSE_HACKING = "capability_defense_hacking";
    public static final String CAPABILITY_ATTACK_BOOSTER = "capability_attack_booster";
    public static final String CAPABILITY_IMPERSONATION_ATTACK = "capability_impersonation_attack";
    public static final String CAPABILITY_IN_BATTLE_HELP = "capability_in_battle_help";

    public static final String DEFENCE_DRONES_DEFENSE_SYSTEM = "defence_drones_defense_system";
    public static final String DEFENCE_AI_ROBOTS_DEFENSE_SYSTEM = "defence_ai_robots_defense_system";

    /**
     * handleInAppSuccess routes any product ID starting with either prefix to
     * InGamePurchasesManager, so new capability or defence SKUs must keep these prefixes to be
     * granted that way.
     */
    public static final String CAPABILITY_PREFIX = "capability";
    public static final String DEFENCE_PREFIX = "defence";

    //INAPP IDS
    public static final String CRYSTALS_15 = "crystals_15";
    public static final String CRYSTALS_40_1 = "40_crystals_1";
    public static final String CRYSTALS_100_1 = "100_crystals_1";
    public static final String CRYSTALS_500_1 = "500_crystals_1";
    public static final String CRYSTALS_1500_1 = "1500_crystals_1";

    public static final String GOLD_10K = "gold_10k";
    public static final String GOLD_50K = "gold_50k";
    public static final String GOLD_100K = "gold_100K";
    public static final String GOLD_250K = "gold_250K";
    public static final String GOLD_500K = "gold_500K";

    public static final String CATEGORY_CRYSTALS = "Crystals";
    public static final String CATEGORY_GOLD = "Gold";
    public static final String CATEGORY_OIL = "Oil";
    public static final String CATEGORY_POWER = "Power";
    public static final String CATEGORY_EXTRAS = "Extras";
    public static final String CATEGORY_INTENAL = "Internal";
    public static final String CATEGORY_SPECIAL_SALE = "SpecialSale";
    public static final String CATEGORY_IN_GAME_ASSETS = "CategoryInGameAssets";

    public static final String REMOVE_ADS = "remove_ads";
    public static final String WATCH_FOR_CRYSTALS = "watch_for_crystals";
    public static final String INTERNAL_RESEARCH_CRATE = "internal_research_crate";

    //----------SPECIAL SALES-------------
    public static final String SS_3 = "ss_3";
    public static final String SS_4 = "ss_4";
    public static final String SS_5 = "ss_5";
    public static final String SS_6 = "ss_6";
    public static final String SS_7 = "ss_7";
    public static final String SS_8 = "ss_8";
    public static final String SS_9 = "ss_9";
    public static final String SS_10 = "ss_10";
    public static final String SS_11 = "ss_11";
    public static final String SS_12 = "ss_12";
    public static final String SS_13 = "ss_13";


    /**
     * Activity captured by init; purchase callbacks pass it to the grant methods because those
     * need an Activity rather than the plain Context the billing listener holds.
     */
    private static Activity context;

    //PACAGES
    public static final String FIRST_TIMER_PACK = "first_timer_pack";
    public static final String ULTRA_PACK = "ultra_pack";

    public static final String CRYSTALS_500 = "crystals_500";
    public static final String CRYSTALS_300 = "crystals_300";
    public static final String CRYSTALS_100 = "crystals_100";
    public static final String CRYSTALS_15_1 = "15_crystals_1";
    public static final String CRYSTALS_25 = "crystals_25";

    //LOCAL SAVE
    public static final String FIRST_TIMER_PACK_USED = "FIRST_TIMER_PACK_USED";
    public static final String SECOND_PACK_USED = "SECOND_PACK_USED";
    public static final String THIRD_PACK_USED = "THIRD_PACK_USED";


    /**
     * Persisted as JSON under the inAppUsage preferences; null until loadFromLocal or init fills
     * it, and showBuyStarterPackages unboxes an entry, so it relies on the defaults init writes.
     */
    public static Map<String, Boolean> inAppUsed;

    public static boolean userClickOnShareFb = false;
    public static boolean userClickOnJoinCommunity = false;
    public static boolean userClickOnRate = false;
    public static long userClickOnShareFbStartTime = 0;
    public static long userClickOnJoinCommunityStartTime = 0;
    public static long userClickOnRateStartTime = 0;

    /**
     * Built once by initInAppPurchases and reused afterwards; lookups by SKU scan it linearly.
     */
    public static List<InAppPurchase> inAppPurchases;
    public static List<SpecialSale> specialSales;

    /**
     * Latest result of checkAvailableInApps, replaced on each successful billing setup; while it
     * is null getSkuById returns null for every SKU.
     */
    private static List<SkuDetails> skuDetailsList;
    private static FirebaseAnalytics mFirebaseAnalytics;

    public static com.android.billingclient.api.PurchasesUpdatedListener purchasesUpdatedListener;

    //START TIME OF THE FIRST SPECIAL SALE OFFER
    public static SpecialSaleStartTime specialSaleStartTime;


    /**
     * The sale type chooses the ribbon drawable in setRibbon.
     */
    public enum InAppSaleType {NONE, BEST_VALUE, MORE_200, POPULAR, BEST_OFFER}

    public enum InAppSaleCategory {CRYSTALS, GOLD, OIL, EXTRAS}


    /**
     * Order matters: saved usage flags load first so defaults are written only when nothing was
     * stored, and both catalogs exist before the billing client connects, because setup and
     * purchase callbacks look products up in them.
     */
    public static void init(Activity context, FirebaseAnalytics mFirebaseAnalytics) {

        InAppManager.context = context;
        InAppManager.mFirebaseAnalytics = mFirebaseAnalytics;
        loadFromLocal(context);
        // create returns null when no JSON was saved, the first-run case; all three flags then
        // start false and are saved at once.
        if (inAppUsed == null) {
            inAppUsed = new HashMap<String, Boolean>();
            inAppUsed.put(FIRST_TIMER_PACK_USED, false);
            inAppUsed.put(SECOND_PACK_USED, false);
            inAppUsed.put(THIRD_PACK_USED, false);
            saveOnLocal(context);
        }
        initInAppPurchases();
        initSpecialSales();
        initSpeciaSaleStartTime(context);
        initBillingClient(context);
    }

    /**
     * Can leave specialSaleStartTime null until the sale dialog is first shown.
     */
    private static void initSpeciaSaleStartTime(Activity context) {
        specialSaleStartTime = loadSpecialSaleStartTimeFromLocal(context);
    }


    private static void initBillingClient(Context context) {
        // Called by the billing library for purchases started through launchBillingFlow; a non-OK
        // code or a null list is ignored, so nothing is granted for cancelled or failed flows.
        purchasesUpdatedListener = new com.android.billingclient.api.PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

                if (billingResult.getResponseCode() ==
                        com.android.billingclient.api.BillingClient.BillingResponseCode.OK
                        && purchases != null) {
                    for (Purchase purchase : purchases) {
                        // Each reported purchase is consumed and granted on its own.
                        handlePurchase(purchase, context);
                    }
                }
            }
        };

        // enablePendingPurchases lets pending payments be reported; handlePurchase skips them
        // until they reach the purchased state.
        billingClient = com.android.billingclient.api.BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        // Connection is asynchronous, so skuDetailsList stays null until onBillingSetupFinished
        // runs the query.
        startConnection();
    }


    /**
     * Consumes a completed purchase and grants its contents only inside the consume callback, so a
     * failed consume grants nothing. Consuming is what lets the same product be bought again. Only
     * the first SKU of the purchase is considered.
     */
    static void handlePurchase(Purchase purchase, Context context) {

        // Pending or unspecified purchases return here without being consumed.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }

        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {

                // Both lookups run before the result check so the failure branch can tell a known
                // product from an unknown one.
                InAppPurchase inAppPurchase = getInAppPurchaseBySku(purchase.getSkus().get(0));
                SpecialSale specialSale = getSpecialSaleBySku(purchase.getSkus().get(0));
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Handle the success of the consume operation.

                    if (inAppPurchase == null && specialSale == null) {
                        handleSkuSuccess(purchase.getSkus().get(0), InAppManager.context);

                    } else {

                        // Both handlers are called and each returns at once on null; the catalog
                        // IDs differ, so only the matching one does work.
                        InAppManager.handleInAppSuccess(inAppPurchase, InAppManager.context);
                        InAppManager.handleSpecialSaleSuccess(specialSale, InAppManager.context);

                        if (inAppPurchase != null) {
                            AppsFlyerManager.logPurchase(context, inAppPurchase);
                            FBAppSdkManager.logPurchase(context, inAppPurchase);
                            AnalyticsManager.logEventToDB(context, inAppPurchase.getId());

                        } else if (specialSale != null) {

                            AppsFlyerManager.logPurchase(context, specialSale);
                            FBAppSdkManager.logPurchase(context, specialSale);
                            AnalyticsManager.logEventToDB(context, specialSale.getId());

                        }

                        // Records and saves that the player has completed at least one catalog or
                        // special sale purchase.
                        TutorialManager.setTutorialValue("IN_APP_PURCHASED", true);
                        TutorialManager.saveOnLocal(context);

                        AnalyticsManager.logEvent(mFirebaseAnalytics, "begin_checkout", AnalyticsManager.ITEM_CATEGORY.INAPP_COMPLETED,
                                AnalyticsManager.ITEM_NAME.INAPP_ID, purchase.getSkus().get(0));
                    }

                } else {

                    // Consume failures are logged only for known products; nothing is granted.
                    if (inAppPurchase != null || specialSale != null) {
                        AnalyticsManager.logEvent(mFirebaseAnalytics, "begin_checkout", AnalyticsManager.ITEM_CATEGORY.INAPP_FAILED,
                                AnalyticsManager.ITEM_NAME.INAPP_ID, purchase.getSkus().get(0));
                    }
                }
            }
        };

        // consumeAsync returns at once; the grant happens later in the listener.
        billingClient.consumeAsync(consumeParams, listener);


    }

    /**
     * Returns null when the SKU is not a special sale; specialSales must already be built.
     */
    private static SpecialSale getSpecialSaleBySku(String sku) {
        for (SpecialSale specialSale : specialSales) {
            if (specialSale.getId().equals(sku)) {
                return specialSale;
            }
        }
        return null;
    }

    /**
     * Each successful setup marks the client connected and refreshes the cached SKU details; a
     * disconnect clears the flag and starts the retry loop.
     */
    private static void startConnection() {

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                if (billingResult.getResponseCode() ==
                        BillingClient.BillingResponseCode.OK) {

                    isBillingConnected = true;

                    checkAvailableInApps();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

                isBillingConnected = false;

                keepConnectedTimer();
            }
        });
    }


    /**
     * Asks the store for details of a fixed SKU list; gold packs, watch_for_crystals and the
     * research crate are not in it, so getSkuById finds no details for them.
     */
    public static void checkAvailableInApps() {

        List<String> skuList = new ArrayList<>();

        skuList.add(CRYSTALS_15_1);
        skuList.add(CRYSTALS_40_1);
        skuList.add(CRYSTALS_100_1);
        skuList.add(CRYSTALS_500_1);
        skuList.add(CRYSTALS_1500_1);
        skuList.add(FIRST_TIMER_PACK);
        skuList.add(REMOVE_ADS);
        skuList.add(ULTRA_PACK);
        skuList.add(SS_3);
        skuList.add(SS_4);
        skuList.add(SS_5);
        skuList.add(SS_6);
        skuList.add(SS_7);
        skuList.add(SS_8);
        skuList.add(SS_9);
        skuList.add(SS_10);
        skuList.add(SS_11);
        skuList.add(SS_12);
        skuList.add(SS_13);
        skuList.add(CAPABILITY_ATTACK_BOOSTER);
        skuList.add(CAPABILITY_DEFENSE_HACKING);
        skuList.add(CAPABILITY_IMPERSONATION_ATTACK);
        skuList.add(CAPABILITY_IN_BATTLE_HELP);
        skuList.add(DEFENCE_DRONES_DEFENSE_SYSTEM);
        skuList.add(DEFENCE_AI_ROBOTS_DEFENSE_SYSTEM);


        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        // The listener stores whatever list arrives without checking the response code, so the
        // cache holds the library's result even for a failed query.
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        System.out.println("sku details success");
                        InAppManager.skuDetailsList = skuDetailsList;
                    }
                });

    }

    /**
     * Queries details for caller-chosen SKUs and hands the list to the callback; a null or empty
     * input sends an empty SKU list. The response code is not passed on, so the callback must not
     * assume every SKU was found.
     */
    public static void getSkuDetails(List<String> skuIds, SkuQueriedCallBack callBack) {

        List<String> skuList = new ArrayList<>();

        if (skuIds != null && skuIds.size() > 0) {
            skuList.addAll(skuIds);
        }

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        System.out.println("sku details success");

                        callBack.success(skuDetailsList);
                    }
                });
    }

    /**
     * Retry loop: the first attempt runs immediately, then every BILLING_CONNECTION_TIMEOUT ms (10
     * s) while isBillingConnected is false. The no-argument Handler binds to the calling thread's
     * Looper, so this must run on a thread that has one.
     */
    private static void keepConnectedTimer() {

        if (!isBillingConnected) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The flag is read again inside the runnable so the loop stops once a later
                    // setup succeeds.
                    if (!isBillingConnected) {
                        startConnection();
                        handler.postDelayed(this, BILLING_CONNECTION_TIMEOUT);
                    }
                }
            }, 0);
        }
    }

    /**
     * Linear search of the cached details; returns null when nothing is cached or the store did
     * not return that SKU, and callers treat that as the product being unavailable.
     */
    public static SkuDetails getSkuById(String sku) {

        if (skuDetailsList == null) {
            return null;
        }

        for (SkuDetails skuDetails : skuDetailsList) {
            if (skuDetails.getSku().equals(sku)) {
                return skuDetails;
            }
        }
        return null;
    }

    //<editor-fold desc="Save & Load Storage">
    public static Map<String, Boolean> loadFromLocal(Context c) {
        // Replaces inAppUsed with the stored map, or with null when nothing was saved; callers
        // such as init must supply defaults in that case.
        SharedPreferences prefs = c.getSharedPreferences(
                "inAppUsage", Context.MODE_PRIVATE);
        String saved = prefs.getString("inAppUsage", null);
        inAppUsed = create(saved);

        return inAppUsed;
    }

    /**
     * commit writes synchronously, so the flags are stored before the method returns; an exception
     * is only logged and the in-memory map stays as it is.
     */
    public static void saveOnLocal(Context c) {
        try {
            SharedPreferences.Editor editor = c
                    .getSharedPreferences("inAppUsage", Context.MODE_PRIVATE)
                    .edit();
            editor.putString("inAppUsage", serialize());
            editor.commit();
        } catch (Exception ex) {
            Log.i("TUTORIAL", "Create in app used on local failed!"
                    + ex.getMessage());
        }
    }

    public static String serialize() {
        // Gson writes the whole map; a null map becomes the JSON text null, which create later
        // reads back as null.
        return new Gson().toJson(inAppUsed);
    }

    /**
     * Parses the JSON written by serialize into a map; null input gives null rather than an empty
     * map.
     */
    public static Map<String, Boolean> create(String val) {
        if (val == null) {
            return null;
        }
        Type type = new TypeToken<Map<String, Boolean>>() {
        }.getType();

        return new Gson().fromJson(val, type);
    }

    //</editor-fold>

    public static void showBuyStarterPackages(Activity context, String dailyBonusText) {

        // Unboxing assumes init stored FIRST_TIMER_PACK_USED; once the first-timer pack is bought,
        // the second offer is shown instead.
        if (!inAppUsed.get(FIRST_TIMER_PACK_USED)) {
            DialogManager.showFirstTimerBuyCrystalsDialog(
                    context.getLayoutInflater(), context, dailyBonusText);
        } else {
            DialogManager.showSecondBuyCrystalsDialog(
                    context.getLayoutInflater(), context, dailyBonusText);
        }
    }

    /**
     * NONE and any type without a case leave the ribbon's current background unchanged.
     */
    public static void setRibbon(InAppPurchase inAppPurchase, FrameLayout flRibbon) {
        switch (inAppPurchase.getInAppSaleType()) {
            case BEST_VALUE:
                flRibbon.setBackgroundResource(R.drawable.ribon_red_best_value);
                break;
            case POPULAR:
                flRibbon.setBackgroundResource(R.drawable.ribon_red_popular);
                break;
            case MORE_200:
                flRibbon.setBackgroundResource(R.drawable.ribon_red_200_more);
                break;
            case BEST_OFFER:
                flRibbon.setBackgroundResource(R.drawable.ribon_red_best_offer);
                break;
            case NONE:
            default:
                return;
        }
    }

    /**
     * Grants a catalog product. remove_ads sets a saved tutorial flag, IDs with the capability or
     * defence prefix go to InGamePurchasesManager, and every other product adds its amount to the
     * army's black coins, e.g. 500_crystals_1 adds 500. A null entry returns without a toast.
     */
    public static void handleInAppSuccess(InAppPurchase inAppPurchase, Activity activity) {
        if (inAppPurchase == null) {
            return;
        }

        if (inAppPurchase.getId().equals(REMOVE_ADS)) {
            TutorialManager.setTutorialValue("REMOVE_ADS_BOUGHT", true);
            TutorialManager.saveOnLocal(activity);

        } else if (inAppPurchase.getId().startsWith(CAPABILITY_PREFIX) ||
                inAppPurchase.getId().startsWith(DEFENCE_PREFIX)) {

            InGamePurchasesManager.handleInGamePurchase(inAppPurchase, activity);

        } else {
            ArmyManager.army.setBlackCoins(ArmyManager.army.getBlackCoins() + inAppPurchase.getAmount());
            ArmyManager.saveArmyOnLocal(activity);

        }

        Toast.makeText(activity, inAppPurchase.getName() + " bought successfully!", Toast.LENGTH_LONG).show();
    }

    /**
     * Lowers the stored remaining count for the sale by one, then adds the sale's crystals to
     * black coins and its gold to resources, saving both stores. For SS_13 the amounts are those
     * computed when the list was built.
     */
    private static void handleSpecialSaleSuccess(SpecialSale specialSale, Activity activity) {

        if (specialSale == null) {
            return;
        }

        int value = LocalStorageManager.getValue(specialSale.getId());
        LocalStorageManager.setValue(specialSale.getId(), value - 1);
        LocalStorageManager.saveNumbersStorageOnLocal(activity);
        ArmyManager.army.setBlackCoins(ArmyManager.army.getBlackCoins() + specialSale.getCrystals());
        ArmyManager.army.setResources(ArmyManager.army.getResources() + specialSale.getGold());
        ArmyManager.saveArmyOnLocal(activity);
    }

    /**
     * Grants SKUs outside both catalogs by name. The two packs also set and save their usage flag;
     * any other SKU must start with a number before its first underscore, e.g. 40_crystals_1
     * splits to 40 and adds 40 black coins, otherwise parseInt throws.
     */
    public static void handleSkuSuccess(String sku, Activity activity) {

        if (sku.equals(FIRST_TIMER_PACK)) {
            ArmyManager.army.setBlackCoins(ArmyManager.army.getBlackCoins() + 150);
            ArmyManager.army.setResources(ArmyManager.army.getResources() + 150000L);
            inAppUsed.put(FIRST_TIMER_PACK_USED, true);
            saveOnLocal(activity);

        } else if (sku.equals(ULTRA_PACK)) {
            ArmyManager.army.setBlackCoins(ArmyManager.army.getBlackCoins() + 300);
            ArmyManager.army.setResources(ArmyManager.army.getResources() + 300000L);
            // The research crate entry is cloned with amount 0 so the shared catalog entry keeps
            // its price; isFree skips the balance check, and the three calls each queue one
            // research crate reward, with a toast and a save per call.
            InAppPurchase internalPurchase = getInAppPurchaseBySku(INTERNAL_RESEARCH_CRATE).clone();
            internalPurchase.setAmount(0);
            handleInternalPurchase(internalPurchase, activity,
                    true, InAppManager.mFirebaseAnalytics);
            handleInternalPurchase(internalPurchase, activity,
                    true, InAppManager.mFirebaseAnalytics);
            handleInternalPurchase(internalPurchase, activity,
                    true, InAppManager.mFirebaseAnalytics);
            inAppUsed.put(SECOND_PACK_USED, true);
            saveOnLocal(activity);
        } else {
            int amount = Integer.parseInt(sku.split("_")[0]);
            ArmyManager.army.setBlackCoins(ArmyManager.army.getBlackCoins() + amount);
        }

        ArmyManager.saveArmyOnLocal(activity);
        Toast.makeText(activity, sku + " purchase was successful!", Toast.LENGTH_LONG).show();
    }

    /**
     * Spends crystals on internal items; only the research crate ID has an effect, while every
     * call first logs the spend event, including one that then fails the balance check.
     */
    public static void handleInternalPurchase(InAppPurchase inAppPurchase, Activity activity,
                                              boolean isFree, FirebaseAnalytics mFirebaseAnalytics) {

        AnalyticsManager.logEvent(mFirebaseAnalytics, "spend_virtual_currency", AnalyticsManager.ITEM_CATEGORY.INAPP_CRYSTALS_SPENT,
                AnalyticsManager.ITEM_NAME.CRYSTALS_SPENT_SOURCE,
                inAppPurchase.getId());

        if (inAppPurchase.getId().equals(INTERNAL_RESEARCH_CRATE)) {

            if (!isFree) {
                // Paid path: with fewer than 5 black coins a dialog opens and nothing changes;
                // otherwise the entry's amount is deducted, e.g. 12 coins become 7 at the catalog
                // price of 5.
                if (ArmyManager.army.getBlackCoins() < INTERNAL_COST_5) {
                    DialogManager.showNoCrystalsDialog(activity);
                    return;
                }
                ArmyManager.army.setBlackCoins(ArmyManager.army.getBlackCoins() - inAppPurchase.getAmount());
            }
            //RESEARCH CRATE

            List<Reward> rewards = ArmyManager.army.getRewards();
            // A missing reward list is created so the crate can be appended; the list is set back
            // on the army before saving.
            if (rewards == null) {
                rewards = new ArrayList<>();
            }
            // Each call appends a new entry with amount 1 rather than raising an existing crate
            // entry, so checkForRewards shows each crate separately.
            Reward reward = new Reward(RewardManager.REWARD_TYPE.RESEARCH_CRATE, 1);
            rewards.add(reward);

            ArmyManager.army.setRewards(rewards);

            ArmyManager.saveArmyOnLocal(activity);
            Toast.makeText(activity, inAppPurchase.getDescription() + " bought successfully!", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Shows pending rewards one at a time starting at index 0; returns without a dialog when the
     * army or its reward list is missing or empty.
     */
    public static void checkForRewards(Activity context, GeneralDialogCallBack back) {

        if (ArmyManager.army == null || ArmyManager.army.getRewards() == null ||
                ArmyManager.army.getRewards().size() <= 0) {
            return;
        }

        RewardDialogCallBack rewardDialogCallBack = new RewardDialogCallBack() {
            @Override
            public void onOk(int rewardIndex) {

                // Each OK uses up one unit of the shown reward. At zero the entry is removed, the
                // army saved, and the next reward, now at index 0, opens; otherwise the same
                // reward opens again. The outer callback runs after every OK, including one with
                // an out-of-range index.
                if (rewardIndex < ArmyManager.army.getRewards().size() && rewardIndex >= 0) {
                    Reward reward = ArmyManager.army.getRewards().get(rewardIndex);
                    reward.setAmount(reward.getAmount() - 1);
                    if (reward.getAmount() <= 0) {
                        ArmyManager.army.getRewards().remove(rewardIndex);
                        ArmyManager.saveArmyOnLocal(context);
                        if (ArmyManager.army.getRewards().size() > 0) {
                            Reward reward1 = ArmyManager.army.getRewards().get(0);
                            openRewardDialog(context, reward1, this, 0);
                        }
                    } else {
                        openRewardDialog(context, reward, this, rewardIndex);
                    }
                }
                if (back != null) {
                    back.onOk();
                }
            }
        };

        Reward reward = ArmyManager.army.getRewards().get(0);
        openRewardDialog(context, reward, rewardDialogCallBack, 0);

    }

    /**
     * Plays the reward sound and opens the dialog; the index travels with the dialog so onOk can
     * find the same entry.
     */
    public static void openRewardDialog(Activity context, Reward reward,
                                        RewardDialogCallBack rewardDialogCallBack, int rewardIntex) {

        MediaManager.getInstance().playFx(context, MediaManager.FX_REWARD);

        DialogManager.openRewardDialog(context.getLayoutInflater(), context,
                null, context.getString(R.string.reward_title), reward.getRewardType(),
                RewardManager.getUnitsReward(reward.getRewardType()),
                rewardDialogCallBack, rewardIntex);
    }


    /**
     * Filters by exact category string and keeps catalog order; before the catalog is built it
     * returns an empty list rather than null.
     */
    public static List<InAppPurchase> getInAppsByCategory(String category) {

        if (inAppPurchases == null) {
            return new ArrayList<>();
        }

        List<InAppPurchase> categoryByCategory = new ArrayList<>();

        for (InAppPurchase inAppPurchase : inAppPurchases) {

            if (inAppPurchase.getCategory().equals(category)) {
                categoryByCategory.add(inAppPurchase);
            }
        }

        return categoryByCategory;
    }

    /**
     * Offers the sale for the army's level and shows the dialog only if the store returned details
     * for that SKU, so nothing appears before checkAvailableInApps has answered. Any exception
     * ends the method without showing it.
     */
    public static void showSpecialSaleDialog(Activity activity) {

        try {

            MediaManager.getInstance().playFx(activity, MediaManager.FX_DIALOG_OPEN);

            final View dialogView = activity.getLayoutInflater()
                    .inflate(R.layout.special_sale_dialog, null);
            final AlertDialog.Builder dialogBuilder =
                    new AlertDialog.Builder(activity);
            dialogBuilder.setView(dialogView);

            final AlertDialog dialog = dialogBuilder.create();

            ImageView close = dialogView.findViewById(R.id.close);
            TextView crystals = dialogView.findViewById(R.id.crystalsVal);
            TextView gold = dialogView.findViewById(R.id.goldVal);
            TextView priceTV = dialogView.findViewById(R.id.priceTV);
            TextView leftTV = dialogView.findViewById(R.id.leftTV);
            FrameLayout flAction = dialogView.findViewById(R.id.flAction);

            // Returns without a dialog when no sale matches, as getSpecialSaleByLevel gives null
            // for unmatched levels up to 13.
            final SpecialSale specialSale = getSpecialSaleByLevel(ArmyManager.army.getLevel());

            if (specialSale == null) {
                return;
            }

            crystals.setText(
                    "+" + specialSale.getCrystalsLabel());

            gold.setText(String.format("+%s", specialSale.getGoldLabel()));
            SkuDetails skuDetails = getSkuById(specialSale.getId());

            if (skuDetails != null) {

                priceTV.setText("Only " + skuDetails.getPrice());
                leftTV.setText("* Available "
                        + getSalesLeft(activity, specialSale) + " more times");

                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                flAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        // Details are read again at click time so the billing flow uses the
                        // current cache.
                        SkuDetails skuDetails = getSkuById(specialSale.getId());

                        if (skuDetails != null) {

                            AnalyticsManager.logEvent(mFirebaseAnalytics, "begin_checkout", AnalyticsManager.ITEM_CATEGORY.INAPP_CLICKED,
                                    AnalyticsManager.ITEM_NAME.INAPP_ID, skuDetails.getSku());

                            BillingFlowParams billingFlowParams = com.android.billingclient.api.BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetails)
                                    .build();
                            // The purchase result arrives later through purchasesUpdatedListener;
                            // this code only reports a failure to launch the flow.
                            BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);

                            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                Toast.makeText(activity, "Launching billing flow failed. Please try again...", Toast.LENGTH_LONG).show();
                            }
                        }
                        dialog.dismiss();
                    }
                });

                // The start time is recorded on the first display and is not overwritten by later
                // displays.
                specialSaleStartTime =
                        loadSpecialSaleStartTimeFromLocal(activity);

                if (specialSaleStartTime == null) {
                    specialSaleStartTime =
                            new SpecialSaleStartTime(specialSale, new Date().getTime());
                    saveSpecialSaleStartTimeOnLocal(activity,
                            specialSaleStartTime);
                }
                dialog.show();
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Returns the remaining purchases shown in the dialog. SS_13 always reports 10. Other sales
     * start at 2 the first time they are read, and that value is stored so decrements by
     * handleSpecialSaleSuccess count down from it.
     */
    public static int getSalesLeft(Activity activity, SpecialSale specialSale) {

        if (specialSale == null) {
            return 0;
        }

        if (specialSale.getId().equals(SS_13)) {
            return 10;
        }

        int value = LocalStorageManager.getValue(specialSale.getId());

        // -1 means no value stored yet for this sale
        if (value == -1) {
            value = 2;
            LocalStorageManager.setValue(specialSale.getId(), 2);
            LocalStorageManager.saveNumbersStorageOnLocal(activity);
        }

        return value;
    }

    /**
     * The loop matches ss_<level> using ArmyManager.army's level, e.g. level 7 gives ss_7, while
     * the fallback tests the argument: when no ID matches and the argument exceeds 13, the last
     * entry, SS_13, is returned, otherwise null.
     */
    public static SpecialSale getSpecialSaleByLevel(long level) {

        if (specialSales == null) {
            initSpecialSales();
        }

        for (SpecialSale specialSale : specialSales) {

            if (specialSale.getId().equals(String.format("ss_%s", ArmyManager.army.getLevel()))) {
                return specialSale;
            }
        }

        if (level > 13) {
            return specialSales.get(specialSales.size() - 1);
        }

        return null;
    }

    /**
     * Linear search by ID; returns null for unknown SKUs and assumes initInAppPurchases has
     * already built the list.
     */
    public static InAppPurchase getInAppPurchaseBySku(String sku) {

        for (InAppPurchase inAppPurchase : inAppPurchases) {

            if (inAppPurchase.getId().equals(sku)) {
                return inAppPurchase;
            }
        }
        return null;
    }

    /**
     * Builds the catalog once and returns the cached list on later calls; entries and their order
     * are fixed.
     */
    public static List<InAppPurchase> initInAppPurchases() {

        if (inAppPurchases != null) {
            return inAppPurchases;
        }

        inAppPurchases = new ArrayList<>();

        //CRYSTALS
        inAppPurchases.add(new InAppPurchase(CRYSTALS_15_1, InAppManager.CATEGORY_CRYSTALS,
                "Small pack", "Receive 15 crystals", 15, 0, InAppManager.InAppSaleType.NONE));
        inAppPurchases.add(new InAppPurchase(CRYSTALS_40_1, InAppManager.CATEGORY_CRYSTALS,
                "Medium pack", "Receive 40 crystals", 40, 0, InAppManager.InAppSaleType.NONE));
        inAppPurchases.add(new InAppPurchase(CRYSTALS_100_1, InAppManager.CATEGORY_CRYSTALS,
                "Large pack", "Receive 100 crystals", 100, 0, InAppManager.InAppSaleType.NONE));
        inAppPurchases.add(new InAppPurchase(CRYSTALS_500_1, InAppManager.CATEGORY_CRYSTALS,
                "Huge pack", "Receive 500 crystals", 500, 0, InAppManager.InAppSaleType.BEST_OFFER));
        inAppPurchases.add(new InAppPurchase(CRYSTALS_1500_1, InAppManager.CATEGORY_CRYSTALS,
                "Massive pack", "Receive 1500 crystals", 1500, 0, InAppManager.InAppSaleType.BEST_VALUE));
        //CATEGORY_IN_GAME_ASSETS
        //----------CAPABILITIES--------------------------------
        inAppPurchases.add(new InAppPurchase(CAPABILITY_DEFENSE_HACKING, InAppManager.CATEGORY_IN_GAME_ASSETS,
                "Defense hacking capability", "Enable defense hacking capability", 1, 0, InAppManager.InAppSaleType.NONE));
        inAppPurchases.add(new InAppPurchase(CAPABILITY_ATTACK_BOOSTER, InAppManager.CATEGORY_IN_GAME_ASSETS,
                "Attack booster capability", "Enable attack booster capability", 1, 0, InAppManager.InAppSaleType.NONE));
        inAppPurchases.add(new InAppPurchase(CAPABILITY_IMPERSONATION_ATTACK, InAppManager.CATEGORY_IN_GAME_ASSETS,
                "Impersonation attack capability", "Enable Impersonation attack capability", 1, 0, InAppManager.InAppSaleType.NONE));
        inAppPurchases.add(new InAppPurchase(CAPABILITY_IN_BATTLE_HELP, InAppManager.CATEGORY_IN_GAME_ASSETS,
                "In battle help capability", "Enable in battle help capability", 1, 0, InAppManager.InAppSaleType.NONE));
        //----------DEFENCE CAPABILITIES-----------------------
        inAppPurchases.add(new InAppPurchase(DEFENCE_DRONES_DEFENSE_SYSTEM, InAppManager.CATEGORY_IN_GAME_ASSETS,
                "Defence drones defense system", "Enable drones defense system", 1, 0, InAppManager.InAppSaleType.NONE));
        inAppPurchases.add(new InAppPurchase(DEFENCE_AI_ROBOTS_DEFENSE_SYSTEM, InAppManager.CATEGORY_IN_GAME_ASSETS,
                "Defense AI robots defense system", "Enable AI robots defense system", 1, 0, InAppManager.InAppSaleType.NONE));


        //GOLD
        inAppPurchases.add(new InAppPurchase(GOLD_10K, InAppManager.CATEGORY_GOLD,
                "Starter gold boost", "Receive 100,000 gold", 100000,
                R.drawable.crystals_10, InAppManager.InAppSaleType.NONE, 7));

        inAppPurchases.add(new InAppPurchase(GOLD_50K, InAppManager.CATEGORY_GOLD,
                "Power gold boost", "Receive 500,000 gold", 500000,
                R.drawable.crystals_10, InAppManager.InAppSaleType.NONE, 15));

        inAppPurchases.add(new InAppPurchase(GOLD_100K, InAppManager.CATEGORY_GOLD,
                "Pro gold boost", "Receive 1,000,000 gold", 1000000,
                R.drawable.crystals_10, InAppManager.InAppSaleType.NONE, 25));

        inAppPurchases.add(new InAppPurchase(GOLD_250K, InAppManager.CATEGORY_GOLD,
                "Super gold boost", "Receive 3,000,000 gold", 3000000,
                R.drawable.crystals_10, InAppManager.InAppSaleType.NONE, 50));

        inAppPurchases.add(new InAppPurchase(GOLD_500K, InAppManager.CATEGORY_GOLD,
                "Ultimate gold boost", "Receive 5,000,000 gold", 5000000,
                R.drawable.crystals_10, InAppManager.InAppSaleType.NONE, 70));

        //EXTRAS
        inAppPurchases.add(new InAppPurchase(REMOVE_ADS, InAppManager.CATEGORY_EXTRAS,
                "Remove Ads", "Remove all Advertisements", 0, R.drawable.no_ads,
                InAppManager.InAppSaleType.POPULAR, 15));

        inAppPurchases.add(new InAppPurchase(WATCH_FOR_CRYSTALS, InAppManager.CATEGORY_EXTRAS,
                "Watch 8 Video Ads and get 4 Crystals", "Available 3 times", 0,
                R.drawable.no_ads, InAppManager.InAppSaleType.NONE, 0));

        //INTERNAL
        inAppPurchases.add(new InAppPurchase(INTERNAL_RESEARCH_CRATE, InAppManager.CATEGORY_INTENAL,
                "Research Crate", "Receive a research crate", 5,
                R.drawable.reward3, InAppManager.InAppSaleType.NONE));

        return inAppPurchases;
    }

    /**
     * Builds the level-keyed sales once. SS_13's amount scales with the army level at build time,
     * level × 250,000, e.g. level 20 gives 5,000,000, and with no army yet level 1 gives 250,000.
     * Because the list is cached, later level-ups do not change it.
     */
    private static List<SpecialSale> initSpecialSales() {

        if (specialSales != null) {
            return specialSales;
        }

        specialSales = new ArrayList<>();

        String id = SS_3;
        specialSales.add(new SpecialSale(id, 20000, 50,
                "20K", "50"));
        //--------
        id = SS_4;
        specialSales.add(new SpecialSale(id, 20000, 75,
                "20K", "75"));
        //--------
        id = SS_5;
        specialSales.add(new SpecialSale(id, 20000, 100,
                "20K", "100"));
        //--------
        id = SS_6;
        specialSales.add(new SpecialSale(id, 25000, 100,
                "25K", "100"));
        //--------
        id = SS_7;
        specialSales.add(new SpecialSale(id, 300000, 125,
                "300K", "125"));
        //--------
        id = SS_8;
        specialSales.add(new SpecialSale(id, 600000, 125,
                "600K", "125"));
        //--------
        id = SS_9;
        specialSales.add(new SpecialSale(id, 1000000, 150,
                "1M", "150"));
        //--------
        id = SS_10;
        specialSales.add(new SpecialSale(id, 2000000, 150,
                "2M", "150"));
        //--------
        id = SS_11;
        specialSales.add(new SpecialSale(id, 3000000, 175,
                "3M", "175"));
        //--------
        id = SS_12;
        specialSales.add(new SpecialSale(id, 5000000, 175,
                "5M", "175"));

        int level = ArmyManager.army == null ? 1 : (int) ArmyManager.army.getLevel();

        int value = level * 250000; //0.25m * level

        id = SS_13;
        specialSales.add(new SpecialSale(id, value, 500,
                DateUtils.getShortNumber(value), "500"));

        return specialSales;
    }

    /**
     * After a 10 second delay, shows the sale dialog on sessions whose counter is a multiple of 5,
     * e.g. 5, 10, 15; a counter of 0 also qualifies. The Handler needs a Looper on the calling
     * thread.
     */
    public static void checkIfToShowSpecialSale(final Activity activity) {
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                int sessionCounter = LocalStorageManager.getValue(LocalStorageManager.SESSIONS_COUNTER);
                if (sessionCounter % 5 == 0) {
                    showSpecialSaleDialog(activity);
                }
            }
        }, 10000);

    }

    /**
     * Stores the start time as JSON with a synchronous commit; failures are only logged.
     */
    public static void saveSpecialSaleStartTimeOnLocal(Context c, SpecialSaleStartTime startTime) {
        try {
            SharedPreferences.Editor editor = c
                    .getSharedPreferences("SPECIAL_SALE_START_TIME", Context.MODE_PRIVATE)
                    .edit();
            editor.putString("SPECIAL_SALE_START_TIME", new Gson().toJson(startTime));
            editor.commit();
        } catch (Exception ex) {
            Log.i("LocalStorageManager", "Save special sale start time on local failed!"
                    + ex.getMessage());
        }
    }

    /**
     * Returns null when nothing was saved, which showSpecialSaleDialog treats as the first
     * display.
     */
    public static SpecialSaleStartTime loadSpecialSaleStartTimeFromLocal(Context c) {
        SharedPreferences prefs = c.getSharedPreferences(
                "SPECIAL_SALE_START_TIME", Context.MODE_PRIVATE);
        String saved = prefs.getString("SPECIAL_SALE_START_TIME", null);
        if (saved == null) {
            return null;
        }
        Type type = new TypeToken<SpecialSaleStartTime>() {
        }.getType();

        return new Gson().fromJson(saved, type);
    }
}
