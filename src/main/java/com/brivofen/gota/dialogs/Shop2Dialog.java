/*
 * Builds and shows a three-tab shop dialog for crystals, gold and extras, filled from the item
 * lists InAppManager returns for each category. show inflates the layout, seeds the
 * watch-for-crystals counters in LocalStorageManager, fills every tab's container and then selects
 * the starting tab; choosing a tab only changes which container is visible. Crystal items start a
 * Play Billing purchase for their SkuDetails. Gold items and remove_ads spend crystals (black
 * coins on ArmyManager.army) after a confirmation dialog, and watch_for_crystals plays rewarded
 * videos that pay out after a full round of views, limited by a credit count. A single shared
 * instance keeps the activity, view and dialog from the latest show call, and the other methods
 * read them.
 */
package com.brivofen.gota.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.ads.AdmobManager;
import com.brivofen.gota.storage.AnalyticsManager;
import com.brivofen.gota.storage.AppsFlyerManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.InAppManager;
import com.brivofen.gota.storage.LocalStorageManager;
import com.brivofen.gota.storage.TutorialManager;
import com.brivofen.gota.utils.DateUtils;
import com.brivofen.gota.utils.ImageUtils;
import com.brivofen.gota.vo.client.InAppPurchase;

import java.util.List;

public class Shop2Dialog {
    /**
     * Created lazily by getInstance; show replaces its activity, view and dialog each time, so it
     * always reflects the most recently shown dialog.
     */
    private static Shop2Dialog shop2Dialog;
    private Activity activity;
    private View view;
    private AlertDialog dialog;
    private TabLayout tabLayout;
    private GeneralDialogCallBack generalDialogCallBack;
    private InAppPurchase selectedInAppPurchase;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Number of reward rounds used when no count is stored; each finished round of videos uses up
     * one credit, and at zero the watch button is hidden.
     */
    public static final int WATCH_FOR_CRYSTALS_CREDITS_VALUE = 3;
    /**
     * Crystals added to the army's black coins when a round of videos is complete.
     */
    public static final int WATCH_FOR_CRYSTALS_VIDEOS_REWARD = 4;
    /**
     * Videos per round. The remaining counter starts here and counts down once per rewarded
     * callback, paying out when the callback finds it at 1. With 8: the first seven videos take it
     * from 8 down to 1, and the eighth pays 4 crystals and resets it to 8.
     */
    public static final int WATCH_FOR_CRYSTALS_VIDEOS_AMOUNT = 8;


    public static Shop2Dialog getInstance(){
        if(shop2Dialog==null){
            shop2Dialog = new Shop2Dialog();
        }
        return shop2Dialog;
    }
    private Shop2Dialog(){

    }

