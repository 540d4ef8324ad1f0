/*
 * Fills a read-only country summary screen from static state held by CountriesManager and
 * ArmyManager once the fragment's view exists. onCreateView inflates the layout, and onViewCreated
 * calls initUI. initUI first toggles a container by army level. Then, only when both the country
 * and its chief commander are loaded, it looks up each view and writes one value into it. Nothing
 * is refreshed afterwards, so a new value appears only when the view is created again.
 */
package com.brivofen.gota;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.CountriesManager;
import com.brivofen.gota.vo.client.CountryDescriptor;

public class CountryFragment extends Fragment {

    /**
     * Shown when the army level is below 5 and hidden otherwise; initUI sets this on every call,
     * even when the country data is absent.
     */
    private LinearLayout enabledContainer;

    private ImageView ivChiefAggressiveRank;

    /**
     * Each view is looked up and filled once in initUI; all of them stay null when initUI returns
     * early.
     */
    private TextView tvChiefRank, tvChiefName, tvCountryName, tvColonies, tvCountryRank, tvWorth, tvSoldiersTax, tvWorkersTax,
            tvPowerPlantsAmount, tvPowerPlantsPower, tvResourceMines, tvResourceMineProuduce, tvCivilianBuildings,
            tvCivilianBuildingsWorkers, tvAttackBuildings, tvAttackBuildingsWorkers;

    private ImageView ivFlag;


    /**
     * Empty public constructor, which the framework needs to recreate the fragment.
     */
    public CountryFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_country, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // getView() is non-null from this point, and initUI relies on that for every lookup.
        initUI();
    }

    private void initUI() {

        enabledContainer = getView().findViewById(R.id.enabledContainer);
        // Example: level 4 shows the container, while level 5 or higher hides it.
        if (ArmyManager.army.getLevel() < 5) {
            enabledContainer.setVisibility(View.VISIBLE);
        } else {
            enabledContainer.setVisibility(View.GONE);
        }

        // Guards against data that is not loaded yet. Everything below reads both objects, so when
        // either is null the layout keeps its default texts and images.
        if (CountriesManager.country == null || CountriesManager.countryChiefCommander == null) {
            return;
        }

        tvChiefRank = getView().findViewById(R.id.tvChiefRank);
        // The rank gets a "#" prefix, so rank 3 reads "#3".
        tvChiefRank.setText(String.valueOf("#" + CountriesManager.countryChiefCommander.getRank()));
        ivChiefAggressiveRank = getView().findViewById(R.id.ivChiefAggressiveRank);
        // The aggressive rank is cast to int before a drawable is picked, so any fractional part
        // is dropped.
        ivChiefAggressiveRank.setImageResource(ArmyManager.getImageForArmyRank((int) CountriesManager.countryChiefCommander.getAggressiveRank()));
        tvChiefName = getView().findViewById(R.id.tvChiefName);
        tvChiefName.setText(String.valueOf(CountriesManager.countryChiefCommander.getName()));
        // The descriptor supplies the display name and flag drawable for the country code. It is
        // used without a null check, so the lookup must succeed.
        CountryDescriptor countryDescriptor = CountriesManager.getCountryByCode(CountriesManager.country.getCountryCode());
        tvCountryName = getView().findViewById(R.id.tvCountryName);
        tvCountryName.setText(String.valueOf(countryDescriptor.getName()));
        ivFlag = getView().findViewById(R.id.ivFlag);
        ivFlag.setImageResource(countryDescriptor.getFlag());
        tvColonies = getView().findViewById(R.id.tvColonies);
        tvColonies.setText(String.valueOf(CountriesManager.country.getTotalColonies()));
        tvCountryRank = getView().findViewById(R.id.tvCountryRank);
        tvCountryRank.setText(String.valueOf("#" + CountriesManager.country.getRank()));
        tvWorth = getView().findViewById(R.id.tvWorth);
        tvWorth.setText(String.valueOf(CountriesManager.country.getWorth()));

        tvWorkersTax = getView().findViewById(R.id.tvWorkersTax);
        // Rates get a "%" suffix, so a rate of 15 reads "15%".
        tvWorkersTax.setText(String.valueOf(CountriesManager.country.getWorkersTaxRate() + "%"));
        tvSoldiersTax = getView().findViewById(R.id.tvSoldiersTax);
        tvSoldiersTax.setText(String.valueOf(CountriesManager.country.getSoldiersTaxRate() + "%"));

        tvPowerPlantsAmount = getView().findViewById(R.id.tvPowerPlantsAmount);
        tvPowerPlantsAmount.setText(String.valueOf(CountriesManager.country.getTotalPowerPlants()));
        tvPowerPlantsPower = getView().findViewById(R.id.tvPowerPlantsPower);
        tvPowerPlantsPower.setText(String.valueOf(CountriesManager.country.getTotalPowerPlantsPower()));

        // The resource-mine views show the country's gold-mine totals.
        tvResourceMines = getView().findViewById(R.id.tvResourceMines);
        tvResourceMines.setText(String.valueOf(CountriesManager.country.getTotalGoldMines()));
        tvResourceMineProuduce = getView().findViewById(R.id.tvResourceMineProuduce);
        tvResourceMineProuduce.setText(String.valueOf(CountriesManager.country.getTotalGoldMinesProduce()));

        tvCivilianBuildings = getView().findViewById(R.id.tvCivilianBuildings);
        tvCivilianBuildings.setText(String.valueOf(CountriesManager.country.getTotalCivilianBuildings()));
        tvCivilianBuildingsWorkers = getView().findViewById(R.id.tvCivilianBuildingsWorkers);
        tvCivilianBuildingsWorkers.setText(String.valueOf(CountriesManager.country.getTotalCivilianBuildingsWorkers()));
        tvAttackBuildings = getView().findViewById(R.id.tvAttackBuildings);
        tvAttackBuildings.setText(String.valueOf(CountriesManager.country.getTotalAttackBuildings()));
        tvAttackBuildingsWorkers = getView().findViewById(R.id.tvAttackBuildingsWorkers);
        tvAttackBuildingsWorkers.setText(String.valueOf(CountriesManager.country.getTotalAttackBuildingsWorkers()));
    }
}
