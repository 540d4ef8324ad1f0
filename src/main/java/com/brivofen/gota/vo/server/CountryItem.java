/*
 * A country's id, code, name, rank and worth; only countryCode has a setter, so it is the one
 * field code here can change.
 */
package com.brivofen.gota.vo.server;

/**
 * A country as the server ranks it.
 */
public class CountryItem {

	private String id;
	private String countryCode;
	private String name;
	private long rank;
	private long worth;

	public CountryItem() {
	}

	public String getId() {
		return id;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getName() {
		return name;
	}

	public long getRank() {
		return rank;
	}

	public long getWorth() {
		return worth;
	}
}
