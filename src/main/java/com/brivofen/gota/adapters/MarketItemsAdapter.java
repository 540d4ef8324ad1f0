/*
 * Binds a list of MarketItem trade offers into rows built from market_item_content. For each
 * offer, getView shows who posted it with their country flag, how long until it expires, and the
 * unit and amount it gives and asks for. Country data comes from CountriesManager by the poster's
 * country code, unit images from ImageUtils by unit name, and the time text from DateUtils. Any
 * exception while binding is swallowed, and the row is returned as far as it was filled.
 */
package com.brivofen.gota.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.storage.CountriesManager;
import com.brivofen.gota.vo.client.CountryDescriptor;
import com.brivofen.gota.utils.DateUtils;
import com.brivofen.gota.utils.ImageUtils;
import com.brivofen.gota.vo.server.MarketItem;

import java.util.Date;
import java.util.List;

public class MarketItemsAdapter extends BaseAdapter implements ListAdapter, View.OnClickListener {

    Context context;
    List<MarketItem> marketItems;
    ImageView imageView;

    private View root = null;

    public MarketItemsAdapter(Context context, List<MarketItem> marketItems) {
        super();
        this.context = context;
        this.marketItems = marketItems;
    }

    @Override
    public int getCount() {
        return marketItems.size();
    }

    @Override
    public MarketItem getItem(int position) {
        return marketItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View v, final ViewGroup parent) {
        try {
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                root = inflater.inflate(R.layout.market_item_content, parent, false);
            } else {
                root = v;
            }

            TextView tvOwner = root.findViewById(R.id.tvOwner);
            tvOwner.setText(marketItems.get(position).getInitiator().getName());

            ImageView ivOwnerFlag = root.findViewById(R.id.ivOwnerFlag);
            // An unknown country code gives null, and the flag is then cleared rather than left
            // alone, since a recycled row would otherwise still show the previous offer's flag.
            CountryDescriptor ownerCountry = CountriesManager.getCountryByCode(marketItems.get(position).getInitiator().getCountryCode());
            if (ownerCountry != null) {
                ivOwnerFlag.setImageResource(ownerCountry.getFlag());
            } else {
                ivOwnerFlag.setImageDrawable(null);
            }

            // offers expire one week after they were posted
            TextView tvExpired = root.findViewById(R.id.tvExpired);
            // 604800000 ms is 7 × 24 × 60 × 60 × 1000. An offer posted two days ago gets 604800000
            // − 172800000 = 432000000 ms, or five days, passed to getBuildTimeString. An offer
            // older than a week passes a negative value.
            tvExpired.setText("Expire in: " + DateUtils.getBuildTimeString((marketItems.get(position).getDate() + 604800000L) - new Date().getTime()));

            TextView tvGivesUnitAmount = root.findViewById(R.id.tvGivesUnitAmount);
            tvGivesUnitAmount.setText(String.valueOf(marketItems.get(position).getGivesAmount()));

            TextView tvGivesUnitName = root.findViewById(R.id.tvGivesUnitName);
            // The uppercased name is only for display; the image lookup below uses the unit name
            // as stored. A null unit name throws here and stops binding through the catch.
            tvGivesUnitName.setText(String.valueOf(marketItems.get(position).getGivestUnit().toUpperCase()));

            ImageView ivGivesUnit = root.findViewById(R.id.ivGivesUnit);
            ivGivesUnit.setImageResource(ImageUtils.getImageByName(marketItems.get(position).getGivestUnit()));

            TextView tvNeedsUnitAmount = root.findViewById(R.id.tvNeedsUnitAmount);
            tvNeedsUnitAmount.setText(String.valueOf(marketItems.get(position).getNeedsAmount()));

            // The needs side mirrors the gives side: the amount, then the uppercased label, then
            // the image looked up by the raw name.
            TextView stvNeedsUnitName = root.findViewById(R.id.tvNeedsUnitName);
            stvNeedsUnitName.setText(String.valueOf(marketItems.get(position).getNeedsUnit().toUpperCase()));

            ImageView ivNeedsUnit = root.findViewById(R.id.ivNeedsUnit);
            ivNeedsUnit.setImageResource(ImageUtils.getImageByName(marketItems.get(position).getNeedsUnit()));

            return root;
        }catch (Exception ex){
            return root;
        }
    }

    @Override
    public boolean isEmpty() {
        return marketItems.size() == 0;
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
    public void onClick(View v) {

    }
}
