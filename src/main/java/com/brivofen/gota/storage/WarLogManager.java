package com.brivofen.gota.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivofen.gota.vo.client.LogItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the war log in memory and mirrors it under the "warLog" key of the "appLocal" preferences.
 */
public class WarLogManager {
	/**
	 * Null until init runs. addAttackLog dereferences it without a check.
	 */
	public static List<LogItem> warLog;
	public static final int LOG_MAX_SIZE = 50;

	/**
	 * Initializes from local
	 * @param context
	 */
	public static void init(Context context, Boolean isForceNew){
		// isForceNew must not be null when a log is stored, or unboxing it throws. A forced reset
		// drops the loaded list in memory only; storage changes on the next addAttackLog.
		loadWarLogFromLocal(context);
		if(warLog == null || isForceNew) {
			warLog = new ArrayList<LogItem>();
		}
	}

	/**
	 * Does nothing
	 * @param logItem
	 * @param context
	 */
	public static void addLog(LogItem logItem, Context context) {
	}	
	
	
	/**
	 * Saves a log of attack 
	 * @param logItem
	 */
	public static void addAttackLog(LogItem logItem, Context context) {
		// Removing one entry before adding caps the list at LOG_MAX_SIZE: 50 becomes 49, then 50
		// again. The entry dropped is whichever sorts last under LogItem's ordering.
		if (warLog.size() >= LOG_MAX_SIZE) {
			warLog.remove(warLog.size() - 1);
		}
		warLog.add(logItem);
		// Sorting after every add keeps the list ordered. That is what makes the removal above
		// always hit the last-sorted item.
		Collections.sort(warLog);
		saveWarLogOnLocal(context);
	}

	/**
	 * Loads from local
	 * @param context
	 * @return
	 */
	public static List<LogItem> loadWarLogFromLocal(Context context) {
		// The key "warLog" must match saveWarLogOnLocal. Other data may share the "appLocal" file.
		SharedPreferences prefs = context.getSharedPreferences("appLocal", Context.MODE_PRIVATE);
		String warLogJSON = prefs.getString("warLog", null);		
		warLog = create(warLogJSON);
		return warLog;
	}

	/**
	 * Saves it in local storage
	 * @param context
	 */
	public static void saveWarLogOnLocal(Context context) {
		try{
			//get preferences file
			SharedPreferences prefs = context.getSharedPreferences("appLocal", Context.MODE_PRIVATE);

			// creating Editor object to edit(write to the file)
			SharedPreferences.Editor myEditor = prefs.edit();

			//serializing
			String json = serialize();

			//saving json
			myEditor.putString("warLog", json);

			// committing
			myEditor.commit();
		}catch(Exception ex){
			Log.i("WAR_LOG_MANAGER", "Create war log on local failed!" + ex.getMessage());
		}
	}

	/**
	 * Serializes the object into string
	 * @return
	 */
	public static String serialize(){
		Gson gson = new Gson();
		return gson.toJson(warLog);
	}

	/**
	 * Creates war log from JSON string stored locally
	 * @param JSON
	 * @return
	 */
	public static List<LogItem> create(String JSON) {
		if(JSON == null){
			return null;
		}
		Type type = new TypeToken<List<LogItem>>(){}.getType();
		Gson gson = new Gson();
		return gson.fromJson(JSON, type);		
	}

}
