/*
 * Shows the player's attack units as a list, lets the player start builds or speed them up, and
 * finishes builds when their timers run out. onCreate inflates one row per non-null unit, tags
 * each row with its AttackUnit and gives it a sequential view id. A Handler loop then calls
 * refreshData once a second; it finds each row by that id, reads the shared
 * CountersManager.buildCounters map and completes any build that is due or flagged to finish now.
 * Tapping a row either opens the build dialog or, if a counter already exists, offers to finish it
 * for crystals, and a rewarded video ad is another way to flag a build for immediate completion.
 * ArmyManager holds the army state that each step reads and saves, and the header bars are redrawn
 * after every refresh.
 */
package com.brivofen.gota;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.ads.AdmobManager;
import com.brivofen.gota.dialogs.AdDialogCallBack;
import com.brivofen.gota.dialogs.DialogCallBack;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.dialogs.GeneralDialogCallBack;
import com.brivofen.gota.dialogs.Shop2Dialog;
import com.brivofen.gota.managers.ScreenManager;
import com.brivofen.gota.storage.AnalyticsManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.CountersManager;
import com.brivofen.gota.storage.DirtyManager;
import com.brivofen.gota.storage.TutorialManager;
import com.brivofen.gota.storage.WarLogManager;
import com.brivofen.gota.utils.DateUtils;
import com.brivofen.gota.utils.ImageUtils;
import com.brivofen.gota.utils.MathUtils;
import com.brivofen.gota.vo.client.ActionResult;
import com.brivofen.gota.vo.client.BuildCounter;
import com.brivofen.gota.vo.client.LogItem;
import com.brivofen.gota.vo.server.AttackUnit;

import java.util.List;

public class AttackForcesActivity extends AppCompatActivity {

	FrameLayout tutorialContainer;
	/**
	 * Index of the tutorial text on screen; the help button resets it to 0, the NEXT button
	 * advances it, and step 6 ends the tutorial.
	 */
	int tutorialStep = 0;
	private FirebaseAnalytics mFirebaseAnalytics;
	private RewardedVideoAd mRewardedVideoAd;
	/**
	 * Name of the unit whose dialog last asked for an ad; onRewarded uses it to look up the build
	 * counter to finish.
	 */
	private String lastSelectedUnitName;

	public interface OnFragmentInteractionListener {

		void onFragmentInteraction(Uri uri);
	}

	/**
	 * Passed to DialogManager.openDialog as the dialog's type argument.
	 */
	public static final String ATTACK = "ENEMY";
	/**
	 * Intent extra key; its value is only forwarded to the build dialog.
	 */
	public static final String FILTER_PRODUCTION = "filterProduction";
	private LayoutInflater inflater;
	/**
	 * refreshData reassigns these view fields for every row on each tick, so after a tick they
	 * hold the views of the last row.
	 */
	private TextView progressValue;
	private ProgressBar progressBar;
	private FrameLayout progressContainer;
	private LinearLayout itemsContainer;
	private TextView building;

	private List<AttackUnit> attackUnitList;
	private int buildCapacity;
	private String filterByProduction;
	private Handler handler;
	/**
	 * Delay between refresh ticks, in milliseconds.
	 */
	private long REFRESH_MILISECONDS = 1000;
	/**
	 * Count of rows added by populateItems; rows carry ids 0 to unitsCounter - 1, and refreshData
	 * relies on that range to find them.
	 */
	private int unitsCounter=0;
	private Button nextTutorial;
	private LinearLayout helpBtn;
	/**
	 * Created on the first row tap and reused for every later build dialog.
	 */
	private DialogCallBack dialogCallBack;
	/**
	 * Dialog that requested the last ad; onRewarded dismisses it after granting the reward.
	 */
	private AlertDialog dialogRef;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ScreenManager.hideSystemUI(this);

		setContentView(R.layout.activity_attack_forces);
		getSupportActionBar().hide();

		// May be null when the extra is absent; it is only passed on to the dialog.
		filterByProduction = getIntent().getStringExtra(FILTER_PRODUCTION);

		inflater = LayoutInflater.from(this);

		// The tutorial overlay is set up first so that a first visit shows it at once;
		// populateItems must run before the timer starts because refreshData walks the ids it
		// assigns.
		handleFirstTimeTutorial();
		populateItems();
		initUI();
		initListeners();
		// The first tick comes one REFRESH_MILISECONDS after creation, so builds already running
		// show their progress after about a second.
		startRefreshTimer();
		// Raises the shared DirtyManager flag for attack forces; the build dialog's refresh
		// callback raises it again.
		DirtyManager.updateAttackForces=true;

