/*
 * Renders the members of a clan. Each row shows rank, worth with level, a rank badge, a flag, a
 * name that opens the member's profile, a role hat and an actions button. Styling depends on
 * whether the row is the player, the current attack target or a pending member. Roles come from
 * the ClanManager singleton and ArmyManager.clan, while myRole, fixed at construction, decides
 * whether the viewer has any actions over each member. The target's row returns early with its
 * actions hidden, skipping the role and pending logic.
 */
package com.brivofen.gota.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TableLayout;
import android.widget.TextView;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.dialogs.ColonyProfileDialog;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.ClanManager;
import com.brivofen.gota.storage.CountriesManager;
import com.brivofen.gota.storage.OnTargetManager;
import com.brivofen.gota.vo.client.CountryDescriptor;
import com.brivofen.gota.vo.server.ArmyItem;

import java.util.List;

public class ClanMemberItemAdapter extends BaseAdapter implements ListAdapter, View.OnClickListener {
	
	/**
	 * Last row built; it is returned even when an exception stops getView partway through.
	 */
	private View root = null;
	Activity activity;
	List<ArmyItem> armyItems;	
	/**
	 * Role of the viewing player; it is paired with each member's role in getActionsByRoles to
	 * decide whether that row's actions button appears.
	 */
	private final String myRole;
	
