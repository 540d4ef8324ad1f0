/*
 * Runs the player-to-player market, where offers trade an amount of one unit for another among
 * five natural resources and gold. updateAddItemView stores the add-offer form's pickers and
 * spinner positions in static fields, which addMarketItem reads later, so the form must be set up
 * first. tradeMarketItem and cancelMarketItem send status changes for an offer and, on success,
 * refresh the static marketItems cache through getMarketItemsFromServer. checkForCompletedTrades
 * scans that cache for the player's own completed offers, shows each one and marks it deleted on
 * the server.
 */
package com.brivofen.gota.storage;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.MessagesActivity;
import com.brivofen.gota.adapters.ResourceItemWithNameAdapter;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.dialogs.GeneralDialogCallBack;
import com.brivofen.gota.dialogs.RequestCallBack;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.utils.ImageUtils;
import com.brivofen.gota.vo.server.ArmyItem;
import com.brivofen.gota.vo.server.MarketItem;
import com.brivofen.gota.vo.server.NaturalResource;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MarketManager {

    /**
     * Status strings sent with updateMarketItem: IN_PROGRESS when accepting an offer, CANCELED
     * when withdrawing it, and DELETED after the initiator has been shown a completed trade.
     * COMPLETED is only compared against here, never sent.
     */
    public static final String IN_PROGRESS = "IN_PROGRESS";
    public static final String COMPLETED = "COMPLETED";
    public static final String CANCELED = "CANCELED";
    public static final String DELETED = "DELETED";
    /**
     * Form widgets from the last updateAddItemView call. addMarketItem reads the pickers' values,
     * so it needs that setup to have run first.
     */
    private static Spinner giveOptionsSpinner;
    private static Spinner needsOptionsSpinner;
    private static NumberPicker giveNumberPicker;
    private static NumberPicker needsNumberPicker;
    /**
     * Units offered in both spinners; a spinner position indexes this list. "GOLD" maps to the
     * army's resources value, and every other name is looked up with getNaturalResourceByName.
     */
    private static ArrayList<String> options = new ArrayList<String>() {{
        add("Timber");
        add("Iron");
        add("Oil");
        add("Diamonds");
        add("Uranium");
        add("GOLD");
    }};
    /**
     * Both default to 0, which is "Timber", until a spinner reports a selection.
     */
    private static int needsSelectedPosition;
    private static int givesSelectedPosition;
    /**
     * Holds the list from the last successful fetch and stays null until then;
     * getMarketItemsForDisplay iterates it, so it needs one load first.
     */
    public static List<MarketItem> marketItems;


    /**
     * Switches the shared item layout into add mode and binds both sides of the form; this must
     * run before addMarketItem.
     */
    public static void updateAddItemView(View v, Activity activity) {
        updateTitle(v);
        updateNeeds(v, activity);
        updateGives(v, activity);
    }

    /**
     * Fills the view for an existing offer: first who made it, then what it gives and what it asks
     * for.
     */
    public static void updateTradeActionView(final MarketItem marketItem, View v, Activity activity) {
        updateCreatedBy(v, marketItem, activity);
        updateTradeItems(v, marketItem);
    }


    /**
     * The line2 views show what the initiator gives and the line3 views what they ask for, each as
     * an amount plus the image for that unit name.
     */
    private static void updateTradeItems(View v, MarketItem marketItem) {
        TextView line2Value = (TextView) v.findViewById(R.id.line2Value);
        line2Value.setText(String.valueOf(marketItem.getGivesAmount()));
        ImageView line2Iv = (ImageView) v.findViewById(R.id.line2Iv);
        line2Iv.setImageResource(ImageUtils.getImageByName(marketItem.getGivestUnit()));

        TextView line3Value = (TextView) v.findViewById(R.id.line3Value);
        line3Value.setText(String.valueOf(marketItem.getNeedsAmount()));
        ImageView line3Iv = (ImageView) v.findViewById(R.id.line3Iv);
        line3Iv.setImageResource(ImageUtils.getImageByName(marketItem.getNeedsUnit()));
    }

    /**
     * Tapping the link sets MessagesManager's static recipient fields to the initiator, marks the
     * message as non-clan and then opens MessagesActivity.
     */
    private static void updateCreatedBy(View v, final MarketItem marketItem, final Activity activity) {
        TextView line1ValueText = ((TextView) v.findViewById(R.id.line1Value));
        line1ValueText.setText(String.valueOf(marketItem.getInitiator().getName()));
        TextView line1link = (TextView) v.findViewById(R.id.line1link);
        line1link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                MessagesManager.toId = marketItem.getInitiator().getId();
                MessagesManager.to = marketItem.getInitiator().getName();
                MessagesManager.isClan = false;
                Intent intent = new Intent(activity, MessagesActivity.class);
                activity.startActivity(intent);
            }
        });
        ImageView line1Iv = ((ImageView) v.findViewById(R.id.line1Iv));
        // The flag is set only when the country code resolves; otherwise the image view keeps
        // whatever the layout gave it.
        if (CountriesManager.getCountryByCode(marketItem.getInitiator().getCountryCode()) != null)
            line1Iv.setImageResource(CountriesManager.getCountryByCode(marketItem.getInitiator().getCountryCode()).getFlag());
    }

    /**
     * The picker allows 1 to 50000 without wraparound, so the offered amount always stays in that
     * range. The spinner only records its position, which addMarketItem reads later.
     */
    private static void updateGives(View v, Activity activity) {
        giveNumberPicker = (NumberPicker) v.findViewById(R.id.giveNumberPicker);
        giveNumberPicker.setMinValue(1);
        giveNumberPicker.setMaxValue(50000);
        giveNumberPicker.setValue(1);
        giveNumberPicker.setWrapSelectorWheel(false);

        giveOptionsSpinner = (Spinner) v.findViewById(R.id.giveOptionsSpinner);
        ResourceItemWithNameAdapter spinnerArrayAdapter = new ResourceItemWithNameAdapter(activity, R.layout.resource_item_name_content, options);
        giveOptionsSpinner.setAdapter(spinnerArrayAdapter);
        giveOptionsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                givesSelectedPosition = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Mirrors updateGives for the requested side, storing into needsNumberPicker and
     * needsSelectedPosition.
     */
    private static void updateNeeds(View v, Activity activity) {
        needsNumberPicker = (NumberPicker) v.findViewById(R.id.needsNumberPicker);
        needsNumberPicker.setMinValue(1);
        needsNumberPicker.setMaxValue(50000);
        needsNumberPicker.setValue(1);
        needsNumberPicker.setWrapSelectorWheel(false);

        needsOptionsSpinner = (Spinner) v.findViewById(R.id.needsOptionsSpinner);
        ResourceItemWithNameAdapter spinnerArrayAdapter = new ResourceItemWithNameAdapter(activity, R.layout.resource_item_name_content, options);
        needsOptionsSpinner.setAdapter(spinnerArrayAdapter);
        needsOptionsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                needsSelectedPosition = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Reuses a market item layout as the form header: hides the thumbnail and subtitle and sets a
     * fixed title.
     */
    private static void updateTitle(View v) {
        ((ImageView) v.findViewById(R.id.thumbnailImageView)).setVisibility(View.GONE);
        ((TextView) v.findViewById(R.id.tvMarketItem)).setText("ADD MARKET ITEM");
        ((TextView) v.findViewById(R.id.tvSubTitle)).setVisibility(View.GONE);
    }

    /**
     * Only checks that the offered amount is held. Nothing is deducted locally here. Returns true
     * once the request is sent, before the server answers. On failure the error is printed and
     * shown as a toast, and the callback is not called.
     */
    public static boolean addMarketItem(Activity activity, View v, final GeneralDialogCallBack generalDialogCallBack) {

        // Only the offered side is checked; the requested unit and amount are sent as chosen.
        String giveUnit = options.get(givesSelectedPosition);

        if (giveUnit.equals("GOLD")) {
            // Gold is compared with the army's resources. For example, holding 300 and offering
            // 500 shows the no-gold dialog and returns false without sending a request.
            if (ArmyManager.army.getResources() < giveNumberPicker.getValue()) {
                DialogManager.showNoGoldDialog(activity);
                return false;
            }
        } else {
            NaturalResource naturalResourceByName = ArmyManager.getNaturalResourceByName(options.get(givesSelectedPosition));
            if (naturalResourceByName.getAmount() < giveNumberPicker.getValue()) {
                Toast.makeText(activity, "Units requirements are not met! Mine the required natural resources", Toast.LENGTH_LONG).show();
                return false;
            }
        }

        // The timestamp is in milliseconds since the epoch. The initiator carries only the local
        // army's id, name and country code.
        MarketItem marketItem = new MarketItem();
        marketItem.setDate(new Date().getTime());
        ArmyItem initiator = new ArmyItem();
        initiator.setId(ArmyManager.army.getId());
        initiator.setName(ArmyManager.army.getName());
        initiator.setCountryCode(ArmyManager.army.getCountryCode());
        marketItem.setInitiator(initiator);

        marketItem.setNeedsAmount(needsNumberPicker.getValue());
        marketItem.setNeedsUnit(options.get(needsSelectedPosition));

        marketItem.setGivesAmount(giveNumberPicker.getValue());
        marketItem.setGivestUnit(options.get(givesSelectedPosition));

        RemoteService.getInstance().getMarketServiceApi().createMarketItem(marketItem, "", new Callback<MarketItem>() {
            @Override
            public void success(MarketItem marketItem, Response response) {
                generalDialogCallBack.onOk();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                System.out.println(retrofitError);
                Toast.makeText(activity, "Error creating market item.", Toast.LENGTH_LONG).show();
            }
        });
        return true;
    }

    /**
     * The accepter's side of a trade. The needed amount must be held, then both sides are applied
     * locally once the server accepts the trade.
     */
    public static boolean tradeMarketItem(MarketItem marketItem, Activity activity, View v, final GeneralDialogCallBack generalDialogCallBack) {
        // The check is against the offer's needs side, which is what the accepter pays.
        String needsUnit = marketItem.getNeedsUnit();
        if (needsUnit.equals("GOLD")) {
            if (ArmyManager.army.getResources() < marketItem.getNeedsAmount()) {
                Toast.makeText(activity, "Not enough gold", Toast.LENGTH_LONG).show();
                return false;
            }
        } else {
            NaturalResource naturalResourceByName = ArmyManager.getNaturalResourceByName(marketItem.getNeedsUnit());
            if (naturalResourceByName.getAmount() < marketItem.getNeedsAmount()) {
                Toast.makeText(activity, "Units requirements are not met! Mine the required natural resources", Toast.LENGTH_LONG).show();
                return false;
            }
        }

        // The item is sent with IN_PROGRESS status. Both sides are applied and saved locally only
        // once this request succeeds.
        RemoteService.getInstance().getMarketServiceApi().updateMarketItem(marketItem, IN_PROGRESS, "", new Callback<String>() {
            @Override
            public void success(String result, Response response) {
                // Adds what the offer gives, then subtracts what it needs. Example: an offer
                // giving 100 Iron for 50 GOLD, accepted while holding 80 gold, leaves 30 gold and
                // raises Iron by 100.
                String givesUnit = marketItem.getGivestUnit();
                if (givesUnit.equals("GOLD")) {
                    ArmyManager.army.setResources(ArmyManager.army.getResources() + marketItem.getGivesAmount());
                } else {
                    NaturalResource naturalResourceByName = ArmyManager.getNaturalResourceByName(marketItem.getGivestUnit());
                    naturalResourceByName.setAmount(naturalResourceByName.getAmount() + marketItem.getGivesAmount());
                }

                if (needsUnit.equals("GOLD")) {
                    ArmyManager.army.setResources(ArmyManager.army.getResources() - marketItem.getNeedsAmount());
                } else {
                    NaturalResource naturalResourceByName = ArmyManager.getNaturalResourceByName(marketItem.getNeedsUnit());
                    naturalResourceByName.setAmount(naturalResourceByName.getAmount() - marketItem.getNeedsAmount());
                }
                // Saves after both balance changes and then calls onOk; the refresh below calls
                // onOk a second time if it succeeds.
                ArmyManager.saveArmyOnLocal(activity);
                generalDialogCallBack.onOk();
                getMarketItemsFromServer(true, new RequestCallBack() {
                    @Override
                    public void onSuccess() {
                        generalDialogCallBack.onOk();
                    }

                    @Override
                    public void onFailure() {

                    }
                });
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Toast.makeText(activity, "Error completing trade.", Toast.LENGTH_LONG).show();
            }
        });
        return true;
    }

    /**
     * Scans only the cached list and returns without any request when nothing has loaded. For each
     * COMPLETED offer made by this army, it shows the completed-trade dialog, sends DELETED and,
     * after a successful refresh, calls requestCallBack.onSuccess. The callback therefore runs
     * once per such offer, and never when no offer matches.
     */
    public static void checkForCompletedTrades(FragmentActivity activity, RequestCallBack requestCallBack) {
        if (marketItems == null)
            return;
        for (final MarketItem mi : marketItems) {
            if (mi.getStatus().equals(COMPLETED) && mi.getInitiator().getId().equals(ArmyManager.army.getId())) {
                DialogManager.showCompletedTrade(activity, mi);
                RemoteService.getInstance().getMarketServiceApi().updateMarketItem(mi, DELETED, "", new Callback<String>() {
                    @Override
                    public void success(String marketItem, Response response) {
                        getMarketItemsFromServer(true, new RequestCallBack() {
                            @Override
                            public void onSuccess() {
                                requestCallBack.onSuccess();
                            }

                            @Override
                            public void onFailure() {

                            }
                        });
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {

                    }
                });
            }
        }
    }


    /**
     * Without forceReload, a loaded cache answers onSuccess at once, synchronously, with no
     * request. Otherwise a successful fetch replaces the cache; on failure the old cache stays and
     * onFailure runs. A null callback is allowed on every path.
     */
    public static void getMarketItemsFromServer(boolean forceReload, final RequestCallBack requestCallBack) {
        if (marketItems != null && !forceReload) {
            if (requestCallBack != null)
                requestCallBack.onSuccess();
            return;
        }
        RemoteService.getInstance().getMarketServiceApi().getMarketItems("", 100, new Callback<List<MarketItem>>() {
            @Override
            public void success(List<MarketItem> items, Response response) {
                marketItems = items;
                if (requestCallBack != null)
                    requestCallBack.onSuccess();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (requestCallBack != null)
                    requestCallBack.onFailure();
            }
        });

    }


    /**
     * Drops only COMPLETED entries, so IN_PROGRESS, CANCELED and DELETED ones stay in the list. It
     * throws if the cache has never loaded.
     */
    public static List<MarketItem> getMarketItemsForDisplay() {
        List<MarketItem> list = new ArrayList<>();
        for (MarketItem item : marketItems) {
            if (!item.getStatus().equals(COMPLETED)) {
                list.add(item);
            }
        }
        return list;
    }


    /**
     * Sends the CANCELED status and changes no local balances. Returns true as soon as the request
     * is sent. onOk runs on success and again after a successful refresh, and a failure shows a
     * toast.
     */
    public static boolean cancelMarketItem(MarketItem marketItem, Activity activity, View v, final GeneralDialogCallBack generalDialogCallBack) {
        RemoteService.getInstance().getMarketServiceApi().updateMarketItem(marketItem, CANCELED, "", new Callback<String>() {
            @Override
            public void success(String marketItem, Response response) {
                generalDialogCallBack.onOk();
                getMarketItemsFromServer(true, new RequestCallBack() {
                    @Override
                    public void onSuccess() {
                        generalDialogCallBack.onOk();
                    }

                    @Override
                    public void onFailure() {

                    }
                });
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Toast.makeText(activity, "Error canceling trade.", Toast.LENGTH_LONG).show();
            }
        });
        return true;
    }
}
