/*
 * Holds one server notice as plain fields behind getters, with no setters. The no-argument
 * constructor leaves every field null or 0 until the data is mapped in, so callers must allow for
 * absent parts.
 */
package com.brivofen.gota.vo.server;

/**
 * A message, promotion or version notice from the server. equals is left as identity.
 */
public class LiveUpdate {

	/**
	 * The constant names are the values the type field can take; a name outside these three cannot
	 * map to this field.
	 */
	public enum Type {
		MESSAGE, PROMOTION, UPDATE_VERSION
	}

	private String id;
	private Type type;
	private String title;
	private String description;
	/**
	 * Stays 0 when the notice carries no version, because an int field defaults to 0.
	 */
	private int currentVersionNumber;
	private String redirectLink;
	private String inAppPurchaseId;
	private String inAppPurchaseImageUrl;

	public LiveUpdate() {
	}

	public String getId() {
		return id;
	}

	public Type getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public int getCurrentVersionNumber() {
		return currentVersionNumber;
	}

	public String getRedirectLink() {
		return redirectLink;
	}

	public String getInAppPurchaseId() {
		return inAppPurchaseId;
	}

	public String getInAppPurchaseImageUrl() {
		return inAppPurchaseImageUrl;
	}
}
