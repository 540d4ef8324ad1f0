/*
 * A clan's id, name, member count, rank, worth and symbol code, with getters only; no constructor
 * or setter here fills them in.
 */
package com.brivofen.gota.vo.server;

/**
 * A clan as the server lists it.
 */
public class ClanItem {

	private String id;
	private String name;
	private int membersCount;
	private long rank;
	private long worth;
	private String symbolCode;

	public ClanItem() {
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getMembersCount() {
		return membersCount;
	}

	public long getRank() {
		return rank;
	}

	public long getWorth() {
		return worth;
	}

	public String getSymbolCode() {
		return symbolCode;
	}
}
