package com.brivofen.gota.vo.client;

/**
 * A captain tier: xp from min (inclusive) to max (exclusive) gives precentage.
 */
public class CaptainProgress {

	private int min;
	private int max;
	private int precentage;

	public CaptainProgress() {
	}

	public CaptainProgress(int min, int max, int precentage) {
		this.min = min;
		this.max = max;
		this.precentage = precentage;
	}

	public int getMin() {
		return min;
	}

	public int getMax() {
		return max;
	}

	public int getPrecentage() {
		return precentage;
	}
}
