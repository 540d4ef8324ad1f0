/*
 * Shows the player's own rank and a list of ranked armies. The list is cached in
 * ArmyManager.armyItems and is requested from the server only when DirtyManager.updateRanks is set
 * or nothing is cached. onCreate fills the rank label, then getRanksFromServer switches a
 * ViewFlipper between its waiting, list and empty children and hands the items to
 * populateListView. populateListView binds an adapter, scrolls to the player's row and installs a
 * click listener. Tapping another army opens a dialog that either puts that army on target through
 * OnTargetManager or sets MessagesManager's recipient and goes to chat.
 */
package com.brivofen.gota;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.adapters.RanksItemAdapter;
import com.brivofen.gota.ads.AdmobManager;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.dialogs.GeneralDialogCallBack;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.AnalyticsManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.DirtyManager;
import com.brivofen.gota.storage.MessagesManager;
import com.brivofen.gota.storage.OnTargetManager;
import com.brivofen.gota.storage.ScreenManager;
import com.brivofen.gota.vo.server.ArmyItem;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RanksActivity extends AppCompatActivity {

	public static final int REFRESH_MILISECONDS = 5000;
	public ListView ranksListView = null;
	private RanksItemAdapter rankItemsAdapter = null;
	private InterstitialAd mInterstitialAd;	
	TextView rankValue;	
	private FirebaseAnalytics mFirebaseAnalytics;
	private ViewFlipper viewFlipper;
	
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window is made full screen and the system UI hidden before the layout is inflated,
		// so the ranks layout is laid out without bars.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ScreenManager.hideSystemUI(RanksActivity.this);
		setContentView(R.layout.activity_ranks);
		getSupportActionBar().hide();
		
		mFirebaseAnalytics = AnalyticsManager.getFirebaseAnalytics(RanksActivity.this);
		
		// updateUI must run first because it assigns viewFlipper, which getRanksFromServer uses on
		// its first line.
		updateUI();
		
		getRanksFromServer();	
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
        super.onResume();
        
		// Runs on every resume, so coming back from chat reports the COLONY_RANKS screen to
		// analytics again.
		AnalyticsManager.setCurrentScreen(RanksActivity.this, mFirebaseAnalytics, AnalyticsManager.SCREEN.COLONY_RANKS);
	}

	private void updateUI() {
		viewFlipper = findViewById(R.id.viewFlipper);
		
		rankValue = findViewById(R.id.rankValue);
		// The rank is compared as text: a rank of 12 shows "#12", while -1 builds "#-1" and is
		// replaced by "Not Available".
		String rankText = "#" + String.valueOf(ArmyManager.army.getRank());
		if(rankText.equals("#-1")) {
			rankText = "Not Available";
		}
		rankValue.setText(rankText);
	}	
	

	/*
	 * Get all users and their ranks
	 */
	private void getRanksFromServer() {
		// Child 0 stays visible while a request is pending; child 1 holds the list and child 2 is
		// shown for an empty result.
		viewFlipper.setDisplayedChild(0);
		
		// The cache is reused only when no refresh is pending and a list exists; a missing cache
		// always triggers a request.
		if(DirtyManager.updateRanks == false && ArmyManager.armyItems != null) {
			viewFlipper.setDisplayedChild(1);
			populateListView(ArmyManager.armyItems);
		} else {			
			String at = null;
			// Without an access token the literal "FIRST_LOGIN" is sent in its place.
			if(ArmyManager.army.getAccessToken() == null) {
				at = "FIRST_LOGIN";
			} else {
				at = ArmyManager.army.getAccessToken();
			}		
			
			// Only the first targeted army's id is sent, or null when the target list is null or
			// empty.
			String onTargetId = null;
			if(OnTargetManager.armyItems != null 
					&& OnTargetManager.armyItems.size() > 0) {
				onTargetId = OnTargetManager.armyItems.get(0).getId();
			}
									
			RemoteService.getInstance().getRanksServiceApi().getRanks(at, ArmyManager.army.getRank(), 
					onTargetId,	new Callback<List<ArmyItem>>() {
				@Override
				public void success(List<ArmyItem> items, Response response) {					
					// An empty reply shows child 2 and keeps the old cache. The flag is still
					// cleared, so on the next visit an old cache is shown and a missing one is
					// requested again.
					if(items.size() == 0) {
						viewFlipper.setDisplayedChild(2);
					} else {
						viewFlipper.setDisplayedChild(1);
						
						// Stored before binding because the click listener looks rows up in
						// ArmyManager.armyItems by index.
						ArmyManager.armyItems = items;									
						populateListView(items);	
					}
					
					DirtyManager.updateRanks = false;
				}
				@Override
				public void failure(RetrofitError error) {
					// On failure the refresh flag stays set, so the next visit requests again.
					// The cached list is shown if there is one, otherwise the empty-result view.
					if(ArmyManager.armyItems != null) {
						viewFlipper.setDisplayedChild(1);
						populateListView(ArmyManager.armyItems);
					} else {
						viewFlipper.setDisplayedChild(2);
					}
					Toast.makeText(RanksActivity.this, 
							"Could not load ranks", Toast.LENGTH_LONG).show();
					Log.i("RANKS", "get ranks failed! " + error.getMessage());
				}
			});
		}
	}
	

	private void populateListView(List<ArmyItem> hitlistItems) {
		ListView listView = (ListView) findViewById(R.id.ranksListView);

		// A new adapter is built on each call instead of updating the old one.
		rankItemsAdapter = new RanksItemAdapter(RanksActivity.this, hitlistItems);
		listView.setAdapter(rankItemsAdapter);
		rankItemsAdapter.notifyDataSetChanged();
		
		// The player's own index in the list becomes the scroll target, so the list opens around
		// the player's row.
		int myPositionRank = ArmyManager.findPositionOfMe();
		
		listView.smoothScrollToPosition(myPositionRank);
				
		onItemClick(listView);
	}
	
	private void onItemClick(ListView listView) {
		if(listView == null) {
			return;
		}
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, 
					final int index, long id) {				
								
				if(ArmyManager.army != null 
						&& ArmyManager.army.getId() == null) {
					return;
				}
				
				// The index matches this list because each call to populateListView in this class
				// passes ArmyManager.armyItems or the list just stored there.
				final ArmyItem armyItem = 
						ArmyManager.armyItems.get(index);								
				
				// Tapping the player's own row does nothing.
				if(ArmyManager.army.getId().equals(armyItem.getId())) {					
					return;
				}									
				
				GeneralDialogCallBack callBack = 
						new GeneralDialogCallBack() {			
					@Override
					public void onOk() {				
						// The target entry is a fresh ArmyItem holding only the name and id.
						ArmyItem onTargetItem = new ArmyItem();
						onTargetItem.setName(armyItem.getName());
						onTargetItem.setId(armyItem.getId());
						
						OnTargetManager.setArmy(onTargetItem, RanksActivity.this);
						
						Toast.makeText(RanksActivity.this, 
								"We got him on our target!!", Toast.LENGTH_LONG).show();
					}									
					@Override
					public void onCancel() {
						// Recipient fields are set before navigation so the chat screen opens a
						// private, non-clan conversation with this army.
						MessagesManager.toId = armyItem.getId();
						MessagesManager.to = armyItem.getName();
						MessagesManager.isClan = false;
						
						// When the ranks screen was opened from messages, it goes back there
						// instead of starting a second chat screen, and the flag is reset so this
						// happens once.
						if(MessagesManager.fromMessages) {
							MessagesManager.fromMessages = false;
							
							onBackPressed();
						}	else {
							MessagesManager.toMessages = true;
							
							Intent intent = new Intent(RanksActivity.this,
									ChatRoomActivity.class);
							startActivity(intent);	
						}	
					}
				};							
				DialogManager.showGeneralDialog(RanksActivity.this, getLayoutInflater(),
						"Army '" + armyItem.getName() + "'", "What action would you like to do?", 
						"You can send a private message or put on target to be able to attack him", 
						true, true, 
						"PUT ON TARGET", "MESSAGE", callBack, false);																								
			}
		});
	}	
		
		
	@Override
	public void onBackPressed() {
		// The ad is requested before super.onBackPressed finishes the activity.
		AdmobManager.showInterestrialAd(RanksActivity.this);
		super.onBackPressed();
	}	 
    
}
