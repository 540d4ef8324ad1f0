/*
 * Shows the army rankings in a fragment and lets the player target or message another army from a
 * row. When the view is created, getRanksFromServer reuses ArmyManager.armyItems if it is set.
 * Otherwise it requests ranks for the army's rank and stores a non-empty result there.
 * populateListView builds the adapter, scrolls toward the player's own position and attaches the
 * tap handler, which reads rows from that same shared list. The tap dialog's onOk puts the army on
 * target through OnTargetManager, and its onCancel prepares a private message through
 * MessagesManager.
 */
package com.brivofen.gota;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.adapters.RanksItemAdapter;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.dialogs.GeneralDialogCallBack;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.AnalyticsManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.MessagesManager;
import com.brivofen.gota.storage.OnTargetManager;
import com.brivofen.gota.vo.server.ArmyItem;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ColoniesRanksFragment extends Fragment {

    private FirebaseAnalytics mFirebaseAnalytics;
    private RanksItemAdapter rankItemsAdapter = null;

    public ColoniesRanksFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = AnalyticsManager.getFirebaseAnalytics(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_generic_ranks, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        AnalyticsManager.setCurrentScreen(getActivity(), mFirebaseAnalytics, AnalyticsManager.SCREEN.COLONY_RANKS);

        // get ranks from server and populate listview
        getRanksFromServer();
    }

    /**
     * This method will use the cached ranks if there are any. otherwise it will get them from server.
     */
    private void getRanksFromServer() {
        // Once ArmyManager.armyItems is set, this fragment never requests again and shows the
        // cached rows as they were fetched.
        if (ArmyManager.armyItems != null) {
            populateListView(ArmyManager.armyItems);
        } else {
            String accToken = ArmyManager.army.getAccessToken() == null ? "FIRST_LOGIN" : ArmyManager.army.getAccessToken();
            // lastId is the id of the first entry in OnTargetManager.armyItems, or null when that
            // list is null or empty. It is sent along with the token and the army's rank.
            String lastId = null;
            if (OnTargetManager.armyItems != null && OnTargetManager.armyItems.size() > 0 ) {
                lastId = OnTargetManager.armyItems.get(0).getId();
            }
            RemoteService.getInstance().getRanksServiceApi().getRanks(accToken, ArmyManager.army.getRank(), lastId, new Callback<List<ArmyItem>>() {
                @Override
                public void success(List<ArmyItem> armyItems, Response response) {
                    // An empty response leaves the cache unset and builds no list, so the next
                    // view creation requests again.
                    if (armyItems.size() > 0) {
                        ArmyManager.armyItems = armyItems;
                        populateListView(armyItems);
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    Log.i("RANKS", "get ranks failed! " + retrofitError.getMessage());
                }
            });
        }

    }

    /**
     * This method will populate given List<ArmyItem> to this list view
     *
     * @param armyItems
     */
    private void populateListView(List<ArmyItem> armyItems) {
        // Returns when the view is already gone, for example when the response arrives after the
        // user left the screen.
        if (getView() == null) {
            return;
        }
        ListView listViewRanks = (ListView) getView().findViewById(R.id.ranksListView);
        rankItemsAdapter = new RanksItemAdapter(getActivity(), armyItems);
        listViewRanks.setAdapter(rankItemsAdapter);
        rankItemsAdapter.notifyDataSetChanged();
        // Scrolls toward the row index returned by ArmyManager.findPositionOfMe.
        listViewRanks.smoothScrollToPosition(ArmyManager.findPositionOfMe());
        onItemClick(listViewRanks);
    }

    private void onItemClick(ListView listViewRanks) {
        if (listViewRanks == null) {
            return;
        }
        listViewRanks.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long arg) {

                // A known army with no id ignores every tap. Past that, tapping the army's own row
                // is ignored too, so only other armies open the dialog.
                if (ArmyManager.army != null && ArmyManager.army.getId() == null) {
                    return;
                }

                // position indexes the shared ArmyManager.armyItems, the list the adapter was
                // built from in both branches of getRanksFromServer.
                final ArmyItem armyItem = ArmyManager.armyItems.get(position);

                if (ArmyManager.army.getId().equals(armyItem.getId())) {
                    return;
                }
                GeneralDialogCallBack callback = new GeneralDialogCallBack() {
                    @Override
                    public void onOk() {
                        // Only the name and id are copied into a fresh ArmyItem before it is
                        // handed to OnTargetManager.
                        ArmyItem army = new ArmyItem();
                        army.setName(armyItem.getName());
                        army.setId(armyItem.getId());
                        OnTargetManager.setArmy(army, getActivity());
                        Toast.makeText(getActivity(), "We got him on our target!!", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onCancel() {
                        // The recipient fields are set first, with isClan false because the
                        // recipient is a single army.
                        MessagesManager.toId = armyItem.getId();
                        MessagesManager.to = armyItem.getName();
                        MessagesManager.isClan = false;

                        // When fromMessages is set, it is only cleared and no chat is opened,
                        // though the recipient fields above remain set. Otherwise toMessages is
                        // raised and ChatRoomActivity starts.
                        if (MessagesManager.fromMessages) {
                            MessagesManager.fromMessages = false;
                        } else {
                            MessagesManager.toMessages = true;
                            Intent intent = new Intent(getActivity(), ChatRoomActivity.class);
                            startActivity(intent);
                        }
                    }
                };
                DialogManager.showGeneralDialog(getActivity(), getLayoutInflater(), armyItem.getName(),
                        "What action would you like to do?",
                        "You can send a private message or put on target to be able to attack him",
                        true, true, "PUT ON TARGET", "MESSAGE", callback, false);
            }
        });
    }
}
