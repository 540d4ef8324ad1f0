/*
 * Holds a captain's name, a short and a full description and its price in crystals, all fixed once
 * built; the no-argument constructor leaves them null or 0.
 */
package com.brivofen.gota.vo.client;

/**
 * What a captain does and what it costs in crystals.
 */
public class CaptainInformation {

	private String name;
	private String fullDescription;
	private String description;
	private int crystals;

	public CaptainInformation() {
	}

	public CaptainInformation(String name, String fullDescription, String description, int crystals) {
		this.name = name;
		this.fullDescription = fullDescription;
		this.description = description;
		this.crystals = crystals;
	}

	public String getName() {
		return name;
	}

	public String getFullDescription() {
		return fullDescription;
	}

	public String getDescription() {
		return description;
	}

	public int getCrystals() {
		return crystals;
	}
}
