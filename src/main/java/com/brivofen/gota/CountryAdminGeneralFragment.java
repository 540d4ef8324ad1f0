/*
 * Shows and edits a country's general settings: its political system, its war record and four tax
 * rates. The country arrives as a serializable "COUNTRY" argument. onViewCreated draws the panels
 * from it and seeds the selection fields, selectedPoliticalSystem and the four selected tax ints,
 * with its values. Clicking a political-system panel or moving a seek bar overwrites those fields.
 * The Save button sends them, together with the country code, in an "ADMIN" update request. On
 * success it increments local counters when the political system or any tax differs from the
 * loaded values, then finishes the host activity.
 */
package com.brivofen.gota;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.adapters.RanksItemAdapter;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.AnalyticsManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.LocalStorageManager;
import com.brivofen.gota.vo.server.CountryV2;
import com.warkiz.widget.ColorCollector;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CountryAdminGeneralFragment extends Fragment {

    private FirebaseAnalytics mFirebaseAnalytics;
    private RanksItemAdapter rankItemsAdapter = null;
    private ViewFlipper viewFlipper;
    /**
     * Loaded once from the arguments and not modified here, so after an update it still holds the
     * pre-edit values that Save compares against.
     */
    private CountryV2 country;
    private View btnWatchToRefill;
    private Integer dailyDonationsRemaining;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFirebaseAnalytics = AnalyticsManager.getFirebaseAnalytics(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Expects the host to store a CountryV2 under the "COUNTRY" key; the cast assumes exactly
        // that type.
        country = (CountryV2)args.getSerializable("COUNTRY");
        return inflater.inflate(R.layout.fragment_country_admin_general, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        AnalyticsManager.setCurrentScreen(getActivity(), mFirebaseAnalytics, AnalyticsManager.SCREEN.MESSAGES);

        viewFlipper = getView().findViewById(R.id.viewFlipper);

        initUI();
    }

    private void initUI() {
        LinearLayout infoContainer = (LinearLayout) getView().findViewById(R.id.infoContainer);
        FrameLayout loadingContainer = (FrameLayout) getView().findViewById(R.id.loadingContainer);

        infoContainer.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.GONE);

        // Hides the name-and-flag block inside this fragment.
        getView().findViewById(R.id.flCountryNameAndFlag).setVisibility(View.GONE);

        // The bank container is kept only when the shown country is the player's own; for any
        // other country it is removed from the layout.
        if (!country.getCountryCode().equals(ArmyManager.army.getCountryCode())) {
            getView().findViewById(R.id.flBankContainer).setVisibility(View.GONE);
        }

        // The two seeding calls, updatePoliticalSystem and updateTaxes, run before the Save
        // listener is attached. A Save with no edits therefore sends the loaded values unchanged.
        updatePoliticalSystem();
        updateWars();
        updateTaxes();
        initHelpButtons();
        initSaveButton();

    }
    private void updateWars() {
        ((TextView)getView().findViewById(R.id.tvWarsWon)).setText(String.valueOf(country.getWarsWon()));
        ((TextView)getView().findViewById(R.id.tvWarsLost)).setText(String.valueOf(country.getWarsLost()));
        ((TextView)getView().findViewById(R.id.tvWarsTies)).setText(String.valueOf(country.getWarsTie()));
        ((TextView)getView().findViewById(R.id.tvWarsInitiated)).setText(String.valueOf(country.getInitiatedWars()));
    }
    private void initSaveButton(){
        Button btnSave = (Button) getView().findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh request carrying only the country code, political system and four taxes;
                // every other field keeps the default of a new CountryV2.
                CountryV2 request = new CountryV2();
                request.setCountryCode(country.getCountryCode());
                request.setPoliticalSystem(CountryAdminGeneralFragment.this.selectedPoliticalSystem);
                request.setTaxAuctionsForeiginer(CountryAdminGeneralFragment.this.selectedTaxAuctionsForeiginer);
                request.setTaxAuctionsResidence(CountryAdminGeneralFragment.this.selectedTaxAuctionsResidence);
                request.setTaxMilitaryProjectsForeiginer(CountryAdminGeneralFragment.this.selectedTaxMilitaryProjectsForeiginer);
                request.setTaxMilitaryProjectsResidence(CountryAdminGeneralFragment.this.selectedTaxMilitaryProjectsResidence);

                // The string "ADMIN" is passed as the second argument of the update call alongside
                // the request.
                RemoteService.getInstance().getCountryServiceV2Api().updateCountry(request, "ADMIN", new Callback<CountryV2>() {
                    @Override
                    public void success(CountryV2 updatedCountry, Response response) {
                        // The response may arrive after the fragment is detached, when getActivity
                        // returns null, so the toast is skipped in that case.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "Update successful!", Toast.LENGTH_LONG).show();
                        }

                        // Compare against the values loaded before the update
                        if (!selectedPoliticalSystem.equals(country.getPoliticalSystem())) {
                            // If the loaded system was null, selectPoliticalSystemContainer set
                            // the selection to "Feudalism", and equals(null) is false, so this
                            // counts as a change. For example, loaded "Capitalism" and selected
                            // "Socialism" also raises the stored count by 1.
                            int politicalSystemChanges = LocalStorageManager.getValueOrDefault(LocalStorageManager.CHANGE_POLITICAL_SYSTEM, 0) + 1;
                            LocalStorageManager.setValue(LocalStorageManager.CHANGE_POLITICAL_SYSTEM, politicalSystemChanges);
                            LocalStorageManager.saveNumbersStorageOnLocal(getActivity());
                        }

                        // Any number of differing taxes counts as one change. For example, raising
                        // only the foreign auction tax from 10 to 30, or changing all four, both
                        // add exactly 1.
                        if (selectedTaxAuctionsForeiginer != country.getTaxAuctionsForeiginer() ||
                                selectedTaxAuctionsResidence != country.getTaxAuctionsResidence() ||
                                selectedTaxMilitaryProjectsForeiginer != country.getTaxMilitaryProjectsForeiginer() ||
                                selectedTaxMilitaryProjectsResidence != country.getTaxMilitaryProjectsResidence()){
                            int countryTaxChagned = LocalStorageManager.getValueOrDefault(LocalStorageManager.COUNTRY_TAX_CHANGED, 0) + 1;
                            LocalStorageManager.setValue(LocalStorageManager.COUNTRY_TAX_CHANGED, countryTaxChagned);
                            LocalStorageManager.saveNumbersStorageOnLocal(getActivity());
                        }


                        if (getActivity() != null) {
                            // A successful save closes the whole host activity, not just this
                            // fragment.
                            getActivity().finish();
                        }
                    }
                    @Override
                    public void failure(RetrofitError error) {
                        // On failure the screen stays open with the edits still in the selection
                        // fields, so Save can be pressed again.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "Update failed", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

    }

    private void updatePoliticalSystem(){

        LinearLayout llFeudalismContainer = getView().findViewById(R.id.llFeudalismContainer);
        LinearLayout llCapitalismContainer = getView().findViewById(R.id.llCapitalismContainer);
        LinearLayout llSocialismContainer = getView().findViewById(R.id.llSocialismContainer);
        LinearLayout llCommunismContainer = getView().findViewById(R.id.llCommunismContainer);

        // Reset before select so that at most one panel shows the selected background, chosen from
        // the loaded system.
        resetPoliticalSystemContainersSelection(llFeudalismContainer,llCapitalismContainer, llSocialismContainer, llCommunismContainer);
        selectPoliticalSystemContainer(country.getPoliticalSystem(), llFeudalismContainer,llCapitalismContainer, llSocialismContainer, llCommunismContainer);

        // The containers are captured by the click listeners, so every click reuses the same four
        // views.
        addPoliticalSystemClicksEvents(llFeudalismContainer,llCapitalismContainer, llSocialismContainer, llCommunismContainer);
    }
    private void addPoliticalSystemClicksEvents(LinearLayout llFeudalismContainer, LinearLayout llCapitalismContainer, LinearLayout llSocialismContainer, LinearLayout llCommunismContainer){
        llFeudalismContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click clears all highlights first, so only the clicked panel stays
                // highlighted.
                resetPoliticalSystemContainersSelection(llFeudalismContainer,llCapitalismContainer, llSocialismContainer, llCommunismContainer);
                selectPoliticalSystemContainer("Feudalism", llFeudalismContainer,llCapitalismContainer, llSocialismContainer, llCommunismContainer);
            }
        });
        llCapitalismContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPoliticalSystemContainersSelection(llFeudalismContainer,llCapitalismContainer, llSocialismContainer, llCommunismContainer);
                selectPoliticalSystemContainer("Capitalism", llFeudalismContainer,llCapitalismContainer, llSocialismContainer, llCommunismContainer);
            }
        });
        llSocialismContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPoliticalSystemContainersSelection(llFeudalismContainer,llCapitalismContainer, llSocialismContainer, llCommunismContainer);
                selectPoliticalSystemContainer("Socialism", llFeudalismContainer,llCapitalismContainer, llSocialismContainer, llCommunismContainer);
            }
        });
        llCommunismContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPoliticalSystemContainersSelection(llFeudalismContainer,llCapitalismContainer, llSocialismContainer, llCommunismContainer);
                selectPoliticalSystemContainer("Communism", llFeudalismContainer,llCapitalismContainer, llSocialismContainer, llCommunismContainer);
            }
        });
    }
    /**
     * The system Save will send; it is seeded from the loaded country and replaced on every panel
     * click.
     */
    private String selectedPoliticalSystem;
    private void selectPoliticalSystemContainer(String ps, LinearLayout llFeudalismContainer, LinearLayout llCapitalismContainer, LinearLayout llSocialismContainer, LinearLayout llCommunismContainer){
        TextView tvPSDescription = (TextView)getView().findViewById(R.id.politicalSystemDescription);

        // With a null loaded system no panel is highlighted and the description is left as is, but
        // the selection still defaults to "Feudalism".
        if (ps == null){
            selectedPoliticalSystem = "Feudalism";
            return;
        }

        // Matching ignores case. A value matching none of the four highlights nothing, yet it
        // still reaches the assignment below and is stored as the selection.
        if (ps.equalsIgnoreCase("Feudalism")){
            llFeudalismContainer.setBackgroundResource(R.drawable.tutorial_transperent_selected);
            tvPSDescription.setText("Where economic growth is driven by production by social class.");
        }
        else if (ps.equalsIgnoreCase("Capitalism")){
            llCapitalismContainer.setBackgroundResource(R.drawable.tutorial_transperent_selected);
            tvPSDescription.setText("Individuals and businesses own capital goods and production is driven by the supply and demand dynamics of the market economy.");
        }
        else if (ps.equalsIgnoreCase("Socialism")){
            llSocialismContainer.setBackgroundResource(R.drawable.tutorial_transperent_selected);
            tvPSDescription.setText("Production decisions are made by a group and many economic functions are shared by all.");
        }
        else if (ps.equalsIgnoreCase("Communism")){
            llCommunismContainer.setBackgroundResource(R.drawable.tutorial_transperent_selected);
            tvPSDescription.setText("Type of command economy in which production is centralized through the government.");
        }
        // Stored exactly as given, not normalized, so a loaded "capitalism" is sent back in that
        // same case.
        selectedPoliticalSystem = ps;
    }
    private void resetPoliticalSystemContainersSelection(LinearLayout llFeudalismContainer, LinearLayout llCapitalismContainer, LinearLayout llSocialismContainer, LinearLayout llCommunismContainer){
        // All four panels get the plain background; a highlight is applied only afterwards by
        // selectPoliticalSystemContainer.
        llFeudalismContainer.setBackgroundResource(R.drawable.tutorial_transperent);
        llCapitalismContainer.setBackgroundResource(R.drawable.tutorial_transperent);
        llSocialismContainer.setBackgroundResource(R.drawable.tutorial_transperent);
        llCommunismContainer.setBackgroundResource(R.drawable.tutorial_transperent);
    }

    private void initHelpButtons() {
        ImageView ivGeneralTooltip = (ImageView) getView().findViewById(R.id.ivGeneralTooltip);
        ivGeneralTooltip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built on each tap and anchored below the general container; getView must be
                // non-null at tap time.
                SimpleTooltip tooltip = new SimpleTooltip.Builder(getActivity())
                        .anchorView(getView().findViewById(R.id.flGeneralContainer))
                        .text("This pane determines your country political system. The political system effects how resolutions are made cross the country. Production taxes and more aspects.")
                        .gravity(Gravity.BOTTOM)
                        .animated(false)
                        .transparentOverlay(false)
                        .build();
                tooltip.show();
            }
        });
        ImageView ivTaxesTooltip = (ImageView) getView().findViewById(R.id.ivTaxesTooltip);
        ivTaxesTooltip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Anchored above the taxes container, unlike the general tooltip, which opens
                // below its own container.
                SimpleTooltip tooltip = new SimpleTooltip.Builder(getActivity())
                        .anchorView(getView().findViewById(R.id.flTaxesContainer))
                        .text("This pane shows the countries taxes. The president and the chief commander can modify these values. Taxes are calculated differently for foreigner's and residence armies. For example on each auction claim, additional tax will be passed to the country bank automatically.")
                        .gravity(Gravity.TOP)
                        .animated(false)
                        .transparentOverlay(false)
                        .build();
                tooltip.show();
            }
        });
    }

    /**
     * The tax values Save will send. updateTaxes seeds them from the loaded country, and the seek
     * bar listeners overwrite them while the user drags.
     */
    private int selectedTaxAuctionsForeiginer, selectedTaxAuctionsResidence, selectedTaxMilitaryProjectsForeiginer, selectedTaxMilitaryProjectsResidence;

    private void updateTaxes(){
        IndicatorSeekBar seekBarAuctionForeigners = (IndicatorSeekBar)getView().findViewById(R.id.seekBarAuctionsForeigners);
        IndicatorSeekBar seekBarAuctionResidence = (IndicatorSeekBar)getView().findViewById(R.id.seekBarAuctionsResidence);
        IndicatorSeekBar seekBarMilitaryForeigners = (IndicatorSeekBar)getView().findViewById(R.id.seekBarMilitaryProjectsForeigners);
        IndicatorSeekBar seekBarMilitaryResidence = (IndicatorSeekBar)getView().findViewById(R.id.seekBarMilitaryProjectsResidence);

        // Sets the bars from the loaded rates, then the selected fields copy the same rates, so a
        // bar the user never touches sends its original value.
        seekBarAuctionForeigners.setProgress(country.getTaxAuctionsForeiginer());
        seekBarAuctionResidence.setProgress(country.getTaxAuctionsResidence());
        seekBarMilitaryForeigners.setProgress(country.getTaxMilitaryProjectsForeiginer());
        seekBarMilitaryResidence.setProgress(country.getTaxMilitaryProjectsResidence());

        selectedTaxMilitaryProjectsResidence = country.getTaxMilitaryProjectsResidence();
        selectedTaxMilitaryProjectsForeiginer = country.getTaxMilitaryProjectsForeiginer();
        selectedTaxAuctionsForeiginer = country.getTaxAuctionsForeiginer();
        selectedTaxAuctionsResidence = country.getTaxAuctionsResidence();

        // Each bar gets its own tag; the listener uses that tag to choose which selected field to
        // update.
        initSeekBar(seekBarAuctionForeigners, "auctionsForeigners");
        initSeekBar(seekBarAuctionResidence, "auctionsResidence");
        initSeekBar(seekBarMilitaryForeigners, "militaryProjectsForeigners");
        initSeekBar(seekBarMilitaryResidence, "militaryProjectsResidence");
    }
    private void initSeekBar(IndicatorSeekBar seekBar, String tag){
        // Seven tick labels with every second one blank. The value saved is the raw progress from
        // the listener; it is not parsed from these labels.
        String[] ticksTexts = new String[]{"10%", "", "30%", "", "50%", "", "70%"};
        seekBar.customTickTexts(ticksTexts);

        // The tag tells the shared listener which tax this seek bar edits
        seekBar.setTag(tag);
        // Six section colours, one for each gap between the seven ticks, running high, high,
        // medium, medium, low, low from left to right.
        seekBar.customSectionTrackColor(new ColorCollector() {
            @Override
            public boolean collectSectionTrackColor(int[] colorArray) {
                colorArray[0] = getResources().getColor(R.color.high, null);
                colorArray[1] = getResources().getColor(R.color.high, null);
                colorArray[2] = getResources().getColor(R.color.medium, null);
                colorArray[3] = getResources().getColor(R.color.medium, null);
                colorArray[4] = getResources().getColor(R.color.low, null);
                colorArray[5] = getResources().getColor(R.color.low, null);
                return true;
            }
        });

        int progress = seekBar.getProgress();

        seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // The tag is read from the bar reported in the event, so the one listener shape
                // updates the right field. A tag matching none of the four changes nothing.
                String tag = (String)seekParams.seekBar.getTag();
                if(tag.equals("auctionsForeigners")){
                    // onSeeking fires repeatedly while dragging, so the field always holds the
                    // latest position. For example, dragging to 50 leaves 50 here for Save.
                    selectedTaxAuctionsForeiginer = seekParams.progress;
                }
                else if (tag.equals("auctionsResidence")){
                    selectedTaxAuctionsResidence = seekParams.progress;
                }
                else if (tag.equals("militaryProjectsForeigners")){
                    selectedTaxMilitaryProjectsForeiginer = seekParams.progress;
                }
                else if (tag.equals("militaryProjectsResidence")){
                    selectedTaxMilitaryProjectsResidence = seekParams.progress;
                }
            }
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }
        });
    }
}
