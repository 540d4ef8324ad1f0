/*
 * Lists what an attack destroyed or gained, with one attack_result_item row per entry of a map
 * from key to count. The constructor copies the map's keys into an array once. Each position then
 * reads that array for its key and count, builds a label, and sets an image that ImageUtils finds
 * by name. Keys are sorted by substring into gold resources, natural resources and plain units.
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
import com.brivofen.gota.utils.ImageUtils;

import java.util.Map;

public class DestroyedItemsAdapter extends BaseAdapter implements ListAdapter, View.OnClickListener {

    public static final String NATURAL_RESOURCE_UNIT_KEY = "natural-resource";
    public static final String RESOURCES_UNIT_KEY = "Resources";

    Context context;
    Map<String, Long> unitsDestroyed;
    /**
     * Holds the keys in the map's iteration order at construction, and stays null when the map was
     * null.
     */
    private String[] unitsDestroyedKeys;

    private View root = null;
    private ImageView imageView;


    public DestroyedItemsAdapter(Context pContext, Map<String, Long> pUnitsDestroyed) {

        context = pContext;
        unitsDestroyed = pUnitsDestroyed;
        if(pUnitsDestroyed != null) {
            unitsDestroyedKeys = pUnitsDestroyed.keySet().toArray(new String[pUnitsDestroyed.size()]);
        }
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        try {

            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                root = inflater.inflate(R.layout.attack_result_item, parent, false);
            } else {
                root = v;
            }

            imageView = (ImageView) root.findViewById(R.id.imageView);
            TextView itemValue = (TextView) root.findViewById(R.id.nameValue);
            // The checks are case-sensitive and run in this order, so "natural-resource" keys,
            // which do not contain "Resources", fall to the second branch. A count of 0 shows
            // "NONE", and otherwise a count of 50 shows "+50 GOLD".
            if (unitsDestroyedKeys[position].contains(RESOURCES_UNIT_KEY)) {
                itemValue.setText(unitsDestroyed.get(unitsDestroyedKeys[position]) == 0 ? "NONE" : "+" + String.valueOf(unitsDestroyed.get(unitsDestroyedKeys[position])) + " GOLD");
                imageView.setImageResource(ImageUtils.getImageByName(String.valueOf(unitsDestroyedKeys[position])));
            } else if (unitsDestroyedKeys[position].contains(NATURAL_RESOURCE_UNIT_KEY)) {
                // The second underscore-separated part names the resource for both the text and
                // the image, so key "natural-resource_X" with count 3 shows "3 X".
                String[] destroyedArray = unitsDestroyedKeys[position].split("_");
                itemValue.setText(String.valueOf(unitsDestroyed.get(unitsDestroyedKeys[position])) + " " + destroyedArray[1]);
                imageView.setImageResource(ImageUtils.getImageByName(destroyedArray[1]));
            } else {
                // Any other key is a unit name shown after its count, so 4 of key "Y" reads "4 Y",
                // and its image is looked up by the same key.
                itemValue.setText(String.valueOf(unitsDestroyed.get(unitsDestroyedKeys[position])) + " " + unitsDestroyedKeys[position]);
                imageView.setImageResource(ImageUtils.getImageByName(String.valueOf(unitsDestroyedKeys[position])));

            }


        } catch (Exception ignore) {
        }

        return root;
    }


    @Override
    public int getCount() {
        return unitsDestroyed.size();
    }

    @Override
    public Object getItem(int position) {
        return unitsDestroyed.get(unitsDestroyedKeys[position]);
    }

    @Override
    public boolean isEmpty() {
        return unitsDestroyed.size() == 0 ? true : false;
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
