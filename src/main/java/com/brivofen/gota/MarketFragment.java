/*
 * Shows the older market list inside a fragment, gated on army level. Once the view exists it
 * fetches items through MarketManager. On success it builds the list from
 * MarketManager.getMarketItemsForDisplay and checks for completed trades, and if that check
 * succeeds the list is rebuilt again. Below level 7 only the notice is shown and the add button
 * gets no listener, though the fetch still runs. Adding an item or acting on one goes through
 * DialogManager dialogs whose OK callbacks reload or redraw the list.
 */
package com.brivofen.gota;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.adapters.MarketItemsAdapter;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.dialogs.GeneralDialogCallBack;
import com.brivofen.gota.dialogs.RequestCallBack;
import com.brivofen.gota.storage.ActionsLogManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.MarketManager;
import com.brivofen.gota.vo.client.ActionLog;
import com.brivofen.gota.vo.server.MarketItem;

import java.util.Date;

public class MarketFragment extends Fragment {

    private MarketItemsAdapter marketItemsAdapter;
    private TextView tvEnabledText;
    private LinearLayout enabledContainer;
    private LinearLayout addItemContainer;
    private RequestCallBack requestCallBack;
    private GeneralDialogCallBack dialogCallBack;
    private int needsSelectedPosition;

    public MarketFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_market, container, false);
        return view;
    }

    /**
     * getView is valid from here on, which initUI depends on.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initUI();
        getMarketItemsFromServer();
    }

    /**
     * Failures are ignored, leaving whatever list was already shown.
     */
    private void getMarketItemsFromServer() {
        MarketManager.getMarketItemsFromServer(true, new RequestCallBack() {
            @Override
            public void onSuccess() {
                updateUI();
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * The fetch may finish after the view is gone; getView is then null and nothing is drawn.
     */
    private void updateUI() {
        if (getView() == null)
            return;
        initItemsList();
        checkForCompletedTrades();
    }

    private void initUI() {
        tvEnabledText = getView().findViewById(R.id.tvEnabledText);
        enabledContainer = getView().findViewById(R.id.enabledContainer);

        // Example: at level 6 the notice shows and the method returns before the add listener is
        // set. At level 7 the notice is hidden and the listener is attached.
        if (ArmyManager.army.getLevel() < 7) {
            tvEnabledText.setText("Trade market is available at level 7");
            enabledContainer.setVisibility(View.VISIBLE);
            return;
        } else
            enabledContainer.setVisibility(View.GONE);

        addItemContainer = getView().findViewById(R.id.addItemContainer);
        addItemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionsLogManager.addActionLog(new ActionLog(new Date().getTime(), HomeBaseActivity.SCREEN_NAME, "click_market_add_item"), getActivity());
                // The callback is built once and reused for later dialogs. Its OK resets
                // MarketManager.marketItems to null and fetches again, so the list is reloaded
                // after an item is added.
                if (dialogCallBack == null) {
                    dialogCallBack = new GeneralDialogCallBack() {
                        @Override
                        public void onOk() {
                            MarketManager.marketItems = null;
                            getMarketItemsFromServer();
                        }

                        @Override
                        public void onCancel() {

                        }
                    };
                }
                DialogManager.openAddMarketItemDialog(getActivity().getLayoutInflater(), getActivity(), dialogCallBack);
            }
        });

    }

    /**
     * Creates a fresh adapter over the current display list on each call and reattaches the click
     * listener. That listener reads the adapter field, so it always refers to the newest rows.
     */
    private void initItemsList() {
        if (getView() == null)
            return;
        ListView listView = (ListView) getView().findViewById(R.id.itemsView);
        marketItemsAdapter = new MarketItemsAdapter(getActivity(), MarketManager.getMarketItemsForDisplay());
        listView.setAdapter(marketItemsAdapter);
        marketItemsAdapter.notifyDataSetChanged();
        onMarketItemClick(listView);
    }

    /**
     * Runs after each successful fetch. When MarketManager reports success, the list is rebuilt
     * from its updated data.
     */
    private void checkForCompletedTrades() {
        MarketManager.checkForCompletedTrades(getActivity(), new RequestCallBack() {
            @Override
            public void onSuccess() {
                initItemsList();
            }

            @Override
            public void onFailure() {

            }
        });
    }

    private void onMarketItemClick (ListView listView) {
        if (listView == null)
            return;

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // OK on the trade dialog redraws the list from MarketManager data without a new
                // server fetch.
                MarketItem item = marketItemsAdapter.getItem(position);
                GeneralDialogCallBack dialogCallBack = new GeneralDialogCallBack() {
                    @Override
                    public void onOk() {
                        initItemsList();
                    }

                    @Override
                    public void onCancel() {

                    }
                };
                DialogManager.openTradeActionDialog(getLayoutInflater(), getActivity(), item, dialogCallBack);
            }
        });
    }

}
