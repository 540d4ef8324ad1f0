/*
 * Describes a special offer of gold and crystals, each with its own label text, under an id; every
 * value is set by the constructor and the class only exposes getters.
 */
package com.brivofen.gota.vo.client;

public class SpecialSale {

	private String id;
	private int gold;
	private int crystals;
	private String goldLabel;
	private String crystalsLabel;

	public SpecialSale() {
	}

	public SpecialSale(String id, int gold, int crystals, String goldLabel, String crystalsLabel) {
		this.id = id;
		this.gold = gold;
		this.crystals = crystals;
		this.goldLabel = goldLabel;
		this.crystalsLabel = crystalsLabel;
	}

	public String getId() {
		return id;
	}

	public int getGold() {
		return gold;
	}

	public int getCrystals() {
		return crystals;
	}

	public String getGoldLabel() {
		return goldLabel;
	}

	public String getCrystalsLabel() {
		return crystalsLabel;
	}
}
