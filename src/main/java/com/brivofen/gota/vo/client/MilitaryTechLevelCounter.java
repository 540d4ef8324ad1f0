/*
 * Pairs a technology level with the start time of its upgrade and a finish-now flag; only the
 * start time can be read or changed afterwards.
 */
package com.brivofen.gota.vo.client;

/**
 * An upgrade to a technology level, started at startTime.
 */
public class MilitaryTechLevelCounter {

	private MilitaryTechLevel militaryTechLevel;
	private long startTime;
	private boolean isFinishNow;

	public MilitaryTechLevelCounter() {
	}

	public MilitaryTechLevelCounter(MilitaryTechLevel militaryTechLevel, long startTime, boolean isFinishNow) {
		this.militaryTechLevel = militaryTechLevel;
		this.startTime = startTime;
		this.isFinishNow = isFinishNow;
	}

	public long getStartTime() {
		return startTime;
	}

	/**
	 * Replaces the start time outright, with no check against the current time.
	 */
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
}
