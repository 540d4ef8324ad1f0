/*
 * Each entry of a LinkedHashMap from Army.UnitCategory to a level string becomes one
 * stop_attack_item_content row. Rows follow the order of the keys captured in the constructor.
 * Each row shows the category's display text from ArmyConstants.textMapping, styled for that
 * category by ImageUtils, next to the level string. Positions match the map only while its keys
 * stay as they were at construction.
 */
package com.brivofen.gota.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.storage.ArmyConstants;
import com.brivofen.gota.utils.ImageUtils;
import com.brivofen.gota.vo.server.Army;

import java.util.LinkedHashMap;

/**
 * Lists the enemy defence that can stop an attack: one row per defence category with the level
 * ("HIGH", "MEDIUM" or "LOW") that does it.
 */
public class StopAttackItemsAdapter extends BaseAdapter implements ListAdapter, View.OnClickListener {

    Context context;
    LinkedHashMap<Army.UnitCategory, String> levels;
    /**
     * Position i maps to the i-th category in the map's insertion order.
     */
    private Army.UnitCategory[] levelsKeys;

    private View root = null;

    public StopAttackItemsAdapter(Context pContext, LinkedHashMap<Army.UnitCategory, String> pLevels) {
        context = pContext;
        levels = pLevels;
        levelsKeys = pLevels.keySet().toArray(new Army.UnitCategory[pLevels.size()]);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        try {
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                root = inflater.inflate(R.layout.stop_attack_item_content, parent, false);
            } else {
                root = v;
            }

            Army.UnitCategory category = levelsKeys[position];
            TextView categoryValue = (TextView) root.findViewById(R.id.categoryValue);
            // The mapping is looked up by the enum constant's name(). String.valueOf turns a
            // missing mapping into the text "null" rather than throwing.
            categoryValue.setText(String.valueOf(ArmyConstants.textMapping.get(category.name())));
            // Styling is applied per category on every bind, so a recycled row takes on the style
            // of the category it now shows.
            ImageUtils.setUnitCategoryTextViewStyle(context, categoryValue, category);

            ((TextView) root.findViewById(R.id.levelValue)).setText(levels.get(category));
        } catch (Exception ignore) {
        }

        return root;
    }

    @Override
    public int getCount() {
        return levels.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the level string for the category at that position.
        return levels.get(levelsKeys[position]);
    }

    @Override
    public boolean isEmpty() {
        return levels.size() == 0;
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
