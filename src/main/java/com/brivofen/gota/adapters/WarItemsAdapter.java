/*
 * Binds a list of war Events into reusable list rows and makes each row's single button the entry
 * point for voting or for opening a war dialog. getView inflates or reuses a row, and updateView
 * picks one of two binders depending on whether the player's own country is the attacker recorded
 * in the event's properties. Each binder resets the row and tags the button with its Event. Only
 * inside DiplomacyActivity does it then compare the event's end time with the activity's server
 * time plus time spent on screen, to pick a voting, ongoing-war or ended state. The button text
 * set there is what the click listener later dispatches on, so the labels and the listener must
 * stay in step.
 */
package com.brivofen.gota.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.DiplomacyActivity;
import com.brivofen.gota.callbacks.EventVoteCallBack;
import com.brivofen.gota.callbacks.WarLogClickCallBack;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.dialogs.GeneralDialogCallBack;
import com.brivofen.gota.dialogs.WarDialog;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.CountriesManager;
import com.brivofen.gota.storage.EventsManager;
import com.brivofen.gota.storage.LocalStorageManager;
import com.brivofen.gota.utils.DateUtils;
import com.brivofen.gota.vo.client.CountryDescriptor;
import com.brivofen.gota.vo.server.Event;

import java.util.List;

public class WarItemsAdapter extends BaseAdapter {

    /**
     * Must be an Activity for the click handler's casts, and a DiplomacyActivity for the timed
     * states to be drawn.
     */
    Context context;
    /**
     * Read by position on every bind, so it must match what the list currently shows.
     */
    List<Event> items;
    ImageView ivAttacker;
    /**
     * Holds whichever row view getView last returned; it is overwritten on each call.
     */
    private View root = null;

    /**
     * These three strings are both the button labels and the keys the click listener compares
     * against, so renaming one changes which action a tap triggers.
     */
    public static final String VOTE = "VOTE";
    public static final String RESULTS = "RESULTS";
    public static final String VIEW = "VIEW";

    /**
     * May be null; when present, its refresh() runs after a vote call reports back through ok().
     */
    final WarLogClickCallBack warLogClickCallBack;

    public WarItemsAdapter(Context context,List<Event> items,WarLogClickCallBack warLogClickCallBack) {
        this.context = context;
        this.items = items;
        this.warLogClickCallBack = warLogClickCallBack;
    }

