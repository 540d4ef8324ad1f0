/*
 * Supplies the fixed world-map content and the game actions tied to it. Traders, pirates and map
 * interests are built into static lists on first request and then reused, so random values drawn
 * while building stay fixed while the lists live. completeTrade, attackPirate and canAttackPirate
 * read and change the army held by ArmyManager. completeTrade also sets trade mission flags in
 * TutorialManager and saves each store it touches. The two daily subtraction methods lower a
 * counter kept in LocalStorageManager by one and then show a result toast, so they need an
 * Activity as their context.
 */
package com.brivofen.gota.storage;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.utils.MathUtils;
import com.brivofen.gota.vo.client.ActionResult;
import com.brivofen.gota.vo.client.MapInterest;
import com.brivofen.gota.vo.client.Pirate;
import com.brivofen.gota.vo.client.Trader;
import com.brivofen.gota.vo.server.LatLng;
import com.brivofen.gota.vo.server.NaturalResource;

import java.util.ArrayList;
import java.util.List;

public class WorldMapManager {

	public static GoogleMap mMap;
	
	/**
	 * These lists are filled lazily. Each stays null until its getter runs, so code that reads the
	 * field directly before that sees null.
	 */
	public static List<Trader> traders;
	public static List<Pirate> pirates;
	public static List<MapInterest> mapInterests;

	
	public static List<Trader> getTraders() {
		// Built once. Each trader's random value from MathUtils is drawn here and changes only if
		// the list is set back to null and rebuilt.
		if (traders == null) {
			traders = new ArrayList<Trader>();
			// The resource names Iron, Uranium, Diamonds, Oil and Timber match the names
			// completeTrade tests. A trader with any other name never awards a trade mission
			// there.
			traders.add(new Trader("Artyom", new LatLng(55.7558, 37.6173), MathUtils.getRandom(90, 110), "TRADER_RUSSIAN", R.drawable.flag_ru, "Iron", 0L));  //Europe
			traders.add(new Trader("Ivan", new LatLng(74.0101, 111.469), MathUtils.getRandom(80, 120), "TRADER_RUSSIAN_2", R.drawable.flag_ru , "Uranium",0L));  //Asia
	
			traders.add(new Trader("Rashid", new LatLng(35.6892, 51.389), MathUtils.getRandom(70, 130), "TRADER_IRAN", R.drawable.flag_ir, "Diamonds", 0L));			
	
			traders.add(new Trader("Said", new LatLng(23.588, 58.3829), MathUtils.getRandom(60, 140), "TRADER_OMAN", R.drawable.flag_om, "Oil",0L));  //Asia		
			traders.add(new Trader("Teerapat", new LatLng(15.87, 100.9925), MathUtils.getRandom(50, 150), "TRADER_THAILAND", R.drawable.flag_th, "Timber",0L));  //Asia
			
		}
		return traders;
	}

	public static List<Pirate> getPirates() {
		// Fourteen pirates, each given a picture from ArmyManager.getImageForLevel using a random
		// level between 5 and 10, drawn when the list is first built.
		if (pirates == null) {
			pirates = new ArrayList<Pirate>();
			pirates.add(new Pirate("James Alday", new LatLng(22.775375, 7.531612), 3, 50, 150, "Infantry platoon", 75, ArmyManager.getImageForLevel(MathUtils.getRandom(5, 10))));
			pirates.add(new Pirate("William Aleyn", new LatLng(-22.883497, 16.904429), 4, 150, 300, "Infantry platoon", 70, ArmyManager.getImageForLevel(MathUtils.getRandom(5, 10))));
			pirates.add(new Pirate("Jean Ango", new LatLng(15.48969,-15.790881), 6, 250, 500, "Special reconnaissance team", 65, ArmyManager.getImageForLevel(MathUtils.getRandom(5, 10))));
			pirates.add(new Pirate("John Crabbe", new LatLng(18.515049,-71.337752), 9, 300, 700, "Special reconnaissance team", 65, ArmyManager.getImageForLevel(MathUtils.getRandom(5, 10))));
			pirates.add(new Pirate("Eric of Pomerania", new LatLng(-14.079371,-73.773835), 11, 400, 900, "Heavy artillery battery", 60, ArmyManager.getImageForLevel(MathUtils.getRandom(5, 10))));
			pirates.add(new Pirate("Alv Erlingsson", new LatLng(7.203021,81.265216), 10, 500, 1200, "Special observation unit", 60, ArmyManager.getImageForLevel(MathUtils.getRandom(5, 10))));
			pirates.add(new Pirate("Eustace the Monk", new LatLng(23.093566,120.815999), 14, 600, 1500, "Heavy tanks platoon",55, ArmyManager.getImageForLevel(MathUtils.getRandom(5, 10))));
			pirates.add(new Pirate("Jean Fleury", new LatLng(46.569199,96.030844), 15, 700, 1700, "Heavy tanks platoon", 55, ArmyManager.getImageForLevel(MathUtils.getRandom(5, 10))));
			pirates.add(new Pirate("Magnus Heinason", new LatLng(-17.294329,125.562091), 16, 800, 2000, "Armored reconnaissance team", 55, ArmyManager.getImageForLevel(MathUtils.getRandom(5, 10))));
			pirates.add(new Pirate("William Kyd", new LatLng(40.055949,89.8785), 17, 900, 2200, "Fighter aircraft squadron", 50, ArmyManager.getImageForLevel(MathUtils.getRandom(5, 10))));
			pirates.add(new Pirate("Hans Pothorst", new LatLng(62.600262,85.835532), 18, 1000, 3400, "Fighter aircraft squadron", 40, ArmyManager.getImageForLevel(MathUtils.getRandom(5, 10))));
			pirates.add(new Pirate("Turgut Reis", new LatLng(52.811852,-57.074614), 19, 1100, 4600, "Bomb squadron", 30,ArmyManager.getImageForLevel(MathUtils.getRandom(5, 10))));
			pirates.add(new Pirate("Magister Wigbold", new LatLng(-3.598178,-42.293813), 21, 1200, 6000, "Destroyer squadron", 20, ArmyManager.getImageForLevel(MathUtils.getRandom(5, 10))));
			pirates.add(new Pirate("Wimund", new LatLng(49.097396,-20.4694), 25, 1500, 8000, "Submarin squadron", 15, ArmyManager.getImageForLevel(MathUtils.getRandom(5, 10))));
		}
		return pirates;
	}
	
