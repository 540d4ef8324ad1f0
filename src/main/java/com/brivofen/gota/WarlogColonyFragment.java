/*
 * Shows the player's attack log, held in WarLogManager.warLog, as a list, or an empty-state page
 * when the log has no entries. Once the view exists, initUI binds the list and its click handling,
 * and then a first-visit tutorial dialog is checked. Tapping an entry either opens its attack
 * report or, for an entry with a known attacker id, asks whether to put that attacker on target.
 * Both paths share one callback that stores the attacker through OnTargetManager.
 */
package com.brivofen.gota;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.adapters.WarLogItemsAdapter;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.dialogs.GeneralDialogCallBack;
import com.brivofen.gota.storage.AnalyticsManager;
import com.brivofen.gota.storage.OnTargetManager;
import com.brivofen.gota.storage.TutorialManager;
import com.brivofen.gota.storage.WarLogManager;
import com.brivofen.gota.vo.client.LogItem;
import com.brivofen.gota.vo.server.ArmyItem;

public class WarlogColonyFragment extends Fragment {

    public static final int REFRESH_MILISECONDS = 10000;

    private ViewFlipper viewFlipper;
    public ListView warLogListView = null;
    private WarLogItemsAdapter warLogItemsAdapter = null;

    private Handler handler;

    private FirebaseAnalytics mFirebaseAnalytics;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = AnalyticsManager.getFirebaseAnalytics(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_warlog_colony, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // initUI looks views up through getView(), which is non-null only from this callback on,
        // so the setup cannot run inside onCreateView before its return.
        initUI();
        checkFirstTimeArmyAttacks();
    }

    private void initUI() {
        viewFlipper = (ViewFlipper) getView().findViewById(R.id.viewFlipper);
        // Child 0 holds the list and child 1 the empty-state page; the list is shown first and
        // replaced only when the log has no entries.
        viewFlipper.setDisplayedChild(0);

        // The log is read once, at view creation; if it is empty then, no adapter or click
        // listener is attached.
        if (WarLogManager.warLog.size() > 0) {
            ListView warLogListView = (ListView) getView().findViewById(R.id.warLogListView);
            // The adapter wraps the same list instance that the click handler indexes, so a
            // clicked position is also the index of that entry in warLog.
            warLogItemsAdapter = new WarLogItemsAdapter(getActivity(), WarLogManager.warLog);
            warLogListView.setAdapter(warLogItemsAdapter);
            warLogItemsAdapter.notifyDataSetChanged();
            onItemClick(warLogListView);
        } else {
            viewFlipper.setDisplayedChild(1);
        }
    }

    /**
     * Attaches the click handling for log entries; a null list is ignored.
     */
    private void onItemClick(ListView warLogListView) {
        if (warLogListView == null) {
            return;
        }

        warLogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Declared final so the dialog callback below can still read the clicked entry
                // when its OK is pressed later.
                final LogItem logItem = WarLogManager.warLog.get(position);

                GeneralDialogCallBack callBack = new GeneralDialogCallBack() {
                    @Override
                    public void onOk() {
                        // set on target
                        ArmyItem enemyArmy = new ArmyItem();
                        enemyArmy.setName(logItem.getAttackerName());
                        // An entry without an attacker id cannot be targeted: the army is built
                        // but never stored, and no toast appears.
                        if (logItem.getAttackerId() != null) {
                            enemyArmy.setId(logItem.getAttackerId());
                            OnTargetManager.setArmy(enemyArmy, getActivity());
                            Toast.makeText(getActivity(), "We got him on our target!!", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                };

                // on log item clicked
                if (logItem.getIsAttackSuccess()) {
                    // open report dialog
                    DialogManager.openAttackDetailsDialog(getLayoutInflater(), getActivity(), logItem.getAttack(), callBack);
                } else {
                    if (logItem.getAttackerId() != null) {
                        // ask to put on target
                        String message = logItem.getAttackerName() + " will be always shown on our attack range. You will be able to attack him back from the 'Attack Center'.";
                        // Pressing OK in this dialog runs the shared callback, which stores the
                        // attacker as the target.
                        DialogManager.showGeneralDialog(getActivity(), getLayoutInflater(), "On Target", "Put '" + logItem.getAttackerName() + "' on our target?", message, false, true, null, null, callBack, false);
                    }
                }
            }
        });
    }

    /**
     * Shows the war log explanation while the WAR_LOG flag is unset; only OK sets and saves the
     * flag, so any other dismissal brings it back the next time the view is created.
     */
    private void checkFirstTimeArmyAttacks() {
        if (!TutorialManager.getTutorialValue("WAR_LOG")) {
            DialogManager.showGeneralDialog(getActivity(), this.getLayoutInflater(),
                    "WAR LOG",
                    "This is your attacks log.",
                    "All attacks will be sent here. On the GLOBAL NEWS tab you will see global wars and events happening.",
                    false, true, "OK", null, new GeneralDialogCallBack() {
                        @Override
                        public void onOk() {
                            TutorialManager.setTutorialValue("WAR_LOG", true);
                            TutorialManager.saveOnLocal(getActivity());
                        }

                        @Override
                        public void onCancel() {

                        }
                    }, false);
        }
    }
}
