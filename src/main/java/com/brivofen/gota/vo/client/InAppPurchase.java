/*
 * Describes one shop item: its id, category, display texts, amount, image, sale type and crystal
 * cost. The seven-argument constructor is for items sold for money and leaves cost at 0; the
 * eight-argument one sets a crystal price. amount is the only field that can change after
 * construction, and clone gives a separate object whose amount can be changed without touching the
 * original.
 */
package com.brivofen.gota.vo.client;

import com.brivofen.gota.storage.InAppManager;

/**
 * A shop item. cost is in crystals and stays 0 for items bought with money.
 */
public class InAppPurchase implements Cloneable {

	private String id;
	private String category;
	private String name;
	private String description;
	private int amount;
	private int image;
	private InAppManager.InAppSaleType inAppSaleType;
	private int cost;

	public InAppPurchase() {
	}

	public InAppPurchase(String id, String category, String name, String description, int amount, int image,
			InAppManager.InAppSaleType inAppSaleType) {
		this.id = id;
		this.category = category;
		this.name = name;
		this.description = description;
		this.amount = amount;
		this.image = image;
		this.inAppSaleType = inAppSaleType;
	}

	public InAppPurchase(String id, String category, String name, String description, int amount, int image,
			InAppManager.InAppSaleType inAppSaleType, int cost) {
		this.id = id;
		this.category = category;
		this.name = name;
		this.description = description;
		this.amount = amount;
		this.image = image;
		this.inAppSaleType = inAppSaleType;
		this.cost = cost;
	}

	public String getId() {
		return id;
	}

	public String getCategory() {
		return category;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getImage() {
		return image;
	}

	public InAppManager.InAppSaleType getInAppSaleType() {
		return inAppSaleType;
	}

	public int getCost() {
		return cost;
	}

	/**
	 * A shallow copy.
	 */
	@Override
	public InAppPurchase clone() {
		try {
			// Object.clone copies field values, so the strings and the enum are shared, which is
			// harmless since both are immutable.
			return (InAppPurchase) super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen because the class implements Cloneable; the AssertionError spares
			// callers from catching a checked exception.
			throw new AssertionError(e);
		}
	}
}