    /**
     * Must run before anything else in this class, because every other method reads the view and
     * activity set here. The dialog is created before initUI so the close button can capture it.
     * Counters are seeded before the items are built because populateExtraItems reads them.
     */
    public void show(final Activity activity, int defaultPosition, GeneralDialogCallBack generalDialogCallBack) {
        mFirebaseAnalytics= AnalyticsManager.getFirebaseAnalytics(activity);
        this.activity=activity;
        this.generalDialogCallBack=generalDialogCallBack;
        this.view = LayoutInflater.from(activity).inflate(R.layout.dialog_shop2, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        dialog = builder.create();

        updateLocalStorage();

        initUI();
        // Tabs are set up after the containers are filled, since selecting a tab only toggles
        // container visibility.
        initTabs(defaultPosition);

        dialog.show();
    }

    /**
     * A stored value of -1 is replaced by the defaults. Any other value is kept, including 0
     * credits, so credits that are used up stay used up across dialog openings.
     */
    private void updateLocalStorage(){
        if(LocalStorageManager.getValue(LocalStorageManager.WATCH_FOR_CRYSTALS_CREDITS).intValue()==-1){
            LocalStorageManager.setValue(LocalStorageManager.WATCH_FOR_CRYSTALS_CREDITS, WATCH_FOR_CRYSTALS_CREDITS_VALUE);
        }
        if(LocalStorageManager.getValue(LocalStorageManager.WATCH_FOR_CRYSTALS_REMAINING).intValue()==-1){
            LocalStorageManager.setValue(LocalStorageManager.WATCH_FOR_CRYSTALS_REMAINING, WATCH_FOR_CRYSTALS_VIDEOS_AMOUNT);
        }

        // Saves the seeded values right away so the reward callback starts from stored numbers.
        LocalStorageManager.saveNumbersStorageOnLocal(activity);
    }

    /**
     * These must match the order of the addTab calls in initTabs, because showView compares a
     * tab's position with them.
     */
    public static int CRYSTALS_POSITION =0;
    public static int GOLD_POSITION =1;
    public static int EXTRA_POSITION =2;




    /**
     * defaultPosition must be 0 to 2; getTabAt returns null for any other value, and select()
     * would then fail.
     */
    private void initTabs(int defaultPosition) {
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("Crystals"));
        tabLayout.addTab(tabLayout.newTab().setText("Gold"));
        tabLayout.addTab(tabLayout.newTab().setText("Extra"));

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Registered before the default tab is selected, so the listener also handles that first
        // selection when it fires.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showView(tab.getPosition());

            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        tabLayout.getTabAt(defaultPosition).select();
        // Needed when defaultPosition is 0. TabLayout selects the first added tab on its own, so
        // select() on it counts as a reselection and onTabSelected never runs. For other positions
        // the same container is simply shown twice.
        showView(defaultPosition);
    }

    /**
     * Hides all three containers, then shows only the matching one. A position that matches no
     * constant leaves every container hidden.
     */
    private void showView(int position){
        LinearLayout crystalsContainer = (LinearLayout) view.findViewById(R.id.crystalsContainer);
        LinearLayout goldContainer = (LinearLayout) view.findViewById(R.id.goldContainer);
        LinearLayout extraContainer= (LinearLayout) view.findViewById(R.id.extraContainer);
        crystalsContainer.setVisibility(View.GONE);
        goldContainer.setVisibility(View.GONE);
        extraContainer.setVisibility(View.GONE);

        if(position== CRYSTALS_POSITION){
            crystalsContainer.setVisibility(View.VISIBLE);
        } else if(position== GOLD_POSITION){
            goldContainer.setVisibility(View.VISIBLE);
        } else if (position== EXTRA_POSITION){
            extraContainer.setVisibility(View.VISIBLE);
        }
    }

    private void initUI() {
        Button closeBtn = (Button)view.findViewById(R.id.btnClose);
        // Local final copy for the anonymous listener; cancel dismisses the dialog without calling
        // any callback held by this class.
        final AlertDialog dialog = this.dialog;
        closeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        //Initialize crystals, gold and extras
        initCrystals();
        initGold();
        initExtra();
    }


    /**
     * Crystal packs are real-money store products, so they go through the billing-backed builder.
     */
    private void initCrystals() {
        List<InAppPurchase> list = InAppManager.getInAppsByCategory("Crystals");
        populatePurchasableItems(list, R.id.crystalsItemsContainer);
    }
    private void initExtra() {
        List<InAppPurchase> list = InAppManager.getInAppsByCategory("Extras");
        populateExtraItems(list, R.id.extraItemsContainer);
    }

    /**
     * Gold packs cost crystals, so they use the internal builder, whose buttons show a crystal
     * cost instead of a store price.
     */
    private void initGold() {
        List<InAppPurchase> list = InAppManager.getInAppsByCategory("Gold");
        populateInternalItems(list, R.id.goldItemsContainer);
    }



