/*
 * Holds a title and a description; no setter or full constructor sets them.
 */
package com.brivofen.gota.vo.client;

public class InfoItem {

	private String title;
	private String description;

	public InfoItem() {
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}
}
