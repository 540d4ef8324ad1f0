/*
 * Describes an attack type: the units and defence levels it calls for, its costs in resources and
 * black coins, and the unit categories it involves. Values come in through the full constructor
 * and stay as given; only requiredAttackUnits can be replaced afterwards.
 */
package com.brivofen.gota.vo.client;

import com.brivofen.gota.vo.server.Army;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * An attack type. Serializable because it travels in an Intent. getCategories returns the live
 * list, so callers can change it in place.
 */
public class AttackDescriptor implements Serializable {

	private int type;
	private String title;
	private String description;
	/**
	 * Unit name to count, kept in insertion order so listings show units in the order the
	 * descriptor was built with.
	 */
	private LinkedHashMap<String, Integer> requiredAttackUnits;
	/**
	 * Keyed by unit category, also in insertion order.
	 */
	private LinkedHashMap<Army.UnitCategory, String> defenceLevelsRequired;
	private int resourcesCost;
	private int image;
	private long blackCoinsCost;
	private ArrayList<Army.UnitCategory> categories;

	public AttackDescriptor() {
	}

	public AttackDescriptor(int type, String title, String description,
			LinkedHashMap<String, Integer> requiredAttackUnits,
			LinkedHashMap<Army.UnitCategory, String> defenceLevelsRequired, int resourcesCost, int image,
			long blackCoinsCost, ArrayList<Army.UnitCategory> categories) {
		this.type = type;
		this.title = title;
		this.description = description;
		// The maps and the list are stored as passed, not copied, so later changes by the caller
		// show through the getters.
		this.requiredAttackUnits = requiredAttackUnits;
		this.defenceLevelsRequired = defenceLevelsRequired;
		this.resourcesCost = resourcesCost;
		this.image = image;
		this.blackCoinsCost = blackCoinsCost;
		this.categories = categories;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public LinkedHashMap<String, Integer> getRequiredAttackUnits() {
		return requiredAttackUnits;
	}

	/**
	 * Replaces the whole map reference rather than merging into the old one.
	 */
	public void setRequiredAttackUnits(LinkedHashMap<String, Integer> requiredAttackUnits) {
		this.requiredAttackUnits = requiredAttackUnits;
	}

	public int getResourcesCost() {
		return resourcesCost;
	}

	public int getImage() {
		return image;
	}

	public long getBlackCoinsCost() {
		return blackCoinsCost;
	}

	public ArrayList<Army.UnitCategory> getCategories() {
		return categories;
	}
}