    /**
     * Builds one row per store product. The Buy button's tag carries the item, so the shared click
     * handler can find it without a closure.
     */
    private void populatePurchasableItems(List<InAppPurchase> inAppPurchases, int layoutLinearId) {
        LinearLayout itemsLinearLayout = (LinearLayout) view.findViewById(layoutLinearId);

        for (InAppPurchase inAppPurchase : inAppPurchases) {
            View viewContent = activity.getLayoutInflater().inflate(R.layout.dialog_inapp_purchasable_item_content, null);

            TextView nameTv = (TextView) viewContent.findViewById(R.id.name);
            LinearLayout crystalsContainerLinearLayout = (LinearLayout) viewContent.findViewById(R.id.crystalsContainer);
            TextView tvCrystals = (TextView) viewContent.findViewById(R.id.tvCrystals);
            ImageView ivCrystals = (ImageView) viewContent.findViewById(R.id.ivCrystals);

            FrameLayout ribonFl = (FrameLayout) viewContent.findViewById(R.id.ribonFl);
            final Button btnBuy = (Button) viewContent.findViewById(R.id.btnBuy);
            btnBuy.setTag(inAppPurchase);

            nameTv.setText(String.valueOf(inAppPurchase.getName()));
            tvCrystals.setText(DateUtils.getCommaSeperatedNumber(inAppPurchase.getAmount()));

            // Items whose store details are not available yet are skipped entirely and never
            // added, so the tab can be shorter than the category list.
            SkuDetails details = InAppManager.getSkuById(inAppPurchase.getId());
            if (details != null) {
                String price = details.getPrice();
                // The price text comes from the store listing, already formatted for the user's
                // currency.
                btnBuy.setText(price);

                if (inAppPurchase.getInAppSaleType() == InAppManager.InAppSaleType.NONE) {
                    ribonFl.setVisibility(View.GONE);
                } else {
                    ribonFl.setVisibility(View.VISIBLE);
                    InAppManager.setRibbon(inAppPurchase, ribonFl);
                }

                ivCrystals.setImageResource(ImageUtils.getImageByName(inAppPurchase.getId()));

                setPurchasableClick(viewContent);
                itemsLinearLayout.addView(viewContent);
            }
        }
    }

