/*
 * Extends Unit with attack data: category, attack power, stack health, the level from which it can
 * be built and a flag that stops building. The constructor passes name, amount, costs, build time,
 * image and soldiers up to Unit with a fixed 0 for one of Unit's values.
 */
package com.brivofen.gota.vo.server;

/**
 * An attack unit. A blackCoinsCost above 0 marks a special unit. health is the average health of
 * the stack, 0 until units are first built.
 */
public class AttackUnit extends Unit {

	private Army.UnitCategory unitCategory;
	private int attackPower;
	private int health;
	private int availableAtLevel;
	/**
	 * Defaults to false, so a new unit can be built until the flag is set.
	 */
	private boolean unitsBuildDisabled;

	public AttackUnit() {
	}

	public AttackUnit(String name, int attackPower, Army.UnitCategory unitCategory, int amount,
			long resourcesCost, long buildTime, int image, long blackCoinsCost, int availableAtLevel,
			int soldiers) {
		// Unit's constructor takes blackCoinsCost before buildTime, the reverse of this
		// constructor's order.
		super(name, amount, resourcesCost, blackCoinsCost, buildTime, image, 0, soldiers);
		this.attackPower = attackPower;
		this.unitCategory = unitCategory;
		this.availableAtLevel = availableAtLevel;
	}

	public Army.UnitCategory getUnitCategory() {
		return unitCategory;
	}

	public void setUnitCategory(Army.UnitCategory unitCategory) {
		this.unitCategory = unitCategory;
	}

	public int getAttackPower() {
		return attackPower;
	}

	public int getHealth() {
		return health;
	}

	public void setHealth(int health) {
		this.health = health;
	}

	public int getAvailableAtLevel() {
		return availableAtLevel;
	}

	public boolean getUnitsBuildDisabled() {
		return unitsBuildDisabled;
	}

	public void setUnitsBuildDisabled(boolean unitsBuildDisabled) {
		this.unitsBuildDisabled = unitsBuildDisabled;
	}
}
