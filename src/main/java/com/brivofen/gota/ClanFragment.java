/*
 * Fills a clan summary card from the army and clan held statically in ArmyManager once the
 * fragment's view exists. A banner explains missing details: below level 3 it names the level
 * requirement, and at level 3 or above without a clan it says the player has no clan. Otherwise
 * the banner is hidden. With no clan the method stops after the banner. With a clan it shows the
 * chief commander's rank, rank badge and name when a chief is found, then the clan's name, flag,
 * member and manager counts, rank, worth and description.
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
import com.brivofen.gota.vo.server.ArmyItem;

public class ClanFragment extends Fragment {

    private TextView tvChiefRank;
    private TextView tvChiefName;
    private TextView tvClanName;
    private TextView tvClanRank;
    private TextView tvWorth;
    private TextView tvMembers;
    private TextView tvManagers;
    private ImageView ivChiefAggressiveRank;
    private ImageView ivFlag;
    private TextView tvCountryName;
    private TextView tvClanDescription;
    private TextView tvEnabledText;
    private LinearLayout enabledContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_clan, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // initUI reads everything through getView(), which is only non-null after onCreateView has
        // returned the inflated layout, so it runs here rather than in onCreate.
        initUI();
    }

    private void initUI() {
        tvEnabledText = (TextView) getView().findViewById((R.id.tvEnabledText));
        enabledContainer = (LinearLayout) getView().findViewById((R.id.enabledContainer));
        // For example, a level 2 player sees the level message, and a level 5 player without a
        // clan sees the no-clan message. A player under level 3 who does hold a clan gets the
        // banner and the clan details below it.
        if(ArmyManager.army.getLevel() < 3){
            tvEnabledText.setText("Clans are available at level 3");
            enabledContainer.setVisibility(View.VISIBLE);
        } else if(ArmyManager.army.getLevel() >= 3 && ArmyManager.clan == null){
            tvEnabledText.setText("You are not in any clan");
            enabledContainer.setVisibility(View.VISIBLE);
        }else {
            enabledContainer.setVisibility(View.GONE);
        }

        // Everything after this line reads ArmyManager.clan, so a missing clan leaves those views
        // as the layout defines them.
        if(ArmyManager.clan == null) return;

        // The chief lookup may return null; in that case the rank, badge and name views keep their
        // layout defaults.
        ArmyItem chieftCommander = ArmyManager.getChieftCommander(ArmyManager.clan);

        tvChiefRank = (TextView) getView().findViewById((R.id.tvChiefRank));
        if(chieftCommander != null) {
            // Prefixes the rank with a hash sign, so rank 5 shows as "#5".
            tvChiefRank.setText(String.valueOf("#" + chieftCommander.getRank()));

            ivChiefAggressiveRank = (ImageView) getView().findViewById((R.id.ivChiefAggressiveRank));
            // The aggressive rank is truncated to int before being mapped to a drawable resource.
            ivChiefAggressiveRank.setImageResource(ArmyManager.getImageForArmyRank((int) chieftCommander.getAggressiveRank()));

            tvChiefName = (TextView) getView().findViewById((R.id.tvChiefName));
            tvChiefName.setText(String.valueOf(chieftCommander.getName()));
        }

        tvClanName = (TextView) getView().findViewById((R.id.tvClanName));
        tvClanName.setText(String.valueOf(ArmyManager.clan.getName()));

        ivFlag = (ImageView) getView().findViewById((R.id.ivFlag));
        // The flag is found by the clan's symbol code through CountriesManager and set from that
        // entry's flag resource.
        ivFlag.setImageResource(CountriesManager.getCountryByCode(ArmyManager.clan.getSymbolCode()).getFlag());

        // The member and manager counts are written only when the list exists; a null list leaves
        // the layout's own text.
        if(ArmyManager.clan.getMembers() != null){
            tvMembers = (TextView) getView().findViewById((R.id.tvMembers));
            tvMembers.setText(String.valueOf(ArmyManager.clan.getMembers().size()));
        }

        if(ArmyManager.clan.getManagers() != null){
            tvManagers = (TextView) getView().findViewById((R.id.tvManagers));
            tvManagers.setText(String.valueOf(ArmyManager.clan.getManagers().size()));
        }

        tvClanRank = (TextView) getView().findViewById((R.id.tvClanRank));
        tvClanRank.setText(String.valueOf(ArmyManager.clan.getRank()));

        tvWorth = (TextView) getView().findViewById((R.id.tvWorth));
        tvWorth.setText(String.valueOf(ArmyManager.clan.getWorth()));

        tvClanDescription = (TextView) getView().findViewById((R.id.tvClanDescription));
        tvClanDescription.setText(String.valueOf(ArmyManager.clan.getAbout()));
    }


}
