/*
 * Shows the research-and-development screen from the shared army state in ArmyManager. On creation
 * it sets up the tutorial, builds one row per research item and wires the shop and back buttons.
 * Tapping a row or its button opens a research dialog through DialogManager, unless the item is
 * already at its level cap. The dialog's OK callback rereads each row's level and redraws the
 * power, resource and black-coin bars. Rows get sequential view ids from 0 so that refreshData can
 * find them again by counting up to unitsCounter.
 */
package com.brivofen.gota;

import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.dialogs.GeneralDialogCallBack;
import com.brivofen.gota.dialogs.Shop2Dialog;
import com.brivofen.gota.managers.ScreenManager;
import com.brivofen.gota.storage.AnalyticsManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.CountersManager;
import com.brivofen.gota.storage.TutorialManager;
import com.brivofen.gota.storage.WarLogManager;
import com.brivofen.gota.utils.DateUtils;
import com.brivofen.gota.utils.ImageUtils;
import com.brivofen.gota.vo.client.BuildCounter;
import com.brivofen.gota.vo.client.LogItem;
import com.brivofen.gota.vo.server.DefenceUnit;
import com.brivofen.gota.vo.server.RndItem;

public class RnDActivity extends AppCompatActivity {
	
	public static final String DEFENCE = "DEFENCE";
	private LinearLayout itemsContainer;
	private LayoutInflater inflater;
	private TextView progressValue;
	private ProgressBar progressBar;
	private LinearLayout progressContainer;
	private Handler mHandler;
	private long REFRESH_MILISECONDS = 1000;
	private TextView building;
	private LinearLayout helpBtn;
	private Button nextTutorial;
	
	
	/**
	 * Number of rows added by populateItems, and the exclusive upper bound of the view ids they
	 * were given; refreshData walks ids 0 to unitsCounter-1.
	 */
	private int unitsCounter = 0;
	/**
	 * Created on the first click and reused for every later dialog; OK refreshes the levels and
	 * bars, and cancel does nothing.
	 */
	private GeneralDialogCallBack dialogCallBack;
	
	private FirebaseAnalytics mFirebaseAnalytics;
	private static final String SCREEN_NAME = "Defence";
    private Animation step1Animation;
    private View ivItem1Container;
    
    
	FrameLayout tutorialContainer;
	/**
	 * Current tutorial page: 0 to 3 show text, and the tap that reaches 4 ends the tutorial.
	 */
	int tutorialStep = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ScreenManager.hideSystemUI(this);
		setContentView(R.layout.activity_rnd);
		getSupportActionBar().hide();
		inflater  = LayoutInflater.from(this);
		
		handleFirstTimeTutorial();
		populateItems();
		
		initUI();
		initListeners();
		
