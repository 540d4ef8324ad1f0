/*
 * Fills one row per event score in a finished event's winners list, inflating event_leader_content
 * or reusing the recycled row. Each row shows a 1-based rank taken from the list position, the
 * score, and a medal that EventsManager picks from the award type and position. It also shows a
 * name that depends on whether the score belongs to an army or a clan, and that name is marked
 * when it matches ArmyManager.army.
 */
package com.brivofen.gota.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.dialogs.ColonyProfileDialog;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.EventsManager;
import com.brivofen.gota.vo.server.EventScore;

import java.util.List;

public class CompletedEventWinnersItemAdapter extends BaseAdapter implements ListAdapter, View.OnClickListener {

    Context context;
    List<EventScore> eventScores;
    EventsManager.AwardType awardType;


    /**
     * Holds the row most recently built by getView, which is what getView returns, including when
     * an exception stops the filling early.
     */
    private View root = null;


    public CompletedEventWinnersItemAdapter(Context pContext, List<EventScore> pEventScores,
                                            EventsManager.AwardType pAwardType) {

        context = pContext;
        eventScores = pEventScores;
        awardType = pAwardType;
    }


    @Override
    public View getView(final int position, View v, ViewGroup parent) {

        try {

            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                root = inflater.inflate(R.layout.event_leader_content, parent, false);
            } else {
                root = v;
            }

            TextView rankValue = (TextView) root.findViewById(R.id.rankValue);
            // The rank comes from the position, not from the score data: position 0 shows "#1" and
            // position 4 shows "#5", so the list must already be in ranking order.
            rankValue.setText(String.format("#%s", position + 1));

            final TextView nameValue = (TextView) root.findViewById(R.id.nameValue);
            nameValue.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            // The listener captures this call's position, so a reused row gets a fresh listener
            // each time. The context is cast to Activity, so the adapter has to be built with one.
            nameValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ColonyProfileDialog.show((Activity) context, eventScores.get(position).getArmyId(), null);
                }
            });
            TextView scoreValue = (TextView) root.findViewById(R.id.scoreValue);
            scoreValue.setText(String.valueOf(eventScores.get(position).getScore()));

            // A result of -1 means there is no medal for this position and award type. The image
            // is then made INVISIBLE, so it still keeps its space in the row.
            int medalDrawableId = EventsManager.getMedalDrawableByScorePosition(awardType, position);
            ImageView medalImage = (ImageView) root.findViewById(R.id.medalImage);

            if (medalDrawableId != -1) {
                medalImage.setImageResource(medalDrawableId);
                medalImage.setVisibility(View.VISIBLE);
            } else {
                medalImage.setVisibility(View.INVISIBLE);
            }

            // The name stays "N/A" when the score has neither an army name nor a clan name, and
            // such a row keeps the underline and the profile listener set above.
            String displayName = "N/A";
            if (eventScores.get(position).getArmyName() != null) {

                displayName = eventScores.get(position).getArmyName();
                // An army row is tagged " (you)" when its army id equals the current army's id.
                if (eventScores.get(position).getArmyId().equals(ArmyManager.army.getId())) {
                    displayName += " (you)";
                }
            } else if(eventScores.get(position).getArmyName() == null &&
                     eventScores.get(position).getClanName() != null) {

                // The clan name is used only when the army name is null, and the row is tagged "
                // (your clan)" when the clan id matches the current army's clan id.
                displayName = eventScores.get(position).getClanName();
                if (eventScores.get(position).getClanId().equals(ArmyManager.army.getClanId())) {
                    displayName += " (your clan)";
                }

                // Clan entries are not clickable, so drop the underline
                nameValue.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
                nameValue.setOnClickListener(null);

            }

            // Rank and score are always bold and white, whatever kind of row this is.
            setSelectedStyle(rankValue);
            setSelectedStyle(scoreValue);


            nameValue.setText(displayName);

        } catch (Exception ignore) {
        }

        return root;
    }

    private void setSelectedStyle(TextView rankValue) {
        rankValue.setTypeface(null, Typeface.BOLD);
        rankValue.setTextColor(Color.WHITE);
    }

    private void setNotSelectedStyle(TextView rankValue) {
        rankValue.setTypeface(null, Typeface.NORMAL);
        rankValue.setTextColor(context.getResources().getColor(R.color.color_main_white));
    }

    @Override
    public int getCount() {
        return eventScores.size();
    }

    @Override
    public Object getItem(int position) {
        return eventScores.get(position);
    }

    @Override
    public boolean isEmpty() {
        return eventScores.size() == 0 ? true : false;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public void onClick(View v) {
    }
}
