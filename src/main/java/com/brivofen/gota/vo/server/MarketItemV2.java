/*
 * Keeps one listing as mutable fields. Most fields have both a getter and a setter. id and status
 * have only getters, so they are read from mapped data. resource, clanId and countryCode have only
 * setters, so they can be filled in but never read back through this class. type and status are
 * free strings, and no method limits them to BUY, SELL or any status list.
 */
package com.brivofen.gota.vo.server;

/**
 * A BUY or SELL listing on the market.
 */
public class MarketItemV2 {

	private String id;
	private String type;
	private String resource;
	private String category;
	private String unit;
	private int amount;
	private String clanId;
	private String countryCode;
	/**
	 * listPrice is a long while amount is an int; nothing here ties one to the other, so whether
	 * the price is per unit or for the whole amount is not settled by this class.
	 */
	private long listPrice;
	private String status;
	private String sellerId;
	private String sellerName;
	private String buyerId;
	private String buyerName;
	private long creationDate;

	public MarketItemV2() {
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Write-only, like setClanId and setCountryCode below: no getter exists for these three
	 * fields.
	 */
	public void setResource(String resource) {
		this.resource = resource;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setClanId(String clanId) {
		this.clanId = clanId;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public long getListPrice() {
		return listPrice;
	}

	public void setListPrice(long listPrice) {
		this.listPrice = listPrice;
	}

	public String getStatus() {
		return status;
	}

	public String getSellerId() {
		return sellerId;
	}

	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}

	public String getSellerName() {
		return sellerName;
	}

	public void setSellerName(String sellerName) {
		this.sellerName = sellerName;
	}

	public String getBuyerId() {
		return buyerId;
	}

	public void setBuyerId(String buyerId) {
		this.buyerId = buyerId;
	}

	public String getBuyerName() {
		return buyerName;
	}

	public void setBuyerName(String buyerName) {
		this.buyerName = buyerName;
	}

	public long getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(long creationDate) {
		this.creationDate = creationDate;
	}
}
