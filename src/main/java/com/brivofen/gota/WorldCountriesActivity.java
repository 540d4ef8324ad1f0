package com.brivofen.gota;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.adapters.WarLogItemsAdapter;
import com.brivofen.gota.managers.ScreenManager;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.AnalyticsManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.CountriesManager;
import com.brivofen.gota.vo.server.CountryV2;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WorldCountriesActivity extends AppCompatActivity {
	
	public static String COUNTRY_CODE = "COUNTRY_CODE";
	public static String COUNTRY = "COUNTRY";
	
	public static final String INTENT_SHOW_TAB_INDEX = "showTabIndex";

	public static final int REFRESH_MILISECONDS = 10000;
    
    private Handler handler;
    public long serverTime;
    private Handler countDownHandler;
    public ListView warLogListView = null;
    private WarLogItemsAdapter warLogItemsAdapter = null;
    
    private String showFragments = null;
    public int timePassedInScreen = 0;
	
	private Activity visualHomeBaseActivity;
	private FirebaseAnalytics mFirebaseAnalytics;

	private ViewFlipper viewFlipper;
	private ViewPager viewPager;
	private TabLayout tabLayout;

	private LinearLayout countriesItemsContainer;

	private List<CountryV2> countries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	//this disables the title bar for this activity
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
        super.onCreate(savedInstanceState);
		// The title bar was turned off above, before this call, because Android does not allow
		// window features to be requested once content has been set.
		setContentView(R.layout.activity_world_countries);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ScreenManager.hideSystemUI(this);

        getSupportActionBar().hide();

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = AnalyticsManager.getFirebaseAnalytics(this);

		// update the UI
		initUI();

		// get the countries
		getCountriesFromServer();
    }

	/**
	 * Shows the loading bar and requests the countries list, passing the army's access token and
	 * 20. The info container becomes visible again when the response or its failure arrives.
	 */
	private void getCountriesFromServer() {
		final LinearLayout infoContainer = (LinearLayout) findViewById(R.id.infoContainer);
		final FrameLayout loadingContainer = (FrameLayout) findViewById(R.id.loadingContainer);

		//hide the info and show the loading bar
		infoContainer.setVisibility(View.GONE);
		loadingContainer.setVisibility(View.VISIBLE);

		// nothing to request without an army
		if (ArmyManager.army == null) {
			// With no army, no request is made and the loading bar stays visible.
			return;
		}
		String accessToken = ArmyManager.army.getAccessToken() == null ? null : ArmyManager.army.getAccessToken();

		// get the countries list
		RemoteService.getInstance().getCountryServiceV2Api().getCountries(ArmyManager.army.getAccessToken(), 20, new Callback<List<CountryV2>>() {
			// Retrofit delivers this callback on the main thread, so views can be updated here
			// directly.
			@Override
			public void success(List<CountryV2> _countries, Response response) {
				// set countries var
				countries = _countries;

				// popluate the content
				populateItems();

				//set the info visible and loading bar invisible
				infoContainer.setVisibility(View.VISIBLE);
				loadingContainer.setVisibility(View.GONE);
			}

			@Override
			public void failure(RetrofitError error) {
				//set the info visible and loading bar invisible
				infoContainer.setVisibility(View.VISIBLE);
				loadingContainer.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Rebuilds the list with one row per country. It is cleared first, so calling it again does
	 * not duplicate rows, and an empty list leaves it empty.
	 */
	private void populateItems() {
		countriesItemsContainer = (LinearLayout) findViewById(R.id.countriesItemsContainer);

		//remove all the children
		countriesItemsContainer.removeAllViews();

		// render each country
		for (final CountryV2 country : countries) {
			//get the view to inflate with the country layout
			View countryView = this.getLayoutInflater().inflate(R.layout.dialog_country, null);

			//set the tag with the current country object
			countryView.setTag(country);

			// hide the elements not used in the list
			countryView.findViewById(R.id.main_layout).setVisibility(View.GONE);
			// The row reuses the country dialog layout, so the parts that only belong to the
			// dialog are hidden.
			countryView.findViewById(R.id.btnClose).setVisibility(View.GONE);
			countryView.findViewById(R.id.warsContainer).setVisibility(View.GONE);
			countryView.findViewById(R.id.loadingContainer).setVisibility(View.GONE);

			// open the country screen
			Button btnAction = (Button) countryView.findViewById(R.id.btnAction);
			btnAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent countryIntent = new Intent(WorldCountriesActivity.this, CountryActivity.class);
					// The country screen gets only the country code.
					countryIntent.putExtra(COUNTRY_CODE, country.getCountryCode());
					startActivity(countryIntent);
				}
			});

			// set military projects button
			final Button btnMilitaryProjects = (Button) countryView.findViewById(R.id.btnMilitaryProjects);
			btnMilitaryProjects.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent milProjectsIntent = new Intent(WorldCountriesActivity.this, MilitaryProjectsActivity.class);
					// The whole country object is passed, so CountryV2 must be Serializable or
					// Parcelable for putExtra to accept it.
					milProjectsIntent.putExtra(COUNTRY, country);
					startActivity(milProjectsIntent);
				}
			});

			//update the UI and add to the container
			CountriesManager.updateGeneralUI(country, countryView);
			// Each row's fields are filled in before the row is added.
			countriesItemsContainer.addView(countryView);
		}
	}
	
	private void initUI() {
		//set the back button
		Button btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		FrameLayout flCountryRanks = (FrameLayout) findViewById(R.id.flCountryRanks);
		flCountryRanks.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(WorldCountriesActivity.this, CountryRanksActivity.class);
				startActivity(i);
			}
		});
	}
   
    
	
    @Override
    protected void onPause() {
        super.onPause();
       
    }


    @Override
    protected void onResume() {
    	super.onResume();
    	
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasTheFocus){
         super.onWindowFocusChanged(hasTheFocus);
         // The action bar is hidden again every time window focus changes, so it stays hidden when
         // the screen regains focus.
         getSupportActionBar().hide();
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}
    
}
