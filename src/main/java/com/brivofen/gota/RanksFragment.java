/*
 * Shows the same ranks view inside HomeBaseActivity and shares the cached list and the refresh
 * flag with RanksActivity through ArmyManager and DirtyManager. onViewCreated fills the rank
 * label, styles the title, wires the right button to return to the parent's pager, then loads
 * ranks. Unlike the activity, it checks for a missing army before reading the rank or sending a
 * request, and a failed request is only logged. populateListView returns early once the fragment's
 * view is gone, because a reply can arrive late.
 */
package com.brivofen.gota;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.adapters.RanksItemAdapter;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.DirtyManager;
import com.brivofen.gota.storage.OnTargetManager;
import com.brivofen.gota.vo.server.ArmyItem;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RanksFragment extends Fragment {

	public static final int REFRESH_MILISECONDS = 5000;
	public ListView ranksListView = null;
	private RanksItemAdapter rankItemsAdapter = null;	
	TextView rankValue;	
	private ViewFlipper viewFlipper;
	
	private Handler handler;
	private HomeBaseActivity parentActivity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates the activity's layout, so the ids used below are the same as in RanksActivity.
		View rootView = inflater.inflate(R.layout.activity_ranks, container, false);
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, final Bundle savedInstanceState) {
		// The cast throws ClassCastException under any other host; the reference is kept for
		// goBack.
		parentActivity = (HomeBaseActivity) getActivity();
		updateUI();
		
		getRanksFromServer();			
	}		
	

	private void updateUI() {
		viewFlipper = getView().findViewById(R.id.viewFlipper);
		rankValue = getView().findViewById(R.id.rankValue);
		
		// With no army loaded, the label keeps its text from the layout.
		if(ArmyManager.army != null) {
			String rankText = "#" + String.valueOf(ArmyManager.army.getRank());
			if(rankText.equals("#-1")) {
				rankText = "Not Available";
			}
			rankValue.setText(rankText);
		}				
		
		// The font is loaded from assets each time the view is created.
		Typeface tfb = Typeface.createFromAsset(getActivity().getAssets(), "GothamBlack.otf");
		TextView tvTitle = (TextView) getView().findViewById(R.id.tvTitle);
		tvTitle.setTypeface(tfb);
		
		Button btnRight = (Button) getView().findViewById(R.id.btnRight);
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goBack();
			}
		});	
	}
	
	/*
	 * Get all users and their ranks
	 */
	private void getRanksFromServer() {
		viewFlipper.setDisplayedChild(0);
		
		if(DirtyManager.updateRanks == false && ArmyManager.armyItems != null) {
			viewFlipper.setDisplayedChild(1);
			populateListView(ArmyManager.armyItems);
		} else {			
			// Without an army no request can be built, so the list child is shown with no adapter
			// bound.
			if(ArmyManager.army == null) {
				viewFlipper.setDisplayedChild(1);
				return;
			}
			
			String at = null;
			if(ArmyManager.army.getAccessToken() == null) {
				at = "FIRST_LOGIN";
			} else {
				at = ArmyManager.army.getAccessToken();
			}		
			
			String onTargetId = null;
			if(OnTargetManager.armyItems != null 
					&& OnTargetManager.armyItems.size() > 0) {
				onTargetId = OnTargetManager.armyItems.get(0).getId();
			}
									
			// Sends the same token, rank and target id as RanksActivity, so both screens fill the
			// same cache.
			RemoteService.getInstance().getRanksServiceApi().getRanks(at, ArmyManager.army.getRank(), 
					onTargetId,	new Callback<List<ArmyItem>>() {
				@Override
				public void success(List<ArmyItem> items, Response response) {					
					if(items.size() == 0) {
						viewFlipper.setDisplayedChild(2);
					} else {
						viewFlipper.setDisplayedChild(1);
						
						ArmyManager.armyItems = items;									
						populateListView(items);	
					}
					
					// Clearing the shared flag also makes RanksActivity reuse this result on its
					// next visit.
					DirtyManager.updateRanks = false;
				}
				@Override
				public void failure(RetrofitError error) {
					// The cached list is shown if there is one, otherwise the empty-result view.
					if(ArmyManager.armyItems != null) {
						viewFlipper.setDisplayedChild(1);
						populateListView(ArmyManager.armyItems);
					} else {
						viewFlipper.setDisplayedChild(2);
					}
					// On failure nothing is shown to the player; it is only logged.
					Log.i("RANKS", "get ranks failed! " + error.getMessage());
				}
			});
		}
	}
	

	private void populateListView(List<ArmyItem> hitlistItems) {
		// A reply that arrives after the view was destroyed finds getView() null and is dropped
		// here instead of throwing.
		if(getView() == null) {
			return;
		}
		
		ListView listView = (ListView) getView().findViewById(R.id.ranksListView);

		rankItemsAdapter = new RanksItemAdapter(getActivity(), hitlistItems);
		listView.setAdapter(rankItemsAdapter);
		rankItemsAdapter.notifyDataSetChanged();
		
		int myPositionRank = ArmyManager.findPositionOfMe();
		
		listView.smoothScrollToPosition(myPositionRank);
				
		onItemClick(listView);
	}
	
	private void goBack() {		
		// Asks the parent to switch its information pager to index 3.
		parentActivity.updateInformationViewPager(3);
	}
	
	private void onItemClick(ListView listView) {
	}		
	
}
