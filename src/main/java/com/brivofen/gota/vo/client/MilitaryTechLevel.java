package com.brivofen.gota.vo.client;

/**
 * A technology level and its gold cost. The constructor's unused value is not kept; nothing
 * reads it.
 */
public class MilitaryTechLevel {

	private int level;
	private String name;
	private String description;
	private long goldCost;
	private String image;

	public MilitaryTechLevel() {
	}

	public MilitaryTechLevel(int level, String name, String description, long goldCost, int unused, String image) {
		this.level = level;
		this.name = name;
		this.description = description;
		this.goldCost = goldCost;
		this.image = image;
	}

	public int getLevel() {
		return level;
	}

	public String getDescription() {
		return description;
	}

	public long getGoldCost() {
		return goldCost;
	}

	public String getImage() {
		return image;
	}
}
