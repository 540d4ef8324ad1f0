/*
 * Keeps a natural resource's name, stock, workers and output per action. Only amount can change
 * after construction, through setAmount.
 */
package com.brivofen.gota.vo.server;

import java.io.Serializable;

/**
 * The constructor's unused string is not kept; nothing reads it.
 */
public class NaturalResource implements Serializable {

	private String name;
	private long amount;
	private int workers;
	private float producePerAction;

	public NaturalResource() {
	}

	/**
	 * Arguments are positional: name, then the discarded string, then amount, workers and
	 * producePerAction. Shifting one slot silently misassigns values.
	 */
	public NaturalResource(String name, String unused, long amount, int workers, float producePerAction) {
		this.name = name;
		this.amount = amount;
		this.workers = workers;
		this.producePerAction = producePerAction;
	}

	public String getName() {
		return name;
	}

	public long getAmount() {
		return amount;
	}

	public void setAmount(long amount) {
		this.amount = amount;
	}

	public int getWorkers() {
		return workers;
	}

	public float getProducePerAction() {
		return producePerAction;
	}
}