	public ClanMemberItemAdapter(Activity activity, List<ArmyItem> armyItems, String myRole){
		super();
		this.activity = activity;
		this.armyItems = armyItems;
		this.myRole = myRole;
	}
	
	
	/**
	 * Builds the view
	 * @param position
	 * @param root
	 * @param parent
	 * @return
	 */
	@Override
	public View getView(final int position, View root, ViewGroup parent) {		
		
		try {
			if (root == null) {
				LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				this.root = inflater.inflate(R.layout.clan_member_item_content, parent, false);
			} else {
				this.root = root;		
			}
			
			// Rank of the Army
			TextView rankingView = (TextView) this.root.findViewById(R.id.rankValue);
			rankingView.setText("#"+armyItems.get(position).getRank());	
			
			// Worth of the army, concatenated with the level
			TextView worthValue = (TextView) this.root.findViewById(R.id.worthValue);
			// Worth 1200 at level 7 shows as "1200(L7)".
			worthValue.setText(armyItems.get(position).getWorth()+"(L"+armyItems.get(position).getLevel()+")");			
												
			TableLayout mainLayout = (TableLayout)this.root.findViewById(R.id.container);					
			
			ImageView armyRankImage = (ImageView) this.root.findViewById(R.id.rankImage);				
			// The aggressive rank is cast to int before choosing the badge image.
			armyRankImage.setImageResource(ArmyManager.getImageForArmyRank((int)armyItems.get(position).getAggressiveRank()));
			
			ImageView countryImage = (ImageView) this.root.findViewById(R.id.countryImage);				
			CountryDescriptor country = CountriesManager.getCountryByISO(armyItems.get(position).getCountryCode());
			if (country != null) {
				countryImage.setImageResource(country.getFlag());
			} else {
				// Cleared so that a recycled row does not keep another member's flag when the code
				// is unknown.
				countryImage.setImageDrawable(null);
			}
			
			TextView nameView = (TextView) this.root.findViewById(R.id.nameValue);
			nameView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
			// A new listener replaces the old one on each bind; it captures the final position and
			// reads the member id from the list when clicked.
			nameView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ColonyProfileDialog.show(activity, armyItems.get(position).getId(), null);
				}
			});
			
			
			ImageView arrowImage = (ImageView) this.root.findViewById(R.id.ivArrow);
			// The player's own row gets bold rank and worth, and the "(you)" suffix.
			if (armyItems.get(position).getId().equals(ArmyManager.army.getId())) {
				setSelectedStyle(rankingView);
				setSelectedStyle(worthValue);
				nameView.setText(armyItems.get(position).getName()+" (you)");
			}
			else {
				setNotSelectedStyle(rankingView);
				setNotSelectedStyle(worthValue);
				nameView.setText(armyItems.get(position).getName());
			}
			
			// The target is the first entry of OnTargetManager.armyItems; a null or empty list
			// means there is no target, and the whole target block is skipped.
			String targetId = (OnTargetManager.armyItems!=null)&&(OnTargetManager.armyItems.size()>0)?OnTargetManager.armyItems.get(0).getId():null;
			if (targetId != null) {
				if (armyItems.get(position).getId().equals(targetId)) {
					// setNormalView resets the alpha and overwrites the name, so the "(target)"
					// label has to be written after it.
					setNormalView(this.root, armyItems.get(position));
					Button targetActionsBtn = (Button) this.root.findViewById(R.id.btnAction);
					targetActionsBtn.setVisibility(View.INVISIBLE);
					targetActionsBtn.setOnClickListener(null);
					((ImageView) this.root.findViewById(R.id.ivManagerIndication)).setImageDrawable(null);
					nameView.setTypeface(null, Typeface.BOLD);
					rankingView.setTypeface(null, Typeface.BOLD);
					nameView.setText(armyItems.get(position).getName()+" (target)");
					return this.root;
				}
				else {									
					// The rank stays bold when this row is the player, so only other members are
					// reset to normal.
					nameView.setTypeface(null, Typeface.NORMAL);
					if (!armyItems.get(position).getId().equals(ArmyManager.army.getId())) {
						rankingView.setTypeface(null, Typeface.NORMAL);
					}
					nameView.setText(armyItems.get(position).getName());
				}
			}
			
			ImageView ivManagerIndication = (ImageView) this.root.findViewById(R.id.ivManagerIndication);
			
			final Button actionsBtn = (Button) this.root.findViewById(R.id.btnAction);
			// The button is hidden by default and shown only when myRole has at least one action
			// over this member's role.
			actionsBtn.setVisibility(View.INVISIBLE);
						
			// The role is compared by exact string; any value other than FOUNDER or MANAGER gets
			// the disabled hat.
			String role = ClanManager.getInstance().getRole(armyItems.get(position).getId(), ArmyManager.clan);
			
			if (role.equals("FOUNDER")) {
				ivManagerIndication.setImageResource(R.drawable.military_hat_founder_enabled_32);
			}
			else if (role.equals("MANAGER")) {
				ivManagerIndication.setImageResource(R.drawable.military_hat_enabled_32);
			}
			else {
				ivManagerIndication.setImageResource(R.drawable.military_hat_disabled_32);
			}
			
			if (ClanManager.getInstance().getActionsByRoles(myRole, role).size()>0) {
				actionsBtn.setVisibility(View.VISIBLE);
			}
			
			
			// Both helpers rewrite the name text, replacing any suffix set above, and pending
			// members are dimmed to 40% opacity.
			if (ClanManager.getInstance().isPendingMember(armyItems.get(position).getId(), ArmyManager.clan)) {
				setPendingMemberView(this.root, armyItems.get(position));
			}
			else {
				setNormalView(this.root, armyItems.get(position));
			}
			
						
			// Opens the clan actions dialog for the member at this row's position.
			actionsBtn.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View arg0) {
					
					ClanManager.getInstance().showClanActionsDialog(activity, armyItems.get(position));
					
				}
			});
			
		} catch (Exception e) {
			// A row that fails to render is returned as it is
        }
				
		return this.root;
	}
	
	/**
	 * Restores full opacity on all three containers and sets the plain name, undoing any pending
	 * styling left on a recycled row.
	 */
	private void setNormalView(View root, ArmyItem armyItem) {
		View container1 = root.findViewById(R.id.llContainer1);
		container1.setAlpha(1f);
		View container2 = root.findViewById(R.id.llContainer2);
		container2.setAlpha(1f);
		View container3 = root.findViewById(R.id.llContainer3);
		container3.setAlpha(1f);
		TextView nameView = (TextView) root.findViewById(R.id.nameValue);	
		nameView.setText(armyItem.getName());
	}
	
	/**
	 * Dims the three containers to 0.4 alpha and appends " (pending)" to the name.
	 */
	private void setPendingMemberView(View root, ArmyItem armyItem) {
		View container1 = root.findViewById(R.id.llContainer1);
		container1.setAlpha(0.4f);
		View container2 = root.findViewById(R.id.llContainer2);
		container2.setAlpha(0.4f);
		View container3 = root.findViewById(R.id.llContainer3);
		container3.setAlpha(0.4f);
		TextView nameView = (TextView) root.findViewById(R.id.nameValue);	
		nameView.setText(armyItem.getName()+" (pending)");	
	}
	
	private void setSelectedStyle(TextView textView) {
		textView.setTypeface(null, Typeface.BOLD);
	}
	
	private void setNotSelectedStyle(TextView textView) {
		textView.setTypeface(null, Typeface.NORMAL);
	}

	
	@Override
	public void onClick(View v) {
	}


	@Override
	public int getCount() {
		return armyItems.size();
	}


	@Override
	public Object getItem(int position) {
		return armyItems.get(position);
	}


	@Override
	public boolean isEmpty() {
		return (armyItems.size() == 0);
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