	public static Pirate getTutorialPirate() {
		// Not cached: every call builds a new Pirate with a fresh random picture, placed at the
		// same coordinates as the first pirate in getPirates.
		Pirate pirate = new Pirate("Edward Blackbeard", new LatLng(22.775375, 7.531612), 3, 5, 30, "Infantry platoon", 100, ArmyManager.getImageForLevel(MathUtils.getRandom(5, 10)));
		return pirate;
	}
	
	public static List<MapInterest> getMapInterests() {
		// Two casino entries, built once and then reused like the other lists.
		if (mapInterests == null) {
			mapInterests = new ArrayList<MapInterest>();
			mapInterests.add(new com.brivofen.gota.vo.client.MapInterest(ArmyConstants.ROULLETE,new com.brivofen.gota.vo.server.LatLng(43.766477, 24.787945), ArmyConstants.ROULLETE,"Casino", 100, R.drawable.flag_ro, 0.6f));
			mapInterests.add(new com.brivofen.gota.vo.client.MapInterest(ArmyConstants.WHEEL_OF_FORTUNE, new com.brivofen.gota.vo.server.LatLng(36.116044, -115.20934), ArmyConstants.WHEEL_OF_FORTUNE,"Casino", 150, R.drawable.flag_us, 0.6f));
		}
		return mapInterests;
	}
	