    /**
     * SkuDetails are fetched again at click time instead of being captured at build time. The
     * click is logged as begin_checkout before the flow launches. This method only starts the
     * flow; nothing here grants crystals.
     */
    private void setPurchasableClick(View viewContent) {
        Button btnBuy = (Button) viewContent.findViewById(R.id.btnBuy);
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InAppPurchase inAppPurchase = (InAppPurchase) v.getTag();
                SkuDetails skuDetails = InAppManager.getSkuById(inAppPurchase.getId());

                if (skuDetails != null) {
                    AnalyticsManager.logEvent(mFirebaseAnalytics, "begin_checkout", AnalyticsManager.ITEM_CATEGORY.INAPP_CLICKED, AnalyticsManager.ITEM_NAME.INAPP_ID, skuDetails.getSku());
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetails)
                            .build();
                    BillingResult responseCode = InAppManager.billingClient.launchBillingFlow(activity, flowParams);
                    // Only a failure to launch is reported here; the outcome of a purchase that
                    // launches is not handled in this method.
                    if (responseCode.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        Toast.makeText(activity, "Launching billing flow failed. Please try again...", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }


    /**
     * Builds rows for crystal-priced items; the button label is the crystal cost, not a store
     * price.
     */
    private void populateInternalItems(List<InAppPurchase> list, int layoutLinearId) {
        LinearLayout itemsLinearLayout = (LinearLayout) view.findViewById(layoutLinearId);

        for (InAppPurchase inAppPurchase : list) {
            View viewContent = activity.getLayoutInflater().inflate(R.layout.dialog_inapp_internal_item_content, null);

            TextView nameTv = (TextView) viewContent.findViewById(R.id.name);
            TextView tvAmount = (TextView) viewContent.findViewById(R.id.tvAmount);
            ImageView ivResource = (ImageView) viewContent.findViewById(R.id.ivResource);

            FrameLayout ribonFl = (FrameLayout) viewContent.findViewById(R.id.ribonFl);
            ImageView ivCrystals = (ImageView) viewContent.findViewById(R.id.ivCrystals);
            final Button btnBuy = (Button) viewContent.findViewById(R.id.btnBuy);
            btnBuy.setTag(inAppPurchase);

            nameTv.setText(String.valueOf(inAppPurchase.getName()));
            tvAmount.setText(DateUtils.getCommaSeperatedNumber(inAppPurchase.getAmount()));
            btnBuy.setText(DateUtils.getCommaSeperatedNumber(inAppPurchase.getCost()));

            if (inAppPurchase.getInAppSaleType() == InAppManager.InAppSaleType.NONE) {
                ribonFl.setVisibility(View.GONE);
            } else {
                ribonFl.setVisibility(View.VISIBLE);
                InAppManager.setRibbon(inAppPurchase, ribonFl);
            }

            // Only Gold items show the resources icon and amount. Other categories hide them with
            // INVISIBLE, so the row keeps its layout spacing.
            if(inAppPurchase.getCategory().equals("Gold")){
                ivResource.setImageResource(R.drawable.icon_resources);
            } else{
                ivResource.setVisibility(View.INVISIBLE);
                tvAmount.setVisibility(View.INVISIBLE);
            }






            ivCrystals.setImageResource(ImageUtils.getImageByName(inAppPurchase.getId()));

            setInternalClick(viewContent, btnBuy);
            itemsLinearLayout.addView(viewContent);
        }
    }

    /**
     * The container is cleared first because the reward callback calls this again after each video
     * to redraw the counters; without it, rows would be duplicated.
     */
    private void populateExtraItems(List<InAppPurchase> list, int layoutLinearId) {
        LinearLayout itemsLinearLayout = (LinearLayout) view.findViewById(layoutLinearId);
        itemsLinearLayout.removeAllViews();
        for (InAppPurchase inAppPurchase : list) {
            View viewContent = activity.getLayoutInflater().inflate(R.layout.dialog_inapp_extra_item_content, null);

            TextView nameTv = (TextView) viewContent.findViewById(R.id.name);
            TextView tvAmount = (TextView) viewContent.findViewById(R.id.tvAmount);
            ImageView ivResource = (ImageView) viewContent.findViewById(R.id.ivResource);

            FrameLayout ribonFl = (FrameLayout) viewContent.findViewById(R.id.ribonFl);
            ImageView ivCrystals = (ImageView) viewContent.findViewById(R.id.ivCrystals);
            final Button btnBuy = (Button) viewContent.findViewById(R.id.btnBuy);
            Button btnAction = (Button) viewContent.findViewById(R.id.btnAction);
            btnBuy.setTag(inAppPurchase);
            btnAction.setTag(inAppPurchase);

            if (inAppPurchase.getInAppSaleType() == InAppManager.InAppSaleType.NONE) {
                ribonFl.setVisibility(View.GONE);
            } else {
                ribonFl.setVisibility(View.VISIBLE);
                InAppManager.setRibbon(inAppPurchase, ribonFl);
            }

            nameTv.setText(String.valueOf(inAppPurchase.getName()));
            tvAmount.setText(DateUtils.getCommaSeperatedNumber(inAppPurchase.getAmount()));


            // This holds the credit count, not the videos left. It feeds the "(n left)" on the
            // watch button and the used-up check below.
            int watchForCrystalsRemaining = LocalStorageManager.getValue(LocalStorageManager.WATCH_FOR_CRYSTALS_CREDITS);


            // remove_ads is bought with crystals through the Buy button. watch_for_crystals uses
            // the action button instead. Any other id gets neither branch, so its buttons keep
            // their layout defaults and have no click listener.
            if(inAppPurchase.getId().equals("remove_ads")){
                tvAmount.setVisibility(View.INVISIBLE);
                btnBuy.setVisibility(View.VISIBLE);
                btnAction.setVisibility(View.GONE);

                btnBuy.setText(DateUtils.getCommaSeperatedNumber(inAppPurchase.getCost()));
                setInternalClick(viewContent, btnBuy);
            } else if (inAppPurchase.getId().equals("watch_for_crystals")){
                tvAmount.setVisibility(View.VISIBLE);
                btnAction.setVisibility(View.VISIBLE);
                btnBuy.setVisibility(View.GONE);

                int amountOfVideosLeft = LocalStorageManager.getValue(LocalStorageManager.WATCH_FOR_CRYSTALS_REMAINING);
                // On first use this reads "WATCH NOW (3 left)", with "8 left for reward!" on the
                // line below. The amount text set earlier is overwritten.
                btnAction.setText(String.format("WATCH NOW (%s left)", watchForCrystalsRemaining));
                tvAmount.setText(String.format("%s left for reward!", amountOfVideosLeft));
                setInternalClick(viewContent, btnAction);

                // With no credits left, the button is made INVISIBLE rather than GONE, which keeps
                // the row's layout and stops any further clicks that would use credits.
                if(watchForCrystalsRemaining==0){
                    tvAmount.setText("All credits used!");
                    btnAction.setVisibility(View.INVISIBLE);
                }
            }



            ivCrystals.setImageResource(ImageUtils.getImageByName(inAppPurchase.getId()));


            itemsLinearLayout.addView(viewContent);
        }
    }


    /**
     * The button parameter may be the Buy or the action button. The clicked view's tag, set by the
     * populate methods, decides the path: rewarded video for watch_for_crystals, otherwise a
     * crystal purchase after confirmation.
     */
    private void setInternalClick(View viewContent, Button btnBuy) {
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final InAppPurchase inAppPurchase = (InAppPurchase) v.getTag();

                if (inAppPurchase.getId().equals("watch_for_crystals")) {
                    // Only rewarded does any work; the load, failure and close callbacks are
                    // empty, so an ad that cannot be shown changes nothing and shows no message.
                    AdmobManager.showRewardedVideoAd(activity, new RewardCallBack() {
                        @Override
                        public void rewarded(RewardItem reward) {
                            int videosRemaining = LocalStorageManager.getValue(LocalStorageManager.WATCH_FOR_CRYSTALS_REMAINING);

                            // When the counter is 1, this video completes the round. The army is
                            // saved at once because the reward changes its black coins.
                            if(videosRemaining==1){
                                //if remaining videos are 1, reward player
                                ArmyManager.army.setBlackCoins(ArmyManager.army.getBlackCoins() +WATCH_FOR_CRYSTALS_VIDEOS_REWARD);
                                ArmyManager.saveArmyOnLocal(activity);
                                Toast.makeText(activity, ""+WATCH_FOR_CRYSTALS_VIDEOS_REWARD+" crystals rewarded! Thanks for supporting the game!", Toast.LENGTH_LONG).show();

                                //reduce credits by 1
                                int creditsLeft= LocalStorageManager.getValue(LocalStorageManager.WATCH_FOR_CRYSTALS_CREDITS);
                                creditsLeft--;
                                LocalStorageManager.setValue(LocalStorageManager.WATCH_FOR_CRYSTALS_CREDITS, creditsLeft);

                                //reset videosRemaining to the max amount again
                                LocalStorageManager.setValue(LocalStorageManager.WATCH_FOR_CRYSTALS_REMAINING,WATCH_FOR_CRYSTALS_VIDEOS_AMOUNT);


                            } else{
                                // Not the last video in the round: only the counter drops; credits
                                // and coins are unchanged.
                                videosRemaining--;
                                LocalStorageManager.setValue(LocalStorageManager.WATCH_FOR_CRYSTALS_REMAINING, videosRemaining);
                            }




                            // Writes the changed counters in both branches, so the progress of a
                            // round survives restarts.
                            LocalStorageManager.saveNumbersStorageOnLocal(activity);

                            AppsFlyerManager.logEvent(activity, "rv_videos_for_crystals");
                            // Rebuilds the Extras tab so the button and text show the new counts,
                            // and hides the button when credits reach 0.
                            List<InAppPurchase> list = InAppManager.getInAppsByCategory("Extras");
                            populateExtraItems(list, R.id.extraItemsContainer);
                        }

                        @Override
                        public void adNotLoaded() {

                        }

                        @Override
                        public void adFailedToLoad() {

                        }

                        @Override
                        public void adLoaded() {

                        }

                        @Override
                        public void adClosed() {

                        }
                    });


                } else{

                    // The confirmation message states the cost in crystals; the purchase logic
                    // runs only in onOk.
                    DialogManager.showSimpleDialog(activity,
                            activity.getLayoutInflater(),
                            "",
                            String.format("Buy %s?", inAppPurchase.getName()),
                            String.format("Buy %s for %s crystals?", inAppPurchase.getName(), inAppPurchase.getCost()),
                            true,
                            true,
                            "Yes",
                            "No",
                            new GeneralDialogCallBack() {
                                @Override
                                public void onOk() {

                                    // REMOVE_ADS_BOUGHT is the ownership flag. An owned item is
                                    // refused before any coins are checked or spent.
                                    if (inAppPurchase.getId().equals("remove_ads") && TutorialManager.getTutorialValue("REMOVE_ADS_BOUGHT")) {
                                        Toast.makeText(activity, ""+inAppPurchase.getName() + " already bought!", Toast.LENGTH_LONG).show();
                                        return;
                                    }


                                    // Checks the balance before deducting, so coins never go below
                                    // the cost of the item. The flag is saved through
                                    // TutorialManager, which keeps the purchase on the next check.
                                    if (inAppPurchase.getId().equals("remove_ads")) {
                                        if (ArmyManager.army.getBlackCoins() < inAppPurchase.getCost()) {
                                            Toast.makeText(activity, "Not enough crystals", Toast.LENGTH_LONG).show();
                                            return;
                                        }

                                        ArmyManager.army.setBlackCoins(ArmyManager.army.getBlackCoins() - inAppPurchase.getCost());
                                        TutorialManager.setTutorialValue("REMOVE_ADS_BOUGHT", true);

                                        TutorialManager.saveOnLocal(activity);
                                        AnalyticsManager.logEvent(mFirebaseAnalytics, "spend_virtual_currency", AnalyticsManager.ITEM_CATEGORY.INAPP_CRYSTALS_SPENT, AnalyticsManager.ITEM_NAME.CRYSTALS_SPENT_SOURCE, inAppPurchase.getId());
                                        Toast.makeText(activity, inAppPurchase.getName() + " bought successfully!", Toast.LENGTH_LONG).show();
                                    }

                                    // Swaps crystals for resources. For example, with 120 coins, a
                                    // cost of 50 and an amount of 10000, the army ends with 70
                                    // coins and 10000 more resources. The refusal toast returns
                                    // before any change is made.
                                    if (inAppPurchase.getCategory().equals("Gold")) {
                                        if (ArmyManager.army.getBlackCoins() < inAppPurchase.getCost()) {
                                            Toast.makeText(activity, "Not enough crystals", Toast.LENGTH_LONG).show();
                                            return;
                                        }

                                        ArmyManager.army.setBlackCoins(ArmyManager.army.getBlackCoins() - inAppPurchase.getCost());
                                        ArmyManager.army.setResources(ArmyManager.army.getResources() + inAppPurchase.getAmount());

                                        TutorialManager.saveOnLocal(activity);
                                        AnalyticsManager.logEvent(mFirebaseAnalytics, "spend_virtual_currency", AnalyticsManager.ITEM_CATEGORY.INAPP_CRYSTALS_SPENT, AnalyticsManager.ITEM_NAME.CRYSTALS_SPENT_SOURCE, inAppPurchase.getId());
                                        Toast.makeText(activity, inAppPurchase.getName() + " bought successfully!", Toast.LENGTH_LONG).show();
                                    }
                                }

                                @Override
                                public void onCancel() {

                                }
                            },
                            false);
                }
            }
        });

    }


}
