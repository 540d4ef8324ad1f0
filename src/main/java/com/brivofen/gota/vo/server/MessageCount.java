package com.brivofen.gota.vo.server;

/**
 * Number of new messages, with a date (ms).
 */
public class MessageCount {

	private long count;
	private long date;

	public MessageCount() {
	}

	public MessageCount(long count, long date) {
		this.count = count;
		this.date = date;
	}

	public long getCount() {
		return count;
	}
}
