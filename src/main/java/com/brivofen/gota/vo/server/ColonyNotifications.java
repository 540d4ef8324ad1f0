/*
 * Maps each notification type to the notification it shows.
 */
package com.brivofen.gota.vo.server;

import com.brivofen.gota.storage.NotificationsManager;
import com.brivofen.gota.vo.client.ColonyNotification;
import java.util.Map;

/**
 * Gson reads the map keys as NotificationType names.
 */
public class ColonyNotifications {

	private Map<NotificationsManager.NotificationType, ColonyNotification> notifications;

	public ColonyNotifications() {
	}

	/**
	 * Returns the map itself, not a copy, and it stays null until filled.
	 */
	public Map<NotificationsManager.NotificationType, ColonyNotification> getNotifications() {
		return notifications;
	}
}
