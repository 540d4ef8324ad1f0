/*
 * Shows one country's details, passed in as a fragment argument: general data, taxes as fixed seek
 * bars, and a bank pane with gold and crystal donation buttons. The donations are limited by a
 * daily counter kept in LocalStorageManager. onViewCreated calls initUI, which fills the panes,
 * hides the bank and move-army panes for any country other than the player army's, and wires the
 * buttons. A donation goes to the remote country service, and only on success is the local army
 * balance reduced, the daily counter decremented and the bank pane redrawn. When the counter
 * reaches zero, the donation buttons give way to a rewarded-video button that resets the counter
 * to 30.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.adapters.RanksItemAdapter;
import com.brivofen.gota.ads.AdmobManager;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.dialogs.GeneralDialogCallBack;
import com.brivofen.gota.dialogs.RewardCallBack;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.AnalyticsManager;
import com.brivofen.gota.storage.AppsFlyerManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.CountriesManager;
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

public class CountryGeneralFragment extends Fragment {

    private FirebaseAnalytics mFirebaseAnalytics;
    private ViewFlipper viewFlipper;
    /**
     * The country shown by this screen, read from the "COUNTRY" argument in onCreateView; the tax,
     * bank and donation code all read its values and country code.
     */
    private CountryV2 country;
    private RanksItemAdapter rankItemsAdapter = null;
    /**
     * Assigned in updateBankUI, so updateBankUI must run before updateWatchVideoToRefill attaches
     * its click listener.
     */
    private View btnWatchToRefill;
    /**
     * The last counter value read by updateBankUI, clamped to 0 when it is zero or below.
     */
    private Integer dailyDonationsRemaining;

    public CountryGeneralFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained in onCreate so that it is ready before onViewCreated reports the screen.
        mFirebaseAnalytics = AnalyticsManager.getFirebaseAnalytics(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Precondition: the fragment must be created with arguments holding a CountryV2 under
        // "COUNTRY", because getArguments() is used without a check.
        country = (CountryV2) getArguments().getSerializable("COUNTRY");
        return inflater.inflate(R.layout.fragment_country_general, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Reports the screen to analytics under the MESSAGES screen constant each time the view is
        // created.
        AnalyticsManager.setCurrentScreen(getActivity(), mFirebaseAnalytics, AnalyticsManager.SCREEN.MESSAGES);
        viewFlipper = getView().findViewById(R.id.viewFlipper);

        initUI();
    }

    private void initUI() {

        LinearLayout infoLayout = getView().findViewById(R.id.infoContainer);
        FrameLayout loadingLayout = getView().findViewById(R.id.loadingContainer);
        // The info pane is shown and the loading pane hidden at once, since the country data is
        // already present from the arguments.
        infoLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);

        getView().findViewById(R.id.flCountryNameAndFlag).setVisibility(View.GONE);

        // Both static helpers write into this fragment's root view. CountriesManager.updateBankUI
        // is separate from this class's own updateBankUI below, which handles the daily donation
        // counter.
        CountriesManager.updateGeneralUI(country, getView());
        CountriesManager.updateBankUI(country, getView());
        // equals is called on the shown country's code, so that code must be non-null. A mismatch
        // with the player army's country hides both the bank pane and the move-army pane.
        if (!country.getCountryCode().equals(ArmyManager.army.getCountryCode())) {
            getView().findViewById(R.id.flBankContainer).setVisibility(View.GONE);
            getView().findViewById(R.id.flMoveYourArmy).setVisibility(View.GONE);
        }

        updateTaxes();

        // Must come before updateWatchVideoToRefill, which sets a listener on the btnWatchToRefill
        // field that this call assigns.
        updateBankUI();

        updateWatchVideoToRefill();

        initHelpButtons();

        LinearLayout btnDonateGold = getView().findViewById(R.id.btnDonateGold);
        btnDonateGold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Client-side check against 10000 gold: 9999 shows a toast and sends nothing,
                // while 10000 sends the request.
                if (ArmyManager.army.getResources() < 10000) {
                    Toast.makeText(getActivity(), "Not enough gold", Toast.LENGTH_LONG).show();
                } else {
                    // Hidden with INVISIBLE, which keeps its layout space, so it cannot be tapped
                    // again while the request is pending; both callbacks show it again.
                    btnDonateGold.setVisibility(View.INVISIBLE);
                    RemoteService.getInstance().getCountryServiceV2Api().donateToCountryBank("ADMIN", country.getCountryCode(), "gold", new Callback<String>() {
                        @Override
                        public void success(String s, Response response) {
                            // The 10000 is taken from the local army only after the server
                            // accepts, then persisted; for example, 25000 becomes 15000.
                            ArmyManager.army.setResources(ArmyManager.army.getResources() - 10000);
                            ArmyManager.saveArmyOnLocal(getActivity());

                            // Adds 10000 to a running gold-donation total stored under
                            // DONATE_GOLD_COUNRY_100K, starting from 0 when the key is unset.
                            LocalStorageManager.setValue(LocalStorageManager.DONATE_GOLD_COUNRY_100K, LocalStorageManager.getValueOrDefault(LocalStorageManager.DONATE_GOLD_COUNRY_100K, 0) + 10000);
                            LocalStorageManager.saveNumbersStorageOnLocal(getActivity());

                            btnDonateGold.setVisibility(View.VISIBLE);
                            // Uses up one daily donation before the pane is redrawn, so the redraw
                            // shows the new count.
                            updateDailyRemainingDonations();
                            // The response can arrive after the view is destroyed. updateBankUI
                            // dereferences getView(), so it is skipped in that case.
                            if (getView() != null) {
                                updateBankUI();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            btnDonateGold.setVisibility(View.VISIBLE);
                            // The toast is shown only while the fragment is attached, since it
                            // needs a context.
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), "Donation error. Please try again!", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }
        });

        LinearLayout btnDonateCrystals = getView().findViewById(R.id.btnDonateCrystals);
        btnDonateCrystals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same flow as the gold donation but with a 10-crystal threshold and deduction;
                // crystal donations add nothing to the gold-donation total.
                if (ArmyManager.army.getBlackCoins() < 10) {
                    Toast.makeText(getActivity(), "Not enough crystals", Toast.LENGTH_LONG).show();
                } else {
                    btnDonateCrystals.setVisibility(View.INVISIBLE);
                    RemoteService.getInstance().getCountryServiceV2Api().donateToCountryBank("ADMIN", country.getCountryCode(), "crystals", new Callback<String>() {
                        @Override
                        public void success(String s, Response response) {
                            ArmyManager.army.setBlackCoins(ArmyManager.army.getBlackCoins() - 10);
                            ArmyManager.saveArmyOnLocal(getActivity());
                            btnDonateCrystals.setVisibility(View.VISIBLE);
                            updateDailyRemainingDonations();
                            if (getView() != null) {
                                updateBankUI();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            btnDonateCrystals.setVisibility(View.VISIBLE);
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), "Donation error. Please try again!", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }
        });
    }

    private void initHelpButtons() {

        ImageView ivGeneralTooltip = getView().findViewById(R.id.ivGeneralTooltip);
        ivGeneralTooltip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each help icon opens a tooltip anchored to its pane, with no animation and no
                // transparent overlay; this one sits below the general pane.
                new SimpleTooltip.Builder(getActivity())
                        .anchorView(getView().findViewById(R.id.flGeneralContainer))
                        .text("This pane shows general information on this country. " +
                                "The country power is a sum of all country armies power. Based on this countries are ranked. " +
                                "The political system is determined by the president and effects some processes in the country. " +
                                "Economy status is determined by the country bank balance and stability parameters. Population is calculated based on the amount of " +
                                "power plants, gold mines and attack building in the country.")
                        .gravity(Gravity.BOTTOM)
                        .animated(false)
                        .transparentOverlay(false)
                        .build().show();
            }
        });

        ImageView ivTaxesTooltip = getView().findViewById(R.id.ivTaxesTooltip);
        ivTaxesTooltip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Anchored to the taxes pane and placed above it.
                new SimpleTooltip.Builder(getActivity())
                        .anchorView(getView().findViewById(R.id.flTaxesContainer))
                        .text("This pane shows the countries taxes. " +
                                "The president and the chief commander can modify these values. " +
                                "Taxes are calculated differently for foreigner's and residence armies. " +
                                "For example on each auction claim, additional tax will be passed to the country bank automatically.")
                        .gravity(Gravity.TOP)
                        .animated(false)
                        .transparentOverlay(false)
                        .build().show();
            }
        });

        ImageView ivBankTooltip = getView().findViewById(R.id.ivBankTooltip);
        ivBankTooltip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Anchored to the main bank pane and placed above it.
                new SimpleTooltip.Builder(getActivity())
                        .anchorView(getView().findViewById(R.id.flBankMainContainer))
                        .text("The country bank holds all your country gold and crystals. These resources can be used by the president and the chief commander in wars, military projects " +
                                "capacity and types upgrades.")
                        .gravity(Gravity.TOP)
                        .animated(false)
                        .transparentOverlay(false)
                        .build().show();
            }
        });

        Button btnLeaveCountry = (Button) getView().findViewById(R.id.btnLeaveCountry);
        btnLeaveCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // onOk only shows a confirmation toast, and onCancel does nothing.
                DialogManager.showMoveArmyToDifferentCountry(getActivity(), new GeneralDialogCallBack() {
                    @Override
                    public void onOk() {
                        Toast.makeText(getActivity(), "Army moved successfully!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });

    }

    /**
     * Progress must be set on each bar before initSeekBar runs, because initSeekBar captures the
     * current progress as the value to lock in.
     */
    private void updateTaxes() {
        IndicatorSeekBar seekBarAuctionsForeigners = getView().findViewById(R.id.seekBarAuctionsForeigners);
        IndicatorSeekBar seekBarAuctionsResidence = getView().findViewById(R.id.seekBarAuctionsResidence);
        IndicatorSeekBar seekBarMilitaryProjectsForeigners = getView().findViewById(R.id.seekBarMilitaryProjectsForeigners);
        IndicatorSeekBar seekBarMilitaryProjectsResidence = getView().findViewById(R.id.seekBarMilitaryProjectsResidence);

        seekBarAuctionsForeigners.setProgress(country.getTaxAuctionsForeiginer());
        seekBarAuctionsResidence.setProgress(country.getTaxAuctionsResidence());
        seekBarMilitaryProjectsForeigners.setProgress(country.getTaxMilitaryProjectsForeiginer());
        seekBarMilitaryProjectsResidence.setProgress(country.getTaxMilitaryProjectsResidence());

        initSeekBar(seekBarAuctionsForeigners);
        initSeekBar(seekBarAuctionsResidence);

        initSeekBar(seekBarAuctionsForeigners);
        initSeekBar(seekBarAuctionsResidence);

        initSeekBar(seekBarMilitaryProjectsForeigners);
        initSeekBar(seekBarMilitaryProjectsResidence);

        initSeekBar(seekBarMilitaryProjectsForeigners);
        initSeekBar(seekBarMilitaryProjectsResidence);
    }

    private void initSeekBar(IndicatorSeekBar seekBar) {
        // Seven tick labels with only every other one filled, so the bar shows marks at 10%, 30%,
        // 50% and 70%.
        seekBar.customTickTexts(new String[]{"10%", "", "30%", "", "50%", "", "70%"});
        // Fills six section colours: the first two high, the middle two medium and the last two
        // low. Returning true makes the library use them.
        seekBar.customSectionTrackColor(new ColorCollector() {
            @Override
            public boolean collectSectionTrackColor(int[] customSectionTrackColors) {
                customSectionTrackColors[0] = getResources().getColor(R.color.high, null);
                customSectionTrackColors[1] = getResources().getColor(R.color.high, null);
                customSectionTrackColors[2] = getResources().getColor(R.color.medium, null);
                customSectionTrackColors[3] = getResources().getColor(R.color.medium, null);
                customSectionTrackColors[4] = getResources().getColor(R.color.low, null);
                customSectionTrackColors[5] = getResources().getColor(R.color.low, null);
                return true;
            }
        });

        // Keeps the bar read-only by restoring the initial progress on every seek
        int progress = seekBar.getProgress();
        seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // A bar set to 30 snaps back to 30 when dragged to 50. Touch start and stop are
                // ignored, so only this callback restores the value.
                seekBar.setProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });
    }

    /**
     * Relies on btnWatchToRefill having been assigned by updateBankUI; the listener is attached
     * once per initUI.
     */
    private void updateWatchVideoToRefill() {

        btnWatchToRefill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdmobManager.showRewardedVideoAd(getActivity(), new RewardCallBack() {
                    @Override
                    public void rewarded(RewardItem reward) {
                        // A rewarded view sets the daily count to 30 whatever its current value,
                        // persists it and redraws the pane, which shows the donation buttons
                        // again.
                        LocalStorageManager.setValue(LocalStorageManager.DAILY_BANK_DONATIONS_REMAINING, 30);
                        LocalStorageManager.saveNumbersStorageOnLocal(getActivity());

                        AppsFlyerManager.logEvent(getActivity(), "rv_refill_bank_donations");

                        updateBankUI();
                    }

                    // The load, failure, not-loaded and closed events are ignored here; only a
                    // granted reward changes state.
                    @Override
                    public void adLoaded() {

                    }

                    @Override
                    public void adFailedToLoad() {

                    }

                    @Override
                    public void adNotLoaded() {

                    }

                    @Override
                    public void adClosed() {

                    }
                });
            }
        });
    }

    /**
     * Reads the daily counter and switches the bank pane between two states. Example: 3 shows
     * "Daily donations remaining: " with the number 3 and the donation buttons. A value of 0 or
     * below shows the no-donations message, hides the number, shows the refill button and hides
     * the donation buttons.
     */
    private void updateBankUI() {
        TextView tvDailyDonationsRemaining = getView().findViewById(R.id.tvDailyDonationsRemaining);
        TextView tvDailyDonationsRemainingValue = getView().findViewById(R.id.tvDailyDonationsRemainingValue);

        btnWatchToRefill = getView().findViewById(R.id.btnWatchToRefill);

        dailyDonationsRemaining = LocalStorageManager.getValue(LocalStorageManager.DAILY_BANK_DONATIONS_REMAINING);
        tvDailyDonationsRemainingValue.setText(String.valueOf(dailyDonationsRemaining));

        if (dailyDonationsRemaining <= 0) {
            // The value text was already set from the raw number, but it is hidden in this branch,
            // so a negative count is never displayed.
            dailyDonationsRemaining = 0;
            tvDailyDonationsRemaining.setText("No daily donations remaining!");
            tvDailyDonationsRemainingValue.setVisibility(View.GONE);
            btnWatchToRefill.setVisibility(View.VISIBLE);
            disableBankDonations();
        } else {
            tvDailyDonationsRemaining.setText("Daily donations remaining: ");
            tvDailyDonationsRemainingValue.setVisibility(View.VISIBLE);
            btnWatchToRefill.setVisibility(View.GONE);
            enableBankDonations();
        }
    }

    /**
     * Decrements the stored counter by one only while it is positive, so repeated donations stop
     * at 0 rather than going negative. The local variable shadows the field, which this method
     * leaves untouched.
     */
    private void updateDailyRemainingDonations() {
        Integer dailyDonationsRemaining = LocalStorageManager.getValue(LocalStorageManager.DAILY_BANK_DONATIONS_REMAINING);
        if (dailyDonationsRemaining > 0) {
            LocalStorageManager.setValue(LocalStorageManager.DAILY_BANK_DONATIONS_REMAINING, dailyDonationsRemaining - 1);
            LocalStorageManager.saveNumbersStorageOnLocal(getActivity());
        }
    }

    /**
     * Both toggles act on the container that holds the gold and crystal donation buttons.
     */
    private void enableBankDonations() {
        getView().findViewById(R.id.actionsButtonsContainer).setVisibility(View.VISIBLE);
    }

    private void disableBankDonations() {
        getView().findViewById(R.id.actionsButtonsContainer).setVisibility(View.GONE);
    }
}
