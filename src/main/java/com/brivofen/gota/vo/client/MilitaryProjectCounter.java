/*
 * Records one running military project for a country code, with the time it started and whether it
 * is marked to finish now.
 */
package com.brivofen.gota.vo.client;

public class MilitaryProjectCounter {

	private String militaryProjectName;
	private String countryCode;
	/**
	 * Kept as a raw long with no time arithmetic in this class, so its unit and epoch are whatever
	 * the code filling it uses.
	 */
	private long startTime;
	private boolean isFinishNow;
	
	public MilitaryProjectCounter(){}
	
	public MilitaryProjectCounter(String militaryProjectName,String countryCode, long startTime, boolean isFinishNow){
		this.militaryProjectName = militaryProjectName;
		this.countryCode = countryCode;
		this.startTime = startTime;
		this.isFinishNow = isFinishNow;
	}
	
	public String getMilitaryProjectName(){
		return militaryProjectName;
	}
	
	public void setMilitaryProjectName(String militaryProjectName){
		this.militaryProjectName = militaryProjectName;
	}
	
	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public long getStartTime(){
		return startTime;
	}
	
	public void setStartTime(long startTime){
		this.startTime = startTime;
	}
	
	public boolean isFinishNow(){
		return isFinishNow;
	}
	
	public void setFinishNow(boolean isFinishNow){
		this.isFinishNow = isFinishNow;
	}
}
