/*
 * Pairs a capability with the time its activation began and a finish-now flag set at construction.
 */
package com.brivofen.gota.vo.client;

/**
 * An activation of a capability, started at startTime.
 */
public class MilitaryTechCapabilityCounter {

	private MilitaryTechCapability militaryTechCapability;
	private long startTime;
	private boolean isFinishNow;

	public MilitaryTechCapabilityCounter() {
	}

	public MilitaryTechCapabilityCounter(MilitaryTechCapability militaryTechCapability, long startTime,
			boolean isFinishNow) {
		this.militaryTechCapability = militaryTechCapability;
		this.startTime = startTime;
		this.isFinishNow = isFinishNow;
	}

	public MilitaryTechCapability getMilitaryTechCapability() {
		return militaryTechCapability;
	}

	public long getStartTime() {
		return startTime;
	}

	/**
	 * Only the start time can be moved after construction; the capability and the finish flag keep
	 * the values given to the constructor.
	 */
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
}
