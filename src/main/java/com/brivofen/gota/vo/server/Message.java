/*
 * Holds one message's sender and receiver names and ids, its text and a long date. It has only
 * getters and an empty constructor, so fields stay null or 0 unless filled by mapping.
 */
package com.brivofen.gota.vo.server;

public class Message {

	private String from;
	private String fromId;
	private String to;
	private String toId;
	private String message;
	private long date;

	public Message() {
	}

	public String getFrom() {
		return from;
	}

	public String getFromId() {
		return fromId;
	}

	public String getTo() {
		return to;
	}

	public String getToId() {
		return toId;
	}

	public String getMessage() {
		return message;
	}

	public long getDate() {
		return date;
	}
}
