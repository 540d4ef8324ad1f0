/*
 * Shows the players' market as a two-tab list of contracts and lets the player act on them.
 * onResume fetches every item for the optional clan and the country code into marketItemV2s.
 * populateList then filters that list by the selected tab's type and builds one row per item, with
 * a button whose label getActionText derives from type, status and ownership. A tap goes through
 * doClickLogic to handleSell or handleBuy, which choose the server status update from that label.
 * For trades they then adjust the locally saved army's gold and units, and refetch so the rows
 * show the new status.
 */
package com.brivofen.gota;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.dialogs.ColonyProfileDialog;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.dialogs.GeneralDialogCallBack;
import com.brivofen.gota.managers.ScreenManager;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.AnalyticsManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.AuctionsManager;
import com.brivofen.gota.storage.MarketManagerV2;
import com.brivofen.gota.storage.MilitaryTechManager;
import com.brivofen.gota.storage.TutorialManager;
import com.brivofen.gota.utils.DateUtils;
import com.brivofen.gota.utils.ImageUtils;
import com.brivofen.gota.utils.MathUtils;
import com.brivofen.gota.vo.server.Clan;
import com.brivofen.gota.vo.server.CountryV2;
import com.brivofen.gota.vo.server.MarketItemV2;

import java.util.List;
import java.util.stream.Collectors;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MarketActivity extends AppCompatActivity {

    /**
     * Equals one day in milliseconds.
     */
    public static long BUILD_TIME = 86400000L;
    /**
     * Holds the same text as the intent extra key read in onCreate.
     */
    public static String COUNTRY_CODE = "COUNTRY_CODE";

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Last list returned by the server for both tabs. It is null until the first successful fetch,
     * and tab switches refilter it instead of fetching again.
     */
    private List<MarketItemV2> marketItemV2s;

    private LinearLayout buyContainer;

    private LinearLayout itemsListContainer;

    /**
     * Sent unchanged with every fetch. It comes from the COUNTRY_CODE intent extra, so it is null
     * when the caller didn't set that extra.
     */
    private String countryCode;
    public CountryV2 country;
    /**
     * Optional; when no clan was passed the fetch sends a null clan id.
     */
    private Clan clan;

    /**
     * These positions must match the tab order in initTabs: tab 0 holds buy contracts and tab 1
     * sell offers. BUY and SELL are compared with item types ignoring case when populateList
     * filters.
     */
    public int BUY_POSITION = 0;
    public int SELL_POSITION = 1;
    public String BUY = "BUY";
    public String SELL = "SELL";

    /**
     * Index of the visible tab, written only by showView. It selects both the filter in
     * populateList and the type passed to the create screen.
     */
    private int selectedPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag and hidden system UI are applied before the layout is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ScreenManager.hideSystemUI(this);

        setContentView(R.layout.activity_market);
        this.getSupportActionBar().hide();

        countryCode = getIntent().getStringExtra("COUNTRY_CODE");
        // The clan extra is optional. No data is loaded here, because onResume always follows
        // onCreate and performs the first fetch.
        clan = (Clan)getIntent().getSerializableExtra("CLAN");
        LayoutInflater inflater = LayoutInflater.from(this);
        // Marks the clan market tutorial step as seen and persists it locally each time the screen
        // opens.
        TutorialManager.setTutorialValue("PLAYERS_MARKET_CLAN", true);
        TutorialManager.saveOnLocal(this);

        // initTabs reaches populateList before any data exists, so that call returns early; the
        // list is drawn when the fetch callback arrives.
        initUI();
        initTabs(0);
        initListeners();
        mFirebaseAnalytics = AnalyticsManager.getFirebaseAnalytics(this);
    }

    /**
     * Asks the market service for the items of the given clan and country, using the army's access
     * token. On success the whole list replaces marketItemV2s and the current tab is redrawn. On
     * failure only a toast appears and the old rows stay.
     */
    private void populateMarketItems() {
        RemoteService.getInstance().getMarketServiceV2Api().getMarketItems(ArmyManager.army.getAccessToken(),
                clan!=null? clan.getId(): null,
                countryCode,
                new Callback<List<MarketItemV2>>() {
                    @Override
                    public void success(List<MarketItemV2> marketItemV2List, Response response) {
                        marketItemV2s = marketItemV2List;
                        populateList();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Toast.makeText(MarketActivity.this, "Can't get market items!", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Rebuilds the rows for the current tab from marketItemV2s, removing the old rows first.
     * Example: with items of types SELL, buy and BUY and the buy tab selected, type is BUY, and
     * the two buy items each get a row in server order.
     */
    private void populateList() {
        if (marketItemV2s == null)
            return;
        int id=0;

        // The container is looked up on every call, so rows always go into
        // R.id.itemsListContainer.
        itemsListContainer = findViewById(R.id.itemsListContainer);
        itemsListContainer.removeAllViews();
        String type = selectedPosition == BUY_POSITION? BUY : SELL;

        if (marketItemV2s == null || marketItemV2s.size() == 0)
            return;

        List<MarketItemV2> finalList = marketItemV2s.stream().filter(sellBuyV2 -> sellBuyV2.getType().equalsIgnoreCase(type)).collect(Collectors.toList());

        for (MarketItemV2 marketItemV2: finalList) {
            View view = getLayoutInflater().inflate(R.layout.market_sell_buy_item_content, null);
            // Rows get sequential ids starting at zero within each rebuild.
            view.setId(id++);

            Button buy = view.findViewById(R.id.btnAction);
            String actionText = getActionText(marketItemV2);
            buy.setText(actionText);

            // An empty label means the player has no action on this item, so the row shows the
            // item's status text in place of the button.
            TextView tvStatus = view.findViewById(R.id.tvStatus);
            if (actionText == "") {
                buy.setVisibility(View.GONE);
                tvStatus.setVisibility(View.VISIBLE);
                tvStatus.setText(getStatusText(marketItemV2.getStatus()));
            } else {
                buy.setVisibility(View.VISIBLE);
                tvStatus.setVisibility(View.GONE);
            }


            ImageView ivImage = view.findViewById(R.id.ivImage);
            String imageName = marketItemV2.getUnit();
            // For this category the unit string is a military tech description, so the image comes
            // from the matching tech level rather than from the unit name.
            if (marketItemV2.getCategory().equals(MarketManagerV2.OPTION_4)) {
                imageName = MilitaryTechManager.getMilitaryTechLevelByDescription(marketItemV2.getUnit()).get().getImage();
            }
            if (imageName != null)
                ivImage.setImageResource(ImageUtils.getImageByName(imageName));

            TextView tvName = view.findViewById(R.id.tvName);
            tvName.setText(String.format("%s %s", DateUtils.getCommaSeperatedNumber(marketItemV2.getAmount()), marketItemV2.getUnit()));

            TextView tvActualValue = view.findViewById(R.id.tvActualValue);
            // The actual value is computed locally from category, unit and amount. The percentage
            // text then compares the list price against it through MathUtils.getPercentage.
            long actualValue = AuctionsManager.getUnitsActualValue(marketItemV2.getCategory(), marketItemV2.getUnit(), marketItemV2.getAmount());
            tvActualValue.setText( DateUtils.getCommaSeperatedNumber(actualValue));

            TextView tvOfferLabel = view.findViewById(R.id.tvOfferLabel);
            tvOfferLabel.setText(String.format("%s offer value", selectedPosition == SELL_POSITION ? "Sell" : "Buy"));
            TextView tvOfferValue = view.findViewById(R.id.tvOfferValue);
            TextView tvOfferValuePrecentage = view.findViewById(R.id.tvOfferValuePrecentage);

            tvOfferValue.setText(String.format("%s", DateUtils.getCommaSeperatedNumber(marketItemV2.getListPrice())));
            tvOfferValuePrecentage.setText(String.format(" (%s%% from actual value)", DateUtils.getCommaSeperatedNumber(MathUtils.getPercentage(marketItemV2.getListPrice(), actualValue))));

            TextView tvCreationTime = view.findViewById(R.id.tvCreationTime);
            tvCreationTime.setText(DateUtils.getCreationDate(marketItemV2.getCreationDate()));

            TextView tvInitiatorName = view.findViewById(R.id.tvInitiatorName);
            String initiatorName, initiatorId;
            // Sell offers are initiated by their seller and buy contracts by their buyer. Tapping
            // the underlined name opens that player's colony profile.
            if (MarketManagerV2.isSell(marketItemV2.getType())) {
                initiatorName =  marketItemV2.getSellerName();
                initiatorId = marketItemV2.getSellerId();
            } else {
                initiatorName = marketItemV2.getBuyerName();
                initiatorId = marketItemV2.getBuyerId();
            }

            tvInitiatorName.setText(initiatorName);
            tvInitiatorName.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            tvInitiatorName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ColonyProfileDialog.show(MarketActivity.this, initiatorId, null);
                }
            });


            view.setTag(marketItemV2);

            // The handler receives the button itself, and its current label decides which action
            // runs.
            buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doClickLogic(view, marketItemV2);
                }
            });

            itemsListContainer.addView(view);
        }
    }

    /**
     * Maps the server status for display. Only SOLD is renamed, to UNITS PROVIDED; every other
     * status is shown as it is.
     */
    private String getStatusText(String status) {
        if (status.equals("SOLD"))
            return "UNITS PROVIDED";
        return status;
    }

    /**
     * Routes by the item's exact type: SELL goes to handleSell, and any other type, including BUY,
     * goes to handleBuy. The cast relies on this being called only from the row's action button.
     */
    private void doClickLogic(View view, MarketItemV2 marketItem) {
        if (marketItem.getType().equals("SELL")) {
            handleSell((Button)view, marketItem);
        } else {
            handleBuy((Button)view, marketItem);
        }
    }

    /**
     * The button label chooses the action, so these literals must stay equal to the ones
     * getActionText returns. ACCEPT CONTRACT: the player supplies the units and is paid the list
     * price. Before confirming, the owned units are checked against the contract.
     */
    private void handleBuy(Button view, MarketItemV2 marketItemV2) {
        Button buyBtn = view;
        // Example: a contract for 100 units at 5,000 gold. If the player owns 80, the toast stops
        // here; if the player owns 120, the confirmation dialog opens.
        if (buyBtn.getText().equals("ACCEPT CONTRACT")) {
            long ownedAmount = MarketManagerV2.getUnitAmount(marketItemV2.getUnit(), marketItemV2.getCategory());
            if (ownedAmount < marketItemV2.getAmount()) {
                Toast.makeText(MarketActivity.this, "Not enough units", Toast.LENGTH_LONG).show();
                return;
            }
            DialogManager.showSimpleDialog(MarketActivity.this,
                    getLayoutInflater(),
                    "",
                    String.format("Accept Contract?"),
                    String.format("You will provide %s %s units for %s gold",
                            DateUtils.getCommaSeperatedNumber(marketItemV2.getAmount()),
                            marketItemV2.getUnit(),
                            DateUtils.getCommaSeperatedNumber(marketItemV2.getListPrice())),
                    true,
                    true,
                    "Ok",
                    "Cancel",
                    new GeneralDialogCallBack() {
                        @Override
                        public void onOk() {
                            RemoteService.getInstance().getMarketServiceV2Api().updateMarketItem(ArmyManager.army.getAccessToken(),
                                    marketItemV2.getId(),
                                    "SOLD",
                                    new Callback<String>() {
                                        @Override
                                        public void success(String s, Response response) {
                                            // Only after the server marks the item SOLD does the
                                            // local army gain the list price and give up the
                                            // contract amount, passed to giveReward as a negative
                                            // number. The army is saved before the list is
                                            // refetched.
                                            ArmyManager.army.setResources(ArmyManager.army.getResources() + marketItemV2.getListPrice());
                                            ArmyManager.saveArmyOnLocal(MarketActivity.this);
                                            AuctionsManager.giveReward(marketItemV2.getCategory(), marketItemV2.getUnit(), marketItemV2.getAmount() * -1, MarketActivity.this);
                                            populateMarketItems();

                                        }

                                        @Override
                                        public void failure(RetrofitError error) {
                                            Toast.makeText(MarketActivity.this, "Error buying market item", Toast.LENGTH_LONG).show();
                                        }
                                    });
                        }

                        @Override
                        public void onCancel() {

                        }
                    }, false);
        } else if (buyBtn.getText().equals("CANCEL")) {
            RemoteService.getInstance().getMarketServiceV2Api().updateMarketItem(ArmyManager.army.getAccessToken(),
                    marketItemV2.getId(),
                    "CANCELED",
                    new Callback<String>() {
                        @Override
                        public void success(String s, Response response) {
                            populateMarketItems();

                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Toast.makeText(MarketActivity.this, "Error canceling market item", Toast.LENGTH_LONG).show();
                        }
                    });
        } else if (buyBtn.getText().equals("CLAIM")) {
            // The button is disabled while the request is pending, so repeated taps can't send
            // another claim. It is re-enabled only on failure, because success refetches and
            // rebuilds the row.
            buyBtn.setEnabled(false);
            RemoteService.getInstance().getMarketServiceV2Api().updateMarketItem(ArmyManager.army.getAccessToken(),
                    marketItemV2.getId(),
                    "COMPLETED",
                    new Callback<String>() {
                        @Override
                        public void success(String s, Response response) {
                            // The buyer completes the contract: the list price is deducted from
                            // local gold and the contract amount of units is added.
                            ArmyManager.army.setResources(ArmyManager.army.getResources() - marketItemV2.getListPrice());
                            ArmyManager.saveArmyOnLocal(MarketActivity.this);
                            AuctionsManager.giveReward(marketItemV2.getCategory(), marketItemV2.getUnit(), marketItemV2.getAmount(), MarketActivity.this);
                            populateMarketItems();

                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Toast.makeText(MarketActivity.this, "Error claiming market item", Toast.LENGTH_LONG).show();
                            buyBtn.setEnabled(true);
                        }
                    });
        }
    }

    /**
     * Handles rows of SELL offers, again choosing the action by the label getActionText produced.
     * BUY pays the list price for the seller's units. CANCEL lets the seller withdraw an offer
     * nobody has bought. CLAIM lets the seller collect the gold once another player has bought it.
     */
    private void handleSell(Button view, MarketItemV2 marketItemV2) {
        Button buyBtn = view;
        if (buyBtn.getText().equals("BUY")) {
            // Example: with 3,000 gold and a list price of 5,000 the toast stops the purchase.
            // With exactly 5,000 the dialog opens, since only a lower balance is rejected.
            if (ArmyManager.army.getResources() < marketItemV2.getListPrice()) {
                Toast.makeText(MarketActivity.this, "Not enough gold", Toast.LENGTH_LONG).show();
                return;
            }

            DialogManager.showSimpleDialog(MarketActivity.this,
                    getLayoutInflater(),
                    "",
                    String.format("Buy Contract?"),
                    String.format("You will get %s gold for %s %s units",
                            DateUtils.getCommaSeperatedNumber(marketItemV2.getListPrice()),
                            DateUtils.getCommaSeperatedNumber(marketItemV2.getAmount()),
                            marketItemV2.getUnit()),
                    true,
                    true,
                    "Ok",
                    "Cancel",
                    new GeneralDialogCallBack() {
                        @Override
                        public void onOk() {
                            RemoteService.getInstance().getMarketServiceV2Api().updateMarketItem(ArmyManager.army.getAccessToken(),
                                    marketItemV2.getId(),
                                    "BOUGHT",
                                    new Callback<String>() {
                                        @Override
                                        public void success(String s, Response response) {
                                            // Gold and units change locally only after the server
                                            // accepts BOUGHT: gold drops by the list price and the
                                            // offered amount of units is added.
                                            ArmyManager.army.setResources(ArmyManager.army.getResources() - marketItemV2.getListPrice());
                                            ArmyManager.saveArmyOnLocal(MarketActivity.this);
                                            AuctionsManager.giveReward(marketItemV2.getCategory(), marketItemV2.getUnit(), marketItemV2.getAmount(), MarketActivity.this);
                                            populateMarketItems();

                                        }

                                        @Override
                                        public void failure(RetrofitError error) {
                                            Toast.makeText(MarketActivity.this, "Error buying market item", Toast.LENGTH_LONG).show();
                                        }
                                    });
                        }

                        @Override
                        public void onCancel() {

                        }
                    }, false);
        } else if (buyBtn.getText().equals("CANCEL")) {
            RemoteService.getInstance().getMarketServiceV2Api().updateMarketItem(ArmyManager.army.getAccessToken(),
                    marketItemV2.getId(),
                    "CANCELED",
                    new Callback<String>() {
                        @Override
                        public void success(String s, Response response) {
                            populateMarketItems();

                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Toast.makeText(MarketActivity.this, "Error canceling market item", Toast.LENGTH_LONG).show();
                        }
                    });
        } else if (buyBtn.getText().equals("CLAIM")) {
            // Disabled during the request for the same reason as the CLAIM branch of handleBuy.
            buyBtn.setEnabled(false);
            RemoteService.getInstance().getMarketServiceV2Api().updateMarketItem(ArmyManager.army.getAccessToken(),
                    marketItemV2.getId(),
                    "COMPLETED",
                    new Callback<String>() {
                        @Override
                        public void success(String s, Response response) {
                            // Seller side of the trade: the list price is credited, and the
                            // offered amount is removed through a negative giveReward amount.
                            ArmyManager.army.setResources(ArmyManager.army.getResources() + marketItemV2.getListPrice());
                            ArmyManager.saveArmyOnLocal(MarketActivity.this);
                            AuctionsManager.giveReward(marketItemV2.getCategory(), marketItemV2.getUnit(), marketItemV2.getAmount() * -1, MarketActivity.this);
                            populateMarketItems();

                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Toast.makeText(MarketActivity.this, "Error claiming market item", Toast.LENGTH_LONG).show();
                            buyBtn.setEnabled(true);
                        }
                    });
        }
    }

    /**
     * Derives the row's button label from type, status and whether the current army initiated the
     * item. For a SELL offer, CREATED gives CANCEL to its seller and BUY to others, and BOUGHT
     * gives CLAIM to the seller only. For a BUY contract, CREATED gives CANCEL to its buyer and
     * ACCEPT CONTRACT to others, and SOLD gives CLAIM to the buyer only. Every other combination
     * returns an empty label, which hides the button.
     */
    private String getActionText(MarketItemV2 marketItemV2) {
        if (marketItemV2.getType().equals("SELL")) {
            if (marketItemV2.getStatus().equals("CREATED")) {
                if (marketItemV2.getSellerId().equals(ArmyManager.army.getId())) {
                    return "CANCEL";
                } else {
                    return "BUY";
                }
            } else if (marketItemV2.getStatus().equals("BOUGHT")) {
                if (marketItemV2.getSellerId().equals(ArmyManager.army.getId())) {
                    return "CLAIM";
                }
            }
        } else if (marketItemV2.getType().equals("BUY")) {
            if (marketItemV2.getStatus().equals("CREATED")) {
                if (marketItemV2.getBuyerId().equals(ArmyManager.army.getId())) {
                    return "CANCEL";
                } else {
                    return "ACCEPT CONTRACT";
                }
            } else if (marketItemV2.getStatus().equals("SOLD")) {
                if (marketItemV2.getBuyerId().equals(ArmyManager.army.getId())) {
                    return "CLAIM";
                }
            }

        }
        return "";
    }

    /**
     * Adds the two tabs in the order the position constants expect, registers the change listener,
     * then selects the requested tab. showView is called directly at the end, so the list and
     * button label match the start position even when the select call fires no selection event.
     */
    private void initTabs(int position) {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("Buy contracts"));
        tabLayout.addTab(tabLayout.newTab().setText("Sell"));

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showView(tab.getPosition());
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}
            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });
        final TabLayout.Tab tab = tabLayout.getTabAt(position);
        tab.select();
        showView(position);
    }

    /**
     * Records the tab, relabels the create button for that type, and redraws from the list already
     * loaded.
     */
    private void showView(int position) {
        selectedPosition = position;
        Button btnNewItem = findViewById(R.id.btnNewItem);
        btnNewItem.setText(position == SELL_POSITION? "Create sell offer" : "Create buy contract");
        populateList();
    }

    FrameLayout tutorialContainer;
    private void initUI() {
        TextView tvTitle = this.findViewById(R.id.tvTitle);
        tvTitle.setTypeface(Typeface.createFromAsset(getAssets(), "GothamBlack.otf"));


        buyContainer = findViewById(R.id.buyContainer);
        itemsListContainer = findViewById(R.id.sellContainer);
    }

    private void initListeners() {
        Button btnBack = this.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Opens the creation screen with the visible tab's type. On return onResume fetches again,
        // so a new item appears without extra code here.
        Button btnNewItem = findViewById(R.id.btnNewItem);
        btnNewItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MarketActivity.this, CreateMarketItemActivity.class);
                intent.putExtra(CreateMarketItemActivity.TYPE, selectedPosition == BUY_POSITION ? "BUY" : "SELL");
                startActivity(intent);
            }
        });

    }

    /**
     * Runs after onCreate and on every return to this screen, so the list is reloaded from the
     * server each time the activity becomes visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        populateMarketItems();

        AnalyticsManager.setCurrentScreen(this, mFirebaseAnalytics, AnalyticsManager.SCREEN.MARKET);
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
