/*
 * Shows a form for creating a clan or, when a Clan arrives in the intent extra under CLAN, for
 * viewing or editing that clan. onCreate fills the symbol spinner and the country-limit spinner,
 * prefills and locks fields by the viewer's role when a clan is present, then wires the buttons.
 * The save button checks name and about, builds a fresh Clan from the form, and either posts it
 * through the clans API or passes it to ClanManager for an update. On success both paths refresh
 * the static clan state in ArmyManager and leave the screen.
 */
package com.brivofen.gota;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.adapters.CountryItemAdapter;
import com.brivofen.gota.adapters.CountryItemWithNameAdapter;
import com.brivofen.gota.dialogs.ClanActionCallBack;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.AnalyticsManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.ClanManager;
import com.brivofen.gota.storage.CountriesManager;
import com.brivofen.gota.storage.ScreenManager;
import com.brivofen.gota.utils.AnimationTool;
import com.brivofen.gota.vo.client.CountryDescriptor;
import com.brivofen.gota.vo.server.Clan;
import com.warkiz.widget.IndicatorSeekBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateClanActivity extends AppCompatActivity {

    /**
     * Assigned by the two populate methods in onCreate and read by the save handler to get the
     * chosen entries.
     */
    private Spinner countriesSpinner, limitCountryCountriesSpinner;
    /**
     * Intent extra key under which a caller passes the Clan to show; with no extra the screen runs
     * in create mode.
     */
    public static String CLAN = "CLAN";
    CountryItemAdapter countryItemAdapter;
    /**
     * Set true in onCreate when a clan extra is present; updateUI receives the same value and uses
     * it to choose update over create.
     */
    private boolean isUpdateFlow = false;
    private FirebaseAnalytics mFirebaseAnalytics;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ScreenManager.hideSystemUI(this);

        setContentView(R.layout.activity_create_clan);

        getSupportActionBar().hide();

        // Null when the activity was opened to create a new clan.
        Clan clan = (Clan) getIntent().getSerializableExtra(CLAN);

        // Both spinners must have adapters before updateUIForRole calls setSelection on them, so
        // these calls come first.
        populateClanSymbols();
        populateLimitCountryClanSymbols();

        if (clan != null) {
            isUpdateFlow = true;
            String role = ClanManager.getInstance().getRole(ArmyManager.army.getId(), clan);
            updateUIForRole(role, clan);
        }

        updateUI(isUpdateFlow, clan);

        mFirebaseAnalytics = AnalyticsManager.getFirebaseAnalytics(this);
    }

    private void updateUIForRole(String role, Clan clan) {
        Button btnCreateClan = findViewById(R.id.btnCreateClan);
        EditText etName = findViewById(R.id.etName);
        EditText etAbout = findViewById(R.id.etAbout);
        EditText etWelcomeText = findViewById(R.id.etWelcomeText);
        TextView tvTitle = findViewById(R.id.tvTitle);
        Spinner countriesSpinner = findViewById(R.id.countriesSpinner);
        Spinner limitCountriesSpinner = findViewById(R.id.limitCountryCountriesSpinner);

        etName.setText(clan.getName());
        etAbout.setText(clan.getAbout());
        etWelcomeText.setText(clan.getWelcomeText());

        countriesSpinner.setSelection(getCountryLogoPosition(clan.getSymbolCode()));
        // The limit spinner has an extra "No limit" entry at index 0, so real countries sit one
        // position later than in COUNTRIES: a constraint at COUNTRIES index 3 selects position 4,
        // while a null or "NO LIMIT" constraint selects 0.
        limitCountriesSpinner.setSelection((clan.getCountryConstraint() == null || clan.getCountryConstraint().equalsIgnoreCase("NO LIMIT")) ? 0 : (getCountryLogoPosition(clan.getCountryConstraint()) + 1));

        IndicatorSeekBar seekBarMinArmyPower = findViewById(R.id.seekBarMinArmyPower);
        // Converts the stored power threshold back to a slider step, for example 5000 gives
        // progress 4; only the eight values in the table have a step.
        seekBarMinArmyPower.setProgress(getProgressByMinPowerValue(clan.getMinArmyPower()));

        IndicatorSeekBar seekBarMinLevel = findViewById(R.id.seekBarMinLevel);
        // The minimum level is stored as the slider progress itself, so no conversion is needed.
        seekBarMinLevel.setProgress(clan.getMinLevel());

        // Every role except MEMBER may edit the fields; members only get a read-only view.
        countriesSpinner.setEnabled(!role.equals("MEMBER"));
        limitCountriesSpinner.setEnabled(!role.equals("MEMBER"));
        etName.setEnabled(!role.equals("MEMBER"));
        etAbout.setEnabled(!role.equals("MEMBER"));
        etWelcomeText.setEnabled(!role.equals("MEMBER"));
        seekBarMinArmyPower.setEnabled(!role.equals("MEMBER"));
        seekBarMinLevel.setEnabled(!role.equals("MEMBER"));

        if (role.equals("MEMBER")) {
            tvTitle.setText("VIEW CLAN");
            btnCreateClan.setVisibility(View.GONE);
        } else {
            tvTitle.setText("EDIT CLAN");
            btnCreateClan.setText("SAVE");
            btnCreateClan.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Linear search for the index of a country code in COUNTRIES; an unknown code returns 0, the
     * same as the first country.
     */
    private int getCountryLogoPosition(String countryLogo) {
        for (int i = 0; i < CountriesManager.COUNTRIES.length; i++) {
            if (CountriesManager.COUNTRIES[i].getCode().equals(countryLogo)) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Runs in both modes after any prefill: sets the title font, labels the power slider and
     * installs the click handlers.
     */
    private void updateUI(boolean isUpdateFlow, Clan updateClan) {

        //title
        TextView title = (TextView) findViewById(R.id.tvTitle);
        Typeface font = Typeface.createFromAsset(getAssets(), "GothamBlack.otf");
        title.setTypeface(font);

        IndicatorSeekBar seekBarMinPower = findViewById(R.id.seekBarMinArmyPower);
        initMinArmyPowerSeekBar(seekBarMinPower);

        IndicatorSeekBar seekBarMinLevel = findViewById(R.id.seekBarMinLevel);

        EditText etWelcomeText = findViewById(R.id.etWelcomeText);

        //init button create clan
        Button btnCreateClan = (Button) findViewById(R.id.btnCreateClan);
        btnCreateClan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //check name not empty
                EditText etName = (EditText) findViewById(R.id.etName);
                String name = etName.getText().toString();
                // matches("") is true only for an empty string, so text made only of spaces
                // passes; an empty field blinks and the save stops.
                if (name.matches("")) {
                    AnimationTool.blink(etName, 300, 2);
                    return;
                }

                //check about not empty
                EditText etAbout = (EditText) findViewById(R.id.etAbout);
                String about = etAbout.getText().toString();
                if (about.matches("")) {
                    AnimationTool.blink(etAbout, 300, 2);
                    return;
                }

                // Reads the current selections from the spinner fields set up in onCreate.
                CountryDescriptor symbolCode = (CountryDescriptor) countriesSpinner.getSelectedItem();
                CountryDescriptor countryConstraint = (CountryDescriptor) limitCountryCountriesSpinner.getSelectedItem();

                // A new Clan is always built from the form, with the current army's name and id
                // filled in, even when editing.
                Clan clan = new Clan(etName.getText().toString(), etAbout.getText().toString(), symbolCode.getCode(),
                        ArmyManager.army.getName(), ArmyManager.army.getId());

                // In edit mode the existing id is copied so the update targets the same clan.
                if (updateClan != null) {
                    clan.setId(updateClan.getId());
                }

                // Maps the slider step to a power threshold, for example progress 4 becomes 5000.
                clan.setMinArmyPower(getMinArmyPowerValueByProgress(seekBarMinPower.getProgress()));
                clan.setMinLevel(seekBarMinLevel.getProgress());
                clan.setWelcomeText(etWelcomeText.getText().toString());
                // The "No limit" entry's name matches here ignoring case, so choosing it leaves
                // the constraint unset on the new Clan.
                if (!countryConstraint.getName().equalsIgnoreCase("NO LIMIT")) {
                    clan.setCountryConstraint(countryConstraint.getCode());
                }

                if (!isUpdateFlow) {
                    createClanOnServer(clan);
                } else {
                    ClanManager.getInstance().updateClanDetails(CreateClanActivity.this, clan, new ClanActionCallBack() {
                        @Override
                        public void ok(Clan clan) {
                            Toast.makeText(CreateClanActivity.this, "Clan updated successfully!", Toast.LENGTH_LONG).show();
                            // Replaces the cached clan and clears the cached clan items.
                            ArmyManager.clan = clan;
                            ArmyManager.clanItems = null;
                            onBackPressed();
                        }
                    });
                }
            }
        });

        //init button back
        Button btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * Turns a slider step from 1 to 8 into a minimum army power, such as 3 giving 1500; any other
     * step returns null.
     */
    private Integer getMinArmyPowerValueByProgress(int progress) {
        // The lookup table is rebuilt as an anonymous HashMap on each call.
        HashMap<Integer, Integer> map = new HashMap<Integer, Integer>() {{
            put(1, 0);
            put(2, 500);
            put(3, 1500);
            put(4, 5000);
            put(5, 10000);
            put(6, 100000);
            put(7, 250000);
            put(8, 1000000);
        }};

        return map.get(progress);
    }

    /**
     * Inverse of getMinArmyPowerValueByProgress, mapping each of the eight thresholds to its step,
     * such as 250000 giving 7; any other value returns null.
     */
    private Integer getProgressByMinPowerValue(int armyPower) {
        HashMap<Integer, Integer> map = new HashMap<Integer, Integer>() {{
            put(0, 1);
            put(500, 2);
            put(1500, 3);
            put(5000, 4);
            put(10000, 5);
            put(100000, 6);
            put(250000, 7);
            put(1000000, 8);
        }};

        return map.get(armyPower);
    }

    /**
     * The eight labels follow the thresholds of the progress map in order, so the fourth label
     * "5K" matches step 4 and value 5000.
     */
    private void initMinArmyPowerSeekBar(IndicatorSeekBar seekBarMinPower) {
        String[] ticks = new String[8];
        ticks[0] = "0";
        ticks[1] = "500";
        ticks[2] = "1.5K";
        ticks[3] = "5K";
        ticks[4] = "10K";
        ticks[5] = "100K";
        ticks[6] = "250K";
        ticks[7] = "1M";

        seekBarMinPower.customTickTexts(ticks);
    }

    private void createClanOnServer(Clan clan) {
        // An army with no access token sends the literal "FIRST_LOGIN" in its place.
        String accessToken = (ArmyManager.army.getAccessToken() == null) ? "FIRST_LOGIN" : ArmyManager.army.getAccessToken();
        final Button btnCreateClan = (Button) findViewById(R.id.btnCreateClan);
        // The button is hidden while the request runs so it cannot be tapped again, and shown
        // again only on failure.
        btnCreateClan.setVisibility(View.INVISIBLE);
        RemoteService.getInstance().getClansServiceApi().createClanV2(accessToken, clan, new Callback<Clan>() {
            @Override
            public void success(Clan clan, Response response) {
                Toast.makeText(CreateClanActivity.this, "Clan created successfully!", Toast.LENGTH_LONG).show();
                // On success the army records the new clan id and a join time in epoch
                // milliseconds, the caches are reset, and the army is saved locally before the
                // screen closes.
                ArmyManager.army.setClanId(clan.getId());
                ArmyManager.clan = clan;
                ArmyManager.clanItems = null;
                ArmyManager.army.setJoinedClanDate(new Date().getTime());
                ArmyManager.saveArmyOnLocal(CreateClanActivity.this);
                onBackPressed();
            }

            @Override
            public void failure(RetrofitError error) {
                // The failure message is logged under the "CLANS" tag and the form stays open for
                // another try.
                Toast.makeText(CreateClanActivity.this, "Failed to create clan!", Toast.LENGTH_LONG).show();
                Log.i("CLANS", "create clan failed! " + error.getMessage());
                btnCreateClan.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Fills the symbol spinner with every country and preselects the SIM country when one is
     * found; in edit mode updateUIForRole later overrides that choice.
     */
    private void populateClanSymbols() {
        final ArrayList<CountryDescriptor> countryDescriptorList = new ArrayList<CountryDescriptor>(Arrays.asList(CountriesManager.COUNTRIES));
        countriesSpinner = (Spinner) findViewById(R.id.countriesSpinner);
        CountryItemWithNameAdapter countryItemAdapterWithNames = new CountryItemWithNameAdapter(this, R.layout.country_item_name_content, countryDescriptorList);
        countriesSpinner.setAdapter(countryItemAdapterWithNames);

        CountryDescriptor currentCountry = CountriesManager.getCountryFromSIM(this);
        if (currentCountry != null) {
            int pos = countryItemAdapterWithNames.getPosition(currentCountry);
            countriesSpinner.setSelection(pos);
        }

    }

    private void populateLimitCountryClanSymbols() {
        final ArrayList<CountryDescriptor> countryDescriptorList = new ArrayList<CountryDescriptor>(Arrays.asList(CountriesManager.COUNTRIES));
        // A "No limit" entry is put at index 0, shifting each real country down by one place.
        countryDescriptorList.add(0, new CountryDescriptor("NL", "No limit", "+376", -1, "EUR"));
        limitCountryCountriesSpinner = (Spinner) findViewById(R.id.limitCountryCountriesSpinner);
        CountryItemWithNameAdapter countryItemAdapterWithNames = new CountryItemWithNameAdapter(this, R.layout.country_item_name_content, countryDescriptorList);
        limitCountryCountriesSpinner.setAdapter(countryItemAdapterWithNames);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the screen to analytics on each resume, using the instance set in onCreate,
        // which runs first.
        AnalyticsManager.setCurrentScreen(this, mFirebaseAnalytics, AnalyticsManager.SCREEN.CREATE_CLAN);
    }

}
