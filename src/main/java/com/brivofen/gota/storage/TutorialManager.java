/*
 * Keeps a process-wide map from tutorial and milestone keys to done flags. The map is stored as
 * one Gson JSON string under the key tutorial in the private SharedPreferences file tutorial. init
 * must run first: it loads the stored map through loadFromLocal and create, and if nothing is
 * stored it seeds a subset of keys with false and writes them back. Callers read flags with
 * getTutorialValue and change them with setTutorialValue, which touch memory only, so a later
 * saveOnLocal is needed to persist them. finishTutorial marks the core steps done in one go and
 * zeroes several daily counters kept by LocalStorageManager.
 */
package com.brivofen.gota.storage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Used for game tutorial
 *
 */
public class TutorialManager {
	/**
	 * Null until init runs or loadFromLocal finds a stored value. While it is null,
	 * getTutorialValue reads every key as false and setTutorialValue drops the write.
	 */
	private static Map<String, Boolean> tutorialMap;
	/**
	 * Each constant's text is both the map key and the JSON field name. Changing a value orphans
	 * flags already saved on devices, and the renamed key then reads as false.
	 */
	public static final String WELCOME = "WELCOME";

	public static final String HOME_BASE = "HOME_BASE";
	public static final String HOME_BASE_PRODUCTION = "HOME_BASE_PRODUCTION";
	public static final String HOME_BASE_DEFENSE = "HOME_BASE_DEFENSE";
	public static final String HOME_BASE_ATTACK = "HOME_BASE_ATTACK";
	public static final String HQ = "HQ";
	public static final String PRODUCTION = "PRODUCTION";
	public static final String DEFENCE = "DEFENCE";
	public static final String ATTACK_FORCES = "ATTACK_FORCES";
	public static final String MISSIONS = "MISSIONS";

	public static final String NATURAL_RESOURCES = "NATURAL_RESOURCES";
	public static final String RND = "RND";

	public static final String TRADE_MARKET = "TRADE_MARKET";
	public static final String WAR_LOG = "WAR_LOG";
	public static final String WAR_LOG_GLOBAL_NEWS = "WAR_LOG_GLOBAL_NEWS";
	public static final String WAR = "WAR";
	/**
	 * Stored under the text ENEMY, not ATTACK, so saved JSON and any lookup by raw string must use
	 * ENEMY.
	 */
	public static final String ATTACK = "ENEMY";
	public static final String HIRE_AND_PROMOTE_CAPTAIN = "HIRE_AND_PROMOTE_CAPTAIN";
	public static final String DEFEAT_THE_PIRATE = "DEFEAT_THE_PIRATE";
	public static final String INITIATE_WAR_AND_WIN_IT = "INITIATE_WAR_AND_WIN_IT";

	public static final String JEAN_ANGO_DEFEATED = "JEAN_ANGO_DEFEATED";
	public static final String JOHN_CRABBE_DEFEATED = "JOHN_CRABBE_DEFEATED";
	public static final String ERIC_OF_POMERANIA_DEFEATED = "ERIC_OF_POMERANIA_DEFEATED";

	public static final String ROULLETE_UNLOCKED = "ROULLETE_UNLOCKED";
	public static final String WIN_AND_CLAM_AUCTION = "WIN_AND_CLAM_AUCTION";
	public static final String TRADE_DIAMONDS_MISSION = "TRADE_DIAMONDS_MISSION";
	public static final String TRADE_TIMBER_MISSION = "TRADE_TIMBER_MISSION";
	public static final String TRADE_IRON_MISSION = "TRADE_IRON_MISSION";
	public static final String TRADE_OIL_MISSION = "TRADE_OIL_MISSION";
	public static final String TRADE_URANIUM_MISSION = "TRADE_URANIUM_MISSION";


	public static final String REACH_PATRIOTISM_POINTS = "REACH_PATRIOTISM_POINTS";
	public static final String IN_APP_PURCHASED = "IN_APP_PURCHASED";
	public static final String REMOVE_ADS_BOUGHT = "REMOVE_ADS_BOUGHT";
	public static final String CLANS_FEATURE_UNLOCKED = "CLANS_FEATURE_UNLOCKED";
	public static final String PLAYERS_MARKET_CLAN = "PLAYERS_MARKET_CLAN";