    /**
     * Reusing convertView keeps scrolling cheap, which is why each binder must reset every
     * visibility it touches. Any exception during binding is caught and ignored, and root is
     * returned anyway.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                root = inflater.inflate(R.layout.war_item_content, parent, false);
            } else {
                root = convertView;
            }
            // updateView also tags the button with the row's Event, which the listener below reads
            // back from the view instead of capturing the position.
            final Button btnView = updateView(root, position);


            // A new listener is set on every bind, replacing the one left from the row's previous
            // Event.
            btnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Event event = (Event) view.getTag();
                    // Dispatch uses the label the binder just set: VOTE opens a two-choice dialog,
                    // and VIEW or RESULTS opens WarDialog.
                    if (btnView.getText().equals(VOTE)) {



                        DialogManager.showGeneralDialog((Activity) context,((Activity) context).getLayoutInflater(),
                                "VOTE","Which relationship Would you like to have with " + getEnemyCountryName(event) + "?", "",
                                true, true, "PEACE", "WAR",
                                new GeneralDialogCallBack() {
                                    @Override
                                    public void onOk() {
                                        // A "NO" vote is the one counted in the PEACE tally
                                        // (getNoVotes) shown on the row.
                                        EventsManager.voteForEvent(context, event.getId(), "NO", new EventVoteCallBack() {
                                            @Override
                                            public void ok(Event result) {
                                                // Runs only once the vote call reports back, so the
                                                // list is refreshed after the server's answer and
                                                // not before.
                                                if (warLogClickCallBack != null)
                                                    warLogClickCallBack.refresh();
                                            }

                                        });

                                        // The local vote counter is increased and saved right
                                        // away, outside ok(), so it grows on every choice whether
                                        // or not the server accepts the vote.
                                        int count = LocalStorageManager.getValueOrDefault(LocalStorageManager.VOTE_RELATIONSHIP, 0);
                                        count++;
                                        LocalStorageManager.setValue(LocalStorageManager.VOTE_RELATIONSHIP, count);
                                        LocalStorageManager.saveNumbersStorageOnLocal(context);
                                    }

                                    @Override
                                    public void onCancel() {
                                        // A "YES" vote is the one counted in the WAR tally
                                        // (getYesVotes).
                                        EventsManager.voteForEvent(context, event.getId(), "YES", new EventVoteCallBack() {
                                            @Override
                                            public void ok(Event result) {
                                                if (warLogClickCallBack != null)
                                                    warLogClickCallBack.refresh();
                                            }

                                        });
                                        int count = LocalStorageManager.getValueOrDefault(LocalStorageManager.VOTE_RELATIONSHIP, 0);
                                        count++;
                                        LocalStorageManager.setValue(LocalStorageManager.VOTE_RELATIONSHIP, count);
                                        LocalStorageManager.saveNumbersStorageOnLocal(context);
                                    }
                                }, false);

                    } else if (btnView.getText().equals(VIEW) || btnView.getText().equals(RESULTS)) {
                        final Activity activity = (Activity) context;

                        // The boolean passed to WarDialog is true only for an ongoing war (VIEW)
                        // and false for RESULTS.
                        if (btnView.getText().equals(VIEW) && activity != null) {
                            WarDialog.show(activity, event, true, null);
                        } else {
                            WarDialog.show((Activity) context, event, false, null);
                        }

                    }
                }
            });

        } catch (Exception e) {
        }
        return root;
    }

    /**
     * Reads the attacker and enemy country codes from the event's properties map as Strings. If
     * the player's army country equals the attacker code, the row is drawn from the attacker's
     * side; otherwise it is drawn from the other side. For example, with army country "FR" and
     * attacker "FR" the first binder runs, and with attacker "DE" the second one does.
     */
    public Button updateView(View warItemContent, int position) {

        final Event event = items.get(position);
        String attackerCountryCode = ((String) event.getProperties().get("attackerCountryCode"));
        String enemyCountryCode = ((String) event.getProperties().get("enemyCountryCode"));
        String initiatorId = ((String) event.getProperties().get("initiatorId"));
        if (ArmyManager.army.getCountryCode().equals(attackerCountryCode)) {


            return handleMyCountryInitiaited(warItemContent, event, attackerCountryCode, enemyCountryCode);


        } else {

            return handleOtherCountryInitiaited(warItemContent, event, attackerCountryCode, enemyCountryCode);

        }
    }

