/*
 * Shows clan symbol images from a LinkedHashMap, where position n displays the value stored under
 * the map's nth key in insertion order. The key order is captured once in the constructor. The row
 * whose position equals the static ImageUtils.selectedSymbol gets a highlight background, and
 * every other row gets the default one. getView reuses recycled rows and returns the last built
 * row if anything fails.
 */
package com.brivofen.gota.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.utils.ImageUtils;

import java.util.LinkedHashMap;

public class ClanSymbolAdapter extends BaseAdapter implements ListAdapter, View.OnClickListener {
	
	private View root = null;
	Context context;
	LinkedHashMap<Integer, Integer> clanSymbols;
	/**
	 * Fixed snapshot of the keys mapping position to key; getCount reads the live map size, so the
	 * two agree only while the map is unchanged.
	 */
	private Integer[] clanSymbolsKeys;
	private ImageView imageView;
	
	
	public ClanSymbolAdapter(Context context, LinkedHashMap<Integer,Integer> clanSymbols) {
		
		this.context = context;
		this.clanSymbols = clanSymbols;	
		clanSymbolsKeys = clanSymbols.keySet().toArray(new Integer[clanSymbols.size()]);		
	}

	
	/**
	 * Builds the view
	 * @param position
	 * @param root
	 * @param parent
	 * @return
	 */
	@Override
	public View getView(int position, View root, ViewGroup parent) {		
		
		try {			
			if (root == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				this.root = inflater.inflate(R.layout.clan_symbol_item, parent, false);
			} else {	
				this.root = root;
			}
			
			//Imageview
			imageView = (ImageView) this.root.findViewById(R.id.imageView);			
			// The map's value is used directly as a drawable resource id.
			imageView.setImageResource(clanSymbols.get(clanSymbolsKeys[position]));		
			
			LinearLayout container = (LinearLayout) this.root.findViewById(R.id.container);
			// Selection is compared by position, not by map key.
			if (position == ImageUtils.selectedSymbol) {
				container.setBackgroundColor(Color.parseColor("#4a2bfd12"));
			}
			else {
				container.setBackgroundColor(Color.parseColor("#88e7e7e8"));
			}
			
		} catch (Exception e) {
			// A row that fails to render is returned as it is
        }

		
		return this.root;
	}
	
	
	@Override
	public void onClick(View v) {}
	
	
	@Override
	public int getCount() {
		return clanSymbols.size();
	}


	@Override
	public Object getItem(int position) { 
		// Returns the drawable resource id at that position, not the key.
		return clanSymbols.get(clanSymbolsKeys[position]); 
	}


	@Override
	public boolean isEmpty() {
		return (clanSymbols.size() == 0);
	}


	@Override
	public long getItemId(int position) {
		// Every row reports id 0, which is why hasStableIds returns false.
		return 0;
	}


	@Override
	public int getItemViewType(int arg0) {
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
}
