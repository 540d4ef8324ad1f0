/*
 * Renders a list of clans for a ListView, one row per ClanItem, showing rank, member count out of
 * 50, flag, name and worth. Whether a row gets an arrow and the bold "(your clan)" label depends
 * on the player's clan id in ArmyManager.army. getView reuses the recycled row when one is given
 * and keeps it in the root field, which is also returned if anything inside fails. Items are read
 * by position from the caller's list, and every row reports id 0.
 */
package com.brivofen.gota.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TableLayout;
import android.widget.TextView;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.CountriesManager;
import com.brivofen.gota.vo.client.CountryDescriptor;
import com.brivofen.gota.vo.server.ClanItem;

import java.util.List;

public class ClanItemsAdapter extends BaseAdapter implements ListAdapter, View.OnClickListener{
	
	/**
	 * Holds the last row built and is shared across calls, so after an exception the returned view
	 * may belong to an earlier position, or be null if inflation never happened.
	 */
	private View root = null;
	Context context;
	List<ClanItem> clanItems;
	
	/**
	 * Member cap used both as the displayed denominator and as the join limit; a clan with 49
	 * members shows "49/50" and an arrow for a clanless player, while one with 50 does not.
	 */
	public static final int MAX_MEMBERS_IN_CLAN = 50;
	
	
	public ClanItemsAdapter(Context context, List<ClanItem> clanItems) {
		this.context = context;
		this.clanItems = clanItems;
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
				this.root = inflater.inflate(R.layout.clan_item_content, parent, false);
			} else {	
				this.root = root;
			}
			
			// Clan ranking
			TextView rankingView = (TextView) this.root.findViewById(R.id.clanValue);
			// A clan ranked 3 shows "#3".
			rankingView.setText("#"+clanItems.get(position).getRank());	
				
			// Clan members
			TextView membersValue = (TextView) this.root.findViewById(R.id.membersSizeValue);
			membersValue.setText(String.valueOf(clanItems.get(position).getMembersCount()+"/"+MAX_MEMBERS_IN_CLAN));	
							
			TableLayout mainLayout = (TableLayout)this.root.findViewById(R.id.container);					
			
			// Clan image
			ImageView clanImage = (ImageView) this.root.findViewById(R.id.clanImage);				
			// The clan's symbol code is looked up as a country ISO code; if no country matches,
			// the image is left unchanged, so a recycled row keeps its previous flag.
			CountryDescriptor country = CountriesManager.getCountryByISO(clanItems.get(position).getSymbolCode());
			if (country != null) {
				clanImage.setImageResource(country.getFlag());
			}
			
			// Name of the Clan
			TextView nameView = (TextView) this.root.findViewById(R.id.nameValue);
			nameView.setText(clanItems.get(position).getName());	
			
			// The worth of the Clan
			TextView worthValue = (TextView) this.root.findViewById(R.id.worthValue);
			worthValue.setText(String.valueOf(clanItems.get(position).getWorth()));
			
			ImageView arrowImage = (ImageView) this.root.findViewById(R.id.ivArrow);
			// The arrow shows for a clanless player when the clan still has room, and for the
			// player's own clan; all other rows hide it.
			if ((ArmyManager.army.getClanId() == null)&&(clanItems.get(position).getMembersCount()<MAX_MEMBERS_IN_CLAN)) {
				arrowImage.setVisibility(View.VISIBLE);
			}
			else if (((ArmyManager.army.getClanId() != null)&&(clanItems.get(position).getId().equals(ArmyManager.army.getClanId())))) {
				arrowImage.setVisibility(View.VISIBLE);
			}
			else {
				arrowImage.setVisibility(View.INVISIBLE);
			}
			
			// Both branches set the typeface and the text explicitly, so a recycled row does not
			// carry over bold styling or the suffix from another clan.
			if (((ArmyManager.army.getClanId() != null)&&(clanItems.get(position).getId().equals(ArmyManager.army.getClanId())))) {
				nameView.setTypeface(null, Typeface.BOLD);
				nameView.setText(clanItems.get(position).getName()+" (your clan)");
				return this.root;
			}
			else {
				nameView.setTypeface(null, Typeface.NORMAL);
				nameView.setText(clanItems.get(position).getName());
				return this.root;
			}						
				
		} catch (Exception e) {
			// A row that fails to render is returned as it is
        }

		
		// Reached only when an exception interrupts the try block.
		return this.root;
	}
	
	
	@Override
	public void onClick(View v) {

	}
	
	@Override
	public int getCount() {
		return clanItems.size();
	}


	@Override
	public Object getItem(int position) {
		return clanItems.get(position);
	}


	@Override
	public boolean isEmpty() {
		return (clanItems.size() == 0);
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
