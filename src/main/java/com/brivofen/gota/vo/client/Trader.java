package com.brivofen.gota.vo.client;

import com.brivofen.gota.vo.server.LatLng;

/**
 * A trader on the world map who trades in the tradeWith resource. country is a flag drawable
 * id. The constructor's unused value is not kept; nothing reads it.
 */
public class Trader {

	private String name;
	private LatLng location;
	private int range;
	private String image;
	private int country;
	private String tradeWith;

	public Trader() {
	}

	public Trader(String name, LatLng location, int range, String image, int country, String tradeWith,
			long unused) {
		this.name = name;
		this.location = location;
		this.range = range;
		this.image = image;
		this.country = country;
		this.tradeWith = tradeWith;
	}

	public String getName() {
		return name;
	}

	public LatLng getLocation() {
		return location;
	}

	public int getRange() {
		return range;
	}

	public String getImage() {
		return image;
	}

	public int getCountry() {
		return country;
	}

	public String getTradeWith() {
		return tradeWith;
	}
}
