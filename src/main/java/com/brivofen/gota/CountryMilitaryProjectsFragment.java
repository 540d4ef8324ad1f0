/*
 * Shows every military project as a card with either unlock or upgrade controls, built from the
 * country's per-project capacity. The country and a view-only flag come from the fragment
 * arguments, and onViewCreated builds the screen once through refreshUI. Button clicks check the
 * bank locally, then call the same upgradeCountryMilitaryProject endpoint; unlocks and upgrades
 * differ only in the gold and crystal amounts sent. On success the returned country replaces the
 * stored one, a local counter is bumped and saved, and the cards are rebuilt if the view still
 * exists.
 */
package com.brivofen.gota;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.adapters.WarItemsAdapter;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.AnalyticsManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.CountriesManager;
import com.brivofen.gota.storage.LocalStorageManager;
import com.brivofen.gota.storage.MilitaryProjectsManager;
import com.brivofen.gota.utils.DateUtils;
import com.brivofen.gota.utils.ImageUtils;
import com.brivofen.gota.vo.client.MilitaryProjectDescriptor;
import com.brivofen.gota.vo.server.CountryV2;
import com.brivofen.gota.vo.server.Event;
import com.brivofen.gota.vo.server.MilitaryProjectInfo;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CountryMilitaryProjectsFragment extends Fragment {

    /**
     * Argument key; when true, every card shows upgrade info with its action buttons hidden,
     * whatever the project's state.
     */
    public static final String IS_VIEW_ONLY = "IS_VIEW_ONLY";
    private LinearLayout itemsContainer;

    private ListView listView;

    private AlertDialog startWarDialog;
    private Handler refreshHandler;
    private WarItemsAdapter itemsAdapter;
    private ViewFlipper viewFlipper;
    /**
     * Country snapshot driving bank and capacity display; replaced by the server response after
     * each successful unlock or upgrade.
     */
    private CountryV2 country;

    private List<Event> currentEvents;
    /**
     * Running id for cards, reset on each rebuild so ids run 0..n-1 in the projects map's
     * iteration order.
     */
    private int unitsCounter;
    private FirebaseAnalytics mFirebaseAnalytics;
    private boolean isViewOnly;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = AnalyticsManager.getFirebaseAnalytics(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Requires arguments holding a CountryV2 under "COUNTRY"; the cast assumes that type.
        country = (CountryV2) getArguments().getSerializable("COUNTRY");
        isViewOnly = getArguments().getBoolean(IS_VIEW_ONLY);
        return inflater.inflate(R.layout.fragment_country_military_projects, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        refreshUI();
    }

    /**
     * Bank header first, then the cards; runs on view creation and after each successful server
     * response.
     */
    private void refreshUI() {
        CountriesManager.updateBankUI(country, getView());
        populateItems();
    }

    /**
     * Rebuilds all cards from scratch; removeAllViews keeps repeated refreshes from stacking
     * duplicate cards.
     */
    private void populateItems() {
        try {
            itemsContainer = (LinearLayout)getView().findViewById(R.id.militaryProjectsItemsContainer);
            unitsCounter = 0;
            itemsContainer.removeAllViews();
            for (MilitaryProjectDescriptor unitDescriptor : MilitaryProjectsManager.getInstance().militaryProjects.values()) {
                View cell = getActivity().getLayoutInflater().inflate(R.layout.military_project_item_upgrade, null);
                String pictureRes = unitDescriptor.getName();

                ((ImageView) cell.findViewById(R.id.imageView)).setImageResource(ImageUtils.getImageByName(pictureRes));
                ((TextView) cell.findViewById(R.id.tvName)).setText(unitDescriptor.getName().toUpperCase());

                // Looked up by descriptor name; if the country has no entry, projectInfo is null,
                // the exception lands in the catch below and the loop stops, so later projects get
                // no card.
                MilitaryProjectInfo projectInfo = country.getMilitaryProjectsInfo().get(unitDescriptor.getName());

                // Zero capacity means the project is still locked, so the unlock controls are
                // shown instead of upgrade ones.
                if (projectInfo.getCapacity() == 0)
                {
                    updateUnlockOption(unitDescriptor, cell);
                }
                else
                {
                    updateUpgradeOption(unitDescriptor, projectInfo, cell);
                }

                // Applied after either branch, so even a locked project shows the upgrade panel in
                // view-only mode.
                if (isViewOnly)
                {
                    cell.findViewById(R.id.unlockContainer).setVisibility(View.GONE);
                    cell.findViewById(R.id.upgradeContainer).setVisibility(View.VISIBLE);
                    cell.findViewById(R.id.upgradeActionsContainer).setVisibility(View.GONE);
                }

                cell.setId(unitsCounter);

                unitsCounter++;
                // Tag lets code holding the cell recover which project it represents.
                cell.setTag(unitDescriptor);
                itemsContainer.addView(cell);
            }

        } catch (Exception ex) {
            // ignored
        }
    }

    /**
     * Upgrade cost is computed once here and captured by the click listener; it stays current
     * because each successful action rebuilds the card with fresh capacity.
     */
    private void updateUpgradeOption(final MilitaryProjectDescriptor unitDescriptor, MilitaryProjectInfo projectInfo, View cell)
    {
        ((LinearLayout)cell.findViewById(R.id.unlockContainer)).setVisibility(View.GONE);
        ((LinearLayout)cell.findViewById(R.id.upgradeContainer)).setVisibility(View.VISIBLE);

        TextView tvAvailableProjects = ((TextView)cell.findViewById(R.id.tvAvailableProjects));
        tvAvailableProjects.setText(String.format("%s", projectInfo.getCapacity()));

        final long upgradeCost = calculateUpgradeCost(unitDescriptor, projectInfo);
        TextView tvUpgradeCost = ((TextView)cell.findViewById(R.id.tvUpgradeCost));
        tvUpgradeCost.setText(DateUtils.getCommaSeperatedNumber(upgradeCost));

        Button btnUpgrade = ((Button) cell.findViewById(R.id.btnUpgrade));
        btnUpgrade.setTag(unitDescriptor);
        btnUpgrade.setText(String.format("%s(+%s)", "UPGRADE", unitDescriptor.getUpgradeSize()));
        btnUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MilitaryProjectDescriptor projectDescriptor = (MilitaryProjectDescriptor) v.getTag();
                boolean validationResult = true;
                // Only gold is checked, since upgrades always send zero crystals.
                if(country.getBankGold() < upgradeCost)
                {
                    validationResult = false;
                    Toast.makeText(getActivity(), "Not enough gold", Toast.LENGTH_LONG).show();
                }

                if (validationResult)
                {
                    upgradeOnServer(projectDescriptor, upgradeCost);
                }
            }
        });
    }

    /**
     * Unlock card; each cost row is hidden when that cost is zero, so a gold-only project shows
     * just the gold row.
     */
    private void updateUnlockOption(final MilitaryProjectDescriptor unitDescriptor, View cell) {
        ((LinearLayout)cell.findViewById(R.id.unlockContainer)).setVisibility(View.VISIBLE);
        ((LinearLayout)cell.findViewById(R.id.upgradeContainer)).setVisibility(View.GONE);

        TextView tvUnlockGoldCost = ((TextView)cell.findViewById(R.id.tvUnlockGoldCost));
        tvUnlockGoldCost.setText(DateUtils.getCommaSeperatedNumber(unitDescriptor.getUnlockGoldCost()));

        TextView tvUnlockCrystalsCost = ((TextView)cell.findViewById(R.id.tvUnlockCrystalsCost));
        tvUnlockCrystalsCost.setText(DateUtils.getCommaSeperatedNumber(unitDescriptor.getUnlockCrystalsCost()));

        LinearLayout goldContainer = (LinearLayout) cell.findViewById(R.id.goldContainer);
        LinearLayout crystalsContainer = (LinearLayout) cell.findViewById(R.id.crystalsContainer);

        goldContainer.setVisibility(unitDescriptor.getUnlockGoldCost() == 0? View.GONE: View.VISIBLE);
        crystalsContainer.setVisibility(unitDescriptor.getUnlockCrystalsCost() == 0? View.GONE: View.VISIBLE);

        Button btnUnlock = ((Button) cell.findViewById(R.id.btnUnlock));
        btnUnlock.setTag(unitDescriptor);
        btnUnlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MilitaryProjectDescriptor projectDescriptor = (MilitaryProjectDescriptor) v.getTag();
                boolean validationResult = true;
                // Both checks run before deciding, so a player short of both resources sees both
                // toasts.
                if(country.getBankGold() < projectDescriptor.getUnlockGoldCost())
                {
                    validationResult = false;
                    Toast.makeText(getActivity(), "Not enough gold", Toast.LENGTH_LONG).show();
                }

                if(country.getBankCrystals() < projectDescriptor.getUnlockCrystalsCost())
                {
                    validationResult = false;
                    Toast.makeText(getActivity(), "Not enough crystals", Toast.LENGTH_LONG).show();
                }

                if (validationResult)
                {
                    unlockOnServer(projectDescriptor);
                }
            }
        });
    }

    /**
     * Sends the descriptor's full unlock gold and crystal costs through the upgrade endpoint.
     */
    public void unlockOnServer(MilitaryProjectDescriptor unitDescriptor)
    {
        RemoteService.getInstance().getCountryServiceV2Api().upgradeCountryMilitaryProject(
                ArmyManager.army.getAccessToken(),
                country.getCountryCode(),
                unitDescriptor.getName(),
                unitDescriptor.getUnlockGoldCost(),
                unitDescriptor.getUnlockCrystalsCost(),
                new Callback<CountryV2>() {
                    @Override
                    public void success(CountryV2 countryV2, Response response) {
                        // Adopting the server's country keeps later cost and capacity checks in
                        // line with server state.
                        country = countryV2;

                        // Persistent count of successful unlocks, starting from 0 when never
                        // stored.
                        LocalStorageManager.setValue(LocalStorageManager.UNLOCK_MILITARY_PROJECT, LocalStorageManager.getValueOrDefault(LocalStorageManager.UNLOCK_MILITARY_PROJECT, 0) + 1);
                        LocalStorageManager.saveNumbersStorageOnLocal(getActivity());

                        // The view may be gone if the fragment was torn down before the response
                        // arrived; the UI rebuild is skipped then.
                        if (getView() != null) {
                            refreshUI();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Fragment may be detached by now, so the toast is shown only while an
                        // activity is present.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "Unlock failed", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }
    /**
     * Sends the gold computed by calculateUpgradeCost and zero crystals.
     */
    private void upgradeOnServer(MilitaryProjectDescriptor unitDescriptor, long goldUpgradeCost)
    {
        RemoteService.getInstance().getCountryServiceV2Api().upgradeCountryMilitaryProject(
                ArmyManager.army.getAccessToken(),
                country.getCountryCode(),
                unitDescriptor.getName(),
                goldUpgradeCost,
                0L,
                new Callback<CountryV2>() {
                    @Override
                    public void success(CountryV2 countryV2, Response response) {
                        country = countryV2;
                        LocalStorageManager.setValue(LocalStorageManager.UPGRADE_MILITARY_PROJECT, LocalStorageManager.getValueOrDefault(LocalStorageManager.UPGRADE_MILITARY_PROJECT, 0) + 1);
                        LocalStorageManager.saveNumbersStorageOnLocal(getActivity());
                        if (getView() != null) {
                            refreshUI();
                        }
                    }
                    @Override
                    public void failure(RetrofitError error) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "Upgrade failed", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }
    /**
     * Cost is (unlockGold / 4) × (capacity / upgradeSize) in integer division: unlock 1000, size
     * 5, capacity 12 gives 250 × 2 = 500. An unlock cost below 4 gives 0, and a zero upgrade size
     * throws ArithmeticException, which populateItems' catch absorbs.
     */
    private long calculateUpgradeCost(MilitaryProjectDescriptor unitDescriptor, MilitaryProjectInfo unitInfo) {
        long upgradeTimes = unitInfo.getCapacity() / unitDescriptor.getUpgradeSize();
        long unlockCost = unitDescriptor.getUnlockGoldCost();
        long upgradeCost = unlockCost/4;
        return upgradeCost * upgradeTimes;
    }
}
