/*
 * Full-screen list of country rankings with the player's own position. onCreate wires the back
 * button, then loads ranks either from the shared CountriesManager.countryItems cache or, when no
 * cache exists, from the server (top 50). showCountryItems stores a non-empty result in that
 * cache, clears DirtyManager.updateCountryRanks, and shows the list with unranked countries
 * removed. The ViewFlipper shows child 0 while loading, 1 for the list and 2 when the server
 * returns nothing. Tapping a row opens CountryDialog for that country.
 */
package com.brivofen.gota;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.adapters.CountryRanksItemAdapter;
import com.brivofen.gota.dialogs.CountryDialog;
import com.brivofen.gota.managers.ScreenManager;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.AnalyticsManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.CountriesManager;
import com.brivofen.gota.storage.DirtyManager;
import com.brivofen.gota.storage.OnTargetManager;
import com.brivofen.gota.vo.server.CountryItem;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CountryRanksActivity extends AppCompatActivity {

    public static final int REFRESH_MILISECONDS = 5000;
    public ListView ranksListView = null;
    TextView rankValue ;
    private CountryRanksItemAdapter countryRankItemsAdapter = null;
    private InterstitialAd mInterstitialAd;
    private ViewFlipper viewFlipper;
    private Handler handler;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Hides system bars on top of the fullscreen flag so the screen is immersive.
        ScreenManager.hideSystemUI(this);
        setContentView(R.layout.activity_country_ranks);
        getSupportActionBar().hide();

        mFirebaseAnalytics = AnalyticsManager.getFirebaseAnalytics(this);
        updateUI();
        getCountryRanksFromServer();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsManager.setCurrentScreen(this,mFirebaseAnalytics, AnalyticsManager.SCREEN.COUNTRY_RANKS);

    }

    private void updateUI()
    {
        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        rankValue = (TextView)findViewById(R.id.rankValue);

        // common in init UI
        Button btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void getCountryRanksFromServer() {

        // Loading view first; every branch below switches it to the list or empty view.
        viewFlipper.setDisplayedChild(0);
        // Fast path: a clean cache is shown directly without touching the server or the dirty
        // flag.
        if(!DirtyManager.updateCountryRanks && CountriesManager.countryItems != null)
        {
            viewFlipper.setDisplayedChild(1);
            populateListView(filterNotRanked(CountriesManager.countryItems));
            return;
        }

        // Falls back to the literal "FIRST_LOGIN" token when the player has no access token yet.
        String token = ArmyManager.army.getAccessToken() == null? "FIRST_LOGIN": ArmyManager.army.getAccessToken();
        String armyId = null;

        if(OnTargetManager.armyItems != null && OnTargetManager.armyItems.size() > 0)
            armyId = OnTargetManager.armyItems.get(0).getId();

        // A dirty but present cache is still shown rather than refetched, and showCountryItems
        // then clears the dirty flag.
        if(CountriesManager.countryItems != null) {
            List<CountryItem> items =  CountriesManager.countryItems;
            showCountryItems(items);
            return;
        }

        // Requests at most 50 countries; results return through the callback.
        RemoteService.getInstance().getCountryServiceApi().getCountriesRanks(token, 50,new Callback<List<CountryItem>>() {
            @Override
            public void success(List<CountryItem> countryItems, Response response) {
                showCountryItems(countryItems);
            }

            @Override
            public void failure(RetrofitError error) {
                // Failure still switches to the list view, showing whatever the adapter already
                // holds.
                viewFlipper.setDisplayedChild(1);
                Log.i("RANKS", "get country ranks failed! " + error.getMessage());
            }
        });

    }

    /**
     * Builds a new list holding only entries with a nonzero rank; the input list is left
     * unchanged.
     */
    private List<CountryItem> filterNotRanked(List<CountryItem> items)
    {
        List<CountryItem> filtered = new ArrayList<>();
        for (CountryItem item:items)
        {
            if(item.getRank() != 0)
                filtered.add(item);
        }

        return filtered;
    }

    /**
     * An empty result shows the empty view and is not cached, so a null cache stays null and the
     * next visit fetches again.
     */
    private void showCountryItems(List<CountryItem> items)
    {
        if (items.size() ==  0){
            viewFlipper.setDisplayedChild(2);
        }
        else {
            viewFlipper.setDisplayedChild(1);
            CountriesManager.countryItems = items;
            populateListView(filterNotRanked(items));
        }
        // Cleared in both branches, so an empty result also counts as fresh.
        DirtyManager.updateCountryRanks = false;
    }

    private void populateListView(final List<CountryItem> countryItems) {

        ListView rankListView = (ListView)findViewById(R.id.ranksListView);
        countryRankItemsAdapter =  new CountryRanksItemAdapter(this, countryItems);
        rankListView.setAdapter(countryRankItemsAdapter);
        countryRankItemsAdapter.notifyDataSetChanged();

        // findPositionOfMe returns -1 when the player's country is not found, which is displayed
        // as "Not Available".
        int myPosition = CountriesManager.findPositionOfMe();
        String rankDisplay = (myPosition == -1? "Not Available": String.valueOf(myPosition));
        rankValue.setText(rankDisplay);
        rankListView.smoothScrollToPosition(myPosition);
        // Gets the same filtered list given to the adapter, so click positions index the rows
        // actually shown.
        onItemClick(rankListView, countryItems);
    }


    private void onItemClick(final ListView armyListView, final List<CountryItem> shownItems) {
        if(armyListView == null)
            return;

        armyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // positions refer to the filtered list shown in the adapter
                CountryItem countryItem =  shownItems.get(position);
                // Opens the shared country dialog with this country's code and a null third
                // argument.
                CountryDialog.getInstance().show(CountryRanksActivity.this, countryItem.getCountryCode(), null);
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
