/*
 * Supplies flag-and-name rows for a list or spinner of CountryDescriptor entries, inflating
 * country_item_content or reusing the recycled row. The drop-down list uses the same row as the
 * closed view.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.vo.client.CountryDescriptor;

import java.util.ArrayList;
import java.util.List;

public class CountryItemAdapter extends ArrayAdapter<CountryDescriptor> {

	Context context;
	List<CountryDescriptor> list;
	
	private View root  = null;
	
	public CountryItemAdapter(@NonNull Activity context, int resource, ArrayList<CountryDescriptor> objects) {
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
				root = inflater.inflate(R.layout.country_item_content, parent, false);
			} else {
				root = v;
			}
			
			ImageView imageIv = (ImageView)root.findViewById(R.id.imageIv);
			// getFlag() goes straight to setImageResource, so every descriptor here needs a real
			// drawable id.
			imageIv.setImageResource(list.get(position).getFlag());
			
			TextView countryNameTv = (TextView)root.findViewById(R.id.countryName);
			
			// The name view may be absent from the layout, hence the null check. When present, it
			// shows the name in upper case.
			if (countryNameTv != null)
				countryNameTv.setText(list.get(position).getName().toUpperCase());
			
		} catch (Exception e) {
		}
		// Any exception while filling is caught, and the row is returned as far as it was filled.
		return root;
	}
	
	
	
	@Override
	public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
		return getView(position, convertView, parent);
	}

}
