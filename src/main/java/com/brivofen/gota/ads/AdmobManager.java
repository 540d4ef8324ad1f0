/*
 * Keeps small pools of AdMob interstitial and rewarded ads, keyed by each ad object's hashCode,
 * with the ad unit IDs read from Firebase Remote Config in init. init must run first, because both
 * load methods read those static IDs. Each show call takes the first pooled ad that has finished
 * loading, shows it, removes it and loads a replacement, so each pool stays at its fixed size.
 * When no ad is ready, a Handler re-posts the show call after RETRY_TIME. Static counters cap
 * these retries. All state is static and shared by every caller.
 */
package com.brivofen.gota.ads;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.brivofen.gota.dialogs.RewardCallBack;
import com.brivofen.gota.storage.AppsFlyerManager;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.FireBaseRemoteConfigManager;
import com.brivofen.gota.storage.TutorialManager;

import java.util.HashMap;
import java.util.Map;

public class AdmobManager {

	/**
	 * Number of ads init loads into each pool. Each show puts one new ad in for the one it
	 * removes, so the pool never grows past this.
	 */
	private static final int INTERESTRIAL_POOL_SIZE = 1;
	private static final int REWARDED_POOL_SIZE = 1;
	/**
	 * Keyed by hashCode so a shown ad can be removed by the same key. If two ads had equal hashes,
	 * the later put would replace the earlier one.
	 */
	static Map<Integer, InterstitialAd> interestrialPool = new HashMap<Integer, InterstitialAd>();
	static Map<Integer, RewardedVideoAd> rewardedPool = new HashMap<Integer, RewardedVideoAd>();
	/**
	 * Static, so the miss count survives across the delayed re-invocations posted by the show
	 * methods.
	 */
	private static int rewardedRetries = 0;
	private static int interestrialRetries = 0;

	/**
	 * Null until init runs; loadInterestrialAd reads it when it builds each ad.
	 */
	public static String interestrialUnitId;

	public static String rewardedUnitId;

	public static final String REWARDED_GOLD_ON_START = "ca-app-pub-0000000000000000/0000000000";

	public static final int RETRY_TIME = 1000;
	/**
	 * This class only resets it. It is compared against the remote-config interval in
	 * showInterestrialAdOnInterval.
	 */
	public static long timePassedFromLastAd;

	public static void init(final Activity context) {

		// The IDs are read before the loops below because loading an ad uses them.
		interestrialUnitId = FireBaseRemoteConfigManager.getInstance().getString(FireBaseRemoteConfigManager.ADMOB_INTERSTITAL_ID);
		rewardedUnitId = FireBaseRemoteConfigManager.getInstance().getString(FireBaseRemoteConfigManager.ADMOB_REWARDED_ID);

		for (int i = 0; i < INTERESTRIAL_POOL_SIZE; i++){
			InterstitialAd interstitialAd = loadInterestrialAd(context);
			interestrialPool.put(interstitialAd.hashCode(), interstitialAd);
		}

		for (int i = 0; i < REWARDED_POOL_SIZE; i++){
			RewardedVideoAd interstitialAd = loadRewardedAd(context);
			rewardedPool.put(interstitialAd.hashCode(), interstitialAd);
		}
	}
	
	/**
	 * loadAd starts an asynchronous request, so the returned ad reports isLoaded() false until the
	 * load finishes. A show right after may therefore find nothing and retry.
	 */
	public static InterstitialAd loadInterestrialAd(Activity context){
		InterstitialAd interstitialAd = new InterstitialAd(context);
		interstitialAd.setAdUnitId(interestrialUnitId);
		interstitialAd.loadAd(new AdRequest.Builder().build());
		return interstitialAd;
	}

	public static RewardedVideoAd loadRewardedAd(Activity context){
		RewardedVideoAd  rewardedVideoAd =  MobileAds.getRewardedVideoAdInstance(context);
		rewardedVideoAd.loadAd(rewardedUnitId,new AdRequest.Builder().build());
		return rewardedVideoAd;
	}

	public static void showInterestrialAdOnInterval(Activity activity) {
		try {
			// Example: an interval of 60000 with 61000 accumulated shows an ad and resets to 0,
			// while 59000 does nothing. The reset happens even when showInterestrialAd returned
			// early because of a purchase or the level gate.
			if (timePassedFromLastAd >= FireBaseRemoteConfigManager.getInstance().getNumber(FireBaseRemoteConfigManager.SHOW_INTERSTITIAL_INTERVAL_MS)){
				showInterestrialAd(activity);
				timePassedFromLastAd = 0;
			}
		} catch (Exception e) {
			Log.e("show_ad_error", "error showing ad" + e.getMessage());
		}
	}

