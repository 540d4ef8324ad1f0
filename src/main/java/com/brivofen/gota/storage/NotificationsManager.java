/*
 * Keeps a string-to-string map of notification flags, stored as JSON in the "appLocal"
 * SharedPreferences under "notifications". It also schedules a repeating wake-up broadcast to
 * RepeatingNotificationReciever and posts system notifications. The static notificationsFlags map
 * is shared state: loadFromLocal replaces it with whatever is stored, or null when nothing is;
 * callers then edit it, and saveOnLocal writes the whole map back. init needs an Activity and a
 * set ArmyManager.army: it records the army id and access token, saves, and only then arms the
 * alarm. showNotification does not touch the flag map.
 */
package com.brivofen.gota.storage;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.IntroActivity;
import com.brivofen.gota.RepeatingNotificationReciever;
import com.brivofen.gota.vo.client.ColonyNotification;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class NotificationsManager {

    /**
     * Holds the map last read by loadFromLocal; it is null before the first load, and after a load
     * when nothing has been saved yet.
     */
    public static Map<String, String> notificationsFlags;
    /**
     * Repeat period that init passes to setRepeatNotificationAlarm: ten units of
     * ArmyManager.MINUTE.
     */
    public static long REPEAT_NOTIFICATION_CHECK_INTERVAL = ArmyManager.MINUTE * 10;
    public static long SKIP_NOTIFICATION_AFTER_TIME = 90000000L;
    public static long SHOW_SHIELD_RUN_OUT_TIME_LEFT = 3600000L;
    /**
     * Keys into notificationsFlags; init writes four of them: ARMY_ID, LAST_NOTIFICATION_DATE,
     * ARMY_ACCESS_TOKEN and REPEAT_NOTIFICATION_INITIALIZED.
     */
    public static String ARMY_ACCESS_TOKEN = "ARMY_ACCESS_TOKEN";

    public static String ATTACKED_FLAG = "ATTACKED_FLAG";
    public static String PRIVATE_MESSAGE_FLAG = "PRIVATE_MESSAGE_FLAG";
    public static String CLAN_MESSAGE_FLAG = "CLAN_MESSAGE_FLAG";
    public static String GOLD_STORAGE_FULL_FLAG = "GOLD_STORAGE_FULL_FLAG";
    public static String LAST_NOTIFICATION_DATE = "LAST_NOTIFICATION_DATE";
    public static String SHIELD_RUN_OUT_FLAG = "SHIELD_RUN_OUT_FLAG";
    public static String REPEAT_NOTIFICATION_INITIALIZED = "REPEAT_NOTIFICATION_INITIALIZED";
    public static String ARMY_ID = "ARMY_ID";

    public static String NOTIFICATION_TYPE = "NotificationType";

    /**
     * A fixed request code gives every call the same PendingIntent identity, so a new alarm
     * replaces the old one instead of adding a second.
     */
    public static int REPEATING_REQUEST_CODE = 1;

    public static void setRepeatNotificationAlarm(Activity activity, long intervalMS) {
        Intent notificationIntent = new Intent(activity, RepeatingNotificationReciever.class);
        // For the same component and request code, FLAG_UPDATE_CURRENT reuses an existing
        // PendingIntent, which is what lets the cancel below remove an alarm scheduled earlier.
        PendingIntent notificationPendingIntent = PendingIntent.getBroadcast(activity, REPEATING_REQUEST_CODE, notificationIntent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        long timeNow = System.currentTimeMillis();

        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Cancelling before scheduling keeps a single alarm across repeated calls. RTC_WAKEUP uses
        // wall-clock time and wakes the device. The first fire comes one interval after now, e.g.
        // intervalMS 600000 fires at now + 600000 and then every 600000 ms.
        alarmManager.cancel(notificationPendingIntent);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, timeNow + intervalMS, intervalMS, notificationPendingIntent);
    }

    public static void showNotification(Context context, NotificationType notificationType, ColonyNotification colonyNotification) {
        try {
            final Notification n;

            // The channel id is the enum name upper-cased and its visible name is the lower-cased
            // form, so each NotificationType gets its own high-importance channel, e.g.
            // CLAN_MESSAGE gives id "CLAN_MESSAGE" and name "clan_message".
            String chanelId = notificationType.name().toUpperCase();
            Intent activityIntent = new Intent(context, IntroActivity.class);
            NotificationChannel mChannel = new NotificationChannel(chanelId, notificationType.name().toLowerCase(), NotificationManager.IMPORTANCE_HIGH);
            // The notification's request code is both the PendingIntent request code and, below,
            // the notification id, so a later notification with the same code replaces the earlier
            // one on screen.
            PendingIntent startIntent = PendingIntent.getActivity(context, colonyNotification.getRequestCode(), activityIntent, PendingIntent.FLAG_IMMUTABLE);

            Notification.Builder builder = new Notification.Builder(context, chanelId)
                .setContentIntent(startIntent)
                .setChannelId(chanelId)
                .setSmallIcon(R.drawable.logo_128x128);
            builder.setContentTitle(colonyNotification.getTitle());
            builder.setContentText(colonyNotification.getText());

            // Both branches set the same small icon; only Lollipop and later also get an accent
            // colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setSmallIcon(R.drawable.logo_128x128);
                builder.setColor(context.getResources().getColor(R.color.black));
            } else {
                builder.setSmallIcon(R.drawable.logo_128x128);
            }
            n = builder.build();

            NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The channel must exist before notify posts to it; creating a channel whose id
            // already exists keeps the user's settings for it.
            notificationManager.createNotificationChannel(mChannel);
            notificationManager.notify(colonyNotification.getRequestCode(), n);


        } catch (Exception e) {

            // Any failure while building or posting is logged and swallowed, so callers get no
            // signal that nothing was shown.
            android.util.Log.e("notification", "Error in notification", e);

        }
    }

    public static void init(Context context) {
        loadFromLocal(context);
        // loadFromLocal leaves the map null when nothing was stored. Keys saved in earlier
        // sessions are kept, and only the four below are overwritten.
        if (notificationsFlags == null) {
            notificationsFlags = new HashMap<>();
        }
        notificationsFlags.put(ARMY_ID, ArmyManager.army.getId());
        // Stored as epoch milliseconds in string form, because the map holds only strings.
        notificationsFlags.put(LAST_NOTIFICATION_DATE, String.valueOf(new Date().getTime()));
        notificationsFlags.put(ARMY_ACCESS_TOKEN, ArmyManager.army.getAccessToken());
        notificationsFlags.put(REPEAT_NOTIFICATION_INITIALIZED, "true");
        saveOnLocal(context);
        // The cast throws ClassCastException if init is given a non-Activity context; the flags
        // are already saved by then.
        setRepeatNotificationAlarm((Activity) context, NotificationsManager.REPEAT_NOTIFICATION_CHECK_INTERVAL);

    }

    /**
     * Reloads from storage first, which drops unsaved in-memory edits to notificationsFlags; then
     * it removes the key and writes the map back.
     */
    public static void removeNotificationFlag(String key, Context context) {
        loadFromLocal(context);
        if (notificationsFlags.containsKey(key)) {
            notificationsFlags.remove(key);
        }
        saveOnLocal(context);
    }

    /**
     * Replaces the static map rather than merging into it; with no stored JSON, create returns
     * null and the field becomes null.
     */
    public static Map<String, String> loadFromLocal(Context context) {
        SharedPreferences sp = context.getSharedPreferences("appLocal", Context.MODE_PRIVATE);
        String json = sp.getString("notifications", null);
        notificationsFlags = create(json);
        return notificationsFlags;
    }


    /**
     * commit writes synchronously on the calling thread; on an exception only an info log is
     * written, and the stored value stays as it was.
     */
    public static void saveOnLocal(Context context) {
        try {
            SharedPreferences sp = context.getSharedPreferences("appLocal", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("notifications", serialize());
            editor.commit();
        } catch (Exception e) {

            Log.i("ON_TARGET_MANAGER", "Create on target on local failed!" + e.getMessage());
        }
    }


    /**
     * Gson writes a null map as the text "null", which create later turns back into null.
     */
    public static String serialize() {
        Gson gson = new Gson();
        return gson.toJson(notificationsFlags);
    }

    public static Map<String, String> create(String json) {
        if (json == null) {
            return null;
        }
        // The anonymous TypeToken subclass keeps the Map<String, String> type at runtime, so Gson
        // builds a map of strings.
        Type listType = new TypeToken<Map<String, String>>() {

        }.getType();
        Gson gson = new Gson();
        return gson.fromJson(json, listType);
    }

    /**
     * The constant names become channel ids and names in showNotification, so renaming one creates
     * a new channel.
     */
    public enum NotificationType {
        ATTACKED, PRIVATE_MESSAGE, CLAN_MESSAGE, GOLD_STORAGE_FULL, RESOLUTION, WAR, ELECTIONS
    }
}
