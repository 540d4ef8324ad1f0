/*
 * Keeps a map of build counters keyed by unit or natural resource name, plus two long counters,
 * and mirrors each into the "appLocal" shared preferences. init loads all three; the map is stored
 * as Gson JSON under "counters", the longs under "resourcesCounters" and "actionCounters". Changes
 * to the map reach storage only when saveCountersOnLocal is called, while each long is written as
 * soon as it is set. getCountInProgress sums build amounts over the counters of one type.
 */
package com.brivofen.gota.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivofen.gota.vo.client.BuildCounter;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the build, resources and actions counters in static fields and
 * stores them in the local shared preferences.
 */
public class CountersManager
{
	/**
	 * Type values compared with BuildCounter.getType() in getCountInProgress; ATTACK's stored
	 * value is "ENEMY", so counters of that kind carry that string.
	 */
	public static final String PRODUCTION = "PRODUCTION";
	public static final String ATTACK = "ENEMY";
	public static final String DEFENCE = "DEFENCE";
	public static final String NATURAL_RESOURCE = "NATURAL_RESOURCE";

	public static long resourcesCounter = 0;
	public static long actionsCounter = 0;

	/**
	 * Stays null until a saved map is loaded or the first counter is put.
	 */
	public static Map<String, BuildCounter> buildCounters;

	public static void init(Context context)
	{
		loadCountersFromLocal(context);
		loadResourcesCounterFromLocal(context);
		loadActionsCounterFromLocal(context);
	}

	public static Map<String, BuildCounter> loadCountersFromLocal(Context context)
	{
		SharedPreferences saved_values = context.getSharedPreferences("appLocal", 0);
		String raw = saved_values.getString("counters", null);
		// With nothing saved, create returns null and the map stays null.
		buildCounters = create(raw);

		return buildCounters;
	}

	public static void saveCountersOnLocal(Context context)
	{
		try
		{
			SharedPreferences saved_values = context.getSharedPreferences("appLocal", 0);
			SharedPreferences.Editor editor = saved_values.edit();
			editor.putString("counters", serialize());
			// commit writes synchronously; any exception is logged and swallowed, so a failed
			// write leaves only the in-memory map changed.
			editor.commit();
		}
		catch (Exception e)
		{
			Log.i("COUNTERS_MANAGER", "Create counters on local failed!"+ e.getMessage());
		}
	}

	public static String serialize()
	{
		Gson gson = new Gson();
		// A null map serializes to the text "null", which create turns back into a null map on the
		// next load.
		String raw = gson.toJson(buildCounters);
		return raw;

	}

	public static Map<String, BuildCounter> create(String raw)
	{
		if(raw == null)
		{
			return null;
		}

		// The anonymous TypeToken subclass keeps the generic type, so Gson builds BuildCounter
		// values rather than plain maps.
		Type type = new TypeToken<Map<String, BuildCounter>>(){}.getType();
		Gson gson = new Gson();
		Map<String, BuildCounter> obj = gson.fromJson(raw, type);
		return obj;
	}

	public static long loadResourcesCounterFromLocal(Context context)
	{
		SharedPreferences saved_values = context.getSharedPreferences("appLocal", 0);
		// Defaults to 0 when nothing was ever saved.
		resourcesCounter = saved_values.getLong("resourcesCounters", 0);

		return resourcesCounter;
	}

	public static long loadActionsCounterFromLocal(Context context)
	{
		SharedPreferences saved_values = context.getSharedPreferences("appLocal", 0);
		actionsCounter = saved_values.getLong("actionCounters", 0);

		return actionsCounter;
	}

	public static void saveResourcesCounterOnLocal(Context context, long resourcesCounter)
	{
		// The static field is updated before the write, so the in-memory value changes even if
		// saving fails.
		CountersManager.resourcesCounter = resourcesCounter;

		try
		{
			SharedPreferences saved_values = context.getSharedPreferences("appLocal", 0);
			SharedPreferences.Editor editor = saved_values.edit();
			editor.putLong("resourcesCounters", CountersManager.resourcesCounter);
			editor.commit();
		}
		catch (Exception e)
		{
			Log.i("COUNTERS_MANAGER", "Create resources counter on local failed!"+ e.getMessage());
		}
	}

	public static void saveActionsCounterOnLocal(Context context, long actionsCounter)
	{
		// The static field is updated before the write, so the in-memory value changes even if
		// saving fails.
		CountersManager.actionsCounter = actionsCounter;

		try
		{
			SharedPreferences saved_values = context.getSharedPreferences("appLocal", 0);
			SharedPreferences.Editor editor = saved_values.edit();
			editor.putLong("actionCounters", CountersManager.actionsCounter);
			editor.commit();
		}
		catch (Exception e)
		{
			Log.i("COUNTERS_MANAGER", "Create resources counter on local failed!"+ e.getMessage());
		}
	}

	/**
	 * Creates the map on first use; a counter with the same key replaces the old one, so each unit
	 * or resource name holds at most one counter.
	 */
	public static void putBuildCounter(BuildCounter buildCounter)
	{
		if (buildCounters == null)
		{
			buildCounters = new HashMap<>();
		}

		buildCounters.put(getBuildCounterKey(buildCounter), buildCounter);
	}

	private static String getBuildCounterKey(BuildCounter buildCounter)
	{
		// Uses the unit name when a unit is set, otherwise the natural resource name; one of the
		// two has to be present.
		if (buildCounter.getUnit() != null)
		{
			return buildCounter.getUnit().getName();
		}

		return buildCounter.getNaturalResource().getName();
	}

	public static void deleteBuildCounter(BuildCounter buildCounter)
	{
		// Expects the map to exist; with a null map the remove call throws a NullPointerException.
		buildCounters.remove(getBuildCounterKey(buildCounter));
	}

	/**
	 * Returns 0 when no map exists or the type matches none of the four known values. Example:
	 * PRODUCTION counters with build amounts 3 and 5 plus a DEFENCE counter of 2 give 8 for
	 * PRODUCTION.
	 */
	public static long getCountInProgress(String type, String item)
	{
		if (buildCounters == null)
		{
			return 0;
		}

		long amount = 0;

		for(BuildCounter buildCounter : buildCounters.values())
		{
			if (type.equals(PRODUCTION) && buildCounter.getType().equals(PRODUCTION))
			{
				amount += buildCounter.getBuildAmount();
			}

			if (type.equals(DEFENCE) && buildCounter.getType().equals(DEFENCE))
			{
				amount += buildCounter.getBuildAmount();
			}

			if (type.equals(ATTACK) && buildCounter.getType().equals(ATTACK))
			{
				amount += buildCounter.getBuildAmount();
			}

			if (type.equals(NATURAL_RESOURCE) && buildCounter.getType().equals(NATURAL_RESOURCE))
			{
				amount += buildCounter.getBuildAmount();
			}
		}

		return amount;
	}
}
