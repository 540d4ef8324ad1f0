/*
 * Records in-game purchases on ArmyManager.army as a map from purchase id to the PURCHASED marker,
 * saving the army locally after each one, and answers whether a given id carries that marker.
 */
package com.brivofen.gota.storage;

import android.app.Activity;

import com.brivofen.gota.vo.client.InAppPurchase;

import java.util.HashMap;

public class InGamePurchasesManager {

	public static final String PURCHASED = "PURCHASED";
	
	/**
	 * Creates the map only when absent, so put below never runs on null.
	 */
	private static void initInGamePurchases() {
		if(ArmyManager.army.getInGamePurchases() == null){
			ArmyManager.army.setInGamePurchases(new HashMap<>());
		}
	}
	
	public static void handleInGamePurchase(InAppPurchase purchase, Activity activity) {
		initInGamePurchases();
		//mark purchase id as bought on army
		ArmyManager.army.getInGamePurchases().put(purchase.getId(), PURCHASED);
		ArmyManager.saveArmyOnLocal(activity);
	}
	
	/**
	 * A missing map or missing id both count as not purchased.
	 */
	public static boolean isInGamePurchased(String id){
		return ArmyManager.army.getInGamePurchases() != null && ArmyManager.army.getInGamePurchases().containsKey(id) && ArmyManager.army.getInGamePurchases().get(id).equals(PURCHASED);
	}
}
