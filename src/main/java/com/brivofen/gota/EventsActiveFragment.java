/*
 * Shows the state of the event held by the hosting EventsActivity. onViewCreated binds widgets in
 * initUI, reads the activity's currentEvent and branches on it. No event or a COMPLETED one shows
 * the "Coming soon" panel, SCHEDULED shows that panel with a countdown to the start, and RUNNING
 * shows the event details with a countdown to the end. COMPLETED and SCHEDULED also load the
 * leaders of the event named by getPreviousEventId into a winners list. Both countdowns are
 * Handler loops that tick every ArmyManager.SECOND and add to timePassedInScreen, estimating the
 * current time as the server time plus time spent on screen.
 */
package com.brivofen.gota;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.adapters.CompletedEventWinnersItemAdapter;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.AnalyticsManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.EventsManager;
import com.brivofen.gota.utils.DateUtils;
import com.brivofen.gota.vo.server.ArmyItem;
import com.brivofen.gota.vo.server.Event;
import com.brivofen.gota.vo.server.EventScore;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EventsActiveFragment extends Fragment {
    /**
     * Label written to tvType for EVENT_CLAN events; COLONY_MEDAL_EVENT is used for EVENT_COLONY,
     * and any other type leaves tvType as the layout set it.
     */
    public static final String CLAN_MEDAL_EVENT = "Clan Medal Event";
    public static final String COLONY_MEDAL_EVENT = "Army Medal Event";
    private FirebaseAnalytics mFirebaseAnalytics;
    private View flNoParticipants;
    private View noActiveEventContainer;
    private TextView tvNextEventTime;
    private View timeContainer;
    /**
     * Snapshot taken from the activity in onViewCreated. Both countdown runners read its start
     * time, duration and server time on every tick, and the branch in onViewCreated only starts a
     * loop when it is non-null.
     */
    private Event currentEvent;
    private View eventsContainer;
    private View pbCompletedEventWinnerLoading;
    private ListView completedEventWinnersListView;
    private CompletedEventWinnersItemAdapter completedEventWinnersItemsAdapter;
    private View pbMainLoading;

    /**
     * Created by startEventEndCountDown, only on the RUNNING path; startEventCountDownRunner
     * re-posts itself on it.
     */
    private static Handler eventEndCountDownHandler;
    /**
     * Created by startNextEventStartCountDown, only on the SCHEDULED path.
     */
    private Handler nextEventStartCountDownHandler;
    private TextView tvTime;
    private View nextEventTimeContainer;

    private int timePassedInScreen; //in case the user stay in this screen for a long time - all the countdown timers need to be raised ....

    /**
     * Each tick computes remaining = (start + duration) - (serverTime + timePassedInScreen). For
     * start 10000, duration 60000, serverTime 40000 and nothing passed, it shows 30000 formatted
     * by DateUtils.getBuildTimeString, and each tick then adds SECOND to timePassedInScreen. A
     * negative remainder shows "Event ended...", and once getActivity() is null the runner stops
     * re-posting.
     */
    private Runnable startEventCountDownRunner = new Runnable() {
        @Override
        public void run() {
            if(getActivity()!=null) {
                timeContainer.setVisibility(View.VISIBLE);
                long otherTimeLeft = (currentEvent.getStartTime() + currentEvent.getDuration()) - (currentEvent.getServerTime() + timePassedInScreen);
                if(otherTimeLeft<0){
                    tvTime.setText("Event ended...");
                }
                else {
                    tvTime.setText(DateUtils.getBuildTimeString((currentEvent.getStartTime() + currentEvent.getDuration()) - (currentEvent.getServerTime() + timePassedInScreen)));
                }
                timePassedInScreen += ArmyManager.SECOND;
                eventEndCountDownHandler.postDelayed(startEventCountDownRunner, ArmyManager.SECOND);
            }
        }
    };
    /**
     * Same scheme counting down to the start: remaining = start - (serverTime +
     * timePassedInScreen), so start 50000 with serverTime 20000 first shows 30000. A negative
     * value shows "Starting soon...". The runner depends on nextEventTimeContainer, which only
     * handleScheduledEvent looks up.
     */
    private Runnable nextEventStartCountDownRunner = new Runnable() {
        @Override
        public void run() {
            if(getActivity()!=null) {
                nextEventTimeContainer.setVisibility(View.VISIBLE);
                long timeLeft = currentEvent.getStartTime() - (currentEvent.getServerTime() + timePassedInScreen);
                if(timeLeft<0){
                    tvNextEventTime.setText("Starting soon...");
                }
                else {
                    tvNextEventTime.setText(DateUtils.getBuildTimeString(currentEvent.getStartTime() - (currentEvent.getServerTime() + timePassedInScreen)));
                }
                timePassedInScreen += ArmyManager.SECOND;
                nextEventStartCountDownHandler.postDelayed(nextEventStartCountDownRunner, ArmyManager.SECOND);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = AnalyticsManager.getFirebaseAnalytics(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.event_details_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initUI must run first: every handler below uses the views it binds, and it hides all
        // panels so that only the branch taken shows one.
        initUI();

        // The cast requires the host activity to be EventsActivity.
        currentEvent = ((EventsActivity)getActivity()).currentEvent;

        // Reset so a recreated view counts screen time from zero. Only one of the two countdown
        // runners is started per branch, so only one adds to this counter.
        timePassedInScreen = 0;

        // A status other than the ones tested here leaves every panel hidden by initUI.
        if(currentEvent == null) {
            handleNoFutureEventsAndNoLastCompleted();
        }
        else if(currentEvent.getEventStatus() == EventsManager.EventStatus.COMPLETED) {
            handleNoFutureEventsWithLastCompleted(currentEvent);
        }
        else if(currentEvent.getEventStatus() == EventsManager.EventStatus.SCHEDULED) {
            handleScheduledEvent(currentEvent);
        }
        else if(currentEvent.getEventStatus() == EventsManager.EventStatus.RUNNING) {
            handleRunningEvent(currentEvent);
        }
    }

    /**
     * The COMPLETED case shows the same panel as having no event, plus the leaders of the event
     * referenced by its previousEventId.
     */
    private void handleNoFutureEventsWithLastCompleted(Event currentEvent) {
        eventsContainer.setVisibility(View.GONE);
        noActiveEventContainer.setVisibility(View.VISIBLE);

        tvNextEventTime.setText("Coming soon...");

        handleCompletedEvent(currentEvent);
    }

    private void handleNoFutureEventsAndNoLastCompleted() {
        eventsContainer.setVisibility(View.GONE);
        noActiveEventContainer.setVisibility(View.VISIBLE);

        tvNextEventTime.setText("Coming soon...");
    }

    private void initUI() {
        eventsContainer = getView().findViewById(R.id.eventsContainer);
        noActiveEventContainer = getView().findViewById(R.id.noActiveEventContainer);
        pbMainLoading = getView().findViewById(R.id.pbMainLoading);
        eventsContainer.setVisibility(View.GONE);
        noActiveEventContainer.setVisibility(View.GONE);
        pbMainLoading.setVisibility(View.GONE);

        pbCompletedEventWinnerLoading = getView().findViewById(R.id.pbCompletedEventWinnerLoading);
        pbCompletedEventWinnerLoading.setVisibility(View.GONE);
        completedEventWinnersListView = (ListView)getView().findViewById(R.id.completedEventWinnersListView);
        completedEventWinnersListView.setVisibility(View.GONE);
        flNoParticipants = getView().findViewById(R.id.flNoParticipants);
        flNoParticipants.setVisibility(View.GONE);

        tvTime = (TextView)getView().findViewById(R.id.tvTime);
        tvNextEventTime = (TextView)getView().findViewById(R.id.tvNextEventTime);

        timeContainer = getView().findViewById(R.id.timeContainer);
    }

    /**
     * The no-active-event panel stays shown while nextEventTimeContainer carries the start
     * countdown, and the previous event's winners load below it.
     */
    private void handleScheduledEvent(Event currentEvent) {
        eventsContainer.setVisibility(View.GONE);
        noActiveEventContainer.setVisibility(View.VISIBLE);

        nextEventTimeContainer = getView().findViewById(R.id.nextEventTimeContainer);
        nextEventTimeContainer.setVisibility(View.INVISIBLE);

        startNextEventStartCountDown();

        handleCompletedEvent(currentEvent);
    }

    private void handleRunningEvent(Event currentEvent) {
        eventsContainer.setVisibility(View.VISIBLE);
        noActiveEventContainer.setVisibility(View.GONE);

        TextView tvType = (TextView)getView().findViewById(R.id.tvType);
        if(currentEvent.getEventType() == EventsManager.EventType.EVENT_COLONY){
            tvType.setText(COLONY_MEDAL_EVENT);
        }
        else if(currentEvent.getEventType() == EventsManager.EventType.EVENT_CLAN){
            tvType.setText(CLAN_MEDAL_EVENT);
        }

        //handle internal state of the event
        TextView tvEventName = (TextView)getView().findViewById(R.id.tvEventName);
        tvEventName.setText(currentEvent.getName());
        TextView tvEventDescription = (TextView)getView().findViewById(R.id.tvEventDescription);
        tvEventDescription.setText(currentEvent.getDescription());

        // Kept hidden until the first tick of startEventCountDownRunner writes a computed value
        // and makes it visible.
        timeContainer.setVisibility(View.INVISIBLE);

        startEventEndCountDown();

        TextView tvAwardType = (TextView)getView().findViewById(R.id.awardType);
        tvAwardType.setText(EventsManager.getAwardTypeString(currentEvent.getAwardType()));

        // EventsManager fills the medal views under this fragment's root from the running event.
        EventsManager.updateMedalsView(getView(), currentEvent);
    }

    /**
     * Each call creates a new Handler and posts the first tick one SECOND later, so the first
     * value appears after that delay.
     */
    private void startEventEndCountDown() {
        eventEndCountDownHandler = new Handler();
        eventEndCountDownHandler.postDelayed(startEventCountDownRunner, ArmyManager.SECOND);
    }

    private void startNextEventStartCountDown() {
        nextEventStartCountDownHandler = new Handler();
        nextEventStartCountDownHandler.postDelayed(nextEventStartCountDownRunner, ArmyManager.SECOND);
    }

    private void handleCompletedEvent(final Event previousEvent) {
        getCompletedEventsFromServer(previousEvent);
    }

    /**
     * Loads the leaders of the previous event, not of the event itself: the request uses
     * getPreviousEventId and the list uses getPreviousAwardType. Without a previous id it skips
     * the request and shows the no-participants view directly.
     */
    private void getCompletedEventsFromServer(final Event event) {
        pbCompletedEventWinnerLoading.setVisibility(View.VISIBLE);

        if(event.getPreviousEventId() == null){
            pbCompletedEventWinnerLoading.setVisibility(View.GONE);
            showNoParticipants();
            return;
        }

        RemoteService.getInstance().getEventsServiceApi().getEventLeaders(ArmyManager.army.getAccessToken(), event.getPreviousEventId(), new Callback<List<EventScore>>() {
            @Override
            public void success(List<EventScore> eventItems, Response response) {
                pbCompletedEventWinnerLoading.setVisibility(View.GONE);

                // A null list and an empty list both show the no-participants placeholder.
                if(eventItems == null || eventItems.size() == 0){
                    showNoParticipants();
                }
                else {
                    populateListView(eventItems, event.getPreviousAwardType());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // The loader is hidden in every case. The toast needs an attached fragment because
                // the response may arrive after it is gone, and the log line is written either
                // way.
                pbCompletedEventWinnerLoading.setVisibility(View.GONE);
                if(getActivity() != null) {
                    Toast.makeText(getActivity(), "Get event leaders failed. Try again later...", Toast.LENGTH_LONG).show();
                }
                Log.i("EVENTS", "get event leaders failed! " + error.getMessage());
            }
        });
    }

    private void showNoParticipants() {
        completedEventWinnersListView.setVisibility(View.GONE);
        flNoParticipants.setVisibility(View.VISIBLE);
    }

    private void populateListView(List<EventScore> eventItems, EventsManager.AwardType awardType) {
        try{
            completedEventWinnersListView.setVisibility(View.VISIBLE);
            // A new adapter is built on each load with the previous event's award type and
            // replaces any earlier one.
            completedEventWinnersItemsAdapter = new CompletedEventWinnersItemAdapter(getActivity(), eventItems, awardType);
            completedEventWinnersListView.setAdapter(completedEventWinnersItemsAdapter);
            completedEventWinnersItemsAdapter.notifyDataSetChanged();

            onItemClick(completedEventWinnersListView);

            completedEventWinnersListView = (ListView)getView().findViewById(R.id.enemiesListView);
        }
        catch (Exception e){

        }
    }

    private void onItemClick(final ListView itemsListView) {
    }

    private int findPositionOfMe() {
        int index = 0;
        for (ArmyItem army : ArmyManager.armyItems) {
            if (army.getId().equals(ArmyManager.army.getId())) {
                return index;
            }
            index++;
        }

        return -1;
    }
}
