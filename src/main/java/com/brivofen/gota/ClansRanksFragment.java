/*
 * Shows the clan rankings inside a fragment, fetching the clan list from the clans service every
 * time the view is created, without checking any cache. A successful response is stored in the
 * shared ArmyManager.clanItems and clears DirtyManager.updateClans, so ClansActivity reuses this
 * list on its next refresh. Row taps read from that shared list. They either open ClansActivity
 * for the army's own clan or warn that a clan is full, and no join request is made from here.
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

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.adapters.ClanItemsAdapter;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.AnalyticsManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.DirtyManager;
import com.brivofen.gota.vo.server.ClanItem;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ClansRanksFragment extends Fragment {

    private FirebaseAnalytics mFirebaseAnalytics;
    private ClanItemsAdapter clansItemsAdapter;

    public ClansRanksFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The analytics instance is taken here, before the view exists, and onViewCreated reports
        // the screen with it.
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

        AnalyticsManager.setCurrentScreen(getActivity(), mFirebaseAnalytics, AnalyticsManager.SCREEN.CLAN_RANKS);

        mFirebaseAnalytics = AnalyticsManager.getFirebaseAnalytics(getActivity());

        // get clans from server and populate listview
        getClansFromServer();
    }

    @Override
    public void onResume() {
        Log.e("DEBUG", "onResume of LoginFragment");
        super.onResume();
    }

    private boolean isInClan() {
        return ArmyManager.army.getClanId() != null;
    }

    private void getClansFromServer() {

        // As in ClansActivity, FIRST_LOGIN is sent when the army has no access token.
        String accToken = ArmyManager.army.getAccessToken() == null ? "FIRST_LOGIN" : ArmyManager.army.getAccessToken();
        RemoteService.getInstance().getClansServiceApi().getClans(accToken, new Callback<List<ClanItem>>() {
            @Override
            public void success(List<ClanItem> clanItems, Response response) {
                // An empty result is stored but no adapter is built. Either way the dirty flag is
                // cleared.
                if (clanItems.size() == 0) {
                    ArmyManager.clanItems = clanItems;
                } else {
                    ArmyManager.clanItems = clanItems;
                    populateListView(clanItems);
                }
                DirtyManager.updateClans = false;
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Failure changes neither the shared list nor the dirty flag.
                Log.i("CLANS", "get clans failed! " + retrofitError.getMessage());
            }
        });
    }

    /**
     * This method will populate given List<ClanItem> to this list view
     *
     * @param clanItems
     */
    private void populateListView(List<ClanItem> clanItems) {
        // The response can arrive after the fragment's view is gone. getView() then returns null
        // and nothing is built.
        if (getView() == null) {
            return;
        }
        ListView listViewRanks = (ListView) getView().findViewById(R.id.ranksListView);
        // Each call installs a new adapter and registers the click listener again.
        clansItemsAdapter = new ClanItemsAdapter(getActivity(), clanItems);
        listViewRanks.setAdapter(clansItemsAdapter);
        clansItemsAdapter.notifyDataSetChanged();
        onItemClick(listViewRanks);
    }

    private void onItemClick(ListView listViewRanks) {
        if (listViewRanks == null) {
            return;
        }
        listViewRanks.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long arg) {
                // position is looked up in the shared ArmyManager.clanItems, which this fragment
                // set to the same list it gave the adapter.
                if (ArmyManager.clanItems != null) {
                    ClanItem clanItem = ArmyManager.clanItems.get(position);

                    // The army's own clan opens ClansActivity. An army without a clan sees the
                    // full notice only at 50 or more members (e.g. 50, not 49). Every other tap
                    // does nothing.
                    if (isInClan() && clanItem.getId().equals(ArmyManager.army.getClanId())) {
                        Intent intent = new Intent(getContext(), ClansActivity.class);
                        startActivity(intent);
                    } else if (ArmyManager.army.getClanId() == null && clanItem.getMembersCount() >= 50) {
                        DialogManager.showGeneralDialog(getActivity(), getLayoutInflater(),
                                "JOIN CLAN", "Clan is full!",
                                "Please select a different clan",
                                false, true, "OK", "", null, false);
                    }
                }
            }
        });
    }

}
