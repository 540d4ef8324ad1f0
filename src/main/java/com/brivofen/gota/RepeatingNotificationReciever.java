/*
 * A broadcast receiver that polls the server for notifications. Each delivery reloads the
 * notification flags stored on the device, and only when an army id and access token are both
 * present does it request notifications with the current time. The reply goes to runLogic, which
 * passes six notification types to showNotificationWrapper in a fixed order. Each type in the
 * reply is shown, the time is written to LAST_NOTIFICATION_DATE and the flags are saved again.
 */
package com.brivofen.gota;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.NotificationsManager;
import com.brivofen.gota.vo.client.ColonyNotification;
import com.brivofen.gota.vo.server.ColonyNotifications;

import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RepeatingNotificationReciever extends BroadcastReceiver {
    
	@Override
    public void onReceive(final Context context, final Intent intent) {      
    	// Load the flags
    	NotificationsManager.loadFromLocal(context);
    	
    	// A missing ARMY_ID key ends the receiver before the token is read.
    	if(!NotificationsManager.notificationsFlags.containsKey(NotificationsManager.ARMY_ID)) {
    		return;
    	}
    	
    	// Both values come from the flags map loaded just above; the token authenticates the
    	// request.
    	String armyId = NotificationsManager.notificationsFlags.get(NotificationsManager.ARMY_ID); 
    	String accessToken = NotificationsManager.notificationsFlags.get(NotificationsManager.ARMY_ACCESS_TOKEN);
    	
    	// make sure everything is in place
    	if(armyId == null || accessToken == null) {
    		return;
    	}							    	
    	
    	// make the call to backend with time stamp
    	Date date = new Date();		
		// The timestamp is milliseconds since the epoch, taken when the broadcast is handled.
		RemoteService.getInstance().getNotificationsServiceApi().getNotifications(accessToken,
				 date.getTime(), 
				 new Callback<ColonyNotifications>() {

			@Override
			public void success(ColonyNotifications colonyNotifications, Response response) {
				// This runs after onReceive has returned, so context and intent are captured as
				// final.
				runLogic(colonyNotifications, context, intent);
			}		
			@Override
			public void failure(RetrofitError error) {
			}
		});    	
    }	  
    
    /*
     * Run the main logic
     */
    
    private void runLogic(ColonyNotifications colonyNotifications, final Context context, 
    		final Intent intent) {
    	try {
	    	// A reply with no notification map shows nothing and saves nothing.
	    	if(colonyNotifications.getNotifications() == null) {
	    		return;
	    	}				    		    	
	    	
	    	/*
	    	 * Attacked Notifications
	    	 */
	    	showNotificationWrapper(context, colonyNotifications, NotificationsManager.NotificationType.ATTACKED, 
	    			NotificationsManager.ATTACKED_FLAG);    	
	    	
	    	/*
	    	 * Private message notifications
	    	 */    	
			showNotificationWrapper(context, colonyNotifications, NotificationsManager.NotificationType.PRIVATE_MESSAGE, 
					NotificationsManager.PRIVATE_MESSAGE_FLAG);
	    	
	    	/*
	    	 * Clan message notifications
	    	 */
			showNotificationWrapper(context, colonyNotifications, NotificationsManager.NotificationType.CLAN_MESSAGE, 
					NotificationsManager.CLAN_MESSAGE_FLAG);
	    	
	    	/*
	    	 * Resolution notifications
	    	 */
			showNotificationWrapper(context, colonyNotifications, NotificationsManager.NotificationType.RESOLUTION, null);
	    			    	
	    	/*
	    	 * War notifications
	    	 */
			showNotificationWrapper(context, colonyNotifications, NotificationsManager.NotificationType.WAR, null);
		
	    	/*
	    	 * Election notifications
	    	 */
			showNotificationWrapper(context, colonyNotifications, NotificationsManager.NotificationType.ELECTIONS, null);
    	} catch(Exception e) {
    		
    	}
    }    

    private boolean showNotificationWrapper(final Context context, final ColonyNotifications colonyNotifications, 
    		final NotificationsManager.NotificationType notificationType, final String notificationFlags) {
    	// The map is keyed by type; a type missing from the reply returns false and leaves the
    	// flags untouched.
    	ColonyNotification notification = colonyNotifications.getNotifications().get(notificationType);    	    	
    	if(notification == null) {
    		return false;
    	}    	
    	
    	NotificationsManager.showNotification(context, notificationType, notification);
    	// The date is overwritten and saved for every type shown. With three types present, the
    	// flags are saved three times and the last time written remains.
    	NotificationsManager.notificationsFlags.put(NotificationsManager.LAST_NOTIFICATION_DATE, 
    			String.valueOf(new Date().getTime()));
    	NotificationsManager.saveOnLocal(context);   
    	
    	return true;
    }	  
	
}