	public static final String AUCTION_UNLOCKED = "AUCTION_UNLOCKED";
	public static final String RND_FEATURE_UNLOCKED = "RND_FEATURE_UNLOCKED";
	public static final String CAPTAINS_FEATURE_UNLOCKED = "CAPTAINS_FEATURE_UNLOCKED";
	public static final String DIPLOMACY_FEATURE_UNLOCKED = "DIPLOMACY_FEATURE_UNLOCKED";
	public static final String COUNTRIES_FEATURE_UNLOCKED = "COUNTRIES_FEATURE_UNLOCKED";
	public static final String NATURAL_RESOURCES_FEATURE_UNLOCKED = "NATURAL_RESOURCES_FEATURE_UNLOCKED";
	public static final String MISSIONS_FEATURE_UNLOCKED = "MISSIONS_FEATURE_UNLOCKED";
	public static final String MILITARY_PROJECTS_FEATURE_UNLOCKED = "MILITARY_PROJECTS_FEATURE_UNLOCKED";
	public static final String MILITARY_PROJECT = "MILITARY_PROJECT";
	public static final String CAPTAINS_UNLOCKED = "CAPTAINS_UNLOCKED";
	public static final String DIPLOMACY_COUNTRY_UNLOCKED = "DIPLOMACY_COUNTRY_UNLOCKED";
	public static final String DIPLOMACY_WARS_UNLOCKED = "DIPLOMACY_WARS_UNLOCKED";
	public static final String DIPLOMACY_MESSAGES_UNLOCKED = "DIPLOMACY_MESSAGES_UNLOCKED";
	public static final String MILITARY_TECH_LEVEL_5 = "MILITARY_TECH_LEVEL_5";
	public static final String MILITARY_TECH_FEATURE_UNLOCKED = "MILITARY_TECH_FEATURE_UNLOCKED";
	public static final String CHALLENGES_SCREEN = "CHALLENGES_SCREEN";
	public static final String COUNTRY_HOME = "COUNTRY_HOME";
	public static final String MILITARY_CAPABILITIES_UNLOCKED = "MILITARY_CAPABILITIES_UNLOCKED";

	public static final String INTRO = "INTRO";
	public static final String BONUS_AND_FB = "BONUS_AND_FB";
	public static final String LEVEL_TOUCH_CLICKED = "LEVEL_TOUCH_CLICKED";
	public static final String RATE_COMPLETED = "RATE_COMPLETED";
	public static final String CLAN_JOIN_REQUEST_COMPLETED = "CLAN_JOIN_REQUEST_COMPLETED";

	public static final String ARMY_NAME_GIVEN = "ARMY_NAME_GIVEN";

	public static final String CORRECTION_10_9_21 = "CORRECTION_10_9_21";
	/**
	 * init sets this to false when it finds a stored map and otherwise leaves it true. The
	 * isFirstTime() method only checks whether the map is null, and later calls to loadFromLocal
	 * do not reset this field.
	 */
	public static Boolean isFirstTime = true;

	public static Boolean isStopTOuchAnimation = false;
	public static int onBoardingStep = 0;
	public static int firstTimerStep = 0;

	/**
	 * Initializes from local
	 * @param context
	 */
	public static void init(Context context){
		// Replaces the in-memory map with the stored one, or with null when nothing is stored, so
		// calling init again discards any unsaved changes.
		loadFromLocal(context);
		// Only an empty store leads here. Keys not seeded below are simply absent and read as
		// false through getTutorialValue.
		if(tutorialMap == null) {
			tutorialMap = new HashMap<String, Boolean>();
			// init all to false
			tutorialMap.put(WELCOME, false);

			tutorialMap.put(HOME_BASE, false);
			tutorialMap.put(HOME_BASE_PRODUCTION, false);
			tutorialMap.put(HOME_BASE_DEFENSE, false);
			tutorialMap.put(HOME_BASE_ATTACK, false);

			tutorialMap.put(HQ, false);
			tutorialMap.put(PRODUCTION, false);
			tutorialMap.put(DEFENCE, false);
			tutorialMap.put(ATTACK_FORCES, false);

			tutorialMap.put(NATURAL_RESOURCES, false);
			tutorialMap.put(RND, false);
			tutorialMap.put(TRADE_MARKET, false);
			tutorialMap.put(WAR, false);
			tutorialMap.put(MISSIONS, false);
			tutorialMap.put(ATTACK, false);

			tutorialMap.put(INTRO, false);
			tutorialMap.put(BONUS_AND_FB, false);
			tutorialMap.put(LEVEL_TOUCH_CLICKED, false);
			tutorialMap.put(IN_APP_PURCHASED, false);
			tutorialMap.put(RATE_COMPLETED, false);
			tutorialMap.put(CLAN_JOIN_REQUEST_COMPLETED, false);

			// Writes the seeded map at once, so the next init takes the else branch and reports a
			// returning player.
			saveOnLocal(context);
		}else {
			isFirstTime = false;			
		}

	}

	/**
	 * Loads from local
	 * @param context
	 * @return
	 */
	public static Map<String, Boolean> loadFromLocal(Context context) {
		// The file and the key are both named tutorial. saveOnLocal uses the same pair, and both
		// must change together or this load misses the data.
		SharedPreferences prefs = context.getSharedPreferences("tutorial", Context.MODE_PRIVATE);
		String tutorialJSON = prefs.getString("tutorial", null);		
		// A missing value gives null from create, which init takes as the first-run signal.
		tutorialMap = create(tutorialJSON);
		return tutorialMap;
	}

