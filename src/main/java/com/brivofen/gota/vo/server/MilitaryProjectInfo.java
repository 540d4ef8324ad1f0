package com.brivofen.gota.vo.server;

import java.io.Serializable;

/**
 * Serializable because CountryV2 carries it in extras.
 */
public class MilitaryProjectInfo implements Serializable {

	private int capacity;
	private int completed;

	public MilitaryProjectInfo() {
	}

	public int getCapacity() {
		return capacity;
	}

	public int getCompleted() {
		return completed;
	}
}
