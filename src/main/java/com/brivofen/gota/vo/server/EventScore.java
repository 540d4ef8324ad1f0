package com.brivofen.gota.vo.server;

/**
 * A score in an event. Also the type of Event.getLeader(). armyName and clanName may be null.
 */
public class EventScore {

	private String armyId;
	private String armyName;
	private String clanId;
	private String clanName;
	private String countryCode;
	private long score;

	public EventScore() {
	}

	public String getArmyId() {
		return armyId;
	}

	public String getArmyName() {
		return armyName;
	}

	public String getClanId() {
		return clanId;
	}

	public String getClanName() {
		return clanName;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public long getScore() {
		return score;
	}
}
