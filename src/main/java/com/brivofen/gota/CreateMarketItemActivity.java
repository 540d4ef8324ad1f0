/*
 * Builds a market listing, either a sell offer or a buy contract, chosen by the TYPE intent extra.
 * Setup runs from onCreate through updateUI to populateTypes, which preselects the first of four
 * categories. Each category choice rebuilds the unit spinner, and each unit choice recomputes the
 * unit worth, then the amount seek bar, then the offer price seek bar, which finally enables or
 * disables Create. Shared fields carry the category, unit, amount, units value and offer value
 * between these steps and into the request sent when Create is tapped. Any server reply, success
 * or failure, shows a toast and closes the screen.
 */
package com.brivofen.gota;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.adapters.CountryItemAdapter;
import com.brivofen.gota.adapters.GenericItemWithNameAdapter;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.AnalyticsManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.MarketManagerV2;
import com.brivofen.gota.storage.MilitaryTechManager;
import com.brivofen.gota.storage.NaturalResourcesManager;
import com.brivofen.gota.storage.ScreenManager;
import com.brivofen.gota.utils.DateUtils;
import com.brivofen.gota.utils.ImageUtils;
import com.brivofen.gota.utils.MathUtils;
import com.brivofen.gota.vo.client.MilitaryTechLevel;
import com.brivofen.gota.vo.server.AttackUnit;
import com.brivofen.gota.vo.server.DefenceUnit;
import com.brivofen.gota.vo.server.MarketItemV2;
import com.brivofen.gota.vo.server.NaturalResource;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The activity holds all listing state in instance fields, and the seek bar listeners update them
 * as the player drags. The no-argument onCreate reads those fields when Create is tapped.
 */
public class CreateMarketItemActivity extends AppCompatActivity {

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Raw value of the TYPE extra; isSell compares it with SELL, and it is also sent unchanged as
     * the listing type.
     */
    private String type;
    private Spinner countriesSpinner;
    private Spinner limitCountryCountriesSpinner;

    private boolean isUpdateFlow = false;

    CountryItemAdapter countryItemAdapter;
    /**
     * Category key, one of the MarketManagerV2 options, sent as the listing category.
     */
    private String selectedOption;
    /**
     * Spinner entry whose first element is the unit name and whose second is its image; null means
     * nothing can be listed, and Create then does nothing.
     */
    private Pair selectedUnit;
    /**
     * Unit count sent with the listing. It starts at the amount seek bar minimum and follows the
     * bar while it is dragged.
     */
    private int unitsAmount;

    /**
     * Unit count times unit worth; this is the base that the offer percentage is applied to.
     */
    private long unitsTotalValue;
    /**
     * Price sent as the listing price. The offer seek bar rebuild resets it to the plain units
     * value, and dragging the offer bar adjusts it.
     */
    private long totalOfferValue;

    /**
     * Percentage from the offer seek bar, from -75 to +75 in steps of 25.
     */
    private int precentageSelected = 0;
    /**
     * Offer value computed when the offer bar is rebuilt; it is only displayed and used for the
     * button state, not sent.
     */
    private long totalOffer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen flags and hidden system UI are applied before the layout is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ScreenManager.hideSystemUI(this);
        setContentView(R.layout.activity_create_market_item);
        getSupportActionBar().hide();

        // The TYPE extra must be present, because isSell calls equalsIgnoreCase on this value and
        // would throw on null.
        type = getIntent().getStringExtra(TYPE);
        updateUI(type);

