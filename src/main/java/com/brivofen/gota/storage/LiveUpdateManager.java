/*
 * Keeps a static list of LiveUpdate objects and mirrors it as Gson JSON under the "liveUpdate" key
 * of the private "appLocal" SharedPreferences. loadFromLocal replaces the in-memory list with the
 * stored copy, or with null when nothing is stored. init then guarantees a non-null list, and
 * addLiveUpdate reloads, appends and writes back, so the stored JSON stays the source of truth.
 */
package com.brivofen.gota.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivofen.gota.vo.server.LiveUpdate;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unused","WeakerAccess"})
public class LiveUpdateManager {
    public static List<LiveUpdate> liveUpdates;

    // With update true, the loaded list is discarded in memory only. The stored JSON stays as it
    // was until the next saveOnLocal.
    public static void init(Context context, Boolean update){
        loadFromLocal(context);
        if(liveUpdates == null || update){
            liveUpdates = new ArrayList<>();
        }
    }

    // Reloads before adding so entries saved elsewhere are not overwritten. Duplicates are
    // detected through LiveUpdate.equals via contains.
    public static void addLiveUpdate(LiveUpdate liveUpdate, Context context) {
        loadFromLocal(context);
        init(context, false);
        if(!liveUpdates.contains(liveUpdate)){
            liveUpdates.add(liveUpdate);
        }
        saveOnLocal(context);
    }

    public static List<LiveUpdate> loadFromLocal(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("appLocal", 0);
        String liveUpdateString = sharedPreferences.getString("liveUpdate", null);
        liveUpdates = create(liveUpdateString);
        return liveUpdates;
    }

    public static void saveOnLocal(Context context){
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("appLocal", 0);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("liveUpdate", serialize());
            // commit writes synchronously. Any exception is only logged, and the in-memory list is
            // kept.
            editor.commit();
        } catch (Exception e) {
            Log.i("ON_TARGET_MANAGER", "Create on target on local failed!" + e.getMessage());
        }
    }

    public static String serialize() {
        String serializablePackage = new Gson().toJson(liveUpdates);
        return serializablePackage;
    }

    public static List<LiveUpdate> create(String serializablePackage) {
        if(serializablePackage == null){
            return null;
        }

        Type listType = new TypeToken<List<LiveUpdate>>() {}.getType();

        List<LiveUpdate> liveUpdatesCreated = new Gson().fromJson(serializablePackage, listType);
        return liveUpdatesCreated;
    }

    // Matches by id, not by equals. liveUpdates must already be non-null, so init or addLiveUpdate
    // has to run first.
    public static boolean isContainsLiveUpdate(Context context, LiveUpdate liveUpdate) {
        for(LiveUpdate liveUpdate1: liveUpdates){
            if(liveUpdate1.getId().equals(liveUpdate.getId())){
                return true;
            }
        }
        return false;
    }
}