	/**
	 * Purchases and the level gate are checked before touching the pool. If no pooled ad is loaded
	 * yet, the method calls itself again RETRY_TIME ms later, and gives up after two such retries,
	 * as showRewardedVideoAd does.
	 */
	public static void showInterestrialAd(final Activity activity) {
		try {
			if (TutorialManager.getTutorialValue("REMOVE_ADS_BOUGHT")) {
				
				// user bought ad removal - dont show
				return;
			}
			
			if (TutorialManager.getTutorialValue("IN_APP_PURCHASED")) {
				
				// user made an in-app purchase - dont show
				return;
			}

			// A player below the remote-config level returns here without counting a retry.
			if (ArmyManager.army.getLevel() < FireBaseRemoteConfigManager.getInstance().getNumber(FireBaseRemoteConfigManager.SHOW_ADS_FROM_LEVEL)){
				return;
			}
			InterstitialAd interstitialAd = getAvailableInterestrialAd();
			if (interstitialAd == null){
				// Pre-increment: misses one and two schedule a retry, and the third miss makes the
				// count 3, resets it and stops. That gives three attempts in all.
				if (++interestrialRetries > 2) {
					interestrialRetries = 0;
					return;
				}
				// new Handler() binds to the calling thread's Looper, so this must be called on a
				// Looper thread such as the UI thread.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						showInterestrialAd(activity);
					}
				}, RETRY_TIME);
			}else {
				interestrialRetries = 0;
				interstitialAd.show();
				AppsFlyerManager.logEvent(activity, "af_ad_view");
				// The ad is removed only after show() so the pool key still matches. The
				// replacement then loads in the background.
				interestrialPool.remove(interstitialAd.hashCode());
				InterstitialAd newInterestrialAd = loadInterestrialAd(activity);
				interestrialPool.put(newInterestrialAd.hashCode(), newInterestrialAd);
			}
		}
		catch (Exception e){
		}
	}

	/**
	 * Retries one second apart while no rewarded ad is loaded. rewardedRetries counts misses and
	 * is reset once an ad is shown or the reward is granted. Once it passes 2, the miss grants the
	 * reward at once without showing an ad.
	 */
	public static void showRewardedVideoAd(final Activity activity, RewardCallBack rewardCallBack) {

		final RewardCallBack rewardCallback = rewardCallBack;
		RewardedVideoAd rewardedVideoAd = getAvailableRewardAd();
		if (rewardedVideoAd == null){
			// Trace: misses one and two post a retry. The third grants the reward with a null
			// RewardItem, so every RewardCallBack must accept null.
			rewardedRetries++;
			if (rewardedRetries > 2) {
				rewardedRetries = 0;
				rewardCallBack.rewarded(null);
				Toast.makeText(activity,"No available ads! Applying reward...",Toast.LENGTH_LONG).show();
				return;
			}
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					showRewardedVideoAd(activity,rewardCallback);
				}
			}, RETRY_TIME);
		}
		else {
			rewardedRetries = 0;
			// The listener is set before show(). Only onRewarded forwards to the callback, so a
			// video closed before the reward fires never calls it.
			rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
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
				public void onRewardedVideoAdClosed() {

				}

				@Override
				public void onRewarded(RewardItem rewardItem) {
					rewardCallback.rewarded(rewardItem);
				}

				@Override
				public void onRewardedVideoAdLeftApplication() {

				}

				@Override
				public void onRewardedVideoAdFailedToLoad(int i) {

				}

				@Override
				public void onRewardedVideoCompleted() {
				}
			});

			rewardedVideoAd.show();
			// Same swap as the interstitial path, keeping one rewarded ad in the pool.
			rewardedPool.remove(rewardedVideoAd.hashCode());
			RewardedVideoAd newInterestrialAd = loadRewardedAd(activity);
			rewardedPool.put(newInterestrialAd.hashCode(), newInterestrialAd);
		}
	}

	private static InterstitialAd getAvailableInterestrialAd(){

		// Returns the first loaded entry. HashMap order is unspecified, which doesn't matter while
		// each pool holds one ad.
		for (Map.Entry<Integer, InterstitialAd> entry : interestrialPool.entrySet()){
			if (entry.getValue().isLoaded())
				return entry.getValue();
		}
		return null;
	}

	public static RewardedVideoAd getAvailableRewardAd(){

		for (Map.Entry<Integer, RewardedVideoAd> entry : rewardedPool.entrySet()){
			if (entry.getValue().isLoaded())
				return entry.getValue();
		}
		return null;
	}
}