	/**
	 * Saves it in local storage
	 * @param context
	 */
	public static void saveOnLocal(Context context) {
		// commit writes synchronously on the calling thread. Any exception is caught and logged at
		// info level, so the caller gets no signal that the flags were not written.
		try{
			//get preferences file
			SharedPreferences prefs = context.getSharedPreferences("tutorial", Context.MODE_PRIVATE);

			// creating Editor object to edit(write to the file)
			SharedPreferences.Editor myEditor = prefs.edit();

			//serializing
			String json = serialize();	

			//saving json
			myEditor.putString("tutorial", json);

			// committing
			myEditor.commit();
		}catch(Exception ex){
			Log.i("TUTORIAL", "Create tutorial on local failed!" + ex.getMessage());
		}
	}

	/**
	 * Serializes the object into string
	 * @return
	 */
	public static String serialize(){
		Gson gson = new Gson();
		// Writes the whole map, including keys set to false, as one JSON object.
		return gson.toJson(tutorialMap);
	}

	/**
	 * Creates the tutorial map from JSON string stored locally
	 * @param JSON
	 * @return
	 */
	public static Map<String, Boolean> create(String JSON) {
		// Null means nothing was stored, and init relies on getting this null rather than an empty
		// map.
		if(JSON == null){
			return null;
		}
		// The TypeToken keeps the generic types, so values come back typed as Map<String,
		// Boolean>.
		Type type = new TypeToken<Map<String, Boolean>>(){}.getType();
		Gson gson = new Gson();
		return gson.fromJson(JSON, type);		
	}

	public static boolean isFirstTime() {
		// True before init and whenever loadFromLocal found nothing. After init it is false,
		// because init always leaves a map in place.
		return tutorialMap == null;
	}

	public static boolean getTutorialValue(String tutorialName) {
		if (tutorialMap == null) {
			return false; 
		}
		// A key that was never set, such as one added after the map was stored, reads as false
		// instead of failing when a null is unboxed.
		if (tutorialMap.get(tutorialName) != null) {
			return tutorialMap.get(tutorialName);			
		}else {
			return false;
		}
	}

	/**
	 * Marks twelve steps done and persists them, then zeroes six daily counters in
	 * LocalStorageManager and saves those. TRADE_MARKET, WAR and MISSIONS, though seeded by init,
	 * are left as they are.
	 */
	public static void finishTutorial(Activity act) {
		TutorialManager.setTutorialValue(WELCOME, true);
		TutorialManager.setTutorialValue(HOME_BASE, true);
		TutorialManager.setTutorialValue(HOME_BASE_PRODUCTION, true);
		TutorialManager.setTutorialValue(HOME_BASE_DEFENSE, true);
		TutorialManager.setTutorialValue(HOME_BASE_ATTACK, true);
		TutorialManager.setTutorialValue(HQ, true);
		TutorialManager.setTutorialValue(PRODUCTION, true);
		TutorialManager.setTutorialValue(DEFENCE, true);
		TutorialManager.setTutorialValue(ATTACK_FORCES, true);
		TutorialManager.setTutorialValue(NATURAL_RESOURCES, true);
		TutorialManager.setTutorialValue(RND, true);
		TutorialManager.setTutorialValue(ATTACK, true);
		
		// Needed because setTutorialValue changes memory only. Without this save, the flags would
		// be lost when the process ends.
		TutorialManager.saveOnLocal(act);
		
		LocalStorageManager.setValue(LocalStorageManager.DAILY_SPINS_REMAINING, 0);
		LocalStorageManager.setValue(LocalStorageManager.WATCH_FOR_CRYSTALS_CREDITS, 0);
		LocalStorageManager.setValue(LocalStorageManager.WATCH_FOR_CRYSTALS_REMAINING, 0);
		
		LocalStorageManager.setValue(LocalStorageManager.DAILY_ATTACKS_REMAINING, 0);
		LocalStorageManager.setValue(LocalStorageManager.DAILY_DONATIONS_REMAINING, 0);
		LocalStorageManager.setValue(LocalStorageManager.DAILY_BANK_DONATIONS_REMAINING, 0);
		LocalStorageManager.saveNumbersStorageOnLocal(act);
	}

	/**
	 * Changes memory only and does nothing before init. Pair it with saveOnLocal to persist the
	 * change.
	 */
	public static void setTutorialValue(String tutorialKey, boolean tutorialValue) {
		if (tutorialMap != null) {
			tutorialMap.put(tutorialKey, tutorialValue);
		}
	}

}
