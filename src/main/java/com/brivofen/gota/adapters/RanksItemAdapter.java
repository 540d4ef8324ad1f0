/*
 * Each ArmyItem becomes one rank_item_content row. Each bind reads shared static state:
 * ArmyManager.army to find the player's own row, OnTargetManager.armyItems for the target, and
 * CountriesManager for the flag by ISO country code. Rows for the player or the target get bold
 * name, rank and worth; all other rows are set back to normal. getCount, getItem and isEmpty read
 * the list passed in when they are called.
 */
package com.brivofen.gota.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.CountriesManager;
import com.brivofen.gota.storage.OnTargetManager;
import com.brivofen.gota.vo.client.CountryDescriptor;
import com.brivofen.gota.vo.server.ArmyItem;

import java.util.List;

/**
 * Rank row for one army: rank, aggressive-rank image, flag, name and worth with level. Taps are
 * handled by the list's own item listener, so the row sets none.
 */
public class RanksItemAdapter extends BaseAdapter implements ListAdapter, View.OnClickListener {
    private View root = null;
    Context context;
    List<ArmyItem> armyItems;

    public RanksItemAdapter(Context context, List<ArmyItem> armyItems) {
        this.context = context;
        this.armyItems = armyItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                root = inflater.inflate(R.layout.rank_item_content, parent, false);
            } else {
                root = convertView;
            }

            ArmyItem armyItem = armyItems.get(position);

            TextView rankValue = (TextView) root.findViewById(R.id.rankValue);
            // A rank of 3 shows as "#3".
            rankValue.setText("#" + armyItem.getRank());

            TextView worthValue = (TextView) root.findViewById(R.id.worthValue);
            // A worth of 1500 at level 4 shows as "1500(L4)".
            worthValue.setText(armyItem.getWorth() + "(L" + armyItem.getLevel() + ")");

            ImageView rankImage = (ImageView) root.findViewById(R.id.rankImage);
            // The aggressive rank is narrowed to int before the image lookup.
            rankImage.setImageResource(ArmyManager.getImageForArmyRank((int) armyItem.getAggressiveRank()));

            ImageView countryImage = (ImageView) root.findViewById(R.id.countryImage);
            CountryDescriptor countryDescriptor = CountriesManager.getCountryByISO(armyItem.getCountryCode());
            // An unknown country code clears the image, so a recycled row does not keep the
            // previous army's flag.
            if (countryDescriptor != null) {
                countryImage.setImageResource(countryDescriptor.getFlag());
            } else {
                countryImage.setImageDrawable(null);
            }

            // The player's own row is bold and labelled "(you)"; the first on-target army is
            // labelled "(target)".
            String targetId = null;
            // Only the first on-target entry counts. When that list is null or empty, targetId
            // stays null; equals(null) is then false, so no row is marked as the target.
            if (OnTargetManager.armyItems != null && OnTargetManager.armyItems.size() > 0) {
                targetId = OnTargetManager.armyItems.get(0).getId();
            }
            // isMe is false while ArmyManager.army is null. The player test comes before the
            // target test, so an own army that is also the target is labelled "(you)".
            boolean isMe = ArmyManager.army != null && armyItem.getId().equals(ArmyManager.army.getId());
            TextView name = (TextView) root.findViewById(R.id.nameValue);
            if (isMe) {
                name.setText(armyItem.getName() + " (you)");
            } else if (armyItem.getId().equals(targetId)) {
                name.setText(armyItem.getName() + " (target)");
            } else {
                name.setText(armyItem.getName());
            }
            // The style is always set, including back to NORMAL, so a recycled row that was bold
            // does not stay bold.
            int style = isMe || armyItem.getId().equals(targetId) ? Typeface.BOLD : Typeface.NORMAL;
            name.setTypeface(null, style);
            rankValue.setTypeface(null, style);
            worthValue.setTypeface(null, style);
        } catch (Exception e) {
            // a failing row keeps whatever view was built so far
        }
        return root;
    }

    @Override
    public int getCount() {
        return armyItems.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the ArmyItem at that position, typed as Object.
        return armyItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return armyItems.size() == 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public void onClick(View view) {
    }
}
