/*
 * Shows one country's military projects: its tax rates and level, a spinner for switching country,
 * and one row per known project with its availability and build state. The country comes as an
 * intent extra or is fetched by code, and each successful fetch goes through updateCountryUI,
 * which rebuilds both the spinner and the rows. Build progress is measured from a stored counter's
 * start time against a screen clock of serverTime plus timePassedInScreen. A Handler tick each
 * second advances that clock and redraws every row. Tapping an enabled row with no counter starts
 * a one-day build, and a later tap once the time has run out offers a claim that reloads the
 * country.
 */
package com.brivofen.gota;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.adapters.CountryItemWithNameAdapter;
import com.brivofen.gota.dialogs.DialogCallBack;
import com.brivofen.gota.dialogs.GeneralDialogCallBack;
import com.brivofen.gota.dialogs.ServerTimeCallback;
import com.brivofen.gota.managers.ScreenManager;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.AnalyticsManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.CountriesManager;
import com.brivofen.gota.storage.MediaManager;
import com.brivofen.gota.storage.MilitaryProjectsManager;
import com.brivofen.gota.utils.DateUtils;
import com.brivofen.gota.utils.ImageUtils;
import com.brivofen.gota.vo.client.CountryDescriptor;
import com.brivofen.gota.vo.client.MilitaryProjectCounter;
import com.brivofen.gota.vo.client.MilitaryProjectDescriptor;
import com.brivofen.gota.vo.server.CountryV2;
import com.brivofen.gota.vo.server.MilitaryProjectInfo;
import com.brivofen.gota.vo.server.ServerInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MilitaryProjectsActivity extends AppCompatActivity {

    public static final String MILITARY_PROJECTS = "MILITARY_PROJECTS";
    public static String COUNTRY_CODE = "COUNTRY_CODE";

    private static final String SCREEN_NAME = "MilitaryProjects";

    private LinearLayout itemsContainer;
    private Button nextTutorial;
    public CountryV2 country;
    private LayoutInflater inflater;
    private String countryCode;
    private boolean isFirstTimeBuySequences;
    private View ivItem1Container;
    private ImageView imageView;

    private Animation step1Animation;
    FrameLayout tutorialContainer;
    int tutorialStep = 0;

    private FrameLayout onboardingEnabledContainer;

    /**
     * Shared view fields that setBuildingState overwrites for each row it handles, so after a
     * refresh they point at the views of the last row.
     */
    private ProgressBar progressBar;
    /**
     * Build duration in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000, which is one day. Both
     * isBuilding and getTimePassed measure against this value.
     */
    static public long BUILD_TIME = 24 * 60 * 60 * 1000;
    private TextView progressValue;
    private TextView building;
    private Handler handler;
    private LinearLayout progressContainer;
    private TextView completedMessage;

    /**
     * Interval of the refresh tick: 1 × 1000 = 1,000 ms.
     */
    private long REFRESH_MILISECONDS = 1 * 1000;
    private DialogCallBack dialogCallBack;
    /**
     * Number of rows built. Rows get view ids 0 to unitsCounter − 1, so that refreshData can find
     * them again by id.
     */
    private int unitsCounter = 0;
    /**
     * Screen clock offset added to serverTime. It grows by ArmyManager.SECOND on each tick and is
     * reset to 0 when the timer starts.
     */
    public int timePassedInScreen = 0;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Stays 0 until getServerTime answers. A failed request falls back to the device clock, and
     * build times are then measured from that.
     */
    private long serverTime;
    private LinearLayout helpBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ScreenManager.hideSystemUI(this);
        setContentView(R.layout.activity_military_projects);
        getSupportActionBar().hide();

        // Both the country object and its code come from the intent, keyed by
        // WorldCountriesActivity's constants.
        country = (CountryV2) getIntent().getSerializableExtra(WorldCountriesActivity.COUNTRY);
        countryCode = getIntent().getStringExtra(WorldCountriesActivity.COUNTRY_CODE);

        inflater = LayoutInflater.from(this);

        // Views and the timer are set up before any country has loaded; refreshData does nothing
        // until populateItems has built rows.
        initUI();
        initListeners();
        startRefreshTimer();
        // Without a country object, the code that was passed is fetched, or the army's own country
        // code if none was passed. A country that was passed in is shown at once.
        if (country == null && countryCode == null) {
            getCountryFromServer(ArmyManager.army.getCountryCode());
        } else if (country == null){
            if (countryCode != null) {
                getCountryFromServer(countryCode);
            } else {
                updateCountryUI();
            }
        } else{
            updateCountryUI();
        }


        // Requested without a callback. The answer only updates serverTime, and the next tick
        // picks up the new value.
        getServerTime(null);

        mFirebaseAnalytics = AnalyticsManager.getFirebaseAnalytics(this);
    }

    /**
     * Fetches a country by code using the army's access token. On success the result becomes the
     * current country, and updateCountryUI rebuilds the labels, the spinner and the rows. On
     * failure, an already loaded country stays current: its views are shown again and the spinner
     * is rebuilt, which moves its selection back to that country.
     */
    private void getCountryFromServer(String countyrCode) {
        final LinearLayout infoContainer = (LinearLayout) findViewById(R.id.infoContainer);
        final FrameLayout loadingContainer = (FrameLayout) findViewById(R.id.loadingContainer);
        // The loading view is shown before the army check and before the request. If there is no
        // army, or the request fails before any country was loaded, the loading view stays visible.
        infoContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);

        if (ArmyManager.army == null) {
            return;
        }

        String accessToken = null;
        if (ArmyManager.army.getAccessToken() != null) {
            accessToken = ArmyManager.army.getAccessToken();
        }

        RemoteService.getInstance()
                .getCountryServiceV2Api()
                .getCountry(ArmyManager.army.getAccessToken(), countyrCode, new Callback<CountryV2>() {
            @Override
            public void success(CountryV2 newCountry, Response response) {
                country = newCountry;
                infoContainer.setVisibility(View.VISIBLE);
                loadingContainer.setVisibility(View.GONE);
                updateCountryUI();
            }

            @Override
            public void failure(RetrofitError error) {
                if (country != null) {
                    infoContainer.setVisibility(View.VISIBLE);
                    loadingContainer.setVisibility(View.GONE);
                    populateCountriesSpinner();
                }
            }
        });
    }

    /**
     * Fills the country spinner from CountriesManager.countryItems when that is set, and otherwise
     * from the CountriesManager.COUNTRIES array, then selects the current country. country must be
     * non-null here.
     */
    private void populateCountriesSpinner() {
        ArrayList<CountryDescriptor> countryItems = null;
        if (CountriesManager.countryItems != null) {
            countryItems = CountriesManager.convert(CountriesManager.countryItems);
        } else {
            countryItems = new ArrayList<CountryDescriptor>(Arrays.asList(CountriesManager.COUNTRIES));
        }

        Spinner countriesSpinner = (Spinner) findViewById(R.id.countriesSpinner);
        final CountryItemWithNameAdapter countriesAdapter = new CountryItemWithNameAdapter(this, R.layout.country_item_name_content, countryItems);
        countriesSpinner.setAdapter(countriesAdapter);
        final ArrayList finalCountryItems = countryItems;
        countriesSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Choosing the current country does nothing. Only a different code starts a fetch,
                // and a successful fetch rebuilds this spinner.
                if (!country.getCountryCode().equals(((CountryDescriptor)finalCountryItems.get(position)).getCode())) {
                    getCountryFromServer(((CountryDescriptor)finalCountryItems.get(position)).getCode());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
        // Selects the current country's entry. If its code is not in the list, the first entry is
        // selected instead; that entry's code differs, so when the listener receives that
        // selection it fetches the first country.
        CountryDescriptor countryDescriptor = getCountryDescriptor(countryItems, country.getCountryCode());
        countriesSpinner.setSelection(countriesAdapter.getPosition(countryDescriptor));
    }

    /**
     * Compares codes ignoring case, so "us" finds "US". With no match it returns the first entry,
     * and an empty list throws IndexOutOfBoundsException.
     */
    private CountryDescriptor getCountryDescriptor(ArrayList<CountryDescriptor> countryDescriptors, String countryPrefix) {
        for (CountryDescriptor descriptor : countryDescriptors) {
            if (descriptor.getCode().equalsIgnoreCase(countryPrefix)) {
                return descriptor;
            }
        }
        return countryDescriptors.get(0);
    }

    /**
     * Sets the title font from the GothamBlack.otf asset. Makes the action button open
     * CountryActivity for the current country, passing its code under COUNTRY_CODE.
     */
    private void initUI() {
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        Typeface myCustomFont = Typeface.createFromAsset(getAssets(),"GothamBlack.otf");
        tvTitle.setTypeface(myCustomFont);

        Button btnAction = (Button) findViewById(R.id.btnAction);
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MilitaryProjectsActivity.this, CountryActivity.class);
                intent.putExtra(MilitaryProjectsActivity.COUNTRY_CODE, country.getCountryCode());
                startActivity(intent);
            }
        });
    }

    /**
     * Shows the current country's two tax rates as percentages, so a value of 15 reads "15%",
     * along with its project level. Then it rebuilds the spinner and the rows. Every successful
     * fetch and the onCreate path with a passed-in country end here.
     */
    private void updateCountryUI() {
        TextView tvTaxForeigners = (TextView) findViewById(R.id.tvTaxForeigners);
        tvTaxForeigners.setText(String.format("%s%%", country.getTaxMilitaryProjectsForeiginer()));

        TextView tvTaxResidence = (TextView) findViewById(R.id.tvTaxResidence);
        tvTaxResidence.setText(String.format("%s%%", country.getTaxMilitaryProjectsResidence()));

        TextView tvMilitaryProjectsLevel = (TextView) findViewById(R.id.tvMilitaryProjectsLevel);
        tvMilitaryProjectsLevel.setText(String.valueOf(country.getMilitaryProjectsLevel()));

        populateCountriesSpinner();
        populateItems();
    }

    private void initListeners() {
        Button btnBack = (Button) this.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Clears the container and builds one row per descriptor in MilitaryProjectsManager's map, in
     * the map's iteration order. The counter is reset together with the container, so ids restart
     * at 0 and refreshData only reaches current rows. Any exception ends the loop at that row, and
     * rows already added stay.
     */
    private void populateItems() {
        try {
            itemsContainer = (LinearLayout) findViewById(R.id.militaryProjectsItemsContainer);
            unitsCounter = 0;
            itemsContainer.removeAllViews();

            Collection<MilitaryProjectDescriptor> militaryProjectDescriptors = MilitaryProjectsManager.getInstance().militaryProjects.values();
            for (MilitaryProjectDescriptor militaryProjectDescriptor : militaryProjectDescriptors) {

                final View militaryProjectContainer =  inflater.inflate(R.layout.military_project_item_content, null);
                militaryProjectContainer.setId(unitsCounter);
                unitsCounter++;

                final Button btnAction = (Button) militaryProjectContainer.findViewById(R.id.btnAction);

                ImageView imageView = (ImageView) militaryProjectContainer.findViewById(R.id.imageView);
                imageView.setImageResource(ImageUtils.getImageByName(militaryProjectDescriptor.getName()));

                String enabledStatus = MilitaryProjectsManager.getInstance().isMilitaryProjectEnabled(militaryProjectDescriptor, country);

                View enabledContainer = militaryProjectContainer.findViewById(R.id.enabledContainer);
                TextView disabledMessage = (TextView) militaryProjectContainer.findViewById(R.id.disabledMessage);
                // Any status other than "TRUE" is a message to show. The row gets the disabled
                // overlay with that text and loses its action button.
                if (enabledStatus.equals("TRUE")) {
                    enabledContainer.setVisibility(View.INVISIBLE);
                    disabledMessage.setVisibility(View.INVISIBLE);
                    btnAction.setVisibility(View.VISIBLE);
                } else {
                    enabledContainer.setVisibility(View.VISIBLE);
                    disabledMessage.setVisibility(View.VISIBLE);
                    disabledMessage.setText(enabledStatus);
                    btnAction.setVisibility(View.GONE);
                }

                String name = String.valueOf(militaryProjectDescriptor.getName());
                TextView tvName = (TextView) militaryProjectContainer.findViewById(R.id.defenseName);
                tvName.setShadowLayer(7, 0, 0, Color.BLACK);
                tvName.setText(name);

                MilitaryProjectInfo projectInfo = country.getMilitaryProjectsInfo().get(militaryProjectDescriptor.getName());
                TextView tvValue = (TextView) militaryProjectContainer.findViewById(R.id.ownedValue);
                // Shown as available over capacity: a capacity of 5 with 2 completed reads "3/5".
                int available = projectInfo.getCapacity() - projectInfo.getCompleted();
                String value = String.format("%s/%s", available, projectInfo.getCapacity());
                tvValue.setText(value);

                // Both the button and the whole row route to doClickLogic.
                btnAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doClickLogic(militaryProjectContainer);
                    }
                });

                setClickListener(militaryProjectContainer);

                // The descriptor tag must be set before setBuildingState, which reads it back;
                // refreshData and doClickLogic depend on it too.
                militaryProjectContainer.setTag(militaryProjectDescriptor);
                setBuildingState(militaryProjectContainer);
                itemsContainer.addView(militaryProjectContainer);
            }
        } catch (Exception e){

        }
    }

    /**
     * Redraws the build state of each row found by id. refreshRunner calls it on every tick.
     */
    public void refreshData() {
        for (int i = 0; i < unitsCounter; i++) {
            View view = itemsContainer.findViewById(i);
            if (view != null) {
                setBuildingState(view);
            }
        }
    }


    /**
     * Sets a row's build state from its stored counter. With no counter, the button only gets the
     * text BUILD and the rest of the row keeps its state. While building, the row shows the time
     * left and hides the button. Otherwise the button becomes a blue CLAIM, the completed message
     * shows and the image dims to 0.2 alpha.
     */
    private void setBuildingState(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.buildProgress);
        progressValue = (TextView) view.findViewById(R.id.progressValue);
        building = (TextView) view.findViewById(R.id.building);
        progressContainer = (LinearLayout) view.findViewById(R.id.progressContainer);
        completedMessage = (TextView) view.findViewById(R.id.completedMessage);
        imageView = (ImageView) view.findViewById(R.id.imageView);


        MilitaryProjectDescriptor descriptor = (MilitaryProjectDescriptor) view.getTag();
        Button btnAction = (Button) view.findViewById(R.id.btnAction);
        btnAction.setText("BUILD");

        MilitaryProjectCounter counter = MilitaryProjectsManager.getMilitaryProjectCounter(this, country.getCountryCode(), descriptor.getName());
        if (counter == null) {
            return;
        }

        if (counter != null && isBuilding(counter)) {
            long timePassed = getTimePassed(counter);

            // The value passed here is the time left from getTimePassed, so the progress text
            // counts down.
            progressValue.setText(DateUtils.getBuildTimeString(timePassed));
            building.setText("Building");
            btnAction.setVisibility(View.GONE);
            completedMessage.setVisibility(View.GONE);
            progressContainer.setVisibility(View.VISIBLE);
            imageView.setAlpha(1.0f);
        } else {
            btnAction.setVisibility(View.VISIBLE);
            btnAction.setText("CLAIM");
            btnAction.setBackgroundResource(R.drawable.button_blue_pressed);
            completedMessage.setVisibility(View.VISIBLE);
            progressContainer.setVisibility(View.GONE);
            imageView.setAlpha(0.2f);
        }
    }

    /**
     * True only while the time left is strictly between 0 and BUILD_TIME. A value of 0, a negative
     * value, or BUILD_TIME or more all count as not building.
     */
    private boolean isBuilding(MilitaryProjectCounter counter) {
        long timePassed = getTimePassed(counter);
        Log.d("BUILD_TIME", timePassed < BUILD_TIME && timePassed > 0 ? "true" : "false");
        return timePassed < BUILD_TIME && timePassed > 0;
    }

    /**
     * Returns the time left, not the time elapsed: start + BUILD_TIME − start − (now − start)
     * reduces to BUILD_TIME − (now − start). With now − start at 3,600,000 ms (one hour) it gives
     * 82,800,000 ms, which is 23 hours. The extra 1 in now means that a counter just stored with
     * start serverTime + timePassedInScreen yields BUILD_TIME − 1, which isBuilding already counts
     * as building.
     */
    private long getTimePassed(MilitaryProjectCounter counter) {
        long rightNowMilis = (serverTime + timePassedInScreen) + 1;
        return counter.getStartTime() + BUILD_TIME - counter.getStartTime() - (rightNowMilis - counter.getStartTime());
    }

    private void setClickListener(final View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doClickLogic(view);
            }
        });
    }

    /**
     * Handles a tap on a row or its button, and does nothing for disabled projects. With no
     * counter it offers the build dialog; OK stores a counter starting at the current screen clock
     * and plays the buy sound, and the next tick shows the row building. With a counter, the claim
     * dialog opens only once the time left is below 0, so a tap during the build or at exactly 0
     * does nothing. Claiming reloads the country, which rebuilds the rows.
     */
    private void doClickLogic(View view) {
        final MilitaryProjectDescriptor militaryProjectDescriptor = (MilitaryProjectDescriptor) view.getTag();
        String enabled = MilitaryProjectsManager.getInstance().isMilitaryProjectEnabled(militaryProjectDescriptor, country);
        MilitaryProjectCounter counter = MilitaryProjectsManager.getMilitaryProjectCounter(this, country.getCountryCode(), militaryProjectDescriptor.getName());
        if (enabled != "TRUE") {
            return;
        }

        if (counter == null) {
            MilitaryProjectsManager.openBuildDialog(this, militaryProjectDescriptor, country.getCountryCode(),
                    new GeneralDialogCallBack() {
                @Override
                public void onOk() {
                    // The start time uses the same serverTime + timePassedInScreen clock that
                    // getTimePassed measures against.
                    MilitaryProjectsManager.addMilitaryProjectCounter(MilitaryProjectsActivity.this, serverTime + timePassedInScreen, country.getCountryCode(), militaryProjectDescriptor);
                    MediaManager.getInstance().playFx(MilitaryProjectsActivity.this, MediaManager.FX_BUY);
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            if (!isBuilding(counter)) {
                if (getTimePassed(counter) < 0) {
                    MilitaryProjectsManager.openClaimDialog(this, militaryProjectDescriptor, country, new GeneralDialogCallBack() {
                        @Override
                        public void onOk() {
                            getCountryFromServer(country.getCountryCode());
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the screen each time the activity comes back to the front.
        AnalyticsManager.setCurrentScreen(this, mFirebaseAnalytics, AnalyticsManager.SCREEN.MILITARY_PROJECTS);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri activity);
    }

    @Override
    public void onStop() {
        super.onStop();


    }

    @Override
    protected void onDestroy() {
        // Removing the runner stops it from posting itself again after the activity is destroyed.
        if (handler != null) {
            handler.removeCallbacks(refreshRunner);
        }
        super.onDestroy();
    }

    /**
     * Each tick redraws all rows, then advances the screen clock by ArmyManager.SECOND, then posts
     * itself again after REFRESH_MILISECONDS. It keeps running until onDestroy removes it. Because
     * the redraw comes first, rows show the clock as it stood before this tick's step.
     */
    private Runnable refreshRunner = new Runnable() {
        public void run() {
            refreshData();
            timePassedInScreen = timePassedInScreen + ArmyManager.SECOND;
            handler.postDelayed(this, REFRESH_MILISECONDS);
        }
    };

    /**
     * Starts the tick at most once per instance, since a non-null handler means it is already
     * running. The no-argument Handler binds to the calling thread's looper, which is the main
     * thread when called from onCreate.
     */
    public void startRefreshTimer() {
        if (handler != null) {
            return;
        }
        timePassedInScreen = 0;
        handler = new Handler();
        handler.postDelayed(refreshRunner, REFRESH_MILISECONDS);
    }

    /**
     * Fetches the server clock into serverTime, and on failure falls back to the device clock. The
     * optional callback receives the same value, but only on success.
     */
    private void getServerTime(final ServerTimeCallback serverTimeCallback) {
        RemoteService.getInstance().getGeneralServiceApi().getServerTime(new Callback<ServerInfo>() {
            @Override
            public void success(ServerInfo serverInfo, Response response) {
                serverTime = serverInfo.getServerTime();
                if (serverTimeCallback != null) {
                    serverTimeCallback.ok(serverInfo.getServerTime());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                serverTime = System.currentTimeMillis();
            }
        });
    }
}