    /**
     * Binds a row where the player's country is the attacker: flags and names first, then a state
     * chosen from the time remaining. A missing country descriptor leaves that flag as it was and
     * shows an empty name.
     */
    private Button handleMyCountryInitiaited(View warItemContent, Event event, String attackerCountryCode, String enemyCountryCode) {
        ImageView attackerFlag = (ImageView) warItemContent.findViewById(R.id.ivAttacker);
        ImageView enemyFlag = (ImageView) warItemContent.findViewById(R.id.ivEnemy);


        final CountryDescriptor enemyCountryDescriptor = CountriesManager.getCountryByISO(enemyCountryCode);
        final CountryDescriptor attackerCountryDescriptor = CountriesManager.getCountryByISO(attackerCountryCode);

        if (enemyCountryDescriptor != null) {
            enemyFlag.setImageResource(enemyCountryDescriptor.getFlag());
        }

        if (attackerCountryDescriptor != null) {
            attackerFlag.setImageResource(attackerCountryDescriptor.getFlag());
        }


        ((TextView) warItemContent.findViewById(R.id.tvAttacker)).setText(String.format(attackerCountryDescriptor != null ? attackerCountryDescriptor.getName() : ""));
        ((TextView) warItemContent.findViewById(R.id.tvEnemy)).setText(String.format(enemyCountryDescriptor != null ? enemyCountryDescriptor.getName() : ""));

        ((TextView) warItemContent.findViewById(com.facebook.R.id.title)).setText(String.format("Relationship with %s", enemyCountryDescriptor != null ? enemyCountryDescriptor.getName() : ""));
        TextView message = (TextView) warItemContent.findViewById(com.facebook.R.id.message);
        TextView time = (TextView) warItemContent.findViewById(com.facebook.R.id.time);
        TextView tvWarStatus = (TextView) warItemContent.findViewById(R.id.tvWarStatus);
        TextView tvWarNo = (TextView) warItemContent.findViewById(R.id.tvWarNo);
        TextView tvWarYes = (TextView) warItemContent.findViewById(R.id.tvWarYes);
        final TextView tvVoted = (TextView) warItemContent.findViewById(R.id.tvVoted);
        final Button btnView = (Button) warItemContent.findViewById(R.id.btnView);


        LinearLayout voteContainer = (LinearLayout) warItemContent.findViewById(R.id.voteContainer);
        LinearLayout warStatusContainer = (LinearLayout) warItemContent.findViewById(R.id.warStatusContainer);

        // Everything optional is hidden first so a reused row shows nothing left over from its
        // previous Event; each branch below re-shows only what it needs.
        voteContainer.setVisibility(View.GONE);
        warStatusContainer.setVisibility(View.GONE);
        tvVoted.setVisibility(View.GONE);


        // Tagged before the early return, so the click listener finds the Event in every context.
        btnView.setTag(event);

        // Outside DiplomacyActivity the clock can't be read, because getTimePassedInScreen casts
        // context, so the row keeps only its flags, names and title.
        if (context instanceof DiplomacyActivity == false)
            return btnView;


        // Both values are the event's end (startTime + duration) minus the current estimate of now
        // (serverTime plus time spent on this screen). Example: start 1,000,000,000, duration
        // 100,000,000, serverTime 1,020,000,000 and 5,000,000 on screen give 75,000,000 for each.
        long voteTime = (event.getStartTime() + event.getDuration()) - (DiplomacyActivity.serverTime + getTimePassedInScreen());
        long warTimeLeft = (event.getStartTime() + event.getDuration()) - (DiplomacyActivity.serverTime + getTimePassedInScreen());


        // At 72000000 or more remaining, the event is still in its voting phase. The countdown
        // shown is the excess over 72000000, so 75,000,000 remaining displays 3,000,000.
        if (voteTime >= 72000000) {
            message.setText("Voting started...");
            time.setVisibility(View.VISIBLE);
            voteTime = voteTime - 72000000;
            time.setText(DateUtils.getBuildTimeString(voteTime));
            btnView.setVisibility(View.VISIBLE);
            btnView.setText(VOTE);
            btnView.setBackground(ContextCompat.getDrawable(context, R.drawable.button_blue_pressed));
            tvVoted.setVisibility(View.VISIBLE);
            voteContainer.setVisibility(View.VISIBLE);
            warStatusContainer.setVisibility(View.GONE);

            // Tallies default to "0" while the event has no vote record.
            tvWarYes.setText(String.format("WAR: %s", event.getEventVote() == null ? "0" : event.getEventVote().getYesVotes()));
            tvWarNo.setText(String.format("PEACE: %s", event.getEventVote() != null ? event.getEventVote().getNoVotes() : "0"));


            // The player counts as having voted when their army's access token appears in the
            // voters list, and the button is then hidden. Otherwise tvVoted is made INVISIBLE
            // rather than GONE, so it still keeps its space in the layout.
            if (event.getEventVote() != null && event.getEventVote().getVoters().contains(ArmyManager.army.getAccessToken())) {
                btnView.setVisibility(View.GONE);
                tvVoted.setVisibility(View.VISIBLE);

            } else {
                tvVoted.setVisibility(View.INVISIBLE);
            }


        } else if ((voteTime < 72000000) && ((warTimeLeft) > 0)) {


            if (event.getEventVote() != null) {
                // Peace wins only on strictly more NO than YES votes; a tie such as 3 to 3 falls
                // through to the war state. The early return leaves the button hidden.
                if (event.getEventVote().getNoVotes() > event.getEventVote().getYesVotes()) {
                    message.setText("Your country voted for peace.");
                    time.setVisibility(View.GONE);
                    voteContainer.setVisibility(View.VISIBLE);
                    tvVoted.setVisibility(View.VISIBLE);
                    warStatusContainer.setVisibility(View.GONE);
                    btnView.setVisibility(View.GONE);
                    return btnView;
                }

            }

            // A leader whose country is the attacker means this side is ahead; with no leader, the
            // status text keeps whatever it already held.
            if (event.getLeader() != null)
                if (event.getLeader().getCountryCode().equals(attackerCountryCode)) {
                    tvWarStatus.setText("WINING");
                } else {
                    tvWarStatus.setText("LOSING");
                }

            message.setText("War started!");
            time.setVisibility(View.VISIBLE);
            // Uses the same remaining-time formula as warTimeLeft, recomputed here and shown in
            // full, without subtracting 72000000.
            time.setText(DateUtils.getBuildTimeString((event.getStartTime() + event.getDuration()) - (DiplomacyActivity.serverTime + getTimePassedInScreen())));
            btnView.setVisibility(View.VISIBLE);
            btnView.setText(VIEW);
            btnView.setBackground(ContextCompat.getDrawable(context, R.drawable.button_green_pressed));
            tvVoted.setVisibility(View.GONE);

            voteContainer.setVisibility(View.GONE);
            warStatusContainer.setVisibility(View.VISIBLE);

        } else if (warTimeLeft <= 0) {

            // Once nothing remains the war is over; a null leader is shown as a win for this side.
            message.setText("War ended!");
            time.setVisibility(View.GONE);
            btnView.setVisibility(View.VISIBLE);
            btnView.setText(RESULTS);
            btnView.setBackground(ContextCompat.getDrawable(context, R.drawable.button_green_pressed));
            tvVoted.setVisibility(View.GONE);
            voteContainer.setVisibility(View.GONE);
            warStatusContainer.setVisibility(View.VISIBLE);
            if (event.getLeader() != null)
                if (event.getLeader().getCountryCode().equals(attackerCountryCode)) {
                    tvWarStatus.setText("WON!");
                } else {
                    tvWarStatus.setText("LOST!");
                }
            else
                tvWarStatus.setText("WON!");


        } else {

            tvVoted.setVisibility(View.GONE);
            time.setVisibility(View.GONE);
            voteContainer.setVisibility(View.GONE);
            warStatusContainer.setVisibility(View.GONE);
            btnView.setVisibility(View.GONE);
        }
        return btnView;
    }

