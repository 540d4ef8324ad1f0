/*
 * Pairs a SpecialSale with a long start time, both set through the constructor or setters with no
 * checks.
 */
package com.brivofen.gota.vo.client;

public class SpecialSaleStartTime {

	private SpecialSale specialSale;
	/**
	 * Stays 0 when the object is built with the no-arg constructor.
	 */
	private long startTime;
	
	public SpecialSaleStartTime(){}
	
	public SpecialSaleStartTime(SpecialSale specialSale, long startTime){
		this.specialSale = specialSale;
		this.startTime = startTime;
	}
	
	public SpecialSale getSpecialSale(){
		return specialSale;
	}
	
	public void setSpecialSale(SpecialSale specialSale){
		this.specialSale = specialSale;
	}
	
	public long getStartTime(){
		return startTime;
	}
	
	public void setStartTime(long startTime){
		this.startTime = startTime;
	}
}
