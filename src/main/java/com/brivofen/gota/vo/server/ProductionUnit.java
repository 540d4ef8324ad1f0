package com.brivofen.gota.vo.server;

/**
 * A building. power is what a Power Plant produces and what any other building consumes;
 * productionPower counts towards worth. The amount starts at 0 and is the building level for army
 * buildings. The constructor's unused value is not kept; nothing reads it.
 */
public class ProductionUnit extends Unit {

	private long power;
	private int productionPower;

	public ProductionUnit() {
	}

	public ProductionUnit(String name, int productionPower, long resourcesCost, long buildTime, long power,
			int image, int unused, int workers) {
		super(name, 0, resourcesCost, 0, buildTime, image, workers, 0);
		this.productionPower = productionPower;
		this.power = power;
	}

	public long getPower() {
		return power;
	}

	public int getProductionPower() {
		return productionPower;
	}
}
