/*
 * Builds flag-and-name rows for CountryDescriptor entries from country_item_name_content. The
 * closed spinner and its drop-down list get the same row, and recycled rows are reused where
 * given.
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

public class CountryItemWithNameAdapter extends ArrayAdapter<CountryDescriptor> {

	Context context;
	List<CountryDescriptor> list;
	
	private View root  = null;
	
	public CountryItemWithNameAdapter(@NonNull Activity context, int resource, ArrayList<CountryDescriptor> objects) {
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
				root = inflater.inflate(R.layout.country_item_name_content, parent, false);
			} else {
				root = v;
			}
			
			final ImageView imageIv = (ImageView)root.findViewById(R.id.imageIv);
			// A flag id of -1 means the entry has no flag, so the image goes INVISIBLE and keeps
			// its width, which keeps the names aligned. Any other value is shown and made VISIBLE
			// again, which a recycled row that was hidden before needs.
			if (list.get(position).getFlag() != -1) {
				imageIv.setImageResource(list.get(position).getFlag());
				imageIv.setVisibility(View.VISIBLE);
			} else {
				imageIv.setVisibility(View.INVISIBLE);
			}

			TextView countryNameTv = (TextView)root.findViewById(R.id.countryName);
			
			// The name is upper-cased, so "France" becomes "FRANCE". A layout without countryName
			// shows only the flag.
			if (countryNameTv != null)
				countryNameTv.setText(list.get(position).getName().toUpperCase());
			
		} catch (Exception e) {
		}
		return root;
	}
	
	
	
	@Override
	public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
		return getView(position, convertView, parent);
	}

}
