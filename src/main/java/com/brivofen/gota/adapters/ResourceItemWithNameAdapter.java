/*
 * Builds spinner rows from a list of resource names, each row showing the name and, when
 * ImageUtils knows it, an icon. getView inflates the row layout or reuses the recycled view, then
 * fills it from the list entry at position; getDropDownView returns the same row, so the open and
 * closed spinner look alike.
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
import com.brivofen.gota.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner rows for resource names (natural resources and gold): the resource's icon and its name.
 */
public class ResourceItemWithNameAdapter extends ArrayAdapter<String> {

	Context context;
	List<String> list;
	private final int resource;

	/**
	 * Holds the row built by the latest getView call, which that call then returns.
	 */
	private View root = null;

	public ResourceItemWithNameAdapter(@NonNull Activity context, int resource, ArrayList<String> objects) {
		super(context, resource, objects);

		this.context = context;
		this.resource = resource;
		this.list = objects;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		try {
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Passing parent with attachToRoot false gives the row the parent's layout params
				// but leaves attaching it to the spinner.
				root = inflater.inflate(resource, parent, false);
			} else {
				root = v;
			}

			((TextView) root.findViewById(R.id.tvName)).setText(list.get(position));
			// An unknown name has no icon; the row then shows the name only.
			Integer image = ImageUtils.getImageByName(list.get(position));
			ImageView ivImage = (ImageView) root.findViewById(R.id.imageIv);
			if (image != null) {
				ivImage.setImageResource(image);
			}
		} catch (Exception e) {
		}
		return root;
	}

	@Override
	public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
		return getView(position, convertView, parent);
	}

}
