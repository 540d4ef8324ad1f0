/*
 * Shows the player's war events and lets them start a new one. refreshUI fetches WAR events for
 * the army's country from the events service. It then either fills a ListView through
 * WarItemsAdapter or flips to a second panel when there are none. It also wires the
 * new-relationship button to a dialog that posts a new event and then calls refreshUI again. A
 * Handler started once per view re-posts refreshRunner every ArmyManager.SECOND to redraw the
 * list, and onDestroyView cancels it. Responses can arrive after the view is gone, so the success
 * callbacks check getView() and the add-event failure checks getActivity() before touching the UI.
 */
package com.brivofen.gota;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.adapters.WarItemsAdapter;
import com.brivofen.gota.callbacks.WarLogClickCallBack;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.dialogs.StartWarDialogCallBack;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.AnalyticsManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.EventsManager;
import com.brivofen.gota.storage.LocalStorageManager;
import com.brivofen.gota.vo.client.CountryDescriptor;
import com.brivofen.gota.vo.server.Event;
import com.tuyenmonkey.mkloader.MKLoader;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DiplomacyWarsFragment extends Fragment {

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Last non-empty list returned by the events fetch, and it is what the start-war dialog
     * receives. It stays null until a fetch returns at least one event, and a later empty result
     * leaves the previous list in place.
     */
    private List<Event> currentEvents;

    private WarItemsAdapter itemsAdapter;
    private AlertDialog startWarDialog;

    private ListView listView;

    /**
     * Non-null exactly while the refresh loop is running. startRefreshTimer relies on that to
     * avoid posting a second loop, and onDestroyView sets it back to null so a recreated view can
     * start again.
     */
    private Handler refreshHandler;

    private ViewFlipper viewFlipper;

    /**
     * Redraws the current adapter once per ArmyManager.SECOND by re-posting itself; the field is
     * read when run() executes, so the self-reference resolves to this same Runnable. Until a
     * fetch has built an adapter, each tick only re-posts.
     */
    private Runnable refreshRunner = new Runnable() {
        @Override
        public void run() {
            if(itemsAdapter != null){
                itemsAdapter.notifyDataSetChanged();
            }
            refreshHandler.postDelayed(refreshRunner, ArmyManager.SECOND);
        }
    };

    public DiplomacyWarsFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = AnalyticsManager.getFirebaseAnalytics(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_diplomacy_wars, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // refreshUI looks up every widget through getView(), so the first fetch and the button
        // wiring can only happen once the view exists.
        refreshUI();

        startRefreshTimer();
    }

    /**
     * Called on view creation, after a successful new relationship, and from the adapter's refresh
     * callback. Each call resets the flipper to its first child, issues a new fetch and replaces
     * the button's click listener.
     */
    private void refreshUI() {
        final MKLoader pbLoading = getView().findViewById(R.id.pbLoading);
        viewFlipper = ((ViewFlipper)getView().findViewById(R.id.viewFlipper));
        viewFlipper.setDisplayedChild(0);

        final LinearLayout infoContainer = ((LinearLayout)getView().findViewById(R.id.infoContainer));
        final FrameLayout loadingContainer = ((FrameLayout)getView().findViewById(R.id.loadingContainer));
        
        // The double-brace ArrayList is an anonymous subclass whose initializer adds WAR, so the
        // request filters on that single event type for the army's own country code.
        RemoteService.getInstance().getEventsServiceApi().getEvents(ArmyManager.army.getAccessToken(), new ArrayList<EventsManager.EventType>(){{
            add(EventsManager.EventType.WAR);
        }}, ArmyManager.army.getCountryCode(), new Callback<List<Event>>() {
            @Override
            public void success(List<Event> events, Response response) {
                // The response can arrive after onDestroyView, when getView() is null and the
                // lookups below would throw, so it is dropped.
                if(getView() == null){
                    return;
                }
                // With at least one event, a new adapter replaces any previous one. The refresh
                // callback it receives lets the adapter trigger a full reload through refreshUI.
                if(events.size() > 0){
                    currentEvents = events;

                    listView = (ListView) getView().findViewById(R.id.listView);

                    itemsAdapter = new WarItemsAdapter(getActivity(), events, new WarLogClickCallBack() {
                        @Override
                        public void click(int pos, View view) {
                            Event myEvent = events.get(pos);
                        }

                        @Override
                        public void refresh() {
                            refreshUI();
                        }
                    });
                    listView.setAdapter(itemsAdapter);
                    itemsAdapter.notifyDataSetChanged();
                }
                else {
                    // Empty result: hide the loader and show the flipper's second child, the same
                    // panel the failure path shows.
                    pbLoading.setVisibility(View.GONE);

                    viewFlipper.setDisplayedChild(1);
                }

                // Both branches end here, so the loading container is hidden whether the list was
                // filled or not.
                infoContainer.setVisibility(View.VISIBLE);
                loadingContainer.setVisibility(View.GONE);
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the flipper shows child 1, the info container is shown and the
                // loader container hidden.
                viewFlipper.setDisplayedChild(1);
                infoContainer.setVisibility(View.VISIBLE);
                loadingContainer.setVisibility(View.GONE);
            }
        });

        Button btnNewRelationship = ((Button)getView().findViewById(R.id.btnNewRelationship));
        btnNewRelationship.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog receives currentEvents, which may be null before any non-empty fetch,
                // and calls onOk with the chosen enemy. The returned dialog is kept so a
                // successful add can dismiss it.
                startWarDialog = DialogManager.openStartWarDialog(getActivity().getLayoutInflater(), getActivity(), currentEvents, new StartWarDialogCallBack() {
                    @Override
                    public void onOk(CountryDescriptor enemy) {
                        // The new event is SCHEDULED with WAR type and a MEDAL_OF_HONOR award. Its
                        // properties map carries the attacker country, the enemy country and the
                        // initiating army id for the server.
                        Event myEvent = new Event("RELATIONSHIP_INITIATED", EventsManager.EventStatus.SCHEDULED, EventsManager.EventType.WAR, "RELATIONSHIP", "RELATIONSHIP_DESCRIPTION", EventsManager.AwardType.MEDAL_OF_HONOR);
                        myEvent.setDuration(86400000L);
                        myEvent.setProperties(new ArrayMap<String, Object>());
                        myEvent.getProperties().put("attackerCountryCode", ArmyManager.army.getCountryCode());
                        myEvent.getProperties().put("enemyCountryCode", enemy.getCode());
                        myEvent.getProperties().put("initiatorId", ArmyManager.army.getId());
                        
                        RemoteService.getInstance().getEventsServiceApi().addEvent(ArmyManager.army.getAccessToken(), myEvent, new Callback<Event>() {
                            @Override
                            public void success(Event eventResult, Response response) {
                                if(getView() == null){
                                    return;
                                }
                                // The request can succeed while the returned event reports FAILED;
                                // that case only shows a toast and leaves the dialog open for
                                // another try.
                                if(eventResult.getEventStatus().equals(EventsManager.EventStatus.FAILED)){
                                    Toast.makeText(getActivity(), "Add relationship failed! Try again later...", Toast.LENGTH_LONG).show();
                                }
                                else {
                                    Toast.makeText(getActivity(), "Relationship started successfully!", Toast.LENGTH_LONG).show();

                                    startWarDialog.dismiss();

                                    // Increments the persisted START_NEW_RELATIONSHIP counter,
                                    // starting from 0 when unset, so the first success stores 1;
                                    // saveNumbersStorageOnLocal then writes the numbers storage
                                    // out.
                                    LocalStorageManager.setValue(LocalStorageManager.START_NEW_RELATIONSHIP, LocalStorageManager.getValueOrDefault(LocalStorageManager.START_NEW_RELATIONSHIP, 0) + 1);
                                    LocalStorageManager.saveNumbersStorageOnLocal(getActivity());

                                    refreshUI();
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // Only a toast, guarded because the fragment may already be
                                // detached; the dialog stays open.
                                if(getActivity() != null)
                                    Toast.makeText(getActivity(), "Add relationship failed! Try again later...", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * The null check keeps repeated onViewCreated calls from stacking a second loop while one is
     * live.
     */
    private void startRefreshTimer() {
        if(refreshHandler != null){
            return;
        }

        refreshHandler = new Handler();
        refreshHandler.postDelayed(refreshRunner, ArmyManager.SECOND);

    }

    @Override
    public void onDestroyView() {
        // Removing the pending Runnable stops the loop before the view goes away; nulling the
        // handler lets startRefreshTimer start a fresh loop for the next view.
        if(refreshHandler != null){
            refreshHandler.removeCallbacks(refreshRunner);
            refreshHandler = null;
        }
        super.onDestroyView();
    }
}
