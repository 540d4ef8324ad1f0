package com.brivofen.gota.vo.client;

import com.brivofen.gota.vo.server.NaturalResource;
import com.brivofen.gota.vo.server.Unit;

/**
 * A build in progress of buildAmount units, or of a natural resource, started at startTime. type
 * is PRODUCTION, DEFENCE, ENEMY or NATURAL_RESOURCE. Stored with Gson, which rebuilds unit as a
 * plain Unit.
 */
public class BuildCounter {

	private Unit unit;
	private NaturalResource naturalResource;
	private long startTime;
	private int buildAmount;
	private String type;
	private boolean isFinishNow;

	public BuildCounter() {
	}

	public BuildCounter(Unit unit, long startTime, int buildAmount, String type) {
		this.unit = unit;
		this.startTime = startTime;
		this.buildAmount = buildAmount;
		this.type = type;
	}

	public BuildCounter(NaturalResource naturalResource, long startTime, int buildAmount, String type) {
		this.naturalResource = naturalResource;
		this.startTime = startTime;
		this.buildAmount = buildAmount;
		this.type = type;
	}

	public Unit getUnit() {
		return unit;
	}

	public NaturalResource getNaturalResource() {
		return naturalResource;
	}

	public long getStartTime() {
		return startTime;
	}

	public int getBuildAmount() {
		return buildAmount;
	}

	public String getType() {
		return type;
	}

	public boolean isFinishNow() {
		return isFinishNow;
	}

	public void setFinishNow(boolean isFinishNow) {
		this.isFinishNow = isFinishNow;
	}
}
