/*
 * Shows the leaderboard for the event that the host EventsActivity holds in currentEvent.
 * onViewCreated reads that event and binds and hides the status views through initUI. It then
 * either shows the no-active-event panel or, for a running event, asks the remote events service
 * for its scores. The callback hides the spinner and either shows the no-participants panel or
 * fills the list. Every view must be bound by initUI before any show method or callback uses it.
 */
package com.brivofen.gota;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.adapters.CompletedEventWinnersItemAdapter;
import com.brivofen.gota.adapters.RanksItemAdapter;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.AnalyticsManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.EventsManager;
import com.brivofen.gota.vo.server.Event;
import com.brivofen.gota.vo.server.EventScore;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EventsLeadersFragment extends Fragment {

    private FirebaseAnalytics mFirebaseAnalytics;
    private ListView leadersListView;
    private View pbLoading;
    private RanksItemAdapter rankItemsAdapter = null;
    private CompletedEventWinnersItemAdapter completedEventWinnersItemsAdapter;
    private View flNoParticipants;
    private View flNoActiveEvents;

    public EventsLeadersFragment() {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = AnalyticsManager.getFirebaseAnalytics(getActivity());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.event_leaders_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // The cast means the fragment works only inside an EventsActivity; any other host throws
        // ClassCastException here.
        Event currentEvent = ((EventsActivity) getActivity()).currentEvent;
        // Runs before the early return because showNoActiveEvent needs flNoActiveEvents, which
        // only initUI assigns.
        initUI();
        // A missing, scheduled or completed event all lead to the same panel, and no request is
        // sent.
        if (currentEvent == null || currentEvent.getEventStatus() == EventsManager.EventStatus.SCHEDULED || currentEvent.getEventStatus() == EventsManager.EventStatus.COMPLETED) {
            showNoActiveEvent();
            return;
        }
        // Only RUNNING starts a fetch; any other status leaves every panel hidden.
        if (currentEvent.getEventStatus() == EventsManager.EventStatus.RUNNING) {
            getEventLeaders(currentEvent);
        }
    }

    private void showNoActiveEvent() {
        flNoActiveEvents.setVisibility(View.VISIBLE);
    }

    /**
     * Needs getView(), so it is valid only from onViewCreated on. It hides all three panels so
     * that exactly one can be made visible later.
     */
    private void initUI() {
        pbLoading = getView().findViewById(R.id.pbLoading);
        pbLoading.setVisibility(View.GONE);
        flNoParticipants = getView().findViewById(R.id.flNoParticipants);
        flNoParticipants.setVisibility(View.GONE);
        leadersListView = (ListView) getView().findViewById(R.id.leadersListView);
        flNoActiveEvents = getView().findViewById(R.id.flNoActiveEvents);
        flNoActiveEvents.setVisibility(View.GONE);
    }

    private void getEventLeaders(final Event event) {
        if (event == null) {
            return;
        }
        // The spinner is shown before the request, and both callbacks hide it again.
        pbLoading.setVisibility(View.VISIBLE);
        RemoteService.getInstance().getEventsServiceApi()
                .getEventLeaders(ArmyManager.army.getAccessToken(), event.getId(), new Callback<List<EventScore>>() {
            @Override
            public void success(List<EventScore> eventScores, Response response) {
                // The response can arrive after the view is destroyed; a null view means the
                // result is dropped instead of touching detached widgets.
                if (getView() == null) {
                    return;
                }
                pbLoading.setVisibility(View.GONE);
                // Both a null list and an empty list count as no participants.
                if (eventScores == null || eventScores.size() == 0) {
                    showNoParticipants();
                    return;
                }
                // The event's award type is handed to the adapter together with the scores.
                populateListView(eventScores, event.getAwardType());
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                pbLoading.setVisibility(View.GONE);
                // The toast needs an attached activity; the log line is written in either case.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Get event leaders failed. Try again later...", Toast.LENGTH_LONG).show();
                }
                Log.i("EVENTS", "get event leaders failed! " + retrofitError.getMessage());
            }
        });
    }

    /**
     * Hides the list and the spinner as well, so only the empty panel stays on screen.
     */
    private void showNoParticipants() {
        flNoParticipants.setVisibility(View.VISIBLE);
        leadersListView.setVisibility(View.GONE);
        pbLoading.setVisibility(View.GONE);
    }

    /**
     * Builds a new adapter on every call, replacing whatever the list showed before.
     */
    private void populateListView(List<EventScore> list, EventsManager.AwardType awardType) {
        leadersListView.setVisibility(View.VISIBLE);

        completedEventWinnersItemsAdapter = new CompletedEventWinnersItemAdapter(
                getActivity(), list, awardType);
        leadersListView.setAdapter(completedEventWinnersItemsAdapter);
        completedEventWinnersItemsAdapter.notifyDataSetChanged();
        leadersListView = (ListView) getView().findViewById(R.id.leadersListView);
    }

}
