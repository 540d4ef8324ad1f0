/*
 * Shows a dialog with a colony's army profile. show() inflates the colony profile layout, applies
 * bottom placement, sizing, a transparent background and the close button through DialogsUtils,
 * and then displays the dialog while getArmyProfileFromServer fetches the profile by id. A
 * successful reply hands the profile to ProfileManager to fill the view, and the info container
 * then replaces the loading one.
 */
package com.brivofen.gota.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.AnalyticsManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.ProfileManager;
import com.brivofen.gota.vo.server.ArmyItem;
import com.brivofen.gota.vo.server.ArmyProfile;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * State lives in static fields, so each show() replaces the activity and view. A reply to an
 * earlier request renders into the view that was current when that request went out.
 */
public class ColonyProfileDialog {

    private static Activity activity;
    private static View view;
    private static ArmyItem armyItem;

    private static FirebaseAnalytics mFirebaseAnalytics;


    public static void show(Activity activity, String colonyId, final GeneralDialogCallBack generalDialogCallBack) {

        mFirebaseAnalytics = AnalyticsManager.getFirebaseAnalytics(activity);

        view = LayoutInflater.from(activity).inflate(R.layout.activity_colony_profile, null);
        ColonyProfileDialog.activity = activity;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        final AlertDialog dialog = builder.create();

        // The request goes out before the dialog is shown and reads the static view and activity,
        // so both must be assigned before this call.
        getArmyProfileFromServer(colonyId);


        // A null close callback means the close button only cancels the dialog.
        DialogsUtils.setCommonDialogBehaviour(dialog, view, null);

        dialog.show();
    }


    /**
     * Switches to the loading state and asks the server for the profile. The access token is read
     * from ArmyManager.army without a null check, so an army must be loaded before show().
     */
    private static void getArmyProfileFromServer(String armyId) {
        final LinearLayout infoContainer = view.findViewById(R.id.infoContainer);
        final FrameLayout loadingContainer = view.findViewById(R.id.loadingContainer);
        final Activity requestActivity = activity;
        final View requestView = view;
        infoContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
        //get army profile from server and initialize UI:

        RemoteService.getInstance().getArmyServiceApi().getArmyProfile(ArmyManager.army.getAccessToken(), armyId, new Callback<ArmyProfile>() {
            @Override
            public void success(ArmyProfile armyProfile, Response response) {
                // The view is filled while the info container is still hidden, and then the two
                // containers swap.
                ColonyProfileDialog.initUI(requestActivity, requestView, armyProfile);

                infoContainer.setVisibility(View.VISIBLE);
                loadingContainer.setVisibility(View.GONE);
            }

            @Override
            public void failure(RetrofitError error) {
                // Only a message is shown here; the loading container stays visible and the info
                // container stays hidden.
                Toast.makeText(activity, "Can't get colony information!", Toast.LENGTH_LONG).show();
            }
        });
    }


    private static void initUI(Activity activity, View view, ArmyProfile armyProfile) {
        //update army profile:
        ProfileManager.updateUI(activity, view, armyProfile);

    }
}