        // The analytics instance is obtained here so that onResume, which always runs after
        // onCreate, can report the screen.
        mFirebaseAnalytics = AnalyticsManager.getFirebaseAnalytics(this);
    }

    /**
     * Sets the texts that depend on sell or buy and resets the worth, amount and offer displays to
     * their empty state. It then wires the buttons and loads the categories, which fills in real
     * values for the first unit.
     */
    private void updateUI(String type) {
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setTypeface(Typeface.createFromAsset(this.getAssets(), "GothamBlack.otf"));
        String title = isSell() ? "CREATE\nSELL OFFER" : "CREATE\nBUY CONTRACT";
        tvTitle.setText(title);

        TextView tvUnitType = findViewById(R.id.tvUnitType);
        String tvUnitTypeText = isSell() ? "Unit type" : "Unit type";
        tvUnitType.setText(tvUnitTypeText);

        TextView tvUnit = findViewById(R.id.tvUnit);
        String tvUnitText = isSell() ? "Unit" : "Unit";
        tvUnit.setText(tvUnitText);

        TextView tvAmount = findViewById(R.id.tvAmount);
        String tvAmountText = isSell() ? "Which amount do you want to sell?" : "Which amount do you want to buy?";
        tvAmount.setText(tvAmountText);

        ((TextView) findViewById(R.id.tvUnitWorth)).setText("-");
        ((IndicatorSeekBar) findViewById(R.id.seekBarAmount)).setProgress(0);

        ((TextView) findViewById(R.id.tvUnitsTotalValue)).setText("-");
        ((IndicatorSeekBar) findViewById(R.id.seekBarOfferPrice)).setProgress(0);
        ((TextView) findViewById(R.id.tvOfferValue)).setText("-");

        Button btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Create only works while colorOfferValue has left it enabled.
        Button btnCreate = findViewById(R.id.btnCreate);
        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCreate();
            }
        });

        // This must run last, because selecting the first category immediately recomputes the
        // fields and views reset above.
        populateTypes();
    }

    /**
     * Create handler, separate from the lifecycle onCreate of the same name. It copies the current
     * selection fields into a MarketItemV2 and posts it with the army's access token.
     */
    private void onCreate() {
        // With an empty unit list selectedUnit is null, so the tap is ignored and no request is
        // sent.
        if (selectedUnit == null) {
            return;
        }
        MarketItemV2 marketItemV2 = new MarketItemV2();
        marketItemV2.setAmount(unitsAmount);
        // The price currency is always GOLD, whatever the category.
        marketItemV2.setResource("GOLD");
        marketItemV2.setType(type);
        marketItemV2.setCategory(selectedOption);
        marketItemV2.setUnit((String) selectedUnit.first);
        marketItemV2.setClanId(ArmyManager.army.getClanId());
        marketItemV2.setCountryCode(ArmyManager.army.getCountryCode());
        // The listing price is totalOfferValue, the value last set by the offer seek bar logic,
        // not the displayed totalOffer.
        marketItemV2.setListPrice(totalOfferValue);
        // A sell offer fills the seller fields and a buy contract fills the buyer fields from the
        // same army, and the other side is left unset.
        if (isSell()) {
            marketItemV2.setSellerId(ArmyManager.army.getId());
            marketItemV2.setSellerName(ArmyManager.army.getName());
        } else {
            marketItemV2.setBuyerId(ArmyManager.army.getId());
            marketItemV2.setBuyerName(ArmyManager.army.getName());
        }
        // Creation time is the device clock in epoch milliseconds.
        marketItemV2.setCreationDate(new Date().getTime());

        // Both callbacks finish the activity, so a failed request also closes the screen after its
        // error toast.
        RemoteService.getInstance().getMarketServiceV2Api().createMarketItem(ArmyManager.army.getAccessToken(), marketItemV2, new Callback<String>() {
            @Override
            public void success(String dummy, Response response) {
                Toast.makeText(CreateMarketItemActivity.this, "Market item created successfully!", Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(CreateMarketItemActivity.this, "Error creating market item", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    /**
     * Any TYPE other than SELL, ignoring case, is treated as a buy contract.
     */
    private boolean isSell() {
        return type.equalsIgnoreCase("SELL");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Resets all four category tiles, highlights the first one and loads its units, then attaches
     * the click handlers.
     */
    private void populateTypes() {
        LinearLayout llOption1 = findViewById(R.id.llOption1);
        LinearLayout llOption2 = findViewById(R.id.llOption2);
        LinearLayout llOption3 = findViewById(R.id.llOption3);
        LinearLayout llOption4 = findViewById(R.id.llOption4);

        resetOptions(llOption1, llOption2, llOption3, llOption4);
        selectOption(MarketManagerV2.OPTION_1, llOption1, llOption2, llOption3, llOption4);
        addOptionsClicksEvents(llOption1, llOption2, llOption3, llOption4);
    }

    /**
     * Every tile click first clears all four highlights and then selects its own category, so
     * exactly one tile stays highlighted.
     */
    private void addOptionsClicksEvents(LinearLayout llOption1, LinearLayout llOption2, LinearLayout llOption3, LinearLayout llOption4) {
        llOption1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetOptions(llOption1, llOption2, llOption3, llOption4);
                selectOption(MarketManagerV2.OPTION_1, llOption1, llOption2, llOption3, llOption4);
            }
        });

        llOption2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetOptions(llOption1, llOption2, llOption3, llOption4);
                selectOption(MarketManagerV2.OPTION_2, llOption1, llOption2, llOption3, llOption4);
            }
        });

        llOption3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetOptions(llOption1, llOption2, llOption3, llOption4);
                selectOption(MarketManagerV2.OPTION_3, llOption1, llOption2, llOption3, llOption4);
            }
        });

        llOption4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetOptions(llOption1, llOption2, llOption3, llOption4);
                selectOption(MarketManagerV2.OPTION_4, llOption1, llOption2, llOption3, llOption4);
            }
        });
    }

    /**
     * Highlights the tile that matches the option and reloads the units for it. A value that
     * matches none of the four highlights nothing and loads no units, but it is still stored.
     */
    private void selectOption(String selectedOptionParam, LinearLayout llOption1, LinearLayout llOption2, LinearLayout llOption3, LinearLayout llOption4) {
        // A null option only sets the field to the first option, without highlighting a tile or
        // loading units.
        if (selectedOptionParam == null) {
            selectedOption = MarketManagerV2.OPTION_1;
            return;
        }

        if (selectedOptionParam.equalsIgnoreCase(MarketManagerV2.OPTION_1)) {
            llOption1.setBackgroundResource(R.drawable.tutorial_transperent_selected);
        } else if (selectedOptionParam.equalsIgnoreCase(MarketManagerV2.OPTION_2)) {
            llOption2.setBackgroundResource(R.drawable.tutorial_transperent_selected);
        } else if (selectedOptionParam.equalsIgnoreCase(MarketManagerV2.OPTION_3)) {
            llOption3.setBackgroundResource(R.drawable.tutorial_transperent_selected);
        } else if (selectedOptionParam.equalsIgnoreCase(MarketManagerV2.OPTION_4)) {
            llOption4.setBackgroundResource(R.drawable.tutorial_transperent_selected);
        }
        // The spinner listeners capture the parameter, not the field, so storing the field
        // afterwards does not change what they use.
        populateUnitsForTypes(selectedOptionParam);
        selectedOption = selectedOptionParam;
    }

    /**
     * Puts the unselected background on all four tiles.
     */
    private void resetOptions(LinearLayout llOption1, LinearLayout llOption2, LinearLayout llOption3, LinearLayout llOption4) {
        llOption1.setBackgroundResource(R.drawable.tutorial_transperent);
        llOption2.setBackgroundResource(R.drawable.tutorial_transperent);
        llOption3.setBackgroundResource(R.drawable.tutorial_transperent);
        llOption4.setBackgroundResource(R.drawable.tutorial_transperent);
    }

    /**
     * Maps each of the four categories to its own list builder; a value matching none of them
     * leaves the spinner unchanged.
     */
    private void populateUnitsForTypes(String selectedOption) {
        if (selectedOption.equalsIgnoreCase(MarketManagerV2.OPTION_1)) {
            List<Pair> attackUnits = convertAttackUnitsToPairArray();
            populateUnitsInUI(attackUnits, selectedOption);
        } else if (selectedOption.equalsIgnoreCase(MarketManagerV2.OPTION_2)) {
            List<Pair> defeceUnits = convertDefenseUnitsToPairArray();
            populateUnitsInUI(defeceUnits, selectedOption);
        } else if (selectedOption.equalsIgnoreCase(MarketManagerV2.OPTION_3)) {
            List<Pair> naturalResources = convertNaturalResourcesToPairArray();
            populateUnitsInUI(naturalResources, selectedOption);
        } else if (selectedOption.equalsIgnoreCase(MarketManagerV2.OPTION_4)) {
            List<Pair> militaryTechnologies = convertMilitaryTechnologiesToPairArray();
            populateUnitsInUI(militaryTechnologies, selectedOption);
        }
    }

    /**
     * Builds name and image pairs for the army's attack units, leaving out the units that
     * ArmyManager treats as special.
     */
    private List<Pair> convertAttackUnitsToPairArray() {
        List<AttackUnit> attackUnits = ArmyManager.army.getAttackUnits().stream().filter(item -> !ArmyManager.isSpecialAttackUnit(item)).collect(Collectors.toList());
        // A sell offer lists only units the army holds at least one of, while a buy contract lists
        // every non-special unit.
        if (isSell()) {
            attackUnits = attackUnits.stream().filter(item -> item.getAmount() > 0).collect(Collectors.toList());
        }
        List<Pair> result = attackUnits.stream().map(item -> new Pair(item.getName(), ImageUtils.getImageByName(item.getName()))).collect(Collectors.toList());
        return result;
    }

    private List<Pair> convertDefenseUnitsToPairArray() {
        List<DefenceUnit> defenseUnits = ArmyManager.army.getDefenceUnits();
        if (isSell()) {
            defenseUnits = defenseUnits.stream().filter(item -> item.getAmount() > 0).collect(Collectors.toList());
        }
        List<Pair> result = defenseUnits.stream().map(item -> new Pair(item.getName(), ImageUtils.getImageByName(item.getName()))).collect(Collectors.toList());
        return result;
    }

    private List<Pair> convertNaturalResourcesToPairArray() {
        List<NaturalResource> naturalResources = ArmyManager.army.getNaturalResources();
        if (isSell()) {
            naturalResources = naturalResources.stream().filter(item -> item.getAmount() > 0).collect(Collectors.toList());
        }
        List<Pair> result = naturalResources.stream().map(item -> new Pair(item.getName(), ImageUtils.getImageByName(item.getName()))).collect(Collectors.toList());
        return result;
    }

    private List<Pair> convertMilitaryTechnologiesToPairArray() {
        // Military tech levels with an empty description are left out, since the description
        // serves as the spinner name and as the lookup key in getUnitWorth.
        List<MilitaryTechLevel> milTechsContainerLevels = MilitaryTechManager.militaryTechLevels.stream().filter(item -> !"".equals(item.getDescription())).collect(Collectors.toList());
        int currentMilitaryTechLevelNumber = MilitaryTechManager.getCurrentMilitaryTechLevelNumber();
        if (isSell()) {
            // For a sell offer only levels up to the current tech level are listed, for example
            // levels 1 to 3 when the current level is 3.
            milTechsContainerLevels = milTechsContainerLevels.stream().filter(item -> item.getLevel() <= currentMilitaryTechLevelNumber).collect(Collectors.toList());
        }
        // Unlike the other categories, the image is looked up by the level's image field rather
        // than by its name.
        List<Pair> result = milTechsContainerLevels.stream().map(milTechLevel -> new Pair(milTechLevel.getDescription(), ImageUtils.getImageByName(milTechLevel.getImage()))).collect(Collectors.toList());
        return result;
    }

    /**
     * Installs the unit list in the spinner and makes every selection recompute worth, amount and
     * offer in that order.
     */
    private void populateUnitsInUI(List<Pair> units, String selectedOption) {
        Spinner unitsSpinner = findViewById(R.id.unitsSpinner);
        unitsSpinner.setAdapter(new GenericItemWithNameAdapter(this, R.layout.generic_item_name_content, units));

        unitsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The listener reads from the list passed in, so positions match the adapter built
                // from that same list.
                selectedUnit = units.get(i);
                updateUnitWorth(getUnitWorth(units.get(i), selectedOption));
                updateAmountSeekBars(units.get(i), selectedOption);
                updateOfferPriceSeekBars(units.get(i), selectedOption);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The first unit is applied immediately rather than waiting for the spinner's own
        // selection callback. An empty list clears selectedUnit, so Create sends nothing.
        selectedUnit = null;
        if (units.size() > 0) {
            selectedUnit = units.get(0);
            updateUnitWorth(getUnitWorth(selectedUnit, selectedOption));
            updateAmountSeekBars(selectedUnit, selectedOption);
            updateOfferPriceSeekBars(selectedUnit, selectedOption);
        }
    }

    /**
     * Sets the amount seek bar range from the unit worth and the clan limit, starts it at the
     * minimum and recomputes the units value. In sell mode it may show the error panel instead.
     */
    private void updateAmountSeekBars(Pair unit, String selectedOption) {
        IndicatorSeekBar seekbarAmount = findViewById(R.id.seekBarAmount);
        TextView tvUnitsTotalValue = findViewById(R.id.tvUnitsTotalValue);
        LinearLayout offerDetailsContainer = findViewById(R.id.offerDetailsContainer);
        LinearLayout offerDetailsError = findViewById(R.id.offerDetailsError);
        // The panels are reset first, so a previous unit's error state does not carry over to this
        // unit.
        offerDetailsContainer.setVisibility(View.VISIBLE);
        offerDetailsError.setVisibility(View.GONE);
        float minUnitsValue;
        float maxUnitsValue;

        // unitWorth must not be zero, since the integer division by CLAN_MARKET_LIMIT below would
        // throw an ArithmeticException.
        final long unitWorth = getUnitWorth(unit, selectedOption);

        if (isSell()) {
            long unitsAmount = MarketManagerV2.getUnitAmount((String) unit.first, selectedOption);
            // Holding 100 or fewer units shows the error panel and returns. The offer update that
            // runs next then sees the panel and disables Create.
            if (unitsAmount <= 100) {
                //Not enough owned units to create a sell offer
                offerDetailsContainer.setVisibility(View.GONE);
                offerDetailsError.setVisibility(View.VISIBLE);
                return;
            }
            // Integer division caps the amount so that its value stays within the clan limit. For
            // example, a worth of 250 allows 100000 / 250 = 400 units.
            long maxValueByUnitWorth = CLAN_MARKET_LIMIT / unitWorth;
            // Holding 1000 of a unit worth 250 gives a maximum of 400; holding 150 gives 150.
            maxUnitsValue = Math.min(maxValueByUnitWorth, unitsAmount);
        } else {
            long maxValueByUnitWorth = CLAN_MARKET_LIMIT / unitWorth;
            maxUnitsValue = maxValueByUnitWorth;
        }

        //MIN is calculated as 10% of the max
        minUnitsValue = maxUnitsValue / 10;
        seekbarAmount.setMax(maxUnitsValue);
        seekbarAmount.setMin(minUnitsValue);
        // The float minimum is truncated; for example, a maximum of 400 gives a minimum of 40, and
        // 40 units worth 250 give a units value of 10000.
        unitsAmount = (int) minUnitsValue;
        // Dragging updates the amount and units value and then rebuilds the offer bar, so any
        // amount change puts the offer back at its 0 percent position.
        seekbarAmount.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                unitsTotalValue = seekParams.progress * unitWorth;
                unitsAmount = seekParams.progress;
                tvUnitsTotalValue.setText(DateUtils.getCommaSeperatedNumber(unitsTotalValue));
                tvUnitsTotalValue.setTag(unitsTotalValue);
                // Rebuilding the offer bar also reruns colorOfferValue, so Create follows the new
                // amount.
                updateOfferPriceSeekBars(unit, selectedOption);
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });

        // The starting values are computed here directly rather than relying on the listener, so
        // the display is correct even if setting the progress does not fire onSeeking.
        seekbarAmount.setProgress(minUnitsValue);
        double value = minUnitsValue * unitWorth;
        unitsTotalValue = (long) value;
        String amountSpinnerText = DateUtils.getCommaSeperatedNumber(unitsTotalValue);
        tvUnitsTotalValue.setText(amountSpinnerText);
        updateOfferPriceSeekBars(unit, selectedOption);
    }

    /**
     * Resets the offer to the current units value at the middle tick and installs the listener
     * that applies the selected percentage.
     */
    private void updateOfferPriceSeekBars(Pair unit, String selectedOption) {
        IndicatorSeekBar seekBarOffer = findViewById(R.id.seekBarOfferPrice);
        // The seven labels line up with getPrecentageFromProgress, where progress 1 maps to the
        // first label and progress 7 to the last.
        seekBarOffer.customTickTexts(new String[]{"-75%", "-50%", "-25%", "0", "+25%", "+50%", "+75%"});
        TextView tvOfferValue = findViewById(R.id.tvOfferValue);

        // totalOfferValue falls back to the unadjusted units value until the player drags the
        // offer bar.
        totalOfferValue = unitsTotalValue;
        precentageSelected = 0;

        seekBarOffer.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                precentageSelected = getPrecentageFromProgress(seekParams.progress);
                // The adjusted offer is the units value plus MathUtils.getValue of the chosen
                // percentage and that value; for example, progress 2 selects -50.
                totalOfferValue = unitsTotalValue + MathUtils.getValue(precentageSelected, unitsTotalValue);
                tvOfferValue.setText(DateUtils.getCommaSeperatedNumber(totalOfferValue));
                colorOfferValue(tvOfferValue, totalOfferValue);
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });

        // Progress 4 is the 0 label, which getPrecentageFromProgress maps to no adjustment.
        seekBarOffer.setProgress(4);
        // precentageSelected was reset to 0 above, so this shows the undiscounted units value.
        totalOffer = unitsTotalValue + MathUtils.getValue(precentageSelected, unitsTotalValue);
        tvOfferValue.setText(DateUtils.getCommaSeperatedNumber(totalOffer));
        colorOfferValue(tvOfferValue, totalOffer);
    }

    /**
     * Colors the offer green or red and, in the same check, enables or dims Create.
     */
    private void colorOfferValue(TextView tvOfferValue, long totalOffer) {
        Button btnCreate = findViewById(R.id.btnCreate);
        // Create is enabled only while the error panel is hidden, the army's resources cover the
        // offer and the offer stays within CLAN_MARKET_LIMIT. This holds for both sell and buy.
        if ((findViewById(R.id.offerDetailsError).getVisibility() != View.VISIBLE) && (ArmyManager.army.getResources() >= totalOffer) && (totalOffer <= CLAN_MARKET_LIMIT)) {
            // A disabled Create is also drawn at half opacity, and an enabled one at full opacity.
            tvOfferValue.setTextColor(getResources().getColor(R.color.bubble_green));
            btnCreate.setAlpha(1f);
            btnCreate.setEnabled(true);
        } else {
            tvOfferValue.setTextColor(getResources().getColor(R.color.red));
            btnCreate.setAlpha(0.5f);
            btnCreate.setEnabled(false);
        }
    }

    /**
     * Shows one unit's worth as a comma-separated number.
     */
    private void updateUnitWorth(long unitWorth) {
        TextView tvUnitWorth = findViewById(R.id.tvUnitWorth);
        tvUnitWorth.setText(DateUtils.getCommaSeperatedNumber(unitWorth));
    }

    /**
     * Returns one unit's price for its category: resource cost for attack and defence units, the
     * latest value for natural resources, and gold cost for tech levels. The unit is looked up by
     * the pair's name.
     */
    private long getUnitWorth(Pair unit, String selectedOption) {
        if (selectedOption.equalsIgnoreCase(MarketManagerV2.OPTION_1)) {
            AttackUnit attackUnit = ArmyManager.getAttackUnitByName((String) unit.first);
            return attackUnit.getResourcesCost();
        } else if (selectedOption.equalsIgnoreCase(MarketManagerV2.OPTION_2)) {
            DefenceUnit defenceUnit = ArmyManager.getDefenceUnitByName((String) unit.first);
            return defenceUnit.getResourcesCost();
        } else if (selectedOption.equalsIgnoreCase(MarketManagerV2.OPTION_3)) {
            // The latest natural resource value is cast to long, which drops any fractional part.
            return (long) NaturalResourcesManager.getLatestDate((String) unit.first).getValue();
        } else if (selectedOption.equalsIgnoreCase(MarketManagerV2.OPTION_4)) {
            // The tech level is looked up by description, the same string used as its spinner
            // name.
            MilitaryTechLevel militaryTechLevel = (MilitaryTechLevel) MilitaryTechManager.getMilitaryTechLevelByDescription((String) unit.first).get();
            return militaryTechLevel.getGoldCost();
        }
        // Zero is returned for an unknown category; populateUnitsForTypes builds lists only for
        // the four known ones, so the spinner path never passes such a category here.
        return 0;
    }

    /**
     * Reports this screen to analytics on every resume, using the instance obtained in onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsManager.setCurrentScreen(this, mFirebaseAnalytics, AnalyticsManager.SCREEN.CREATE_CLAN);
    }

    /**
     * Intent extra key whose value selects sell or buy.
     */
    public static String TYPE = "TYPE";
    public static String CLAN = "CLAN";

    /**
     * Upper bound for both the value of the chosen amount and the final offer value.
     */
    public static long CLAN_MARKET_LIMIT = 100000;
    public static long BRONZE_MARKET_LIMIT = 200000;
    public static long SILVER_MARKET_LIMIT = 500000;
    public static long GOLD_MARKET_LIMIT = 1000000;

    /**
     * Converts an offer seek bar position to a signed percentage in steps of 25 around the middle
     * position.
     */
    private int getPrecentageFromProgress(int progress) {
        switch (progress) {
            // Positions 1 to 3 are discounts, 5 to 7 are markups, and 4 or any value outside 1 to
            // 7 gives 0.
            case 1:
                return -75;
            case 2:
                return -50;
            case 3:
                return -25;
            case 5:
                return 25;
            case 6:
                return 50;
            case 7:
                return 75;
        }
        return 0;
    }

}
