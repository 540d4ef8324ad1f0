/*
 * Holds a captain's name with experience, percentage and level; xp, precentage and level can
 * change, while name is fixed.
 */
package com.brivofen.gota.vo.server;

import java.io.Serializable;

public class Captain implements Serializable {

	private String name;
	private int xp;
	/**
	 * Set separately from xp; nothing here recomputes it when xp changes.
	 */
	private int precentage;
	private int level;

	public Captain() {
	}

	public Captain(String name, int xp, int precentage, int level) {
		this.name = name;
		this.xp = xp;
		this.precentage = precentage;
		this.level = level;
	}

	public String getName() {
		return name;
	}

	public int getXp() {
		return xp;
	}

	public void setXp(int xp) {
		this.xp = xp;
	}

	public int getPrecentage() {
		return precentage;
	}

	public void setPrecentage(int precentage) {
		this.precentage = precentage;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
