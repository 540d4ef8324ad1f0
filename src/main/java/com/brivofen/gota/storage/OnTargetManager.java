/*
 * Remembers the army the player has marked as a target, as a list of ArmyItem stored as JSON under
 * "onTarget" in the "appLocal" SharedPreferences. It also keeps a country code, held only in
 * memory. Each load replaces the static armyItems list, and saveOnLocal writes it whole. setArmy
 * and setCountryCode also add one to counters in LocalStorageManager and save those.
 */
package com.brivofen.gota.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivofen.gota.vo.server.ArmyItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class OnTargetManager {

    public static List<ArmyItem> armyItems;
    public static String countryCode;

    /**
     * With force true any loaded list is discarded; otherwise a fresh list is made only when
     * nothing was stored.
     */
    public static void init(Context context,Boolean force){
        loadFromLocal(context);
        if (armyItems == null || force){
            armyItems = new ArrayList<>();
        }
    }

    /**
     * Replaces the list instead of appending, so after this call it holds exactly this one item;
     * the ARMY_ON_TARGET_5 counter goes up by one from a default of 0.
     */
    public static void setArmy(ArmyItem item,Context context){
        armyItems = new ArrayList<>();
        armyItems.add(item);
        LocalStorageManager.setValue(LocalStorageManager.ARMY_ON_TARGET_5,(LocalStorageManager.getValueOrDefault(LocalStorageManager.ARMY_ON_TARGET_5,0).intValue() + 1));
        LocalStorageManager.saveNumbersStorageOnLocal(context);
        saveOnLocal(context);
    }

    /**
     * countryCode is not saved here, so it is lost when the process ends; the counter goes up even
     * when the same code is set again.
     */
    public static void setCountryCode(String countryCode,Context context){
        LocalStorageManager.setValue(LocalStorageManager.COUNTRY_ON_TARGET_1,(LocalStorageManager.getValueOrDefault(LocalStorageManager.COUNTRY_ON_TARGET_1,0).intValue() + 1));
        LocalStorageManager.saveNumbersStorageOnLocal(context);
        OnTargetManager.countryCode = countryCode;
    }

    /**
     * Sets armyItems to null, and returns null, when nothing was stored yet.
     */
    public static List<ArmyItem> loadFromLocal(Context context){
        SharedPreferences sp = context.getSharedPreferences("appLocal",Context.MODE_PRIVATE);
        String json =  sp.getString("onTarget", null);
        armyItems = create(json);
        return armyItems;
    }


    public static void saveOnLocal(Context context){
        try {
            SharedPreferences sp = context.getSharedPreferences("appLocal", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("onTarget",serialize());
            editor.commit();
        }
        catch (Exception e){
            Log.i("ON_TARGET_MANAGER","Create on target on local failed!" + e.getMessage());
        }
    }



    public static String serialize(){
        Gson gson = new Gson();
        return gson.toJson(armyItems);
    }

    public static List<ArmyItem> create(String json){
        if (json == null){
            return null;
        }
        // TypeToken keeps List<ArmyItem> at runtime, so Gson builds ArmyItem objects rather than
        // generic maps.
        Type listType = new TypeToken<List<ArmyItem>>(){}.getType();
        Gson gson = new Gson();
        return gson.fromJson(json,listType);
    }
}
