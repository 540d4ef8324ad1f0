/*
 * Holds an item's name, its description pattern and a level. Only level can change after
 * construction.
 */
package com.brivofen.gota.vo.server;

import java.io.Serializable;

/**
 * description is a format pattern with one %s for the bonus.
 */
public class RndItem implements Serializable {

	private String name;
	private String description;
	private int level;

	public RndItem() {
	}

	public RndItem(String name, String description, int level) {
		this.name = name;
		this.description = description;
		this.level = level;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public int getLevel() {
		return level;
	}

	/**
	 * No range check: zero or a negative level is kept as given.
	 */
	public void setLevel(int level) {
		this.level = level;
	}
}
