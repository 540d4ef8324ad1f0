/*
 * Each entry of a LinkedHashMap from unit name to required amount becomes one
 * required_item_content row. Row order comes from the key array built in the constructor, while
 * amounts and the count are read from the map when needed. For each name, ArmyManager supplies the
 * owned amount and ImageUtils supplies the image. Positions line up with the map's entries only
 * while its keys stay as they were at construction.
 */
package com.brivofen.gota.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.utils.ImageUtils;
import com.brivofen.gota.vo.server.AttackUnit;

import java.util.LinkedHashMap;

/**
 * Lists the attack units an attack requires, keyed by unit name: the unit's image, its name and
 * how many the army has of the amount required.
 */
public class RequiredItemsAdapter extends BaseAdapter implements ListAdapter, View.OnClickListener {

    Context context;
    LinkedHashMap<String, Integer> requiredUnits;
    /**
     * Position i maps to the i-th key in the map's insertion order.
     */
    private String[] requiredUnitsKeys;

    private View root = null;

    public RequiredItemsAdapter(Context pContext, LinkedHashMap<String, Integer> pRequiredUnits) {
        context = pContext;
        requiredUnits = pRequiredUnits;
        // Rows index this snapshot of the keys, in the map's insertion order.
        requiredUnitsKeys = pRequiredUnits.keySet().toArray(new String[pRequiredUnits.size()]);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        try {
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                root = inflater.inflate(R.layout.required_item_content, parent, false);
            } else {
                root = v;
            }

            // position must lie in 0..getCount()-1 to index the key snapshot.
            String name = requiredUnitsKeys[position];
            ((TextView) root.findViewById(R.id.nameValue)).setText(name);

            // A unit the army does not know counts as none owned.
            AttackUnit attackUnit = ArmyManager.getAttackUnitByName(name);
            // With 3 owned and 5 required, the row reads "3/5"; an unknown unit reads "0/5".
            int owned = attackUnit == null ? 0 : attackUnit.getAmount();
            ((TextView) root.findViewById(R.id.amountValue)).setText(owned + "/" + requiredUnits.get(name));

            ((ImageView) root.findViewById(R.id.imageView)).setImageResource(ImageUtils.getImageByName(name));
        } catch (Exception ignore) {
        }

        return root;
    }

    @Override
    public int getCount() {
        return requiredUnits.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the required amount (an Integer), not the unit itself.
        return requiredUnits.get(requiredUnitsKeys[position]);
    }

    @Override
    public boolean isEmpty() {
        return requiredUnits.size() == 0;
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
