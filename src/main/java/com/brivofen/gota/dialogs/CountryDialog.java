/*
 * Shows one country in a dialog through a single shared instance whose fields each show()
 * overwrites. show() inflates the country layout, builds the dialog, wires its buttons in initUI
 * and then requests the country. A reply for the current view fills the general info through
 * CountriesManager and adds the tab bar. The close button cancels the dialog, the action button
 * opens the country screen, and the military projects button opens the projects screen only from
 * army level 6.
 */
package com.brivofen.gota.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.CountryActivity;
import com.brivofen.gota.MilitaryProjectsActivity;
import com.brivofen.gota.WorldCountriesActivity;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.AnalyticsManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.CountriesManager;
import com.brivofen.gota.vo.server.CountryV2;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CountryDialog {
    /**
     * Tab positions that showView compares with the position of the selected tab.
     */
    public static int INFO = 0;
    public static int MILITARY_PROJECTS = 1;

    private Activity activity;
    private AlertDialog dialog;
    /**
     * Lazily created by getInstance and shared by every caller, so a second show() replaces the
     * activity, view and dialog of the first.
     */
    private static CountryDialog countryDialog;
    private String countryCode;
    private CountryV2 country;
    private View view;
    private GeneralDialogCallBack generalDialogCallBack;

    private TabLayout tabLayout;

    private FirebaseAnalytics mFirebaseAnalytics;


    public static CountryDialog getInstance(){
        if (countryDialog == null)
            countryDialog = new CountryDialog();
        return countryDialog;
    }
    private CountryDialog(){}

    /**
     * Order matters: initUI must run after the dialog is created because the close listener
     * captures it, and countryCode must be set before the request reads it.
     */
    public void show(Activity activity, String countryCode, GeneralDialogCallBack generalDialogCallBack) {

        mFirebaseAnalytics = AnalyticsManager.getFirebaseAnalytics(activity);

        this.activity = activity;
        this.generalDialogCallBack = generalDialogCallBack;
        view = LayoutInflater.from(activity).inflate(R.layout.dialog_country, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        dialog = builder.create();
        this.countryCode = countryCode;

        initUI();

        getCountryFromServer();
        dialog.show();
    }


    /**
     * Shows the loading view first. With no loaded army it returns right away, and the dialog
     * stays in its loading state. A failed request closes the dialog with a short message.
     */
    private void getCountryFromServer(){
        final LinearLayout infoContainer = (LinearLayout) view.findViewById(R.id.infoContainer);
        final FrameLayout loadingContainer = (FrameLayout) view.findViewById(R.id.loadingContainer);
        infoContainer.setVisibility(View.INVISIBLE);
        loadingContainer.setVisibility(View.VISIBLE);

        //get country from server and initialize UI:

        if (ArmyManager.army == null)
            return;
        String armyToken = ArmyManager.army.getAccessToken();
        // show() inflates a fresh view each time, so comparing the field with this captured view
        // tells whether a later show() has taken over.
        final View requestView = view;
        RemoteService.getInstance().getCountryServiceV2Api().getCountry(ArmyManager.army.getAccessToken(), countryCode, new Callback<CountryV2>() {
            @Override
            public void success(CountryV2 countryV2, Response response) {
                if (view != requestView)
                    return;
                // Kept on the instance, and the general UI is filled from it.
                country = countryV2;
                // Replies for a dialog that a later show() has replaced are ignored above.
                LinearLayout infoContainer = (LinearLayout) view.findViewById(R.id.infoContainer);
                FrameLayout loadingContainer = (FrameLayout) view.findViewById(R.id.loadingContainer);
                infoContainer.setVisibility(View.VISIBLE);
                loadingContainer.setVisibility(View.INVISIBLE);
                CountriesManager.updateGeneralUI(country, view);
                // Tabs are set up only after the country has loaded.
                initTabs();
            }

            @Override
            public void failure(RetrofitError error) {
                if (view != requestView)
                    return;
                Toast.makeText(activity, "Could not load country", Toast.LENGTH_SHORT).show();
                // Cancels the dialog of this same show(), which the guard above guarantees.
                dialog.cancel();
            }
        });
    }

    /**
     * Adds a single Info tab at position 0 and routes every selection to showView with the tab's
     * position.
     */
    private void initTabs() {
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);

        TabLayout.Tab tabInfo = tabLayout.newTab().setText("Info");
        tabLayout.addTab(tabInfo);


        tabLayout.setTabGravity(tabLayout.GRAVITY_FILL);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int i = tab.getPosition();
                showView(i);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    /**
     * Hides the info container, then shows it again only for INFO. For example, position 0 leaves
     * it visible, while position 1 leaves it gone.
     */
    private void showView(int position) {
        LinearLayout infoContainer = (LinearLayout) view.findViewById(R.id.infoContainer);
        infoContainer.setVisibility(View.GONE);

        if(position == INFO){
            infoContainer.setVisibility(View.VISIBLE);
        }
    }

    private void initUI() {

        // Captured now, so initUI must run after the dialog is created; the other two buttons read
        // the dialog field at click time instead.
        final AlertDialog finalDialog1 = dialog;
        ((Button) view.findViewById(R.id.btnClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalDialog1.cancel();
            }
        });
        ((Button) view.findViewById(R.id.btnAction)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, CountryActivity.class);
                intent.putExtra(CountryActivity.COUNTRY_CODE, countryCode);
                activity.startActivity(intent);
                dialog.cancel();
            }
        });

        ((Button) view.findViewById(R.id.btnMilitaryProjects)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The army level is read at click time. A level of 5 shows a notice and leaves
                // this dialog open; 6 or more opens the projects screen and closes the dialog.
                long userLevel = ArmyManager.army.getLevel();
                if(userLevel < 6){
                    DialogManager.showGeneralDialog(activity, activity.getLayoutInflater(),"Level 6 is required","Military projects feature is available at level 6","",false,false, null,null,null,false);

                } else {
                    Intent intent = new Intent(activity, MilitaryProjectsActivity.class);
                    // The projects screen gets the code under WorldCountriesActivity's key, not
                    // under CountryActivity's.
                    intent.putExtra(WorldCountriesActivity.COUNTRY_CODE, countryCode);
                    activity.startActivity(intent);
                    dialog.cancel();
                }
            }
        });
    }


}
