/*
 * Holds a notification's request code, title and text; it has no setters, so Gson fills it when
 * ColonyNotifications is read.
 */
package com.brivofen.gota.vo.client;

public class ColonyNotification {

	private int requestCode;
	private String title;
	private String text;

	public ColonyNotification() {
	}

	public int getRequestCode() {
		return requestCode;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}
}