    /**
     * Binds a row from the side that was not the attacker, using the same layout and phases with
     * the status texts reversed. During voting the button is INVISIBLE and the vote container
     * GONE, so this side sees only the countdown and the voted marker.
     */
    private Button handleOtherCountryInitiaited(View warItemContent, Event event, String attackerCountryCode, String enemyCountryCode) {
        ImageView attackerFlag = (ImageView) warItemContent.findViewById(R.id.ivAttacker);
        ImageView enemyFlag = (ImageView) warItemContent.findViewById(R.id.ivEnemy);


        final CountryDescriptor enemyCountryDescriptor = CountriesManager.getCountryByISO(enemyCountryCode);
        final CountryDescriptor attackerCountryDescriptor = CountriesManager.getCountryByISO(attackerCountryCode);

        if (enemyCountryDescriptor != null) {
            enemyFlag.setImageResource(enemyCountryDescriptor.getFlag());
        }

        if (attackerCountryDescriptor != null) {
            attackerFlag.setImageResource(attackerCountryDescriptor.getFlag());
        }


        ((TextView) warItemContent.findViewById(R.id.tvAttacker)).setText(String.format(attackerCountryDescriptor != null ? attackerCountryDescriptor.getName() : ""));
        ((TextView) warItemContent.findViewById(R.id.tvEnemy)).setText(String.format(enemyCountryDescriptor != null ? enemyCountryDescriptor.getName() : ""));

        ((TextView) warItemContent.findViewById(com.facebook.R.id.title)).setText(String.format("%s started a relationship with us!", attackerCountryDescriptor != null ? attackerCountryDescriptor.getName() : ""));

        TextView message = (TextView) warItemContent.findViewById(com.facebook.R.id.message);
        TextView time = (TextView) warItemContent.findViewById(com.facebook.R.id.time);
        TextView tvWarStatus = (TextView) warItemContent.findViewById(R.id.tvWarStatus);
        TextView tvWarNo = (TextView) warItemContent.findViewById(R.id.tvWarNo);
        TextView tvWarYes = (TextView) warItemContent.findViewById(R.id.tvWarYes);
        final TextView tvVoted = (TextView) warItemContent.findViewById(R.id.tvVoted);
        final Button btnView = (Button) warItemContent.findViewById(R.id.btnView);


        LinearLayout voteContainer = (LinearLayout) warItemContent.findViewById(R.id.voteContainer);
        LinearLayout warStatusContainer = (LinearLayout) warItemContent.findViewById(R.id.warStatusContainer);

        voteContainer.setVisibility(View.GONE);
        warStatusContainer.setVisibility(View.GONE);
        tvVoted.setVisibility(View.GONE);


        btnView.setTag(event);

        // Outside DiplomacyActivity this binder stops after flags, names and title, because the
        // timed states need the activity's clock.
        if (context instanceof DiplomacyActivity == false) {
            updateScoreProgress(warItemContent, event);
            return btnView;
        }


        long voteTime = event.getStartTime() + event.getDuration() - (DiplomacyActivity.serverTime + getTimePassedInScreen());
        long warTimeLeft = (event.getStartTime() + event.getDuration()) - (DiplomacyActivity.serverTime + getTimePassedInScreen());

        // Uses the same 72000000 split as the attacker binder: 75,000,000 remaining shows a
        // 3,000,000 countdown.
        if (voteTime >= 72000000) {
            message.setText(String.format("%s armies are discussing there options...", attackerCountryDescriptor.getName()));
            time.setVisibility(View.VISIBLE);
            voteTime = voteTime - 72000000;
            time.setText(DateUtils.getBuildTimeString(voteTime));
            btnView.setVisibility(View.INVISIBLE);
            btnView.setText(VOTE);
            btnView.setBackground(ContextCompat.getDrawable(context, R.drawable.button_blue_pressed));
            tvVoted.setVisibility(View.VISIBLE);
            voteContainer.setVisibility(View.GONE);
            warStatusContainer.setVisibility(View.GONE);

            tvWarYes.setText(String.format("WAR: %s", event.getEventVote() == null ? "0" : event.getEventVote().getYesVotes()));
            tvWarNo.setText(String.format("PEACE: %s", event.getEventVote() != null ? event.getEventVote().getNoVotes() : "0"));


            if (event.getEventVote() != null && event.getEventVote().getVoters().contains(ArmyManager.army.getAccessToken())) {
                btnView.setVisibility(View.GONE);
                tvVoted.setVisibility(View.VISIBLE);

            } else {
                tvVoted.setVisibility(View.INVISIBLE);
            }

        } else if ((voteTime < 72000000) && ((warTimeLeft) > 0)) {


            // Peace needs strictly more NO votes than YES, as on the attacker side.
            if (event.getEventVote() != null)
                if (event.getEventVote().getNoVotes() > event.getEventVote().getYesVotes()) {
                    message.setText(String.format("%s decided to go for peace...", attackerCountryDescriptor.getName()));
                    time.setVisibility(View.GONE);
                    voteContainer.setVisibility(View.VISIBLE);
                    tvVoted.setVisibility(View.VISIBLE);
                    warStatusContainer.setVisibility(View.GONE);
                    btnView.setVisibility(View.GONE);
                    return btnView;
                }


            // A leader equal to the attacker means this side is behind, the reverse of the
            // attacker binder.
            if (event.getLeader() != null)
                if (event.getLeader().getCountryCode().equals(attackerCountryCode)) {
                    tvWarStatus.setText("LOSING");
                } else {
                    tvWarStatus.setText("WINING");
                }

            message.setText(String.format("%s started a war with us!", attackerCountryDescriptor.getName()));
            time.setVisibility(View.VISIBLE);
            time.setText(DateUtils.getBuildTimeString((event.getStartTime() + event.getDuration()) - (DiplomacyActivity.serverTime + getTimePassedInScreen())));
            btnView.setVisibility(View.VISIBLE);
            btnView.setText(VIEW);
            btnView.setBackground(ContextCompat.getDrawable(context, R.drawable.button_green_pressed));
            tvVoted.setVisibility(View.GONE);

            voteContainer.setVisibility(View.GONE);
            warStatusContainer.setVisibility(View.VISIBLE);

        } else if (warTimeLeft <= 0) {

            message.setText("War ended!");
            time.setVisibility(View.GONE);
            btnView.setVisibility(View.VISIBLE);
            btnView.setText(RESULTS);
            btnView.setBackground(ContextCompat.getDrawable(context, R.drawable.button_green_pressed));
            tvVoted.setVisibility(View.GONE);
            voteContainer.setVisibility(View.GONE);
            warStatusContainer.setVisibility(View.VISIBLE);
            // With no leader recorded, this side is shown as having lost.
            if (event.getLeader() != null)
                if (event.getLeader().getCountryCode().equals(attackerCountryCode)) {
                    tvWarStatus.setText("LOST");
                } else {
                    tvWarStatus.setText("WON");
                }
            else
                tvWarStatus.setText("LOST");


        } else {

            tvVoted.setVisibility(View.GONE);
            time.setVisibility(View.GONE);
            voteContainer.setVisibility(View.GONE);
            warStatusContainer.setVisibility(View.GONE);
            btnView.setVisibility(View.GONE);
        }
        return btnView;
    }

    /**
     * Looks up the enemy's display name for the vote prompt and returns null when the code has no
     * descriptor.
     */
    private String getEnemyCountryName(Event event) {

        CountryDescriptor descriptor = CountriesManager.getCountryByISO(((String) event.getProperties().get("enemyCountryCode")));
        if (descriptor != null)
            return descriptor.getName();
        return null;

    }

    /**
     * Time already spent on DiplomacyActivity, added to its serverTime to estimate now. Calling
     * this with any other context throws ClassCastException.
     */
    private int getTimePassedInScreen() {
        return ((DiplomacyActivity) context).timePassedInScreen;
    }


    @Override
    public int getCount() {
        // getCount, isEmpty and getItem all read the same list, so they agree as long as it isn't
        // swapped.
        return items.size();
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // A single row layout is used, so every position reports view type 0.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return items.size() == 0;
    }

    @Override
    public Event getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, and hasStableIds returns false, so the list does not rely on
        // these ids.
        return 0;
    }


    private void updateScoreProgress(View warItemContent, Event event) {
    }

}
