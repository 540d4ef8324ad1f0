package com.brivofen.gota.vo.server;

import java.io.Serializable;

/**
 * Summary of an army as the server lists it. Serializable because it travels inside Clan and
 * CountryV2 extras. Gson maps the field names, longtitude included, to JSON keys.
 */
public class ArmyItem implements Serializable {

	private String id;
	private String name;
	private String countryCode;
	private String clanId;
	private long rank;
	private long level;
	private long aggressiveRank;
	private long worth;
	private double latitude;
	private double longtitude;

	public ArmyItem() {
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getClanId() {
		return clanId;
	}

	public long getRank() {
		return rank;
	}

	public void setRank(long rank) {
		this.rank = rank;
	}

	public long getLevel() {
		return level;
	}

	public void setLevel(long level) {
		this.level = level;
	}

	public long getAggressiveRank() {
		return aggressiveRank;
	}

	public void setAggressiveRank(long aggressiveRank) {
		this.aggressiveRank = aggressiveRank;
	}

	public long getWorth() {
		return worth;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongtitude() {
		return longtitude;
	}

	/**
	 * Generic so that callers can take the id as the String it is. One caller assigns it to a
	 * long; that call compiles but throws ClassCastException at run time when an id is set.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getId() {
		return (T) id;
	}
}
