package com.brivofen.gota.vo.server;

/**
 * The value of a natural resource at a date (ms).
 */
public class NaturalResourceTrend {

	private String name;
	private long date;
	private float value;

	public NaturalResourceTrend() {
	}

	public String getName() {
		return name;
	}

	public long getDate() {
		return date;
	}

	public float getValue() {
		return value;
	}
}
