package com.brivofen.gota.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.brivofen.gota.vo.server.MessageCount;
import com.google.gson.Gson;

/**
 * Who the next chat message goes to, where the chat was opened from, and the message count the
 * player has already seen. The seen count is kept under "messagesCount" in the "appLocal"
 * preferences; the new-message badge is the server's count (ArmyManager.totalMessagesCount) minus
 * it.
 */
public class MessagesManager {

    /**
     * The fixed group chat rooms. The name is sent to the server as the room id.
     */
    public enum MESSAGE_TARGET {
        GETTING_STARTED, TIPS_AND_TRICKS, GENERAL
    }

    // Recipient of the next private or clan message: its id and the name shown.
    public static String toId;
    public static String to;
    public static boolean isClan;
    // Where the chat was opened from, so the chat screen opens on the right tab and returns there.
    public static boolean fromMessages;
    public static boolean toMessages;
    public static boolean fromClan;

    private static MessageCount messagesCount;

    public static void init(Context context, Boolean isForceNew) {
        loadFromLocal(context);
        if (messagesCount == null || isForceNew) {
            messagesCount = new MessageCount(0L, 0L);
        }
    }

    /**
     * Never null once init has run.
     */
    public static MessageCount getMessagesCount() {
        return messagesCount;
    }

    public static void setMessagesCount(MessageCount count, Context context) {
        messagesCount = count;
        saveOnLocal(context);
    }

    public static MessageCount loadFromLocal(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appLocal", Context.MODE_PRIVATE);
        String json = prefs.getString(SharedPreferencesManager.MESSAGES_COUNT, null);
        messagesCount = json == null ? null : new Gson().fromJson(json, MessageCount.class);
        return messagesCount;
    }

    public static void saveOnLocal(Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("appLocal", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(SharedPreferencesManager.MESSAGES_COUNT, new Gson().toJson(messagesCount));
            editor.commit();
        } catch (Exception ex) {
            Log.i("MESSAGES_MANAGER", "Create messages count on local failed!" + ex.getMessage());
        }
    }
}
