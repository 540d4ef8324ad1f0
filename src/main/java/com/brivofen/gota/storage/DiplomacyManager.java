/*
 * Shows a dialog listing the wars currently running for the player's country, fetched from the
 * events service. showActiveRelationships builds a non-cancelable dialog, returns early when the
 * army, its access token or its country code is missing, and requests WAR events asynchronously.
 * The dialog is shown only from the success callback when at least one returned war has RUNNING
 * status; otherwise the view flipper moves to its second child. The flipper, list and adapter
 * fields belong to the instance from getInstance.
 */
package com.brivofen.gota.storage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.DiplomacyActivity;
import com.brivofen.gota.adapters.WarItemsAdapter;
import com.brivofen.gota.callbacks.WarLogClickCallBack;
import com.brivofen.gota.dialogs.CloseDialogCallBack;
import com.brivofen.gota.dialogs.DialogsUtils;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.vo.server.Event;
import com.tuyenmonkey.mkloader.MKLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DiplomacyManager {

    private ViewFlipper viewFlipper;
    private ListView listView;
    private WarItemsAdapter itemsAdapter;

     /**
      * Each call builds a new manager, so the view fields never carry over between dialogs.
      */
     public static DiplomacyManager getInstance() {
         return new DiplomacyManager();
    }

    public void showActiveRelationships(final Activity activity, final CloseDialogCallBack closeDialogCallBack) {
        try {
            MediaManager.getInstance().playFx(activity, MediaManager.FX_DIALOG_OPEN);

            LayoutInflater layoutInflaterAndroid = activity.getLayoutInflater();
            @SuppressLint("InflateParams") final View view = layoutInflaterAndroid.inflate(R.layout.active_relationships_dialog, null);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder.setView(view);

            final AlertDialog dialog = alertDialogBuilder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            // Checked after the dialog is built but before anything is shown, so a missing account
            // leaves no dialog on screen.
            if (ArmyManager.army == null || ArmyManager.army.getAccessToken() == null || ArmyManager.army.getCountryCode() == null) {
                return;
            }

            final MKLoader pbLoading = (MKLoader) view.findViewById(R.id.pbLoading);

            viewFlipper = (ViewFlipper) view.findViewById(R.id.viewFlipper);
            // Starts on the first child; the second child is switched to when no running war is
            // found or the request fails.
            viewFlipper.setDisplayedChild(0);

            // user information
            final LinearLayout infoContainer = (LinearLayout) view.findViewById(R.id.infoContainer);
            final FrameLayout loadingContainer = (FrameLayout) view.findViewById(R.id.loadingContainer);

            Button btnDiplomacy = (Button) view.findViewById(R.id.btnDiplomacy);
            btnDiplomacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is closed before launching DiplomacyActivity, which receives tab
                    // index 0 through the showTabIndex extra.
                    dialog.cancel();

                    Intent intent = new Intent(activity, DiplomacyActivity.class);
                    intent.putExtra("showTabIndex", 0);
                    activity.startActivity(intent);
                }
            });

            // get wars
            RemoteService.getInstance().getEventsServiceApi().getEvents(ArmyManager.army.getAccessToken(), new ArrayList<EventsManager.EventType>() {{
                // The event-type filter is a one-element list built with an anonymous ArrayList
                // subclass holding only WAR.
                add(EventsManager.EventType.WAR);
            }}, ArmyManager.army.getCountryCode(), new Callback<List<Event>>() {
                @Override
                public void success(List<Event> wars, Response response) {
                    // WAR events of any status may come back; only RUNNING ones are kept, and the
                    // list is final so the click callback can index into it by position.
                    final List<Event> runningWars = wars
                            .stream()
                            .filter(war -> war.getEventStatus() == EventsManager.EventStatus.RUNNING)
                            .collect(Collectors.toList());

                    // Example: three wars with one RUNNING give a one-row list and a shown dialog;
                    // three COMPLETED wars leave the list empty, so the flipper moves to child 1
                    // and the dialog is not shown.
                    if (runningWars.size() > 0) {
                        listView = (ListView) view.findViewById(R.id.listView);
                        itemsAdapter = new WarItemsAdapter(activity, runningWars, new WarLogClickCallBack() {
                            public void click(int position, View view) {
                                Event war = runningWars.get(position);
                            }
                            public void refresh() {

                            }
                        });
                        listView.setAdapter(itemsAdapter);

                        itemsAdapter.notifyDataSetChanged();

                        // The close action is wired before show so the caller's
                        // closeDialogCallBack runs when the user closes the dialog.
                        DialogsUtils.setDialogCloseAction(dialog, view, closeDialogCallBack);
                        dialog.show();
                    } else {
                        pbLoading.setVisibility(View.GONE);
                        viewFlipper.setDisplayedChild(1);
                    }
                    // Runs on both branches, revealing the info area and hiding the loading area
                    // after any successful response.
                    infoContainer.setVisibility(View.VISIBLE);
                    loadingContainer.setVisibility(View.GONE);
                }

                @Override
                public void failure(RetrofitError error) {
                    // On a network or server error only the flipper changes; the dialog is not
                    // shown here.
                    viewFlipper.setDisplayedChild(1);
                }
            });
        } catch (Exception e) {
        }
    }
}
