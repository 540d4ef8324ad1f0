/*
 * One war log entry: title, message, time and image, plus, for attack entries, who attacked,
 * whether it succeeded and the Attack itself. The four-argument constructor leaves the attack
 * fields null or false.
 */
package com.brivofen.gota.vo.client;

import com.brivofen.gota.vo.server.Attack;

/**
 * A war log entry. Entries sort newest first.
 */
public class LogItem implements Comparable<LogItem> {

	private String title;
	private String message;
	private long time;
	private int image;
	private String attackerId;
	private String attackerName;
	private boolean isAttackSuccess;
	private Attack attack;

	public LogItem() {
	}

	public LogItem(String title, String message, long time, int image) {
		this.title = title;
		this.message = message;
		this.time = time;
		this.image = image;
	}

	public LogItem(String title, String message, long time, int image, String attackerId, String attackerName,
			boolean isAttackSuccess, Attack attack) {
		this.title = title;
		this.message = message;
		this.time = time;
		this.image = image;
		this.attackerId = attackerId;
		this.attackerName = attackerName;
		this.isAttackSuccess = isAttackSuccess;
		this.attack = attack;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public long getTime() {
		return time;
	}

	public String getAttackerId() {
		return attackerId;
	}

	public String getAttackerName() {
		return attackerName;
	}

	public boolean getIsAttackSuccess() {
		return isAttackSuccess;
	}

	public Attack getAttack() {
		return attack;
	}

	@Override
	public int compareTo(LogItem other) {
		// The arguments are swapped so the larger time comes first: for times 200 and 100 the 200
		// entry gets a negative result and sorts ahead. Long.compare avoids the overflow that
		// subtracting times could cause.
		return Long.compare(other.time, time);
	}
}
