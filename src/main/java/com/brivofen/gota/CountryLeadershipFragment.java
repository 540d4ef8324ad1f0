/*
 * Shows a country's leadership screen: the chief commander and president from the CountryV2 in the
 * fragment arguments, plus the country's current election. When the view is created it fills the
 * leader fields, requests the country's ELECTIONS events, stores the first one in the shared
 * CountriesManager.election, and lists the country's top armies with vote buttons. It then
 * requests the election's top scorers to fill up to three leader slots and the player's own vote
 * status. A handler ticks every second to recompute the election time from
 * CountriesManager.election and the host CountryActivity's clock fields. Confirming a vote sends
 * it to the server and closes the activity on success.
 */
package com.brivofen.gota;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.adapters.ArmyItemActionAdapter;
import com.brivofen.gota.dialogs.ColonyProfileDialog;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.dialogs.GeneralDialogCallBack;
import com.brivofen.gota.dialogs.GenericCallBack;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.AnalyticsManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.CountriesManager;
import com.brivofen.gota.storage.EventsManager;
import com.brivofen.gota.storage.LocalStorageManager;
import com.brivofen.gota.utils.DateUtils;
import com.brivofen.gota.utils.GeneralUtils;
import com.brivofen.gota.vo.server.ArmyItem;
import com.brivofen.gota.vo.server.CountryV2;
import com.brivofen.gota.vo.server.Event;
import com.brivofen.gota.vo.server.EventScore;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CountryLeadershipFragment extends Fragment {

    //VIEWS
    private ViewFlipper viewFlipper;

    //VALUES
    private CountryV2 country;

    /**
     * Rebuilt on each populateListView call; null until the top armies are first listed.
     */
    private ArmyItemActionAdapter armyItemActionAdapter = null;

    /**
     * Non-null only while the once-a-second refresh is scheduled; startRefreshTimer and
     * onDestroyView use null to mean the timer is not running.
     */
    private Handler refreshHandler;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = AnalyticsManager.getFirebaseAnalytics(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_diplomacy_leadership, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Expects the COUNTRY argument to hold a CountryV2. The three steps below run in order, so
        // an exception in updateUI stops the election request and the timer; any such exception is
        // caught and dropped.
        CountryV2 c = (CountryV2) getArguments().getSerializable("COUNTRY");
        country = c;
        try {
            updateUI(country, country.getChiefCommander());
            getCountryElections();
            startRefreshTimer();
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (refreshHandler != null) {
            // Removing the pending runnable stops the self-reposting loop, and nulling the handler
            // lets startRefreshTimer schedule it again if the view is recreated.
            refreshHandler.removeCallbacks(refreshRunner);
            refreshHandler = null;
        }
    }

    /**
     * Loads the country's ELECTIONS event, then its leaders, swapping the loading container for
     * the timing info once the event has loaded.
     */
    private void getCountryElections() {

        final LinearLayout electionsTimeInfoContainer = (LinearLayout) getView().findViewById(R.id.electionsTimeInfoContainer);
        final FrameLayout electionsTimeLoadingContainer = (FrameLayout) getView().findViewById(R.id.electionsTimeLoadingContainer);
        final LinearLayout votingContainer = (LinearLayout) getView().findViewById(R.id.votingContainer);

        // The timing info stays hidden, with the loading container shown instead, until the
        // election request settles.
        electionsTimeInfoContainer.setVisibility(View.GONE);
        electionsTimeLoadingContainer.setVisibility(View.VISIBLE);

        // Asks only for ELECTIONS events of this country; the anonymous ArrayList subclass adds
        // that one type in its initializer.
        RemoteService.getInstance().getEventsServiceApi().getEvents(ArmyManager.army.getAccessToken(), new ArrayList<EventsManager.EventType>() { {add(EventsManager.EventType.ELECTIONS);}}, country.getCountryCode(), new Callback<List<Event>>() {
            @Override
            public void success(List<Event> events, Response response) {
                if (events.size() > 0) {
                    // Only the first returned event is used as the election.
                    final Event event = events.get(0);
                    if (event == null) return;
                    // Set before populateListView because that method reads
                    // CountriesManager.election to decide the adapter's flag; the refresh timer
                    // reads it too.
                    CountriesManager.election = event;

                    if (country.getTopArmies() != null)
                        populateListView(country.getTopArmies());

                    //Election Leaders
                    RemoteService.getInstance().getEventsServiceApi().getEventLeaders(ArmyManager.army.getAccessToken(), event.getId(), new Callback<List<EventScore>>() {
                        @Override
                        public void success(List<EventScore> eventScores, Response response) {
                            // The states, leaders and own vote are filled in once the leaders
                            // request succeeds. If it fails, only the states and own vote are
                            // filled in.
                            handleElectionsStates(event);
                            // handleElectionsStates above runs before this check, and if the view
                            // is already gone it finishes the activity itself.
                            if (getView() == null) return;
                            handleElectionsLeaders(event, eventScores);
                            handleMyVote(event);

                            electionsTimeInfoContainer.setVisibility(View.VISIBLE);
                            electionsTimeLoadingContainer.setVisibility(View.GONE);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            if (getView() == null) return;
                            handleElectionsStates(event);
                            handleMyVote(event);

                            electionsTimeInfoContainer.setVisibility(View.VISIBLE);
                            electionsTimeLoadingContainer.setVisibility(View.GONE);
                        }
                    });
                } else {
                    // With no election, the shared value is cleared so the list and the timer
                    // treat voting as unavailable, and all election sections are hidden.
                    CountriesManager.election = null;
                    if (country.getTopArmies() != null)
                        populateListView(country.getTopArmies());

                    electionsTimeInfoContainer.setVisibility(View.GONE);
                    electionsTimeLoadingContainer.setVisibility(View.GONE);
                    votingContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (getView() == null) return;
                // On failure the info container stays hidden, as set at the start, and the list
                // still shows with voting treated as unavailable.
                CountriesManager.election = null;
                if (country.getTopArmies() != null)
                    populateListView(country.getTopArmies());

                electionsTimeLoadingContainer.setVisibility(View.GONE);
                votingContainer.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Error loading elections! Please try again...", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void handleElectionsStates(final Event event) {

        // With no view there is nothing to update, so the host activity is closed instead.
        if(getView() == null) {
            if(getActivity() != null) {
                getActivity().finish();
            }
            return;
        }


        TextView tvNextElectionsTime = (TextView) getView().findViewById(R.id.tvNextElectionsTime);
        TextView tvElectionsLabel = (TextView) getView().findViewById(R.id.tvElectionsLabel);
        final LinearLayout votingContainer = (LinearLayout) getView().findViewById(R.id.votingContainer);

        // A COMPLETED event blanks both labels; it matches neither branch below, so nothing else
        // changes.
        if (event.getEventStatus().equals(EventsManager.EventStatus.COMPLETED)) {
            tvNextElectionsTime.setText("");
            tvElectionsLabel.setText("");
            votingContainer.setVisibility(View.GONE);
        }

        if (event.getEventStatus().equals(EventsManager.EventStatus.SCHEDULED)) {
            // Time until the start is measured from the server's clock at response time; for
            // example, a start of 9000 and a server time of 4000 give 5000, which DateUtils
            // formats. The label text is left as it was.
            tvNextElectionsTime.setText(DateUtils.getTimeStringLongerThenDay(event.getStartTime() - event.getServerTime()));
            votingContainer.setVisibility(View.GONE);
        } else if (event.getEventStatus().equals(EventsManager.EventStatus.RUNNING)) {
            // Time left to vote is the end minus the server time; for example, a start of 1000
            // plus a duration of 600 at a server time of 1300 gives 300.
            tvNextElectionsTime.setText(DateUtils.getBuildTimeString((event.getStartTime() + event.getDuration()) - event.getServerTime()));
            tvElectionsLabel.setText("Remaining time for voting");
            votingContainer.setVisibility(View.VISIBLE);
        }

    }

    private void handleElectionsLeaders(final Event event, final List<EventScore> eventScores) {

        LinearLayout llLeaderContainer1 = (LinearLayout) getView().findViewById(R.id.llLeader1Container1);
        TextView tvLeaderName1 = (TextView) getView().findViewById(R.id.tvLeaderName1);
        TextView tvLeaderVotes1 = (TextView) getView().findViewById(R.id.tvLeaderVotes1);

        LinearLayout llLeaderContainer2 = (LinearLayout) getView().findViewById(R.id.llLeader1Container2);
        TextView tvLeaderName2 = (TextView) getView().findViewById(R.id.tvLeaderName2);
        TextView tvLeaderVotes2 = (TextView) getView().findViewById(R.id.tvLeaderVotes2);

        LinearLayout llLeaderContainer3 = (LinearLayout) getView().findViewById(R.id.llLeader1Container3);
        TextView tvLeaderName3 = (TextView) getView().findViewById(R.id.tvLeaderName3);
        TextView tvLeaderVotes3 = (TextView) getView().findViewById(R.id.tvLeaderVotes3);

        TextView tvNoLeadersYet = (TextView) getView().findViewById(R.id.tvNoLeadersYet);

        // A null or empty list shows only the no-leaders message, and all three slots keep their
        // layout visibility.
        if (eventScores == null || eventScores.size() == 0) {
            tvNoLeadersYet.setVisibility(View.VISIBLE);
            return;
        }


        // The slots map to list positions 0, 1 and 2. A null entry leaves its slot untouched, and
        // the size checks after each slot stop before reading past the end of the list.
        if (eventScores.get(0) != null) {

            final EventScore eventScore = eventScores.get(0);
            llLeaderContainer1.setVisibility(View.VISIBLE);

            // Names pass through GeneralUtils.concatName with 8 and are underlined to mark them as
            // tappable.
            tvLeaderName1.setText(GeneralUtils.concatName(eventScore.getArmyName(), 8));
            tvLeaderName1.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            tvLeaderName1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the same list at click time, so this opens the profile of the army in
                    // position 0.
                    ColonyProfileDialog.show(getActivity(), eventScores.get(0).getArmyId(), null);
                }
            });

            // The score is formatted with %s, so a score of 12 reads "12 votes".
            tvLeaderVotes1.setText(String.format("%s votes", eventScore.getScore()));
        }

        if (eventScores.size() == 1) return;

        if (eventScores.get(1) != null) {
            final EventScore eventScore = eventScores.get(1);

            llLeaderContainer2.setVisibility(View.VISIBLE);

            tvLeaderName2.setText(GeneralUtils.concatName(eventScore.getArmyName(), 8));
            tvLeaderName2.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            tvLeaderName2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ColonyProfileDialog.show(getActivity(), eventScores.get(1).getArmyId(), null);
                }
            });

            tvLeaderVotes2.setText(String.format("%s votes", eventScore.getScore()));
        }

        if (eventScores.size() == 2) return;

        if (eventScores.get(2) != null) {
            final EventScore eventScore = eventScores.get(2);

            llLeaderContainer3.setVisibility(View.VISIBLE);

            tvLeaderName3.setText(GeneralUtils.concatName(eventScore.getArmyName(), 8));
            tvLeaderName3.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            tvLeaderName3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ColonyProfileDialog.show(getActivity(), eventScores.get(2).getArmyId(), null);
                }
            });

            tvLeaderVotes3.setText(String.format("%s votes", eventScore.getScore()));

        }
    }

    private void handleMyVote(Event event) {

        TextView tvVoteStatus = (TextView) getView().findViewById(R.id.tvVoteStatus);

        // Counts as voted when the event's vote record lists the own army id; a missing vote
        // record counts as not voted.
        if (event.getEventVote() != null && (event.getEventVote().getVoters().contains(ArmyManager.army.getId()))) {
            tvVoteStatus.setText("VOTED!");
            tvVoteStatus.setTextColor(getResources().getColor(R.color.green));
        } else {
            tvVoteStatus.setText("VOTE NOW!");
            tvVoteStatus.setTextColor(getResources().getColor(R.color.red));
        }
    }

    private void populateListView(List<ArmyItem> members) {

        // Returns early if the view is gone, which can happen when a request answers after the
        // view is destroyed.
        if (members == null || getView() == null) return;

        Event election = CountriesManager.election;
        // True when there is no election, when the election is only SCHEDULED, or when the own
        // army is already among the voters. A RUNNING election without the own vote gives false,
        // and so does a COMPLETED one. The flag is passed to the adapter along with the VOTE
        // label.
        boolean hasEnded = (election == null || election.getEventStatus().equals(EventsManager.EventStatus.SCHEDULED) || (election.getEventVote() != null && election.getEventVote().getVoters().contains(ArmyManager.army.getId())));

         final ListView listView = (ListView) getView().findViewById(R.id.membersListView);
         // Each call builds a new adapter that replaces the previous one; its callback fires with
         // the tapped army.
         armyItemActionAdapter = new ArmyItemActionAdapter(getActivity(), members, "VOTE", hasEnded, new GenericCallBack() {


             @Override
             public void ok(final ArmyItem armyItem) {

                String message = "Are you sure you want to vote for " + armyItem.getName() + "? (You will not be able to change your vote)";
                // The vote goes through a confirmation dialog because, as the message states, it
                // cannot be changed afterwards.
                DialogManager.showGeneralDialog(getActivity(), getLayoutInflater(), "Presidential Election", message, "", true, true, "YES", null, new GeneralDialogCallBack() {
                    @Override
                    public void onOk() {
                        // Reads CountriesManager.election when OK is tapped, not when the list was
                        // built.
                        voteForNominee(CountriesManager.election, armyItem);
                    }

                    @Override
                    public void onCancel() {

                    }
                }, false);

             }
         });

        listView.setAdapter(armyItemActionAdapter);

        armyItemActionAdapter.notifyDataSetChanged();
    }

    private void voteForNominee(final Event election, final ArmyItem armyItem) {

        RemoteService.getInstance().getEventsServiceApi().voteForEvent(ArmyManager.army.getAccessToken(), election.getId(), armyItem.getId(), new Callback<Event>() {
            @Override
            public void success(Event event, Response response) {

                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Voting successful!", Toast.LENGTH_LONG).show();

                // Counts the votes cast on this device in local storage, starting from 0 when
                // unset. The counter is raised even if the activity is gone, but it is persisted
                // through saveNumbersStorageOnLocal only while the activity is attached.
                LocalStorageManager.setValue(LocalStorageManager.VOTE_FOR_ELECTIONS, LocalStorageManager.getValueOrDefault(LocalStorageManager.VOTE_FOR_ELECTIONS, 0).intValue() + 1);
                if (getActivity() == null) return;
                LocalStorageManager.saveNumbersStorageOnLocal(getActivity());

                // After a successful vote the activity is closed rather than the screen being
                // refreshed in place.
                getActivity().finish();
            }

            @Override
            public void failure(RetrofitError error) {
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Error voting! Please try again...", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void updateUI(final CountryV2 country, final ArmyItem chiefCommanderArmyItem) {

        TextView tvCCWirth = (TextView) getView().findViewById(R.id.tvCCWorth);
        TextView chiefCommanderValue = (TextView) getView().findViewById(R.id.chiefCommanderValue);


        // Tests the country's chief commander but reads values from the parameter; onViewCreated
        // passes the same object for both.
        if (country.getChiefCommander() != null) {
            // Worth and rank are both shown through DateUtils.getCommaSeperatedNumber, with the
            // rank prefixed by "#".
            tvCCWirth.setText(DateUtils.getCommaSeperatedNumber(chiefCommanderArmyItem.getWorth()));
            ((TextView) getView().findViewById(R.id.tvCCRank)).setText("#"+DateUtils.getCommaSeperatedNumber(chiefCommanderArmyItem.getRank()));
            chiefCommanderValue.setText(chiefCommanderArmyItem.getName());
            chiefCommanderValue.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

            chiefCommanderValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ColonyProfileDialog.show(getActivity(), chiefCommanderArmyItem.getId(), null);
                }
            });
        } else {
            chiefCommanderValue.setText("None");
        }

        TextView tvPresidentName = (TextView) getView().findViewById(R.id.tvPresidentName);

        if(country.getPresident() == null) {
            tvPresidentName.setText("None");
        } else {
            tvPresidentName.setText(country.getPresident().getName());
            tvPresidentName.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            tvPresidentName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the president from the captured country again at click time.
                    ColonyProfileDialog.show(getActivity(), country.getPresident().getId(), null);
                }
            });
        }
    }

    private void startRefreshTimer() {
        // Guards against scheduling a second loop; the first tick comes one ArmyManager.SECOND
        // after the call.
        if (refreshHandler != null) return;
        refreshHandler = new Handler();
        refreshHandler.postDelayed(refreshRunner, ArmyManager.SECOND);
    }

    private Runnable refreshRunner = new Runnable() {
        @Override
        public void run() {

            if(getView() != null) {
                TextView tvNextElectionsTime = (TextView) getView().findViewById(R.id.tvNextElectionsTime);

                if (CountriesManager.election != null) {
                    long remainingTime = 0;
                    if (CountriesManager.election.getEventStatus().equals(EventsManager.EventStatus.SCHEDULED)) {
                        // Counts from the activity's serverTime plus the time spent on screen, so
                        // the host must be a CountryActivity. For example, a start of 10000, a
                        // serverTime of 4000 and 1000 passed give 5000.
                        remainingTime = CountriesManager.election.getStartTime() - ((CountryActivity) getActivity()).serverTime - ((CountryActivity) getActivity()).timePassedInScreen;
                        tvNextElectionsTime.setText(DateUtils.getTimeStringLongerThenDay(remainingTime));
                    } else if (CountriesManager.election.getEventStatus().equals(EventsManager.EventStatus.RUNNING)) {
                        remainingTime = (CountriesManager.election.getStartTime() + CountriesManager.election.getDuration()) - ((CountryActivity) getActivity()).serverTime - ((CountryActivity) getActivity()).timePassedInScreen;
                        tvNextElectionsTime.setText(DateUtils.getBuildTimeString(remainingTime));
                    }
                    // A zero or negative result hides the label but keeps its space. A COMPLETED
                    // election leaves remainingTime at 0, so it also hides the label.
                    if (remainingTime <= 0) {
                        tvNextElectionsTime.setVisibility(View.INVISIBLE);
                    }
                }
            }

            // The runner always reposts itself every second, even when the view is gone or no
            // election is loaded. It keeps ticking until the view is destroyed.
            refreshHandler.postDelayed(refreshRunner, ArmyManager.SECOND);
        }
    };

}
