/*
 * Lists the packs of one shop category and handles a tap according to the item's category.
 * onCreate reads the category set by the previous screen, has InAppManager prepare its purchases,
 * and fills the list. Tapping a gold item opens a confirm dialog that trades crystals for
 * resources on the local army. Any other item launches the store's billing flow with the product's
 * store details. The resource and crystal bars are redrawn on resume and after each crystal trade.
 */
package com.brivofen.gota;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.adapters.InAppItemsAdapter;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.dialogs.GeneralDialogCallBack;
import com.brivofen.gota.managers.ScreenManager;
import com.brivofen.gota.storage.AnalyticsManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.InAppManager;
import com.brivofen.gota.vo.client.InAppPurchase;

import java.util.List;

/**
 * Shop screen for one category: gold packs (paid with crystals) when ArmyManager.lastInAppCategory
 * is "GOLD", otherwise the crystal packs of the store. Store purchases go through InAppManager's
 * billing client, whose own listener credits them; this screen only launches the flow.
 */
public class InAppActivity extends AppCompatActivity {

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ScreenManager.hideSystemUI(this);
        setContentView(R.layout.activity_in_app);
        getSupportActionBar().hide();
        mFirebaseAnalytics = AnalyticsManager.getFirebaseAnalytics(this);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Any value other than exactly "GOLD", including null, selects the crystal packs. Calling
        // equals on the literal keeps a null category from throwing.
        boolean gold = "GOLD".equals(ArmyManager.lastInAppCategory);
        ((TextView) findViewById(R.id.tvTitle)).setText(gold ? R.string.in_app_title_gold : R.string.in_app_title_crystals);

        // Runs on every creation of this screen, before the items are read.
        InAppManager.initInAppPurchases();
        // Final because the click listener below indexes into the same list the adapter shows, so
        // a list position maps straight to an item.
        final List<InAppPurchase> items = InAppManager.getInAppsByCategory(gold ? InAppManager.CATEGORY_GOLD : InAppManager.CATEGORY_CRYSTALS);
        ListView listView = findViewById(R.id.inAppListView);
        listView.setAdapter(new InAppItemsAdapter(this, items, null, null));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InAppPurchase inAppPurchase = items.get(position);
                // The branch follows each item's own category rather than the screen's.
                if (inAppPurchase.getCategory().equals(InAppManager.CATEGORY_GOLD)) {
                    buyWithCrystals(inAppPurchase);
                } else {
                    buyInStore(inAppPurchase);
                }
            }
        });
    }

    /**
     * Gold packs cost crystals: the balance must cover the whole cost.
     */
    private void buyWithCrystals(final InAppPurchase inAppPurchase) {
        // Nothing is charged until the player confirms; both the balance check and the deduction
        // happen inside onOk.
        DialogManager.showSimpleDialog(this, getLayoutInflater(), "",
                getString(R.string.in_app_buy_title, inAppPurchase.getName()),
                getString(R.string.in_app_buy_text, inAppPurchase.getName(), inAppPurchase.getCost()),
                true, true, "Yes", "No", new GeneralDialogCallBack() {
                    @Override
                    public void onOk() {
                        // The balance is read at confirm time, not when the dialog opened. For
                        // example, with a cost of 50 and a balance of 40, the no-crystals dialog
                        // shows and nothing changes; with a balance of exactly 50, it drops to 0.
                        if (ArmyManager.army.getBlackCoins() < inAppPurchase.getCost()) {
                            DialogManager.showNoCrystalsDialog(InAppActivity.this);
                            return;
                        }
                        // Crystals go down by the cost and resources go up by the pack amount.
                        ArmyManager.army.setBlackCoins(ArmyManager.army.getBlackCoins() - inAppPurchase.getCost());
                        ArmyManager.army.setResources(ArmyManager.army.getResources() + inAppPurchase.getAmount());
                        // Writes the changed army to local storage right away, before the toast
                        // and the bar update.
                        ArmyManager.saveArmyOnLocal(InAppActivity.this);
                        AnalyticsManager.logEvent(mFirebaseAnalytics, "spend_virtual_currency", AnalyticsManager.ITEM_CATEGORY.INAPP_CRYSTALS_SPENT, AnalyticsManager.ITEM_NAME.CRYSTALS_SPENT_SOURCE, inAppPurchase.getId());
                        Toast.makeText(InAppActivity.this, getString(R.string.in_app_bought, inAppPurchase.getName()), Toast.LENGTH_LONG).show();
                        updateBars();
                    }

                    @Override
                    public void onCancel() {
                    }
                }, false);
    }

    /**
     * Store packs need the store's details for the product; without them (no billing connection)
     * nothing can be bought.
     */
    private void buyInStore(InAppPurchase inAppPurchase) {
        // The product details come from InAppManager's lookup by the item's id. The billing client
        // is checked too, because the flow is launched through it.
        SkuDetails skuDetails = InAppManager.getSkuById(inAppPurchase.getId());
        if (skuDetails == null || InAppManager.billingClient == null) {
            Toast.makeText(this, R.string.in_app_store_unavailable, Toast.LENGTH_LONG).show();
            return;
        }
        // Logged before launching, so this event counts attempts rather than completed purchases.
        AnalyticsManager.logEvent(mFirebaseAnalytics, "begin_checkout", AnalyticsManager.ITEM_CATEGORY.INAPP_CLICKED, AnalyticsManager.ITEM_NAME.INAPP_ID, skuDetails.getSku());
        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        // The returned result only says whether the store's purchase UI could be opened.
        BillingResult billingResult = InAppManager.billingClient.launchBillingFlow(this, flowParams);
        // A non-OK code means the store UI did not open; the player can tap the item again.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Toast.makeText(this, "Launching billing flow failed. Please try again...", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads the shared army each time, so the bars also reflect changes made on other screens.
     */
    private void updateBars() {
        ((TextView) findViewById(R.id.resourcesValue)).setText(String.valueOf(ArmyManager.army.getResources()));
        ((TextView) findViewById(R.id.blackCoinsValue)).setText(String.valueOf(ArmyManager.army.getBlackCoins()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redrawn on every resume, so the bars match the army after returning from another screen
        // or from the store flow.
        updateBars();
        AnalyticsManager.setCurrentScreen(this, mFirebaseAnalytics, AnalyticsManager.SCREEN.IN_APP);
    }
}
