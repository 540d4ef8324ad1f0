/*
 * Describes one login reward by an id and a name, plus the crystals, crates and trophies it
 * grants, all held as plain mutable fields.
 */
package com.brivofen.gota.vo.client;

import java.io.Serializable;

public class LoginRewardDescriptor implements Serializable{

	private int id;
	private String name;
	private int crystals;
	private int crates;
	private int trophies;
	
	/**
	 * There is no no-arg constructor, so code that builds a descriptor must supply all five values
	 * at once, though each can be changed later through its setter.
	 */
	public LoginRewardDescriptor(int id, String name, int crystals, int crates, int trophies) {
		this.id = id;
		this.name = name;
		this.crystals = crystals;
		this.crates = crates;
		this.trophies = trophies;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getCrystals() {
		return crystals;
	}

	public void setCrystals(int crystals) {
		this.crystals = crystals;
	}

	public int getCrates() {
		return crates;
	}

	public void setCrates(int crates) {
		this.crates = crates;
	}

	public int getTrophies() {
		return trophies;
	}

	public void setTrophies(int trophies) {
		this.trophies = trophies;
	}

}
