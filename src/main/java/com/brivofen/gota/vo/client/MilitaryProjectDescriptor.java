/*
 * Holds the static definition of one military project: its name, resource requirement and the
 * level it becomes available at. It also holds unlock costs in gold and crystals, an upgrade size
 * and three value pairs. The two constructors cover different data: one sets the description, the
 * other the unlock costs and upgrade size. Whichever group a constructor skips keeps its default
 * of null or 0.
 */
package com.brivofen.gota.vo.client;

import android.util.Pair;

/***
 * a descriptor to describe a military project in the game
 */
public class MilitaryProjectDescriptor {
	private String name;
	private int resourcesRequirements;
	private int availableAtLevel;
	private long unlockGoldCost;
	private long unlockCrystalsCost;
	private long upgradeSize;
	/**
	 * option1 uses Long pairs while option2 and option3 use Integer pairs. android.util.Pair is
	 * immutable, so changing an option means replacing the whole pair through its setter.
	 */
	private Pair<Long,Long> option1;
	private Pair<Integer,Integer> option2;
	private Pair<Integer,Integer> option3;
	private String description;

	
	public MilitaryProjectDescriptor(){}
	
	/**
	 * Leaves unlockGoldCost, unlockCrystalsCost and upgradeSize at 0, so all three read 0 until
	 * their setters are called.
	 */
	public MilitaryProjectDescriptor(String name, String description, int resourcesRequirements, int availableAtLevel, Pair<Long,Long> option1, Pair<Integer,Integer> option2, Pair<Integer,Integer> option3){
		this.name = name;
		this.description = description;
		this.resourcesRequirements = resourcesRequirements;
		this.availableAtLevel = availableAtLevel;
		this.option1 = option1;
		this.option2 = option2;
		this.option3 = option3;
	}
	
	/**
	 * Leaves description null, so getDescription returns null until setDescription is called.
	 */
	public MilitaryProjectDescriptor(String name, int resourcesRequirements, int availableAtLevel, long unlockGoldCost, long unlockCrystalsCost, long upgradeSize, Pair<Long,Long> option1, Pair<Integer,Integer> option2, Pair<Integer,Integer> option3){
		this.name = name;
		this.resourcesRequirements = resourcesRequirements;
		this.availableAtLevel = availableAtLevel;
		this.unlockGoldCost = unlockGoldCost;
		this.unlockCrystalsCost = unlockCrystalsCost;
		this.upgradeSize = upgradeSize;
		this.option1 = option1;
		this.option2 = option2;
		this.option3 = option3;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getResourcesRequirements() {
		return resourcesRequirements;
	}
	
	public void setResourcesRequirements(int resourcesRequirements) {
		this.resourcesRequirements = resourcesRequirements;
	}
	
	public int getAvailableAtLevel() {
		return availableAtLevel;
	}
	
	public void setAvailableAtLevel(int availableAtLevel) {
		this.availableAtLevel = availableAtLevel;
	}
	
	public Pair<Long,Long> getOption1() {
		return option1;
	}

	public void setOption1(Pair<Long,Long> option1) {
		this.option1 = option1;
	}

	public Pair<Integer,Integer> getOption2() {
		return option2;
	}

	public void setOption2(Pair<Integer,Integer> option2) {
		this.option2 = option2;
	}

	public Pair<Integer,Integer> getOption3() {
		return option3;
	}
	
	public void setOption3(Pair<Integer,Integer> option3) {
		this.option3 = option3;
	}

	public long getUnlockGoldCost() {
		return unlockGoldCost;
	}

	public void setUnlockGoldCost(long unlockGoldCost) {
		this.unlockGoldCost = unlockGoldCost;
	}

	public long getUnlockCrystalsCost() {
		return unlockCrystalsCost;
	}
	
	public void setUnlockCrystalsCost(long unlockCrystalsCost) {
		this.unlockCrystalsCost = unlockCrystalsCost;
	}
	
	public long getUpgradeSize() {
		return upgradeSize;
	}
	
	public void setUpgradeSize(long upgradeSize) {
		this.upgradeSize = upgradeSize;
	}
}
