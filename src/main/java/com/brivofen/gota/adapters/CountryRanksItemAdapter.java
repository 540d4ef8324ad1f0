/*
 * Fills one row per CountryItem in a country ranking list from country_rank_item_content. Each row
 * shows the item's rank and worth, a flag that CountriesManager looks up by the item's country
 * code, and an underlined name that opens the country dialog. The styling depends on shared state.
 * When CountriesManager.country is set, the player's own country is bold and loses its arrow.
 * Otherwise the first army in OnTargetManager.armyItems, if there is one, marks the target row.
 */
package com.brivofen.gota.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TableLayout;
import android.widget.TextView;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.dialogs.CountryDialog;
import com.brivofen.gota.storage.CountriesManager;
import com.brivofen.gota.storage.OnTargetManager;
import com.brivofen.gota.utils.DateUtils;
import com.brivofen.gota.vo.client.CountryDescriptor;
import com.brivofen.gota.vo.server.CountryItem;

import java.util.List;

public class CountryRanksItemAdapter extends BaseAdapter implements ListAdapter, View.OnClickListener {

    Context context;
    List<CountryItem> countryItems;

    private View root = null;


    public CountryRanksItemAdapter(Context pContext, List<CountryItem> pCountryItems) {

        context = pContext;
        countryItems = pCountryItems;

    }


    @Override
    public View getView(final int position, View v, ViewGroup parent) {

        try {

            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                root = inflater.inflate(R.layout.country_rank_item_content, parent, false);
            } else {
                root = v;
            }

            final TextView rankValue = (TextView) root.findViewById(R.id.rankValue);
            // The rank comes from the item, not the position, so each row shows the item's own
            // rank whatever its place in the list.
            rankValue.setText("#" + countryItems.get(position).getRank());

            TextView worthValue = (TextView) root.findViewById(R.id.worthValue);
            worthValue.setText(DateUtils.getCommaSeperatedNumber(countryItems.get(position).getWorth()));

            TableLayout container = (TableLayout) root.findViewById(R.id.container);

            ImageView countryImage = (ImageView) root.findViewById(R.id.countryImage);
            CountryDescriptor countryDescriptor = CountriesManager.getCountryByISO(countryItems.get(position).getCountryCode());
            // An unknown country code clears the image, so a recycled row does not keep another
            // country's flag.
            if (countryDescriptor != null) {
                countryImage.setImageResource(countryDescriptor.getFlag());
            } else {
                countryImage.setImageDrawable(null);
            }

            final TextView nameValue = (TextView) root.findViewById(R.id.nameValue);
            nameValue.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            // On click, the listener reads the country code from CountriesManager.countryItems at
            // this row's position and shows the CountryDialog. The context must be an Activity.
            nameValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CountryDialog.getInstance().show((Activity) context, CountriesManager.countryItems.get(position).getCountryCode(), null);
                }
            });
            ImageView ivArrow = (ImageView) root.findViewById(R.id.ivArrow);
            // A code that resolves to no country shows the item's own name.
            String name = countryDescriptor != null ? countryDescriptor.getName() : countryItems.get(position).getName();

            // When the own country is known, the row whose id matches it is bold, tagged " (your's
            // country)" and has its arrow hidden, while every other row is normal with its arrow
            // shown. Both branches set typeface and arrow because rows are recycled.
            if(CountriesManager.country != null) {
                if (CountriesManager.country.getId().equals(countryItems.get(position).getId())) {
                    ivArrow.setVisibility(View.INVISIBLE);
                } else {
                    ivArrow.setVisibility(View.VISIBLE);
                }

                if(countryItems.get(position).getId().equals(CountriesManager.country.getId())) {
                    nameValue.setTypeface(null, Typeface.BOLD);
                    rankValue.setTypeface(null, Typeface.BOLD);
                    nameValue.setText(name + " (your's country)");
                }else {
                    ivArrow.setVisibility(View.VISIBLE);
                    nameValue.setTypeface(null, Typeface.NORMAL);
                    rankValue.setTypeface(null, Typeface.NORMAL);
                    nameValue.setText(name);
                }
            }else {

                // When there is no own country, every row starts normal with its arrow shown, and
                // a target row may then be picked below.
                ivArrow.setVisibility(View.VISIBLE);
                nameValue.setTypeface(null, Typeface.NORMAL);
                rankValue.setTypeface(null, Typeface.NORMAL);
                nameValue.setText(name);

                String target = null;
                // The target is the id of the first entry in OnTargetManager.armyItems. A null or
                // empty list leaves no target, and the names set above stand.
                if(OnTargetManager.armyItems != null && OnTargetManager.armyItems.size() > 0) {
                    target = OnTargetManager.armyItems.get(0).getId();
                }

                if(target != null) {
                    if (countryItems.get(position).getId().equals(target)) {
                        nameValue.setTypeface(null, Typeface.BOLD);
                        rankValue.setTypeface(null, Typeface.BOLD);
                        // The target suffix uses the item's own name rather than the name chosen
                        // above, so an item named "X" reads "X (target)".
                        nameValue.setText(countryItems.get(position).getName() + " (target)");
                    }else {
                        nameValue.setTypeface(null, Typeface.NORMAL);
                        rankValue.setTypeface(null, Typeface.NORMAL);
                        nameValue.setText(countryItems.get(position).getName());
                    }
                }
            }
        } catch (Exception ignore) {
        }

        // Exceptions while filling are caught, and the row is returned as filled so far.
        return root;
    }

    @Override
    public int getCount() {
        return countryItems.size();
    }

    @Override
    public Object getItem(int position) {
        return countryItems.get(position);
    }

    @Override
    public boolean isEmpty() {
        return countryItems.size() == 0 ? true : false;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public void onClick(View v) {
    }
}