	/**
	 * Completes the trade and adds the score to the army resources
	 * @param trader
	 * @param score
	 * @param act
	 * @return
	 */
	public static boolean completeTrade(Trader trader, int score, Activity act) {
		// Looks the resource up by the trader's trade name. The amount is read for the mission
		// checks before it is zeroed below, so the thresholds see the full holding being sold.
		NaturalResource naturalResourceTradedWithTrader = ArmyManager.getNaturalResourceByName(trader.getTradeWith());
		// At most one branch can match, because each tests a different name. Thresholds are 100
		// for Timber, 500 for Iron, 600 for Oil, 700 for Diamonds and 800 for Uranium. For
		// example, 1200 Timber sets TRADE_TIMBER_MISSION and also raises TRADE_1000_TIMBER by one,
		// say from 2 to 3.
		if (naturalResourceTradedWithTrader.getName().equals("Timber") && naturalResourceTradedWithTrader.getAmount() >= 100) {
			TutorialManager.setTutorialValue(TutorialManager.TRADE_TIMBER_MISSION, true);
			TutorialManager.saveOnLocal(act);
			
			if (naturalResourceTradedWithTrader.getAmount() >= 1000) {
				// A counter that was never stored starts at 0 through getValueOrDefault, so the
				// first big trade stores 1.
				Integer bigTimberTrades = LocalStorageManager.getValueOrDefault(LocalStorageManager.TRADE_1000_TIMBER, 0);
				LocalStorageManager.setValue(LocalStorageManager.TRADE_1000_TIMBER, bigTimberTrades + 1);
				LocalStorageManager.saveNumbersStorageOnLocal(act);
			}
		}else if (naturalResourceTradedWithTrader.getName().equals("Iron") && naturalResourceTradedWithTrader.getAmount() >= 500) {
			TutorialManager.setTutorialValue(TutorialManager.TRADE_IRON_MISSION, true);
			TutorialManager.saveOnLocal(act);
		}else if (naturalResourceTradedWithTrader.getName().equals("Oil") && naturalResourceTradedWithTrader.getAmount() >= 600) {
			TutorialManager.setTutorialValue(TutorialManager.TRADE_OIL_MISSION, true);
			TutorialManager.saveOnLocal(act);
		}else if (naturalResourceTradedWithTrader.getName().equals("Diamonds") && naturalResourceTradedWithTrader.getAmount() >= 700) {
			TutorialManager.setTutorialValue(TutorialManager.TRADE_DIAMONDS_MISSION, true);
			TutorialManager.saveOnLocal(act);
		}else if (naturalResourceTradedWithTrader.getName().equals("Uranium") && naturalResourceTradedWithTrader.getAmount() >= 800) {
			TutorialManager.setTutorialValue(TutorialManager.TRADE_URANIUM_MISSION, true);
			TutorialManager.saveOnLocal(act);
		}
		
		// The whole holding is sold whether or not any threshold was met. The amount becomes 0,
		// score is added to the army's resources, and the army is saved. The method returns true
		// whenever it finishes.
		naturalResourceTradedWithTrader.setAmount(0);
		ArmyManager.army.setResources(ArmyManager.army.getResources() + score);
		ArmyManager.saveArmyOnLocal(act);
		return true;
	}
	
	public static boolean canAttackPirate(Pirate pirate, Activity act, View loadingPanel) {	
		// True when the army holds at least one unit of the attack unit type named by the pirate.
		return ArmyManager.getAttackUnitByName(pirate.getRequiresAttackUnit()).getAmount() > 0;
	}
	
	public static boolean attackPirate(Pirate pirate) {
		// The attack wins when the roll exceeds 100 minus the pirate's success odd. With an odd of
		// 75 the threshold is 25, so a roll of 26 or more wins and 25 or less loses. A higher odd
		// lowers the threshold and gives more wins.
		int chance = MathUtils.getRandom(0, 100);
		float chanceToLoseToPirate = (100 - pirate.getSuccessOdd());
		if (chance > chanceToLoseToPirate) {
			return true;
		}else {
			return false;
		}
	}
	
	public static void sustractDailyTradingRelationValue(Context context) {
		// A count of zero returns early, with no save and no toast.
		int currentTradingRelations = LocalStorageManager.getValue(ArmyManager.TRADING_RELATIONS);
		int haveTradingRelations = currentTradingRelations;
		if (haveTradingRelations == 0) {//noting to substract
			return;
		}
		// For example, 3 becomes 2, which is stored and saved before the toast is shown.
		currentTradingRelations = currentTradingRelations - 1;
		LocalStorageManager.setValue(ArmyManager.TRADING_RELATIONS, currentTradingRelations);
		LocalStorageManager.saveNumbersStorageOnLocal(context);	
		
		// Only the third argument is set, to -1. The context is cast to Activity, so passing any
		// other context throws ClassCastException here.
		ActionResult actionResult = new ActionResult(null, null, Long.valueOf(-1), null, null, false);
		ArmyManager.showActionResultsToast((Activity)context, actionResult);
	}
	
	public static void sustractDailyMilitaryDeterranceValue(Context context) {
		// Same steps as the trading relations method, but the new value is also copied into the
		// army object and the army is saved, so both stores agree.
		int currentMiltaryDeterrance = LocalStorageManager.getValue(ArmyManager.MILITARY_DETERRENCE);
		int haveMilitaryDeterrance = currentMiltaryDeterrance;
		if (haveMilitaryDeterrance == 0) {//noting to substract
			return;
		}
		currentMiltaryDeterrance = currentMiltaryDeterrance - 1;
		LocalStorageManager.setValue(ArmyManager.MILITARY_DETERRENCE, currentMiltaryDeterrance);
		LocalStorageManager.saveNumbersStorageOnLocal(context);	
		ArmyManager.army.setMilitaryDeterrence(currentMiltaryDeterrance);		
		ArmyManager.saveArmyOnLocal(context);		
		
		// Here the -1 goes in the fourth argument instead of the third, and the context must again
		// be an Activity.
		ActionResult actionResult = new ActionResult(null, null, null, Long.valueOf(-1), null, false);
		ArmyManager.showActionResultsToast((Activity)context, actionResult);
	}
}
