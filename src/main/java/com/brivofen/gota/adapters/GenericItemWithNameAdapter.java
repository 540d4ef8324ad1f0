/*
 * Shows rows of a text and an optional image from untyped Pair entries for a spinner or list, and
 * the drop-down uses the same row. Each Pair must hold a String first and an Integer drawable id
 * second. Any other type makes the cast throw, and the catch swallows it, leaving the row partly
 * filled.
 */
package com.brivofen.gota.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivofen.armytycoon2.R;

import java.util.List;

public class GenericItemWithNameAdapter extends ArrayAdapter<Pair> {

    Context context;
    List<Pair> list;

    private View root = null;

    public GenericItemWithNameAdapter(@NonNull Activity context, int resource, List<Pair> objects) {
        super(context, resource, objects);

        this.context = context;
        this.list = objects;

    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        try {
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                root = inflater.inflate(R.layout.generic_item_name_content, parent, false);
            } else {
                root = v;
            }

            TextView countryNameTv = (TextView) root.findViewById(R.id.tvName);
            // The name view may be missing from the layout, so it is filled only when found.
            if (countryNameTv != null)
                countryNameTv.setText((String) list.get(position).first);

            ImageView imageIv = (ImageView) root.findViewById(R.id.imageIv);
            // A second value of -1 means no image, so the view goes INVISIBLE and keeps its space.
            // Any other value is set as the drawable id.
            if ((Integer) list.get(position).second != -1)
                imageIv.setImageResource((Integer) list.get(position).second);
            else
                imageIv.setVisibility(View.INVISIBLE);

        } catch (Exception e) {
        }
        return root;
    }


    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getView(position, convertView, parent);
    }

}
