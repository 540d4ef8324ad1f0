/*
 * Fills each army item row with a country flag, the army's name and its rank, and reuses the same
 * row for a spinner's drop-down list. Flags are looked up by country code through
 * CountriesManager.
 */
package com.brivofen.gota.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.storage.CountriesManager;
import com.brivofen.gota.vo.client.CountryDescriptor;
import com.brivofen.gota.vo.server.ArmyItem;

import java.util.List;

public class ArmyItemAdapter extends ArrayAdapter<ArmyItem> {
    /**
     * The row last built by getView, which returns it even when binding stops part-way.
     */
    private View root = null;
    Context context;
    List<ArmyItem> list;

    public ArmyItemAdapter(Activity context, int resource, List<ArmyItem> list) {
        super(context, resource, list);
        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                root = inflater.inflate(R.layout.army_item_content, parent, false);

            } else {
                root = convertView;
            }

            ArmyItem armyItem = list.get(position);


            CountryDescriptor countryDescriptor = CountriesManager.getCountryByCode(armyItem.getCountryCode());
            ImageView imageView = (ImageView) root.findViewById(R.id.ivImage);
            TextView name = (TextView) root.findViewById(R.id.tvName);
            TextView rank = (TextView) root.findViewById(R.id.tvRank);

            // If no country matches the code, the row shows no flag.
            if (countryDescriptor != null) {
                imageView.setImageResource(countryDescriptor.getFlag());
            } else {
                // Clearing the drawable stops a recycled row from keeping the previous item's
                // flag.
                imageView.setImageDrawable(null);
            }
            name.setText(armyItem.getName());
            // Rank 12 is shown as "#12".
            rank.setText("#"+armyItem.getRank());

        } catch (Exception e) {
            // a failing row keeps whatever view was built so far
        }
        return root;
    }
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down entries use the same army_item_content layout and binding as the closed view.
        return getView(position, convertView, parent);
    }
}
