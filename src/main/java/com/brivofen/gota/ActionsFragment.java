/*
 * Builds the home base's action page: fourteen buttons, each tied by array index to a label, a
 * target screen and an unlock level. onViewCreated wires each button to openAction with its own
 * index, and wires the two side arrows to pages of the parent's pager. onResume compares the
 * army's level against LEVELS and redraws each button as locked or open. openAction makes the same
 * comparison again on click, so a label drawn earlier cannot open a screen that is now locked.
 */
package com.brivofen.gota;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.storage.ArmyManager;

/**
 * The actions page of the home base (HomeBaseActivity.ACTIONS_FRAGMENT): one button per screen the
 * player runs the army from. A feature below its unlock level (the levels of
 * FeaturesUnlockedManager) shows its level and opens a notice instead of the screen.
 */
public class ActionsFragment extends Fragment {

    /**
     * Set in onViewCreated and used by the side-arrow listeners; the cast there means the fragment
     * must be hosted by a HomeBaseActivity.
     */
    private HomeBaseActivity parentActivity;

    /**
     * Button id, label, screen and unlock level of each action, in the order of the layout.
     */
    private static final int[] BUTTONS = {R.id.btnProduction, R.id.btnDefense, R.id.btnAttackCenter,
            R.id.btnAttackForces, R.id.btnMissions, R.id.btnNaturalResources, R.id.btnResearch,
            R.id.btnMilitaryTech, R.id.btnCaptains, R.id.btnClans, R.id.btnDiplomacy, R.id.btnChatRoom,
            R.id.btnMilitaryProjects, R.id.btnWarLog};
    /**
     * Parallel to BUTTONS: all four arrays share the index i. Adding an action means adding one
     * entry to each array at the same position, or the lookups by index go out of step or out of
     * bounds.
     */
    private static final int[] LABELS = {R.string.action_production, R.string.action_defense, R.string.action_attack_center,
            R.string.action_attack_forces, R.string.action_missions, R.string.action_natural_resources, R.string.action_research,
            R.string.action_military_tech, R.string.action_captains, R.string.action_clans, R.string.action_diplomacy,
            R.string.action_chat_room, R.string.action_military_projects, R.string.action_war_log};
    private static final Class<?>[] SCREENS = {ProductionActivity.class, DefenseActivity.class, AttackCenterActivity.class,
            AttackForcesActivity.class, MissionsActivity.class, ResourcesActivity.class, RnDActivity.class,
            MilitaryTechActivity.class, CaptainsActivity.class, ClansActivity.class, DiplomacyActivity.class,
            ChatRoomActivity.class, MilitaryProjectsActivity.class, WarLogActivity.class};
    /**
     * Minimum army level per action; a 0 entry is open at any level of 0 or more. For example,
     * Missions sits at index 4 with level 4, so an army at level 3 sees it locked and an army at
     * level 4 sees it open.
     */
    private static final int[] LEVELS = {0, 0, 0, 0, 4, 5, 5, 7, 7, 3, 6, 0, 6, 0};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_actions, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Kept in a field because the click listeners run after this method returns.
        this.parentActivity = (HomeBaseActivity) getActivity();

        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "GothamBlack.otf");
        ((TextView) view.findViewById(R.id.tvTitle)).setTypeface(tf);

        // right: HQ
        view.findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentActivity.updateInformationViewPager(3);
            }
        });

        // left: auctions
        view.findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentActivity.updateInformationViewPager(1);
            }
        });

        for (int i = 0; i < BUTTONS.length; i++) {
            // A final copy of i, because the anonymous listener can only capture effectively final
            // locals; each listener therefore keeps its own position.
            final int index = i;
            view.findViewById(BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAction(index);
                }
            });
        }
    }

    /**
     * The level can change while the page is kept by the pager, so the lock state is redrawn on
     * every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Before the view exists or the army is loaded there is no level to compare, so the
        // buttons keep the labels from the layout.
        if (getView() == null || ArmyManager.army == null) {
            return;
        }
        for (int i = 0; i < BUTTONS.length; i++) {
            Button button = getView().findViewById(BUTTONS[i]);
            if (isLocked(i)) {
                // The locked text is formatted from the label and the required level. The button
                // is dimmed but stays clickable, so openAction can tell the player why it won't
                // open.
                button.setText(getString(R.string.action_locked, getString(LABELS[i]), LEVELS[i]));
                button.setAlpha(0.5f);
            } else {
                // This is the resource-id overload of setText. Alpha is restored in case the
                // button was dimmed on an earlier resume.
                button.setText(LABELS[i]);
                button.setAlpha(1f);
            }
        }
    }

    private boolean isLocked(int index) {
        // Strict comparison: reaching exactly the listed level unlocks the action.
        return ArmyManager.army.getLevel() < LEVELS[index];
    }

    private void openAction(int index) {
        // Checked again on click rather than trusting the drawn state, because the level may have
        // changed since the last onResume.
        if (isLocked(index)) {
            DialogManager.showGeneralDialog(getActivity(), getLayoutInflater(),
                    getString(R.string.action_level_required, LEVELS[index]),
                    getString(R.string.action_available_at, getString(LABELS[index]), LEVELS[index]),
                    "", false, false, null, null, null, false);
            return;
        }
        // Opens the screen class at the same index as the tapped button.
        startActivity(new Intent(getActivity(), SCREENS[index]));
    }
}
