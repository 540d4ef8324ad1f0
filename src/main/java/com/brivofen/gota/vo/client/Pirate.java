/*
 * Describes a pirate target: name, map location, aggressiveness, a defence range from
 * minDefensePoints to maxDefensePoints, the attack unit it calls for, the odds of success and an
 * image. Values are fixed by the constructor.
 */
package com.brivofen.gota.vo.client;

import com.brivofen.gota.vo.server.LatLng;

import java.io.Serializable;

/**
 * A pirate on the world map. Serializable because it travels in an Intent. successOdd is the
 * chance in percent that an attack on it succeeds.
 */
public class Pirate implements Serializable {

	private String name;
	private LatLng location;
	private int aggressiveRank;
	/**
	 * The pair is kept as given; nothing here checks that the minimum is at most the maximum.
	 */
	private int minDefensePoints;
	private int maxDefensePoints;
	private String requiresAttackUnit;
	/**
	 * A value of 70 means seven attacks in ten are expected to succeed.
	 */
	private int successOdd;
	private int image;

	public Pirate() {
	}

	public Pirate(String name, LatLng location, int aggressiveRank, int minDefensePoints, int maxDefensePoints,
			String requiresAttackUnit, int successOdd, int image) {
		this.name = name;
		this.location = location;
		this.aggressiveRank = aggressiveRank;
		this.minDefensePoints = minDefensePoints;
		this.maxDefensePoints = maxDefensePoints;
		this.requiresAttackUnit = requiresAttackUnit;
		this.successOdd = successOdd;
		this.image = image;
	}

	public String getName() {
		return name;
	}

	public LatLng getLocation() {
		return location;
	}

	public int getAggressiveRank() {
		return aggressiveRank;
	}

	public int getMinDefensePoints() {
		return minDefensePoints;
	}

	public int getMaxDefensePoints() {
		return maxDefensePoints;
	}

	public String getRequiresAttackUnit() {
		return requiresAttackUnit;
	}

	public int getSuccessOdd() {
		return successOdd;
	}

	public int getImage() {
		return image;
	}
}
