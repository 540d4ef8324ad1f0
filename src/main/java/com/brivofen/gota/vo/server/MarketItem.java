/*
 * Keeps one offer as mutable fields with a getter and a setter for each, except status, which has
 * only a getter. An offer built on the client through the setters therefore keeps a null status
 * until it is filled from mapped data.
 */
package com.brivofen.gota.vo.server;

/**
 * A market offer: the initiator gives givesAmount of givestUnit for needsAmount of needsUnit.
 */
public class MarketItem {

	private long date;
	private ArmyItem initiator;
	private String needsUnit;
	/**
	 * needsAmount and givesAmount are ints, and no setter checks them for zero or sign.
	 */
	private int needsAmount;
	/**
	 * The spelling givestUnit is shared by the field, getter and setter; renaming one changes the
	 * key a field-name mapping reads or writes.
	 */
	private String givestUnit;
	private int givesAmount;
	private String status;

	public MarketItem() {
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public ArmyItem getInitiator() {
		return initiator;
	}

	public void setInitiator(ArmyItem initiator) {
		this.initiator = initiator;
	}

	public String getNeedsUnit() {
		return needsUnit;
	}

	public void setNeedsUnit(String needsUnit) {
		this.needsUnit = needsUnit;
	}

	public int getNeedsAmount() {
		return needsAmount;
	}

	public void setNeedsAmount(int needsAmount) {
		this.needsAmount = needsAmount;
	}

	public String getGivestUnit() {
		return givestUnit;
	}

	public void setGivestUnit(String givestUnit) {
		this.givestUnit = givestUnit;
	}

	public int getGivesAmount() {
		return givesAmount;
	}

	public void setGivesAmount(int givesAmount) {
		this.givesAmount = givesAmount;
	}

	public String getStatus() {
		return status;
	}
}
