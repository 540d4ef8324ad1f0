/*
 * Holds a capability's name, the level from which it can be used, how long it runs and its price,
 * all fixed at construction.
 */
package com.brivofen.gota.vo.client;

/**
 * A capability that can be activated for duration ms for activationCost gold.
 */
public class MilitaryTechCapability {

	private String name;
	private int availableAtLevel;
	/**
	 * A long in milliseconds; an int would top out near 24.8 days, since 2^31 ms is 2,147,483,648
	 * ms.
	 */
	private long duration;
	private int activationCost;
	private String description;

	public MilitaryTechCapability() {
	}

	public MilitaryTechCapability(String name, int availableAtLevel, long duration, int activationCost,
			String description) {
		this.name = name;
		this.availableAtLevel = availableAtLevel;
		this.duration = duration;
		this.activationCost = activationCost;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public int getAvailableAtLevel() {
		return availableAtLevel;
	}

	public long getDuration() {
		return duration;
	}

	public int getActivationCost() {
		return activationCost;
	}

	public String getDescription() {
		return description;
	}
}