		// Fetched at the end of onCreate, which runs before onResume, where this instance is first
		// used.
		mFirebaseAnalytics = AnalyticsManager.getFirebaseAnalytics(this);
	}

	private void initUI() {
		TextView tv = (TextView)findViewById(R.id.tvTitle);
		tv.setTypeface(Typeface.createFromAsset(this.getAssets(),"GothamBlack.otf"));
	}

	private void initListeners() {
		((ImageView)findViewById(R.id.inAppGoldBtn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Records the chosen category in shared state before opening the shop; the gold
				// button passes 1 and the dark-resource button passes 0.
				ArmyManager.lastInAppCategory = "GOLD";
				Shop2Dialog.getInstance().show(RnDActivity.this,1,null);
			}
		});
		
		((ImageView)findViewById(R.id.inAppDarkResourceBtn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ArmyManager.lastInAppCategory = "DARK";
				Shop2Dialog.getInstance().show(RnDActivity.this,0,null);
			}
		});
		
		((Button)findViewById(R.id.btnBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RnDActivity.this.onBackPressed();
			}
		});
	}

	/**
	 * Leaves the container empty and the counter at 0 when no army is loaded, so refreshData then
	 * loops over nothing. Two items are skipped by name, and each other item becomes a row whose
	 * id is the running counter and whose tag is its RndItem.
	 */
	private void populateItems() {
		itemsContainer = (LinearLayout)findViewById(R.id.attackUnitsItemsContainer);
		unitsCounter = 0;
		if (ArmyManager.army == null) {
			return;
		}
		for(RndItem item : ArmyManager.army.getRndItems()) {
			if(item.getName().equals("Natural resources mining technology") || item.getName().equals("Upgrade max attack units build capacity")){
				continue;
			}
			final View item1 = inflater.inflate(R.layout.rnd_item_content, null);
			
			// Skipped items take no id, so the ids stay contiguous; with five shown items the ids
			// are 0 to 4 and unitsCounter ends at 5.
			item1.setId(unitsCounter);
			unitsCounter++;
			
			ImageView ivItem = (ImageView)item1.findViewById(R.id.imageView);
			ivItem.setImageResource(ImageUtils.getImageByName(item.getName()));
			
			String unitName = String.valueOf(item.getName());
			TextView nameTextView = (TextView)item1.findViewById(R.id.productionName);
			
			nameTextView.setShadowLayer(7, 0, 0, Color.BLACK);
			nameTextView.setText(unitName);

			TextView ownedInputValue = (TextView) item1.findViewById(R.id.ownedValue);
			
			Button btnAction = (Button) item1.findViewById(R.id.btnAction);
			
			setOwned(item, unitName, ownedInputValue, btnAction);
			
			btnAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the row rather than the button, because doClickLogic reads the
					// RndItem from the tag, and only the row carries the tag.
					doClickLogic(item1);
				}
			});
			
			setClickListener(item1);
			item1.setTag(item);
			itemsContainer.addView(item1);
		}
	}

	private void setOwned(RndItem item, String unitName, TextView ownedInputValue, Button btnAction) {
		// Shows the item's current level on the row; the button label is always the same.
		ownedInputValue.setText("Level "+item.getLevel());
		btnAction.setText("RESEARCH");	
	}	
	
	
	
	/**
	 * Finds each row by its id and rewrites its level from the same RndItem object tagged on it,
	 * so the row shows whatever level that object holds once the dialog has closed.
	 */
	public void refreshData() {
		for (int i = 0; i < unitsCounter; i++) {
			View gridLayoutItem = itemsContainer.findViewById(i);
			
			RndItem item = (RndItem) gridLayoutItem.getTag();
			TextView ownedInputValue = (TextView)gridLayoutItem.findViewById(R.id.ownedValue);
			ownedInputValue.setText("Level "+item.getLevel());
		}
		
		updateBars();
	}

	/**
	 * Adds the counter's build amount to the unit, so 12 owned plus 5 built gives 17. It saves the
	 * army, hides the progress view, then deletes and saves the counter. It also writes a war-log
	 * entry and refreshes the bars.
	 */
	private void finishBuilding(LinearLayout buildInProgress, DefenceUnit item, BuildCounter counter) {
		int newAmount = item.getAmount() + counter.getBuildAmount();
		item.setAmount(newAmount);
		ArmyManager.saveArmyOnLocal(this);
		buildInProgress.setVisibility(View.INVISIBLE);
		CountersManager.deleteBuildCounter(counter);
		CountersManager.saveCountersOnLocal(this);
		LogItem logItem = new LogItem(counter.getBuildAmount() + " " + counter.getUnit().getName(), getResources().getString(R.string.attack_force_ready), System.currentTimeMillis(), item.getImage());
		WarLogManager.addLog(logItem, this);
		updateBars();
	}

	private void setClickListener(final View view) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doClickLogic(v);
			}
		});
	}
	
	/**
	 * "Max gold in action" is capped at level 5 and every other item at 10. At or above its cap an
	 * item shows a toast and no dialog, so level 5 blocks that item but still opens the dialog for
	 * any other.
	 */
	private void doClickLogic(final View view) {
		RndItem item = (RndItem)view.getTag();
		if(dialogCallBack == null){
			dialogCallBack = new GeneralDialogCallBack() {
				@Override
				public void onOk() {
					refreshData();
				}
				@Override
				public void onCancel() {
				}
			};
		}
		if(item.getName().equals("Max gold in action")){
			if(item.getLevel() >= 5){
				Toast.makeText(this, "You are at maximum level!", Toast.LENGTH_LONG).show();
				return;
			}
			DialogManager.openRndialog(inflater,this,item,dialogCallBack);
		}else{
			if(item.getLevel() >= 10){
				Toast.makeText(this, "You are at maximum level!", Toast.LENGTH_LONG).show();
				return;
			}
			DialogManager.openRndialog(inflater,this,item,dialogCallBack);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Redraws the bars on every return to the screen, so values changed elsewhere appear here.
		AnalyticsManager.setCurrentScreen(this,mFirebaseAnalytics, AnalyticsManager.SCREEN.RND);
		updateBars();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
	}
	
	/**
	 * Always wires the help button so the tutorial can be replayed from step 0 with the button
	 * reset to NEXT. It is shown on its own only while the "RND" flag is false.
	 */
	private void handleFirstTimeTutorial() {

		nextTutorial = (Button)findViewById(R.id.nextTutorial);

		helpBtn  = (LinearLayout)findViewById(R.id.helpBtn);
		helpBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextTutorial.setText("NEXT");
				tutorialStep = 0;
				showTutorial();
			}
		});
		
		tutorialContainer = (FrameLayout)findViewById(R.id.tutorialContainer);
		if(TutorialManager.getTutorialValue("RND")){
			tutorialContainer.setVisibility(View.GONE);
			return;
		}
		
		this.showTutorial();
	}

	/**
	 * Each call replaces the next and skip listeners and resets the text to the first page. Taps 1
	 * to 3 change the text, tap 3 also relabels the button FINISH, and tap 4 finishes.
	 */
	private void showTutorial() {
		tutorialContainer.setVisibility(View.VISIBLE);
		
		final TextView tutorialText = (TextView)findViewById(R.id.tutorialText);
		tutorialText.setText("Keep your army up to date with the latest research and development technologies.");
		nextTutorial.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tutorialStep++;
				if(tutorialStep == 1){
					tutorialText.setText("Each upgrade requires a certain amount of natural resources.\n"
							+ " High level upgrades requires large amount, while lower level upgrades, cost less. Plan you steps accordingly.");
					
				}
				if(tutorialStep == 2){
					tutorialText.setText("R&D upgrades will give your army a huge advantage over other armies.");
				}
				if(tutorialStep == 3){
					tutorialText.setText("Upgrades such: gold mining technology or natural resources mining technology cost a lot but will payback on the long term.");
					nextTutorial.setText("FINISH");
				}
				if(tutorialStep == 4){
					finishTutorial();
				}
			}
		});
		
		((TextView)findViewById(R.id.skipTutorial)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finishTutorial();
			}
		});
	}
	
	/**
	 * Saves the flag so that later screens skip the automatic tutorial.
	 */
	private void finishTutorial() {
		tutorialContainer.setVisibility(View.GONE);
		TutorialManager.setTutorialValue("RND", true);
		TutorialManager.saveOnLocal(this);
	}	
	
	/**
	 * Runs only when an army is loaded. An exception from one update ends the call and skips the
	 * updates after it, with nothing shown to the player.
	 */
	private void updateBars() {
		try {
			if(ArmyManager.army != null){
				updatePower();
				updateResources();
				updateCrystals();
			}
		}catch(Exception e){
		
		}
	}
	
	/**
	 * The bar is fixed at 0 of 100, so only the text shows the black-coin count.
	 */
	private void updateCrystals() {
		ProgressBar crystalsProgress = (ProgressBar)findViewById(R.id.blackCoinsProgress);
		crystalsProgress.setMax(100);
		crystalsProgress.setProgress(0);
		TextView crystalsValue = (TextView) findViewById(R.id.blackCoinsValue);
		String strCrystals = String.valueOf(ArmyManager.army.getBlackCoins());
		crystalsValue.setText(strCrystals);
	}

	/**
	 * Recomputes power before reading it. The bar's maximum is 100 and the progress is the power
	 * cast to int, so any value above 100 shows a full bar.
	 */
	private void updatePower() {
		ArmyManager.updatePower(this);
		TextView powerValue = (TextView) findViewById(R.id.powerValue);
		ArmyManager.getPowerMessage();
		String strPower = ArmyManager.getPowerCalculationString();
		
		powerValue.setText(strPower);
		
		ProgressBar powerProgress = (ProgressBar) findViewById(R.id.powerProgress);
		powerProgress.setMax(100);
		powerProgress.setProgress((int)ArmyManager.army.getPower());
	}
	
	/**
	 * Fills in the maximum-resources label but keeps it invisible; the resources count is
	 * formatted by DateUtils and its bar stays at 0.
	 */
	private void updateResources() {
		TextView maxResourcesTextView = (TextView)findViewById(R.id.maxResources);
		maxResourcesTextView.setText("GOLD MAX: "+ArmyManager.getMaxResourcesAllowed());
		maxResourcesTextView.setVisibility(View.INVISIBLE);
		TextView resourcesValue = (TextView) findViewById(R.id.resourcesValue);
		String strResources = DateUtils.getCommaSeperatedNumber(ArmyManager.army.getResources());
		resourcesValue.setText(strResources);
		
		ProgressBar resorcesProgress = (ProgressBar)findViewById(R.id.resorcesProgress);
		resorcesProgress.setMax(100);
		resorcesProgress.setProgress(0);
	}
	

	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}



}
