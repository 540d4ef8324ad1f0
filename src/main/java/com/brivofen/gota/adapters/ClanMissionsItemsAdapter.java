/*
 * Renders clan missions as rows with an image, title, reward, progress bar and completion badge. A
 * mission counts as daily when its title contains "daily" in any letter case. Daily missions
 * measure the clan's successful attacks over 24 hours against 50 and reward x1, and the others
 * measure attacks over 7 days against 300 and reward x2. A completed mission shows the badge and
 * blinks while its claim flag in LocalStorageManager is not 1. The widget fields are overwritten
 * on every bind.
 */
package com.brivofen.gota.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.LocalStorageManager;
import com.brivofen.gota.utils.AnimationTool;
import com.brivofen.gota.utils.ImageUtils;
import com.brivofen.gota.vo.client.Mission;

import java.util.List;

public class ClanMissionsItemsAdapter extends BaseAdapter implements ListAdapter, View.OnClickListener{
	
	private View root = null;
	Context context;
	List<Mission> missions;
	
	/**
	 * These fields point to the widgets of the most recently bound row only.
	 */
	ImageView imageView;
	ImageView rewardImageView;
	TextView title;	
	TextView progressValue;
	ProgressBar progress;	
	FrameLayout isCompletedView;
	
	public ClanMissionsItemsAdapter(Context context, List<Mission> missions) {
		this.context = context;
		this.missions = missions;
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
				this.root = inflater.inflate(R.layout.clan_mission_item_content, parent, false);
			} else {	
				this.root = root;
			}
			
			// The image of the mission
			imageView = (ImageView) this.root.findViewById(R.id.imageView);
			imageView.setImageResource(ImageUtils.getImageByName(missions.get(position).getImageName()));			
						
			// The image of the reward
			rewardImageView = (ImageView) this.root.findViewById(R.id.rewardImageView);
			
			// The title of the mission
			title = (TextView) this.root.findViewById(R.id.title);
			String titleValue = missions.get(position).getTitle();
			title.setText(titleValue);
			
			// This is a Daily Mission?
			boolean isDailyReward = titleValue.toLowerCase().contains("daily");
			
			// According on the type of mission, set the reward
			rewardImageView.setImageResource(R.drawable.reward3_small);
			TextView rewardAmount = (TextView) this.root.findViewById(R.id.rewardAmount);
			rewardAmount.setText(isDailyReward?"x1":"x2");
		
			// The progress bar of the mission
			progress = (ProgressBar) this.root.findViewById(R.id.progress);
			progress.setMax(isDailyReward?50:300);			
			// A daily mission with 37 attacks gives progress 37 of 50; if ArmyManager.clan is
			// null, this line throws and the row is returned from the catch with the progress left
			// unset.
			progress.setProgress((int)(isDailyReward?ArmyManager.clan.getSuccessfullAttacks24Hours():ArmyManager.clan.getSuccessfullAttacks7Days()));
			
			// The text for the progress of the mission
			progressValue = (TextView) this.root.findViewById(R.id.progressValue);					
			// The text reads back from the bar, which clamps progress to its max, so 320 weekly
			// attacks shows "300/300".
			progressValue.setText(progress.getProgress()+"/"+progress.getMax());
			
			// The view that shows if the mission can be claimed or not.
			isCompletedView = (FrameLayout) this.root.findViewById(R.id.isCompletedView);
			// Hidden first, so a recycled row from a completed mission does not keep showing the
			// badge.
			isCompletedView.setVisibility(View.GONE);
			if (ArmyManager.clan != null) {
				if ((isDailyReward)&&(ArmyManager.clan.getSuccessfullAttacks24Hours()>=50)) {
					isCompletedView.setVisibility(View.VISIBLE);
					
					// A stored value of 1 means the daily reward was claimed; any other value
					// keeps the row blinking.
					boolean isDailyClaimed = LocalStorageManager.getValue(LocalStorageManager.DAILY_MISSION_CLAIMED)==1;
					if (!isDailyClaimed) {
						AnimationTool.blink(this.root, 500, 10);
					}
				}
				else if ((!isDailyReward)&&(ArmyManager.clan.getSuccessfullAttacks7Days()>=300)) {
					isCompletedView.setVisibility(View.VISIBLE);
					
					// Same rule as the daily flag, using the weekly key and a different first
					// blink argument.
					boolean isWeeklyClaimed = LocalStorageManager.getValue(LocalStorageManager.WEEKLY_MISSION_CLAIMED)==1;
					if (!isWeeklyClaimed) {
						AnimationTool.blink(this.root, 750, 10);
					}
				}
			}			
			
		} catch (Exception e) {
			// A row that fails to render is returned as it is
        }

		
		return this.root;
	}
	
	
	@Override
	public void onClick(View v) {

	}
	
	@Override
	public int getCount() {
		return missions.size();
	}


	@Override
	public Mission getItem(int position) {
		return missions.get(position);
	}


	@Override
	public boolean isEmpty() {
		return (missions.size() == 0);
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
