/*
 * Holds a profile view of an army: identity, rank, trophies, level, location, country code, chief
 * commander, awards, aggressive rank and a properties map. It is a plain container. The full
 * constructor sets every field, and the no-arg constructor leaves each one at null or 0 for
 * setters or a deserializer to fill.
 */
package com.brivofen.gota.vo.server;

import java.util.Map;

public class ArmyProfile {

	private String id;
	private String name;
	private long rank;
	private long trophies;
	private long level;
	private LatLng latLng;
	private String countryCode;
	private String chiefCommander;
	/**
	 * awards and properties keep the caller's maps rather than copies, so later changes to those
	 * maps show through the getters.
	 */
	private Map<String, String> awards;
	private int aggressiveRank;
	private Map<String, String> properties;

	public ArmyProfile() {
	}

	/**
	 * The parameter lng is stored into the latLng field.
	 */
	public ArmyProfile(String id, String name, long rank, long trophies,
			long level, LatLng lng, String countryCode, String chiefCommander,
			Map<String, String> awards, int aggressiveRank,
			Map<String, String> properties) {
		this.id = id;
		this.name = name;
		this.rank = rank;
		this.trophies = trophies;
		this.level = level;
		this.latLng = lng;
		this.countryCode = countryCode;
		this.chiefCommander = chiefCommander;
		this.awards = awards;
		this.aggressiveRank = aggressiveRank;
		this.properties = properties;
	}

	public String getId() {
		return id;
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

	public long getRank() {
		return rank;
	}

	public void setRank(long rank) {
		this.rank = rank;
	}

	public long getTrophies() {
		return trophies;
	}

	public void setTrophies(long trophies) {
		this.trophies = trophies;
	}

	public long getLevel() {
		return level;
	}

	public void setLevel(long level) {
		this.level = level;
	}

	public LatLng getLatLng() {
		return latLng;
	}

	public void setLatLng(LatLng latLng) {
		this.latLng = latLng;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getChiefCommander() {
		return chiefCommander;
	}

	public void setChiefCommander(String chiefCommander) {
		this.chiefCommander = chiefCommander;
	}

	public Map<String, String> getAwards() {
		return awards;
	}

	public void setAwards(Map<String, String> awards) {
		this.awards = awards;
	}

	public int getAggressiveRank() {
		return aggressiveRank;
	}

	public void setAggressiveRank(int aggressiveRank) {
		this.aggressiveRank = aggressiveRank;
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, String> properties) {
		this.properties = properties;
	}
}
