/*
 * Describes a challenge: its id, name, player instructions, crystals count and the level from
 * which it is available; all values are set once by the constructor and only read afterwards.
 */
package com.brivofen.gota.vo.client;

public class ChallengeDescriptor {

	private int id;
	private String name;
	private String instructions;
	private int crystals;
	private int availableAtLevel;

	public ChallengeDescriptor() {
	}

	public ChallengeDescriptor(int id, String name, String instructions, int crystals, int availableAtLevel) {
		this.id = id;
		this.name = name;
		this.instructions = instructions;
		this.crystals = crystals;
		this.availableAtLevel = availableAtLevel;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getInstructions() {
		return instructions;
	}

	public int getCrystals() {
		return crystals;
	}

	public int getAvailableAtLevel() {
		return availableAtLevel;
	}
}
