/*
 * Names a premium defence unit by id, with a display name and description, all set once by the
 * constructor and only read afterwards.
 */
package com.brivofen.gota.vo.client;

public class PremiumDefenceUnit {

	private String id;
	private String name;
	private String description;

	public PremiumDefenceUnit() {
	}

	public PremiumDefenceUnit(String id, String name, String description) {
		this.id = id;
		this.name = name;
		this.description = description;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
