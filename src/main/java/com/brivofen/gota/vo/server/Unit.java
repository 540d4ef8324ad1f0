package com.brivofen.gota.vo.server;

import java.io.Serializable;

/**
 * Fields shared by production, defence and attack units. Concrete, because a BuildCounter keeps
 * a Unit and Gson rebuilds it as this declared type. Subclasses must not redeclare these field
 * names, or Gson rejects the class.
 */
public class Unit implements Serializable {

	private String name;
	private int amount;
	private long resourcesCost;
	private long blackCoinsCost;
	private long buildTime;
	private int image;
	private int workers;
	private int soldiers;

	public Unit() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public long getResourcesCost() {
		return resourcesCost;
	}

	public void setResourcesCost(long resourcesCost) {
		this.resourcesCost = resourcesCost;
	}

	public long getBlackCoinsCost() {
		return blackCoinsCost;
	}

	public long getBuildTime() {
		return buildTime;
	}

	public int getImage() {
		return image;
	}

	public int getWorkers() {
		return workers;
	}

	public int getSoldiers() {
		return soldiers;
	}

	/**
	 * For subclass constructors; fields not passed stay 0 or null.
	 */
	protected Unit(String name, int amount, long resourcesCost, long blackCoinsCost, long buildTime, int image,
			int workers, int soldiers) {
		this.name = name;
		this.amount = amount;
		this.resourcesCost = resourcesCost;
		this.blackCoinsCost = blackCoinsCost;
		this.buildTime = buildTime;
		this.image = image;
		this.workers = workers;
		this.soldiers = soldiers;
	}
}
