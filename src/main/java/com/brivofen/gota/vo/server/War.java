package com.brivofen.gota.vo.server;

import java.io.Serializable;

/**
 * A war between two countries. A refused war comes back with status FAILED and an error.
 * result stays null while the war runs.
 */
public class War implements Serializable {

	public enum WarStatus {
		ACTIVE, FAILED
	}

	public enum WarResult {
		WON, LOST, TIE
	}

	private WarStatus status;
	private String error;
	private ArmyItem initiator;
	private long startDate;
	private String enemyCountryCode;
	private long yourScore;
	private long enemyScore;
	private WarResult result;

	public War() {
	}

	public WarStatus getStatus() {
		return status;
	}

	public String getError() {
		return error;
	}

	public ArmyItem getInitiator() {
		return initiator;
	}

	public long getStartDate() {
		return startDate;
	}

	public String getEnemyCountryCode() {
		return enemyCountryCode;
	}

	public long getYourScore() {
		return yourScore;
	}

	public long getEnemyScore() {
		return enemyScore;
	}

	public WarResult getResult() {
		return result;
	}
}