		initVideoAdAndLoadAd();

		mFirebaseAnalytics = AnalyticsManager.getFirebaseAnalytics(this);
	}

	/**
	 * Requests a new ad only when AdmobManager has a unit id; with a null id nothing loads, and
	 * onShowAd falls back to the not-loaded toast.
	 */
	private void loadRewardedVideoAd() {

		if(AdmobManager.rewardedUnitId!=null){
		mRewardedVideoAd.loadAd(AdmobManager.rewardedUnitId,
				new AdRequest.Builder().build());}
	}

	private void initVideoAdAndLoadAd() {
		mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
		mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
			@Override
			public void onRewarded(RewardItem reward) {
				// Reward the user.
				if (lastSelectedUnitName != null) {
					// Only the finishNow flag is set here; adding the units and removing the
					// counter happen on the next refreshData tick. If no counter exists for the
					// name, the reward changes nothing.
					BuildCounter buildCounter = CountersManager.buildCounters.get(lastSelectedUnitName);
					if (buildCounter != null) {
						buildCounter.setFinishNow(true);
					}
				}

				if(dialogRef!=null){
					dialogRef.dismiss();
				}
			}

			@Override
			public void onRewardedVideoAdLeftApplication() {
			}

			@Override
			public void onRewardedVideoAdClosed() {
				// Loads the next ad as soon as one is closed, so a later request can be served.
				loadRewardedVideoAd();
			}

			@Override
			public void onRewardedVideoAdFailedToLoad(int errorCode) {
				// Starts another load right after each failure.
				loadRewardedVideoAd();
			}

			@Override
			public void onRewardedVideoAdLoaded() {
			}

			@Override
			public void onRewardedVideoAdOpened() {
			}

			@Override
			public void onRewardedVideoStarted() {
			}

			@Override
			public void onRewardedVideoCompleted() {
			}
		});

		loadRewardedVideoAd();
	}

	private void initUI() {
		// The same header view is looked up again below to set its text and shadow.
		TextView txt = (TextView) findViewById(R.id.ivProductionName);
		Typeface tf = Typeface.createFromAsset(getAssets(), "GothamBlack.otf");
		txt.setTypeface(tf);

		// Fixed value passed to the build dialog as its capacity.
		buildCapacity = 5;
		TextView productionName = (TextView)findViewById(R.id.ivProductionName);
		productionName.setText("ATTACK UNITS");
		productionName.setShadowLayer(7, 0,0, Color.BLACK);
	}

	private void populateItems() {
		unitsCounter = 0;
		itemsContainer = (LinearLayout)findViewById(R.id.attackUnitsItemsContainer);
		List<AttackUnit> units = ArmyManager.getAttackUnits();
		for(final AttackUnit unit : units) {
			// Null entries are skipped without using an id, so the ids stay contiguous from 0.
			if(unit == null) {continue;}
			final View item = inflater.inflate(R.layout.attack_force_item_content_new, null);

			// The id doubles as the row's index; refreshData finds rows with findViewById(i) for i
			// below unitsCounter.
			item.setId(unitsCounter);
			unitsCounter++;

			ImageView img = (ImageView)item.findViewById(R.id.imageView);
			img.setImageResource(unit.getImage());

			// The result is either "TRUE" or a message shown on the row; a unit with builds
			// disabled gets its own message whatever the result.
			String isEnabled = ArmyManager.isAttackUnitEnabled(unit);
			if(unit.getUnitsBuildDisabled()) {
				isEnabled = "Available from Defense";
			}

			if (isEnabled.equals("TRUE")) {
				item.findViewById(R.id.enabledContainer).setVisibility(View.INVISIBLE);
				item.findViewById(R.id.disabledMessage).setVisibility(View.INVISIBLE);
			} else {
				item.findViewById(R.id.enabledContainer).setVisibility(View.VISIBLE);
				TextView disabledMessage = (TextView)item.findViewById(R.id.disabledMessage);
				disabledMessage.setVisibility(View.VISIBLE);
				disabledMessage.setText(isEnabled);
			}

			String name = String.valueOf("" + unit.getName());
			TextView productName = (TextView)item.findViewById(R.id.productionName);
			productName.setText(name);
			productName.setShadowLayer(7, 0,0, Color.BLACK);

			TextView ownedVal = (TextView)item.findViewById(R.id.ownedValue);
			Button btnAction = (Button)item.findViewById(R.id.btnAction);
			setOwned(unit, name, ownedVal, btnAction);

			TextView costVal = (TextView)item.findViewById(R.id.costValue);
			costVal.setShadowLayer(7, 0,0, Color.BLACK);
			costVal.setText(String.valueOf(unit.getResourcesCost()));

			TextView costResourcesVal = (TextView)item.findViewById(R.id.costResourcesValue);
			costResourcesVal.setShadowLayer(7, 0,0, Color.BLACK);
			costResourcesVal.setText(String.valueOf(unit.getBlackCoinsCost()));

			ImageView resourcesIv = (ImageView)item.findViewById(R.id.ivResources);
			ImageView crystalIv = (ImageView)item.findViewById(R.id.ivCrystal);

			ImageView catIv = (ImageView)item.findViewById(R.id.unitCategoryIv);
			catIv.setImageDrawable(ImageUtils.getThumbDrawableByUnitCategory(this, unit.getUnitCategory()));

			// A zero cost hides both the amount and its icon, so a unit that costs only crystals
			// shows just the crystal price.
			if(unit.getResourcesCost() == 0) {
				costVal.setVisibility(View.INVISIBLE);
				resourcesIv.setVisibility(View.INVISIBLE);
			}

			if(unit.getBlackCoinsCost() == 0) {
				costResourcesVal.setVisibility(View.INVISIBLE);
				crystalIv.setVisibility(View.INVISIBLE);
			}

			// The button and the row run the same logic when tapped.
			btnAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doClickLogic(item);
				}
			});

			setClickListener(item);
			// The tag is how doClickLogic and refreshData get from a row back to its AttackUnit.
			item.setTag(unit);

			itemsContainer.addView(item);
		}
	}

	private void setClickListener(final View item) {
		// click listener
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doClickLogic(item);
			}
		});
	}

	private void doClickLogic(View item) {
		final AttackUnit attackUnit = (AttackUnit)item.getTag();
		String isActive = ArmyManager.isAttackUnitEnabled(attackUnit);
		// Tapping a locked unit or one with builds disabled does nothing.
		if(isActive != "TRUE" || attackUnit.getUnitsBuildDisabled()) {
			return;
		}

		// refresh redraws the header bars after the dialog changes the army; redirect leaves the
		// screen.
		if (dialogCallBack == null) {
			dialogCallBack = new DialogCallBack() {
				@Override
				public void refresh() {
					DirtyManager.updateAttackForces=true;
					updateBars();
				}

				@Override
				public void redirect() {
					onBackPressed();
				}
			};
		}
		// Built fresh on each tap; it stores the unit and the dialog before showing the ad, so
		// that onRewarded can act on them.
		AdDialogCallBack adCb = new AdDialogCallBack() {
			@Override
			public void onShowAd(String unitName, AlertDialog dialog) {
				lastSelectedUnitName = unitName;
				dialogRef=dialog;
				if (mRewardedVideoAd.isLoaded()) {
					mRewardedVideoAd.show();
				}
				else {
					Toast.makeText(AttackForcesActivity.this,
							"Ad is not loaded yet. Please try again...",Toast.LENGTH_SHORT).show();
				}
			}
		};

		// a build is already running: offer to finish it for crystals
		if(CountersManager.buildCounters != null && CountersManager.buildCounters.containsKey(attackUnit.getName())) {
			// The crystal price is one per remaining minute. The end time is the start plus the
			// capped duration: ten SECOND per unit for normal units, or thirty MINUTE per unit for
			// special ones.
			final BuildCounter buildCounter = CountersManager.buildCounters.get(attackUnit.getName());
			long msDuration = ArmyManager.SECOND * 10 * buildCounter.getBuildAmount();
			long endTime = buildCounter.getStartTime() + ArmyManager.capUnitsBuildTime(ArmyManager.isSpecialAttackUnit(attackUnit) ? ArmyManager.MINUTE * 30 * buildCounter.getBuildAmount() : msDuration);

			// The start times cancel out, leaving endTime minus the current time.
			long msLeft = endTime - buildCounter.getStartTime() - (System.currentTimeMillis() - buildCounter.getStartTime());
			int requiredMinutes = (int)Math.round(msLeft / ArmyManager.MINUTE);

			// A computed value of 0 or below, as for a build already past its end, becomes a price
			// of 1.
			if(requiredMinutes <= 0) {requiredMinutes = 1;}

			// Copied to a final local so the callback charges exactly the price the message
			// showed.
			final int extraMinutes = requiredMinutes;

			DialogManager.showSimpleDialog(AttackForcesActivity.this,getLayoutInflater(),"",
					"Finish now?",
					String.format("Finish building for %s crystals?", requiredMinutes),
					false,true,"Finish now","",new GeneralDialogCallBack() {
				@Override
				public void onOk() {
					// Nothing is charged when the build has already completed while the dialog was open.
					if(CountersManager.buildCounters == null || CountersManager.buildCounters.get(attackUnit.getName()) != buildCounter) {
						return;
					}
					// The balance is checked before charging; with too few crystals nothing
					// changes and the no-crystals dialog opens.
					if(ArmyManager.army.getBlackCoins() < extraMinutes) {
						DialogManager.showNoCrystalsDialog(AttackForcesActivity.this);
						return;
					}

					// The army is saved with the reduced balance before the units are added;
					// finishBuilding saves again after raising the amount.
					ArmyManager.army.setBlackCoins(ArmyManager.army.getBlackCoins() - extraMinutes);
					ArmyManager.saveArmyOnLocal(AttackForcesActivity.this);
					// Completes the build at once instead of waiting for the timer; because the
					// counter is removed, the next refresh does not finish it a second time.
					finishBuilding(progressContainer, attackUnit, buildCounter);
				}

				@Override
				public void onCancel() {

				}
			},false);
		}else {
			// No counter exists yet, so the regular build dialog opens with the fixed capacity,
			// the filter and both callbacks.
			DialogManager.openDialog(inflater, this, attackUnit.getName(), attackUnit, ATTACK, buildCapacity, filterByProduction, dialogCallBack, adCb,0, false, false);
		}

	}

	private void setOwned(AttackUnit attackUnit, String name, TextView ownedVal, Button btnAction) {
		// Negative stored amounts are shown as 0.
		long owned = (attackUnit.getAmount() < 0) ? 0 : attackUnit.getAmount();
		ownedVal.setText(DateUtils.getCommaSeperatedNumber(owned));
		btnAction.setText("BUILD");
	}


	/**
	 * Refresh data according to active timers (building)
	 */
	public void refreshData() {
		// Each tick walks every row by its id. Rows whose unit has a counter show a countdown and
		// a percentage, and the other rows show the BUILD button.
		for(int i =0;i<unitsCounter;i++){
			View item = itemsContainer.findViewById(i);
			progressBar = (ProgressBar) item.findViewById(R.id.buildProgress);
			progressValue = (TextView) item.findViewById(R.id.progressValue);
			building = (TextView) item.findViewById(R.id.building);
			progressContainer = (FrameLayout)item.findViewById(R.id.progressContainer);
			AttackUnit attackUnit = (AttackUnit)item.getTag();
			TextView ownedVal = (TextView)item.findViewById(R.id.ownedValue);
			ownedVal.setText(DateUtils.getCommaSeperatedNumber((attackUnit.getAmount() < 0) ? 0 : attackUnit.getAmount()));

			Button btnAction = (Button)item.findViewById(R.id.btnAction);

			if(CountersManager.buildCounters != null && CountersManager.buildCounters.containsKey(attackUnit.getName())) {
				BuildCounter buildCounter = CountersManager.buildCounters.get(attackUnit.getName());
				long msDuration = ArmyManager.SECOND * 10 * buildCounter.getBuildAmount();
				// Special units take a flat thirty MINUTE here, whatever the build amount, before
				// the cap is applied.
				if(ArmyManager.isSpecialAttackUnit(attackUnit)) {msDuration = ArmyManager.MINUTE * 30;}
				long endTime = buildCounter.getStartTime() +  ArmyManager.capUnitsBuildTime(msDuration);

				// Elapsed time over total time. For example, a normal build of 6 units has a total
				// of 60 SECOND before the cap, so 30 SECOND after its start the arguments are 30
				// and 60 SECOND.
				int progress = MathUtils.getPercentage(System.currentTimeMillis() - buildCounter.getStartTime(), endTime - buildCounter.getStartTime());
				progressContainer.setVisibility(View.VISIBLE);
				progressValue.setText(DateUtils.getCountDownString(endTime - buildCounter.getStartTime() - (System.currentTimeMillis() - buildCounter.getStartTime())));
				progressBar.setProgress(progress);
				building.setText("Building (" + buildCounter.getBuildAmount() + ")");
				btnAction.setVisibility(View.INVISIBLE);
				// A counter completes when its percentage reaches 100, when a rewarded ad has set
				// finishNow, or at once while TutorialManager.isFirstTime is set.
				if(progress >= 100 || buildCounter.isFinishNow() || TutorialManager.isFirstTime) {
					finishBuilding(progressContainer, attackUnit, buildCounter);
				}
			}else {
				btnAction.setVisibility(View.VISIBLE);
				progressContainer.setVisibility(View.INVISIBLE);
			}

		}
		// The header bars are redrawn once per tick, after all rows.
		updateBars();
	}

	private void finishBuilding(FrameLayout container, AttackUnit attackUnit, BuildCounter buildCounter) {
		// Worth and attack points are read before and after the amount is raised, so the toast
		// shows only the gain from this build; the points are those of the attack type for the
		// unit's category.
		long worthCalculationBefore = ArmyManager.calculateWorth();
		long pointsCalculationBefore = ArmyManager.getAttackPoints().get(ArmyManager.getAttackTypeByUnitCategory(attackUnit.getUnitCategory()));
		attackUnit.setAmount(attackUnit.getAmount() + buildCounter.getBuildAmount());

		long worthCalculationAfter = ArmyManager.calculateWorth();
		long pointsCalculationAfter = ArmyManager.getAttackPoints().get(ArmyManager.getAttackTypeByUnitCategory(attackUnit.getUnitCategory()));
		ActionResult buildResult = new ActionResult(true, pointsCalculationAfter - pointsCalculationBefore, attackUnit.getUnitCategory(), worthCalculationAfter - worthCalculationBefore, false);
		ArmyManager.showActionResultsToast(this, buildResult);

		// The army and counters are saved after the change. The counter must be removed here, or
		// the next tick would add the same build amount again.
		ArmyManager.saveArmyOnLocal(this);
		container.setVisibility(View.INVISIBLE);
		CountersManager.deleteBuildCounter(buildCounter);
		CountersManager.saveCountersOnLocal(this);

		// add log
		WarLogManager.addLog(new LogItem(buildCounter.getBuildAmount() + " " + buildCounter.getUnit().getName(), getResources().getString(R.string.attack_force_ready), System.currentTimeMillis(), attackUnit.getImage()), this);
	}

	private void initListeners() {
		ImageView imageView = (ImageView) findViewById(R.id.inAppGoldBtn);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The category is stored in ArmyManager before the shop opens; show receives 1 for
				// gold and 0 for dark coins.
				ArmyManager.lastInAppCategory = "GOLD";
				Shop2Dialog dialog = Shop2Dialog.getInstance();
				dialog.show(AttackForcesActivity.this, 1,null);
			}
		});

		ImageView inAppDarkCoinsBtn = (ImageView) findViewById(R.id.inAppDarkResourceBtn);
		inAppDarkCoinsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ArmyManager.lastInAppCategory = "DARK";
				Shop2Dialog dialog = Shop2Dialog.getInstance();
				dialog.show(AttackForcesActivity.this, 0,null);
			}
		});

		FrameLayout showAttackPointsContainer = (FrameLayout)findViewById(R.id.showAttackPoints);
		showAttackPointsContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				DialogManager.openPointsDialog(AttackForcesActivity.this, true);
			}
		});
		// Draws the points container above its siblings in the layout.
		showAttackPointsContainer.bringToFront();
		showAttackPointsContainer.invalidate();

		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();

		AnalyticsManager.setCurrentScreen(this,mFirebaseAnalytics, AnalyticsManager.SCREEN.ATTACK_UNITS);

		// Redraws the header values on each return to the screen, so values that changed while it
		// was hidden show at once.
		updateBars();
	}

	@Override
	protected void onDestroy() {
		// Stops the self-reposting refresh loop; without this, the runnable would keep ticking
		// against a destroyed activity.
		if (handler != null) {
			handler.removeCallbacks(refreshRunner);
		}
		super.onDestroy();
	}

	/**
	 * Update the progress bars in the header (bars)
	 */
	private void updateBars() {

		// Any exception from the three updates is swallowed, so a failing header never stops the
		// refresh loop; with no army loaded, nothing is drawn.
		try {
			if(ArmyManager.army != null) {
				updatePower();
				updateResources();
				updateCrystals();
			}

		}catch(Exception ex) {
		}
	}

	private void updateCrystals() {
		ProgressBar crystalPb = (ProgressBar)findViewById(R.id.blackCoinsProgress);
		// The crystal and gold bars are always set to 0 of 100; only their text changes.
		crystalPb.setMax(100);
		crystalPb.setProgress(0);
		((TextView)findViewById(R.id.blackCoinsValue)).setText(String.valueOf(ArmyManager.army.getBlackCoins()));
	}

	private void updatePower() {
		ArmyManager.updatePower(this);
		TextView powerTv = (TextView)findViewById(R.id.powerValue);

		ArmyManager.getPowerMessage();

		powerTv.setText(ArmyManager.getPowerCalculationString());

		ProgressBar powerPb = (ProgressBar)findViewById(R.id.powerProgress);
		powerPb.setMax(100);
		// Power is cast to int and used directly as the bar value on a 0 to 100 scale.
		powerPb.setProgress((int)ArmyManager.army.getPower());

	}

	private void updateResources() {
		TextView maxRestTv = (TextView)findViewById(R.id.maxResources);
		maxRestTv.setText("GOLD MAX: " + ArmyManager.getMaxResourcesAllowed());
		// The max-gold text is filled in but kept invisible.
		maxRestTv.setVisibility(View.INVISIBLE);
		TextView restTv = (TextView)findViewById(R.id.resourcesValue);
		restTv.setText(DateUtils.getCommaSeperatedNumber(ArmyManager.army.getResources()));
		ProgressBar restPb = (ProgressBar)findViewById(R.id.resorcesProgress);
		restPb.setMax(100);
		restPb.setProgress(0);

	}




	/**
	 * Refresh data every REFRESH_MILISECONDS (1 sec)
	 */
	public void startRefreshTimer() {
		// Keeps a second call from starting a parallel loop.
		if (handler!=null) {
			return;
		}

		handler = new Handler();
		handler.postDelayed(refreshRunner, REFRESH_MILISECONDS);
	}

	private Runnable refreshRunner = new Runnable()
	{
		public void run() {
			refreshData();

			// Reposts itself after each refresh, so ticks keep running on the handler's thread
			// until onDestroy removes them.
			handler.postDelayed(this, REFRESH_MILISECONDS);
		}
	};

	private void handleFirstTimeTutorial() {
		nextTutorial = (Button)findViewById(R.id.nextTutorial);
		helpBtn = (LinearLayout)findViewById(R.id.helpBtn);
		helpBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restarting from the help button resets both the step and the button text, which
				// the last step had changed to FINISH.
				nextTutorial.setText("NEXT");
				tutorialStep=0;
				showTutorial();
			}
		});
		tutorialContainer = (FrameLayout)findViewById(R.id.tutorialContainer);

		// A saved true value means the tutorial was finished or skipped before, so the overlay
		// stays hidden.
		if(TutorialManager.getTutorialValue("ATTACK_FORCES")) {
			tutorialContainer.setVisibility(View.GONE);
		}else {
			showTutorial();
		}
	}

	private void showTutorial() {
		tutorialContainer.setVisibility(View.VISIBLE);
		final TextView tutorialText = (TextView)findViewById(R.id.tutorialText);
		tutorialText.setText("Attack units are the offensive power of your army.");
		// Each call replaces the NEXT listener, so opening the tutorial again does not stack
		// handlers.
		nextTutorial.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tutorialStep++;
				if(tutorialStep == 1) {
					tutorialText.setText("Each attack unit requires soldiers and the required production units.");
				}
				if(tutorialStep == 2) {
					tutorialText.setText("The maximum number of units you can build at the same time, depends on the amount of the production units you owns.");
				}
				if(tutorialStep == 3) {
					tutorialText.setText("Each attack unit is categorized to infantry corps, artillery corps, armoured corps, air force and naval force.");
				}
				if(tutorialStep == 4) {
					tutorialText.setText("Different attack units can initiate different attack types. Keep building attack units since they can be destroyed in battle.");
				}
				if(tutorialStep == 5) {
					tutorialText.setText("Special attack units like: stealth tank platoon, nuclear bomber and more are highly destructive and can be used for a single attack each time.");
					nextTutorial.setText("FINISH");
				}
				// The sixth press ends the tutorial; the presses before it only swap the text.
				if(tutorialStep == 6) {
					finishTutorial();
				}
			}
		});

		TextView skipTutorial = (TextView)findViewById(R.id.skipTutorial);
		skipTutorial.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishTutorial();
			}
		});
	}

	private void finishTutorial() {
		tutorialContainer.setVisibility(View.GONE);
		// Saving the flag keeps the tutorial from opening automatically on later visits.
		TutorialManager.setTutorialValue("ATTACK_FORCES", true);
		TutorialManager.saveOnLocal(this);
	}
}
