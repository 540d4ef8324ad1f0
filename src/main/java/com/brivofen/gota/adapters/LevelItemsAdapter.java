/*
 * Lists newly unlocked units, one row per entry of a map from unit name to drawable resource id.
 * The constructor snapshots the map's keys into an array so that a list position can be turned
 * into a key. getView and getItem then look up the value through that array. Because the map is a
 * LinkedHashMap, rows appear in the map's insertion order.
 */
package com.brivofen.gota.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.callbacks.HQCallBack;
import com.brivofen.gota.callbacks.ParentCallBack;

import java.util.LinkedHashMap;

public class LevelItemsAdapter extends BaseAdapter implements View.OnClickListener {

    Context context;
    LinkedHashMap<String, Integer> newUnits;
    private View root = null;
    private ImageView imageView;
    private HQCallBack hqCallBack;
    private ParentCallBack parentCallBack;
    /**
     * Position i maps to the i-th key as the map stood at construction. Keys added to or removed
     * from the map later are not reflected here, while getCount reads the live map size.
     */
    private String[] newUnitsKeys;

    public LevelItemsAdapter(Context context, LinkedHashMap<String, Integer> newUnits) {
        super();
        this.context = context;
        this.newUnits = newUnits;
        this.newUnitsKeys = newUnits.keySet().toArray(new String[newUnits.size()]);
    }

    @Override
    public int getCount() {
        return newUnits.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the Integer resource id stored for the key, not the key itself. For example,
        // with keys Tank then Jet, position 1 yields the id stored under Jet.
        return newUnits.get(newUnitsKeys[position]);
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
    public View getView(final int position, View view, ViewGroup parent) {
        try {
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                root = inflater.inflate(R.layout.new_level_item, parent, false);
            } else {
                root = view;
            }
            TextView nameValue = root.findViewById(R.id.nameValue);
            nameValue.setText(String.valueOf(newUnitsKeys[position]));

            imageView = (ImageView) root.findViewById(R.id.imageView);
            // The map value is unboxed to int for setImageResource. A null value throws, and the
            // catch returns the row with only its name set.
            imageView.setImageResource(newUnits.get(newUnitsKeys[position]));

            return root;
        } catch (Exception ex) {
            return root;
        }
    }

    @Override
    public boolean isEmpty() {
        return newUnits.size() == 0;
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
