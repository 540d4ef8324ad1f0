package com.brivofen.gota.vo.server;

/**
 * A defence unit. power is the power it consumes; defencePower counts per unit towards defence
 * points and worth. The constructor's unused values are not kept; nothing reads them.
 */
public class DefenceUnit extends Unit {

	private Army.UnitCategory unitCategory;
	private int defencePower;
	private long power;

	public DefenceUnit() {
	}

	public DefenceUnit(String name, int defencePower, Army.UnitCategory unitCategory, long resourcesCost,
			long buildTime, int image, long power, int unused1, int unused2, int unused3, int soldiers) {
		super(name, 0, resourcesCost, 0, buildTime, image, 0, soldiers);
		this.defencePower = defencePower;
		this.unitCategory = unitCategory;
		this.power = power;
	}

	public Army.UnitCategory getUnitCategory() {
		return unitCategory;
	}

	public int getDefencePower() {
		return defencePower;
	}

	public long getPower() {
		return power;
	}
}
