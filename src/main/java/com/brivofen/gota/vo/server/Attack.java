package com.brivofen.gota.vo.server;

import java.io.Serializable;
import java.util.Map;

/**
 * An attack as the server reports it.
 */
public class Attack implements Serializable {

	/**
	 * The battle mini-game reports its outcome as one of these names, and valueOf turns it back
	 * into a constant, so the names must match its strings. The same name is sent to the server.
	 */
	public enum AttackResult {
		SUCCESS, FAILURE, MAJOR_SUCCESS, MEDIUM_SUCCESS, MINOR_SUCCESS, MINOR_FAILURE, MEDIUM_FAILURE, MAJOR_FAILURE
	}

	private int type;
	private Map<String, Long> units;
	private String attackerId;
	private String attackerName;
	private long time;
	private boolean updated;
	private AttackResult attackResult;

	public Attack() {
	}

	public int getType() {
		return type;
	}

	public Map<String, Long> getUnits() {
		return units;
	}

	public String getAttackerId() {
		return attackerId;
	}

	public String getAttackerName() {
		return attackerName;
	}

	public long getTime() {
		return time;
	}

	public boolean getUpdated() {
		return updated;
	}

	public void setUpdated(boolean updated) {
		this.updated = updated;
	}

	public AttackResult getAttackResult() {
		return attackResult;
	}

	public void setAttackResult(AttackResult attackResult) {
		this.attackResult = attackResult;
	}
}
